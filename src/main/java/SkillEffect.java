/**
 * One firing slot of an actor. aimAt stores the target, then fire spawns sparks laid out by
 * config.kind.
 */
public final class SkillEffect {
    /** Actor that owns / fires this effect. */
    public Actor owner;

    /** Shared configuration record. */
    public EffectConfig config;

    /** Aim angle relative to the owner's heading (degrees). */
    public int angle;

    /** Time left before the next shot may fire. */
    public int cooldown;

    /** Last aimed target position. */
    public int targetX;
    public int targetY;

    /** Aim distance divided by 12, used to scale impact lifetimes. */
    public int power;

    /** True while the last target lay outside the firing arc. */
    public boolean outOfArc;

    /** Creates an effect bound to {@code owner} using template {@code cfg}. */
    public SkillEffect(Actor owner, EffectConfig cfg) {
        this.config = cfg;
        // bind does nothing when cfg is null, leaving owner unset.
        bind(owner);
    }

    /** Counts the cooldown down by one tick. */
    public final void tickCooldown() {
        // Each call removes 30. fire resets it to lifetime plus 250 to 500.
        cooldown -= 30;
    }

    /**
     * Fire one shot of this effect immediately.
     * The kind of {@link #config} determines the projectile layout.
     */
    public final void fire() {
        // After a failed aim, nothing fires until aimAt succeeds again.
        if (outOfArc) return;

        switch (config.kind) {
            case 0: { // single projectile along heading
                int[] rot = Engine.rotate(config.offsetX, config.offsetY, owner.heading);
                int frame = owner.frameFor(1);
                int type  = config.sparkType;
                int x     = owner.x + rot[0];
                int y     = owner.y + rot[1];
                Spark.spawn(x, y, frame, type, owner.heading + config.angle, 0, owner);
                break;
            }
            case 1: { // effect at the firing point, scattered impact at the target
                // The scatter radius divides by 12 before multiplying by spread.
                int dx = Engine.rand(1) / 12 * config.spread;
                int ex = targetX + Engine.randBetween(-dx, dx);
                int ey = targetY + Engine.randBetween(-dx, dx);
                int frame = owner.size + config.sizeBonus;
                int x, y, ang;
                int ox = owner.x, oy = owner.y;
                if (config.anchor >= 0) {
                    // The mount point turns with the heading, then the offset turns with heading
                    // plus aim angle.
                    int[] rot = Engine.rotate(owner.pointX(config.anchor), owner.pointY(config.anchor), owner.heading);
                    ox += Engine.scaleOf(rot[0]);
                    oy += Engine.scaleOf(rot[1]);
                    rot = Engine.rotate(config.offsetX, config.offsetY, angle + owner.heading);
                    x = ox + rot[0];
                    y = oy + rot[1];
                    ang = angle + owner.heading;
                } else {
                    int[] rot = Engine.rotate(config.offsetX, config.offsetY, owner.heading);
                    x = ox + rot[0];
                    y = oy + rot[1];
                    ang = owner.heading;
                }

                // The muzzle spark uses frame + 1, type 19 and no owner.
                Spark.spawn(x, y, frame + 1, 19, ang, 0, null);
                Spark b = Spark.spawn(ex, ey, frame, config.sparkType, 0, 0, owner);
                // Power 250 gives 2 * 30 = 60 plus 250 to 500. Power under 100 adds nothing.
                b.life = (power / 100) * 30 + Engine.randBetween(250, 500);
                break;
            }
            case 2: { // two scattered impacts around the target
                int dx = Engine.rand(1) / 12 * config.spread;
                int ex = targetX + Engine.randBetween(-dx, dx);
                int ey = targetY + Engine.randBetween(-dx, dx);

                Spark.spawn(ex, ey, 60, config.sparkType, 0, 0, owner);
                Spark b = Spark.spawn(targetX + Engine.randBetween(-dx, dx), targetY + Engine.randBetween(-dx, dx), 60, config.sparkType, 0, 0, owner);
                // Only the second impact's life is set, to half the lifetime.
                b.life = config.lifetime >> 1;
                break;
            }
            case 3: { // projectile along heading with a random lifetime
                int[] rot = Engine.rotate(config.offsetX, config.offsetY, owner.heading);
                int frame = owner.frameFor(2);
                int type  = config.sparkType;
                int x     = owner.x + rot[0];
                int y     = owner.y + rot[1];
                Spark b = Spark.spawn(x, y, frame, type, owner.heading + config.angle, 0, owner);
                b.life  = 250 + Engine.randBetween(250, 500);
                break;
            }
            case 4: { // six scattered impacts in two delay groups
                int dx = Engine.rand(1) / 12 * config.spread;
                int frame = owner.size + config.sizeBonus;
                for (int step = 0; step < 2; step++) {
                    for (int col = 0; col < 3; col++) {
                        int rx = Engine.randBetween(-dx, dx);
                        int ry = Engine.randBetween(-dx, dx);
                        Spark p = Spark.spawn(targetX + rx, targetY + ry, frame, config.sparkType, 0, 0, owner);
                        // The second group adds 50 before dividing: power 60 gives 0 for the first
                        // group and 110 / 100 * 30 = 30 for the second.
                        p.life = (power + step * 50) / 100 * 30 + Engine.randBetween(250, 500);
                    }
                }
                break;
            }
            case 5: { // projectile along heading, sized by the owner
                int[] rot = Engine.rotate(config.offsetX, config.offsetY, owner.heading);
                int x = owner.x + rot[0];
                int y = owner.y + rot[1];
                int frame = owner.size + config.sizeBonus;
                Spark.spawn(x, y, frame, config.sparkType, owner.heading + config.angle, 0, owner);
                break;
            }
            default:
                break;
        }

        // play the effect's sound cue
        HG.triggerCue(config.soundCue);
        // Cooldown is reset after every shot, including unknown kinds.
        cooldown = config.lifetime + Engine.randBetween(250, 500);
    }

    /** Binds this effect to {@code owner} and resets its state. */
    private final void bind(Actor owner) {
        if (config == null) return;
        this.owner = owner;
        angle = config.angle;
        cooldown  = 0;
        outOfArc  = false;
    }

    /**
     * Aims at {@code (aimX, aimY)} and stores the target and power.
     * @param aimX target x (world pixel)
     * @param aimY target y (world pixel)
     * @return false if the target lies outside the firing arc
     */
    public final boolean aimAt(int aimX, int aimY) {
        int x, y;
        if (config.anchor >= 0) {
            int[] rot = Engine.rotate(owner.pointX(config.anchor), owner.pointY(config.anchor), owner.heading);
            x = aimX - (owner.x + Engine.scaleOf(rot[0]));
            y = aimY - (owner.y + Engine.scaleOf(rot[1]));
        } else {
            int[] rot = Engine.rotate(config.offsetX, config.offsetY, owner.heading);
            x = aimX - (owner.x + rot[0]);
            y = aimY - (owner.y + rot[1]);
        }
        // The angle is taken from straight up, relative to the heading.
        int ang = Engine.wrap(Engine.angleTo(0, -5000, x, y) - owner.heading, 0, 360);

        if (config.arcWidth < 360) {
            // A target is outside when both distances exceed half the arc. With arc 90 and angle
            // 0, 330 has diff2 30 and is inside; 180 is outside.
            int diff1 = Engine.wrap(ang - config.angle, 0, 360);
            int diff2 = Engine.wrap(360 - ang + config.angle, 0, 360);
            if (diff1 > (config.arcWidth >> 1) && diff2 > (config.arcWidth >> 1)) {
                outOfArc = true;
                return false;
            }
        }

        targetX = aimX;
        targetY = aimY;
        Engine.vectorBuf[0] = x;
        Engine.vectorBuf[1] = y;
        // Distance 1200 gives power 100.
        power = Engine.length(Engine.vectorBuf) / 12;
        outOfArc = false;
        // Kind 1 reads this relative angle when anchored.
        angle = ang;
        return true;
    }

    /** Returns the shared shape type of this effect config (kind). */
    public final int getType() {
        return config.kind;
    }
}
