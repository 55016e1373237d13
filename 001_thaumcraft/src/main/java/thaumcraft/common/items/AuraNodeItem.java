/*
 * Places aura nodes and configures each new node's block entity with the node type and
 * greatwood-heart flag fixed at construction. Once the normal placement succeeds, the server
 * initializes the node, sets the flag and records the node in the level's AuraNodeWorldData. The
 * same two fields choose the translation key used as the item's name.
 */
package thaumcraft.common.items;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import thaumcraft.api.nodes.NodeType;
import thaumcraft.common.blockentities.AuraNodeBlockEntity;
import thaumcraft.common.world.AuraNodeWorldData;

public class AuraNodeItem extends BlockItem {
    private final NodeType placedType;
    private final boolean greatwoodHeart;

    public AuraNodeItem(Block block, NodeType placedType, Properties properties) {
        // Plain nodes are built without the greatwood-heart flag.
        this(block, placedType, false, properties);
    }

    public AuraNodeItem(Block block, NodeType placedType, boolean greatwoodHeart, Properties properties) {
        super(block, properties);
        this.placedType = placedType;
        this.greatwoodHeart = greatwoodHeart;
    }

    public NodeType placedType() {
        return placedType;
    }

    public boolean placesGreatwoodHeart() {
        return greatwoodHeart;
    }

    @Override
    protected boolean placeBlock(BlockPlaceContext context, BlockState state) {
        boolean placed = super.placeBlock(context, state);
        // Runs only when placement succeeded and only on the server, so the client never
        // initializes or registers a node.
        if (placed && !context.getLevel().isClientSide) {
            BlockPos pos = context.getClickedPos();
            BlockEntity blockEntity = context.getLevel().getBlockEntity(pos);
            if (blockEntity instanceof AuraNodeBlockEntity node) {
                // Initialization and the heart flag are applied before rememberNode, which then
                // receives the configured node.
                node.initializeCreativeNode(context.getLevel().random, context.getLevel(), pos, placedType);
                if (greatwoodHeart) node.setGreatwoodHeart(true);
                if (context.getLevel() instanceof ServerLevel serverLevel) {
                    AuraNodeWorldData.get(serverLevel).rememberNode(pos, node);
                }
            }
        }
        return placed;
    }

    @Override
    public String getDescriptionId() {
        // The heart flag takes precedence over the node type in the name.
        if (greatwoodHeart) return "item.thaumcraft.greatwood_heart_aura_node";
        return switch (placedType) {
            case UNSTABLE -> "item.thaumcraft.unstable_aura_node";
            case DARK -> "item.thaumcraft.dark_aura_node";
            case TAINTED -> "item.thaumcraft.tainted_aura_node";
            case HUNGRY -> "item.thaumcraft.hungry_aura_node";
            case PURE -> "item.thaumcraft.pure_aura_node";
            // Any NodeType not listed uses the generic aura node key.
            default -> "item.thaumcraft.aura_node";
        };
    }

    @Override
    public String getDescriptionId(ItemStack stack) {
        // Stack data never affects the name, so every stack of this item shares one key.
        return getDescriptionId();
    }
}
