/*
 * Runs against a live server level from TCLaunch. It places a crucible and a spa, then uses
 * NeoForge capability lookups to check which faces offer fluid and item handlers. It also checks
 * that the server's recipe manager loaded the jar label recipe under its thaumcraft id.
 */
package thaumcraft;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.capabilities.Capabilities;

import thaumcraft.common.items.TCLaunch;
import thaumcraft.common.lib.crafting.JarLabelRecipe;
import thaumcraft.common.registry.TCBlocks;

class ThaumcraftStartTest {
    @Test
    void startRegistersBlockHandlersAndTheServerLoadsTheModsRecipes() throws Exception {
        ServerLevel level = TCLaunch.player().serverLevel();
        BlockPos crucible = new BlockPos(300, 70, 300);
        BlockPos spa = crucible.east(3);
        // Flag 3 notifies neighbours and clients. The block entity created by this placement is
        // passed to every capability lookup below.
        level.setBlock(crucible, TCBlocks.CRUCIBLE.get().defaultBlockState(), 3);
        level.setBlock(spa, TCBlocks.SPA.get().defaultBlockState(), 3);

        // The crucible answers a fluid lookup from above, unlike the spa on the next line.
        assertNotNull(Capabilities.FluidHandler.BLOCK.getCapability(level, crucible, level.getBlockState(crucible), level.getBlockEntity(crucible), Direction.UP));
        // The spa takes fluid from every side but its top; its inventory is an item handler.
        assertNull(Capabilities.FluidHandler.BLOCK.getCapability(level, spa, level.getBlockState(spa), level.getBlockEntity(spa), Direction.UP));
        assertNotNull(Capabilities.FluidHandler.BLOCK.getCapability(level, spa, level.getBlockState(spa), level.getBlockEntity(spa), Direction.NORTH));
        assertNotNull(Capabilities.ItemHandler.BLOCK.getCapability(level, spa, level.getBlockState(spa), level.getBlockEntity(spa), Direction.NORTH));

        // orElseThrow fails the test if no recipe has this id. value() unwraps the holder so the
        // recipe's class can be checked.
        assertInstanceOf(JarLabelRecipe.class, level.getServer().getRecipeManager()
                .byKey(ResourceLocation.fromNamespaceAndPath("thaumcraft", "jar_label")).orElseThrow().value());
    }
}
