/*
 * Runs two aspect-handling blocks on the server's overworld. A crucible heated by lava below and
 * filled with water is ticked until it boils; items thrown in then either dissolve into aspects or
 * act as a recipe catalyst. A deconstruction table breaks the item in its slot into one aspect,
 * which the player takes through the table's menu into his aspect pool.
 */
package thaumcraft.common.blockentities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import thaumcraft.common.items.TCLaunch;
import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.common.menu.DeconstructionTableMenu;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.research.TCResearchManager;

class AlchemyAndStationJobsTest {
    @Test
    void aBoilingCrucibleDissolvesAnItemThenCraftsWithItAsCatalyst() throws ReflectiveOperationException {
        ServerLevel level = TCLaunch.launcher().getServer().overworld();
        BlockPos pos = new BlockPos(130, 64, 0);
        // The lava under the crucible heats it, and BOILING_HEAT + 5 ticks are enough for it to
        // boil.
        level.setBlock(pos.below(), Blocks.LAVA.defaultBlockState(), 3);
        level.setBlock(pos, TCBlocks.CRUCIBLE.get().defaultBlockState(), 3);
        CrucibleBlockEntity crucible = (CrucibleBlockEntity) level.getBlockEntity(pos);
        // Filling to MAX_WATER lets the recipe's cost show at the end as MAX_WATER - 50.
        crucible.fillWater(CrucibleBlockEntity.MAX_WATER);
        TCLaunch.launcher().tick(CrucibleBlockEntity.BOILING_HEAT + 5);
        assertTrue(crucible.isBoiling());

        // The first clay ball dissolves; with its aspects in the water the second one is the
        // catalyst of the clay duplication recipe, which takes the aspects and 50 water.
        ThaumcraftApi.registerObjectTag(new ItemStack(Items.CLAY_BALL), new AspectList().add(Aspect.EARTH, 2).add(Aspect.WATER, 1));
        throwIn(level, pos, new ItemStack(Items.CLAY_BALL));
        // The dissolved ball adds exactly its registered tag: earth 2 and water 1.
        assertEquals(new AspectList().add(Aspect.EARTH, 2).add(Aspect.WATER, 1), crucible.aspects());
        throwIn(level, pos, new ItemStack(Items.CLAY_BALL));
        assertTrue(crucible.aspects().isEmpty());
        // The aspects are gone and 50 water is used, so the second ball crafted rather than
        // dissolved.
        assertEquals(CrucibleBlockEntity.MAX_WATER - 50, crucible.water());
    }

    private static void throwIn(ServerLevel level, BlockPos pos, ItemStack stack) throws ReflectiveOperationException {
        // Spawns the item at the block centre, 0.6 above its base; one tick lets the crucible act
        // on it before the caller checks.
        level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.6, pos.getZ() + 0.5, stack));
        TCLaunch.launcher().tick(1);
    }

    @Test
    void theDeconstructionTableBreaksAnItemIntoAnAspectThePlayerTakes() throws ReflectiveOperationException {
        ServerLevel level = TCLaunch.launcher().getServer().overworld();
        BlockPos pos = new BlockPos(140, 64, 0);
        level.setBlock(pos, TCBlocks.DECONSTRUCTION_TABLE.get().defaultBlockState(), 3);
        DeconstructionTableBlockEntity table = (DeconstructionTableBlockEntity) level.getBlockEntity(pos);
        ThaumcraftApi.registerObjectTag(new ItemStack(Items.AMETHYST_SHARD), new AspectList().add(Aspect.CRYSTAL, 3));
        table.setItem(0, new ItemStack(Items.AMETHYST_SHARD));

        // One tick past BREAK_TIME finishes breaking the shard.
        TCLaunch.launcher().tick(DeconstructionTableBlockEntity.BREAK_TIME + 1);
        assertEquals(Aspect.CRYSTAL, table.getAspect());
        assertTrue(table.getItem(0).isEmpty());

        ServerPlayer player = TCLaunch.player();
        player.setPos(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5);
        // Read before taking, so the gain can be checked as exactly one even though the shard
        // carries 3 crystal.
        int before = TCResearchManager.getAspectPool(player, Aspect.CRYSTAL);
        // Using the table with an empty hand opens its menu; the cast below requires that menu to
        // be a DeconstructionTableMenu.
        TCLaunch.use(player, pos, ItemStack.EMPTY);
        DeconstructionTableMenu menu = (DeconstructionTableMenu) player.containerMenu;
        assertTrue(menu.clickMenuButton(player, DeconstructionTableMenu.BUTTON_TAKE_ASPECT));
        assertEquals(before + 1, TCResearchManager.getAspectPool(player, Aspect.CRYSTAL));
        // Taking the aspect clears it from the table.
        assertNull(table.getAspect());
    }
}
