/*
 * Applies the mod's aspect table, then reads back the aspects that the Thaumcraft API has
 * registered for a gold ingot and a feather.
 */
package com.garroro.tc4aspectparity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;

class TC4AspectParityModTest {
    @Test
    void theShippedTableIsRegisteredThroughTheApi() {
        TC4AspectParityMod.applyTable();
        // assertEquals relies on AspectList equality, so both the aspects and their amounts must
        // match.
        assertEquals(new AspectList().add(Aspect.METAL, 3).add(Aspect.GREED, 2),
                ThaumcraftApi.getRegisteredObjectTag(new ItemStack(Items.GOLD_INGOT)));
        assertEquals(new AspectList().add(Aspect.FLIGHT, 2).add(Aspect.AIR, 1),
                ThaumcraftApi.getRegisteredObjectTag(new ItemStack(Items.FEATHER)));
    }
}
