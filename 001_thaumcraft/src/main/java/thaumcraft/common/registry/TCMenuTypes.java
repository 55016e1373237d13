/*
 * Registers fourteen container menu types, so the server can open these menus for a player and the
 * client can rebuild the matching menu from the type id. Each type is made with NeoForge's
 * IMenuTypeExtension factory. That factory hands the menu constructor the window id, the player's
 * inventory and a buffer of extra data sent by the server, so each constructor referenced here
 * must accept those three arguments. None of the types exists until register attaches the deferred
 * register to the mod event bus.
 */
package thaumcraft.common.registry;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredRegister;

import thaumcraft.common.menu.AlchemicalFurnaceMenu;
import thaumcraft.common.menu.ArcaneBoreMenu;
import thaumcraft.common.menu.ArcaneWorkbenchMenu;
import thaumcraft.common.menu.DeconstructionTableMenu;
import thaumcraft.common.menu.FocalManipulatorMenu;
import thaumcraft.common.menu.FocusPouchMenu;
import thaumcraft.common.menu.GolemMenu;
import thaumcraft.common.menu.HandMirrorMenu;
import thaumcraft.common.menu.HoverHarnessMenu;
import thaumcraft.common.menu.PechMenu;
import thaumcraft.common.menu.ResearchTableMenu;
import thaumcraft.common.menu.SpaMenu;
import thaumcraft.common.menu.ThaumatoriumMenu;
import thaumcraft.common.menu.TravelingTrunkMenu;

public final class TCMenuTypes {
    /**
     * Ids are formed from this namespace, for example "thaumcraft:spa". Client code that links a
     * screen to a menu has to use the same supplier for that screen to open.
     */
    public static final DeferredRegister<MenuType<?>> MENU_TYPES = DeferredRegister.create(Registries.MENU, "thaumcraft");
    /**
     * Going through IMenuTypeExtension instead of a plain MenuType lets whoever opens the menu
     * send extra data, such as a block position. The client-side constructor must read that data
     * from the buffer in the same order the server wrote it.
     */
    public static final Supplier<MenuType<AlchemicalFurnaceMenu>> ALCHEMICAL_FURNACE = MENU_TYPES.register("alchemical_furnace",
            () -> IMenuTypeExtension.create(AlchemicalFurnaceMenu::new));
    public static final Supplier<MenuType<ArcaneWorkbenchMenu>> ARCANE_WORKBENCH = MENU_TYPES.register("arcane_workbench",
            () -> IMenuTypeExtension.create(ArcaneWorkbenchMenu::new));
    public static final Supplier<MenuType<DeconstructionTableMenu>> DECONSTRUCTION_TABLE = MENU_TYPES.register("deconstruction_table",
            () -> IMenuTypeExtension.create(DeconstructionTableMenu::new));
    public static final Supplier<MenuType<ResearchTableMenu>> RESEARCH_TABLE = MENU_TYPES.register("research_table",
            () -> IMenuTypeExtension.create(ResearchTableMenu::new));
    public static final Supplier<MenuType<ThaumatoriumMenu>> THAUMATORIUM = MENU_TYPES.register("thaumatorium",
            () -> IMenuTypeExtension.create(ThaumatoriumMenu::new));
    public static final Supplier<MenuType<ArcaneBoreMenu>> ARCANE_BORE = MENU_TYPES.register("arcane_bore",
            () -> IMenuTypeExtension.create(ArcaneBoreMenu::new));
    public static final Supplier<MenuType<HandMirrorMenu>> HAND_MIRROR = MENU_TYPES.register("hand_mirror",
            () -> IMenuTypeExtension.create(HandMirrorMenu::new));
    public static final Supplier<MenuType<FocalManipulatorMenu>> FOCAL_MANIPULATOR = MENU_TYPES.register("focal_manipulator",
            () -> IMenuTypeExtension.create(FocalManipulatorMenu::new));
    public static final Supplier<MenuType<TravelingTrunkMenu>> TRAVELING_TRUNK = MENU_TYPES.register("traveling_trunk",
            () -> IMenuTypeExtension.create(TravelingTrunkMenu::new));
    public static final Supplier<MenuType<PechMenu>> PECH = MENU_TYPES.register("pech",
            () -> IMenuTypeExtension.create(PechMenu::new));
    public static final Supplier<MenuType<GolemMenu>> GOLEM = MENU_TYPES.register("golem",
            () -> IMenuTypeExtension.create(GolemMenu::new));
    public static final Supplier<MenuType<FocusPouchMenu>> FOCUS_POUCH = MENU_TYPES.register("focus_pouch",
            () -> IMenuTypeExtension.create(FocusPouchMenu::new));
    public static final Supplier<MenuType<HoverHarnessMenu>> HOVER_HARNESS = MENU_TYPES.register("hover_harness",
            () -> IMenuTypeExtension.create(HoverHarnessMenu::new));
    public static final Supplier<MenuType<SpaMenu>> SPA = MENU_TYPES.register("spa",
            () -> IMenuTypeExtension.create(SpaMenu::new));

    private TCMenuTypes() {
    }

    /**
     * Call this once with the mod event bus during mod setup; reading any MenuType supplier above
     * before the menu registry has been filled fails.
     */
    public static void register(IEventBus modEventBus) {
        MENU_TYPES.register(modEventBus);
    }
}
