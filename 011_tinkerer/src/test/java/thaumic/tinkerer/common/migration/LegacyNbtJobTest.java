/*
 * Checks in one test that data written under legacy keys still loads into the current state. It
 * covers three cases: an attractor save holding "adultCheck", an infused grain save with its
 * aspect lists nested under "mainAspect" and "aspectTendencies", and a blade stack whose custom
 * data holds "Activated". Each case writes only the old key, loads or reads it through the normal
 * path, and asserts what the current accessor reports.
 */
package thaumic.tinkerer.common.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;

import thaumic.tinkerer.TTLaunch;
import thaumic.tinkerer.common.blockentity.AttractorBlockEntity;
import thaumic.tinkerer.common.blockentity.InfusedGrainBlockEntity;
import thaumic.tinkerer.common.item.CursedSpiritBladeItem;
import thaumic.tinkerer.common.registry.TTBlocks;
import thaumic.tinkerer.common.registry.TTItems;

/** Old saves and stacks keep their settings: the legacy keys are read into the current ones. */
class LegacyNbtJobTest {

    @Test
    void blockEntitiesAndItemsSavedUnderTheOldKeysLoadTheirSettings() throws Exception {
        ServerLevel level = TTLaunch.level();
        BlockPos pos = new BlockPos(9970, 64, 0);
        level.setBlock(pos, TTBlocks.CORPOREAL_ATTRACTOR.get().defaultBlockState(), 3);
        CompoundTag attractorSave = new CompoundTag();
        attractorSave.putBoolean("adultCheck", false);
        AttractorBlockEntity attractor = (AttractorBlockEntity) level.getBlockEntity(pos);
        // The save holds only the legacy key, so the false read back below comes from
        // "adultCheck", unless false is also the default.
        attractor.loadWithComponents(attractorSave, level.registryAccess());
        assertFalse(attractor.adultSearch());

        level.setBlock(pos.east(), TTBlocks.INFUSED_GRAIN.get().defaultBlockState(), 3);
        CompoundTag grainSave = new CompoundTag();
        // legacyAspects wraps each list in a compound under "Aspects". FIRE 1 must come back as
        // the grain's aspect, and WATER 3 as the amount of its WATER tendency.
        grainSave.put("mainAspect", legacyAspects(new AspectList().add(Aspect.FIRE, 1)));
        grainSave.put("aspectTendencies", legacyAspects(new AspectList().add(Aspect.WATER, 3)));
        InfusedGrainBlockEntity grain = (InfusedGrainBlockEntity) level.getBlockEntity(pos.east());
        grain.loadWithComponents(grainSave, level.registryAccess());
        assertEquals(Aspect.FIRE, grain.aspect());
        assertEquals(3, grain.tendencies().amount(Aspect.WATER));

        ItemStack blade = new ItemStack(TTItems.CURSED_SPIRIT_BLADE.get());
        CompoundTag bladeData = new CompoundTag();
        bladeData.putInt("Activated", 1);
        // The old flag is an int in the stack's custom data component, and 1 must read as
        // harvesting.
        blade.set(net.minecraft.core.component.DataComponents.CUSTOM_DATA, net.minecraft.world.item.component.CustomData.of(bladeData));
        assertTrue(CursedSpiritBladeItem.isHarvesting(blade));
    }

    /** The old nested form of an aspect list: a compound holding the list under "Aspects". */
    private static CompoundTag legacyAspects(AspectList aspects) {
        CompoundTag nested = new CompoundTag();
        aspects.save(nested, "Aspects");
        return nested;
    }
}
