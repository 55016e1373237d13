/*
 * Recognises and forms the infusion altar multiblock, a 3x3x3 cube with a pedestal at the bottom
 * centre and an infusion matrix at the top centre. The cube also needs arcane stone bricks on the
 * bottom corners, arcane stone on the middle corners, and air everywhere else. tryForm runs only
 * on the server, for a wand casting item held by a player who has the INFUSION research. It tries
 * every cube placement that contains the clicked block, and for the first one that matches and can
 * be paid for, form swaps the corner columns for pillar pairs, activates the matrix and plays a
 * sound.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.blockentities.InfusionMatrixBlockEntity;
import thaumcraft.common.blockentities.PedestalBlockEntity;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.network.LegacyNetworkEffects;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.research.TCResearchManager;

public final class InfusionAltarStructure {
    /**
     * Amount charged for each primal aspect on a single formation.
     */
    private static final int FORMATION_COST_CENTIVIS = 2_500;

    private InfusionAltarStructure() {}

    public static boolean tryForm(Level level, BlockPos clicked, Player player, ItemStack stack) {
        // Returning false on the client, for a non-wand item or without research lets the caller
        // treat the click as unhandled.
        if (!(level instanceof ServerLevel serverLevel)
                || !(stack.getItem() instanceof TCFunctionalItems.WandCastingItem wand)
                || !TCResearchManager.has(player, "INFUSION")) {
            return false;
        }
        // The minimum corner ranges from clicked-2 to clicked on each axis, giving 27 candidates
        // that all contain the clicked block. For example, clicking a matrix at (10,64,10) finds
        // the match at min (9,62,9), since the matrix sits at offset (1,2,1).
        for (int x = clicked.getX() - 2; x <= clicked.getX(); x++) {
            for (int y = clicked.getY() - 2; y <= clicked.getY(); y++) {
                for (int z = clicked.getZ() - 2; z <= clicked.getZ(); z++) {
                    BlockPos min = new BlockPos(x, y, z);
                    // Vis is spent only after a placement matches, and the first paid match ends
                    // the search. A failed payment lets the loop continue with later candidates.
                    if (matches(level, min) && consumeVis(player, stack, wand)) {
                        form(serverLevel, min);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean matches(Level level, BlockPos min) {
        for (int layer = 0; layer < 3; layer++) {
            for (int x = 0; x < 3; x++) {
                for (int z = 0; z < 3; z++) {
                    BlockPos pos = min.offset(x, layer, z);
                    // The centre column is x=1,z=1, and corners are the four columns where both x
                    // and z are off-centre. Every remaining position, including the middle of
                    // layer 1 and all edge columns, falls through to the air check.
                    boolean center = x == 1 && z == 1;
                    boolean corner = x != 1 && z != 1;
                    if (layer == 2 && center) {
                        if (!(level.getBlockEntity(pos) instanceof InfusionMatrixBlockEntity)) return false;
                    } else if (layer == 0 && center) {
                        if (!(level.getBlockEntity(pos) instanceof PedestalBlockEntity)) return false;
                    } else if (corner) {
                        // Top-layer corners must be exactly the air block, while the other
                        // non-corner positions accept anything isAir reports as air.
                        if (!level.getBlockState(pos).is(layer == 0 ? TCBlocks.ARCANE_STONE_BRICKS.get()
                                : layer == 1 ? TCBlocks.ARCANE_STONE.get() : Blocks.AIR)) return false;
                    } else if (!level.getBlockState(pos).isAir()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private static boolean consumeVis(Player player, ItemStack stack, TCFunctionalItems.WandCastingItem wand) {
        AspectList cost = new AspectList();
        for (Aspect aspect : Aspect.primals()) cost.add(aspect, FORMATION_COST_CENTIVIS);
        return wand.consumeVisCost(stack, player, cost, true, true);
    }

    private static void form(ServerLevel level, BlockPos min) {
        // Each row is {x offset, z offset, orientation}, naming a corner column and an orientation
        // inside the pillar's 2 to 5 range.
        int[][] data = {{0, 0, 2}, {0, 2, 3}, {2, 0, 4}, {2, 2, 5}};
        for (int[] entry : data) {
            BlockPos lower = min.offset(entry[0], 0, entry[1]);
            BlockPos upper = lower.above();
            // The lower half replaces the bottom-layer bricks and the upper half replaces the
            // middle-layer arcane stone. Flag 3 sends block updates and notifies clients.
            level.setBlock(lower, TCBlocks.INFUSION_PILLAR.get().defaultBlockState()
                    .setValue(InfusionPillarBlock.UPPER, false)
                    .setValue(InfusionPillarBlock.ORIENTATION, entry[2]), 3);
            level.setBlock(upper, TCBlocks.INFUSION_PILLAR.get().defaultBlockState()
                    .setValue(InfusionPillarBlock.UPPER, true)
                    .setValue(InfusionPillarBlock.ORIENTATION, entry[2]), 3);
            formationEffect(level, lower);
            formationEffect(level, upper);
        }
        BlockPos matrixPos = min.offset(1, 2, 1);
        // The matrix is activated only after all four pillars are placed.
        if (level.getBlockEntity(matrixPos) instanceof InfusionMatrixBlockEntity matrix) {
            matrix.activate();
        }
        level.playSound(null, min, SoundEvent.createVariableRangeEvent(
                ResourceLocation.fromNamespaceAndPath("thaumcraft", "wand")), SoundSource.BLOCKS, 1f, 1f);
    }

    private static void formationEffect(ServerLevel level, BlockPos pos) {
        LegacyNetworkEffects.blockSparkle(level, pos, 0xB680FF, 2);
        // Level event 2001 plays the block-break particles and sound for a stone brick state at
        // each new pillar half.
        level.levelEvent(2001, pos, Block.getId(Blocks.STONE_BRICKS.defaultBlockState()));
    }
}
