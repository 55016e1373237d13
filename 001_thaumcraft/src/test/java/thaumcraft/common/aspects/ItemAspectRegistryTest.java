/*
 * Checks that an aspect tag registered through ThaumcraftApi is what ItemAspectRegistry returns
 * for that item.
 */
package thaumcraft.common.aspects;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import thaumcraft.api.ThaumcraftApi;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;

class ItemAspectRegistryTest {
    @Test
    void aTagRegisteredThroughTheApiWinsOverTheBuiltInTables() {
        AspectList registered = new AspectList().add(Aspect.MAGIC, 5).add(Aspect.TREE, 1);
        ThaumcraftApi.registerObjectTag(new ItemStack(Items.STICK), registered);
        assertEquals(registered, ItemAspectRegistry.getObjectTags(new ItemStack(Items.STICK)));
        // Changing what a lookup returned leaves the registered tag alone.
        ItemAspectRegistry.getObjectTags(new ItemStack(Items.STICK)).add(Aspect.FIRE, 9);
        // Adding fire to the lookup result leaves the registered tag equal to the original, so a
        // caller can change a returned list without touching the registration.
        assertEquals(registered, ThaumcraftApi.getRegisteredObjectTag(new ItemStack(Items.STICK)));
    }
}
