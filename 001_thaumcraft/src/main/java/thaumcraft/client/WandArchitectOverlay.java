/*
 * Replaces the normal block outline with a multi-block preview when the player's main-hand wand
 * holds a focus with the ARCHITECT upgrade. For a WARDING focus, WardingFocusLogic.architectBlocks
 * supplies the positions. It is told whether the targeted block already carries a
 * WardedProxyBlockEntity. For a TRADE focus, the positions come from a breadth-first flood fill in
 * this class, bounded by per-axis sizes read from the wand's custom data. A non-empty result
 * cancels the highlight event and is passed to ElementalShovelArchitectRenderer.renderOverlay.
 * Nothing is cached, so every highlight event recomputes the list.
 */
package thaumcraft.client;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderHighlightEvent;

import thaumcraft.common.blockentities.WardedProxyBlockEntity;
import thaumcraft.common.foci.FocusUpgrade;
import thaumcraft.common.foci.WardingFocusLogic;
import thaumcraft.common.items.TCFunctionalItems;

@EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public final class WandArchitectOverlay {
    /**
     * Caps how many positions the trade flood fill may mark as checked in one frame; once reached,
     * the loop stops even with work pending, so very large uniform surfaces preview only
     * partially.
     */
    private static final int MAX_PREVIEW_BLOCKS = 4096;

    private WandArchitectOverlay() {}

    @SubscribeEvent
    public static void onRenderHighlight(RenderHighlightEvent.Block event) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        Player player = minecraft.player;
        // Leaves the vanilla outline alone when there is no world or player, a screen is open, or
        // the GUI is hidden.
        if (level == null || player == null || minecraft.screen != null || minecraft.options.hideGui) {
            return;
        }
        ItemStack wandStack = player.getMainHandItem();
        if (!(wandStack.getItem() instanceof TCFunctionalItems.WandCastingItem wand)) {
            return;
        }
        ItemStack focusStack = wand.getFocus(wandStack);
        // A focus with no ARCHITECT level gets no preview, whatever its effect.
        if (!(focusStack.getItem() instanceof TCFunctionalItems.FocusItem focus)
                || FocusUpgrade.level(focusStack, FocusUpgrade.ARCHITECT) <= 0) {
            return;
        }
        BlockHitResult hit = event.getTarget();
        List<BlockPos> blocks;
        if (focus.effect() == TCFunctionalItems.FocusEffect.WARDING) {
            // The restoring flag depends only on whether the hit block already holds a warded
            // proxy entity; the warding logic uses it to choose its block set.
            boolean restoring = level.getBlockEntity(hit.getBlockPos()) instanceof WardedProxyBlockEntity;
            blocks = WardingFocusLogic.architectBlocks(level, hit.getBlockPos(), hit.getDirection(), player, wandStack, focusStack,
                    restoring);
        } else if (focus.effect() == TCFunctionalItems.FocusEffect.TRADE) {
            blocks = tradeBlocks(level, player, wandStack, focusStack, hit);
        } else {
            return;
        }
        if (blocks.isEmpty()) {
            return;
        }
        // Cancelling only after a non-empty list keeps the ordinary outline whenever there is
        // nothing to preview.
        event.setCanceled(true);
        ElementalShovelArchitectRenderer.renderOverlay(blocks, event.getCamera().getPosition(), player.tickCount);
    }

    private static List<BlockPos> tradeBlocks(ClientLevel level, Player player, ItemStack wandStack, ItemStack focusStack,
            BlockHitResult hit) {
        BlockPos origin = hit.getBlockPos();
        BlockState source = level.getBlockState(origin);
        if (!validTradeSource(level, source, origin)) {
            return List.of();
        }
        // The largest allowed half-extent is 3 plus 2 per ENLARGE level, so ENLARGE 2 gives 7.
        int maximum = 3 + FocusUpgrade.level(focusStack, FocusUpgrade.ENLARGE) * 2;
        net.minecraft.nbt.CompoundTag data = wandStack
                .getOrDefault(net.minecraft.core.component.DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.EMPTY)
                .copyTag();
        // Sizes are half-extents around the origin: a size of 3 admits offsets -3..3, a
        // seven-block span. The contains check separates a stored 0 from an absent key, since
        // getInt returns 0 for both.
        int sizeX = area(data.getInt("areax"), data.contains("areax"), maximum);
        int sizeY = area(data.getInt("areay"), data.contains("areay"), maximum);
        int sizeZ = area(data.getInt("areaz"), data.contains("areaz"), maximum);
        List<BlockPos> output = new ArrayList<>();
        Set<BlockPos> checked = new HashSet<>();
        ArrayDeque<BlockPos> pending = new ArrayDeque<>();
        pending.add(origin);
        while (!pending.isEmpty() && checked.size() < MAX_PREVIEW_BLOCKS) {
            BlockPos pos = pending.removeFirst();
            // checked.add returns false for repeats, so each position is handled once;
            // out-of-range positions are still added to checked and count toward
            // MAX_PREVIEW_BLOCKS.
            if (!checked.add(pos) || Math.abs(pos.getX() - origin.getX()) > sizeX
                    || Math.abs(pos.getY() - origin.getY()) > sizeY
                    || Math.abs(pos.getZ() - origin.getZ()) > sizeZ) {
                continue;
            }
            BlockState state = level.getBlockState(pos);
            // A candidate must match the origin's exact block state, including properties, be a
            // valid source, touch air or a non-solid block, and pass the player's build and use
            // permissions.
            if (!state.equals(source) || !validTradeSource(level, state, pos) || !isExposed(level, pos)
                    || !player.getAbilities().mayBuild || !level.mayInteract(player, pos)
                    || !player.mayUseItemAt(pos, hit.getDirection(), wandStack)) {
                continue;
            }
            output.add(pos.immutable());
            for (Direction direction : Direction.values()) {
                // Growth stays in the plane across the clicked face: hitting a top face (Y axis)
                // spreads only along X and Z, giving a single flat layer.
                if (direction.getAxis() != hit.getDirection().getAxis()) {
                    pending.addLast(pos.relative(direction));
                }
            }
        }
        return output;
    }

    /**
     * A stored value is clamped to 0..maximum; an absent key uses maximum. With maximum 5, a
     * stored 10 gives 5 and a stored -2 gives 0, which keeps that axis at the origin's coordinate.
     */
    private static int area(int value, boolean present, int maximum) {
        return present ? Math.max(0, Math.min(maximum, value)) : maximum;
    }

    private static boolean validTradeSource(ClientLevel level, BlockState state, BlockPos pos) {
        // Rejects air, blocks with negative destroy speed (unbreakable), anything with a block
        // entity, and any block whose registry path contains "taint".
        return !state.isAir() && state.getDestroySpeed(level, pos) >= 0.0F && level.getBlockEntity(pos) == null
                && !BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath().contains("taint");
    }

    /**
     * A block counts as exposed if any of its six neighbours is air or not solid-rendering; fully
     * enclosed blocks are left out of the preview.
     */
    private static boolean isExposed(ClientLevel level, BlockPos pos) {
        for (Direction direction : Direction.values()) {
            BlockPos neighbour = pos.relative(direction);
            BlockState state = level.getBlockState(neighbour);
            if (state.isAir() || !state.isSolidRender(level, neighbour)) {
                return true;
            }
        }
        return false;
    }
}
