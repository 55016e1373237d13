/*
 * Turns monsters into champions and runs their modifier effects. Champion state lives in the mob's
 * persistent NBT (the modifier name, an evaluated flag and a named flag) plus an entity tag.
 * isChampion and modifier read only the stored name, so every other method keys off it. The
 * attribute buffs are transient modifiers, which are not saved, so restoreFromPersistentData has
 * to run again for a loaded mob to regain them. The event handlers drive tick,
 * modifyDefenseDamage, applyAttackEffect and awardDeathRewards.
 */
package thaumcraft.common.entities.champion;

import java.util.Collection;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.neoforged.neoforge.common.util.FakePlayer;

import thaumcraft.common.entities.LegacyThaumcraftMobEntity;
import thaumcraft.common.registry.TCEntityTypes;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.warp.TCWarpEvents;

public final class ChampionManager {
    /**
     * Champion checks here read the NBT name, not this tag, so the tag alone does not make a mob a
     * champion.
     */
    public static final String CHAMPION_TAG = "thaumcraft_champion";

    /**
     * The WARDED cap's amount depends on each mob's health, so only its id is a constant.
     */
    private static final ResourceLocation WARDED_ABSORPTION_CAP_ID = ResourceLocation.fromNamespaceAndPath("thaumcraft", "champion_warded_absorption");
    private static final String DATA_MODIFIER = "ThaumcraftChampionModifier";
    private static final String DATA_EVALUATED = "ThaumcraftChampionEvaluated";
    private static final String DATA_NAMED = "ThaumcraftChampionNamed";

    /**
     * Every non-boss champion gets +30 max health and, through ADD_MULTIPLIED_TOTAL with 2.0,
     * attack damage times 3.
     */
    private static final AttributeModifier HEALTH_BUFF = modifier("champion_health", 30.0, AttributeModifier.Operation.ADD_VALUE);
    private static final AttributeModifier DAMAGE_BUFF = modifier("champion_damage", 2.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    /**
     * ADD_MULTIPLIED_BASE adds 30% of base speed, so a base of 0.25 becomes 0.325.
     */
    private static final AttributeModifier BOLD_SPEED_BUFF = modifier("champion_bold_speed", 0.3, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
    /**
     * This is a further times-4 factor on top of DAMAGE_BUFF. A non-boss mighty champion with base
     * damage 3 hits for 3 × 3 × 4 = 36, while a boss gets only the times 4.
     */
    private static final AttributeModifier MIGHTY_DAMAGE_BUFF = modifier("champion_mighty_damage", 3.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

    private ChampionManager() {
    }

    public static boolean isChampion(Monster mob) {
        return modifier(mob).isPresent();
    }

    public static Optional<ChampionModifier> modifier(Monster mob) {
        return ChampionModifier.bySerializedName(mob.getPersistentData().getString(DATA_MODIFIER));
    }

    public static void makeChampion(Monster mob, boolean persistent) {
        ChampionModifier[] values = ChampionModifier.values();
        // Each constant is picked with equal chance, so the enum's size sets the odds.
        makeChampion(mob, values[mob.getRandom().nextInt(values.length)], persistent);
    }

    public static void makeChampion(Monster mob, ChampionModifier modifier, boolean persistent) {
        // This is read before the modifier is written; otherwise every call would look like a
        // re-promotion and the one-time heal and ward would never apply.
        boolean freshPromotion = !isChampion(mob);
        CompoundTag data = mob.getPersistentData();
        data.putString(DATA_MODIFIER, modifier.serializedName());
        // This is the same flag markSpawnEvaluated sets.
        data.putBoolean(DATA_EVALUATED, true);
        mob.addTag(CHAMPION_TAG);
        if (persistent) {
            mob.setPersistenceRequired();
        }

        applyAttributes(mob, modifier, freshPromotion);
        // The prefix is added only once. A later promotion with another modifier keeps the first
        // prefix, and the base name is whatever getName returns then, including any custom name.
        if (!data.getBoolean(DATA_NAMED)) {
            Component baseName = mob.getName().copy();
            mob.setCustomName(Component.translatable(modifier.translationKey()).append(" ").append(baseName));
            data.putBoolean(DATA_NAMED, true);
        }
    }

    /**
     * Reapplies buffs for a mob that already stores a modifier. Passing false means no heal and no
     * extra absorption, so loading does not refill health or ward.
     */
    public static void restoreFromPersistentData(Monster mob) {
        modifier(mob).ifPresent(modifier -> {
            mob.addTag(CHAMPION_TAG);
            applyAttributes(mob, modifier, false);
        });
    }

    public static void tick(Monster mob) {
        var value = modifier(mob);
        // ChampionEvents calls this for every server monster, so non-champions and dead mobs must
        // return here.
        if (value.isEmpty() || !mob.isAlive()) {
            return;
        }

        ChampionModifier modifier = value.get();
        // UNDYING heals 1 point every 20 ticks, which is once a second.
        if (modifier == ChampionModifier.UNDYING && mob.tickCount % 20 == 0) {
            mob.heal(1.0F);
        } else if (modifier == ChampionModifier.WARDED
                && mob.invulnerableTime <= 0
                && mob.tickCount % 25 == 0) {
            // WARDED regains 1 absorption every 25 ticks while not in post-hurt invulnerability,
            // up to half of base max health.
            AttributeInstance health = mob.getAttribute(Attributes.MAX_HEALTH);
            // The int cast binds before the division, so a base of 25.5 gives 25 / 2 = 12. The +30
            // buff is a modifier, not base, so it is excluded.
            int maxAbsorption = health == null ? 0 : (int) health.getBaseValue() / 2;
            if (mob.getAbsorptionAmount() < maxAbsorption) {
                mob.setAbsorptionAmount(mob.getAbsorptionAmount() + 1.0F);
            }
        }

        // The particle roll happens each tick with a per-modifier chance: FIRE emits every tick
        // and VAMPIRE about one tick in five.
        if (mob.level() instanceof ServerLevel level && mob.getRandom().nextFloat() < visualEmissionChance(modifier)) {
            ParticleOptions particle = visualParticle(modifier);
            level.sendParticles(
                    particle,
                    mob.getRandomX(0.8),
                    mob.getRandomY(),
                    mob.getRandomZ(0.8),
                    1,
                    0.02,
                    0.03,
                    0.02,
                    0.01);
        }
    }

    /**
     * Only ARMORED changes the returned amount. SPINED and INFESTED act on the side and return it
     * unchanged.
     */
    public static float modifyDefenseDamage(Monster champion, LivingEntity attacker, DamageSource source, float amount, boolean proc) {
        ChampionModifier modifier = modifier(champion).orElse(null);
        if (modifier == ChampionModifier.ARMORED && !source.is(DamageTypeTags.BYPASSES_ARMOR)) {
            // Damage drops to 19/25 (76%), so 10 becomes 7.6. Armor-bypassing damage is not
            // reduced and falls through unchanged.
            return amount * 19.0F / 25.0F;
        }

        // Skipping thorns damage stops two spined champions from reflecting at each other
        // endlessly. The 1 to 3 reflected points ignore proc.
        if (modifier == ChampionModifier.SPINED && attacker != null && !source.is(DamageTypes.THORNS)) {
            attacker.hurt(champion.damageSources().thorns(champion), 1 + champion.getRandom().nextInt(3));
            attacker.playSound(SoundEvents.THORNS_HIT, 0.5F, 1.0F);
        } else if (modifier == ChampionModifier.INFESTED && proc && champion.level() instanceof ServerLevel level) {
            // create may return null, so the spawn and the sound happen only if a spider was
            // built.
            LegacyThaumcraftMobEntity spider = TCEntityTypes.TAINT_SPIDER.get().create(level);
            if (spider != null) {
                // The spider is placed at the champion's mid-height with a random yaw.
                spider.moveTo(
                        champion.getX(),
                        champion.getY() + champion.getBbHeight() * 0.5,
                        champion.getZ(),
                        champion.getRandom().nextFloat() * 360.0F,
                        0.0F);
                level.addFreshEntity(spider);
                level.playSound(null, champion.blockPosition(), thaumcraftSound("gore"), SoundSource.HOSTILE, 0.5F, 1.0F);
            }
        }
        return amount;
    }

    /**
     * Returns the amount unchanged and only adds side effects. Effect durations are in ticks, so
     * 200 ticks of wither lasts 10 seconds.
     */
    public static float applyAttackEffect(Monster champion, LivingEntity target, float amount, boolean proc) {
        ChampionModifier modifier = modifier(champion).orElse(null);
        if (modifier == null) {
            return amount;
        }

        switch (modifier) {
            case FIRE -> {
                if (proc) {
                    target.igniteForSeconds(4.0F);
                }
            }
            case GRIM -> {
                if (proc) {
                    target.addEffect(new MobEffectInstance(MobEffects.WITHER, 200));
                }
            }
            case WARP -> {
                // Temporary warp goes only to server players, 1 to 3 points per proc.
                if (proc && target instanceof ServerPlayer player) {
                    TCWarpEvents.addTemporaryWarp(player, 1 + champion.getRandom().nextInt(3));
                }
            }
            case SICKLY -> {
                if (proc) {
                    target.addEffect(new MobEffectInstance(MobEffects.HUNGER, 500));
                }
            }
            case POISON -> {
                if (proc) {
                    target.addEffect(new MobEffectInstance(MobEffects.POISON, 100));
                }
            }
            // VAMPIRE heals on every hit regardless of proc, by half the damage but at least 2: 6
            // damage heals 3, and 1 damage heals 2.
            case VAMPIRE -> champion.heal(Math.max(2.0F, amount / 2.0F));
            default -> {
            }
        }
        return amount;
    }

    /**
     * Awards 5 to 7 experience and a loot bag, but only on the server, only when the death counts
     * as recently hit, and only when the killer is not a fake player and the champion is not a
     * Thaumcraft boss.
     */
    public static void awardDeathRewards(Monster champion, DamageSource source, Collection<ItemEntity> drops, boolean recentlyHit) {
        if (!(champion.level() instanceof ServerLevel level) || !recentlyHit || source.getEntity() instanceof FakePlayer || ChampionSpawnRules.isThaumcraftBoss(champion)) {
            return;
        }

        ExperienceOrb.award(level, champion.position(), 5 + champion.getRandom().nextInt(3));
        int looting = 0;
        if (source.getEntity() instanceof LivingEntity attacker) {
            HolderLookup.RegistryLookup<Enchantment> enchantments = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
            looting = EnchantmentHelper.getItemEnchantmentLevel(
                    enchantments.getOrThrow(Enchantments.LOOTING),
                    attacker.getMainHandItem());
        }
        // Tier is (a roll of 0..8 plus looting) / 5, capped at 2. Without looting, rolls 0 to 4
        // give common and 5 to 8 give uncommon, so rare needs looting. With looting 3 the sum
        // spans 3 to 11, giving common for 2, uncommon for 5 and rare for 2 of the 9 rolls.
        int tier = Math.min(2, (champion.getRandom().nextInt(9) + looting) / 5);
        ItemStack bag = switch (tier) {
            case 1 -> new ItemStack(TCItems.LOOT_BAG_UNCOMMON.get());
            case 2 -> new ItemStack(TCItems.LOOT_BAG_RARE.get());
            default -> new ItemStack(TCItems.LOOT_BAG_COMMON.get());
        };
        // The bag is added to the drops collection at eye height instead of being spawned into the
        // level directly.
        drops.add(new ItemEntity(
                level,
                champion.getX(),
                champion.getY() + champion.getEyeHeight(),
                champion.getZ(),
                bag));
    }

    /**
     * An absent flag reads as false, so mobs never evaluated return false.
     */
    static boolean wasSpawnEvaluated(Monster mob) {
        return mob.getPersistentData().getBoolean(DATA_EVALUATED);
    }

    static void markSpawnEvaluated(Monster mob) {
        mob.getPersistentData().putBoolean(DATA_EVALUATED, true);
    }

    /**
     * Every champion modifier is removed first, so a restore or a re-promotion to another modifier
     * starts clean and an old buff does not linger. Bosses skip the general buffs and the heal but
     * still get their modifier's own buff.
     */
    private static void applyAttributes(Monster mob, ChampionModifier modifier, boolean freshPromotion) {
        removeModifier(mob.getAttribute(Attributes.MAX_HEALTH), HEALTH_BUFF);
        removeModifier(mob.getAttribute(Attributes.ATTACK_DAMAGE), DAMAGE_BUFF);
        removeModifier(mob.getAttribute(Attributes.MOVEMENT_SPEED), BOLD_SPEED_BUFF);
        removeModifier(mob.getAttribute(Attributes.ATTACK_DAMAGE), MIGHTY_DAMAGE_BUFF);
        removeModifier(mob.getAttribute(Attributes.MAX_ABSORPTION), WARDED_ABSORPTION_CAP_ID);

        if (!ChampionSpawnRules.isThaumcraftBoss(mob)) {
            addTransient(mob.getAttribute(Attributes.MAX_HEALTH), HEALTH_BUFF);
            addTransient(mob.getAttribute(Attributes.ATTACK_DAMAGE), DAMAGE_BUFF);
            if (freshPromotion) {
                // A fresh champion gains 25 of the 30 added health at once.
                mob.heal(25.0F);
            }
        }

        if (modifier == ChampionModifier.BOLD) {
            addTransient(mob.getAttribute(Attributes.MOVEMENT_SPEED), BOLD_SPEED_BUFF);
        } else if (modifier == ChampionModifier.MIGHTY) {
            addTransient(mob.getAttribute(Attributes.ATTACK_DAMAGE), MIGHTY_DAMAGE_BUFF);
        } else if (modifier == ChampionModifier.WARDED) {
            AttributeInstance health = mob.getAttribute(Attributes.MAX_HEALTH);
            // This is the same cap tick uses. A fresh promotion also grants the full ward at once,
            // so a base of 20 gives 10 absorption.
            int initialWard = health == null ? 0 : (int) health.getBaseValue() / 2;
            addTransient(
                    mob.getAttribute(Attributes.MAX_ABSORPTION),
                    new AttributeModifier(WARDED_ABSORPTION_CAP_ID, initialWard, AttributeModifier.Operation.ADD_VALUE));
            if (freshPromotion) {
                mob.setAbsorptionAmount(mob.getAbsorptionAmount() + initialWard);
            }
        }
    }

    /**
     * A null instance, for a mob lacking that attribute, is skipped here and in both removal
     * helpers.
     */
    private static void addTransient(AttributeInstance instance, AttributeModifier modifier) {
        if (instance != null) {
            instance.addTransientModifier(modifier);
        }
    }

    private static void removeModifier(AttributeInstance instance, AttributeModifier modifier) {
        if (instance != null) {
            instance.removeModifier(modifier.id());
        }
    }

    private static void removeModifier(AttributeInstance instance, ResourceLocation id) {
        if (instance != null) {
            instance.removeModifier(id);
        }
    }

    private static AttributeModifier modifier(String path, double amount, AttributeModifier.Operation operation) {
        return new AttributeModifier(ResourceLocation.fromNamespaceAndPath("thaumcraft", path), amount, operation);
    }

    /**
     * This switch expression has no default, so every constant must appear here or the code does
     * not compile.
     */
    private static ParticleOptions visualParticle(ChampionModifier modifier) {
        return switch (modifier) {
            case FIRE -> ParticleTypes.FLAME;
            case GRIM, ARMORED -> ParticleTypes.SMOKE;
            case WARP -> ParticleTypes.PORTAL;
            case SICKLY, INFESTED -> ParticleTypes.MYCELIUM;
            case POISON, UNDYING -> ParticleTypes.HAPPY_VILLAGER;
            case VAMPIRE -> ParticleTypes.DAMAGE_INDICATOR;
            case BOLD -> ParticleTypes.WITCH;
            case SPINED -> ParticleTypes.CRIT;
            case MIGHTY, WARDED -> ParticleTypes.ENCHANT;
        };
    }

    /**
     * This is the chance per tick that tick emits one particle; unlisted modifiers use 0.5.
     */
    public static float visualEmissionChance(ChampionModifier modifier) {
        return switch (modifier) {
            case FIRE -> 1.0F;
            case VAMPIRE -> 0.2F;
            case ARMORED -> 0.25F;
            case MIGHTY -> 0.3F;
            default -> 0.5F;
        };
    }

    /**
     * A variable-range sound event is built for the thaumcraft id on each call.
     */
    private static SoundEvent thaumcraftSound(String path) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("thaumcraft", path));
    }
}
