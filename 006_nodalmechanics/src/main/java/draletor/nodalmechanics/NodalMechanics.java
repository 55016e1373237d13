/*
 * Mod entry point for nodalmechanics. The constructor registers the item and creative-tab
 * registries on the mod event bus and subscribes commonSetup. Common setup then defers recipe
 * bootstrapping and aspect bootstrapping as work queued for the main thread, in that order.
 */
package draletor.nodalmechanics;

import com.mojang.logging.LogUtils;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;

import org.slf4j.Logger;

import draletor.nodalmechanics.recipe.NodalRecipes;
import draletor.nodalmechanics.registry.NodalCreativeTabs;
import draletor.nodalmechanics.registry.NodalItems;

@Mod(NodalMechanics.MODID)
public final class NodalMechanics {
    public static final String MODID = "nodalmechanics";
    public static final Logger LOGGER = LogUtils.getLogger();

    public NodalMechanics(IEventBus modBus, ModContainer container) {
        NodalItems.register(modBus);
        NodalCreativeTabs.register(modBus);
        modBus.addListener(this::commonSetup);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers each bootstrap out of the parallel setup phase onto the main thread,
        // which is where the shared Thaumcraft registries are written.
        event.enqueueWork(NodalRecipes::bootstrap);
        event.enqueueWork(NodalAspects::bootstrap);
    }
}
