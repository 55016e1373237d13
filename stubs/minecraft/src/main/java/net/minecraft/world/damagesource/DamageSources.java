// Stand-in for Minecraft's DamageSources: makes damage sources from the damage type registry.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private static final DamageSources INSTANCE = new DamageSources();

    /**
     * One shared instance here; in Minecraft each level holds its own, built from its registries.
     */
    public static DamageSources get() {
        return INSTANCE;
    }

    /** The type's registry entry; a type no data defines yet is added with its path as message id. */
    private static Holder<DamageType> holder(ResourceKey<DamageType> key) {
        // Minecraft's lookup throws for such a key instead.
        Registry<DamageType> registry = BuiltInRegistries.registry(Registries.DAMAGE_TYPE);
        synchronized (registry) {
            return registry.getHolder(key).<Holder<DamageType>>map(h -> h)
                    .orElseGet(() -> registry.register(key, new DamageType(key.location().getPath())));
        }
    }

    public DamageSource source(ResourceKey<DamageType> key) {
        return new DamageSource(holder(key));
    }

    public DamageSource source(ResourceKey<DamageType> key, Entity entity) {
        return new DamageSource(holder(key), entity);
    }

    public DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) {
        return new DamageSource(holder(key), direct, causing);
    }

    public DamageSource inFire() {
        return source(DamageTypes.IN_FIRE);
    }

    public DamageSource drown() {
        return source(DamageTypes.DROWN);
    }

    public DamageSource starve() {
        return source(DamageTypes.STARVE);
    }

    public DamageSource fall() {
        return source(DamageTypes.FALL);
    }

    public DamageSource fellOutOfWorld() {
        return source(DamageTypes.FELL_OUT_OF_WORLD);
    }

    public DamageSource generic() {
        return source(DamageTypes.GENERIC);
    }

    /** What /kill deals. */
    public DamageSource genericKill() {
        return source(DamageTypes.GENERIC_KILL);
    }

    public DamageSource magic() {
        return source(DamageTypes.MAGIC);
    }

    public DamageSource indirectMagic(Entity direct, Entity causing) {
        return source(DamageTypes.INDIRECT_MAGIC, direct, causing);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return source(DamageTypes.MOB_ATTACK, mob);
    }

    public DamageSource playerAttack(Player player) {
        return source(DamageTypes.PLAYER_ATTACK, player);
    }

    public DamageSource thorns(Entity entity) {
        return source(DamageTypes.THORNS, entity);
    }

    public DamageSource arrow(Entity arrow, Entity owner) {
        return source(DamageTypes.ARROW, arrow, owner);
    }

    public DamageSource thrown(Entity projectile, Entity owner) {
        return source(DamageTypes.THROWN, projectile, owner);
    }

    public DamageSource fireball(Entity fireball, Entity owner) {
        // Without an owner the causing entity stays null here; Minecraft then makes the fireball
        // both the direct and the causing entity.
        return source(owner == null ? DamageTypes.UNATTRIBUTED_FIREBALL : DamageTypes.FIREBALL, fireball, owner);
    }

    /** A blast's damage, from its source and whoever caused it; a player_explosion when a player did. */
    public DamageSource explosion(net.minecraft.world.level.Explosion explosion) {
        LivingEntity causing = explosion.getIndirectSourceEntity();
        return source(causing instanceof Player ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, explosion.getDirectSourceEntity(), causing);
    }

    public DamageSource mobProjectile(Entity projectile, LivingEntity owner) {
        return source(DamageTypes.MOB_PROJECTILE, projectile, owner);
    }
}
