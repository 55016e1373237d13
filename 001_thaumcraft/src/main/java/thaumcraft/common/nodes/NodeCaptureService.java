package thaumcraft.common.nodes;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.StainedGlassBlock;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.nodes.NodeModifier;
import thaumcraft.api.nodes.NodeType;
import thaumcraft.common.blockentities.AuraNodeBlockEntity;
import thaumcraft.common.blockentities.NodeJarBlockEntity;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.research.TCResearchManager;
import thaumcraft.common.world.AuraNodeWorldData;

/**
 * Captures an aura node into a node jar: matches the glass and slab
 * structure around the node, deducts the wand vis cost and replaces the
 * 3x4x3 structure with a jar carrying the node's state.
 */
public final class NodeCaptureService {

    /** Centivis of every primal needed for a capture. */
    public static final int CAPTURE_COST = 7000;

    private NodeCaptureService() {
    }

    /**
     * Uses a casting wand on a block of the capture structure to turn the
     * node inside into a node jar. Requires {@code NODEJAR} research and
     * enough wand vis.
     *
     * @return {@code true} when the node was captured, {@code false} otherwise
     */
    public static boolean tryCapture(ServerLevel level, BlockPos clicked, Player player,
                                     ItemStack wandStack) {
        // The wand check and the research check run before any world scan, so a failing player
        // costs no block lookups.
        if (!(wandStack.getItem() instanceof TCFunctionalItems.WandCastingItem wand)
                || !TCResearchManager.has(player, "NODEJAR")) {
            return false;
        }
        BlockPos nodePos = findNodeInStructure(level, clicked);
        if (nodePos == null
                || !(level.getBlockEntity(nodePos) instanceof AuraNodeBlockEntity node)
                || node.isEnergized()) {
            return false;
        }
        AspectList cost = captureCost();
        // The first call is a simulation pass and the second call applies the cost. Running the
        // check first means the wand is charged only when the full cost is available.
        if (!wand.consumeVisCost(wandStack, player, cost, false, true)) {
            return false;
        }
        if (!wand.consumeVisCost(wandStack, player, cost, true, true)) {
            return false;
        }
        // The roll is drawn here, so degradedModifier stays free of randomness.
        complete(level, nodePos, node, level.random.nextFloat());
        level.playSound(null, nodePos, SoundEvent.createVariableRangeEvent(
                ResourceLocation.fromNamespaceAndPath("thaumcraft", "wand")),
                SoundSource.BLOCKS, 1.0F, 1.0F);
        level.sendParticles(ParticleTypes.ENCHANT,
                nodePos.getX() + 0.5D, nodePos.getY() + 0.5D, nodePos.getZ() + 0.5D,
                20, 0.6D, 0.9D, 0.6D, 0.02D);
        return true;
    }

    /**
     * Replaces a node with a node jar carrying the node's current vis, base,
     * type, modifier and id, without touching the surrounding blocks.
     * Returns {@code false} when the position is not a node.
     */
    public static boolean captureDirectly(ServerLevel level, BlockPos nodePos) {
        // A direct capture keeps the node's own base and modifier unchanged. A structure capture
        // resets the base to the current vis and rolls modifier loss.
        if (!(level.getBlockEntity(nodePos) instanceof AuraNodeBlockEntity node)) {
            return false;
        }
        AspectList current = node.getAspects();
        AspectList base = node.getAspectsBase();
        NodeModifier modifier = node.getNodeModifier();
        String id = node.getNodeId();
        NodeType type = node.getNodeType();
        // The world data forgets the node before the block is replaced.
        AuraNodeWorldData.get(level).forgetNode(nodePos);
        level.setBlock(nodePos, TCBlocks.NODE_IN_A_JAR.get().defaultBlockState(), 3);
        // If the jar block entity is missing, the node is already gone and the call still returns
        // false.
        if (!(level.getBlockEntity(nodePos) instanceof NodeJarBlockEntity jar)) {
            return false;
        }
        jar.setNodeSnapshot(current, base, type, modifier, id);
        level.playSound(null, nodePos, SoundEvents.GLASS_PLACE, SoundSource.BLOCKS, 1.0F, 0.75F);
        level.sendParticles(ParticleTypes.ENCHANT,
                nodePos.getX() + 0.5D, nodePos.getY() + 0.5D, nodePos.getZ() + 0.5D,
                32, 0.55D, 0.7D, 0.55D, 0.04D);
        return true;
    }

    /**
     * The clicked block may be any block of the structure; scans the 3x3
     * columns from one block above the clicked block down to three blocks below it and
     * returns the first unenergized node whose structure matches.
     */
    public static BlockPos findNodeInStructure(ServerLevel level, BlockPos clicked) {
        // The clicked block may be anywhere from the slab layer down to the bottom glass layer.
        // The node can therefore sit from 3 below it to 1 above it, within one block horizontally.
        // Scan order decides which node wins when several match.
        for (BlockPos candidate : BlockPos.betweenClosed(
                clicked.offset(-1, -3, -1), clicked.offset(1, 1, 1))) {
            if (level.getBlockEntity(candidate) instanceof AuraNodeBlockEntity node
                    && !node.isEnergized() && fits(level, candidate)) {
                // betweenClosed reuses one mutable position, so the match must be copied before it
                // is returned.
                return candidate.immutable();
            }
        }
        return null;
    }

    /**
     * Structure match: the layer two above the node is wooden slabs, the rest
     * of the 3x4x3 volume is glass or stained glass, and the center is the
     * unenergized node.
     */
    public static boolean fits(ServerLevel level, BlockPos nodePos) {
        // y runs from -1 to 2: one glass layer below the node, the node's own layer, one glass
        // layer above, then the slab layer. That gives 36 positions.
        for (int y = -1; y <= 2; y++) {
            for (int x = -1; x <= 1; x++) {
                for (int z = -1; z <= 1; z++) {
                    BlockPos pos = nodePos.offset(x, y, z);
                    // The slab layer's center must also be a slab. Only the node's center position
                    // is exempt from the glass check.
                    if (y == 2) {
                        if (!level.getBlockState(pos).is(BlockTags.WOODEN_SLABS)) {
                            return false;
                        }
                    } else if (y == 0 && x == 0 && z == 0) {
                        if (!(level.getBlockEntity(pos) instanceof AuraNodeBlockEntity node)
                                || node.isEnergized()) {
                            return false;
                        }
                    } else if (!isCaptureGlass(level.getBlockState(pos))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private static boolean isCaptureGlass(BlockState state) {
        return state.is(Blocks.GLASS) || state.getBlock() instanceof StainedGlassBlock;
    }

    /**
     * Rolls the stability loss of a capture: 25% of the time the
     * modifier survives, otherwise it degrades (none -> PALE,
     * BRIGHT -> none, PALE -> FADING). The roll is a parameter so
     * the distribution is deterministic under test.
     */
    public static NodeModifier degradedModifier(NodeModifier original, float roll) {
        // A roll in [0.75, 1) keeps the modifier. Rolls below 0.75 always degrade. FADING has
        // nowhere lower to go and stays FADING.
        if (roll >= 0.75F) {
            return original;
        }
        return switch (original) {
            case null -> NodeModifier.PALE;
            case BRIGHT -> null;
            case PALE -> NodeModifier.FADING;
            case FADING -> NodeModifier.FADING;
        };
    }

    /** 7000 centivis of every primal. */
    public static AspectList captureCost() {
        AspectList cost = new AspectList();
        for (Aspect aspect : Aspect.primals()) {
            // 7000 centivis is 70 vis of each primal.
            cost.add(aspect, CAPTURE_COST);
        }
        return cost;
    }

    /** Every position of the 3x4x3 structure, the node included. */
    private static void forEachStructureBlock(BlockPos nodePos, Consumer<BlockPos> action) {
        for (int y = -1; y <= 2; y++) {
            for (int x = -1; x <= 1; x++) {
                for (int z = -1; z <= 1; z++) {
                    action.accept(nodePos.offset(x, y, z));
                }
            }
        }
    }

    private static void complete(ServerLevel level, BlockPos nodePos,
                                 AuraNodeBlockEntity node,
                                 float stabilityRoll) {
        // The vis list is read before the structure is cleared, since clearing includes the node's
        // own position.
        AspectList current = node.getAspects();
        NodeModifier modifier = degradedModifier(node.getNodeModifier(), stabilityRoll);
        String id = node.getNodeId();
        NodeType type = node.getNodeType();

        // Clear the whole structure including the node, then place the jar
        // in the node's position; the jar's base is a copy of the current vis.
        forEachStructureBlock(nodePos, pos -> level.setBlock(pos,
                Blocks.AIR.defaultBlockState(), 3));
        AuraNodeWorldData.get(level).forgetNode(nodePos);
        level.setBlock(nodePos, TCBlocks.NODE_IN_A_JAR.get().defaultBlockState(), 3);
        if (level.getBlockEntity(nodePos) instanceof NodeJarBlockEntity jar) {
            // Base and current vis share values but are separate lists, so later changes to one do
            // not affect the other. The node's previous base is discarded.
            jar.setNodeSnapshot(current, current.copy(), type, modifier, id);
        }
    }
}
