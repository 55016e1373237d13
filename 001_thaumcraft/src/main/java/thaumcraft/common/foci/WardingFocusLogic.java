/*
 * Casts a warding focus held in a wand. On an ordinary full-cube block it swaps a connected region
 * of such blocks for warded proxy blocks that remember the original state, charging vis per block.
 * On a warded proxy the caster owns, it puts the original states back. castDetailed checks the
 * wand and focus, swings, and applies a per-position debounce kept in a static concurrent map
 * shared by all casts. It then walks the blocks chosen by architectBlocks, a flood fill bounded by
 * the area sizes stored in the wand's custom data. toggleArea cycles those sizes, and getArea
 * clamps them to the focus's maxAreaSize.
 */
package thaumcraft.common.foci;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.blockentities.WardedProxyBlockEntity;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.network.LegacyNetworkEffects;
import thaumcraft.common.registry.TCBlocks;

public final class WardingFocusLogic {

    /**
     * Length of the window written into DELAY after a cast passes validation. The window is set
     * before the ownership and permission checks, so it also applies after those reject.
     */
    public static final long DEBOUNCE_MILLIS = 500L;
    public static final int SPARKLE_COLOR = 0xFCA000;

    /**
     * Custom-data keys on the wand stack. The three area keys hold per-axis extents; TAG_AREA_DIM
     * selects which extent toggleArea changes (0 all, 1 x, 2 z, 3 y).
     */
    private static final String TAG_AREA_X = "areax";
    private static final String TAG_AREA_Y = "areay";
    private static final String TAG_AREA_Z = "areaz";
    private static final String TAG_AREA_DIM = "aread";

    // Per-position time (millis) until which another cast on that block is ignored.
    private static final Map<DebounceKey, Long> DELAY = new ConcurrentHashMap<>();

    private WardingFocusLogic() {
    }

    /**
     * Drops every pending debounce entry, exactly as clearDebounceForTests does.
     */
    public static void clearTransientState() {
        DELAY.clear();
    }

    /**
     * Vis charged for each block warded; restoring charges nothing. A fresh list is built on every
     * call.
     */
    public static AspectList cost() {
        return new AspectList().add(Aspect.EARTH, 25).add(Aspect.ORDER, 25).add(Aspect.WATER, 10);
    }

    public static boolean cast(ServerLevel level, Player player, BlockHitResult hit, ItemStack wandStack, TCFunctionalItems.WandCastingItem wand, ItemStack focusStack) {
        return castDetailed(level, player, hit, wandStack, wand, focusStack).accepted();
    }

    public static CastResult castDetailed(ServerLevel level, Player player, BlockHitResult hit, ItemStack wandStack, TCFunctionalItems.WandCastingItem wand, ItemStack focusStack) {
        ItemStack currentFocus = wand.getFocus(wandStack);
        // Rejects unless the player is in this level, a block was hit, the wand item matches, and
        // the passed focus is a warding focus equal in item and components to the one actually in
        // the wand.
        if (player.level() != level
                || hit.getType() != HitResult.Type.BLOCK
                || wandStack.getItem() != wand
                || !(focusStack.getItem() instanceof TCFunctionalItems.FocusItem focusItem)
                || focusItem.effect() != TCFunctionalItems.FocusEffect.WARDING
                || !ItemStack.isSameItemSameComponents(currentFocus, focusStack)) {
            return CastResult.REJECTED;
        }

        // The swing happens before the debounce check, so debounced casts still animate.
        swing(player, wandStack);
        BlockPos pos = hit.getBlockPos();
        DebounceKey debounceKey = new DebounceKey(level.dimension().location(), pos.immutable());
        long now = System.currentTimeMillis();
        Long lastSuccess = DELAY.get(debounceKey);
        // Stored values are expiry times. For example, a cast at 1000 ms stores 1500; a second
        // cast at 1400 is debounced, while one at exactly 1500 passes because the test is strictly
        // greater.
        if (lastSuccess != null && lastSuccess > now) {
            return CastResult.DEBOUNCED;
        }
        DELAY.put(debounceKey, now + DEBOUNCE_MILLIS);
        // Pruning runs only past 4096 entries and removes only expired ones, so the map can stay
        // above that size while many windows are live.
        if (DELAY.size() > 4096) {
            DELAY.entrySet().removeIf(entry -> entry.getValue() <= now);
        }

        int warded = 0;
        int restored = 0;
        // Restore branch: the clicked proxy needs ownership and permission, then each candidate is
        // checked again for both, since the flood fill only checked ownership.
        if (level.getBlockEntity(pos) instanceof WardedProxyBlockEntity warding) {
            if (!warding.isOwner(player) || !canModify(level, pos, player, hit.getDirection(), wandStack)) {
                return CastResult.REJECTED;
            }
            List<BlockPos> blocks = architectBlocks(level, pos, hit.getDirection(), player, wandStack, focusStack, true);
            for (BlockPos candidate : blocks) {
                if (!(level.getBlockEntity(candidate) instanceof WardedProxyBlockEntity candidateWarding)
                        || !candidateWarding.isOwner(player)
                        || !canModify(level, candidate, player, hit.getDirection(), wandStack)) {
                    continue;
                }
                var original = candidateWarding.originalState();
                // Flag 3 updates neighbours and clients. The light engine is rechecked because the
                // restored block may emit light the proxy did not.
                if (level.setBlock(candidate, original, 3)) {
                    level.getLightEngine().checkBlock(candidate);
                    sendSparkles(level, candidate);
                    restored++;
                }
            }
            playZap(level, pos);
            // Accepted even when nothing was restored, so callers must read restored for the
            // outcome.
            return new CastResult(true, false, 0, restored);
        }

        if (!canWard(level, pos, player, hit.getDirection(), wandStack)) {
            return CastResult.REJECTED;
        }
        List<BlockPos> blocks = architectBlocks(level, pos, hit.getDirection(), player, wandStack, focusStack, false);
        for (BlockPos candidate : blocks) {
            // The call with false comes before the candidate checks, and the call with true comes
            // only after canWard passes. Either failing ends the whole loop, so every block after
            // the first shortfall stays untouched.
            if (!wand.consumeVisCost(wandStack, player, cost(), false)) {
                break;
            }
            if (!canWard(level, candidate, player, hit.getDirection(), wandStack)) {
                continue;
            }
            if (!wand.consumeVisCost(wandStack, player, cost(), true)) {
                break;
            }
            BlockState original = level.getBlockState(candidate);
            // Light emission is captured before replacement, because afterwards the position
            // reports the proxy's state.
            int emittedLight = original.getLightEmission(level, candidate);
            if (!level.setBlock(candidate, TCBlocks.WARDED_PROXY.get().defaultBlockState(), 3)) {
                continue;
            }
            // If the new block lacks the expected block entity, the original state is put back and
            // the block is not counted.
            if (level.getBlockEntity(candidate) instanceof WardedProxyBlockEntity ward) {
                ward.configure(original, emittedLight, player);
                sendSparkles(level, candidate);
                warded++;
            } else {
                level.setBlock(candidate, original, 3);
            }
        }
        playZap(level, pos);
        return new CastResult(true, false, warded, 0);
    }

    /**
     * Without the ARCHITECT upgrade all extents stay 0, so only the start block can qualify.
     * Extents are distances from the start per axis. For example, width 1, height 0, length 1 on a
     * top face covers up to a 3×1×3 patch, reached only through valid blocks connected face to
     * face.
     */
    public static List<BlockPos> architectBlocks(Level level, BlockPos start, Direction clickedSide, Player player, ItemStack wandStack, ItemStack focusStack, boolean restoring) {
        int width = 0;
        int height = 0;
        int length = 0;
        if (FocusUpgrade.level(focusStack, FocusUpgrade.ARCHITECT) > 0) {
            int max = maxAreaSize(focusStack);
            width = getArea(wandStack, TAG_AREA_X, max);
            height = getArea(wandStack, TAG_AREA_Y, max);
            length = getArea(wandStack, TAG_AREA_Z, max);
        }
        // On north and south faces the x and z extents trade places before insideBounds maps them
        // onto axes.
        if (clickedSide == Direction.NORTH || clickedSide == Direction.SOUTH) {
            int old = width;
            width = length;
            length = old;
        }

        List<BlockPos> output = new ArrayList<>();
        Set<BlockPos> seen = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        queue.add(start.immutable());
        while (!queue.isEmpty()) {
            BlockPos current = queue.removeFirst();
            // Positions are marked seen before the bounds test, so an out-of-range position is
            // dropped once and never re-queued.
            if (!seen.add(current) || !insideBounds(start, current, clickedSide, width, height, length)) {
                continue;
            }
            // Restoring follows proxies the player owns; warding follows ordinary full cubes.
            boolean valid = restoring
                    ? level.getBlockEntity(current) instanceof WardedProxyBlockEntity ward && ward.isOwner(player)
                    : isOrdinaryFullCube(level, current);
            if (!valid || level.getBlockState(current).isAir()) {
                continue;
            }
            output.add(current);
            // All six neighbours are queued unfiltered; bounds and validity are checked only when
            // each is dequeued.
            for (Direction direction : Direction.values()) {
                queue.addLast(current.relative(direction));
            }
        }
        return output;
    }

    /**
     * Height is always the depth along the clicked face's axis. For example, on an east face with
     * stored x=2, y=1, z=0: width 2 limits Y, length 0 limits Z and height 1 limits X.
     */
    private static boolean insideBounds(BlockPos start, BlockPos candidate, Direction side, int width, int height, int length) {
        int absX = Math.abs(candidate.getX() - start.getX());
        int absY = Math.abs(candidate.getY() - start.getY());
        int absZ = Math.abs(candidate.getZ() - start.getZ());
        return switch (side.getAxis()) {
            case Y -> absX <= width && absZ <= length && absY <= height;
            case Z -> absX <= width && absY <= length && absZ <= height;
            case X -> absY <= width && absZ <= length && absX <= height;
        };
    }

    /**
     * Excludes air, existing proxies, anything with a block entity, and blocks that are not both
     * solid-rendering and full in collision shape.
     */
    public static boolean isOrdinaryFullCube(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return !state.isAir()
                && !state.is(TCBlocks.WARDED_PROXY.get())
                && !state.hasBlockEntity()
                && level.getBlockEntity(pos) == null
                && state.isSolidRender(level, pos)
                && Block.isShapeFullBlock(state.getCollisionShape(level, pos));
    }

    private static boolean canWard(Level level, BlockPos pos, Player player, Direction side, ItemStack wandStack) {
        return isOrdinaryFullCube(level, pos) && canModify(level, pos, player, side, wandStack);
    }

    /**
     * Both the level's interaction rule and the player's item-use rule for that face must allow
     * the edit.
     */
    private static boolean canModify(Level level, BlockPos pos, Player player, Direction side, ItemStack wandStack) {
        return level.mayInteract(player, pos) && player.mayUseItemAt(pos, side, wandStack);
    }

    /**
     * Base extent 3 plus the ENLARGE level, e.g. level 2 gives 5.
     */
    public static int maxAreaSize(ItemStack focusStack) {
        return 3 + FocusUpgrade.level(focusStack, FocusUpgrade.ENLARGE);
    }

    public static int getAreaX(ItemStack wandStack, ItemStack focusStack) {
        return getArea(wandStack, TAG_AREA_X, maxAreaSize(focusStack));
    }

    public static int getAreaY(ItemStack wandStack, ItemStack focusStack) {
        return getArea(wandStack, TAG_AREA_Y, maxAreaSize(focusStack));
    }

    public static int getAreaZ(ItemStack wandStack, ItemStack focusStack) {
        return getArea(wandStack, TAG_AREA_Z, maxAreaSize(focusStack));
    }

    /**
     * An unset selector reads as 0, meaning all axes.
     */
    public static int getAreaDimension(ItemStack wandStack) {
        CompoundTagView data = data(wandStack);
        return data.contains(TAG_AREA_DIM) ? data.getInt(TAG_AREA_DIM) : 0;
    }

    /**
     * A missing key yields max, and a stored value above max is clamped: max 3 with 5 stored gives
     * 3.
     */
    private static int getArea(ItemStack wandStack, String key, int max) {
        CompoundTagView data = data(wandStack);
        return data.contains(key) ? Math.min(data.getInt(key), max) : max;
    }

    /**
     * All four keys are written together, so a toggle always leaves a complete set.
     */
    public static void setArea(ItemStack wandStack, int x, int y, int z, int dim) {
        CustomData.update(DataComponents.CUSTOM_DATA, wandStack, tag -> {
            tag.putInt(TAG_AREA_X, x);
            tag.putInt(TAG_AREA_Y, y);
            tag.putInt(TAG_AREA_Z, z);
            tag.putInt(TAG_AREA_DIM, dim);
        });
    }

    /**
     * Only the main hand is checked, and the focus needs ARCHITECT. Sneaking cycles the selector
     * 0→1→2→3→0; otherwise the selected extents, or all three for 0, grow by one and wrap. Values
     * are read clamped, so one stored above a lowered max becomes max and then wraps to 0.
     */
    public static boolean toggleArea(Player player) {
        ItemStack wand = player.getMainHandItem();
        if (!(wand.getItem() instanceof TCFunctionalItems.WandCastingItem wandItem)) {
            return false;
        }
        ItemStack focus = wandItem.getFocus(wand);
        if (!(focus.getItem() instanceof TCFunctionalItems.FocusItem focusItem)
                || focusItem.effect() != TCFunctionalItems.FocusEffect.WARDING
                || FocusUpgrade.level(focus, FocusUpgrade.ARCHITECT) <= 0) {
            return false;
        }

        int max = maxAreaSize(focus);
        int dimension = getAreaDimension(wand);
        int x = getAreaX(wand, focus);
        int y = getAreaY(wand, focus);
        int z = getAreaZ(wand, focus);
        if (player.isShiftKeyDown()) {
            dimension = dimension + 1 > 3 ? 0 : dimension + 1;
        } else {
            if (dimension == 0 || dimension == 1) {
                x = wrapArea(x, max);
            }
            if (dimension == 0 || dimension == 2) {
                z = wrapArea(z, max);
            }
            if (dimension == 0 || dimension == 3) {
                y = wrapArea(y, max);
            }
        }
        setArea(wand, x, y, z, dimension);
        return true;
    }

    /**
     * With max 3, 1 becomes 2 and 3 becomes 0.
     */
    private static int wrapArea(int value, int max) {
        value++;
        return value > max ? 0 : value;
    }

    /**
     * True for any wand holding a warding focus, whatever its upgrades.
     */
    public static boolean isWardingWand(ItemStack stack) {
        if (stack.getItem() instanceof TCFunctionalItems.WandCastingItem wand) {
            ItemStack focus = wand.getFocus(stack);
            return focus.getItem() instanceof TCFunctionalItems.FocusItem item
                    && item.effect() == TCFunctionalItems.FocusEffect.WARDING;
        }
        return false;
    }

    /**
     * Reads go through copyTag, so lookups here never change the stack's own data.
     */
    private static CompoundTagView data(ItemStack stack) {
        return new CompoundTagView(stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag());
    }

    /**
     * The stacks are compared by reference; any stack that is not the exact main-hand instance is
     * taken to be in the off hand.
     */
    private static void swing(Player player, ItemStack wand) {
        InteractionHand hand = player.getMainHandItem() == wand
                ? InteractionHand.MAIN_HAND
                : InteractionHand.OFF_HAND;
        player.swing(hand, true);
    }

    private static void playZap(Level level, BlockPos pos) {
        // A null player means the caster hears the sound too.
        level.playSound(null, pos, SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("thaumcraft", "zap")), SoundSource.PLAYERS, 0.25f, 1.0f);
    }

    private static void sendSparkles(ServerLevel level, BlockPos pos) {
        LegacyNetworkEffects.blockSparkle(level, pos, SPARKLE_COLOR);
    }

    public static void clearDebounceForTests() {
        DELAY.clear();
    }

    /**
     * debounced tells a debounced cast from a rejected one, since both have accepted false and
     * zero counts.
     */
    public record CastResult(boolean accepted, boolean debounced, int warded, int restored) {
        private static final CastResult REJECTED = new CastResult(false, false, 0, 0);
        private static final CastResult DEBOUNCED = new CastResult(false, true, 0, 0);
    }

    /**
     * Keys include the dimension id, so the same coordinates in different dimensions debounce
     * separately.
     */
    private record DebounceKey(ResourceLocation dimension, BlockPos pos) {
    }

    private record CompoundTagView(CompoundTag tag) {
        boolean contains(String key) {
            return tag.contains(key);
        }

        int getInt(String key) {
            return tag.getInt(key);
        }
    }
}
