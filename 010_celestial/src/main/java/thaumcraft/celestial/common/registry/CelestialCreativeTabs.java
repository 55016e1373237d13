/*
 * Registers a single creative tab that lists the mod's instruments, materials, astral and cosmic
 * gear, sigils and spawn eggs. The tab is registered in a static initializer rather than held in a
 * field. It therefore exists only because loading this class, which happens when register is
 * called, runs that block first. Items are fetched through CelestialItems inside lambdas, so
 * nothing is resolved until the game builds the tab after item registration.
 */
package thaumcraft.celestial.common.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class CelestialCreativeTabs {

    /**
     * Shares the namespace of the other registers, so the tab's id becomes
     * thaumcraftcelestial:main.
     */
    private static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(
            Registries.CREATIVE_MODE_TAB, "thaumcraftcelestial");

    static {
        // The returned holder is not kept, so other code cannot refer to this tab by field; it can
        // only be reached through the creative tab registry.
        TABS.register("main", () ->
                CreativeModeTab.builder()
                        .title(Component.translatable("itemGroup.thaumcraftcelestial"))
                        .icon(() -> CelestialItems.STARGAZING_INSTRUMENT.get().getDefaultInstance())
                        .displayItems((parameters, output) -> {
                            // The order of the accept calls is the order shown in the tab. The
                            // icon supplier is also evaluated lazily, so CelestialItems must be
                            // registered before the tab is first drawn.
                            output.accept(CelestialItems.STARGAZING_INSTRUMENT.get());
                            output.accept(CelestialItems.CELESTIAL_LENS.get());
                            output.accept(CelestialItems.ASTROLABE.get());
                            output.accept(CelestialItems.LUNAR_PHASE_INSTRUMENT.get());
                            output.accept(CelestialItems.ARCANE_CONTEMPLATOR.get());
                            // Each item appears once. The game's display builder throws if the
                            // same stack is added to a tab twice, so a new item needs exactly one
                            // line here.
                            output.accept(CelestialItems.CELESTIAL_RECORD.get());
                            output.accept(CelestialItems.MUSIC_DISC_DISTANT_SKY.get());
                            output.accept(CelestialItems.METEORITE_FRAGMENT.get());
                            output.accept(CelestialItems.METEORITE_BLOCK.get());
                            output.accept(CelestialItems.SOLAR_ESSENCE.get());
                            output.accept(CelestialItems.LUNAR_ESSENCE.get());
                            output.accept(CelestialItems.STELLAR_ESSENCE.get());
                            output.accept(CelestialItems.ASTRAL_ALLOY.get());
                            // The astral blade, then the four armour pieces from head to feet.
                            output.accept(CelestialItems.ASTRAL_BLADE.get());
                            output.accept(CelestialItems.ASTRAL_HELMET.get());
                            output.accept(CelestialItems.ASTRAL_CHESTPLATE.get());
                            output.accept(CelestialItems.ASTRAL_LEGGINGS.get());
                            output.accept(CelestialItems.ASTRAL_BOOTS.get());
                            // Cosmic weapons come first, then tools, then the key and wings.
                            output.accept(CelestialItems.COSMIC_SWORD.get());
                            output.accept(CelestialItems.COSMIC_BLADE.get());
                            output.accept(CelestialItems.COSMIC_DAGGER.get());
                            output.accept(CelestialItems.COSMIC_BATTLE_AXE.get());
                            output.accept(CelestialItems.COSMIC_HALBERD.get());
                            output.accept(CelestialItems.COSMIC_SICKLE.get());
                            output.accept(CelestialItems.COSMIC_SPEAR.get());
                            output.accept(CelestialItems.COSMIC_STAFF.get());
                            output.accept(CelestialItems.COSMIC_BOW.get());
                            output.accept(CelestialItems.COSMIC_SHIELD.get());
                            output.accept(CelestialItems.COSMIC_PICKAXE.get());
                            output.accept(CelestialItems.COSMIC_AXE.get());
                            output.accept(CelestialItems.COSMIC_SHOVEL.get());
                            output.accept(CelestialItems.COSMIC_HOE.get());
                            output.accept(CelestialItems.COSMIC_FISHING_ROD.get());
                            output.accept(CelestialItems.COSMIC_KEY.get());
                            output.accept(CelestialItems.COSMIC_WINGS.get());
                            // The sigils follow the same boss order as the spawn eggs below, so a
                            // new boss needs a line in each group.
                            output.accept(CelestialItems.DECEPTOR_SIGIL.get());
                            output.accept(CelestialItems.AKAZA_SIGIL.get());
                            output.accept(CelestialItems.PIGLIN_GLUTTON_SIGIL.get());
                            output.accept(CelestialItems.ENCHANTER_SIGIL.get());
                            output.accept(CelestialItems.CELESTIAL_DRAGON_SIGIL.get());
                            output.accept(CelestialItems.DIMMER_SISTER_SIGIL.get());
                            // The spawn eggs follow the boss registration order in
                            // CelestialEntities: deceptor, akaza, piglin glutton, enchanter,
                            // celestial dragon, dimmer sister.
                            output.accept(CelestialItems.DECEPTOR_SPAWN_EGG.get());
                            output.accept(CelestialItems.AKAZA_SPAWN_EGG.get());
                            output.accept(CelestialItems.PIGLIN_GLUTTON_SPAWN_EGG.get());
                            output.accept(CelestialItems.ENCHANTER_SPAWN_EGG.get());
                            output.accept(CelestialItems.CELESTIAL_DRAGON_SPAWN_EGG.get());
                            output.accept(CelestialItems.DIMMER_SISTER_SPAWN_EGG.get());
                        })
                        .build());
    }

    private CelestialCreativeTabs() {
    }

    /**
     * The first call runs the static block above, then hooks the register to the mod bus.
     */
    public static void register(IEventBus modEventBus) {
        TABS.register(modEventBus);
    }
}
