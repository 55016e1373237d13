// Stand-in for Minecraft's ItemBlockRenderTypes: the chunk render type chosen per block and per fluid (solid by default).
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;

public final class ItemBlockRenderTypes {
    /**
     * Starts empty, unlike Minecraft, which pre-fills its cutout and translucent blocks such as
     * glass and leaves.
     */
    private static final Map<Block, RenderType> TYPE_BY_BLOCK = new HashMap<>();
    private static final Map<Fluid, RenderType> TYPE_BY_FLUID = new HashMap<>();

    private ItemBlockRenderTypes() {}

    public static void setRenderLayer(Block block, RenderType type) {
        TYPE_BY_BLOCK.put(block, type);
    }

    public static void setRenderLayer(Fluid fluid, RenderType type) {
        TYPE_BY_FLUID.put(fluid, type);
    }

    public static RenderType getChunkRenderType(BlockState state) {
        return TYPE_BY_BLOCK.getOrDefault(state.getBlock(), RenderType.solid());
    }

}
