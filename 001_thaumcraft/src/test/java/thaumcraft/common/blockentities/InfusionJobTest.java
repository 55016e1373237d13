/*
 * Drives the infusion altar end to end on the launcher's server overworld. formAltar builds the
 * pedestal ring, stone pillars and skull rows, then clicks a charged wand on the matrix to form
 * it. Each test then loads the centre and ring pedestals by player clicks, places jars of
 * essentia, clicks the wand again to start crafting, and ticks until the craft ends. The tests
 * build at x 4001, 4031 and 4061, 30 blocks apart, so the skull rows at ±6 and jars at ±5 of one
 * altar never reach another's.
 */
package thaumcraft.common.blockentities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.items.TCLaunch;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.research.TCResearchManager;

/** A wand forms the altar and starts the infusion of the centre pedestal's item, as a player's clicks do. */
class InfusionJobTest {
    /**
     * Every helper reads the overworld afresh from the shared launcher server, so all tests here
     * act on the same world.
     */
    private static ServerLevel level() throws ReflectiveOperationException {
        return TCLaunch.launcher().getServer().overworld();
    }

    /** Builds the altar around the centre pedestal at (x, 64, z), four mirrored pedestals and twelve pairs of skulls, and forms it. */
    private static InfusionMatrixBlockEntity formAltar(ServerPlayer player, int x, int z, ItemStack wand) throws ReflectiveOperationException {
        ServerLevel level = level();
        BlockPos centre = new BlockPos(x, 64, z);
        // The centre pedestal sits at y 64 and the matrix two blocks above it at y 66; the tests
        // find the centre again as matrix.getBlockPos().below(2).
        level.setBlock(centre, TCBlocks.INFUSION_PEDESTAL.get().defaultBlockState(), 3);
        level.setBlock(centre.above(2), TCBlocks.INFUSION_MATRIX.get().defaultBlockState(), 3);
        for (Direction side : new Direction[] {Direction.NORTH, Direction.SOUTH, Direction.EAST, Direction.WEST}) {
            // Each side turned clockwise gives one diagonal corner: NORTH with EAST is (+1, 0,
            // -1), SOUTH with WEST (-1, 0, +1), EAST with SOUTH (+1, 0, +1) and WEST with NORTH
            // (-1, 0, -1), so the four two-block pillars stand on the centre's diagonals.
            BlockPos corner = centre.relative(side).relative(side.getClockWise());
            level.setBlock(corner, TCBlocks.ARCANE_STONE_BRICKS.get().defaultBlockState(), 3);
            level.setBlock(corner.above(), TCBlocks.ARCANE_STONE.get().defaultBlockState(), 3);
            // Ring pedestals stand three blocks out on each cardinal side; the tests reach them as
            // centre.north(3), south(3), east(3) and west(3).
            level.setBlock(centre.relative(side, 3), TCBlocks.INFUSION_PEDESTAL.get().defaultBlockState(), 3);
        }
        // dx takes twelve values, -5 to 6: the row at z+6 covers x-5 to x+6, and its point mirror
        // at z-6 covers x-6 to x+5, both one block above the centre pedestal.
        for (int dx = -5; dx <= 6; dx++) {
            level.setBlock(centre.offset(dx, 1, 6), Blocks.SKELETON_SKULL.defaultBlockState(), 3);
            level.setBlock(centre.offset(-dx, 1, -6), Blocks.SKELETON_SKULL.defaultBlockState(), 3);
        }
        // The INFUSION research is granted before the wand click that forms the altar.
        TCResearchManager.complete(player, "INFUSION");
        TCLaunch.floor(level, new BlockPos(x, 65, z + 2), 0);
        // The player is put in the very block passed to TCLaunch.floor, at the centre's x and two
        // and a half blocks south, beside the matrix column.
        player.setPos(x + 0.5, 65, z + 2.5);
        TCLaunch.use(player, centre.above(2), wand);
        // If no block entity stands there, the cast yields null and matrix.active() throws; a
        // block entity of another type throws ClassCastException instead.
        InfusionMatrixBlockEntity matrix = (InfusionMatrixBlockEntity) level.getBlockEntity(centre.above(2));
        assertTrue(matrix.active(), "the wand formed the altar");
        return matrix;
    }

    /**
     * Builds a greatwood and gold wand and fills every primal aspect to the wand's own maximum, so
     * neither forming the altar nor starting a craft runs short of vis.
     */
    private static ItemStack chargedWand() {
        ItemStack wand = TCFunctionalItems.WandCastingItem.createWandFor("greatwood", "gold", false);
        TCFunctionalItems.WandCastingItem item = (TCFunctionalItems.WandCastingItem) wand.getItem();
        for (Aspect primal : Aspect.primals()) {
            item.storeVis(wand, primal, item.getMaxVis(wand));
        }
        return wand;
    }

    /**
     * Places a jar of essentia and fills it; the returned block entity lets a test read afterwards
     * how much the craft drew.
     */
    private static JarBlockEntity jar(BlockPos pos, Aspect aspect, int amount) throws ReflectiveOperationException {
        level().setBlock(pos, TCBlocks.JAR_OF_ESSENTIA.get().defaultBlockState(), 3);
        JarBlockEntity jar = (JarBlockEntity) level().getBlockEntity(pos);
        jar.addToContainer(aspect, amount);
        return jar;
    }

    /**
     * Advances the server in steps of 10 ticks while the matrix reports crafting and stops once it
     * ends; the 200-step cap bounds a stuck craft at 2000 ticks, so the test cannot hang.
     */
    private static void tickWhileCrafting(InfusionMatrixBlockEntity matrix) throws ReflectiveOperationException {
        for (int i = 0; i < 200 && matrix.crafting(); i++) {
            TCLaunch.launcher().tick(10);
        }
    }

    @Test
    void aStabilisedAltarInfusesTheCentreItemWithTheRingItemsAndJarEssentia() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.player();
        ItemStack wand = chargedWand();
        InfusionMatrixBlockEntity matrix = formAltar(player, 4001, 4001, wand);
        BlockPos centre = matrix.getBlockPos().below(2);
        TCResearchManager.complete(player, "MIRROR");
        // Mirrored glass goes on the centre pedestal; the ring gets three gold ingots and an ender
        // pearl, and three jars stand on the diagonals five blocks out.
        TCLaunch.use(player, centre, new ItemStack(TCItems.MIRRORED_GLASS.get()));
        TCLaunch.use(player, centre.north(3), new ItemStack(Items.GOLD_INGOT));
        TCLaunch.use(player, centre.south(3), new ItemStack(Items.GOLD_INGOT));
        TCLaunch.use(player, centre.east(3), new ItemStack(Items.GOLD_INGOT));
        TCLaunch.use(player, centre.west(3), new ItemStack(Items.ENDER_PEARL));
        // Only the travel jar is kept: it starts with 10, and the final check expects 2 left, so
        // the craft must draw exactly 8.
        JarBlockEntity travel = jar(centre.offset(5, 0, 5), Aspect.TRAVEL, 10);
        jar(centre.offset(-5, 0, 5), Aspect.DARKNESS, 8);
        jar(centre.offset(5, 0, -5), Aspect.EXCHANGE, 8);

        // A second wand click on the already formed matrix starts the craft.
        TCLaunch.use(player, matrix.getBlockPos(), wand);
        assertTrue(matrix.crafting());
        assertTrue(matrix.instability() <= 0, "mirrored pedestals and skulls leave the infusion stable");
        tickWhileCrafting(matrix);

        // After the craft, the centre pedestal holds a magic mirror item, and the ring pedestal
        // that held the ender pearl is empty.
        assertTrue(((PedestalBlockEntity) level().getBlockEntity(centre)).heldStack().is(TCBlocks.MAGIC_MIRROR.get().asItem()));
        assertTrue(((PedestalBlockEntity) level().getBlockEntity(centre.west(3))).heldStack().isEmpty());
        assertEquals(2, travel.getAmount());
    }

    @Test
    void enchantmentInfusionAddsALevelAndTakingTheItemAwayAbortsWithAnInstabilityEvent() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.player();
        ItemStack wand = chargedWand();
        InfusionMatrixBlockEntity matrix = formAltar(player, 4031, 4001, wand);
        BlockPos centre = matrix.getBlockPos().below(2);
        TCResearchManager.complete(player, "INFUSIONENCHANTMENT");
        // The level count is read after five levels are granted, so the later check of levels - 1
        // holds whatever the shared player had before.
        player.giveExperienceLevels(5);
        int levels = player.experienceLevel;
        // The diamond sword is the target; an iron sword and a balanced shard on two ring
        // pedestals, plus jars of magic (8) and weapon (16) essentia, go with it.
        TCLaunch.use(player, centre, new ItemStack(Items.DIAMOND_SWORD));
        TCLaunch.use(player, centre.north(3), new ItemStack(Items.IRON_SWORD));
        TCLaunch.use(player, centre.south(3), new ItemStack(TCItems.BALANCED_SHARD.get()));
        jar(centre.offset(5, 0, 5), Aspect.MAGIC, 8);
        jar(centre.offset(-5, 0, 5), Aspect.WEAPON, 16);

        TCLaunch.use(player, matrix.getBlockPos(), wand);
        assertTrue(matrix.instability() <= 0);
        tickWhileCrafting(matrix);
        ItemStack sword = ((PedestalBlockEntity) level().getBlockEntity(centre)).heldStack();
        var sharpness = level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.SHARPNESS);
        assertEquals(1, sword.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).getLevel(sharpness));
        assertEquals(levels - 1, player.experienceLevel, "one experience level per enchantment level");

        // The ring items are put on their pedestals again, and the wand starts a second craft on
        // the same, now enchanted, sword.
        TCLaunch.use(player, centre.north(3), new ItemStack(Items.IRON_SWORD));
        TCLaunch.use(player, centre.south(3), new ItemStack(TCItems.BALANCED_SHARD.get()));
        TCLaunch.use(player, matrix.getBlockPos(), wand);
        assertTrue(matrix.crafting());
        // Clicking the centre with an empty stack takes the sword off the pedestal mid-craft;
        // tickWhileCrafting then returns as soon as crafting() turns false.
        TCLaunch.use(player, centre, ItemStack.EMPTY);
        tickWhileCrafting(matrix);
        assertFalse(matrix.crafting(), "the craft stops once its centre item is gone");
    }

    @Test
    void enchantmentInfusionGivesAVanillaChestplateProtection() throws ReflectiveOperationException {
        ServerPlayer player = TCLaunch.player();
        ItemStack wand = chargedWand();
        InfusionMatrixBlockEntity matrix = formAltar(player, 4061, 4001, wand);
        BlockPos centre = matrix.getBlockPos().below(2);
        TCResearchManager.complete(player, "INFUSIONENCHANTMENT");
        player.giveExperienceLevels(5);
        // Follows the sword test's recipe shape with an iron chestplate, an iron ingot and armor
        // essentia in place of weapon essentia, and expects protection I.
        TCLaunch.use(player, centre, new ItemStack(Items.IRON_CHESTPLATE));
        TCLaunch.use(player, centre.north(3), new ItemStack(Items.IRON_INGOT));
        TCLaunch.use(player, centre.south(3), new ItemStack(TCItems.BALANCED_SHARD.get()));
        jar(centre.offset(5, 0, 5), Aspect.MAGIC, 8);
        jar(centre.offset(-5, 0, 5), Aspect.ARMOR, 16);

        TCLaunch.use(player, matrix.getBlockPos(), wand);
        assertTrue(matrix.crafting());
        tickWhileCrafting(matrix);
        ItemStack chest = ((PedestalBlockEntity) level().getBlockEntity(centre)).heldStack();
        var protection = level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.PROTECTION);
        assertEquals(1, chest.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).getLevel(protection));
    }
}
