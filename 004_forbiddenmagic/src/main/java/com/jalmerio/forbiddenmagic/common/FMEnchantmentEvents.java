package com.jalmerio.forbiddenmagic.common;

import com.jalmerio.forbiddenmagic.ForbiddenMagic;
import com.jalmerio.forbiddenmagic.common.registry.FMEnchantments;
import com.jalmerio.forbiddenmagic.common.registry.FMItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

import thaumcraft.common.items.TCItemBehaviors;

/**
 * The NeoForge event behavior for the custom enchantments: Wrath, Educational,
 * Greedy, Consuming, Clustering, Corrupting, Impact and Voidtouched, plus the
 * tainted shovel's shard drops and the Nether greed-shard bonus.
 */
@EventBusSubscriber(modid = ForbiddenMagic.MODID)
public final class FMEnchantmentEvents {

    /**
     * Set while Impact breaks extra blocks, so the break events those breaks fire do not trigger
     * Impact again.
     */
    private static final ThreadLocal<Boolean> IMPACT_BREAKING = ThreadLocal.withInitial(() -> false);

    private FMEnchantmentEvents() {
    }

    /** Wrath: +1.25 damage per level on a hit. */
    @SubscribeEvent
    public static void onDamage(LivingIncomingDamageEvent event) {
        // getEntity() is the causing entity, so a projectile shot by the player also counts, using
        // whatever is in the main hand at impact.
        if (!(event.getSource().getEntity() instanceof Player attacker)) return;
        ItemStack held = attacker.getMainHandItem();
        int level = level(held, FMEnchantments.WRATH);
        if (level <= 0) return;

        // Flat bonus, for example Wrath III adds 3.75.
        event.setAmount(event.getAmount() + 1.25F * level);
    }

    /**
     * Educational: extra XP of the victim's reward × 3 × level; Greedy: a bonus
     * emerald drop from villagers or an occasional emerald nugget from enemies.
     */
    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        // Server-side only, because orbs and drops are spawned into the server level.
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        if (!(event.getSource().getEntity() instanceof Player attacker)) return;

        ItemStack held = attacker.getMainHandItem();
        int educational = level(held, FMEnchantments.EDUCATIONAL);
        if (educational > 0) {
            // At least 1, so victims worth no XP still give 3 per level. A reward of 5 with
            // Educational II awards 30 extra.
            int xp = Math.max(1, event.getEntity().getExperienceReward(level, attacker));
            ExperienceOrb.award(level, event.getEntity().position(), xp * 3 * educational);
        }

        // Greedy only fires when Looting is NOT also on the tool.
        int greedy = level(held, FMEnchantments.GREEDY);
        if (greedy <= 0 || level(held, Enchantments.LOOTING) > 0) return;

        ItemStack bonus = greedyBonus(event.getEntity(), level);
        if (!bonus.isEmpty()) {
            ItemEntity drop = new ItemEntity(level, event.getEntity().getX(), event.getEntity().getY(),
                    event.getEntity().getZ(), bonus);
            // Ten ticks before the bonus can be picked up.
            drop.setPickUpDelay(10);
            event.getDrops().add(drop);
        }
    }

    /**
     * Block-drops pass (fires before the drops spawn), where drop content can be
     * rewritten.
     *
     * <p><b>Corrupting:</b> a random chance to turn Thaumcraft shards dropped by
     * infused stone into a random sin shard. The only Thaumcraft coupling is the
     * namespace check.
     */
    @SubscribeEvent
    public static void onBlockDrops(BlockDropsEvent event) {
        // Shard Miner: shovel-only on tainted soil/blocks, with Fortune and Silk
        // Touch support.
        ItemStack tool = event.getTool();
        if (tool.is(FMItems.TAINTED_SHOVEL.get()) && isShardBearingTaint(event.getState())) {
            // The roll is 0..30, so the odds are (chance + 1)/31. That is 2/31 bare, and 14/31
            // with Fortune III plus Silk Touch (chance 13).
            int chance = 1 + 2 * level(tool, Enchantments.FORTUNE)
                    + (level(tool, Enchantments.SILK_TOUCH) > 0 ? 6 : 0);
            if (event.getLevel().random.nextInt(31) <= chance) {
                event.getDrops().add(new ItemEntity(event.getLevel(), event.getPos().getX() + 0.5,
                        event.getPos().getY() + 0.5, event.getPos().getZ() + 0.5,
                        new ItemStack(FMItems.TAINT_SHARD.get())));
            }
        }

        // Consuming: destroy valueless junk — cobblestone, dirt, gravel, etc.
        if (level(tool, FMEnchantments.CONSUMING) > 0) {
            // Runs before Clustering and Corrupting, so removed junk is never converted.
            event.getDrops().removeIf(d -> isGarbage(d.getItem()));
        }

        // Clustering (without Fortune): each drop has a chance to become the
        // native cluster Thaumcraft's elemental pickaxe gives for this block.
        int cluster = level(tool, FMEnchantments.CLUSTER);
        int fortune = level(tool, Enchantments.FORTUNE);
        // Fortune disables Clustering entirely, whatever the Clustering level.
        if (cluster > 0 && fortune == 0) {
            Item clusterItem = TCItemBehaviors.ElementalPickaxeItem.nativeClusterFor(event.getState());
            float chance = TCItemBehaviors.ElementalPickaxeItem.nativeClusterChance(event.getState(), cluster);
            boolean any = false;
            for (ItemEntity drop : event.getDrops()) {
                ItemStack s = drop.getItem();
                // AIR means this block has no native cluster, so no drop changes.
                if (clusterItem == Items.AIR || s.isEmpty()) continue;
                // Each drop rolls separately. The cluster keeps the original stack count.
                if (event.getLevel().random.nextFloat() >= chance) continue; // didn't cluster this one
                drop.setItem(new ItemStack(clusterItem, s.getCount()));
                any = true;
            }
            // Single sound cue for the whole batch.
            if (any) {
                // One sound for the whole batch, at volume 0.2 and pitch 0.7 to 0.9.
                event.getLevel().playSound(null, event.getPos(),
                        SoundEvents.EXPERIENCE_ORB_PICKUP,
                        SoundSource.BLOCKS,
                        0.2f, 0.7f + event.getLevel().random.nextFloat() * 0.2f);
            }
        }

        // Corrupting: on a Thaumcraft INFUSED stone block, 1-in-3 chance the
        // thaumcraft:*_shard drops get swapped for random FM sin shards.
        if (level(tool, FMEnchantments.CORRUPTING) > 0
                && isInfusedStone(event.getState())
                && event.getLevel().random.nextInt(3) == 1) {
            // A single 1-in-3 roll covers the whole block, but every matching shard drop picks its
            // own sin shard, keeping its stack count.
            for (ItemEntity drop : event.getDrops()) {
                if (isThaumcraftShard(drop.getItem())) {
                    Item sinShard = randomSinShard(event.getLevel());
                    int count = drop.getItem().getCount();
                    drop.setItem(new ItemStack(sinShard, count));
                }
            }
        }

        // Nether greed-shard bonus: with Fortune, nether quartz ore and nether
        // gold ore drop a Greed Shard when a 0..59 roll is at most the Fortune level.
        if (fortune > 0 && event.getLevel().dimension() == Level.NETHER
                && (event.getState().is(Blocks.NETHER_QUARTZ_ORE)
                    || event.getState().is(Blocks.NETHER_GOLD_ORE))) {
            // The roll is 0..59, so the odds are (fortune + 1)/60, for example 4/60 with Fortune
            // III.
            if (event.getLevel().random.nextInt(60) <= fortune) {
                event.getDrops().add(new ItemEntity(event.getLevel(),
                        event.getPos().getX() + 0.5, event.getPos().getY() + 0.5,
                        event.getPos().getZ() + 0.5,
                        new ItemStack(FMItems.GREED_SHARD.get())));
            }
        }

    }

    /**
     * Impact: breaking a block also breaks the 3x3 ring of blocks around it in
     * the plane facing the player, skipping blocks much harder than the origin
     * or not correctly mined by the tool.
     *
     * <p>Re-entrant BlockEvent guard via {@link #IMPACT_BREAKING} ThreadLocal:
     * the extra breaks fire the normal break event, but the guard stops the inner
     * hook from recursing further.
     */
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // Inner break events fired by destroyBlock below stop here.
        if (IMPACT_BREAKING.get()) return;
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;

        ItemStack tool = player.getMainHandItem();
        int impact = level(tool, FMEnchantments.IMPACT);
        if (impact <= 0) return;

        BlockPos origin = event.getPos();
        float originHardness = event.getState().getDestroySpeed(player.level(), origin);
        // A negative destroy speed marks an unbreakable origin, so Impact does nothing.
        if (originHardness < 0) return;

        // The face toward the player picks the plane. Looking mostly up or down breaks a
        // horizontal X/Z ring. Looking along X uses the Y/Z plane, and looking along Z uses the
        // X/Y plane.
        Direction facing = Direction.getNearest(player.getLookAngle().scale(-1));
        try {
            IMPACT_BREAKING.set(true);
            for (int x = -1; x <= 1; x++) {
                for (int y = -1; y <= 1; y++) {
                    // The origin itself is broken by the normal break, not here.
                    if (x == 0 && y == 0) continue;
                    BlockPos neighbour = switch (facing.getAxis()) {
                        case Y -> origin.offset(x, 0, y);
                        case Z -> origin.offset(x, y, 0);
                        case X -> origin.offset(0, y, x);
                    };
                    BlockState state = player.level().getBlockState(neighbour);
                    float hardness = state.getDestroySpeed(player.level(), neighbour);
                    if (state.isAir() || hardness < 0) continue;
                    // Skip blocks more than three times as hard as the origin plus one. A stone
                    // origin at 1.5 allows up to 5.5.
                    if (hardness > originHardness * 3 + 1) continue;
                    if (!tool.isCorrectToolForDrops(state)) continue;
                    player.gameMode.destroyBlock(neighbour);
                    // The tool broke mid-ring, so stop. The finally block still clears the guard.
                    if (tool.isEmpty()) return;
                }
            }
        } finally {
            // Cleared in finally so an exception cannot leave Impact disabled on this thread.
            IMPACT_BREAKING.set(false);
        }
    }

    /** Voidtouched: slowly repair tools while held (every 10 ticks, 1 point). */
    @SubscribeEvent
    public static void onPlayerTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof Player player)) return;
        // Server only, and every 10th tick, so at 20 ticks per second that is 2 durability points
        // per second per hand.
        if (player.level().isClientSide || player.tickCount % 10 != 0) return;
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND}) {
            ItemStack s = player.getItemBySlot(slot);
            if (!s.isDamaged()) continue;
            if (level(s, FMEnchantments.VOIDTOUCHED) > 0) {
                // Clamped so the damage value never goes below 0.
                s.setDamageValue(Math.max(0, s.getDamageValue() - 1));
            }
        }
    }

    // ------------------------------------------------------------------ helpers

    public static int level(ItemStack stack, ResourceKey<Enchantment> key) {
        // Returns the level of the first entry matching key, or 0 if there is none. The crafting
        // view of enchantments reads an enchanted book's stored enchantments.
        if (stack.isEmpty()) return 0;
        var enchantments = EnchantmentHelper.getEnchantmentsForCrafting(stack);
        for (var entry : enchantments.entrySet()) {
            if (entry.getKey().is(key)) return entry.getIntValue();
        }
        return 0;
    }

    /** Greedy bonus drop: villagers → an emerald, enemies → 3-in-35 chance of an emerald nugget. */
    static ItemStack greedyBonus(LivingEntity victim, ServerLevel level) {
        if (victim instanceof Villager) return new ItemStack(Items.EMERALD);
        // The 0..34 roll gives an emerald nugget with odds of 3/35. Other victims get nothing.
        if (victim instanceof Enemy && level.random.nextInt(35) < 3) {
            return new ItemStack(FMItems.EMERALD_NUGGET.get());
        }
        return ItemStack.EMPTY;
    }

    /** Items Consuming destroys — valueless junk. */
    private static boolean isGarbage(ItemStack s) {
        return s.is(Items.COBBLESTONE)
                || s.is(Items.COBBLED_DEEPSLATE)
                || s.is(Items.DIRT)
                || s.is(Items.GRAVEL)
                || s.is(Items.NETHERRACK);
    }

    // ------------------------------------------------------------------ registry-by-path helpers

    /** True for any thaumcraft:*_shard item. (Corrupting's swap-seed.) */
    private static boolean isThaumcraftShard(ItemStack s) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(s.getItem());
        return "thaumcraft".equals(id.getNamespace()) && id.getPath().endsWith("_shard");
    }

    /** True for any thaumcraft:*_infused_stone block. Namespace + suffix check only —
     *  no real Thaumcraft symbol named. */
    private static boolean isInfusedStone(BlockState state) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return "thaumcraft".equals(id.getNamespace()) && id.getPath().endsWith("_infused_stone");
    }

    /** True only for the Thaumcraft taint blocks that bear shards:
     *  taint_block and tainted_soil. */
    private static boolean isShardBearingTaint(BlockState state) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return "thaumcraft".equals(id.getNamespace())
                && ("taint_block".equals(id.getPath())
                 || "tainted_soil".equals(id.getPath()));
    }

    /** A uniform random sin shard — see isThaumcraftShard's swap-seed. */
    private static Item randomSinShard(ServerLevel level) {
        // Seven outcomes at 1/7 each, and default covers 6.
        int i = level.random.nextInt(7);
        return switch (i) {
            case 0 -> FMItems.WRATH_SHARD.get();
            case 1 -> FMItems.ENVY_SHARD.get();
            case 2 -> FMItems.GLUTTONY_SHARD.get();
            case 3 -> FMItems.PRIDE_SHARD.get();
            case 4 -> FMItems.LUST_SHARD.get();
            case 5 -> FMItems.SLOTH_SHARD.get();
            default -> FMItems.GREED_SHARD.get();
        };
    }


}
