/*
 * Turns a crucible topped by two stacked alchemical constructs into a two-block thaumatorium when
 * a player uses a casting wand on it. tryForm checks the side, the item and the research, then
 * finds the lower construct through findBase and matches. It charges the wand's vis and only after
 * that replaces both constructs and plays sound and particles.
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

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.research.TCResearchManager;

/**
 * Forms the 2-high Thaumatorium from two Alchemical Constructs stacked on a
 * crucible, consuming the formation vis.
 */
public final class ThaumatoriumStructure {
    /**
     * Multiplier for each aspect amount in the formation cost.
     */
    private static final int CENTIVIS = 100;

    private ThaumatoriumStructure() {
    }

    public static boolean tryForm(Level level, BlockPos clicked, Player player, ItemStack wandStack,
                                  Direction clickedFace) {
        // Any case other than server side, a casting wand and the THAUMATORIUM research returns
        // false without changing anything.
        if (!(level instanceof ServerLevel serverLevel)
                || !(wandStack.getItem() instanceof TCFunctionalItems.WandCastingItem wand)
                || !TCResearchManager.has(player, "THAUMATORIUM")) {
            return false;
        }
        BlockPos base = findBase(level, clicked);
        // Vis is charged only once a valid structure is found, and nothing is placed if charging
        // fails.
        if (base == null || !consumeFormationVis(player, wandStack, wand)) {
            return false;
        }
        // A side click sets the facing directly; a top or bottom click turns the block toward the
        // player.
        Direction facing = clickedFace.getAxis().isHorizontal() ? clickedFace
                : player.getDirection().getOpposite();
        // Flag 3 updates neighbours and sends the change to clients.
        level.setBlock(base, TCBlocks.THAUMATORIUM.get().defaultBlockState()
                .setValue(ThaumatoriumBlock.FACING, facing), 3);
        level.setBlock(base.above(), TCBlocks.THAUMATORIUM_TOP.get().defaultBlockState(), 3);
        serverLevel.playSound(null, base, SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.BLOCKS, 1.0F, 1.0F);
        for (BlockPos pos : new BlockPos[]{base, base.above()}) {
            serverLevel.sendParticles(ParticleTypes.ENCHANT, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                    18, 0.4, 0.4, 0.4, 0.0);
        }
        return true;
    }

    public static boolean matches(Level level, BlockPos base) {
        // The loaded-chunk checks come first so the state reads below and above never touch an
        // unloaded chunk; the crucible sits under base and constructs sit at base and base plus
        // one.
        return level.hasChunkAt(base.below()) && level.hasChunkAt(base.above())
                && level.getBlockState(base.below()).is(TCBlocks.CRUCIBLE.get())
                && level.getBlockState(base).is(TCBlocks.ALCHEMICAL_CONSTRUCT.get())
                && level.getBlockState(base.above()).is(TCBlocks.ALCHEMICAL_CONSTRUCT.get());
    }

    /** Returns the base position when either the clicked block or the one below it is the lower construct. */
    @Nullable
    public static BlockPos findBase(Level level, BlockPos clicked) {
        if (matches(level, clicked)) {
            // An immutable copy, so a mutable position passed in cannot change the returned one
            // later.
            return clicked.immutable();
        }
        BlockPos below = clicked.below();
        return matches(level, below) ? below.immutable() : null;
    }

    private static boolean consumeFormationVis(Player player, ItemStack stack, TCFunctionalItems.WandCastingItem wand) {
        // Totals 1500 fire, 3000 order and 3000 water.
        AspectList cost = new AspectList()
                .add(Aspect.FIRE, CENTIVIS * 15)
                .add(Aspect.ORDER, CENTIVIS * 30)
                .add(Aspect.WATER, CENTIVIS * 30);
        return wand.consumeVisCost(stack, player, cost, true, true);
    }
}
