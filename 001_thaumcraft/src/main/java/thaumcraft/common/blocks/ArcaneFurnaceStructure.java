/*
 * Recognises a 3x3x3 block pattern around a wand click, charges the wand, and swaps the pattern
 * for a furnace core and casing blocks. It can also swap those blocks back. tryForm tries every
 * lowest corner that would put the clicked block inside the cube, asks matches for the output
 * side, pays the vis, and then calls form. form and dismantle both set a per-thread flag while
 * they place blocks. While that flag is set, any dismantle call made on the same thread returns
 * without acting. findCore can locate the core from any block of the cube, because every slot is
 * within one block of it on each axis.
 */
package thaumcraft.common.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.research.TCResearchManager;

public final class ArcaneFurnaceStructure
{
    /**
     * Charged twice, once as fire and once as earth, so forming costs 5000 of each aspect.
     */
    private static final int FORMATION_COST_CENTIVIS = 5000;
    /**
     * Per-thread rather than a plain static, so placement running on one thread does not suppress
     * dismantle on another; it starts false.
     */
    private static final ThreadLocal<Boolean> RESTORING = ThreadLocal.withInitial(() -> false);

    private ArcaneFurnaceStructure()
    {
    }

    public static boolean isRestoring()
    {
        return RESTORING.get();
    }

    /**
     * Returns true only after a pattern is found and paid for. Client levels, non-wand items and
     * players without the INFERNALFURNACE research return false at once.
     */
    public static boolean tryForm(Level level, BlockPos clicked, Player player, ItemStack wandStack)
    {
        if (!(level instanceof ServerLevel serverLevel)
                || !(wandStack.getItem() instanceof TCFunctionalItems.WandCastingItem wand)
                || !TCResearchManager.has(player, "INFERNALFURNACE"))
        {
            return false;
        }

        // Each axis of min runs from clicked-2 up to clicked, so all 27 cubes that contain the
        // clicked block are tried, lowest x first, then y, then z. Example: clicking (10,64,10)
        // tries min (8,62,8) first and min (10,64,10) last.
        for (int minX = clicked.getX() - 2; minX <= clicked.getX(); minX++)
        {
            for (int minY = clicked.getY() - 2; minY <= clicked.getY(); minY++)
            {
                for (int minZ = clicked.getZ() - 2; minZ <= clicked.getZ(); minZ++)
                {
                    BlockPos min = new BlockPos(minX, minY, minZ);
                    Direction output = matches(serverLevel, min);
                    // A match whose vis charge fails is skipped, and the scan goes on to the next
                    // candidate min.
                    if (output == null || !consumeFormationVis(player, wandStack, wand))
                    {
                        continue;
                    }
                    form(serverLevel, min, output);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks the cube whose lowest corner is min. It returns the direction of the single iron-bars
     * opening, or null on any mismatch or when no opening exists. Required layout: air above the
     * centre, lava at the centre, nether bricks in the four vertical corner columns, and obsidian
     * everywhere else, including the bottom centre. The one exception is a single side centre of
     * the middle layer, which may hold iron bars.
     */
    @Nullable
    public static Direction matches(Level level, BlockPos min)
    {
        Direction output = null;
        for (int y = 0; y < 3; y++)
        {
            for (int x = 0; x < 3; x++)
            {
                for (int z = 0; z < 3; z++)
                {
                    BlockPos pos = min.offset(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    final boolean center = x == 1 && z == 1;

                    if (y == 2 && center)
                    {
                        if (!state.isAir()) return null;
                        continue;
                    }

                    if (y == 1 && center)
                    {
                        if (!state.is(Blocks.LAVA)) return null;
                        continue;
                    }

                    if (y == 1 && isSideCenter(x, z) && state.is(Blocks.IRON_BARS))
                    {
                        final Direction candidate = directionFromCenter(x, z);
                        // A second iron-bars opening makes the output side ambiguous, so the whole
                        // cube fails.
                        if (output != null) return null;
                        output = candidate;
                        continue;
                    }

                    // Reached by every slot not handled above. Corners, where both x and z are 0
                    // or 2, need nether bricks. Edges, the bottom and top side centres, the bottom
                    // centre, and middle-layer side centres without bars all need obsidian.
                    final boolean corner = x != 1 && z != 1;
                    if (!state.is(corner ? Blocks.NETHER_BRICKS : Blocks.OBSIDIAN)) return null;
                }
            }
        }
        // Still null if no side centre held iron bars.
        return output;
    }

    private static boolean consumeFormationVis(Player player, ItemStack stack, TCFunctionalItems.WandCastingItem wand)
    {
        AspectList cost = new AspectList().add(Aspect.FIRE, FORMATION_COST_CENTIVIS).add(Aspect.EARTH, FORMATION_COST_CENTIVIS);
        return wand.consumeVisCost(stack, player, cost, true, true);
    }

    /**
     * Only called after matches succeeded, so output is always one of the four horizontal sides.
     * It writes the core, facing output, at the centre, leaves the air above it, and puts a casing
     * in every other slot. Each casing records its slot in PART and its layer in LAYER, which lets
     * dismantle rebuild the original block.
     */
    private static void form(ServerLevel level, BlockPos min, Direction output)
    {
        RESTORING.set(true);
        try
        {
            for (int y = 0; y < 3; y++)
            {
                for (int x = 0; x < 3; x++)
                {
                    for (int z = 0; z < 3; z++)
                    {
                        BlockPos pos = min.offset(x, y, z);
                        boolean center = x == 1 && z == 1;
                        if (y == 2 && center) continue;
                        if (y == 1 && center)
                        {
                            level.setBlock(pos, TCBlocks.ARCANE_FURNACE.get().defaultBlockState().setValue(ArcaneFurnaceBlock.FACING, output), Block.UPDATE_ALL);
                            continue;
                        }

                        // Example: x=2, z=0 gives part 3, a corner; x=1, z=1 on the bottom layer
                        // gives 5.
                        int part = part(x, z);
                        if (y == 1 && directionFromCenter(x, z) == output)
                        {
                            // Output opening (iron bars)
                            part = 10;
                        }
                        level.setBlock(pos, TCBlocks.ARCANE_FURNACE_CASING.get().defaultBlockState()
                                .setValue(ArcaneFurnaceCasingBlock.PART, part)
                                .setValue(ArcaneFurnaceCasingBlock.LAYER, y)
                                .setValue(ArcaneFurnaceCasingBlock.FACING, output), Block.UPDATE_ALL);
                    }
                }
            }
        }
        finally
        {
            // Cleared in finally, so an exception during placement cannot leave dismantle disabled
            // on this thread.
            RESTORING.set(false);
        }

        // Effects run only after all blocks are placed: one sound at the core and four enchant
        // particles at the centre of each of the 27 slots.
        level.playSound(null, min.offset(1, 1, 1), SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.BLOCKS, 1.0F, 1.0F);
        for (int y = 0; y < 3; y++)
        {
            for (int x = 0; x < 3; x++)
            {
                for (int z = 0; z < 3; z++)
                {
                    BlockPos pos = min.offset(x, y, z);
                    level.sendParticles(ParticleTypes.ENCHANT, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, 4, 0.35D, 0.35D, 0.35D, 0.0D);
                }
            }
        }
    }

    /**
     * core is the furnace core position. The -1..1 loops cover the same cube form wrote, because
     * the core sits in its middle layer. The core becomes air, each casing turns back into the
     * block its PART records, and any other block in the cube is left alone.
     */
    public static void dismantle(Level level, BlockPos core)
    {
        // The isRestoring check stops re-entry while this method or form is placing blocks.
        if (level.isClientSide || isRestoring()) return;
        RESTORING.set(true);
        try
        {
            for (int y = -1; y <= 1; y++)
            {
                for (int x = -1; x <= 1; x++)
                {
                    for (int z = -1; z <= 1; z++)
                    {
                        BlockPos pos = core.offset(x, y, z);
                        BlockState state = level.getBlockState(pos);
                        if (state.is(TCBlocks.ARCANE_FURNACE.get()))
                        {
                            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                        }
                        else if (state.is(TCBlocks.ARCANE_FURNACE_CASING.get()))
                        {
                            // Example: part 7 (x=0, z=2) becomes nether bricks, part 4 becomes
                            // obsidian, and the bottom centre's part 5 also becomes obsidian.
                            int part = state.getValue(ArcaneFurnaceCasingBlock.PART);
                            // 10 is the output opening; odd parts other than the middle (5) are corners
                            BlockState restored = part == 10
                                    ? Blocks.IRON_BARS.defaultBlockState()
                                    : (part % 2 == 1 && part != 5 ? Blocks.NETHER_BRICKS : Blocks.OBSIDIAN).defaultBlockState();
                            level.setBlock(pos, restored, Block.UPDATE_ALL);
                        }
                    }
                }
            }
        }
        finally
        {
            RESTORING.set(false);
        }
    }

    /**
     * Returns the first core found within one block of around on every axis, scanning y, then x,
     * then z from -1. Returns null when no core is there.
     */
    @Nullable
    public static BlockPos findCore(Level level, BlockPos around)
    {
        for (int y = -1; y <= 1; y++)
        {
            for (int x = -1; x <= 1; x++)
            {
                for (int z = -1; z <= 1; z++)
                {
                    BlockPos pos = around.offset(x, y, z);
                    if (level.getBlockState(pos).is(TCBlocks.ARCANE_FURNACE.get()))
                    {
                        return pos;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Maps x and z in 0..2 to 1..9 row by row along z. Corners get the odd values 1, 3, 7 and 9,
     * the centre gets 5, and the side centres get 2, 4, 6 and 8; dismantle relies on this split.
     */
    private static int part(int x, int z)
    {
        return z * 3 + x + 1;
    }

    private static boolean isSideCenter(int x, int z)
    {
        // True when exactly one coordinate is 1, which selects the four side centres (1,0), (1,2),
        // (0,1) and (2,1).
        return (x == 1) != (z == 1);
    }

    /**
     * Lower z is north and higher x is east, following Minecraft's axes; corners and the centre
     * give null.
     */
    @Nullable
    private static Direction directionFromCenter(int x, int z)
    {
        if (x == 1 && z == 0) return Direction.NORTH;
        if (x == 1 && z == 2) return Direction.SOUTH;
        if (x == 0 && z == 1) return Direction.WEST;
        if (x == 2 && z == 1) return Direction.EAST;
        return null;
    }
}
