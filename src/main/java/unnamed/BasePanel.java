/*
 * Abstract base for game screens that provides shared drawing, a dropping result box and
 * rate-limited sound. initLayout must run first, because it sets height and lineHeight and builds
 * the layers and the framed background image that the result box, drawText and drawSides use.
 * paintPanel draws the bottom bar once until redraw is cleared, then clips to the panel height and
 * calls the subclass's paintContent. showResult prepares a result, animate drops the box in with
 * fixed-point gravity and a bounce, and drawText centres the text inside it. The lines vector is
 * scratch space shared by every wrapping helper, so its contents last only until the next wrap.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BasePanel {
    public int type;
    /**
     * Set true once the bottom bar has been drawn, so paintPanel skips the bar until clearRedraw
     * or clearRedrawFlag resets it.
     */
    public boolean redraw;
    private int score;
    // Fixed-point values with 10 fractional bits
    private int scrollY;
    private int scrollSpeed;
    private int scrollLimit;
    /**
     * Rank returned by Game.getLastRank after a submitted score, -1 for a zero score, or -2
     * otherwise; getStatusKey maps it to a string key.
     */
    private int status;
    /**
     * 0 while the result box is falling and bouncing, 1 once it has settled at scrollLimit.
     */
    private int phase;
    private long phaseStartTime;
    // Each layer entry: {x, y offset, parallax divisor, sprite id}
    private int[][] layers;
    private static int indexX = 0;
    private static int indexOffsetY = 1;
    private static int indexParallax = 2;
    private static int indexSprite = 3;
    private long nextRepeatTime;
    private int pendingSound = -1;
    private int pendingDelay = 0;
    private Image background = null;
    /**
     * Worst-case text line count from measureRows, which fixes the background height; lineCount is
     * the count for the current status only.
     */
    private int rowCount = 4;
    private int lineCount;
    private Image gradient = null;
    /**
     * Content height, which is the screen height less 15 pixels reserved for the bottom bar.
     */
    public int height;
    private int lineHeight;
    /**
     * Scratch list filled by wrapLines and wrapInto; each call clears it first.
     */
    private Vector lines = new Vector();

    public BasePanel(int type) {
        this.type = type;
    }

    /**
     * Order matters here, because buildBackground sizes its image from lineHeight.
     */
    public void initLayout() {
        height = GameCanvas.getScreenHeight() - 15;
        redraw = false;
        lineHeight = GameCanvas.getLineHeight(GameCanvas.font);
        initLayers();
        buildBackground();
    }

    public abstract void update();

    public abstract void paintContent(Graphics g);

    public abstract void updateSize();

    public final void paintPanel(Graphics g) {
        GameCanvas.beginPaint();
        int width = GameCanvas.getScreenWidth();
        int height = GameCanvas.getScreenHeight();
        g.setClip(0, 0, width, height);
        if (!this.redraw) {
            drawBottomBar();
        }
        g.clipRect(0, 0, GameCanvas.getScreenWidth(), this.height);
        paintContent(g);
        GameCanvas.endPaint();
    }

    public final void clearRedraw() {
        this.redraw = false;
    }

    public final void clearRedrawFlag() {
        this.redraw = false;
    }

    public final int getItemWidth() {
        return Resources.getImageWidth(2);
    }

    /**
     * Picks one of 24 pre-rotated frames, images 2 to 25, for a 1024-step circle. For example,
     * angle 512 gives 512 / 44 = 11, which draws image 13.
     */
    public static void drawRotated(int x, int y, int angle, int anchor) {
        angle = MathUtil.wrap(angle, 0, 1024);
        GameCanvas.drawImage(2 + (angle / 44), x, y, anchor);
    }

    /**
     * Scales the direction to a 10-bit fixed-point unit vector before turning it into an angle. A
     * zero vector has its length forced to 1, which avoids dividing by zero.
     */
    public final void drawFacing(int x, int y, int dirX, int dirY, int anchor) {
        int length = GameCanvas.vectorLength(dirX, dirY);
        if (length == 0) {
            length = 1;
        }
        int unitX = (dirX << 10) / length;
        int unitY = (dirY << 10) / length;
        int angle = MathUtil.vectorAngle(unitY, unitX);
        drawRotated(x, y, angle, anchor);
    }

    private void drawBottomBar() {
        int y = GameCanvas.getScreenHeight() - Resources.getImageHeight(37);
        this.redraw = true;
        GameCanvas.drawImage(37, 0, y, 0x14);
    }

    public static int getHalfWidth() {
        return GameCanvas.getScreenWidth() >> 1;
    }

    /**
     * Resets the box so it starts one line above the screen (the unary minus applies before the
     * shift) and falls at 4 pixels per tick. scrollLimit is the fixed-point y that centres a box
     * of lineCount + 1 lines vertically. For example, with a 320-pixel screen, 20-pixel lines and
     * lineCount 4, the limit is (320 - 100) / 2 = 110, stored as 112640.
     */
    public final void showResult(int panelType, int score) {
        this.phase = 0;
        this.score = score;
        this.scrollY = -GameCanvas.getLineHeight(GameCanvas.font) << 10;
        this.scrollSpeed = 4096;
        // The score is submitted only when positive. status becomes the rank, -1 for a score of
        // zero, or -2 when the score is negative or the submit is refused.
        if (score > 0 && Game.submitScore(panelType, score, null, 1)) {
            this.status = Game.getLastRank();
        } else if (score == 0) {
            this.status = -1;
        } else {
            this.status = -2;
        }
        // lineCount starts at four lines (headline, measurement, status and back) and grows by the
        // extra lines needed when the status or back string wraps.
        int statusKey = getStatusKey();
        this.lineCount = 4;
        int statusWidth = GameCanvas.stringWidth(Resources.getString(statusKey));
        if (statusWidth > GameCanvas.getScreenWidth()) {
            this.lineCount += wrapLines(statusKey) - 1;
        }
        int backWidth = GameCanvas.stringWidth(Resources.getString(23));
        if (backWidth > GameCanvas.getScreenWidth()) {
            this.lineCount += wrapLines(23) - 1;
        }
        this.scrollLimit = GameCanvas.getScreenHeight() - this.lineHeight * (this.lineCount + 1);
        this.scrollLimit >>= 1;
        this.scrollLimit <<= 10;
    }

    /**
     * Status 0 maps to key 104, ranks 1 to 4 map to 105, and everything else maps to 106,
     * including -1, -2 and ranks of 5 or more.
     */
    private int getStatusKey() {
        if (this.status == 0) {
            return 104;
        }
        if (this.status > 0 && this.status < 5) {
            return 105;
        }
        return 106;
    }

    /**
     * Call once per tick. While falling, speed grows by 4096 (4 pixels) per tick. On passing the
     * limit, the box is clamped and a fast hit reverses the speed at one sixth, so 30720 becomes
     * -5120. A hit at 4096 or slower settles the box. After settling, a key press only changes
     * state once 500 ms have passed.
     */
    public final void animate() {
        if (this.phase == 0) {
            this.scrollY += this.scrollSpeed;
            if (this.scrollY > this.scrollLimit) {
                this.scrollY = this.scrollLimit;
                if (this.scrollSpeed > 4096) {
                    this.scrollSpeed /= -6;
                } else {
                    this.phaseStartTime = System.currentTimeMillis();
                    this.scrollSpeed = 0;
                    this.scrollY = this.scrollLimit;
                    this.phase = 1;
                }
            } else {
                this.scrollSpeed += 4096;
            }
        }
        if (this.phase == 1
                && System.currentTimeMillis() - this.phaseStartTime > 500 
                && GameCanvas.isKeyPressed()) {
            Game.changeState(4, false);
        }
    }

    /**
     * Sizes the background for the widest of the three status strings plus the back string. This
     * lets the image be built once and still fit any status.
     */
    private void measureRows() {
        this.rowCount = 4;
        int bestWidth = GameCanvas.stringWidth(Resources.getString(104));
        int bestKey = 104;
        int w;
        int key;
        if ((w = GameCanvas.stringWidth(Resources.getString(key = 105))) > bestWidth) {
            bestWidth = w;
            bestKey = key;
        }
        if ((w = GameCanvas.stringWidth(Resources.getString(key = 106))) > bestWidth) {
            bestWidth = w;
            bestKey = key;
        }
        if (bestWidth > GameCanvas.getScreenWidth()) {
            this.rowCount += wrapLines(bestKey) - 1;
        }
        int backWidth = GameCanvas.stringWidth(Resources.getString(23));
        if (backWidth > GameCanvas.getScreenWidth()) {
            this.rowCount += wrapLines(23) - 1;
        }
    }

    private int wrapLines(int key) {
        // The shared vector is emptied first, so the count covers only this string.
        this.lines.setSize(0);
        Game.wrapText(this.lines, GameCanvas.font, Resources.getString(key), GameCanvas.getScreenWidth(),
                false);
        return this.lines.size();
    }

    // Builds the framed panel image from tiles of sprite 36
    private void buildBackground() {
        measureRows();
        if (this.background == null) {
            int height = this.lineHeight * (this.rowCount + 1);
            int width = GameCanvas.getScreenWidth();
            this.background = Image.createImage(width, height);
            Graphics g = this.background.getGraphics();
            Image tiles = Resources.getImage(36);
            int tileW = Resources.getImageWidth(36);
            int bottom = height;
            g.setClip(0, 0, tileW, tileW);
            g.drawImage(tiles, 0, 0, 20);
            for (int y = tileW; y < bottom - tileW; y++) {
                g.setClip(0, y, tileW, tileW);
                g.drawImage(tiles, 0, y - tileW, 20);
            }
            g.setClip(0, height - tileW, tileW, tileW);
            g.drawImage(tiles, 0, height - 3 * tileW, 20);
            for (int x = tileW; x < width - tileW; x++) {
                g.setClip(x, 0, tileW, tileW);
                g.drawImage(tiles, x, -3 * tileW, 20);
                for (int y = tileW; y < bottom - tileW; y++) {
                    g.setClip(x, y, tileW, tileW);
                    g.drawImage(tiles, x, y - 8 * tileW, 20);
                }
                g.setClip(x, height - tileW, tileW, tileW);
                g.drawImage(tiles, x, height - 7 * tileW, 20);
            }
            g.setClip(width - tileW, 0, tileW, tileW);
            g.drawImage(tiles, width - tileW, -4 * tileW, 20);
            for (int y = tileW; y < bottom - tileW; y++) {
                g.setClip(width - tileW, y, tileW, tileW);
                g.drawImage(tiles, width - tileW, y - 6 * tileW, 20);
            }
            g.setClip(width - tileW, height - tileW, tileW, tileW);
            g.drawImage(tiles, width - tileW, height - 7 * tileW, 20);
        }
    }

    private int drawBackground(Graphics g) {
        // The box follows the fixed-point scroll position converted to whole pixels.
        g.drawImage(this.background, 0, this.scrollY >> 10, 20);
        return 0;
    }

    /**
     * Before the box settles, only the headline is shown. The other strings stay empty but still
     * advance y by one line, so the layout does not jump when they appear. top is half the spare
     * space in the worst-case box. For example, rowCount 5, lineCount 4 and 20-pixel lines give a
     * top of 20.
     */
    public final void drawText(Graphics g) {
        int y = drawBackground(g);
        String headline = Resources.getString(20);
        String statusStr = "";
        String backStr = "";
        String measurement = "";
        int centerX;
        int top;
        if (this.phase != 0) {
            // The score is shown in tenths, with an "m" suffix unless type is 1.
            measurement = Resources.getString(107) + formatTenths(this.score) + ((type != 1) ? "m" : "");
            statusStr = Resources.getString(getStatusKey());
            backStr = Resources.getString(23);
        }
        centerX = GameCanvas.getScreenWidth() >> 1;
        top = (this.rowCount - this.lineCount + 1) * this.lineHeight >> 1;
        y = top + (this.scrollY >> 10);
        y = drawWrapped(headline, centerX, y, this.lineHeight);
        y = drawWrapped(measurement, centerX, y, this.lineHeight);
        y = drawWrapped(statusStr, centerX, y, this.lineHeight);
        y = drawWrapped(backStr, centerX, y, this.lineHeight);
    }

    /**
     * Strings wider than the screen are wrapped and drawn one line per stepY. Each line is centred
     * on x and y by anchor 3. Returns the y below the last line drawn.
     */
    private int drawWrapped(String text, int x, int y, int stepY) {
        int textWidth = GameCanvas.stringWidth(text);
        if (textWidth > GameCanvas.getScreenWidth()) {
            wrapInto(this.lines, text);
            for (int i = 0; i < this.lines.size(); y += stepY, i++) {
                GameCanvas.drawString((String) this.lines.elementAt(i), x, y, 3);
            }
        } else {
            GameCanvas.drawString(text, x, y, 3);
            y += stepY;
        }
        return y;
    }

    private static void wrapInto(Vector target, String text) {
        target.setSize(0);
        Game.wrapText(target, GameCanvas.font, text, GameCanvas.getScreenWidth(), false);
    }

    /**
     * Fills the sky with 16-pixel gradient columns, paints a white band, and draws two cycling
     * circle sprites. It also draws sprite 32, which scrolls at one tenth of x. Each layer sits at
     * (relX + x) / parallax, so a larger divisor moves more slowly.
     */
    public final void drawLayers(Graphics g, int x, int y, int bandHeight) {
        int width = GameCanvas.getScreenWidth();
        for (int gx = 0; gx <= GameCanvas.getScreenWidth() - 16; gx += 16) {
            g.drawImage(this.gradient, gx, 0, 20);
        }
        g.setColor(0xFFFFFF);
        g.fillRect(0, y, width, bandHeight);
        int circleSize = Resources.getImageWidth(29);
        int wideCircle = Resources.getImageWidth(32);
        int startIdx = MathUtil.abs(x / circleSize);
        for (int off = 0; off <= 1; off++) {
            int col = (off + startIdx);
            int circleIdx = 29 + (col % 3);
            int drawX = x + col * circleSize;
            GameCanvas.drawImage(circleIdx, drawX, bandHeight, 20);
            GameCanvas.drawImage(32, x / 10 % wideCircle + off * wideCircle, y, 0x24);
        }
        int px;
        // Only the first three layers drift on their own, by 4 units per call. Layers 3 and 4 move
        // only with x.
        for (px = 0; px < 3; px++) {
            this.layers[px][indexX] -= 4;
        }
        for (px = 0; px < this.layers.length; ++px) {
            int[] entry = this.layers[px];
            int relX = entry[indexX];
            int offsetY = entry[indexOffsetY];
            int parallax = entry[indexParallax];
            int drawX = (relX + x) / parallax;
            // Layer scrolled off the left edge: move it back beyond the right edge
            if (drawX < 0) {
                relX = (width + Resources.getImageWidth(entry[indexSprite]) + GameCanvas.random(0, 20)
                        * parallax)
                        * parallax + relX;
                this.layers[px][indexX] = relX;
            }
            GameCanvas.drawImage(entry[indexSprite], (relX + x) / parallax, y + offsetY, 40);
        }
    }

    /**
     * The gradient is made once, with a first fill for the top half and a second fill starting at
     * mid-height. The layers are rebuilt on every call. Entries 0 to 2 start at a random relX
     * whose range is the screen width times their divisor, so each one starts within about one
     * screen width.
     */
    public final void initLayers() {
        if (this.gradient == null) {
            this.gradient = Image.createImage(16, this.height);
            Graphics g = this.gradient.getGraphics();
            int gradientHeight = this.height >> 1;
            GameCanvas.fillGradient(g, 0, 0, 16, gradientHeight, 7440553,
                    11720191);
            gradientHeight = this.height;
            GameCanvas.fillGradient(g, 0, this.height >> 1, 16, gradientHeight, 11720191,
                    14675450);
        }
        int width = GameCanvas.getScreenWidth();
        this.layers = new int[5][];
        this.layers[0] = new int[] { GameCanvas.random(0, width * 3 * 6), -75, 18, 35 };
        this.layers[1] = new int[] { GameCanvas.random(0, width * 2 * 6), -81, 12, 34 };
        this.layers[2] = new int[] { GameCanvas.random(0, width * 3 * 3), -97, 9, 33 };
        this.layers[3] = new int[] { 80, 10, 5, 28 };
        this.layers[4] = new int[] { 280, 17, 2, 27 };
    }

    /**
     * Plays a sound at most once per delay. A sound asked for earlier is kept as the only pending
     * sound, replacing any previous one, and flushPending retries it.
     */
    public final void scheduleSound(int soundId, int delay) {
        long now = System.currentTimeMillis();
        // nextRepeatTime starts at 0, so the first request always plays. The pending sound is
        // cleared even when the type's table refuses it.
        if (this.nextRepeatTime < now) {
            if (isSoundAllowed(soundId)) {
                Game.playSound(soundId);
            }
            this.nextRepeatTime = now + delay;
            this.pendingSound = -1;
        } else {
            this.pendingSound = soundId;
            this.pendingDelay = delay;
        }
    }

    public final void playSound(int soundId) {
        if (isSoundAllowed(soundId)) {
            Game.playSound(soundId);
        }
    }

    /**
     * this.type must be a valid row index of MainScene.soundIds.
     */
    private boolean isSoundAllowed(int soundId) {
        boolean allowed = false;

        // Sounds are played only if listed in the table row for this panel's type.
        for (int i = 0; i < MainScene.soundIds[this.type].length; ++i) {
            if (MainScene.soundIds[this.type][i] == soundId) {
                allowed = true;
            }
        }

        return allowed;
    }

    /**
     * Retrying through scheduleSound either plays the pending sound now or keeps it pending.
     */
    public final void flushPending() {
        if (this.pendingSound != -1) {
            scheduleSound(this.pendingSound, this.pendingDelay);
        }
    }

    /**
     * Draws count life icons from x = 2 along the bottom-left of the content area. A count of 0 or
     * less draws none.
     */
    public final void drawFooter(Graphics g, int leftScore, int rightScore, int count) {
        drawLabels(g, leftScore, rightScore);
        int iconW = Resources.getImageWidth(38);
        for (int i = 0; i < count; ++i) {
            GameCanvas.drawImage(38, 2 + i * iconW, this.height - 2, 36);
        }
    }

    public final void drawLabels(Graphics g, int leftScore, int rightScore) {
        // The background boxes sit 35 percent of the width in from each side, and the two scores
        // are right- and left-aligned at the top corners.
        int margin = GameCanvas.getScreenWidth() * 35 / 100;
        drawSides(g, margin, margin);
        GameCanvas.drawString(formatTenths(leftScore), 2, 2, 20);
        GameCanvas.drawString(formatTenths(rightScore), GameCanvas.getScreenWidth() - 2, 2,
                24);
    }

    /**
     * Draws the framed background twice, with its bottom at mapY. The left copy ends at leftMargin
     * and the right copy starts rightMargin in from the right edge.
     */
    public final void drawSides(Graphics g, int leftMargin, int rightMargin) {
        int mapY = this.lineHeight + 4;
        g.drawImage(this.background, leftMargin, mapY, 40);
        g.drawImage(this.background, GameCanvas.getScreenWidth() - rightMargin, mapY, 36);
    }

    /**
     * Formats tenths as a decimal string. For example, 123 gives "12.3", and -123 gives "-12.3"
     * because both parts are made positive after the sign is added; -7 gives "-0.7".
     */
    public static String formatTenths(int val) {
        return (val < 0 ? "-" : "") + MathUtil.abs(val / 10) + "." + MathUtil.abs(val % 10);
    }

}
