/*
 * Carries out the gameplay effects of this mod's enchantments through NeoForge event handlers, on
 * the server side only. An expiring dropped sword near a tainted aura node can gain the Tainted
 * enchantment and stay on the ground longer. Player hits gain bonus damage from Eldritch Bane and
 * Tainted, and Tainted can also inflict flux taint. Player kills can drop experience orbs, aspect
 * orbs or crystallized essence, scaled by the aspects the Thaumometer would read from the victim.
 * The static helpers hold the formulas and spawning logic and are public, so other code can reuse
 * them outside the handlers.
 */
package tb.common.enchantment;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.item.ItemExpireEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import tb.common.registry.TBEnchantments;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.aspects.IEssentiaContainerItem;
import thaumcraft.api.entities.IEldritchMob;
import thaumcraft.api.entities.ITaintedMob;
import thaumcraft.api.nodes.NodeType;
import thaumcraft.common.blockentities.AuraNodeBlockEntity;
import thaumcraft.common.enchantments.EnchantmentRuntime;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.registry.TCMobEffects;
import thaumcraft.common.research.TCResearchManager;
import thaumcraft.common.research.ThaumometerScanManager;
import thaumcraft.common.vis.TCVisHelper;

public final class TBEnchantmentEvents {
    @SubscribeEvent
    public void onItemExpire(ItemExpireEvent event) {
        ItemEntity entity = event.getEntity();
        if (!(entity.level() instanceof ServerLevel level)) return;
        ItemStack stack = entity.getItem();
        // 1000 ticks of extra life are granted only when the sword actually gained the
        // enchantment.
        if (tryTaintExpiredSword(level, stack, entity.blockPosition(), level.random)) {
            event.addExtraLife(1000);
        }
    }

    public static boolean tryTaintExpiredSword(ServerLevel level, ItemStack stack, BlockPos position, RandomSource random) {
        // The cheap sword-tag test runs first, so the 17×17×17 block scan in nearTaintedNode
        // happens only for swords.
        if (!stack.is(ItemTags.SWORDS) || !nearTaintedNode(level, position)) return false;
        Holder<Enchantment> tainted = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(TBEnchantments.TAINTED);
        // A sword that already has Tainted is left unchanged. Any existing enchantment that is
        // incompatible with Tainted also blocks the upgrade.
        if (level(stack, TBEnchantments.TAINTED) > 0) return false;
        for (Holder<Enchantment> present : EnchantmentHelper.getEnchantmentsForCrafting(stack).keySet()) {
            if (!Enchantment.areCompatible(tainted, present)) return false;
        }
        // 1 + nextInt(3) gives a level from 1 to 3.
        stack.enchant(tainted, 1 + random.nextInt(3));
        return true;
    }

    @SubscribeEvent
    public void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        // The bonus depends on the attacker's main-hand item whatever the damage came from, so a
        // projectile shot by a player also counts.
        if (!(event.getSource().getEntity() instanceof Player player) || player.level().isClientSide) return;
        LivingEntity target = event.getEntity();
        ItemStack weapon = player.getMainHandItem();

        int eldritch = level(weapon, TBEnchantments.ELDRITCH_BANE);
        if (eldritch > 0 && (target instanceof EnderMan || target instanceof IEldritchMob)) {
            // Each level adds 5 damage against EnderMan or IEldritchMob targets; level 2 adds 10.
            event.setAmount(event.getAmount() + eldritchDamageBonus(eldritch));
        }

        int tainted = level(weapon, TBEnchantments.TAINTED);
        // Tainted mobs are excluded. At level 2 a hit adds 6 damage, and the effect applies with a
        // 1 in 2 chance at amplifier 1. At level 3 and above the denominator is 1, so the effect
        // always applies.
        if (tainted > 0 && !(target instanceof ITaintedMob)) {
            event.setAmount(event.getAmount() + taintedDamageBonus(tainted));
            if (player.getRandom().nextInt(taintProcDenominator(tainted)) == 0) {
                // 200 ticks; ambient is true and particles are hidden.
                target.addEffect(new MobEffectInstance(TCMobEffects.FLUX_TAINT, 200, tainted - 1, true, false));
            }
        }
    }

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        // Only kills credited to a player in a server level trigger drops; the three enchantments
        // are checked independently, so one kill can trigger several.
        if (!(event.getEntity().level() instanceof ServerLevel level)
                || !(event.getSource().getEntity() instanceof Player player)) return;
        ItemStack weapon = player.getMainHandItem();
        LivingEntity victim = event.getEntity();

        int elder = level(weapon, TBEnchantments.ELDER_KNOWLEDGE);
        if (elder > 0 && level.random.nextInt(elderProcDenominator(elder)) == 0) {
            spawnElderKnowledge(level, player, victim, elder);
        }

        int magic = level(weapon, TBEnchantments.MAGIC_TOUCH);
        if (magic > 0) spawnMagicTouch(level, victim, magic);

        int vaporising = level(weapon, TBEnchantments.VAPORISING);
        if (vaporising > 0 && level.random.nextInt(vaporisingProcDenominator(vaporising)) == 0) {
            spawnVaporising(level, victim, vaporising);
        }
    }

    public static int level(ItemStack stack, ResourceKey<Enchantment> key) {
        return EnchantmentRuntime.level(stack, key);
    }

    /**
     * Levels of zero or below are clamped to 0, so no negative bonus comes out.
     */
    public static float eldritchDamageBonus(int level) {
        return Math.max(0, level) * 5.0F;
    }

    public static float taintedDamageBonus(int level) {
        return Math.max(0, level) * 3.0F;
    }

    public static int elderProcDenominator(int level) {
        return Math.max(1, 7 - level);
    }

    public static int vaporisingProcDenominator(int level) {
        return Math.max(1, 5 - level);
    }

    public static int taintProcDenominator(int level) {
        return Math.max(1, 4 - level);
    }

    public static boolean nearTaintedNode(ServerLevel level, BlockPos center) {
        // Scans a cube of 8 blocks in every direction around the position and returns on the first
        // tainted node found.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-8, -8, -8), center.offset(8, 8, 8))) {
            if (level.getBlockEntity(pos) instanceof AuraNodeBlockEntity node
                    && node.getNodeType() == NodeType.TAINTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Spawns at most one orb per victim aspect, and none if the list is empty. After each orb
     * there is a 1 in 2 chance to stop, so a non-empty list always yields at least one. An orb at
     * level 1 holds 3 + nextInt(4), from 3 to 6 experience, and it spawns at the player rather
     * than at the victim.
     */
    public static void spawnElderKnowledge(ServerLevel level, Player player, LivingEntity victim, int enchantmentLevel) {
        AspectList aspects = ThaumometerScanManager.entityAspects(victim);
        if (aspects == null) return;
        for (Aspect ignored : aspects.aspects()) {
            level.addFreshEntity(new ExperienceOrb(level, player.getX(), player.getY(), player.getZ(),
                    3 + level.random.nextInt(2 + enchantmentLevel * 2)));
            if (level.random.nextBoolean()) break;
        }
    }

    public static void spawnMagicTouch(ServerLevel level, LivingEntity victim, int enchantmentLevel) {
        AspectList compounds = ThaumometerScanManager.entityAspects(victim);
        if (compounds == null || compounds.isEmpty()) return;
        // Compound aspects are first reduced to primals, and each pass gives every primal a 1 in 2
        // chance of an orb worth 1 up to that primal's amount; an amount of 4 gives 1 to 4. The
        // enchantment level caps the number of passes, and after each pass there is a 1 in 2
        // chance to stop early.
        AspectList primals = TCResearchManager.reduceToPrimals(compounds);
        for (int pass = 0; pass < enchantmentLevel; pass++) {
            for (Aspect aspect : primals.aspects()) {
                if (level.random.nextBoolean()) {
                    TCVisHelper.spawnAspectOrbSurrogate(level, victim, aspect, 1 + level.random.nextInt(Math.max(1, primals.amount(aspect))));
                }
            }
            if (level.random.nextBoolean()) break;
        }
    }

    public static void spawnVaporising(ServerLevel level, LivingEntity victim, int enchantmentLevel) {
        AspectList aspects = ThaumometerScanManager.entityAspects(victim);
        if (aspects == null || aspects.isEmpty()) return;
        for (Aspect aspect : aspects.aspects()) {
            if (!level.random.nextBoolean()) {
                // For an aspect amount of 5, 1 + nextInt(5) gives 1 to 5, halving gives 0 to 2,
                // and the clamp raises that to 1 to 2 crystals. Each crystal holds one unit of
                // that aspect.
                int count = Math.max(1, (1 + level.random.nextInt(Math.max(1, aspects.amount(aspect)))) / 2);
                ItemStack crystal = new ItemStack(TCItems.CRYSTALLIZED_ESSENCE.get(), count);
                ((IEssentiaContainerItem) crystal.getItem()).setAspects(crystal, new AspectList().add(aspect, 1));
                level.addFreshEntity(new ItemEntity(level, victim.getX(), victim.getY() + victim.getEyeHeight(), victim.getZ(), crystal));
            }
            // After each aspect the loop stops with a chance of 1 in (2 + level), 1 in 3 at level
            // 1, so higher levels tend to visit more aspects.
            if (level.random.nextInt(2 + enchantmentLevel) == 0) break;
        }
    }
}
