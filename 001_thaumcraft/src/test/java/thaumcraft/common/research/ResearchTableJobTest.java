/*
 * Drives the research table only through its public surfaces: block use stores the tools, menu
 * slots and clickMenuButton ids carry every edit, and the block entity's noteData is read back
 * after each step. A button id packs either a cell's q and r with an aspect, or a pair of aspects
 * to combine, or is the fixed duplicate id. The villager's help runs on server ticks, so the test
 * advances time in bounded steps until the note reports complete.
 */
package thaumcraft.common.research;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.blockentities.ResearchTableBlockEntity;
import thaumcraft.common.items.TCLaunch;
import thaumcraft.common.menu.ResearchTableMenu;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.worldgen.village.TCVillageWorldgen;

/** Scribing tools make a research table; a placed aspect costs the pool, two combine into a compound; a wizard villager finishes the note, which is copied and then teaches its research. */
class ResearchTableJobTest {
    @Test
    void aWizardVillagerSolvesTheNoteOnATableTheScribingToolsMade() throws Exception {
        ServerLevel level = TCLaunch.launcher().getServer().overworld();
        ServerPlayer player = TCLaunch.player();
        BlockPos pos = new BlockPos(7000, 64, 7000);
        // Flag 3 sends both the block update and the change to clients. The menu is later opened
        // from the east block, yet the block entity at pos reflects every edit made through it.
        level.setBlock(pos, TCBlocks.TABLE.get().defaultBlockState(), 3);
        level.setBlock(pos.east(), TCBlocks.TABLE.get().defaultBlockState(), 3);
        TCLaunch.floor(level, pos, 2);
        player.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() - 1.5);
        TCLaunch.use(player, pos, new ItemStack(TCItems.SCRIBING_TOOLS.get()));
        ResearchTableBlockEntity table = (ResearchTableBlockEntity) level.getBlockEntity(pos);
        assertTrue(table.getItem(ResearchTableBlockEntity.TOOLS_SLOT).is(TCItems.SCRIBING_TOOLS.get()));

        TCLaunch.use(player, pos.east(), ItemStack.EMPTY);
        ResearchTableMenu menu = (ResearchTableMenu) player.containerMenu;
        ItemStack notes = new ItemStack(TCItems.RESEARCH_NOTES.get());
        ResearchNoteData.create(TCResearchIndex.entry("ARCANESTONE").orElseThrow(), RandomSource.create(3)).write(notes);
        // Setting the notes slot through the menu loads the note into the table, so
        // table.noteData() returns it from here on.
        menu.getSlot(ResearchTableBlockEntity.NOTES_SLOT).set(notes);
        HexUtils.Hex blank = table.noteData().entries().values().stream()
                .filter(entry -> entry.type() == 0).findFirst().orElseThrow().hex();
        int pool = TCResearchManager.getAspectPool(player, Aspect.EARTH);
        // The blank cell's axial q and r and the aspect travel in one button id, and placing costs
        // 1 from that aspect's pool.
        assertTrue(menu.clickMenuButton(player, ResearchTableMenu.encode(blank.q(), blank.r(), Aspect.EARTH)));
        assertEquals(pool - 1, TCResearchManager.getAspectPool(player, Aspect.EARTH));
        assertEquals(Aspect.EARTH, table.noteData().entry(blank).aspect());
        int air = TCResearchManager.getAspectPool(player, Aspect.AIR);
        int light = TCResearchManager.getAspectPool(player, Aspect.LIGHT);
        // Combining spends one air and adds to the light pool. The fire pool is not checked.
        assertTrue(menu.clickMenuButton(player, ResearchTableMenu.encodeCombination(Aspect.FIRE, Aspect.AIR)));
        assertEquals(air - 1, TCResearchManager.getAspectPool(player, Aspect.AIR));
        assertTrue(TCResearchManager.getAspectPool(player, Aspect.LIGHT) > light, "aer and ignis make lux");

        Villager wizard = new Villager(EntityType.VILLAGER, level);
        wizard.setVillagerData(wizard.getVillagerData().setProfession(TCVillageWorldgen.WIZARD.get()));
        wizard.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 1.5);
        level.addFreshEntity(wizard);
        TCLaunch.launcher().getServer().getCommands().performPrefixedCommand(player.createCommandSourceStack(),
                "thaumcraft research villager_assist");
        // Up to 60 rounds of 20 ticks, about a minute of game time at 20 ticks per second, ending
        // early once the note completes.
        for (int i = 0; i < 60 && !table.noteData().complete(); i++) {
            TCLaunch.launcher().tick(20);
        }
        assertTrue(table.noteData().complete());

        // A solved note is copied for paper, ink and its aspects.
        TCResearchManager.complete(player, "RESEARCHDUPE");
        player.getInventory().add(new ItemStack(Items.PAPER));
        player.getInventory().add(new ItemStack(Items.INK_SAC));
        // Before duplicating, the player gets RESEARCHDUPE, one paper, one ink sac and exactly the
        // aspect amounts that duplicateCost reports.
        menu.duplicateCost().asMap().forEach((aspect, amount) -> TCResearchManager.addAspectPool(player, aspect, amount));
        assertTrue(menu.clickMenuButton(player, ResearchTableMenu.BUTTON_DUPLICATE));
        // The copy joins the original in the notes slot, raising its count to 2.
        assertEquals(2, table.getItem(ResearchTableBlockEntity.NOTES_SLOT).getCount());

        // One of the two notes is taken from the slot and used from the main hand.
        ItemStack solved = menu.getSlot(ResearchTableBlockEntity.NOTES_SLOT).remove(1);
        player.setItemInHand(InteractionHand.MAIN_HAND, solved);
        player.gameMode.useItem(player, level, solved, InteractionHand.MAIN_HAND);
        assertTrue(TCResearchManager.has(player, "ARCANESTONE"));
    }
}
