package garlebex.integration.jei;

import java.util.List;
import java.util.Optional;

import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import thaumcraft.integration.jei.JeiArcaneRecipe;
import thaumcraft.integration.jei.ThaumcraftJeiPlugin;

import garlebex.common.container.ContainerKnowledgeInscriber;
import garlebex.common.network.KnowledgeInscriberGhostSlotPacket;
import garlebex.init.ModMenuTypes;

/**
 * Moves a JEI arcane recipe into the knowledge inscriber's ghost grid: each of the nine grid slots
 * gets one of the first alternative of its input (or is cleared), on the client and through
 * {@link KnowledgeInscriberGhostSlotPacket} on the server. No items are taken from the player.
 */
public class KnowledgeInscriberArcaneRecipeTransfer implements IRecipeTransferHandler<ContainerKnowledgeInscriber, JeiArcaneRecipe> {

    private final IRecipeTransferHandlerHelper helper;

    public KnowledgeInscriberArcaneRecipeTransfer(IRecipeTransferHandlerHelper helper) {
        this.helper = helper;
    }

    @Override
    public Class<? extends ContainerKnowledgeInscriber> getContainerClass() {
        return ContainerKnowledgeInscriber.class;
    }

    @Override
    public Optional<MenuType<ContainerKnowledgeInscriber>> getMenuType() {
        return Optional.of(ModMenuTypes.KNOWLEDGE_INSCRIBER.get());
    }

    @Override
    public RecipeType<JeiArcaneRecipe> getRecipeType() {
        return ThaumcraftJeiPlugin.ARCANE;
    }

    @Override
    public IRecipeTransferError transferRecipe(ContainerKnowledgeInscriber container, JeiArcaneRecipe recipe,
                                               IRecipeSlotsView recipeSlots, Player player, boolean maxTransfer, boolean doTransfer) {
        List<List<ItemStack>> inputs = recipe.inputs();
        // The grid is 3x3; a recipe with more inputs cannot be laid out.
        if (inputs.size() > 9) {
            return helper.createInternalError();
        }
        if (!doTransfer) {
            return null;
        }
        for (int i = 0; i < 9; i++) {
            List<ItemStack> alternatives = i < inputs.size() ? inputs.get(i) : null;
            ItemStack stack = alternatives == null || alternatives.isEmpty() ? ItemStack.EMPTY : alternatives.get(0).copyWithCount(1);
            int slot = ContainerKnowledgeInscriber.GRID_START + i;
            container.slots.get(slot).set(stack);
            PacketDistributor.sendToServer(new KnowledgeInscriberGhostSlotPacket(container.containerId, slot, stack));
        }
        return null;
    }
}
