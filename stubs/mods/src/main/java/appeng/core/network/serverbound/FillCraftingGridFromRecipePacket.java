// Stand-in for AE2's FillCraftingGridFromRecipePacket: asks the server to fill the open crafting grid from a recipe.
package appeng.core.network.serverbound;

import net.minecraft.core.NonNullList;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public record FillCraftingGridFromRecipePacket(ResourceLocation recipeId, NonNullList<ItemStack> ingredientTemplates,
        boolean craftMissing) implements CustomPacketPayload {
    public static final Type<FillCraftingGridFromRecipePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("ae2", "fill_crafting_grid_from_recipe"));

    @Override
    public Type<FillCraftingGridFromRecipePacket> type() {
        return TYPE;
    }
}
