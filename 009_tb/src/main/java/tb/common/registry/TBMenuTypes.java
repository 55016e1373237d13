/*
 * Registers the two menu types used by the overchanter and the revolver, and exposes register to
 * hook the deferred register onto the mod event bus.
 */
package tb.common.registry;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredRegister;

import tb.common.inventory.OverchanterMenu;
import tb.common.inventory.RevolverMenu;

public final class TBMenuTypes {
    public static final DeferredRegister<MenuType<?>> TYPES = DeferredRegister.create(Registries.MENU, "thaumicbases");
    /**
     * IMenuTypeExtension.create takes a constructor that also receives a network buffer. This lets
     * the opening side send extra data that the client-side menu reads when it is built.
     */
    public static final Supplier<MenuType<OverchanterMenu>> OVERCHANTER =
            TYPES.register("overchanter", () -> IMenuTypeExtension.create(OverchanterMenu::new));
    public static final Supplier<MenuType<RevolverMenu>> REVOLVER =
            TYPES.register("revolver", () -> IMenuTypeExtension.create(RevolverMenu::new));

    private TBMenuTypes() {
    }

    public static void register(IEventBus modBus) {
        TYPES.register(modBus);
    }
}
