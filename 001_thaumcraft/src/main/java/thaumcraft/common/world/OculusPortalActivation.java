/*
 * Opens an eldritch portal on the server. The player must have OCULUS research, and the altar must
 * be closed, hold exactly four eyes and have a dark aura node directly above it. Activation
 * reserves an Outer Lands maze for that spot, takes 100 of each of six aspects from the wand,
 * marks the altar open and replaces the node with the portal block. reserveMaze performs only the
 * reservation step.
 */
package thaumcraft.common.world;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.nodes.NodeType;
import thaumcraft.common.blockentities.AuraNodeBlockEntity;
import thaumcraft.common.blockentities.EldritchAltarBlockEntity;
import thaumcraft.common.blockentities.EldritchPortalBlockEntity;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCParticles;
import thaumcraft.common.research.TCResearchManager;
import thaumcraft.common.worldgen.OuterLandsMazeGenerator;

public final class OculusPortalActivation {
    private OculusPortalActivation() {}

    /**
     * Returns false on the client or when the Outer Lands level is not present. Otherwise it
     * returns true once the reservation has been requested for the block above the altar.
     */
    public static boolean reserveMaze(Level level, BlockPos altarPos) {
        if (!(level instanceof ServerLevel source)) return false;
        ServerLevel outer = source.getServer().getLevel(EldritchPortalBlockEntity.OUTER_LANDS);
        if (outer == null) return false;
        OuterLandsMazeGenerator.ensureReservation(outer, source.dimension(), altarPos.above());
        return true;
    }

    /**
     * Looks up the Outer Lands level and delegates, returning false when that level is not
     * present.
     */
    public static boolean tryActivate(Level level, BlockPos altarPos, Player player, ItemStack wandStack, TCFunctionalItems.WandCastingItem wand) {
        if (!(level instanceof ServerLevel source)) return false;
        ServerLevel outer = source.getServer().getLevel(EldritchPortalBlockEntity.OUTER_LANDS);
        return outer != null && tryActivate(source, outer, altarPos, player, wandStack, wand);
    }

    public static boolean tryActivate(ServerLevel source, ServerLevel outer, BlockPos altarPos, Player player,
            ItemStack wandStack, TCFunctionalItems.WandCastingItem wand) {
        // Checks run cheapest first: research, then the altar's block entity, then its eye count
        // and open state.
        if (!TCResearchManager.has(player, "OCULUS")
                || !(source.getBlockEntity(altarPos) instanceof EldritchAltarBlockEntity altar)
                || altar.eyes() != 4 || altar.isOpen()) return false;

        BlockPos portalPos = altarPos.above();
        if (!(source.getBlockEntity(portalPos) instanceof AuraNodeBlockEntity node) || node.getNodeType() != NodeType.DARK) return false;
        // The reservation is made before vis is charged, so it still happens when the wand cannot
        // pay.
        OuterLandsMazeGenerator.ensureReservation(outer, source.dimension(), portalPos);
        AspectList cost = primalCost();
        // consumeVisCost is called twice, first with its fourth argument false and then with it
        // true. The second call runs only if the first returned true.
        if (!wand.consumeVisCost(wandStack, player, cost, false, true)
                || !wand.consumeVisCost(wandStack, player, cost, true, true)) return false;

        altar.setOpen(true);
        // Flag 3 both updates neighbors and sends the change to clients.
        source.setBlock(portalPos, TCBlocks.ELDRITCH_PORTAL.get().defaultBlockState(), 3);
        source.playSound(null, altarPos, SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("thaumcraft", "wand")), SoundSource.BLOCKS, 1F, 1F);
        source.sendParticles(TCParticles.FOLLOWING_SPARKLE.get(), portalPos.getX() + 0.5D, portalPos.getY() + 0.5D,
                portalPos.getZ() + 0.5D, 24, 0.35D, 0.45D, 0.35D, 0.04D);
        return true;
    }

    /**
     * The cost is 100 each of Air, Fire, Earth, Water, Order and Entropy, 600 in total.
     */
    private static AspectList primalCost() {
        return new AspectList().add(Aspect.AIR, 100).add(Aspect.FIRE, 100).add(Aspect.EARTH, 100)
                .add(Aspect.WATER, 100).add(Aspect.ORDER, 100).add(Aspect.ENTROPY, 100);
    }
}
