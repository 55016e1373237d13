/*
 * Runs the knowledge inscriber and the JEI plug-in against the server and player that GBLaunch
 * shares. The first test moves an arcane recipe into the inscriber through JEI's transfer. It then
 * presses the inscriber's single menu button twice: the first press saves the recipe onto the core
 * as a pattern, and the second press deletes it. The second test loads only ThEJeiPlugin into a
 * bare PluginRegistrations and checks its aspects, names, tooltips and arcane transfers. It then
 * drags a stack onto the inscriber's grid through the ghost handler. Both tests open their
 * inscriber through openInscriber, each at its own position.
 */
package garlebex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import appeng.core.definitions.AEItems;

import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.library.PluginRegistrations;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.research.TCResearchManager;
import thaumcraft.integration.jei.JeiArcaneRecipe;
import thaumcraft.integration.jei.ThaumcraftJeiPlugin;

import garlebex.common.container.ContainerKnowledgeInscriber;
import garlebex.common.container.GuiKnowledgeInscriber;
import garlebex.common.inventory.HandlerKnowledgeCore;
import garlebex.init.ModBlocks;
import garlebex.init.ModItems;
import garlebex.integration.jei.AspectIngredientType;
import garlebex.integration.jei.KnowledgeInscriberArcaneRecipeTransfer;
import garlebex.integration.jei.ThEJeiPlugin;

/**
 * The knowledge inscriber records an arcane recipe, moved in from JEI, as a pattern on the knowledge core (J12, J13);
 * the JEI plug-in lists every aspect as an ingredient and lays an item dragged from JEI into the inscriber's grid (J26).
 */
class KnowledgeJobsTest {

    /**
     * Whatever stood at pos is replaced by the inscriber, which is then clicked on its top face
     * with an empty hand. The cast holds only if that click left the player in the inscriber's
     * menu.
     */
    private static ContainerKnowledgeInscriber openInscriber(ServerPlayer player, BlockPos pos) throws Exception {
        ServerLevel level = GBLaunch.level();
        level.setBlock(pos, ModBlocks.KNOWLEDGE_INSCRIBER.get().defaultBlockState(), 3);
        player.gameMode.useItemOn(player, level, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        return (ContainerKnowledgeInscriber) player.containerMenu;
    }

    @Test
    void aJeiArcaneRecipeLaidIntoTheGhostGridIsSavedOntoTheCoreAndThenDeleted() throws Exception {
        ServerPlayer player = GBLaunch.player();
        // The recipe below names ESSENTIASTORAGE as its research, and the player has finished that
        // research before the transfer.
        TCResearchManager.complete(player, "ESSENTIASTORAGE");
        ContainerKnowledgeInscriber menu = openInscriber(player, new BlockPos(8000, 64, 0));
        // The core is set straight into its slot, with no click and nothing carried.
        menu.getSlot(ContainerKnowledgeInscriber.CORE_SLOT).set(new ItemStack(ModItems.KNOWLEDGE_CORE.get()));

        ItemStack wisp = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("thaumcraft", "wisp_essence")));
        ItemStack certus = AEItems.CERTUS_QUARTZ_CRYSTAL.stack();
        ItemStack processor = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("ae2", "logic_processor")));
        List<List<ItemStack>> inputs = new ArrayList<>();
        // There are nine cells: wisp in cells 0 and 8, certus in 1, 3, 5 and 7, the processor in
        // 4, and empties in 2 and 6. An empty stack becomes an empty list, so that cell has no
        // ingredient at all rather than an empty one.
        for (ItemStack input : new ItemStack[] {wisp, certus, ItemStack.EMPTY, certus, processor, certus, ItemStack.EMPTY, certus, wisp}) {
            inputs.add(input.isEmpty() ? List.of() : List.of(input));
        }
        JeiArcaneRecipe recipe = new JeiArcaneRecipe(ResourceLocation.fromNamespaceAndPath("garlebex", "component"), inputs,
                new ItemStack(ModItems.STORAGE_COMPONENT_1K.get()), new AspectList(), "ESSENTIASTORAGE", false);
        // The transfer is made for real (the last argument is true) with no slots view, straight
        // onto the open menu.
        new KnowledgeInscriberArcaneRecipeTransfer(new PluginRegistrations()).transferRecipe(menu, recipe, null, player, false, true);
        // The menu is synchronised after the transfer and before its save state is read.
        menu.broadcastChanges();
        assertEquals(ContainerKnowledgeInscriber.CoreSaveState.Enabled_Save, menu.getCurrentSaveState());

        // With the state at Enabled_Save, button 0 stores one pattern whose output is the 1k
        // component; the state then turns to Enabled_Delete, so the same button now deletes.
        assertTrue(menu.clickMenuButton(player, 0));
        ItemStack core = menu.getSlot(ContainerKnowledgeInscriber.CORE_SLOT).getItem();
        List<ItemStack> outputs = new HandlerKnowledgeCore(core).getStoredOutputs();
        assertEquals(1, outputs.size());
        assertTrue(outputs.get(0).is(ModItems.STORAGE_COMPONENT_1K.get()));
        assertEquals(ContainerKnowledgeInscriber.CoreSaveState.Enabled_Delete, menu.getCurrentSaveState());

        // A new handler is built on the same core stack, so it reads back what the second press
        // left there.
        assertTrue(menu.clickMenuButton(player, 0));
        assertTrue(new HandlerKnowledgeCore(core).getPatterns().isEmpty());
    }

    @SuppressWarnings("unchecked")
    @Test
    void theJeiPluginListsEveryAspectAndLaysADraggedItemIntoTheInscriberGrid() throws Exception {
        PluginRegistrations jei = new PluginRegistrations();
        jei.load(List.of(new ThEJeiPlugin()));
        // An empty error list means the plug-in registered without throwing.
        assertEquals(List.of(), jei.errors);
        // Each entry of Aspect.aspects is expected to give exactly one registered ingredient.
        assertEquals(Aspect.aspects.size(), jei.ingredients.get(AspectIngredientType.INSTANCE).size());
        // JEI knows each aspect by its id, names it and gives its components in the tooltip (J26).
        assertEquals("Ignis", jei.ingredientList.get("thaumcraft:ignis").displayName());
        // The first tooltip line is the aspect's name; the second joins its two components with "
        // + ".
        assertEquals(List.of("Light", "Aer + Ignis"), jei.ingredientList.get("thaumcraft:light").tooltip());
        // Exactly two transfer handlers are expected under the arcane category's uid.
        assertEquals(2, jei.transfers.get(ThaumcraftJeiPlugin.ARCANE.getUid()).size());

        ServerPlayer player = GBLaunch.player();
        // The z of 4 keeps this inscriber from replacing the first test's inscriber at z 0.
        ContainerKnowledgeInscriber menu = openInscriber(player, new BlockPos(8000, 64, 4));
        // The screen is built directly over the server-side menu without being opened, which is
        // enough for the ghost handler.
        GuiKnowledgeInscriber screen = new GuiKnowledgeInscriber(menu, player.getInventory(), Component.empty());
        var handler = (IGhostIngredientHandler<GuiKnowledgeInscriber>) jei.guiHandlers.get(GuiKnowledgeInscriber.class).get(0);
        ItemStack dragged = new ItemStack(Items.DIAMOND, 3);
        // One target is returned for each of the nine grid slots.
        List<IGhostIngredientHandler.Target<ItemStack>> targets = handler.getTargetsTyped(screen, () -> dragged, true);
        assertEquals(9, targets.size());
        // Target 4 is grid slot GRID_START + 4. Dropping the 3 diamonds there sets a single
        // diamond in that slot and leaves the dragged stack at 3, so nothing is taken from it.
        targets.get(4).accept(dragged);
        assertEquals(1, menu.getSlot(ContainerKnowledgeInscriber.GRID_START + 4).getItem().getCount());
        assertEquals(3, dragged.getCount());
    }
}
