/*
 * Animates and draws the game's heads-up display: a bottom panel, two top corner pieces and three
 * side panels that slide in and out, plus a power gauge, a radar, a heading needle and blinking
 * markers. All state is static. reset() puts every panel at its hidden offset, startTransition()
 * picks a direction, and update() eases the offsets each frame until the move ends and a screen
 * event is posted. The side panels, the radar pulse and the needle advance only while no
 * transition runs and the bottom panel is fully in. render() reads the same offsets and the
 * player's state, and it also advances the marker blink frame.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Hud {
    /** Vertical offset of the bottom panel (0 when fully in place). */
    public static int  originY      = 0;
    /** Vertical offset of the top panels (0 when fully in place). */
    public static int  pitchY       = 0;
    /** Slide offset of the target panel. */
    private static int  targetOffX = 0;
    /** Bottom panel height; {@link #originY} equals it while hidden. */
    public static int  maxY         = 0;
    /** Height of the top panel sprite. */
    public static int  barHeight    = 0;
    /**
     * Set only by a completed computeLayout(); reset() calls computeLayout() first while this is
     * still false.
     */
    private static boolean initialized = false;
    /** Frame of the blinking marker sprite. */
    private static int  flagIndex      = 0;
    /** Blink animation direction (+1 or -1). */
    private static int  blinkDir;
    /** Current panel animation state (0 = idle, 1 = rising, -1 = lowering). */
    private static int  transition     = 0;
    /** Bit set of the blinking markers to draw. */
    private static int  flags          = 0;
    /** Rotation angle, advanced by 3 degrees per frame. */
    public static int  angle          = 0;
    /** Advanced by 10 degrees per frame while any marker is set. */
    private static int  markerAngle;
    /** Heading shown by the needle. */
    private static int  needleAngle    = 0;
    /** Slide offset of the icon panel. */
    private static int  iconOffX      = 0;
    /** Slide offset of the power gauge on the right side. */
    private static int  weaponOffY;
    /** Value list, restarted by {@link #reset()}. */
    private static Vector valueLog;
    /** Radar pulse counter. */
    private static int  radarPulse;
    /** Number of middle segments of the bottom panel. */
    private static int  segmentCount       = 0;
    /** Target symbol shown in the target panel. */
    private static int  targetSymbol;
    /** Sprite shown in the icon panel. */
    private static int  iconSprite     = -1;
    /** Set for one update before the radar pulse restarts. */
    public static boolean showCircle    = false;

    /** Keeps the icon panel from sliding in until it has fully retracted. */
    public static boolean keepBody = false;

    /** Queues the HUD sound cue. */
    public static final void playCue() {
        GameUtil.queueSound(6, 1);
    }

    /** Computes the bottom panel layout from sprite sizes; skipped until resources are loaded. */
    public static final void computeLayout() {
        // Without loaded resources no sprite size can be read, so the layout is left uncomputed
        // and initialized stays false, letting a later reset() try again.
        if (GameUtil.resources == null) return;
        maxY      = GameUtil.spriteHeight(176);
        barHeight = GameUtil.spriteHeight(182);
        int w  = GameUtil.spriteWidth(176) + GameUtil.spriteWidth(177);
        int segmentWidth = GameUtil.spriteWidth(178);
        // Counts the middle segments needed to fill the width between the two end sprites, rounded
        // up: with a 240 px screen, end pieces 200 px wide in total and 16 px segments, 40 / 16
        // gives 2 with remainder 8, so 3.
        int s = (GameUtil.screenWidth - w) / segmentWidth;
        if ((GameUtil.screenWidth - w) % segmentWidth > 0) s++;
        segmentCount = s;
        initialized = true;
    }

    /** Reset to hidden / initial state. */
    public static final void reset() {
        if (!initialized) computeLayout();
        // These are the hidden positions: the bottom panel pushed down by its full height, and the
        // top pieces by twice the bar height, which render() halves to one bar height.
        originY         = maxY;
        pitchY        = -(barHeight * 2);
        transition    = 0;
        flagIndex      = 0;
        blinkDir       = 1;
        flags          = 0;
        // The three side offsets start at the same value that update() uses as its retracted base,
        // so every side panel counts as fully out.
        targetOffX   = -(GameUtil.spriteHeight(183) * 2);
        weaponOffY  = -(GameUtil.spriteHeight(183) * 2);
        iconOffX  = -(GameUtil.spriteHeight(183) * 2);
        valueLog = new Vector();
        valueLog.addElement(new Integer(Engine.pack(0, 0)));
        radarPulse     = 0;
    }

    /** Per-frame update. */
    public static final void update() {
        // While a transition runs, only the bottom and top offsets move; the side panels, radar
        // and needle wait.
        if (transition != 0) {
            if (transition == 1) {
                if (originY > 0) {
                    // Each step covers a fifth of the remaining distance, at least 1 px: an offset
                    // of 50 goes 40, 32, 26 and so on, then takes 1 px steps once a fifth rounds
                    // to zero; the clamp stops any overshoot.
                    int speed = (originY * 2) / 10;
                    originY -= (speed > 0 ? speed : 1);
                    if (originY < 0) originY = 0;
                }
                if (pitchY < 0) {
                    int speed = (pitchY * 2) / 10;
                    pitchY -= (speed < 0 ? speed : -1);
                    if (pitchY > 0) pitchY = 0;
                }
                // The move ends only when both offsets have arrived, and then screen event 10 is
                // posted.
                if (pitchY == 0 && originY == 0) {
                    transition = 0;
                    ScreenManager.post(10, null);
                }
            } else if (transition == -1) {
                int h = maxY;
                if (originY < h) {
                    int speed = ((h - originY) * 2) / 10;
                    originY += (speed > 0 ? speed : 1);
                    if (originY > h) originY = h;
                }
                int h2 = -(barHeight * 2);
                if (pitchY > h2) {
                    int speed = ((h2 - pitchY) * 2) / 10;
                    pitchY += (speed < 0 ? speed : -1);
                    if (pitchY < h2) originY = h2;
                }
                // Same completion rule as the rising case, checked against the hidden positions.
                if (originY == h && pitchY == h2) {
                    transition = 0;
                    ScreenManager.post(10, null);
                }
            }
        } else if (originY == 0) {
            Vehicle hero = GameWorld.player;
            radarPulse++;
            // The pulse counts up to 46, where showCircle is set; at 47 it is cleared and the
            // pulse restarts from 0, so showCircle holds for one update per cycle.
            if (radarPulse > (25 + 20)) {
                if (showCircle) { showCircle = false; radarPulse = 0; }
                else            { showCircle = true;  }
            }

            angle += 3;
            if (angle >= 360) angle -= 360;

            needleAngle = hero.getHeading();

            // Retracted offset, the same value reset() uses; offsets are kept at twice pixel scale
            // and halved in render().
            int base  = -(GameUtil.spriteHeight(183) * 2);
            int target = GameWorld.player.getTarget();
            boolean hasTarget = target >= 0;
            // The target panel slides in only when a target exists and the icon panel is fully
            // retracted; otherwise it slides toward base with the same fifth-of-distance step and
            // a 1 px minimum.
            if (!hasTarget || iconOffX != base) {
                if (targetOffX > base) {
                    int speed = (targetOffX * 2) / 10;
                    targetOffX += ((speed < 0 ? speed : -1));
                    if (targetOffX < base) targetOffX = base;
                }
            } else {
                // The symbol is refreshed only while a target exists, so a retracting panel keeps
                // showing the last one.
                targetSymbol = target;
                if (targetOffX < 0) {
                    int speed = (targetOffX * 2) / 10;
                    targetOffX -= ((speed < 0 ? speed : -1));
                    if (targetOffX > 0) targetOffX = 0;
                }
            }

            // The icon panel slides in only with no target, the target panel fully out and
            // keepBody clear; otherwise it retracts, and once at base it clears keepBody and
            // refreshes its sprite so it can return on a later frame.
            if (!hasTarget && targetOffX == base && !keepBody) {
                if (iconOffX < 0) {
                    int speed = (iconOffX * 2) / 10;
                    iconOffX -= (speed < 0 ? speed : -1);
                    iconSprite = hero.getIcon();
                    if (iconOffX > 0) iconOffX = 0;
                }
            } else if (iconOffX > base) {
                int speed = (iconOffX * 2) / 10;
                iconOffX += ((speed < 0 ? speed : -1));
                if (iconOffX < base) iconOffX = base;
            } else {
                keepBody = false;
                iconSprite = hero.getIcon();
            }

            // The gauge slides in for any nonzero power, negative values included.
            int power = GameWorld.player.power;
            if (power == 0) {
                if (weaponOffY > base) {
                    int speed = (weaponOffY * 2) / 10;
                    weaponOffY += ((speed < 0 ? speed : -1));
                    if (weaponOffY < base) weaponOffY = base;
                }
            } else if (weaponOffY < 0) {
                int speed = (weaponOffY * 2) / 10;
                weaponOffY -= ((speed < 0 ? speed : -1));
                if (weaponOffY > 0) weaponOffY = 0;
            }
        }

        // markerAngle turns whenever at least one marker flag is set, even during a transition.
        if (flags != 0) {
            markerAngle += 10;
            if (markerAngle >= 360) markerAngle -= 360;
        }
    }

    /** Draws the world, then the HUD panels, gauges, radar and markers. */
    public static final void render(Graphics g) {
        int fullw  = GameUtil.spriteWidth(176);
        // The bottom panel is drawn at the screen bottom plus originY, so originY = maxY moves it
        // one panel height down.
        int panelY = GameUtil.screenHeight + originY;
        int segmentWidth   = GameUtil.spriteWidth(178);

        Vehicle hero = GameWorld.player;
        hero.draw(g);
        GameWorld.background.render(g);

        // The corners sit at half of pitchY, so the hidden value -(2 * barHeight) places them one
        // bar height up.
        GameUtil.drawSprite(g, 0, pitchY >> 1, 179);
        GameUtil.drawSprite(g, GameUtil.screenWidth, pitchY >> 1, 180);

        GameUtil.drawSprite(g, 0, panelY, 176);
        // Draws segmentCount + 1 segments, one more than computeLayout() counted, before the right
        // end piece.
        for (int f = 0; f <= segmentCount; f++) {
            GameUtil.drawSprite(g, fullw + f * segmentWidth, panelY, 178);
        }
        GameUtil.drawSprite(g, GameUtil.screenWidth, panelY, 177);

        GameWorld.background.renderFront(g);

        if (hero.getTarget() >= 0 || GameUtil.spriteHeight(182) != -(targetOffX >> 1)) {
            int x  = targetOffX >> 1;
            // The shift applies to the sum, so y is half of pitchY plus the slide offset, and the
            // panel moves diagonally as it slides.
            int y  = pitchY + targetOffX >> 1;
            GameUtil.drawSprite(g, x, y, 182);
            GameUtil.drawSprite(g, x + 16, y + 16, 185 + targetSymbol);
        }
        if (hero.getTarget() >= 0 || GameUtil.spriteHeight(182) != -(iconOffX >> 1)) {
            int x  = iconOffX >> 1;
            int y  = pitchY + iconOffX >> 1;
            GameUtil.drawSprite(g, x, y, 182);
            GameUtil.drawSprite(g, x + 16, y + 16, iconSprite);
        }
        GameUtil.drawSprite(g, GameUtil.screenWidth - (weaponOffY >> 1), (pitchY >> 1) + (weaponOffY >> 1), 183);
        int gaugeSprite = 191;
        if (GameWorld.player.isHeavy()) gaugeSprite = 189;
        int powerLevel  = hero.power;
        // Negative power is drawn by its magnitude.
        if (powerLevel < 0) powerLevel = -powerLevel;
        int gaugeWidth = GameUtil.spriteWidth(gaugeSprite);
        int gaugeHeight   = GameUtil.spriteHeight(gaugeSprite);
        // Filled share of the gauge in pixels: a 40 px gauge at power 25 fills 10 px.
        int fillHeight = gaugeHeight * powerLevel / 100;
        GameUtil.drawSprite(g, GameUtil.screenWidth - (weaponOffY >> 1), (pitchY >> 1) + (weaponOffY >> 1) + gaugeHeight + 1, gaugeSprite);
        // The clip is fillHeight tall and ends at the y where both gauge sprites are drawn, so the
        // full sprite (gaugeSprite + 1) shows only over that share of the empty one; the next line
        // restores the full-screen clip.
        g.setClip(GameUtil.screenWidth - gaugeWidth - (weaponOffY >> 1), (pitchY >> 1) + (weaponOffY >> 1) + gaugeHeight + 1 - fillHeight, gaugeWidth, fillHeight);
        GameUtil.drawSprite(g, GameUtil.screenWidth - (weaponOffY >> 1), (pitchY >> 1) + (weaponOffY >> 1) + gaugeHeight + 1, gaugeSprite + 1);
        g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);

        if (GameWorld.player.markerVisible) GameUtil.drawSprite(g, GameUtil.screenWidth - GameUtil.spriteWidth(206) - (pitchY >> 1), 2 * gaugeHeight + 1, 206);

        // Top edge of the bottom panel; the readouts below are placed relative to it.
        int posY = panelY - maxY;

        hero.drawLabel(g, (GameUtil.screenWidth >> 1) - 8, posY + 46);

        if (hero.hasStatus(3) && hero.radarRange > 0) {
            int radarColor = GameUtil.color(0);
            int radarX = GameUtil.screenWidth - GameUtil.spriteWidth(177) + 83;
            int radarY = posY + 38;
            int red = radarColor >> 16 & 0xff;
            int green = radarColor >> 8 & 0xff;
            int blue = radarColor & 0xff;
            int shade = 255;
            // Rings start at radius radarPulse and shrink by 1 while shade drops by 24, from 255
            // down to 39, so at most 10 rings. Radii over 25 are skipped but still use up a shade
            // step.
            int ring = radarPulse;
            g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);
            // the outermost ring is brightest, smaller rings fade out
            for (; ring > 0 && shade > 32; shade -= 24, ring--) {
                if (ring <= 25) {
                    int ringX = radarX - ring;
                    int ringY = radarY - ring;
                    g.setColor(shade * red / 255, shade * green / 255, shade * blue / 255);
                    g.drawArc(ringX, ringY, ring << 1, ring << 1, 0, 360);
                    // Rings larger than radius 4 get two extra arcs shifted 1 px sideways, so they
                    // look thicker.
                    if (ring > 4) {
                        g.drawArc(ringX + 1, ringY, ring << 1, ring << 1, 0, 360);
                        g.drawArc(ringX - 1, ringY, ring << 1, ring << 1, 0, 360);
                    }
                }
            }
            for (int n = 0; n < GameWorld.actors.size(); n++) {
                Actor actor = (Actor) GameWorld.actors.elementAt(n);
                // An actor pings when the pulse value equals its own radius.
                if (actor.pingRadius == radarPulse) actor.ping();
                actor.drawOnRadar(g, radarX, radarY);
            }
            g.setColor(GameUtil.color(0));
            g.drawLine(radarX - 2, radarY, radarX + 2, radarY);
            g.drawLine(radarX, radarY - 2, radarX, radarY + 2);
        }

        g.setColor(GameUtil.color(6));
        int needleX = GameUtil.screenWidth - GameUtil.spriteWidth(177) + 34;
        int needleY = posY + 47;
        // Tip of a 12 px needle with a 1 px side offset, rotated to the heading; four lines drawn
        // from the corners of a 2 by 2 block make it thick.
        int[] tip = Engine.rotate(1, 12, needleAngle);
        g.drawLine(needleX, needleY, needleX + tip[0], needleY + tip[1]);
        g.drawLine(needleX + 1, needleY, needleX + tip[0], needleY + tip[1]);
        g.drawLine(needleX, needleY + 1, needleX + tip[0], needleY + tip[1]);
        g.drawLine(needleX + 1, needleY + 1, needleX + tip[0], needleY + tip[1]);

        if (hero.isCharging() && hero.hasStatus(2)) GameUtil.drawSprite(g, 16, posY + 50, 197);
        else GameUtil.drawSprite(g, 16, posY + 50, 198);
        // empty is the empty percent. The clip top moves down by that share: with a 40 px sprite
        // and fuel 75, it starts 10 px lower.
        int empty = 100 - hero.getFuel();
        GameUtil.drawSprite(g, 37, posY + 31, 204, hero.getLabel());
        g.setClip(38, posY + 41 + GameUtil.spriteHeight(195) * empty / 100, GameUtil.spriteWidth(195), GameUtil.spriteHeight(195));
        GameUtil.drawSprite(g, 38, posY + 41, 195);
        empty = 100 - GameWorld.player.getHealth();
        // Health and energy bars use the same clip rule as the fuel bar above.
        int emptyEnergy = 100 - GameWorld.player.getEnergy();
        g.setClip(54, posY + 30 + GameUtil.spriteHeight(193) * empty / 100, GameUtil.spriteWidth(193), GameUtil.spriteHeight(193));
        GameUtil.drawSprite(g, 54, posY + 30, 193);
        g.setClip(66, posY + 30 + GameUtil.spriteHeight(194) * emptyEnergy / 100, GameUtil.spriteWidth(194), GameUtil.spriteHeight(194));
        GameUtil.drawSprite(g, 66, posY + 30, 194);
        g.setClip(0, 0, GameUtil.screenWidth, GameUtil.screenHeight);

        int bottomY = GameUtil.screenHeight + originY;
        GameUtil.drawSprite(g, GameUtil.screenWidth, bottomY, 181);

        // Each of bits 0 to 6 selects one marker position, and all markers use the current blink
        // frame.
        if (flags != 0) {
            int markerY = GameUtil.screenHeight - maxY + originY;
            if ((flags >> 0 & 1) == 1) GameUtil.drawSprite(g, 16, markerY + 71, 201, flagIndex);
            if ((flags >> 5 & 1) == 1) GameUtil.drawSprite(g, 61, markerY + 71, 201, flagIndex);
            int rightPanelX = GameUtil.screenWidth - GameUtil.spriteWidth(177);
            if ((flags >> 1 & 1) == 1) GameUtil.drawSprite(g, rightPanelX + 35, markerY + 71, 201, flagIndex);
            if ((flags >> 2 & 1) == 1) GameUtil.drawSprite(g, rightPanelX + 84, markerY + 62, 201, flagIndex);
            int mediana = GameUtil.screenWidth >> 1;
            if ((flags >> 6 & 1) == 1) GameUtil.drawSprite(g, mediana - 1 - 8, markerY + 71, 201, flagIndex);
            if ((flags >> 3 & 1) == 1) GameUtil.drawSprite(g, 14, 40, 201, flagIndex);
            int gaugeX = GameUtil.screenWidth - GameUtil.spriteWidth(183);
            if ((flags >> 4 & 1) == 1) GameUtil.drawSprite(g, gaugeX + 20, 40, 201, flagIndex);
            // Every fifth frame the blink frame steps and bounces off both ends, repeating each
            // end frame once: with 3 frames it runs 0, 1, 2, 2, 1, 0, 0, 1.
            if (HG.frame % 5 == 0) {
                flagIndex += blinkDir;
                if (flagIndex == GameUtil.frameCountOf(201, 1)) { flagIndex--; blinkDir = -1; }
                if (flagIndex < 0) { flagIndex++; blinkDir = 1; }
            }
        }
    }

    /** Slides the panels in (non-negative direction) or out (negative direction). */
    public static final void startTransition(int direction) {
        // Lowering also clears the player's aiming flag.
        if (direction < 0) { transition = -1; GameWorld.player.aiming = false; }
        else           { transition = 1; }
    }

    /** Turns a blinking marker on or off. */
    public static final void setFlag(int index, boolean val) {
        // Setting ORs the bit in; clearing flips it only when it is set, so clearing an unset
        // marker changes nothing.
        if (val) flags |= (1 << index);
        else     if ((flags & (1 << index)) > 0) flags ^= (1 << index);
    }
}
