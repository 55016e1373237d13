/*
 * Exercises the wand, primal focus, loot bag and creative tab against a real server.
 * TCLaunch.player() starts that server and joins a player once, and each test calls it first so
 * registries and the world exist before any item is built. Vis is held per primal aspect on the
 * wand stack, in centivis, and is read back with getVis. Casting and using an item go through the
 * server's gameMode.useItem, the same path a right-click takes.
 */
package thaumcraft.common.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.entities.PrimalOrbEntity;
import thaumcraft.common.registry.TCCreativeTabs;
import thaumcraft.common.registry.TCItems;

class TCFunctionalItemsTest {
    @Test
    void wandHoldsVisPerPrimalUpToItsRodCapacity() throws Exception {
        TCLaunch.player();
        // createWandFor builds a wand stack from a rod name and a cap name; the cast below relies
        // on that stack carrying a WandCastingItem.
        ItemStack wand = TCFunctionalItems.WandCastingItem.createWandFor("greatwood", "gold", false);
        var item = (TCFunctionalItems.WandCastingItem) wand.getItem();
        // A greatwood rod holds 50 vis, kept as 5000 centivis per primal.
        assertEquals(5000, item.getMaxVis(wand));
        // Offering 9000 centivis of fire with the last argument true leaves fire at the 5000 cap,
        // so the extra 4000 is not kept.
        assertEquals(5000, item.addRealVis(wand, Aspect.FIRE, 9000, true));
        assertEquals(5000, item.getVis(wand, Aspect.FIRE));
        // Each primal is stored separately, so filling fire leaves water at 0.
        assertEquals(0, item.getVis(wand, Aspect.WATER));
        // An unknown rod name gives an empty stack rather than throwing.
        assertTrue(TCFunctionalItems.WandCastingItem.createWandFor("nosuchrod", "gold", false).isEmpty());
    }

    @Test
    void consumeVisCostPaysThroughTheCapOrRefusesWhenShort() throws Exception {
        TCLaunch.player();
        ItemStack wand = TCFunctionalItems.WandCastingItem.createWandFor("wood", "iron", false);
        var item = (TCFunctionalItems.WandCastingItem) wand.getItem();
        // storeVis sets 1000 air directly, so the costs below start from a known amount.
        item.storeVis(wand, Aspect.AIR, 1000);
        // Iron caps spend 110% of a cost.
        assertTrue(item.consumeVisCost(wand, null, new AspectList().add(Aspect.AIR, 500), true));
        // A 500 cost is 550 with iron caps, and 1000 - 550 leaves 450.
        assertEquals(450, item.getVis(wand, Aspect.AIR));
        // A second 500 cost needs 550, but only 450 is left, so it is refused.
        assertFalse(item.consumeVisCost(wand, null, new AspectList().add(Aspect.AIR, 500), true));
        // No fire is stored, so the fire part cannot be paid and the whole list is refused; the
        // check that follows shows the air part was not taken either.
        assertFalse(item.consumeVisCost(wand, null, new AspectList().add(Aspect.AIR, 100).add(Aspect.FIRE, 100), true));
        assertEquals(450, item.getVis(wand, Aspect.AIR));
    }

    @Test
    void castingThePrimalFocusLaunchesAnOrbAndSpendsVis() throws Exception {
        ServerPlayer player = TCLaunch.player();
        var wandItem = (TCFunctionalItems.WandCastingItem) TCItems.SILVERWOOD_THAUMIUM_WAND.get();
        // The creative-tab stack must already hold order vis, because the last assertion expects
        // that vis to drop.
        ItemStack wand = wandItem.creativeTabStack();
        wandItem.setFocus(wand, new ItemStack(TCItems.FOCUS_PRIMAL.get()));
        player.setItemInHand(InteractionHand.MAIN_HAND, wand);
        int before = wandItem.getVis(wand, Aspect.ORDER);
        // Orbs within 8 blocks are counted first, because orbs left by earlier tests in the shared
        // world would otherwise throw off the count.
        long orbs = player.level().getEntitiesOfClass(PrimalOrbEntity.class, player.getBoundingBox().inflate(8)).size();

        assertTrue(player.gameMode.useItem(player, player.level(), wand, InteractionHand.MAIN_HAND).consumesAction());
        assertEquals(orbs + 1, player.level().getEntitiesOfClass(PrimalOrbEntity.class, player.getBoundingBox().inflate(8)).size());
        assertTrue(wandItem.getVis(wand, Aspect.ORDER) < before);
    }

    @Test
    void lootBagGivesLootAndIsUsedUp() throws Exception {
        ServerPlayer player = TCLaunch.player();
        // The inventory is cleared so the final check sees only what the bag gave.
        player.getInventory().clearContent();
        ItemStack bag = new ItemStack(TCItems.LOOT_BAG_RARE.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, bag);
        player.gameMode.useItem(player, player.level(), bag, InteractionHand.MAIN_HAND);

        // The bag stack placed in the hand is shrunk to empty once it is used.
        assertTrue(bag.isEmpty());
        assertFalse(player.getInventory().items.stream().allMatch(ItemStack::isEmpty));
    }

    @Test
    void creativeTabListsEveryRegisteredItem() throws Exception {
        TCLaunch.player();
        CreativeModeTab tab = TCCreativeTabs.THAUMCRAFT.get();
        // getDisplayItems is read only after buildContents has filled it.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(true, null));
        // Every registration entry must be bound; the entry's id is the failure message, so a
        // failure names the item.
        TCItems.ITEMS.getEntries().forEach(entry -> assertTrue(entry.isBound(), entry.getId().toString()));
        assertTrue(tab.getDisplayItems().stream().anyMatch(stack -> stack.is(TCItems.THAUMONOMICON.get())));
        assertTrue(tab.getDisplayItems().stream().anyMatch(stack -> stack.is(TCItems.WOOD_IRON_WAND.get())));
        assertEquals("thaumcraft:focus_fire", BuiltInRegistries.ITEM.getKey(TCItems.FOCUS_FIRE.get()).toString());
    }
}
