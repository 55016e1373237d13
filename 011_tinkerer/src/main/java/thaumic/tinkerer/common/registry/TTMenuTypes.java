/*
 * Registers the mod's container menu types under the thaumic_tinkerer namespace through one shared
 * deferred register, and exposes each as a supplier that resolves only after registration has run.
 * Each entry wraps a menu constructor with IMenuTypeExtension.create, the NeoForge factory whose
 * constructor form also receives a network buffer, so the client-side menu can be built from data
 * the server sends when the menu opens. register must be given the mod event bus before the
 * registry events fire.
 */
package thaumic.tinkerer.common.registry;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredRegister;

import thaumic.tinkerer.common.menu.AnimationTabletMenu;
import thaumic.tinkerer.common.menu.AspectalyzerMenu;
import thaumic.tinkerer.common.menu.BottomlessPouchMenu;
import thaumic.tinkerer.common.menu.CorporealAttractorMenu;
import thaumic.tinkerer.common.menu.OsmoticEnchanterMenu;
import thaumic.tinkerer.common.menu.RemotePlacerMenu;
import thaumic.tinkerer.common.menu.WarpGateDestinationsMenu;
import thaumic.tinkerer.common.menu.WarpGateMenu;

public final class TTMenuTypes {
    /**
     * Every field below adds to this register, and none of those entries reach the game registry
     * until register(IEventBus) attaches it to a bus.
     */
    public static final DeferredRegister<MenuType<?>> MENU_TYPES =
        DeferredRegister.create(Registries.MENU, "thaumic_tinkerer");

    /**
     * Calling get() on this or any sibling supplier before registration completes fails, so
     * lookups belong in code that runs after registry setup.
     */
    public static final Supplier<MenuType<AspectalyzerMenu>> ASPECTALYZER =
        MENU_TYPES.register("aspectalyzer",
            () -> IMenuTypeExtension.create(AspectalyzerMenu::new));

    public static final Supplier<MenuType<OsmoticEnchanterMenu>> OSMOTIC_ENCHANTER =
        MENU_TYPES.register("osmotic_enchanter",
            () -> IMenuTypeExtension.create(OsmoticEnchanterMenu::new));

    public static final Supplier<MenuType<WarpGateMenu>> WARP_GATE =
        MENU_TYPES.register("warp_gate",
            () -> IMenuTypeExtension.create(WarpGateMenu::new));

    public static final Supplier<MenuType<WarpGateDestinationsMenu>> WARP_GATE_DESTINATIONS =
        MENU_TYPES.register("warp_gate_destinations",
            () -> IMenuTypeExtension.create(WarpGateDestinationsMenu::new));

    public static final Supplier<MenuType<BottomlessPouchMenu>> BOTTOMLESS_POUCH =
        MENU_TYPES.register("bottomless_pouch",
            () -> IMenuTypeExtension.create(BottomlessPouchMenu::new));

    public static final Supplier<MenuType<AnimationTabletMenu>> ANIMATION_TABLET =
        MENU_TYPES.register("animation_tablet",
            () -> IMenuTypeExtension.create(AnimationTabletMenu::new));

    public static final Supplier<MenuType<CorporealAttractorMenu>> CORPOREAL_ATTRACTOR =
            MENU_TYPES.register("corporeal_attractor",
                    () -> IMenuTypeExtension.create(CorporealAttractorMenu::new));

    public static final Supplier<MenuType<RemotePlacerMenu>> REMOTE_PLACER =
            MENU_TYPES.register("remote_placer",
                    () -> IMenuTypeExtension.create(RemotePlacerMenu::new));

    private TTMenuTypes() {}

    /**
     * Call this once, with the mod event bus. Attaching the same deferred register to a second bus
     * is rejected with an exception.
     */
    public static void register(final IEventBus eventBus) {
        MENU_TYPES.register(eventBus);
    }
}
