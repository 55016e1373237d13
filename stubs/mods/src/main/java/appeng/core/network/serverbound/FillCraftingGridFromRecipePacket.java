// Stand-in for AE2's FillCraftingGridFromRecipePacket: asks the server to fill the open crafting grid from a recipe.
package appeng.core.network.serverbound;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import appeng.api.config.Actionable;
import appeng.api.inventories.InternalInventory;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.storage.MEStorage;
import appeng.helpers.ICraftingGridMenu;
import appeng.menu.me.common.MEStorageMenu;

public record FillCraftingGridFromRecipePacket(ResourceLocation recipeId, NonNullList<ItemStack> ingredientTemplates,
        boolean craftMissing) implements CustomPacketPayload {
    public static final Type<FillCraftingGridFromRecipePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("ae2", "fill_crafting_grid_from_recipe"));
    public static final StreamCodec<RegistryFriendlyByteBuf, FillCraftingGridFromRecipePacket> STREAM_CODEC = StreamCodec.of((buf, p) -> {
        buf.writeBoolean(p.recipeId != null);
        if (p.recipeId != null) {
            ResourceLocation.STREAM_CODEC.encode(buf, p.recipeId);
        }
        FriendlyByteBuf.writeVarInt(buf, p.ingredientTemplates.size());
        p.ingredientTemplates.forEach(stack -> ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, stack));
        buf.writeBoolean(p.craftMissing);
    }, buf -> {
        ResourceLocation id = buf.readBoolean() ? ResourceLocation.STREAM_CODEC.decode(buf) : null;
        NonNullList<ItemStack> templates = NonNullList.withSize(FriendlyByteBuf.readVarInt(buf), ItemStack.EMPTY);
        for (int i = 0; i < templates.size(); i++) {
            templates.set(i, ItemStack.OPTIONAL_STREAM_CODEC.decode(buf));
        }
        return new FillCraftingGridFromRecipePacket(id, templates, buf.readBoolean());
    });

    @Override
    public Type<FillCraftingGridFromRecipePacket> type() {
        return TYPE;
    }

    /**
     * On the server: puts what the grid held back into the network (or the player), then takes one of each template
     * from the network, else from the player's inventory; what neither has is asked to be crafted when craftMissing.
     */
    public void handleOnServer(IPayloadContext context) {
        // The recipe id is never read here: each slot takes its template item by exact match,
        // where AE2 looks the recipe up so that any of an ingredient's alternatives can fill the
        // slot.
        Player player = context.player();
        if (!(player.containerMenu instanceof MEStorageMenu menu) || !(menu instanceof ICraftingGridMenu gridMenu)) {
            return;
        }
        InternalInventory grid = gridMenu.getCraftingMatrix();
        MEStorage storage = menu.getHost().getInventory();
        IActionSource src = menu.getActionSource();
        List<ICraftingGridMenu.AutoCraftEntry> missing = new ArrayList<>();
        for (int i = 0; i < grid.size(); i++) {
            ItemStack old = grid.getStackInSlot(i);
            if (!old.isEmpty()) {
                old.shrink((int) storage.insert(AEItemKey.of(old), old.getCount(), Actionable.MODULATE, src));
                player.getInventory().placeItemBackInInventory(old);
                grid.setItemDirect(i, ItemStack.EMPTY);
            }
            ItemStack template = i < ingredientTemplates.size() ? ingredientTemplates.get(i) : ItemStack.EMPTY;
            if (template.isEmpty()) {
                continue;
            }
            int own = player.getInventory().findSlotMatchingItem(template);
            if (storage.extract(AEItemKey.of(template), 1, Actionable.MODULATE, src) == 1) {
                grid.setItemDirect(i, template.copyWithCount(1));
            } else if (own >= 0) {
                grid.setItemDirect(i, player.getInventory().removeItem(own, 1));
            } else if (craftMissing) {
                missing.add(new ICraftingGridMenu.AutoCraftEntry(AEItemKey.of(template), 1));
            }
        }
        if (!missing.isEmpty()) {
            gridMenu.startAutoCrafting(missing);
        }
    }
}
