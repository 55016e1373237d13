/*
 * Defines the behaviour of the mod's tools, armour and utility items as nested Item subclasses,
 * plus static helpers they share: timed self-repair, particle effects, a 3x3 plane breaker and an
 * item-pulling effect. Most world changes happen only on the server, while particles, local sounds
 * and scan progress run on the client. Short-lived per-player state sits in static UUID-keyed maps
 * (thaumometer scan targets, remembered mining faces, hatred-wand selections), which the two clear
 * methods at the top empty. Longer-lived settings live in each stack's custom data or in entity
 * persistent data. Several items also expose public static entry points, such as tickPlayer,
 * tickHatred, harvestMatureArea and transport.
 */
package thaumcraft.common.items;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StemBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.network.PacketDistributor;

import thaumcraft.api.IRepairable;
import thaumcraft.common.blockentities.MagicMirrorBlockEntity;
import thaumcraft.common.entities.golem.ThaumcraftGolemEntity;
import thaumcraft.common.menu.HandMirrorMenu;
import thaumcraft.common.network.TCNetwork;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCMobEffects;
import thaumcraft.common.registry.TCParticles;
import thaumcraft.common.research.ThaumometerScanManager;
import thaumcraft.common.warp.WarpingGearProvider;

public final class TCItemBehaviors {
    /**
     * The class is only a holder for nested types and static helpers, so its constructor is
     * private and it cannot be instantiated from outside.
     */
    private TCItemBehaviors() {
    }

    /**
     * Clears the in-memory per-player item state of one player.
     */
    public static void clearTransientPlayerState(UUID playerId) {
        // Returns early on a null id, leaving every map untouched.
        if (playerId == null) {
            return;
        }
        // All four maps are static and keyed by player UUID. Leaving one out here would keep a
        // stale scan target, mining face or wand selection waiting for that player's next use.
        ThaumometerItem.START_SCANS.remove(playerId);
        ElementalShovelItem.MINING_FACES.remove(playerId);
        PrimalCrusherItem.MINING_FACES.remove(playerId);
        HatredWandItem.SELECTED_BY_PLAYER.remove(playerId);
    }

    /**
     * Clears the in-memory per-player item state of all players.
     */
    public static void clearAllTransientPlayerState() {
        // Empties the same four maps as clearTransientPlayerState, but for every player at once.
        ThaumometerItem.START_SCANS.clear();
        ElementalShovelItem.MINING_FACES.clear();
        PrimalCrusherItem.MINING_FACES.clear();
        HatredWandItem.SELECTED_BY_PLAYER.clear();
    }

    /** Thaumium tool properties (UNCOMMON). */
    public static Item.Properties thaumiumToolProps(ItemAttributeModifiers attrs) {
        // The five *ToolProps helpers differ only in rarity: thaumium and void are UNCOMMON,
        // elemental and crimson RARE, primal EPIC. Each one also installs the given attribute
        // modifiers.
        return new Item.Properties().rarity(Rarity.UNCOMMON).attributes(attrs);
    }

    public static class ThaumiumHoeItem extends HoeItem implements IRepairable {
        public ThaumiumHoeItem(Tier tier, Item.Properties props) {
            super(tier, props);
        }

        /**
         * Enchantability 5; the void and elemental hoes below return the same value.
         */
        @Override
        public int getEnchantmentValue() {
            return 5;
        }
    }

    /** Void tool properties (UNCOMMON). */
    public static Item.Properties voidToolProps(ItemAttributeModifiers attrs) {
        return new Item.Properties().rarity(Rarity.UNCOMMON).attributes(attrs);
    }

    /** Elemental tool properties (RARE). */
    public static Item.Properties elementalToolProps(ItemAttributeModifiers attrs) {
        return new Item.Properties().rarity(Rarity.RARE).attributes(attrs);
    }

    /** Primal Crusher tool properties (EPIC). */
    public static Item.Properties primalToolProps(ItemAttributeModifiers attrs) {
        return new Item.Properties().rarity(Rarity.EPIC).attributes(attrs);
    }

    /** Crimson tool properties (RARE). */
    public static Item.Properties crimsonToolProps(ItemAttributeModifiers attrs) {
        return new Item.Properties().rarity(Rarity.RARE).attributes(attrs);
    }

    private static void addTooltip(List<Component> tooltip, String key, ChatFormatting color) {
        // Shared by the appendHoverText overrides: each call adds one translated line styled with
        // the given colour.
        tooltip.add(Component.translatable(key).withStyle(color));
    }

    private static void repairOne(ItemStack stack, Level level, Entity entity) {
        // Runs only on the server, only for living holders, and once every 20 of the holder's
        // ticks. Each run removes one damage point, clamped at 0. Example: a stack at damage 30 is
        // fully repaired after 30 such steps, about 600 ticks. The tick count belongs to the
        // holder, so all self-repairing items on one entity step on the same ticks.
        if (!level.isClientSide && entity instanceof LivingEntity && entity.tickCount % 20 == 0 && stack.isDamaged()) {
            stack.setDamageValue(Math.max(0, stack.getDamageValue() - 1));
        }
    }

    private static void damageHeld(ItemStack stack, LivingEntity entity, int amount) {
        // Always charges the main-hand slot, whichever hand actually holds the stack; hurtAndBreak
        // handles the break when damage reaches the maximum.
        stack.hurtAndBreak(amount, entity, EquipmentSlot.MAINHAND);
    }

    private static SoundEvent tcSound(String path) {
        // Builds a new variable-range sound event from a path in the thaumcraft namespace on every
        // call, rather than looking up a registered holder.
        return SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("thaumcraft", path));
    }

    /** Soft sparkles used by the sanity soap. */
    private static void addSparkles(Level level, double x, double y, double z, int count) {
        // Each sparkle lands within ±0.3 blocks horizontally and 0 to 0.8 blocks above the given
        // point, then drifts upward at 0.02 per tick. Because this uses addParticle, it only shows
        // on the client that calls it.
        for (int i = 0; i < count; i++) {
            double dx = (level.random.nextDouble() - 0.5D) * 0.6D;
            double dy = level.random.nextDouble() * 0.8D;
            double dz = (level.random.nextDouble() - 0.5D) * 0.6D;
            level.addParticle(net.minecraft.core.particles.ParticleTypes.WITCH, x + dx, y + dy, z + dz, 0.0D, 0.02D, 0.0D);
        }
    }

    private static void sendBlockSparkles(ServerLevel level, BlockPos pos, int color, int count) {
        // Unpacks a 0xRRGGBB int into three channels in the range 0 to 1. Example: 0xFF8000 gives
        // red 1.0, green 128/255 ≈ 0.50 and blue 0.
        float red = ((color >> 16) & 255) / 255.0F;
        float green = ((color >> 8) & 255) / 255.0F;
        float blue = (color & 255) / 255.0F;
        for (int i = 0; i < count; i++) {
            // Positions spread from 0.1 below the block's unit cube to 0.1 beyond it. With a count
            // of 0, sendParticles sends one particle per call and uses its offset fields as exact
            // values rather than a random spread, which is how red, green and blue reach the
            // client.
            double x = pos.getX() - 0.1D + level.random.nextDouble() * 1.2D;
            double y = pos.getY() - 0.1D + level.random.nextDouble() * 1.2D;
            double z = pos.getZ() - 0.1D + level.random.nextDouble() * 1.2D;
            level.sendParticles(TCParticles.EARTH_SPARKLE.get(), x, y, z, 0, red, green, blue, 1.0D);
        }
    }

    private static void addZephyrSmoke(Level level, LivingEntity entity) {
        // minY is passed as the third particle parameter. It is two blocks below the feet while
        // airborne, and the floored foot level when standing.
        int minY = (int) (entity.getBoundingBox().minY - 2);
        if (entity.onGround()) {
            minY = (int) Math.floor(entity.getBoundingBox().minY);
        }
        // Five zephyr particles start at mid-body height. Each gets the parameters 1.5, a random
        // whole angle from 0 to 359, and minY.
        for (int i = 0; i < 5; i++) {
            level.addParticle(TCParticles.ZEPHYR_SMOKE.get(), entity.getX(),
                    entity.getBoundingBox().minY + entity.getBbHeight() / 2.0F, entity.getZ(),
                    1.5D, level.random.nextInt(360), minY);
        }
        if (entity.onGround()) {
            // On the ground, one vanilla smoke puff also moves outward at 0.2 per tick in a random
            // horizontal direction. Example: angle 90 gives xSpeed -0.2 and zSpeed about 0.
            float angle = level.random.nextFloat() * 360.0F;
            double xSpeed = -Math.sin(angle / 180.0F * Math.PI) / 5.0D;
            double zSpeed = Math.cos(angle / 180.0F * Math.PI) / 5.0D;
            level.addParticle(ParticleTypes.SMOKE, entity.getX(), entity.getBoundingBox().minY + 0.1F, entity.getZ(), xSpeed, 0.0D, zSpeed);
        }
    }

    private static boolean isOre(BlockState state) {
        // Delegates to the elemental pickaxe's ore test, so vein counting uses the same ore rules
        // as scanning.
        return ElementalPickaxeItem.isOreForScan(state);
    }

    private static int countClosestOreVein(Level level, BlockPos center, int radius) {
        // Collects every ore in the cube of side 2*radius+1 around center; radius 4 scans 9*9*9 =
        // 729 positions. seen doubles as a position-to-state lookup, so the flood fill below never
        // reads the world again.
        List<BlockPos> ores = new ArrayList<>();
        Map<BlockPos, BlockState> seen = new java.util.HashMap<>();
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-radius, -radius, -radius), center.offset(radius, radius, radius))) {
            BlockPos immutable = pos.immutable();
            BlockState state = level.getBlockState(immutable);
            if (isOre(state)) {
                ores.add(immutable);
                seen.put(immutable, state);
            }
        }
        if (ores.isEmpty()) return 0;
        // Sorting by squared distance puts the nearest ore first, so its vein is resolved before
        // any other.
        ores.sort(Comparator.comparingDouble(a -> a.distSqr(center)));
        int best = 0;
        double bestDistance = Double.MAX_VALUE;
        Set<BlockPos> resolved = new HashSet<>();
        for (BlockPos root : ores) {
            // resolved is shared between roots. A root already reached by an earlier flood fill is
            // skipped, so each vein is measured only once.
            if (!resolved.add(root)) continue;
            Block target = seen.get(root).getBlock();
            int size = 0;
            ArrayDeque<BlockPos> queue = new ArrayDeque<>();
            queue.add(root);
            // Breadth-first fill over all 26 neighbours, restricted to the root's own block type.
            // size counts dequeued blocks and stops at 64, so any larger vein reports 64.
            while (!queue.isEmpty() && size < 64) {
                BlockPos current = queue.removeFirst();
                size++;
                for (int x = -1; x <= 1; x++) {
                    for (int y = -1; y <= 1; y++) {
                        for (int z = -1; z <= 1; z++) {
                            if (x == 0 && y == 0 && z == 0) continue;
                            BlockPos next = current.offset(x, y, z);
                            BlockState nextState = seen.get(next);
                            // Neighbours are looked up only in seen, so the fill never leaves the
                            // scanned cube. Marking them resolved when they are enqueued stops a
                            // block from being queued twice.
                            if (nextState != null && nextState.is(target) && resolved.add(next)) queue.add(next);
                        }
                    }
                }
            }
            double distance = root.distSqr(center);
            // The strict less-than keeps the first root on ties. Because roots arrive in ascending
            // distance, the result is the size of the vein that holds the nearest ore. Example:
            // the nearest ore belongs to a vein of 5 connected iron ore blocks, so the result is 5
            // even if a farther vein is larger. The result is 0 when the cube has no ore.
            if (distance < bestDistance) {
                bestDistance = distance;
                best = size;
            }
        }
        return best;
    }

    private static void pullItems(Level level, LivingEntity user, double range, double speed) {
        // Only live item entities inside the user's bounding box, grown by range blocks on every
        // side, are pulled.
        List<ItemEntity> items = level.getEntitiesOfClass(ItemEntity.class, user.getBoundingBox().inflate(range), Entity::isAlive);
        for (ItemEntity item : items) {
            // The aim point is the user's position raised by 45% of their height. An item sitting
            // exactly there (distance 0) is skipped, so a zero vector is never normalised.
            Vec3 direction = user.position().add(0.0D, user.getBbHeight() * 0.45D, 0.0D).subtract(item.position());
            double distance = direction.length();
            if (distance <= 0.0D) continue;
            // Each call adds speed along the unit direction to the item's current motion, then
            // clamps every axis to ±0.35. Example: an item at rest 5 blocks east with speed 0.3
            // gets x motion -0.3. If it still moves at -0.3 on the next call, the sum of -0.6 is
            // clamped to -0.35.
            Vec3 motion = item.getDeltaMovement().add(direction.normalize().scale(speed));
            item.setDeltaMovement(
                    new Vec3(clampOriginalItemMotion(motion.x), clampOriginalItemMotion(motion.y), clampOriginalItemMotion(motion.z)));
            addOriginalCrucibleBubble(level, item);
        }
    }

    private static double clampOriginalItemMotion(double value) {
        // Per-axis clamp to the range -0.35 to 0.35.
        return value > 0.35D ? 0.35D : value < -0.35D ? -0.35D : value;
    }

    private static void addOriginalCrucibleBubble(Level level, ItemEntity item) {
        // Each offset is the difference of two random floats times 0.125. Bubbles therefore land
        // within ±0.125 of the item, more often near its centre.
        double x = item.getX() + (level.random.nextFloat() - level.random.nextFloat()) * 0.125F;
        double y = item.getY() + (level.random.nextFloat() - level.random.nextFloat()) * 0.125F;
        double z = item.getZ() + (level.random.nextFloat() - level.random.nextFloat()) * 0.125F;
        // A client call adds the particle locally. A server call broadcasts one bubble with zero
        // spread and zero speed.
        if (level.isClientSide) {
            level.addParticle(thaumcraft.common.registry.TCParticles.STREAM_BUBBLE.get(), x, y, z, 0, 0, 0);
        } else if (level instanceof ServerLevel server) {
            server.sendParticles(thaumcraft.common.registry.TCParticles.STREAM_BUBBLE.get(), x, y, z, 1, 0, 0, 0, 0);
        }
    }

    private static boolean canAreaMine(Level level, BlockState target, BlockState origin, BlockPos pos) {
        // Air, and blocks with a negative destroy speed (unbreakable ones), are never area-mined.
        if (target.isAir() || target.getDestroySpeed(level, pos) < 0.0F) return false;
        // Otherwise a neighbour is mined if it is the same block as the origin, if both are in the
        // pickaxe tag, or if both are in the shovel tag. Example: stone next to a mined ore
        // qualifies when both are pickaxe-mineable.
        return target.is(origin.getBlock())
                || target.is(BlockTags.MINEABLE_WITH_PICKAXE) && origin.is(BlockTags.MINEABLE_WITH_PICKAXE)
                || target.is(BlockTags.MINEABLE_WITH_SHOVEL) && origin.is(BlockTags.MINEABLE_WITH_SHOVEL);
    }

    private static void breakArea(ItemStack stack, Level level, BlockPos origin, LivingEntity user, Direction.Axis axis, int limit) {
        // Reads the origin state from the world and breaks without drop tracking; a client call
        // does nothing.
        if (level.isClientSide) return;
        BlockState originState = level.getBlockState(origin);
        breakArea(stack, level, origin, originState, user, axis, limit, false);
    }

    private static void breakArea(ItemStack stack, Level level, BlockPos origin, BlockState originState, LivingEntity user, Direction.Axis axis, int limit,
            boolean trackAreaDrops) {
        // Server-only. Visits the eight neighbours of origin on the plane perpendicular to axis;
        // the centre (i = j = 0) is skipped.
        if (level.isClientSide) return;
        int broken = 0;
        // Creative players break without drops and without wearing the tool. Every other user,
        // mobs included, gets drops.
        boolean drop = !(user instanceof Player player && player.getAbilities().instabuild);
        for (int i = -1; i <= 1; i++) {
            for (int j = -1; j <= 1; j++) {
                if (i == 0 && j == 0) continue;
                BlockPos target = offsetOnPlane(origin, axis, i, j);
                BlockState state = level.getBlockState(target);
                // A player needs permission to interact with, and use the item on, each neighbour.
                // A refused neighbour is skipped and not counted.
                if (user instanceof Player player && (!player.mayInteract(level, target) || !player.mayUseItemAt(target, Direction.UP, stack))) continue;
                // destroyBlock does the actual break and the drops. Only a successful break counts
                // toward the limit, tracks drops when asked to, and costs one durability when
                // drops are on.
                if (canAreaMine(level, state, originState, target) && level.destroyBlock(target, drop, user, 512)) {
                    if (trackAreaDrops && user instanceof Player player) thaumcraft.common.TCCommonEvents.trackFollowingDrops(level, player, target);
                    broken++;
                    if (drop) damageHeld(stack, user, 1);
                    // Stops after limit breaks. There are at most eight neighbours, so any limit
                    // of eight or more lets the whole ring be mined.
                    if (broken >= limit) return;
                }
            }
        }
    }

    private static BlockPos offsetOnPlane(BlockPos origin, Direction.Axis axis, int a, int b) {
        // Maps the two plane coordinates onto the axes other than axis: Y gives a horizontal x-z
        // plane, Z a vertical x-y plane, and X a vertical y-z plane. Example: mining the north
        // face (axis Z) with a = 1 and b = -1 targets origin + (1, -1, 0).
        if (axis == Direction.Axis.Y) return origin.offset(a, 0, b);
        if (axis == Direction.Axis.Z) return origin.offset(a, b, 0);
        return origin.offset(0, a, b);
    }

    public static class ZombieBrainItem extends Item {
        public ZombieBrainItem(Item.Properties props) {
            super(props);
        }

        /**
         * The normal food finish runs first. Then, for server players only, two fresh rolls choose
         * the kind and amount of warp.
         */
        @Override
        public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
            ItemStack result = super.finishUsingItem(stack, level, entity);
            if (entity instanceof ServerPlayer player) applyWarp(player, level.random.nextFloat(), level.random.nextInt(3));
            return result;
        }

        public static void applyWarp(Player player, float warpRoll, int warpPowerRoll) {
            // A roll under 0.1 gives one sticky warp. Otherwise the player gets 1 +
            // floorMod(warpPowerRoll, 3) temporary warp, which is 1 to 3. floorMod keeps negative
            // rolls in range: -1 maps to 2, giving 3 warp.
            if (warpRoll < 0.1F) {
                thaumcraft.common.warp.TCWarpEvents.addStickyWarp(player, 1);
            } else {
                thaumcraft.common.warp.TCWarpEvents.addTemporaryWarp(player, 1 + Math.floorMod(warpPowerRoll, 3));
            }
        }

        @Override
        public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
            addTooltip(tooltip, "tooltip.thaumcraft.warp_food", ChatFormatting.DARK_PURPLE);
        }
    }

    public static class TaintedMaterialItem extends Item {
        /**
         * Exclusive upper bound of the per-tick pollution roll. Rolls 0 through the stack count
         * succeed, so the chance per tick is (count + 1) / 4321. Example: a full stack of 64 gives
         * 65/4321, about 1.5%.
         */
        public static final int POLLUTION_ROLL_BOUND = 4_321;
        /**
         * Duration in ticks of the applied taint effect.
         */
        public static final int POLLUTION_DURATION = 120;

        public TaintedMaterialItem(Item.Properties props) {
            super(props);
        }

        @Override
        public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
            // Runs on the server only, and only for living holders.
            if (level.isClientSide || !(entity instanceof LivingEntity living)) return;
            pollute(stack, living, level.random.nextInt(POLLUTION_ROLL_BOUND));
        }

        public static boolean pollute(ItemStack stack, LivingEntity entity, int chanceRoll) {
            // Nothing happens for an empty stack, an undead holder, a holder already under the
            // taint effect, or a roll above the stack count. The existing-effect check stops the
            // effect from being reapplied every tick.
            if (stack.isEmpty() || entity.getType().is(EntityTypeTags.UNDEAD) || entity.hasEffect(TCMobEffects.FLUX_TAINT)
                    || chanceRoll > stack.getCount()) return false;
            // Applies the effect at level I (amplifier 0), not ambient, with particles visible.
            entity.addEffect(new MobEffectInstance(TCMobEffects.FLUX_TAINT, POLLUTION_DURATION, 0, false, true));
            // Only players lose an item per infection; other holders keep the whole stack.
            if (entity instanceof Player) stack.shrink(1);
            return true;
        }
    }

    /**
     * Sanity Soap takes 200 ticks to use and then removes all temporary warp,
     * with a chance to remove one sticky warp. Warp ward and standing in
     * Purifying Fluid each raise that chance by 25%.
     */
    public static class SanitySoapItem extends Item {
        private static final int USE_TICKS = 200;

        public SanitySoapItem(Item.Properties props) {
            super(props);
        }

        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
            // Always starts the hold in either hand and consumes the click; the cleansing comes
            // later, from the use ticks.
            ItemStack stack = player.getItemInHand(hand);
            player.startUsingItem(hand);
            return InteractionResultHolder.consume(stack);
        }

        @Override
        public UseAnim getUseAnimation(ItemStack stack) {
            return UseAnim.BLOCK;
        }

        @Override
        public int getUseDuration(ItemStack stack, LivingEntity entity) {
            return USE_TICKS;
        }

        @Override
        public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int duration) {
            // Use ends through the release once more than 195 of the 200 ticks have passed. Sounds
            // and sparkles are client-only.
            int elapsed = USE_TICKS - duration;
            // Example: with 200 ticks in total, a remaining duration of 4 means 196 ticks have
            // elapsed, which passes the > 195 test and triggers releaseUsing.
            if (elapsed > USE_TICKS - 5) entity.releaseUsingItem();
            if (level.isClientSide) {
                if (level.random.nextFloat() < 0.2F) {
                    level.playLocalSound(entity.getX(), entity.getY(), entity.getZ(), tcSound("roots"),
                            SoundSource.PLAYERS, 0.1F, 1.5F + level.random.nextFloat() * 0.2F, false);
                }
                addSparkles(level, entity.getX(), entity.getY(), entity.getZ(), 5);
            }
        }

        @Override
        public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int duration) {
            int elapsed = USE_TICKS - duration;
            // Letting go before more than 195 ticks have elapsed does nothing, so an early release
            // neither consumes the soap nor cleanses.
            if (elapsed <= USE_TICKS - 5) return;
            cleanse(stack, level, entity);
        }

        @Override
        public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
            // Also cleanses if the base finish path is reached. The stack is returned as given,
            // already shrunk on the server.
            cleanse(stack, level, entity);
            return stack;
        }

        private static void cleanse(ItemStack stack, Level level, LivingEntity entity) {
            // The client only plays the finish sound and 20 sparkles, then returns. Consumption
            // and warp changes happen on the server.
            if (level.isClientSide) {
                level.playLocalSound(entity.getX(), entity.getY(), entity.getZ(), tcSound("craftstart"),
                        SoundSource.PLAYERS, 0.25F, 1.0F, false);
                addSparkles(level, entity.getX(), entity.getY(), entity.getZ(), 20);
                return;
            }
            // One soap is consumed for any living user, but only players have warp removed.
            stack.shrink(1);
            if (entity instanceof Player player) {
                // Purifying fluid counts only when it is the block at the player's own block
                // position.
                boolean purifyingFluid = level.getBlockState(player.blockPosition()).is(TCBlocks.PURIFYING_FLUID.get());
                cleanseWarp(player, purifyingFluid, level.random.nextFloat());
            }
        }

        /** 0.33 base plus 0.25 for warp ward and 0.25 for purifying fluid. */
        public static float stickyWarpRemovalChance(boolean hasWarpWard, boolean purifyingFluid) {
            // Examples: 0.33 with no bonus, 0.58 with one, 0.83 with both.
            return 0.33F + (hasWarpWard ? 0.25F : 0.0F) + (purifyingFluid ? 0.25F : 0.0F);
        }

        /** Removes all temporary warp and, on a successful roll, one sticky warp. */
        public static void cleanseWarp(Player player, boolean purifyingFluid, float randomRoll) {
            // Persistent data is migrated first, so the warp keys read below hold current values.
            thaumcraft.common.warp.TCWarpEvents.migratePersistentData(player);
            CompoundTag data = player.getPersistentData();
            float chance = stickyWarpRemovalChance(player.hasEffect(TCMobEffects.WARP_WARD), purifyingFluid);
            // Sticky warp drops by at most one, and only when the roll is under the chance and
            // some sticky warp exists, so this step never takes it below zero.
            if (randomRoll < chance && data.getInt("ThaumcraftWarpSticky") > 0)
                thaumcraft.common.warp.TCWarpEvents.addStickyWarp(player, -1);
            int temporary = data.getInt("ThaumcraftWarpTemporary");
            // Temporary warp is cleared by adding its negative. Example: 7 temporary warp is
            // removed with addTemporaryWarp(player, -7).
            if (temporary > 0) thaumcraft.common.warp.TCWarpEvents.addTemporaryWarp(player, -temporary);
        }

        @Override
        public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
            addTooltip(tooltip, "tooltip.thaumcraft.sanity_soap", ChatFormatting.AQUA);
        }
    }

    /**
     * Dropped Bath Salts last 200 ticks.
     */
    public static class BathSaltsItem extends Item {
        public BathSaltsItem(Item.Properties props) {
            super(props);
        }

        @Override
        public int getEntityLifespan(ItemStack stack, Level level) {
            return 200;
        }

        @Override
        public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
            addTooltip(tooltip, "tooltip.thaumcraft.bath_salts", ChatFormatting.AQUA);
        }
    }

    /**
     * A client-led scanner: the client follows the target through a 25-tick hold and only contacts
     * the server when the scan completes.
     */
    public static class ThaumometerItem extends Item {
        /**
         * Per-player record, on the client, of the target a scan started on. It is written in use,
         * checked on each use tick, and removed on completion, abort, finish, release, or by the
         * top-level clear methods.
         */
        private static final Map<UUID, ThaumometerScanManager.ScanTarget> START_SCANS = new HashMap<>();

        public ThaumometerItem(Item.Properties props) {
            super(props);
        }

        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.getItemInHand(hand);
            // Only the client picks a target. An unscanned target under the crosshair is
            // remembered; an empty or already scanned one clears any old entry.
            if (level.isClientSide) {
                ThaumometerScanManager.findTarget(player)
                        .filter(target -> !ThaumometerScanManager.hasBeenScanned(player, target))
                        .ifPresentOrElse(target -> START_SCANS.put(player.getUUID(), target),
                                () -> START_SCANS.remove(player.getUUID()));
            }
            // The hold starts on both sides, even without a target. Server ticks return early in
            // onUseTick.
            player.startUsingItem(hand);
            return InteractionResultHolder.consume(stack);
        }

        @Override
        public UseAnim getUseAnimation(ItemStack stack) {
            return UseAnim.NONE;
        }

        @Override
        public int getUseDuration(ItemStack stack, LivingEntity entity) {
            // Hold length in ticks. Completion fires once 5 or fewer ticks remain, about 20 ticks
            // into the hold.
            return 25;
        }

        @Override
        public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
            // Server ticks and non-player users do nothing; progress, visuals and completion are
            // all driven by the client.
            if (!level.isClientSide || !(entity instanceof Player player)) return;
            ThaumometerScanManager.ScanTarget start = START_SCANS.get(player.getUUID());
            ThaumometerScanManager.ScanTarget current = ThaumometerScanManager.findTarget(player).orElse(null);
            // Switching to a different target, losing the target, or the target becoming scanned
            // aborts the scan by dropping the stored entry.
            if (!ThaumometerScanManager.sameTarget(start, current) || ThaumometerScanManager.hasBeenScanned(player, current)) {
                START_SCANS.remove(player.getUUID());
                return;
            }

            ThaumometerScanManager.spawnBlockRunes(level, current);
            // The camera-tick sound plays on every second tick, at a pitch between 0.45 and 0.55.
            if (remainingUseDuration % 2 == 0) {
                level.playLocalSound(player.getX(), player.getY(), player.getZ(), tcSound("cameraticks"),
                        SoundSource.PLAYERS, 0.2F, 0.45F + level.random.nextFloat() * 0.1F, false);
            }
            // On completion the entry is removed, only the target key is sent to the server, and
            // the hold is ended.
            if (remainingUseDuration <= 5) {
                START_SCANS.remove(player.getUUID());
                PacketDistributor.sendToServer(new TCNetwork.CompleteThaumometerScanPayload(current.key()));
                player.stopUsingItem();
            }
        }

        @Override
        public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
            // Clears the stored target when the hold runs out, so a later use must pick a fresh
            // target.
            if (level.isClientSide && entity instanceof Player player) START_SCANS.remove(player.getUUID());
            return stack;
        }

        @Override
        public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int remainingUseDuration) {
            // Same cleanup when the player lets go early.
            if (level.isClientSide && entity instanceof Player player) START_SCANS.remove(player.getUUID());
        }

        @Override
        public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
            addTooltip(tooltip, "tooltip.thaumcraft.thaumometer", ChatFormatting.AQUA);
            addTooltip(tooltip, "tooltip.thaumcraft.thaumometer_inventory_scan", ChatFormatting.GOLD);
        }
    }

    /**
     * Carries only a tooltip; no use behaviour is defined here.
     */
    public static class SanityCheckerItem extends Item {
        public SanityCheckerItem(Item.Properties props) {
            super(props);
        }

        @Override
        public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
            addTooltip(tooltip, "tooltip.thaumcraft.sanity_checker", ChatFormatting.AQUA);
        }
    }

    /** Hand Mirror linked to a Magic Mirror block entity; using it on a Magic Mirror links it. */
    public static class HandMirrorItem extends Item {
        /**
         * NBT keys in the stack's custom data for the bound mirror's coordinates and dimension.
         * MIRROR_DIM may hold either a legacy int or a string id.
         */
        private static final String MIRROR_X = "linkX";
        private static final String MIRROR_Y = "linkY";
        private static final String MIRROR_Z = "linkZ";
        private static final String MIRROR_DIM = "linkDim";

        public HandMirrorItem(Item.Properties props) {
            super(props);
        }

        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.getItemInHand(hand);
            // The client always reports success; the binding check and menu opening are decided on
            // the server.
            if (level.isClientSide) return InteractionResultHolder.sidedSuccess(stack, true);
            // An unbound mirror passes, leaving the click to other handling.
            if (!isBound(stack)) return InteractionResultHolder.pass(stack);
            MagicMirrorBlockEntity target = targetMirror(stack, level);
            if (target == null) {
                // When the linked mirror can no longer be found, all custom data is removed from
                // the stack, which unbinds it, and the player is told.
                stack.remove(DataComponents.CUSTOM_DATA);
                player.displayClientMessage(Component.translatable("message.thaumcraft.hand_mirror_unbound"), false);
                level.playSound(null, player.blockPosition(), tcSound("zap"), SoundSource.PLAYERS, 1.0F, 0.8F);
                return InteractionResultHolder.fail(stack);
            }
            if (player instanceof ServerPlayer serverPlayer) {
                // The menu is told which slot holds this mirror: the selected hotbar index for the
                // main hand, or the fixed offhand slot otherwise. The same number is written to
                // the open buffer so the client builds its menu for that slot too.
                int linkedSlot = hand == InteractionHand.MAIN_HAND ? player.getInventory().selected : net.minecraft.world.entity.player.Inventory.SLOT_OFFHAND;
                serverPlayer.openMenu(new net.minecraft.world.SimpleMenuProvider(
                        (id, inventory, ignored) -> new HandMirrorMenu(id, inventory, linkedSlot),
                        Component.translatable("container.thaumcraft.hand_mirror")),
                        buffer -> buffer.writeVarInt(linkedSlot));
            }
            return InteractionResultHolder.success(stack);
        }

        @Override
        public InteractionResult useOn(UseOnContext context) {
            // Only a click on a magic mirror block entity binds; any other block passes.
            if (!(context.getLevel().getBlockEntity(context.getClickedPos()) instanceof MagicMirrorBlockEntity mirror)) return InteractionResult.PASS;
            if (!context.getLevel().isClientSide) {
                // On the server, the mirror's own link data is merged into the stack's custom
                // data, overwriting keys of the same name. The dimension id is also stored under
                // dimname.
                CustomData.update(DataComponents.CUSTOM_DATA, context.getItemInHand(), tag -> {
                    tag.merge(mirror.createLinkData());
                    tag.putString("dimname", context.getLevel().dimension().location().toString());
                });
                if (context.getPlayer() != null) context.getPlayer().displayClientMessage(
                        Component.translatable("message.thaumcraft.hand_mirror_bound", context.getClickedPos().toShortString()), false);
                context.getLevel().playSound(null, context.getClickedPos(), tcSound("jar"), SoundSource.BLOCKS, 1, 2.0F);
            }
            // Success on both sides, so the client swings without waiting for the server.
            return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
        }

        /** Sends items to the linked Magic Mirror; unlinks the hand mirror if that fails. */
        public static boolean transport(ItemStack mirror, ItemStack items, Player player) {
            // Returns false with no side effects for empty items or an unbound mirror.
            if (items.isEmpty() || !isBound(mirror)) return false;
            MagicMirrorBlockEntity target = targetMirror(mirror, player.level());
            // A copy of the items is offered to the target. If the target is missing or refuses,
            // the mirror is unbound exactly as in use. The passed items stack is not shrunk here;
            // true only means the mirror accepted the copy.
            if (target == null || !target.receiveFromHandMirror(items.copy())) {
                mirror.remove(DataComponents.CUSTOM_DATA);
                player.displayClientMessage(Component.translatable("message.thaumcraft.hand_mirror_unbound"), false);
                player.level().playSound(null, player.blockPosition(), tcSound("zap"), SoundSource.PLAYERS, 1.0F, 0.8F);
                return false;
            }
            // A successful transfer plays a quiet teleport sound at the player.
            player.level().playSound(null, player.blockPosition(), SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.1F, 1.0F);
            return true;
        }

        private static MagicMirrorBlockEntity targetMirror(ItemStack stack, Level source) {
            // A level with no server (a client level) cannot look up the target, so the result is
            // null.
            if (source.getServer() == null) return null;
            CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            if (!tag.contains(MIRROR_X) || !tag.contains(MIRROR_Y) || !tag.contains(MIRROR_Z)) return null;
            // Prefer the named dimension; fall back to the legacy numeric or string id.
            net.minecraft.resources.ResourceLocation dimension;
            if (tag.contains("linkDimName", Tag.TAG_STRING)) {
                dimension = net.minecraft.resources.ResourceLocation.tryParse(tag.getString("linkDimName"));
            } else if (tag.contains(MIRROR_DIM, Tag.TAG_INT)) {
                int legacy = tag.getInt(MIRROR_DIM);
                // Legacy numeric ids: -1 is the Nether, 1 the End, and any other number the
                // overworld. Example: 0 and 7 both resolve to the overworld.
                dimension = legacy == -1 ? Level.NETHER.location() : legacy == 1 ? Level.END.location() : Level.OVERWORLD.location();
            } else {
                // A plain string under linkDim is parsed as a resource location; an unparsable
                // string makes tryParse return null, and the lookup fails below.
                dimension = net.minecraft.resources.ResourceLocation.tryParse(tag.getString(MIRROR_DIM));
            }
            if (dimension == null) return null;
            ServerLevel level = source.getServer().getLevel(ResourceKey.create(Registries.DIMENSION, dimension));
            BlockPos pos = new BlockPos(tag.getInt(MIRROR_X), tag.getInt(MIRROR_Y), tag.getInt(MIRROR_Z));
            if (level == null) return null;
            // Loads the chunk when it is not loaded, so the block entity can be read even when the
            // mirror is in an unloaded area.
            if (!level.hasChunkAt(pos)) level.getChunkAt(pos);
            // Anything other than a magic mirror block entity at the stored position counts as
            // missing.
            return level.getBlockEntity(pos) instanceof MagicMirrorBlockEntity mirror ? mirror : null;
        }

        public static boolean isBound(ItemStack stack) {
            CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            // Bound means all three coordinates plus a dimension in one of the three stored forms.
            // It does not check that the mirror still exists.
            return tag.contains(MIRROR_X) && tag.contains(MIRROR_Y) && tag.contains(MIRROR_Z)
                    && (tag.contains("linkDimName", Tag.TAG_STRING) || tag.contains(MIRROR_DIM, Tag.TAG_INT) || tag.contains(MIRROR_DIM, Tag.TAG_STRING));
        }

        @Override
        public boolean isFoil(ItemStack stack) {
            // Any custom data at all on the stack makes it glint.
            return stack.has(DataComponents.CUSTOM_DATA) || super.isFoil(stack);
        }

        @Override
        public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
            CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            // Only the X key decides which line is shown; a missing Y or Z reads as 0.
            if (tag.contains(MIRROR_X)) tooltip.add(Component.translatable("tooltip.thaumcraft.hand_mirror_bound",
                    tag.getInt(MIRROR_X), tag.getInt(MIRROR_Y), tag.getInt(MIRROR_Z)).withStyle(ChatFormatting.LIGHT_PURPLE));
            else addTooltip(tooltip, "tooltip.thaumcraft.hand_mirror_unbound", ChatFormatting.GRAY);
        }
    }

    /**
     * Helmet-slot armour that also works as a curio, gives a vis discount and enables revealing.
     * Every answer it gives is a constant, independent of stack and wearer.
     */
    public static class GogglesItem extends ArmorItem implements TCFunctionalItems.VisDiscountProvider,
            TCFunctionalItems.RunicChargeProvider, thaumcraft.api.IGoggles, thaumcraft.api.nodes.IRevealer, top.theillusivec4.curios.api.type.capability.ICurioItem {

        public GogglesItem(Item.Properties props) {
            super(TCArmorMaterials.GOGGLES, ArmorItem.Type.HELMET, props);
        }

        @Override
        public int getVisDiscount(ItemStack stack, net.minecraft.world.entity.player.Player player, thaumcraft.api.aspects.Aspect aspect) {
            // Flat discount of 5 for every aspect and every player.
            return 5;
        }

        @Override
        public int getRunicCharge(ItemStack stack) {
            // Provides no runic charge.
            return 0;
        }

        @Override
        public boolean showIngamePopups(ItemStack stack, LivingEntity entity) {
            // Always shows in-game popups for the wearer.
            return true;
        }

        @Override
        public boolean showNodes(ItemStack stack, LivingEntity entity) {
            // Always shows nodes for the wearer.
            return true;
        }

        @Override
        public boolean canEquip(top.theillusivec4.curios.api.SlotContext slotContext, ItemStack stack) {
            // As a curio, the goggles fit only the slot identified as head; canEquipFromUse
            // applies the same rule.
            return "head".equals(slotContext.identifier());
        }

        @Override
        public boolean canEquipFromUse(top.theillusivec4.curios.api.SlotContext slotContext, ItemStack stack) {
            return this.canEquip(slotContext, stack);
        }

        @Override
        public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
            addTooltip(tooltip, "tooltip.thaumcraft.revealing", ChatFormatting.AQUA);
            addTooltip(tooltip, "tooltip.thaumcraft.vis_discount_5", ChatFormatting.DARK_PURPLE);
        }
    }

    public static class TravellerBootsItem extends ArmorItem implements TCFunctionalItems.RunicChargeProvider {
        /** Forward acceleration while on the ground. */
        public static final float GROUND_ACCELERATION = 0.055F;
        /** Ground acceleration is divided by this while in water. */
        public static final float WATER_DIVISOR = 4.0F;
        /** Air control while worn; an active hover harness lowers it to 0.03. */
        public static final float AIR_CONTROL = 0.05F;
        /** Fall distance removed every tick. */
        public static final float FALL_DISTANCE_REDUCTION = 0.25F;
        /** Extra upward velocity added on jump. */
        public static final float JUMP_BOOST = 0.275F;

        /**
         * Vanilla's base air control. It is subtracted so that the extra push in the air brings
         * the total to the wanted value.
         */
        private static final float VANILLA_AIR_CONTROL = 0.02F;
        /**
         * Id of the transient step-height modifier. Reusing one id lets each tick remove the old
         * modifier before adding a new one.
         */
        private static final ResourceLocation STEP_HEIGHT_MODIFIER = ResourceLocation.fromNamespaceAndPath("thaumcraft", "traveller_boots_step_height");

        public TravellerBootsItem(Item.Properties props) {
            super(TCArmorMaterials.TRAVELLER, ArmorItem.Type.BOOTS, props);
        }

        /**
         * Per-tick movement logic for a player: step height, fall-distance reduction and forward
         * acceleration.
         */
        public static void tickPlayer(Player player) {
            // Only the boots item class counts, checked in the feet slot.
            boolean equipped = player.getItemBySlot(EquipmentSlot.FEET).getItem() instanceof TravellerBootsItem;
            // highStep needs the boots, no flying, and forward input (zza > 0). Moving backwards
            // or purely sideways gets no step height and no acceleration.
            boolean highStep = equipped && !player.getAbilities().flying && player.zza > 0.0F;
            AttributeInstance stepHeight = player.getAttribute(Attributes.STEP_HEIGHT);
            if (stepHeight != null) {
                // Removed first on every call, so the modifier never stacks and disappears as soon
                // as the conditions fail or the boots come off.
                stepHeight.removeModifier(STEP_HEIGHT_MODIFIER);
                if (highStep && !player.isShiftKeyDown()) {
                    // The amount tops the attribute up to 1.0; with the default 0.6, the modifier
                    // adds 0.4. Sneaking skips it and keeps the normal step height.
                    stepHeight.addTransientModifier(new AttributeModifier(STEP_HEIGHT_MODIFIER,
                            1.0D - stepHeight.getValue(), AttributeModifier.Operation.ADD_VALUE));
                }
            }
            if (!equipped) return;
            // Applies to any wearer, flying included. Example: a fall distance of 3.0 drops to
            // 2.75 after one tick.
            if (player.fallDistance > 0.0F) player.fallDistance -= FALL_DISTANCE_REDUCTION;
            if (!highStep) return;
            if (player.onGround()) {
                // On the ground, pushes forward along the player's facing; in water the push is
                // 0.055 / 4 = 0.01375.
                player.moveRelative(groundAcceleration(player.isInWater()), new Vec3(0, 0, 1));
            } else {
                // In the air, adds the wanted air control minus vanilla's 0.02 along the movement
                // input: 0.05 - 0.02 = 0.03 normally, and 0.01 with a hovering harness.
                player.moveRelative(airControl(player) - VANILLA_AIR_CONTROL,
                        new Vec3(player.xxa, 0, player.zza));
            }
        }

        public static float airControl(Player player) {
            ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
            // A hover harness in the chest slot that is hovering lowers air control to 0.03.
            return chest.getItem() instanceof TCFunctionalItems.HoverHarnessItem
                    && TCFunctionalItems.HoverHarnessItem.isHovering(chest) ? 0.03F : AIR_CONTROL;
        }

        public static float groundAcceleration(boolean inWater) {
            return inWater ? GROUND_ACCELERATION / WATER_DIVISOR : GROUND_ACCELERATION;
        }

        public static void boostJump(LivingEntity livingEntity) {
            // Adds 0.275 upward on top of the vertical speed the jump already gave; hasImpulse
            // marks the motion as changed.
            livingEntity.setDeltaMovement(livingEntity.getDeltaMovement().add(0, JUMP_BOOST, 0));
            livingEntity.hasImpulse = true;
        }

        @Override
        public int getRunicCharge(ItemStack stack) {
            return 0;
        }

        @Override
        public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
            addTooltip(tooltip, "tooltip.thaumcraft.traveller_boots", ChatFormatting.AQUA);
        }
    }

    public static class SelfRepairingArmorItem extends ArmorItem implements TCFunctionalItems.RunicChargeProvider {
        /**
         * Decides whether this piece self-repairs. Pieces without it have no tick behaviour and no
         * extra tooltip.
         */
        private final boolean voidGear;

        public SelfRepairingArmorItem(Holder<ArmorMaterial> material, ArmorItem.Type type, boolean voidGear, Item.Properties props) {
            super(material, type, props);
            this.voidGear = voidGear;
        }

        @Override
        public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
            // Void pieces repair one point every 20 holder ticks through repairOne.
            if (voidGear) repairOne(stack, level, entity);
        }

        @Override
        public int getRunicCharge(ItemStack stack) {
            return 0;
        }

        @Override
        public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
            if (voidGear) addTooltip(tooltip, "tooltip.thaumcraft.void_self_repair", ChatFormatting.DARK_PURPLE);
        }
    }

    /** Weapon side effects reach other players only when PvP is allowed. */
    private static boolean canApplyWeaponEffect(LivingEntity source, LivingEntity target) {
        // True unless both entities are players. When both are, it is true only if the level has
        // no server or the server allows PvP. Example: a player hitting a zombie always qualifies;
        // a player hitting another player on a PvP-off server does not.
        return !(target instanceof Player) || !(source instanceof Player player)
                || player.level().getServer() == null || player.level().getServer().isPvpAllowed();
    }

    public static class VoidSwordItem extends SwordItem implements WarpingGearProvider, IRepairable {
        public VoidSwordItem(Tier tier, Item.Properties props) {
            super(tier, props);
        }

        /**
         * Adds 1 to the warp total for gear that warps.
         */
        @Override
        public int getWarp(ItemStack stack, Player player) {
            return 1;
        }

        @Override
        public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
            repairOne(stack, level, entity);
        }

        @Override
        public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
            // WEAKNESS I for 3 seconds.
            if (!attacker.level().isClientSide && canApplyWeaponEffect(attacker, target))
                target.addEffect(new MobEffectInstance(net.minecraft.world.effect.MobEffects.WEAKNESS, 60, 0));
            // The base hurtEnemy result is returned unchanged after the effect.
            return super.hurtEnemy(stack, target, attacker);
        }

        @Override
        public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
            addTooltip(tooltip, "tooltip.thaumcraft.void_self_repair", ChatFormatting.DARK_PURPLE);
            addTooltip(tooltip, "tooltip.thaumcraft.sapless", ChatFormatting.GOLD);
        }
    }

    /**
     * Void pickaxe: 1 warp, self-repair, and Weakness on hit when the PvP rules allow it.
     */
    public static class VoidPickaxeItem extends PickaxeItem implements WarpingGearProvider, IRepairable {
        public VoidPickaxeItem(Tier tier, Item.Properties props) {
            super(tier, props);
        }

        @Override
        public int getWarp(ItemStack stack, Player player) {
            return 1;
        }

        @Override
        public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
            repairOne(stack, level, entity);
        }

        @Override
        public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
            // WEAKNESS I for 4 seconds.
            if (!attacker.level().isClientSide && canApplyWeaponEffect(attacker, target))
                target.addEffect(new MobEffectInstance(net.minecraft.world.effect.MobEffects.WEAKNESS, 80, 0));
            return super.hurtEnemy(stack, target, attacker);
        }

        @Override
        public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
            addTooltip(tooltip, "tooltip.thaumcraft.void_self_repair", ChatFormatting.DARK_PURPLE);
        }
    }

    /**
     * Void shovel: the same warp, self-repair and on-hit Weakness as the void pickaxe, without a
     * tooltip.
     */
    public static class VoidShovelItem extends ShovelItem implements WarpingGearProvider, IRepairable {
        public VoidShovelItem(Tier tier, Item.Properties props) {
            super(tier, props);
        }

        @Override
        public int getWarp(ItemStack stack, Player player) {
            return 1;
        }

        @Override
        public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
            repairOne(stack, level, entity);
        }

        @Override
        public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
            // WEAKNESS I for 4 seconds.
            if (!attacker.level().isClientSide && canApplyWeaponEffect(attacker, target))
                target.addEffect(new MobEffectInstance(net.minecraft.world.effect.MobEffects.WEAKNESS, 80, 0));
            return super.hurtEnemy(stack, target, attacker);
        }
    }

    /**
     * Void axe: the same warp, self-repair and on-hit Weakness as the void shovel.
     */
    public static class VoidAxeItem extends net.minecraft.world.item.AxeItem implements WarpingGearProvider, IRepairable {
        public VoidAxeItem(Tier tier, Item.Properties props) {
            super(tier, props);
        }

        @Override
        public int getWarp(ItemStack stack, Player player) {
            return 1;
        }

        @Override
        public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
            repairOne(stack, level, entity);
        }

        @Override
        public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
            // WEAKNESS I for 4 seconds.
            if (!attacker.level().isClientSide && canApplyWeaponEffect(attacker, target))
                target.addEffect(new MobEffectInstance(net.minecraft.world.effect.MobEffects.WEAKNESS, 80, 0));
            return super.hurtEnemy(stack, target, attacker);
        }
    }

    /**
     * Void hoe: the same as the void axe, plus enchantability 5.
     */
    public static class VoidHoeItem extends HoeItem implements WarpingGearProvider, IRepairable {
        public VoidHoeItem(Tier tier, Item.Properties props) {
            super(tier, props);
        }

        @Override
        public int getWarp(ItemStack stack, Player player) {
            return 1;
        }

        @Override
        public int getEnchantmentValue() {
            return 5;
        }

        @Override
        public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
            repairOne(stack, level, entity);
        }

        @Override
        public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
            // WEAKNESS I for 4 seconds.
            if (!attacker.level().isClientSide && canApplyWeaponEffect(attacker, target))
                target.addEffect(new MobEffectInstance(net.minecraft.world.effect.MobEffects.WEAKNESS, 80, 0));
            return super.hurtEnemy(stack, target, attacker);
        }
    }

    /**
     * Sword that lifts its holder while use is held, pushes nearby entities, and sweeps extra mobs
     * on a hit.
     */
    public static class ElementalSwordItem extends SwordItem implements IRepairable {
        public ElementalSwordItem(Tier tier, Item.Properties props) {
            super(tier, props);
        }

        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.getItemInHand(hand);
            // Right-clicking the air, or a block through useOn, starts the same long hold; its
            // effects run in onUseTick.
            player.startUsingItem(hand);
            return InteractionResultHolder.consume(stack);
        }

        @Override
        public InteractionResult useOn(UseOnContext context) {
            Player player = context.getPlayer();
            // A context without a player starts nothing.
            if (player == null) return InteractionResult.PASS;
            player.startUsingItem(context.getHand());
            return InteractionResult.CONSUME;
        }

        @Override
        public UseAnim getUseAnimation(ItemStack stack) {
            return UseAnim.BOW;
        }

        @Override
        public int getUseDuration(ItemStack stack, LivingEntity entity) {
            // 72,000 ticks is effectively unlimited: the hold lasts until the player lets go or
            // the sword breaks.
            return 72_000;
        }

        @Override
        public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
            Vec3 motion = entity.getDeltaMovement();
            double y = motion.y;
            // Falling is slowed: downward speed and accumulated fall distance are both divided by
            // 1.2.
            if (motion.y < 0.0D) {
                y /= 1.2D;
                entity.fallDistance /= 1.2F;
            }
            // Then 0.08 is added, and any result above 0.5 drops back to 0.2, which caps the
            // climb. Examples: y = -0.6 becomes -0.5, then -0.42; y = 0.45 becomes 0.53, which is
            // reset to 0.2.
            y += 0.08D;
            if (y > 0.5D) y = 0.2D;

            entity.setDeltaMovement(motion.x, y, motion.z);
            // hurtMarked makes the server resend the velocity to the client.
            entity.hurtMarked = true;

            // Runs on both sides.
            pullNearbyEntities(level, entity);
            if (level.isClientSide) {
                addZephyrSmoke(level, entity);
            } else {
                // elapsed counts up from 0. Whenever it is a multiple of 20, the server plays the
                // wind sound and charges one durability.
                int elapsed = getUseDuration(stack, entity) - remainingUseDuration;
                if (elapsed % 20 == 0) {
                    level.playSound(null, entity.blockPosition(), tcSound("wind"), SoundSource.PLAYERS, 0.5F, 0.9F + level.random.nextFloat() * 0.2F);
                    damageHeld(stack, entity, 1);
                }
            }
        }

        @Override
        public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
            // Only player attacks on the server sweep; other wielders just get the base behaviour.
            if (attacker.level() instanceof ServerLevel level && attacker instanceof Player player) {
                int hits = 0;
                // Candidates must be Mob instances (so players and armour stands are excluded)
                // inside the target's box grown by 1.2 horizontally and 1.1 vertically. The struck
                // target itself is excluded.
                for (Mob nearby : level.getEntitiesOfClass(Mob.class,
                        target.getBoundingBox().inflate(1.2D, 1.1D, 1.2D),
                        entity -> entity != target && isElementalSweepTarget(player, entity))) {
                    if (attackElementalSweepTarget(level, player, stack, nearby)) hits++;
                }
                // The swing sound plays once per attack, if at least one extra mob was hit.
                if (hits > 0) {
                    level.playSound(null, target.blockPosition(), tcSound("swing"), SoundSource.PLAYERS,
                            1.0F, 0.9F + level.random.nextFloat() * 0.2F);
                }
            }
            return super.hurtEnemy(stack, target, attacker);
        }

        private static boolean isElementalSweepTarget(Player player, Mob candidate) {
            // Dead candidates are skipped.
            if (!candidate.isAlive()) return false;
            // The player's own tamed animals and golems are spared.
            if (candidate instanceof net.minecraft.world.entity.TamableAnimal tamed
                    && player.getUUID().equals(tamed.getOwnerUUID())) return false;
            // Golems owned by this player are spared. Ownerless golems and golems owned by others
            // are hit.
            return !(candidate instanceof ThaumcraftGolemEntity golem)
                    || golem.ownerUuid().filter(player.getUUID()::equals).isEmpty();
        }

        /** Hits one extra target with the player's full attack damage, knockback and enchantments. */
        private static boolean attackElementalSweepTarget(ServerLevel level, Player player, ItemStack stack, Mob target) {
            // The attack-target hook can cancel each extra hit; a cancelled hit counts as no hit.
            if (!net.neoforged.neoforge.common.CommonHooks.onPlayerAttackTarget(player, target)) return false;
            DamageSource source = player.damageSources().playerAttack(player);
            // Damage starts from the player's full attack damage attribute, regardless of how
            // charged the attack is, and enchantments then modify it.
            float damage = (float) player.getAttributeValue(Attributes.ATTACK_DAMAGE);
            damage = net.minecraft.world.item.enchantment.EnchantmentHelper.modifyDamage(level, stack, target, source, damage);
            // Falling while airborne, not climbing, not in water, not blind and not riding
            // multiplies the damage by 1.5. Example: 8 becomes 12.
            boolean criticalFall = player.fallDistance > 0.0F && !player.onGround() && !player.onClimbable()
                    && !player.isInWater() && !player.hasEffect(net.minecraft.world.effect.MobEffects.BLINDNESS)
                    && !player.isPassenger();
            if (criticalFall) damage *= 1.5F;
            // If the hurt is rejected, no knockback, durability or exhaustion is spent.
            if (!target.hurt(source, damage)) return false;

            float knockback = (float) player.getAttributeValue(Attributes.ATTACK_KNOCKBACK);
            knockback = net.minecraft.world.item.enchantment.EnchantmentHelper.modifyKnockback(level, stack, target, source, knockback);
            // Sprinting adds 1 knockback. The target is pushed by half the total in the player's
            // facing direction, then the player slows to 60% horizontal speed and stops sprinting.
            if (player.isSprinting()) knockback += 1.0F;
            if (knockback > 0.0F) {
                target.knockback(knockback * 0.5F,
                        net.minecraft.util.Mth.sin(player.getYRot() * (float) Math.PI / 180.0F),
                        -net.minecraft.util.Mth.cos(player.getYRot() * (float) Math.PI / 180.0F));
                player.setDeltaMovement(player.getDeltaMovement().multiply(0.6D, 1.0D, 0.6D));
                player.setSprinting(false);
            }
            // Each extra hit applies post-attack enchantment effects and costs one durability and
            // 0.3 exhaustion.
            net.minecraft.world.item.enchantment.EnchantmentHelper.doPostAttackEffects(level, target, source);
            stack.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
            player.causeFoodExhaustion(0.3F);
            return true;
        }

        private static void pullNearbyEntities(Level level, LivingEntity user) {
            // Affects every live non-player entity within 2.5 blocks, except the user's vehicle.
            for (Entity entity : level.getEntities(user, user.getBoundingBox().inflate(2.5D), entity -> entity.isAlive() && !(entity instanceof Player) && entity != user.getVehicle())) {
                // The vector points from the user to the entity, so entities are pushed away. Its
                // size is 0.4 * d / (d + 0.1): about 0.38 at 2 blocks and 0.2 at 0.1 blocks. The
                // 0.1 also avoids dividing by zero.
                Vec3 pull = entity.position().subtract(user.position());
                double distance = pull.length() + 0.1D;
                entity.addDeltaMovement(pull.scale(0.4D / distance));
            }
        }

        @Override
        public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
            addTooltip(tooltip, "tooltip.thaumcraft.elemental_sword", ChatFormatting.AQUA);
        }
    }

    /**
     * Pickaxe that sets targets on fire, shows an ore scan when used on a block, and supplies the
     * ore and native-cluster rules.
     */
    public static class ElementalPickaxeItem extends PickaxeItem implements IRepairable {
        public static final float BASE_CLUSTER_CHANCE = 0.2F;
        public static final float FORTUNE_CLUSTER_BONUS = 0.075F;

        public ElementalPickaxeItem(Tier tier, Item.Properties props) {
            super(tier, props);
        }

        /** Ores by registry name, Thaumcraft infused stone, or the vanilla ore tags. */
        public static boolean isOreForScan(BlockState state) {
            // A block counts as ore if its registry path contains ore in any namespace, if it is a
            // thaumcraft block ending in _infused_stone, or if it is in any of the listed vanilla
            // ore tags.
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
            return id.getPath().contains("ore") || id.getNamespace().equals("thaumcraft") && id.getPath().endsWith("_infused_stone")
                    || state.is(net.minecraft.tags.BlockTags.COAL_ORES) || state.is(net.minecraft.tags.BlockTags.COPPER_ORES)
                    || state.is(net.minecraft.tags.BlockTags.IRON_ORES) || state.is(net.minecraft.tags.BlockTags.GOLD_ORES)
                    || state.is(net.minecraft.tags.BlockTags.REDSTONE_ORES) || state.is(net.minecraft.tags.BlockTags.LAPIS_ORES)
                    || state.is(net.minecraft.tags.BlockTags.EMERALD_ORES) || state.is(net.minecraft.tags.BlockTags.DIAMOND_ORES);
        }

        /** Native cluster item for an ore, or air when there is none. */
        public static Item nativeClusterFor(BlockState state) {
            // Vanilla tags are checked first. Tin, silver, lead and cinnabar are then matched by
            // registry path substring, in that order.
            if (state.is(net.minecraft.tags.BlockTags.IRON_ORES)) return thaumcraft.common.registry.TCItems.NATIVE_IRON_CLUSTER.get();
            if (state.is(net.minecraft.tags.BlockTags.GOLD_ORES)) return thaumcraft.common.registry.TCItems.NATIVE_GOLD_CLUSTER.get();
            if (state.is(net.minecraft.tags.BlockTags.COPPER_ORES)) return thaumcraft.common.registry.TCItems.NATIVE_COPPER_CLUSTER.get();
            ResourceLocation key = BuiltInRegistries.BLOCK.getKey(state.getBlock());
            return key.getPath().contains("tin_ore") ? thaumcraft.common.registry.TCItems.NATIVE_TIN_CLUSTER.get()
                    : key.getPath().contains("silver_ore") ? thaumcraft.common.registry.TCItems.NATIVE_SILVER_CLUSTER.get()
                    : key.getPath().contains("lead_ore") ? thaumcraft.common.registry.TCItems.NATIVE_LEAD_CLUSTER.get()
                    : key.getPath().contains("cinnabar") ? thaumcraft.common.registry.TCItems.NATIVE_CINNABAR_CLUSTER.get() : net.minecraft.world.item.Items.AIR;
        }

        /** 0.2 base plus 0.075 per Fortune level, times 0.9 for gold and cinnabar. */
        public static float nativeClusterChance(BlockState state, int fortune) {
            // Gold ores and any block whose path contains cinnabar get 90% of the chance.
            float leakFactor = state.is(net.minecraft.tags.BlockTags.GOLD_ORES)
                    || BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath().contains("cinnabar") ? 0.9F : 1.0F;
            // Negative Fortune counts as 0, and the result is capped at 1. Examples: Fortune 0
            // gives 0.2; Fortune 3 gives 0.425, or 0.3825 on gold. Fortune 11 reaches the cap on
            // ordinary ores.
            return Math.min(1.0F, (BASE_CLUSTER_CHANCE + Math.max(0, fortune) * FORTUNE_CLUSTER_BONUS) * leakFactor);
        }

        @Override
        public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
            // On the server, sets the target on fire for 2 seconds when the PvP rules allow it.
            if (!attacker.level().isClientSide && canApplyWeaponEffect(attacker, target)) target.igniteForSeconds(2.0F);
            return super.hurtEnemy(stack, target, attacker);
        }

        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.getItemInHand(hand);
            // Right-clicking the air does nothing; the scan needs a clicked block.
            return InteractionResultHolder.pass(stack);
        }

        @Override
        public InteractionResult useOn(UseOnContext context) {
            Player player = context.getPlayer();
            if (player == null) return InteractionResult.PASS;
            // The scan is centred on the clicked block, whatever kind of block it is.
            scanOres(context.getLevel(), player, context.getItemInHand(), context.getClickedPos(), context.getHand());
            return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
        }

        private static void scanOres(Level level, Player player, ItemStack stack, BlockPos center, InteractionHand hand) {
            // The client shows the scan visuals around center and stops; no scan is computed on
            // the server.
            if (level.isClientSide) {
                thaumcraft.common.ClientVisualHooks.showElementalPickaxeScan(level, center);
                return;
            }
            // Each scan costs 5 durability from the hand holding the pickaxe, whether or not any
            // ore is nearby.
            stack.hurtAndBreak(5, player, LivingEntity.getSlotForHand(hand));
            level.playSound(null, center, tcSound("wandfail"), SoundSource.PLAYERS, 0.2F, 0.2F + level.random.nextFloat() * 0.2F);
        }

        @Override
        public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
            addTooltip(tooltip, "tooltip.thaumcraft.elemental_pickaxe", ChatFormatting.RED);
        }
    }

    /**
     * Shovel that breaks a 3x3 plane when mining, and fills a 3x3 plane with copies of the clicked
     * block when used on it.
     */
    public static class ElementalShovelItem extends ShovelItem implements IRepairable {
        /**
         * Custom data key of the placement orientation byte; absent means 0.
         */
        private static final String ORIENTATION_TAG = "or";
        /**
         * Last mined face per player, shared by all shovel stacks. An entry lasts until it is
         * replaced or cleared by the top-level clear methods.
         */
        private static final java.util.Map<UUID, Direction> MINING_FACES = new java.util.HashMap<>();

        public ElementalShovelItem(Tier tier, Item.Properties props) {
            super(tier, props);
        }

        /** Remembers the face the player is mining; area breaking uses its axis. */
        public static void rememberMiningFace(Player player, Direction face) {
            MINING_FACES.put(player.getUUID(), face);
        }

        /** Blocks a placement would fill while sneaking, without changing the world. */
        public static List<BlockPos> getArchitectBlocks(ItemStack stack, Level level, BlockPos pos, Direction face, Player player) {
            // Preview only: returns nothing unless the player is sneaking, and otherwise the same
            // spots useOn would fill.
            if (!player.isShiftKeyDown()) return List.of();
            return getPlacementPlane(stack, level, pos, face, player);
        }

        @Override
        public InteractionResult useOn(UseOnContext context) {
            Player player = context.getPlayer();
            if (player == null) return InteractionResult.PASS;
            Level level = context.getLevel();
            BlockPos pos = context.getClickedPos();
            BlockState original = level.getBlockState(pos);
            // Air and blocks with block entities are left to vanilla.
            if (original.isAir() || level.getBlockEntity(pos) != null) return InteractionResult.PASS;
            // The clicked block's state is the material copied into up to nine free spots, one
            // block out from the clicked face.
            List<BlockPos> targets = getPlacementPlane(context.getItemInHand(), level, pos, context.getClickedFace(), player);
            // When no spot is free, the click is still consumed.
            if (targets.isEmpty()) return InteractionResult.sidedSuccess(level.isClientSide);
            if (!level.isClientSide) {
                // Placement runs only on the server; the client just reports success.
                int placed = placePlane(context, original, targets);
                if (placed > 0) {
                    // Passing true as the second argument also shows the arm swing to the player
                    // on the server side.
                    player.swing(context.getHand(), true);
                    return InteractionResult.SUCCESS;
                }
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        @Override
        public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity entity) {
            // Sneaking mines a single block.
            if (entity.isShiftKeyDown()) return super.mineBlock(stack, level, state, pos, entity);
            // Only shovel-tag blocks trigger the area break. Other blocks get no extra effect, and
            // the base method is not called for them.
            if (state.is(BlockTags.MINEABLE_WITH_SHOVEL)) {
                // Drops from the origin block are tracked here; breakArea tracks each extra block
                // itself because trackAreaDrops is true.
                if (!level.isClientSide && entity instanceof Player player) thaumcraft.common.TCCommonEvents.trackFollowingDrops(level, player, pos);
                // Breaks up to 8 neighbours on the plane perpendicular to the remembered or
                // guessed mining face.
                breakArea(stack, level, pos, state, entity, getMiningFace(entity).getAxis(), 8, true);
            }
            // Returns true on every non-sneaking path; the base method runs only when sneaking.
            return true;
        }

        private static int placePlane(UseOnContext context, BlockState original, List<BlockPos> targets) {
            Level level = context.getLevel();
            Player player = context.getPlayer();
            if (player == null) return 0;
            ItemStack stack = context.getItemInHand();
            // Every spot receives a copy of the clicked block's state, properties included; only
            // the grass case below swaps it for dirt.
            BlockState placedState = original;
            int placed = 0;
            for (BlockPos target : targets) {
                // Skips spots the player may not edit, and spots that stopped being replaceable
                // after the list was built.
                if (!player.mayInteract(level, target) || !player.mayUseItemAt(target, context.getClickedFace(), stack)) continue;
                BlockState replaced = level.getBlockState(target);
                if (!isShovelReplaceable(replaced)) continue;

                BlockState nextState = placedState;
                int materialSlot = -1;
                // Creative players place without using any material.
                if (!player.getAbilities().instabuild) {
                    // Grass is placed as dirt when only dirt is available.
                    materialSlot = findBlockItemSlot(player, nextState.getBlock().asItem());
                    if (materialSlot < 0 && original.is(Blocks.GRASS_BLOCK)) materialSlot = findBlockItemSlot(player, Blocks.DIRT.asItem());
                    // Example: clicking grass with dirt but no grass block in the inventory finds
                    // the dirt slot, so dirt is placed and one dirt is used.
                    if (materialSlot >= 0 && original.is(Blocks.GRASS_BLOCK) && !player.getInventory().getItem(materialSlot).is(original.getBlock().asItem())) nextState = Blocks.DIRT.defaultBlockState();
                    // With no matching item, this spot stays empty, but the remaining spots are
                    // still tried.
                    if (materialSlot < 0) continue;
                }
                // The snapshot is taken before setBlock, so a cancelled placement event can
                // restore the previous block.
                net.neoforged.neoforge.common.util.BlockSnapshot snapshot = net.neoforged.neoforge.common.util.BlockSnapshot.create(level.dimension(), level, target, Block.UPDATE_ALL);
                if (!level.setBlock(target, nextState, Block.UPDATE_ALL)) continue;
                // If a listener cancels the placement, the block is rolled back and nothing is
                // charged.
                if (EventHooks.onBlockPlace(player, snapshot, context.getClickedFace())) { snapshot.restore(); continue; }
                // Each placed block costs one material item and one durability (survival only) and
                // shows four sparkles.
                if (materialSlot >= 0) player.getInventory().removeItem(materialSlot, 1);
                SoundType sound = nextState.getSoundType();
                level.playSound(null, target, sound.getPlaceSound(), SoundSource.BLOCKS, 0.6F, 0.9F + level.random.nextFloat() * 0.2F);
                if (!player.getAbilities().instabuild) stack.hurtAndBreak(1, player, LivingEntity.getSlotForHand(context.getHand()));
                if (level instanceof ServerLevel server) sendEarthSparkles(server, target, 4);
                placed++;
            }
            return placed;
        }

        private static int findBlockItemSlot(Player player, Item item) {
            // Blocks with no item form return -1, so survival players cannot place them.
            if (item == net.minecraft.world.item.Items.AIR) return -1;
            return player.getInventory().findSlotMatchingItem(new ItemStack(item));
        }

        private static void sendEarthSparkles(ServerLevel level, BlockPos pos, int count) {
            sendBlockSparkles(level, pos, 0x803200, count);
        }

        private static Direction getMiningFace(LivingEntity entity) {
            // Uses the remembered face if there is one; otherwise guesses from where the entity is
            // looking.
            if (entity instanceof Player player) return MINING_FACES.getOrDefault(player.getUUID(), fallbackMiningFace(entity));
            return fallbackMiningFace(entity);
        }

        /** Guesses the mining face from the look direction when none was remembered. */
        private static Direction fallbackMiningFace(LivingEntity entity) {
            // A pitch beyond 55 degrees picks UP when looking down and DOWN when looking up, since
            // positive xRot is downward. Otherwise it picks the face pointing back at the entity.
            // Example: facing north at level pitch gives SOUTH, axis Z, so a vertical x-y plane is
            // broken.
            if (Math.abs(entity.getXRot()) > 55.0F) return entity.getXRot() > 0.0F ? Direction.UP : Direction.DOWN;
            return entity.getDirection().getOpposite();
        }

        private static List<BlockPos> getPlacementPlane(ItemStack stack, Level level, BlockPos position, Direction face, Player player) {
            List<BlockPos> blocks = new ArrayList<>();
            // Candidates form a 3x3 grid shifted one block out along the clicked face's normal
            // (xo, yo, zo). planeX, planeY and planeZ place aa and bb on the two axes chosen by
            // orientation and side.
            int side = sideId(face);
            int xo = face.getStepX(), yo = face.getStepY(), zo = face.getStepZ();
            byte or = getOrientation(stack);
            for (int aa = -1; aa <= 1; aa++) {
                for (int bb = -1; bb <= 1; bb++) {
                    BlockPos target = position.offset(
                            planeX(or, side, player, aa, bb) + xo,
                            planeY(or, side, aa, bb) + yo,
                            planeZ(or, side, player, aa, bb) + zo);
                    // Only spots that are replaceable right now are kept, so the list may hold
                    // fewer than nine.
                    if (isShovelReplaceable(level.getBlockState(target))) blocks.add(target.immutable());
                }
            }
            return blocks;
        }

        /** Plane offsets chosen by orientation, clicked side and player yaw. */
        private static int planeX(byte or, int side, Player player, int aa, int bb) {
            // Orientation 0 lies flat against the clicked face: x-z for top and bottom, x-y for
            // north and south, z-y for west and east. Orientation 1 stands upright: z-y on north
            // and south, x-y on west and east, and on top or bottom x-y or z-y depending on yaw.
            // Orientation 2 matches orientation 1 on top and bottom, and lies horizontal (x-z) on
            // the four side faces.
            if (or == 1) {
                if (side <= 1) {
                    int playerSide = playerYaw(player);
                    return playerSide == 0 || playerSide == 2 ? aa : 0;
                }
                return side <= 3 ? 0 : aa;
            }
            if (or == 2) {
                if (side <= 1) {
                    int playerSide = playerYaw(player);
                    return playerSide == 0 || playerSide == 2 ? aa : 0;
                }
                return aa;
            }
            return side <= 3 ? aa : 0;
        }

        private static int planeY(byte or, int side, int aa, int bb) {
            if (or == 1) return bb;
            if (or == 2) return side <= 1 ? bb : 0;
            return side <= 1 ? 0 : bb;
        }

        private static int planeZ(byte or, int side, Player player, int aa, int bb) {
            if (or == 1) {
                if (side <= 1) {
                    int playerSide = playerYaw(player);
                    return playerSide == 0 || playerSide == 2 ? 0 : aa;
                }
                return side <= 3 ? aa : 0;
            }
            if (or == 2) {
                if (side <= 1) {
                    int playerSide = playerYaw(player);
                    return playerSide == 0 || playerSide == 2 ? 0 : aa;
                }
                return bb;
            }
            return side <= 1 ? bb : side <= 3 ? 0 : aa;
        }

        private static int playerYaw(Player player) {
            // Quarter-turn index of the yaw, rounded to the nearest: yaw 0 gives 0, 90 gives 1,
            // and 180 gives 2. Yaw -90 gives floor(-0.5) & 3 = 3; the mask keeps negatives in the
            // range 0 to 3.
            return net.minecraft.util.Mth.floor(player.getYRot() * 4.0F / 360.0F + 0.5F) & 3;
        }

        private static boolean isShovelReplaceable(BlockState state) {
            // Air, replaceable blocks and any block holding fluid count as free.
            return state.isAir() || state.canBeReplaced() || !state.getFluidState().isEmpty();
        }

        private static byte getOrientation(ItemStack stack) {
            CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            // Orientation byte from custom data. Values other than 1 and 2 behave like 0 in the
            // plane helpers.
            return tag.contains(ORIENTATION_TAG) ? tag.getByte(ORIENTATION_TAG) : 0;
        }

        private static int sideId(Direction face) {
            // Numbering follows the Direction enum order: down 0, up 1, north 2, south 3, west 4,
            // east 5.
            return switch (face) {
                case DOWN -> 0;
                case UP -> 1;
                case NORTH -> 2;
                case SOUTH -> 3;
                case WEST -> 4;
                case EAST -> 5;
            };
        }

        @Override
        public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
            addTooltip(tooltip, "tooltip.thaumcraft.elemental_shovel", ChatFormatting.GREEN);
        }
    }

    /**
     * Axe that pulls item entities while use is held, and on logs also breaks the farthest
     * connected log.
     */
    public static class ElementalAxeItem extends net.minecraft.world.item.AxeItem implements IRepairable {
        /**
         * Per-thread flag, set while the axe breaks a chained log, so the nested mineBlock call
         * for that break does not chain again.
         */
        private static final ThreadLocal<Boolean> CHAIN_BREAKING = ThreadLocal.withInitial(() -> false);

        public ElementalAxeItem(Tier tier, Item.Properties props) {
            super(tier, props);
        }

        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.getItemInHand(hand);
            // Holding use pulls item entities within 10 blocks toward the player at 0.3 per tick.
            player.startUsingItem(hand);
            return InteractionResultHolder.consume(stack);
        }

        @Override
        public UseAnim getUseAnimation(ItemStack stack) {
            return UseAnim.BOW;
        }

        @Override
        public int getUseDuration(ItemStack stack, LivingEntity entity) {
            return 72_000;
        }

        @Override
        public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
            pullItems(level, entity, 10.0D, 0.3D);
        }

        @Override
        public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity entity) {
            // The base mining result is kept and returned whether or not a chain break follows.
            boolean result = super.mineBlock(stack, level, state, pos, entity);
            // Chains only for logs, on the server, when not sneaking, for a server player, and not
            // inside a chain break.
            if (!level.isClientSide && state.is(BlockTags.LOGS) && !entity.isShiftKeyDown()
                    && entity instanceof ServerPlayer player && !CHAIN_BREAKING.get()) {
                // Breaks only the single farthest connected log per swing, through the player's
                // normal break path, so it behaves like that player breaking the block.
                BlockPos highest = findFarthestConnectedLog(level, pos);
                if (highest != null) {
                    CHAIN_BREAKING.set(true);
                    // The finally block resets the flag even if the break throws, so later swings
                    // can still chain.
                    try { player.gameMode.destroyBlock(highest); } finally { CHAIN_BREAKING.set(false); }
                }
            }
            return result;
        }

        private static BlockPos findFarthestConnectedLog(Level level, BlockPos origin) {
            ArrayDeque<BlockPos> queue = new ArrayDeque<>();
            Set<BlockPos> seen = new java.util.HashSet<>();
            // The search starts from those of origin's six face neighbours that are logs; origin
            // itself is never visited.
            for (Direction direction : Direction.values()) {
                BlockPos next = origin.relative(direction);
                if (level.getBlockState(next).is(BlockTags.LOGS)) queue.add(next.immutable());
            }
            BlockPos farthest = null;
            double farthestDistance = -1.0D;
            // Breadth-first search over face-connected logs, stopping once 256 positions have been
            // visited.
            while (!queue.isEmpty() && seen.size() < 256) {
                BlockPos current = queue.removeFirst();
                if (!seen.add(current) || !level.getBlockState(current).is(BlockTags.LOGS)) continue;
                double distance = current.distSqr(origin);
                // The strict greater-than keeps the first log found at the largest squared
                // distance. Example: a straight trunk cut at its base returns its top log. Returns
                // null when no log touches origin.
                if (distance > farthestDistance) { farthest = current; farthestDistance = distance; }
                for (Direction direction : Direction.values()) {
                    BlockPos adjacent = current.relative(direction);
                    if (!seen.contains(adjacent) && level.getBlockState(adjacent).is(BlockTags.LOGS)) queue.addLast(adjacent.immutable());
                }
            }
            return farthest;
        }

        @Override
        public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
            addTooltip(tooltip, "tooltip.thaumcraft.elemental_axe", ChatFormatting.BLUE);
        }
    }

    /**
     * Area tiller, planter, sapling grower and harvester. Its area size and chosen crop are stored
     * in the stack's custom data.
     */
    public static class ElementalHoeItem extends HoeItem implements IRepairable {
        /**
         * Custom data keys for the till-area side length and the selected crop's item id.
         */
        private static final String AREA_SIZE_TAG = "tc_hoe_area";
        private static final String SELECTED_CROP_TAG = "tc_hoe_crop";
        /**
         * The till-area side length ranges from 1 to 6 and defaults to 3 when unset.
         */
        private static final int MIN_AREA_SIZE = 1;
        private static final int DEFAULT_AREA_SIZE = 3;
        private static final int MAX_AREA_SIZE = 6;
        // Harvesting covers a fixed 6x6 area around the clicked block.
        private static final int HARVEST_SIZE = 6;

        public ElementalHoeItem(Tier tier, Item.Properties props) {
            super(tier, props);
        }

        @Override
        public int getEnchantmentValue() {
            return 5;
        }

        /** Steps the selected crop through the crop items in the player's inventory. */
        public static void cycleSelectedCrop(Player player, ItemStack hoe, int direction) {
            // The available crops are the distinct crop-placing block items in the inventory, in
            // slot order. With none, the selection is cleared and the player is told.
            List<Item> crops = availableCropItems(player);
            if (crops.isEmpty()) {
                clearSelectedCrop(hoe);
                player.displayClientMessage(Component.translatable("message.thaumcraft.elemental_hoe_crop_none"), true);
                return;
            }
            int index = crops.indexOf(getSelectedCropItem(hoe));
            int step = direction < 0 ? -1 : 1;
            // An unknown selection (index -1) starts at the last crop when stepping back, or the
            // first otherwise; a known one wraps around. Example: crops [wheat seeds, carrot,
            // potato] with potato selected and direction 1 give floorMod(3, 3) = 0, so wheat
            // seeds.
            int next = index < 0 ? (step < 0 ? crops.size() - 1 : 0) : Math.floorMod(index + step, crops.size());
            Item crop = crops.get(next);
            setSelectedCrop(hoe, crop);
            player.displayClientMessage(Component.translatable("message.thaumcraft.elemental_hoe_crop", new ItemStack(crop).getHoverName()), true);
        }

        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.getItemInHand(hand);
            // Without sneaking, right-clicking the air does nothing.
            if (!player.isShiftKeyDown()) return InteractionResultHolder.pass(stack);

            // Cycles 1, 2, ..., 6, then wraps back to 1: 3 becomes 4, and 6 becomes 1. Both sides
            // store the size, but only the server shows the message and plays the sound, whose
            // pitch rises by 0.05 per size step.
            int next = getAreaSize(stack) >= MAX_AREA_SIZE ? MIN_AREA_SIZE : getAreaSize(stack) + 1;
            setAreaSize(stack, next);
            if (!level.isClientSide) {
                player.displayClientMessage(Component.translatable("message.thaumcraft.elemental_hoe_area", next, next), true);
                level.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK.value(),
                        SoundSource.PLAYERS, 0.25F, 1.0F + next * 0.05F);
            }
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }

        @Override
        public InteractionResult useOn(UseOnContext context) {
            Level level = context.getLevel();
            Player player = context.getPlayer();
            if (player == null) return InteractionResult.PASS;
            // Sneaking falls back to the plain hoe action on one block.
            if (player.isShiftKeyDown()) return super.useOn(context);
            // The client reports success without predicting anything; all the effects below happen
            // on the server.
            if (level.isClientSide) return InteractionResult.SUCCESS;

            BlockPos center = context.getClickedPos();
            // Actions are tried in order: tilling or refreshing farmland, then sapling growth,
            // then a 3x3x3 bonemeal pass. The first one that acts ends the click.
            int tilled = tillArea(context, center);
            if (tilled > 0) return InteractionResult.SUCCESS;
            if (growThaumcraftSapling(context, center)) {
                level.playSound(null, center, tcSound("wand"), SoundSource.BLOCKS, 0.75F, 0.9F + level.random.nextFloat() * 0.2F);
                return InteractionResult.SUCCESS;
            }
            if (catalyzeArea(context, center) > 0) {
                // The bonemeal pass costs one durability in total, however many blocks it touched.
                context.getItemInHand().hurtAndBreak(1, player, LivingEntity.getSlotForHand(context.getHand()));
                level.playSound(null, center, tcSound("wand"), SoundSource.BLOCKS, 0.75F, 0.9F + level.random.nextFloat() * 0.2F);
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.PASS;
        }

        private static int tillArea(UseOnContext context, BlockPos center) {
            Player player = context.getPlayer();
            // Clicks on the bottom face never till.
            if (player == null || context.getClickedFace() == Direction.DOWN) return 0;
            int size = getAreaSize(context.getItemInHand());
            // Offsets for a square of side size; for even sizes the extra column goes toward
            // positive x and z. Size 3 gives -1..1, size 4 gives -1..2, size 6 gives -2..3, and
            // size 1 only the centre. The square stays at the clicked block's height.
            int min = -((size - 1) / 2);
            int max = size / 2;
            int acted = 0;
            for (int x = min; x <= max; x++) {
                for (int z = min; z <= max; z++) {
                    BlockPos pos = center.offset(x, 0, z);
                    if (tillSingle(context, pos)) acted++;
                }
            }
            return acted;
        }

        private static boolean tillSingle(UseOnContext context, BlockPos pos) {
            Level level = context.getLevel();
            Player player = context.getPlayer();
            // Each spot needs air above it and permission to use the item there.
            if (player == null || !level.getBlockState(pos.above()).isAir()
                    || !player.mayUseItemAt(pos, context.getClickedFace(), context.getItemInHand())) return false;
            BlockState state = level.getBlockState(pos);
            // Existing farmland is refreshed (set to full moisture and registered) and planted. It
            // counts as acted and costs no durability.
            if (state.is(Blocks.FARMLAND)) {
                markMagicFarmland(level, pos, state);
                plantSelectedCrop(context, pos.above());
                if (level instanceof ServerLevel server) sendBlockSparkles(server, pos, 0x803200, 1);
                return true;
            }
            BlockState tilled = tillingResult(state);
            if (tilled == null) return false;
            // Coarse or rooted dirt becomes plain dirt, which markMagicFarmland ignores; a second
            // click then turns it into farmland.
            level.setBlock(pos, tilled, Block.UPDATE_ALL_IMMEDIATE);
            markMagicFarmland(level, pos, tilled);
            plantSelectedCrop(context, pos.above());
            level.playSound(null, pos, net.minecraft.sounds.SoundEvents.HOE_TILL, SoundSource.BLOCKS, 1.0F, 1.0F);
            // One durability per converted block, for survival players only.
            if (!player.getAbilities().instabuild) context.getItemInHand().hurtAndBreak(1, player, LivingEntity.getSlotForHand(context.getHand()));
            if (level instanceof ServerLevel server) sendBlockSparkles(server, pos, 0x803200, 2);
            return true;
        }

        private static BlockState tillingResult(BlockState state) {
            // Grass, dirt and dirt paths become farmland; coarse and rooted dirt become plain
            // dirt; anything else returns null and is not tilled.
            if (state.is(Blocks.GRASS_BLOCK) || state.is(Blocks.DIRT) || state.is(Blocks.DIRT_PATH))
                return Blocks.FARMLAND.defaultBlockState();
            if (state.is(Blocks.COARSE_DIRT) || state.is(Blocks.ROOTED_DIRT))
                return Blocks.DIRT.defaultBlockState();
            return null;
        }

        private static int catalyzeArea(UseOnContext context, BlockPos center) {
            Level level = context.getLevel();
            if (!(level instanceof ServerLevel server)) return 0;
            int acted = 0;
            // Visits all 27 blocks of the 3x3x3 cube around center.
            for (BlockPos mutable : BlockPos.betweenClosed(center.offset(-1, -1, -1), center.offset(1, 1, 1))) {
                BlockPos pos = mutable.immutable();
                BlockState state = level.getBlockState(pos);
                if (!(state.getBlock() instanceof BonemealableBlock growable) || !growable.isValidBonemealTarget(level, pos, state)) continue;
                // Every valid target counts as acted even when the bonemeal success roll fails;
                // the block only grows on a success.
                if (growable.isBonemealSuccess(level, level.random, pos, state)) growable.performBonemeal(server, level.random, pos, state);
                level.levelEvent(1505, pos, 0);
                sendBlockSparkles(server, pos, 0, 3);
                acted++;
            }
            return acted;
        }

        private static void markMagicFarmland(Level level, BlockPos pos, BlockState state) {
            if (!state.is(Blocks.FARMLAND) || !(level instanceof ServerLevel server)) return;
            // Moisture 7 is the wettest farmland value; setBlock is skipped when the block is
            // already at 7.
            BlockState moist = state.setValue(FarmBlock.MOISTURE, 7);
            if (!state.equals(moist)) level.setBlock(pos, moist, Block.UPDATE_ALL_IMMEDIATE);
            // Every tilled or refreshed farmland position is recorded in the level's saved
            // farmland data.
            thaumcraft.common.world.ElementalHoeFarmlandData.get(server).add(pos);
        }

        /**
         * Durability that must remain before growing: the action is refused when damage + reserve
         * exceeds max damage. Example: with max 250 and damage 235, greatwood is refused (255 >
         * 250). At damage 230 it is allowed (250), and then costs 5.
         */
        private static final int GREATWOOD_DURABILITY_RESERVE = 20;
        private static final int SILVERWOOD_DURABILITY_RESERVE = 150;
        private static final int GREATWOOD_GROW_COST = 5;
        private static final int SILVERWOOD_GROW_COST = 25;

        /**
         * Grows a greatwood or silverwood sapling at a cost in durability; refuses
         * when the hoe has too little durability left.
         */
        private static boolean growThaumcraftSapling(UseOnContext context, BlockPos pos) {
            Level level = context.getLevel();
            Player player = context.getPlayer();
            if (!(level instanceof ServerLevel server)
                    || player == null
                    || !player.mayUseItemAt(pos, context.getClickedFace(), context.getItemInHand())) return false;

            BlockState state = level.getBlockState(pos);
            boolean greatwood = state.is(TCBlocks.GREATWOOD_SAPLING.get());
            boolean silverwood = state.is(TCBlocks.SILVERWOOD_SAPLING.get());
            if (!greatwood && !silverwood) return false;

            int reserve = greatwood ? GREATWOOD_DURABILITY_RESERVE : SILVERWOOD_DURABILITY_RESERVE;
            int damageToAdd = greatwood ? GREATWOOD_GROW_COST : SILVERWOOD_GROW_COST;
            ItemStack stack = context.getItemInHand();
            if (!player.getAbilities().instabuild && stack.getDamageValue() + reserve > stack.getMaxDamage()) return false;
            // A sapling block that is not bonemealable is refused after the reserve check.
            if (!(state.getBlock() instanceof BonemealableBlock growable)) return false;

            // The sapling is set to stage 1 before bonemeal, so the performBonemeal call starts
            // from that stage. States without a stage property are used as they are.
            BlockState mature = state.hasProperty(SaplingBlock.STAGE)
                    ? state.setValue(SaplingBlock.STAGE, 1)
                    : state;
            level.setBlock(pos, mature, Block.UPDATE_ALL);
            growable.performBonemeal(server, level.random, pos, mature);
            // The cost is charged whether or not a tree actually grew.
            if (!player.getAbilities().instabuild) stack.hurtAndBreak(damageToAdd, player, LivingEntity.getSlotForHand(context.getHand()));
            sendBlockSparkles(server, pos, 0, 2);
            return true;
        }

        private static List<Item> availableCropItems(Player player) {
            // The LinkedHashSet drops duplicate items while keeping first-seen slot order, so the
            // cycling order follows the inventory.
            LinkedHashSet<Item> crops = new LinkedHashSet<>();
            for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
                ItemStack stack = player.getInventory().getItem(slot);
                if (isSelectableCropStack(stack)) crops.add(stack.getItem());
            }
            return new ArrayList<>(crops);
        }

        private static boolean isSelectableCropStack(ItemStack stack) {
            return !stack.isEmpty() && stack.getItem() instanceof BlockItem blockItem
                    && isSelectableCropBlock(blockItem.getBlock().defaultBlockState());
        }

        private static boolean isSelectableCropBlock(BlockState state) {
            // A crop is a crop block, a stem block, or any bonemealable block with an integer age
            // property.
            return state.getBlock() instanceof CropBlock || state.getBlock() instanceof StemBlock
                    || state.getBlock() instanceof BonemealableBlock && ageProperty(state) != null;
        }

        public static boolean isMatureCrop(BlockState state) {
            // Crop blocks use their own max-age test. Other blocks are mature when their age
            // equals the largest value the property allows; with ages 0 to 3, that is 3.
            if (state.getBlock() instanceof CropBlock crop) return crop.isMaxAge(state);
            IntegerProperty age = ageProperty(state);
            return age != null && state.getBlock() instanceof BonemealableBlock
                    && state.getValue(age) >= age.getPossibleValues().stream().mapToInt(Integer::intValue).max().orElse(0);
        }

        private static ItemStack findInventoryStack(Player player, Item item) {
            for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
                ItemStack stack = player.getInventory().getItem(slot);
                // Returns the live inventory stack, so shrinking it removes the seed from the
                // inventory.
                if (!stack.isEmpty() && stack.getItem() == item) return stack;
            }
            return ItemStack.EMPTY;
        }

        /** Harvests mature crops in a 6x6 area around the center and returns how many were harvested. */
        public static int harvestMatureArea(ServerLevel level, Player player, ItemStack hoe, BlockPos center) {
            final int minBlockOffset = 1 - HARVEST_SIZE / 2; // center-2
            final int maxBlockOffset = HARVEST_SIZE / 2;     // center+3
            int harvestCount = 0;
            for (int x = minBlockOffset; x <= maxBlockOffset; x++) {
                for (int z = minBlockOffset; z <= maxBlockOffset; z++) {
                    BlockPos position = center.offset(x, 0, z);
                    BlockState replacement = level.getBlockState(position);
                    if (!isMatureCrop(replacement)) continue;

                    // Drops are computed before the crop is removed, with the player and the hoe
                    // passed in, so the hoe's enchantments can affect them.
                    List<ItemStack> drops = Block.getDrops(replacement, level, position, level.getBlockEntity(position), player, hoe);
                    // Crops that could not be removed keep their drops.
                    if (!level.setBlock(position, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL)) continue;
                    level.levelEvent(player, 2001, position, Block.getId(replacement));
                    for (ItemStack drop : drops) {
                        if (drop.isEmpty()) continue;
                        // Drops spawn at the block centre, drifting slowly upward, with no pickup
                        // delay, and are tracked for following.
                        ItemEntity item = new ItemEntity(level, position.getX() + 0.5D, position.getY() + 0.15D,
                                position.getZ() + 0.5D, drop.copy());
                        item.setDeltaMovement(0.0D, 0.03D, 0.0D);
                        item.setPickUpDelay(0);
                        level.addFreshEntity(item);
                        thaumcraft.common.TCCommonEvents.trackFollowingItem(level, player, item);
                    }
                    sendBlockSparkles(level, position, 0x38d44a, 5);
                    harvestCount++;
                }
            }
            // Example: 10 harvested crops cost max(1, 10 / 4) = 2 durability and 3 crops cost 1;
            // creative players pay nothing.
            if (harvestCount > 0) {
                // The tracking box spans the harvested square from one block below to two above,
                // grown by 2.5 on every side.
                BlockPos from = center.offset(minBlockOffset, -1, minBlockOffset);
                BlockPos to = center.offset(maxBlockOffset + 1, 2, maxBlockOffset + 1);
                thaumcraft.common.TCCommonEvents.trackFollowingDrops(level, player,
                        new net.minecraft.world.phys.AABB(from.getX(), from.getY(), from.getZ(), to.getX(), to.getY(), to.getZ()).inflate(2.5D));
                level.playSound(null, center, tcSound("wand"), SoundSource.BLOCKS, 0.55F, 1.05F + level.random.nextFloat() * 0.15F);
                // One durability point per four harvested crops, at least one.
                if (!player.getAbilities().instabuild) hoe.hurtAndBreak(Math.max(1, harvestCount / 4), player, EquipmentSlot.MAINHAND);
            }
            return harvestCount;
        }

        private static boolean plantSelectedCrop(UseOnContext context, BlockPos cropPos) {
            Level level = context.getLevel();
            Player player = context.getPlayer();
            // Needs air at the crop spot, a selected crop, and either a matching inventory stack
            // or creative mode.
            if (player == null || !level.getBlockState(cropPos).isAir()) return false;
            Item plantItem = getSelectedCropItem(context.getItemInHand());
            if (plantItem == net.minecraft.world.item.Items.AIR) return false;
            ItemStack source = findInventoryStack(player, plantItem);
            if (source.isEmpty() && !player.getAbilities().instabuild) return false;
            if (!(plantItem instanceof BlockItem blockItem)) return false;

            BlockState cropState = blockItem.getBlock().defaultBlockState();
            // The crop must still be a selectable crop and able to survive at that spot.
            if (!isSelectableCropBlock(cropState) || !cropState.canSurvive(level, cropPos)) return false;
            level.setBlock(cropPos, cropState, Block.UPDATE_ALL);
            SoundType sound = cropState.getSoundType();
            level.playSound(null, cropPos, sound.getPlaceSound(), SoundSource.BLOCKS, 0.45F, 0.95F + level.random.nextFloat() * 0.1F);
            if (!player.getAbilities().instabuild) source.shrink(1);
            if (level instanceof ServerLevel server) sendBlockSparkles(server, cropPos, 0x38d44a, 2);
            return true;
        }

        private static IntegerProperty ageProperty(BlockState state) {
            for (Property<?> property : state.getProperties()) {
                // Returns the first integer property named age, or null when the block has none.
                if (property instanceof IntegerProperty integer && "age".equals(property.getName())) return integer;
            }
            return null;
        }

        private static int getAreaSize(ItemStack stack) {
            CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            // Stored values outside 1 to 6 are clamped when read; a missing key gives 3.
            return !tag.contains(AREA_SIZE_TAG) ? DEFAULT_AREA_SIZE : Math.max(MIN_AREA_SIZE, Math.min(MAX_AREA_SIZE, tag.getInt(AREA_SIZE_TAG)));
        }

        private static void setAreaSize(ItemStack stack, int size) {
            final int clampedSize = Math.max(MIN_AREA_SIZE, Math.min(MAX_AREA_SIZE, size));
            CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(AREA_SIZE_TAG, clampedSize));
        }

        private static Item getSelectedCropItem(ItemStack stack) {
            CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            if (!tag.contains(SELECTED_CROP_TAG)) return net.minecraft.world.item.Items.AIR;
            try {
                // Stored ids pass through the legacy alias table. An unresolvable or unregistered
                // id, or an IllegalArgumentException while resolving, yields air, meaning no crop.
                ResourceLocation id = thaumcraft.common.registry.LegacyResourceAliases.resolveItem(tag.getString(SELECTED_CROP_TAG));
                return id == null ? net.minecraft.world.item.Items.AIR
                        : BuiltInRegistries.ITEM.getOptional(id).orElse(net.minecraft.world.item.Items.AIR);
            } catch (IllegalArgumentException ignored) {
                return net.minecraft.world.item.Items.AIR;
            }
        }

        private static void setSelectedCrop(ItemStack stack, Item item) {
            CustomData.update(DataComponents.CUSTOM_DATA, stack,
                    tag -> tag.putString(SELECTED_CROP_TAG, BuiltInRegistries.ITEM.getKey(item).toString()));
        }

        private static void clearSelectedCrop(ItemStack stack) {
            CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.remove(SELECTED_CROP_TAG));
        }

        @Override
        public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
            addTooltip(tooltip, "tooltip.thaumcraft.elemental_hoe", ChatFormatting.GREEN);
            tooltip.add(Component.translatable("tooltip.thaumcraft.elemental_hoe_area", getAreaSize(stack), getAreaSize(stack)).withStyle(ChatFormatting.DARK_GREEN));
            Item selectedCrop = getSelectedCropItem(stack);
            tooltip.add(Component.translatable("tooltip.thaumcraft.elemental_hoe_crop",
                    selectedCrop == net.minecraft.world.item.Items.AIR
                            ? Component.translatable("tooltip.thaumcraft.elemental_hoe_crop_none")
                            : new ItemStack(selectedCrop).getHoverName()).withStyle(ChatFormatting.GREEN));
        }
    }

    /**
     * Creative tool that pairs two living entities so they attack each other. The pairing lives in
     * each entity's persistent data and is acted on by tickHatred.
     */
    public static class HatredWandItem extends Item {
        /**
         * The first two keys hold the pending selection (entity UUID and display name) in the
         * stack's custom data; the next two are entity persistent-data keys for the linked target
         * and the attack cooldown.
         */
        private static final String SELECTED_ENTITY_TAG = "HatredWandSelectedEntity";
        private static final String SELECTED_NAME_TAG = "HatredWandSelectedName";
        private static final String HATRED_TARGET_TAG = "ThaumcraftHatredTarget";
        private static final String HATRED_ATTACK_COOLDOWN_TAG = "ThaumcraftHatredAttackCooldown";
        /**
         * In-memory pending selection per player. The copy on the stack restores it when this map
         * has no entry.
         */
        private static final java.util.Map<UUID, UUID> SELECTED_BY_PLAYER = new java.util.HashMap<>();

        public HatredWandItem(Item.Properties props) {
            super(props);
        }

        @Override
        public net.minecraft.world.InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
            return useOnTarget(stack, player, target);
        }

        public static net.minecraft.world.InteractionResult useOnTarget(ItemStack stack, Player player, LivingEntity target) {
            // The client reports success without acting.
            if (player.level().isClientSide) return net.minecraft.world.InteractionResult.SUCCESS;
            // Survival players only get a warning. Every branch returns success, so the click is
            // always consumed.
            if (!player.getAbilities().instabuild) {
                player.displayClientMessage(Component.translatable("message.thaumcraft.hatred_wand.creative_only").withStyle(ChatFormatting.RED), true);
                return net.minecraft.world.InteractionResult.SUCCESS;
            }

            ServerLevel level = (ServerLevel) player.level();
            CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            UUID playerId = player.getUUID();
            UUID selectedId = SELECTED_BY_PLAYER.get(playerId);
            if (selectedId == null && tag.hasUUID(SELECTED_ENTITY_TAG)) {
                // Fall back to the selection stored on the stack.
                selectedId = tag.getUUID(SELECTED_ENTITY_TAG);
                SELECTED_BY_PLAYER.put(playerId, selectedId);
            }
            // First pick: the target is remembered both in memory and on the stack.
            if (selectedId == null) {
                SELECTED_BY_PLAYER.put(playerId, target.getUUID());
                setSelected(stack, target);
                player.displayClientMessage(Component.translatable("message.thaumcraft.hatred_wand.selected", target.getDisplayName()).withStyle(ChatFormatting.YELLOW), true);
                level.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.PLAYERS, 0.6F, 1.35F);
                return net.minecraft.world.InteractionResult.SUCCESS;
            }

            // Picking the same entity again cancels the selection.
            if (selectedId.equals(target.getUUID())) {
                SELECTED_BY_PLAYER.remove(playerId);
                clearSelected(stack);
                player.displayClientMessage(Component.translatable("message.thaumcraft.hatred_wand.cancelled").withStyle(ChatFormatting.GRAY), true);
                return net.minecraft.world.InteractionResult.SUCCESS;
            }

            // The first pick must still be a living entity loaded in this level. Then both
            // entities are set to target each other, and the selection is cleared.
            Entity selected = level.getEntity(selectedId);
            if (selected instanceof LivingEntity first && first.isAlive()) {
                linkHatred(first, target);
                linkHatred(target, first);
                SELECTED_BY_PLAYER.remove(playerId);
                clearSelected(stack);
                level.playSound(null, target.getX(), target.getY(), target.getZ(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 0.7F, 0.8F);
                player.displayClientMessage(Component.translatable("message.thaumcraft.hatred_wand.linked", first.getDisplayName(), target.getDisplayName()).withStyle(ChatFormatting.RED), true);
                return net.minecraft.world.InteractionResult.SUCCESS;
            }

            // The selected entity can disappear after unloading; treat the current hit as a fresh target.
            SELECTED_BY_PLAYER.put(playerId, target.getUUID());
            setSelected(stack, target);
            player.displayClientMessage(Component.translatable("message.thaumcraft.hatred_wand.reselected", target.getDisplayName()).withStyle(ChatFormatting.YELLOW), true);
            return net.minecraft.world.InteractionResult.SUCCESS;
        }

        public static void tickHatred(LivingEntity self) {
            // Runs on the server only, and only for living entities; an entity with no hatred tag
            // returns at once.
            if (self.level().isClientSide || !self.isAlive() || !(self.level() instanceof ServerLevel level)) return;
            CompoundTag data = self.getPersistentData();
            if (!data.hasUUID(HATRED_TARGET_TAG)) return;
            Entity entity = level.getEntity(data.getUUID(HATRED_TARGET_TAG));
            // The link is dropped when the target is not found in this level, has died, or is the
            // entity itself.
            if (!(entity instanceof LivingEntity target) || !target.isAlive() || target == self) {
                clearHatred(self);
                return;
            }

            if (self instanceof net.minecraft.world.entity.boss.enderdragon.EnderDragon dragon) {
                tickDragonHatred(level, dragon, target, data);
                return;
            }
            // Living entities that are not mobs keep the link but do nothing.
            if (!(self instanceof Mob mob)) return;

            applyMobHatred(mob, target);
            // Reach is the two half-widths plus 1.15. Example: two 0.6-wide mobs give 1.75,
            // compared as a squared distance against 3.0625.
            double reach = self.getBbWidth() * 0.5D + target.getBbWidth() * 0.5D + 1.15D;
            // The stored cooldown drops by one each tick, never below 0, and is written back at
            // the end.
            int cooldown = Math.max(0, data.getInt(HATRED_ATTACK_COOLDOWN_TAG) - 1);
            if (self.distanceToSqr(target) <= reach * reach) {
                mob.getNavigation().stop();
                // In reach, the mob stops walking and strikes when the cooldown is 0, then waits
                // 18 ticks.
                if (cooldown <= 0) {
                    mob.swing(InteractionHand.MAIN_HAND, true);
                    target.hurt(level.damageSources().mobAttack(mob), hatredDamage(mob));
                    cooldown = 18;
                }
            } else {
                // Out of reach, the mob is driven toward the target.
                forceMoveToward(mob, target);
            }
            data.putInt(HATRED_ATTACK_COOLDOWN_TAG, cooldown);
        }

        /**
         * Makes the dragon charge its hatred target, striking and knocking it back
         * when close and steering toward it otherwise.
         */
        private static void tickDragonHatred(ServerLevel level, net.minecraft.world.entity.boss.enderdragon.EnderDragon dragon, LivingEntity target, CompoundTag data) {
            // Each tick, the dragon is kept in its charge phase, aimed at the middle of the
            // target's body. If setting the phase yields another phase type, only the targeting
            // and the strike logic below apply.
            dragon.setTarget(target);
            dragon.setAggressive(true);
            Vec3 targetPosition = target.position().add(0.0D, target.getBbHeight() * 0.5D, 0.0D);
            net.minecraft.world.entity.boss.enderdragon.phases.DragonChargePlayerPhase charge = null;
            if (dragon.getPhaseManager().getCurrentPhase() instanceof net.minecraft.world.entity.boss.enderdragon.phases.DragonChargePlayerPhase currentCharge) {
                charge = currentCharge;
            } else {
                dragon.getPhaseManager().setPhase(net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase.CHARGING_PLAYER);
                if (dragon.getPhaseManager().getCurrentPhase() instanceof net.minecraft.world.entity.boss.enderdragon.phases.DragonChargePlayerPhase newCharge) {
                    charge = newCharge;
                }
            }
            if (charge != null) charge.setTarget(targetPosition);
            // Reach is at least 6 blocks.
            double reach = Math.max(6.0D, dragon.getBbWidth() * 0.5D + target.getBbWidth() * 0.5D + 2.5D);
            int cooldown = Math.max(0, data.getInt(HATRED_ATTACK_COOLDOWN_TAG) - 1);
            if (dragon.distanceToSqr(target) <= reach * reach) {
                if (cooldown <= 0) {
                    // A strike deals 10 damage and knocks back with strength 2. The vector from
                    // target to dragon makes the push point away from the dragon. A 20-tick
                    // cooldown follows.
                    target.hurt(level.damageSources().mobAttack(dragon), 5.0F * 2.0F);
                    target.knockback(0.5F * 4.0D, dragon.getX() - target.getX(), dragon.getZ() - target.getZ());
                    cooldown = 20;
                }
            } else {
                Vec3 dragonBody = dragon.position().add(0.0D, dragon.getBbHeight() * 0.5D, 0.0D);
                Vec3 direction = targetPosition.subtract(dragonBody);
                // Otherwise the current motion is kept at 75% and 0.16 is added toward the target,
                // unless the dragon is already at the target point.
                if (direction.lengthSqr() > 1.0E-3D) {
                    Vec3 motion = dragon.getDeltaMovement();
                    dragon.setDeltaMovement(motion.scale(0.75D).add(direction.normalize().scale(0.16D)));
                    dragon.hurtMarked = true;
                }
            }
            data.putInt(HATRED_ATTACK_COOLDOWN_TAG, cooldown);
        }

        private static void setSelected(ItemStack stack, LivingEntity entity) {
            // Saves the pending selection's UUID and display name on the stack; the tooltip shows
            // the name.
            CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
                tag.putUUID(SELECTED_ENTITY_TAG, entity.getUUID());
                tag.putString(SELECTED_NAME_TAG, entity.getDisplayName().getString());
            });
        }

        private static void clearSelected(ItemStack stack) {
            CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
                tag.remove(SELECTED_ENTITY_TAG);
                tag.remove(SELECTED_NAME_TAG);
            });
        }

        private static void linkHatred(LivingEntity self, LivingEntity target) {
            // Resets the cooldown to 0, so the first strike can land on the first tick in reach.
            self.getPersistentData().putUUID(HATRED_TARGET_TAG, target.getUUID());
            self.getPersistentData().putInt(HATRED_ATTACK_COOLDOWN_TAG, 0);
            // Setting both last-hurt links also points vanilla revenge targeting at the partner.
            self.setLastHurtMob(target);
            self.setLastHurtByMob(target);
            if (self instanceof Mob mob) applyMobHatred(mob, target);
        }

        private static void clearHatred(LivingEntity self) {
            CompoundTag data = self.getPersistentData();
            data.remove(HATRED_TARGET_TAG);
            data.remove(HATRED_ATTACK_COOLDOWN_TAG);
            // Mobs also drop their current target and their aggressive flag.
            if (self instanceof Mob mob) {
                mob.setTarget(null);
                mob.setAggressive(false);
            }
        }

        private static void applyMobHatred(Mob mob, LivingEntity target) {
            mob.setTarget(target);
            mob.setAggressive(true);
            mob.getLookControl().setLookAt(target, 30.0F, 30.0F);
            // Neutral mobs also get persistent anger toward the target.
            if (mob instanceof NeutralMob neutral) {
                neutral.setPersistentAngerTarget(target.getUUID());
                neutral.startPersistentAngerTimer();
            }
        }

        /**
         * Drives the mob toward its target: navigation is refreshed every 5 ticks and
         * a capped horizontal push is added, with a small hop when the target is higher.
         */
        private static void forceMoveToward(Mob mob, LivingEntity target) {
            // The path is recomputed every fifth tick at speed 1.35, while the wanted position is
            // refreshed every tick.
            if (mob.tickCount % 5 == 0) {
                mob.getNavigation().moveTo(target, 1.35D);
            }
            mob.getMoveControl().setWantedPosition(target.getX(), target.getY(), target.getZ(), 1.35D);

            Vec3 delta = target.position().subtract(mob.position());
            double horizontal = Math.sqrt(delta.x * delta.x + delta.z * delta.z);
            if (horizontal > 1.0E-3D) {
                // The push is 8% of the horizontal distance, kept between 0.12 and 0.32: 1 block
                // gives 0.12, 2 blocks 0.16, and 10 blocks 0.32. The mob's own horizontal motion
                // is first damped to 40%.
                double speed = Math.min(0.32D, Math.max(0.12D, horizontal * 0.08D));
                Vec3 motion = mob.getDeltaMovement();
                mob.setDeltaMovement(motion.x * 0.4D + delta.x / horizontal * speed, motion.y,
                        motion.z * 0.4D + delta.z / horizontal * speed);
                mob.hurtMarked = true;
                // A hop of 0.32 is added when the mob is on the ground and the target is more than
                // 0.75 blocks higher.
                if (mob.onGround() && target.getY() > mob.getY() + 0.75D) {
                    mob.setDeltaMovement(mob.getDeltaMovement().add(0.0D, 0.32D, 0.0D));
                }
            }
        }

        private static float hatredDamage(Mob mob) {
            try {
                // Uses the attack damage attribute, but at least 2; mobs without the attribute
                // deal 2.
                return mob.getAttribute(Attributes.ATTACK_DAMAGE) == null ? 2.0F
                        : Math.max(2.0F, (float) mob.getAttributeValue(Attributes.ATTACK_DAMAGE));
            } catch (IllegalArgumentException ignored) {
                return 2.0F;
            }
        }

        @Override
        public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
            addTooltip(tooltip, "tooltip.thaumcraft.hatred_wand", ChatFormatting.DARK_RED);
            CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            // The selected-name line shows only while a selection is stored on the stack.
            if (tag.contains(SELECTED_NAME_TAG)) tooltip.add(Component.translatable("tooltip.thaumcraft.hatred_wand_selected", tag.getString(SELECTED_NAME_TAG)).withStyle(ChatFormatting.RED));
        }
    }

    /**
     * Combined pickaxe and shovel that self-repairs, adds 2 warp, and breaks a 3x3 plane unless
     * sneaking.
     */
    public static class PrimalCrusherItem extends PickaxeItem implements WarpingGearProvider, IRepairable {
        /**
         * Per-player face map, separate from the elemental shovel's, and cleared by the same
         * top-level methods.
         */
        private static final java.util.Map<UUID, Direction> MINING_FACES = new java.util.HashMap<>();

        public PrimalCrusherItem(Tier tier, Item.Properties props) {
            super(tier, props);
        }

        /** Remembers the face the player is mining; area breaking uses its axis. */
        public static void rememberMiningFace(Player player, Direction face) {
            MINING_FACES.put(player.getUUID(), face);
        }

        private static Direction getMiningFace(LivingEntity entity) {
            if (entity instanceof Player player) return MINING_FACES.getOrDefault(player.getUUID(), fallbackMiningFace(entity));
            return fallbackMiningFace(entity);
        }

        /** Same look-based fallback used by the elemental shovel. */
        private static Direction fallbackMiningFace(LivingEntity entity) {
            if (Math.abs(entity.getXRot()) > 55.0F) return entity.getXRot() > 0.0F ? Direction.UP : Direction.DOWN;
            return entity.getDirection().getOpposite();
        }

        @Override
        public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
            repairOne(stack, level, entity);
        }

        @Override
        public int getWarp(ItemStack stack, Player player) {
            // Reports 2 warp, twice that of the void tools.
            return 2;
        }

        /** Performs both pickaxe and shovel actions. */
        @Override
        public boolean canPerformAction(ItemStack stack, net.neoforged.neoforge.common.ItemAbility action) {
            // Accepts both pickaxe and shovel abilities.
            return net.neoforged.neoforge.common.ItemAbilities.DEFAULT_PICKAXE_ACTIONS.contains(action)
                    || net.neoforged.neoforge.common.ItemAbilities.DEFAULT_SHOVEL_ACTIONS.contains(action);
        }

        @Override
        public float getDestroySpeed(ItemStack stack, BlockState state) {
            // Shovel-tag blocks dig at the tier's full speed; everything else uses the pickaxe
            // rules.
            return state.is(BlockTags.MINEABLE_WITH_SHOVEL) ? getTier().getSpeed() : super.getDestroySpeed(stack, state);
        }

        @Override
        public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
            // Shovel-tag blocks drop unless the tier lists them as incorrect; other blocks follow
            // the pickaxe check.
            return state.is(BlockTags.MINEABLE_WITH_SHOVEL) ? !state.is(getTier().getIncorrectBlocksForDrops())
                    : super.isCorrectToolForDrops(stack, state);
        }

        @Override
        public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity entity) {
            // Sneaking mines a single block; otherwise the surrounding 3x3 plane is broken too.
            if (entity.isShiftKeyDown()) return super.mineBlock(stack, level, state, pos, entity);
            // Area mining needs a pickaxe- or shovel-mineable origin; canAreaMine then decides
            // which neighbours match it.
            if (state.is(BlockTags.MINEABLE_WITH_PICKAXE) || state.is(BlockTags.MINEABLE_WITH_SHOVEL)) {
                // A limit of 9 is above the eight neighbours, so the whole ring can break. Unlike
                // the shovel, drops are not tracked for following here.
                breakArea(stack, level, pos, state, entity, getMiningFace(entity).getAxis(), 9, false);
            }
            // Returns true on both non-sneaking paths, without calling the base method.
            return true;
        }

        @Override
        public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
            addTooltip(tooltip, "tooltip.thaumcraft.primal_crusher", ChatFormatting.DARK_PURPLE);
        }
    }
}
