/*
 * On the server, each timed tick heals a tainted entity by one point and hurts an untainted,
 * non-undead one with the taint damage type; undead are left alone. Ticks fire every 40 >>
 * amplifier game ticks. Taint status comes from an entity-type tag or, for the mod's legacy mobs,
 * from their kind. transformOnDeath is a static hook for a dying victim still under the effect. It
 * picks a tainted counterpart by vanilla class or falls back to a sized Thaumic Slime, spawns it
 * in place and discards the victim.
 */
package thaumcraft.common.effects;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.npc.Villager;

import thaumcraft.common.entities.LegacyThaumcraftMobEntity;
import thaumcraft.common.entities.LegacyThaumcraftMobKind;
import thaumcraft.common.entities.ThaumicSlimeEntity;
import thaumcraft.common.registry.TCEntityTypes;
import thaumcraft.common.registry.TCMobEffects;

/** Flux Taint: damages untainted non-undead entities, heals tainted ones, and turns dead victims into tainted mobs. */
public final class FluxTaintMobEffect extends MobEffect {

    /**
     * Entity-type tag marking types as already tainted; isTainted checks it before looking at
     * legacy kinds.
     */
    public static final TagKey<EntityType<?>> TAINTED =
            TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("thaumcraft", "tainted"));

    /**
     * Damage type used for every hurt pulse, resolved through the entity's damage sources at each
     * call.
     */
    public static final ResourceKey<DamageType> TAINT_DAMAGE =
            ResourceKey.create(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("thaumcraft", "taint"));

    public FluxTaintMobEffect() {
        super(MobEffectCategory.HARMFUL, 0x663377);
    }

    @Override
    public boolean applyEffectTick(LivingEntity target, int amplifier) {
        if (target.level().isClientSide) {
            return true;
        }
        if (isTainted(target)) {
            target.heal(1.0F);
        } else if (!target.getType().is(EntityTypeTags.UNDEAD)) {
            target.hurt(target.damageSources().source(TAINT_DAMAGE), 1.0F);
        }
        return true;
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // The interval halves per amplifier level: 40, 20, 10, 5, 2, 1. From amplifier 6 the shift
        // gives 0, and the fallback fires on every tick.
        int interval = 40 >> amplifier;
        return interval > 0 ? duration % interval == 0 : true;
    }

    /** True if this entity is already tainted (immune to further infection). */
    public static boolean isTainted(LivingEntity target) {
        if (target.getType().is(TAINTED)) {
            return true;
        }
        if (target instanceof LegacyThaumcraftMobEntity legacy) {
            LegacyThaumcraftMobKind kind = legacy.getLegacyKind();
            // Any kind whose enum name starts with TAINT counts, as does the Thaumic Slime, so the
            // slime spawned by transformOnDeath is itself treated as tainted.
            return kind.name().startsWith("TAINT")
                    || kind == LegacyThaumcraftMobKind.THAUMIC_SLIME;
        }
        return false;
    }

    /**
     * If the dying victim has Flux Taint and is not itself tainted, spawns a tainted
     * equivalent in the same position and discards the original; returns true when
     * the mutation occurred.
     */
    public static boolean transformOnDeath(ServerLevel level, LivingEntity victim) {
        if (!victim.hasEffect(TCMobEffects.FLUX_TAINT) || isTainted(victim)) {
            return false;
        }

        // Mobs without a tainted counterpart become a Thaumic Slime whose size
        // scales with the victim's max health.
        EntityType<? extends LegacyThaumcraftMobEntity> replacementType;
        // Each listed vanilla class maps to its tainted type; every other victim falls through to
        // the Thaumic Slime branch.
        if (victim instanceof Creeper) {
            replacementType = TCEntityTypes.TAINT_CREEPER.get();
        } else if (victim instanceof Sheep) {
            replacementType = TCEntityTypes.TAINT_SHEEP.get();
        } else if (victim instanceof Cow) {
            replacementType = TCEntityTypes.TAINT_COW.get();
        } else if (victim instanceof Pig) {
            replacementType = TCEntityTypes.TAINT_PIG.get();
        } else if (victim instanceof Chicken) {
            replacementType = TCEntityTypes.TAINT_CHICKEN.get();
        } else if (victim instanceof Villager) {
            replacementType = TCEntityTypes.TAINT_VILLAGER.get();
        } else {
            replacementType = TCEntityTypes.THAUMIC_SLIME.get();
        }

        // If create yields null, the victim is left untouched and false tells the caller no
        // mutation happened.
        LegacyThaumcraftMobEntity replacement = (LegacyThaumcraftMobEntity) replacementType.create(level);
        if (replacement == null) {
            return false;
        }
        replacement.prepareForTransientSpawn();
        if (replacement instanceof ThaumicSlimeEntity slime) {
            // Size is 1 plus max health / 10 truncated, capped at 7: a 20-health victim gives 3, a
            // 100-health one gives 7.
            slime.setSlimeSize(1 + (int) Math.min(victim.getMaxHealth() / 10.0F, 6.0F));
        }
        // Copies position and yaw from the victim but resets pitch to zero.
        replacement.moveTo(victim.getX(), victim.getY(), victim.getZ(), victim.getYRot(), 0.0F);
        if (!level.addFreshEntity(replacement)) {
            return false;
        }
        // The victim is discarded only after the replacement was accepted, so a refused spawn
        // leaves the original in place.
        victim.discard();
        return true;
    }
}
