/*
 * Runs a short-lived visual entity that boss skills leave in the world. The server constructors
 * store the chosen Effect's ordinal in synced entity data and set a lifetime in ticks. tick moves
 * the entity by its delta movement, and on the server it discards the entity once tickCount
 * reaches that lifetime. The effect is read back through floorMod, so any stored integer maps to
 * some constant. Save data keeps both the effect and the lifetime, so a reloaded entity keeps a
 * lifetime that differs from its effect's default.
 */
package thaumcraft.celestial.common.entity;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import thaumcraft.celestial.common.registry.CelestialEntities;

/**
 * A rigged visual a boss skill leaves in the world: it drifts by its delta movement, ignores
 * gravity and blocks, and removes itself when its lifetime runs out. Clients learn which effect to
 * draw from synced data.
 */
public final class CelestialBossVfxEntity extends Entity {

    /**
     * Rig name (boss_rigs/&lt;rig&gt;.json), the animation played from spawn (null: the rig's rest
     * pose), draw scale and default lifetime in ticks, each lifetime covering the skill ticks that
     * use the effect.
     */
    public enum Effect {
        /**
         * The two-argument form builds the rig name from the constant's own name and always plays
         * "play": AKAZA_BLOOD draws rig vfx_akaza_blood for a default of 10 ticks. Because the
         * ordinal is what gets synced and saved, reordering or inserting constants changes which
         * effect an existing entity shows.
         */
        AKAZA_ANNIHILATION_GROUND(1.0F, 45),
        AKAZA_BLOOD(1.0F, 10),
        AKAZA_BULLET(1.0F, 20),
        AKAZA_CIRCLE(1.0F, 40),
        AKAZA_LINE(1.0F, 25),
        AKAZA_RAPID(1.0F, 10),
        AKAZA_SMASH_GROUND(1.0F, 30),
        DECEPTOR_EGG(1.0F, 15),
        DECEPTOR_SHOT(1.0F, 20),
        DECEPTOR_WEB(1.0F, 45),
        DIMMER_BAT(1.0F, 40),
        DIMMER_FLAME_RING(1.0F, 145),
        DIMMER_LIGHTSHOT(1.0F, 200),
        DIMMER_LIGHTSHOT_2(1.0F, 200),
        DIMMER_LIGHTSHOT_3(1.0F, 200),
        DIMMER_LIGHTSHOT_4(1.0F, 200),
        DIMMER_PROJECTILE(1.0F, 30),
        DIMMER_SKELETON_SHOT(1.0F, 60),
        DIMMER_SPEAR(1.0F, 20),
        // The dragon's effects are drawn at the dragon's own scale of 10.
        DRAGON_CIRCLE(10.0F, 85),
        DRAGON_SQUARE(10.0F, 120),
        DRAGON_STRIKE(10.0F, 20),
        DRAGON_STRIKE_BIG(10.0F, 20),
        DRAGON_TRIANGLE(10.0F, 185),
        ENCHANTER_CHAIN(1.0F, 200),
        ENCHANTER_FISH(1.0F, 40),
        ENCHANTER_LANTERN(1.0F, 40),
        ENCHANTER_LASER(1.0F, 10),
        ENCHANTER_LORE(1.0F, 20),
        // The renderer swaps in the frame rigs vfx_enchanter_magic_b..h from tick 5 to 105.
        ENCHANTER_MAGIC("vfx_enchanter_magic_a", null, 1.0F, 105),
        ENCHANTER_PUNCH(1.0F, 40),
        PIGLIN_BODY_GROUND(1.0F, 130),
        PIGLIN_HORIZONTAL_GROUND(1.0F, 75),
        PIGLIN_SPIN_GROUND(1.0F, 125),
        PIGLIN_STOMP_GROUND(1.0F, 55),
        PIGLIN_VERTICAL_GROUND(1.0F, 75);

        public final String rig;
        public final String animation;
        public final float scale;
        public final int lifetime;

        /**
         * Locale.ROOT keeps the lowercasing independent of the default locale, so
         * DIMMER_LIGHTSHOT_2 always becomes vfx_dimmer_lightshot_2.
         */
        Effect(float scale, int lifetime) {
            this.rig = "vfx_" + name().toLowerCase(Locale.ROOT);
            this.animation = "play";
            this.scale = scale;
            this.lifetime = lifetime;
        }

        Effect(String rig, String animation, float scale, int lifetime) {
            this.rig = rig;
            this.animation = animation;
            this.scale = scale;
            this.lifetime = lifetime;
        }
    }

    /**
     * Holds the Effect ordinal so that clients resolve the same constant and rig as the server.
     */
    private static final EntityDataAccessor<Integer> DATA_EFFECT =
            SynchedEntityData.defineId(CelestialBossVfxEntity.class, EntityDataSerializers.INT);

    /**
     * Kept only on the logical side that owns the entity and saved as Lifetime; it is not synced,
     * and only the server-side check in tick reads it.
     */
    private int lifetime;

    public CelestialBossVfxEntity(EntityType<? extends CelestialBossVfxEntity> type, Level level) {
        super(type, level);
        // With no physics and no gravity, the entity neither collides nor falls, and tick moves it
        // by hand.
        this.noPhysics = true;
        this.setNoGravity(true);
        // At this point DATA_EFFECT still holds its defined default of 0, so this yields
        // AKAZA_ANNIHILATION_GROUND's 45 ticks until a server constructor or the save data
        // overwrites it.
        this.lifetime = effect().lifetime;
    }

    public CelestialBossVfxEntity(ServerLevel level, Effect effect, Vec3 pos, float yaw) {
        this(level, effect, pos, yaw, effect.lifetime);
    }

    /**
     * Sets the effect, overrides the lifetime and places the entity at pos facing yaw with pitch
     * 0; it does not add the entity to the level.
     */
    public CelestialBossVfxEntity(ServerLevel level, Effect effect, Vec3 pos, float yaw, int lifetimeTicks) {
        this(CelestialEntities.BOSS_VFX.get(), level);
        this.entityData.set(DATA_EFFECT, effect.ordinal());
        this.lifetime = lifetimeTicks;
        this.moveTo(pos.x, pos.y, pos.z, yaw, 0.0F);
    }

    /**
     * floorMod wraps every stored value into range. With the 36 constants, 37 resolves to index 1
     * and -1 to index 35, so a bad value never throws.
     */
    public Effect effect() {
        Effect[] effects = Effect.values();
        return effects[Math.floorMod(this.entityData.get(DATA_EFFECT), effects.length)];
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // The default of 0 means an entity whose data was never set reads as the first constant.
        builder.define(DATA_EFFECT, 0);
    }

    /**
     * The position is added to by hand each tick because noPhysics skips normal movement, and zero
     * motion skips setPos. A lifetime of 0 or less is removed on the first server tick.
     */
    @Override
    public void tick() {
        super.tick();
        Vec3 motion = this.getDeltaMovement();
        if (motion.lengthSqr() > 0.0) {
            this.setPos(this.getX() + motion.x, this.getY() + motion.y, this.getZ() + motion.z);
        }
        if (!this.level().isClientSide && this.tickCount >= this.lifetime) {
            this.discard();
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // The effect is restored before the lifetime, so that a save without Lifetime falls back
        // to the loaded effect's default rather than to the first constant's.
        this.entityData.set(DATA_EFFECT, tag.getInt("Effect"));
        this.lifetime = tag.contains("Lifetime") ? tag.getInt("Lifetime") : effect().lifetime;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // The ordinal is taken from effect() and not from the raw data, so the saved value is
        // always in range.
        tag.putInt("Effect", this.effect().ordinal());
        tag.putInt("Lifetime", this.lifetime);
    }
}
