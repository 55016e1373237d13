/*
 * Mod entry point that wires everything up in stages. The constructor registers the common and
 * server config files, hands each deferred registry the mod event bus, adds two lifecycle
 * listeners and puts two handler objects on the game event bus. Common setup then fills in
 * Thaumcraft content (wand parts, focus upgrades, aspect tags, recipes, research and warp values)
 * in one queued task. The inter-mod phase may enqueue Thaumic Tinkerer messages.
 */
package tb;

import com.mojang.logging.LogUtils;

import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.InterModEnqueueEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

import tb.common.TBCommonEvents;
import tb.common.compat.TBThaumicTinkererCompat;
import tb.common.config.TBCommonConfig;
import tb.common.config.TBServerConfig;
import tb.common.crafting.TBArcaneRecipes;
import tb.common.crafting.TBGeneralThaumcraftRecipes;
import tb.common.crafting.TBInfusionRecipes;
import tb.common.enchantment.TBEnchantmentEvents;
import tb.common.item.TBFocusUpgrades;
import tb.common.item.TBWandComponents;
import tb.common.registry.TBArmorMaterials;
import tb.common.registry.TBBlockEntityTypes;
import tb.common.registry.TBBlocks;
import tb.common.registry.TBCreativeTabs;
import tb.common.registry.TBEntityTypes;
import tb.common.registry.TBItems;
import tb.common.registry.TBMenuTypes;
import tb.common.registry.TBRecipeSerializers;
import tb.common.registry.TBSounds;
import tb.common.research.TBAspectTags;
import tb.common.research.TBResearch;

import thaumcraft.api.ThaumcraftApi;

@Mod(ThaumicBases.MODID)
public final class ThaumicBases {
    public static final String MODID = "thaumicbases";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * NeoForge passes in this mod's own event bus and container, so each register call here only
     * attaches to that bus and the listeners fire later in the loading cycle.
     */
    public ThaumicBases(IEventBus modBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.COMMON, TBCommonConfig.SPEC, "thaumicbases-common.toml");
        container.registerConfig(ModConfig.Type.SERVER, TBServerConfig.SPEC, "thaumicbases-server.toml");

        TBBlocks.register(modBus);
        TBBlockEntityTypes.register(modBus);
        TBEntityTypes.register(modBus);
        TBMenuTypes.register(modBus);
        TBArmorMaterials.register(modBus);
        TBItems.register(modBus);
        TBSounds.register(modBus);
        TBRecipeSerializers.register(modBus);
        TBCreativeTabs.register(modBus);

        modBus.addListener(this::commonSetup);
        modBus.addListener(this::enqueueInterModComms);

        NeoForge.EVENT_BUS.register(new TBCommonEvents());
        NeoForge.EVENT_BUS.register(new TBEnchantmentEvents());

        LOGGER.info("Initializing Thaumic Bases 1.21.1 port");
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // The queued work runs on the main thread after the parallel setup step, so these
        // bootstraps run one at a time in this fixed order: components, aspect tags and recipes
        // come before TBResearch.bootstrap, and the four revolver warp values are set after it.
        event.enqueueWork(() -> {
            TBWandComponents.bootstrap();
            TBFocusUpgrades.bootstrap();
            TBAspectTags.bootstrap();
            TBGeneralThaumcraftRecipes.bootstrap();
            TBArcaneRecipes.bootstrap();
            TBInfusionRecipes.bootstrap();
            // Tobacco warp is added only when the config allows tobacco, giving 1 warp to the
            // eldritch tobacco item and 2 and 3 to the Eldritch and Tainted tobacco research.
            if (TBCommonConfig.allowTobacco()) {
                ThaumcraftApi.addWarpToItem(new ItemStack(TBItems.TOBACCO_ELDRITCH.get()), 1);
                ThaumcraftApi.addWarpToResearch("TB.Tobacco.Eldritch", 2);
                ThaumcraftApi.addWarpToResearch("TB.Tobacco.Tainted", 3);
            }
            ThaumcraftApi.addWarpToResearch("TB.TaintMinor", 4);
            ThaumcraftApi.addWarpToResearch("TB.HerobrinesScythe", 4);
            TBResearch.bootstrap();
            ThaumcraftApi.addWarpToResearch("TB.Revolver.Eldritch", 2);
            ThaumcraftApi.addWarpToResearch("TB.Revolver.Primal", 4);
            ThaumcraftApi.addWarpToResearch("TB.Revolver.Tainted", 3);
            ThaumcraftApi.addWarpToResearch("TB.Revolver.Void", 2);
        });
    }

    private void enqueueInterModComms(InterModEnqueueEvent event) {
        // Both the config toggle and a loaded thaumic_tinkerer mod are required, and the config is
        // read when this event fires.
        if (TBCommonConfig.enableThaumicTinkererCompatibility() && ModList.get().isLoaded("thaumic_tinkerer")) {
            TBThaumicTinkererCompat.enqueue();
        }
    }
}
