/*
 * Registers both menu types on a deferred menu register. Each is built through NeoForge's
 * IMenuTypeExtension.create, so the client-side menu constructor also receives the extra data
 * buffer the server sends when it opens the screen.
 */
package thaumcraft.celestial.common.registry;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredRegister;

import thaumcraft.celestial.common.menu.ArcaneContemplatorMenu;
import thaumcraft.celestial.common.menu.CelestialInstrumentMenu;

public final class CelestialMenus {
    private static final DeferredRegister<MenuType<?>> TYPES = DeferredRegister.create(
            Registries.MENU, "thaumcraftcelestial");
    public static final Supplier<MenuType<CelestialInstrumentMenu>>
            CELESTIAL_INSTRUMENT = TYPES.register("celestial_instrument",
            () -> IMenuTypeExtension.create(CelestialInstrumentMenu::new));
    public static final Supplier<MenuType<ArcaneContemplatorMenu>>
            ARCANE_CONTEMPLATOR = TYPES.register("arcane_contemplator",
            () -> IMenuTypeExtension.create(ArcaneContemplatorMenu::new));

    private CelestialMenus() {
    }

    /**
     * Attaches the menu register to the mod event bus; the two suppliers above stay unbound until
     * its registration event runs.
     */
    public static void register(IEventBus bus) {
        TYPES.register(bus);
    }
}
