/*
 * Builds an osmotic enchanter ringed by six pillars, loads a thaumium sword and a vis-filled wand
 * into its two slots, picks the binding curse row and starts the job. After ticking the server it
 * checks that the sword carries the enchantment and that the wand paid earth vis for it. The
 * pillars stand before hasPillars is asserted, and both slots are filled and a row chosen before
 * start is called.
 */
package thaumic.tinkerer.common.blockentity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;

import org.junit.jupiter.api.Test;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.common.items.TCFunctionalItems;
import thaumcraft.common.registry.TCBlocks;
import thaumcraft.common.registry.TCItems;

import thaumic.tinkerer.TTLaunch;
import thaumic.tinkerer.common.enchantment.OsmoticEnchantments;
import thaumic.tinkerer.common.registry.TTBlocks;

class OsmoticEnchanterJobTest {

    @Test
    void theEnchanterDrawsVisFromTheWandIntoTheToolBetweenSixPillars() throws Exception {
        ServerLevel level = TTLaunch.level();
        BlockPos pos = new BlockPos(9800, 64, 0);
        // Flag 3 both notifies neighbours and sends the change to clients. The block entity is
        // read back from this position below.
        level.setBlock(pos, TTBlocks.OSMOTIC_ENCHANTER.get().defaultBlockState(), 3);
        // Six pillars of two obsidian totems under a nitor, around the enchanter.
        for (int x : new int[] {-3, 1, 3}) for (int z : new int[] {-3, 3}) {
            // The x offsets -3, 1 and 3 and the z offsets -3 and 3 give the six pillars. Each has
            // totems at ground level and one block up, with the nitor two blocks up.
            BlockPos pillar = pos.offset(x, 0, z);
            level.setBlock(pillar, TCBlocks.OBSIDIAN_TOTEM.get().defaultBlockState(), 3);
            level.setBlock(pillar.above(), TCBlocks.OBSIDIAN_TOTEM.get().defaultBlockState(), 3);
            level.setBlock(pillar.above(2), TCBlocks.NITOR.get().defaultBlockState(), 3);
        }
        OsmoticEnchanterBlockEntity enchanter = (OsmoticEnchanterBlockEntity) level.getBlockEntity(pos);
        assertTrue(enchanter.hasPillars());
        ItemStack wand = TCFunctionalItems.WandCastingItem.createWandFor("greatwood", "gold", false);
        var wandItem = (TCFunctionalItems.WandCastingItem) wand.getItem();
        // 5000 of each aspect is far more than one level needs, so the job does not stall on an
        // empty wand.
        wandItem.storeVis(wand, Aspect.EARTH, 5000);
        wandItem.storeVis(wand, Aspect.ENTROPY, 5000);
        enchanter.setItem(0, new ItemStack(TCItems.THAUMIUM_SWORD.get()));
        enchanter.setItem(1, wand);
        var registry = level.registryAccess().registryOrThrow(Registries.ENCHANTMENT);
        // cycleSelection is given the binding curse's index in the list that entries returns for
        // this registry.
        int row = OsmoticEnchantments.entries(registry).stream().map(OsmoticEnchantments.Entry::key).toList()
                .indexOf(Enchantments.BINDING_CURSE);

        assertTrue(enchanter.cycleSelection(row));
        assertTrue(enchanter.start());
        // Level 1 costs 12 earth and 30 entropy, one unit a tick.
        TTLaunch.launcher().tick(50);

        assertEquals(1, EnchantmentHelper.getItemEnchantmentLevel(registry.getHolderOrThrow(Enchantments.BINDING_CURSE), enchanter.getItem(0)));
        // Fifty ticks at one unit a tick cover the 42 units of earth and entropy even if they are
        // drawn one after another. The wand is expected to keep 3800 earth, with 1200 of its
        // stored units taken for the 12 earth.
        assertEquals(5000 - 1200, wandItem.getVis(enchanter.getItem(1), Aspect.EARTH));
    }
}
