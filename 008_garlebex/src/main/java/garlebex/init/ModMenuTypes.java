/*
 * Registers the mod's menu types in a deferred NeoForge menu register, in two styles. Block menus
 * go through NeoForge's IMenuTypeExtension, whose factory receives the window id, the player
 * inventory and the extra buffer written when the menu was opened, so the client can build a
 * matching container. Terminal and part menus go through AE2's MenuTypeBuilder with a host class
 * that states what kind of host the menu is opened from. As with items, each holder resolves only
 * after menu registration fires.
 */
package garlebex.init;

import appeng.menu.implementations.MenuTypeBuilder;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import garlebex.GarleBex;
import garlebex.common.container.ContainerArcaneAssembler;
import garlebex.common.container.ContainerArcaneCraftingTerminal;
import garlebex.common.container.ContainerDistillationPatternEncoder;
import garlebex.common.container.ContainerEssentiaCellWorkbench;
import garlebex.common.container.ContainerEssentiaExportBus;
import garlebex.common.container.ContainerEssentiaImportBus;
import garlebex.common.container.ContainerEssentiaLevelEmitter;
import garlebex.common.container.ContainerEssentiaStorageBus;
import garlebex.common.container.ContainerEssentiaVibrationChamber;
import garlebex.common.container.ContainerKnowledgeInscriber;
import garlebex.common.container.EssentiaTerminalMenu;
import garlebex.common.parts.ArcaneCraftingTerminalPart;
import garlebex.common.parts.EssentiaExportBusPart;
import garlebex.common.parts.EssentiaImportBusPart;
import garlebex.common.parts.EssentiaLevelEmitterPart;
import garlebex.common.parts.EssentiaStorageBusPart;

import appeng.api.storage.ITerminalHost;

/**
 * Menu types. Block menus read their opening buffer; part and terminal menus are built by AE2's
 * menu type builder from the host they are opened on.
 */
public final class ModMenuTypes {

    /**
     * Must be attached to the mod event bus, or none of the holders below resolve.
     */
    public static final DeferredRegister<MenuType<?>> REGISTRY =
            DeferredRegister.create(Registries.MENU, GarleBex.MODID);

    // ── Blocks ──────────────────────────────────────────────────────
    public static final DeferredHolder<MenuType<?>, MenuType<ContainerEssentiaCellWorkbench>> ESSENTIA_CELL_WORKBENCH =
            REGISTRY.register("essentia_cell_workbench", () -> IMenuTypeExtension.create(ContainerEssentiaCellWorkbench::new));
    /**
     * The field is named EVC while its registry name is essentia_vibration_chamber; the
     * constructor reference has to fit the three-argument factory shape of window id, inventory
     * and buffer.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<ContainerEssentiaVibrationChamber>> EVC =
            REGISTRY.register("essentia_vibration_chamber", () -> IMenuTypeExtension.create(ContainerEssentiaVibrationChamber::new));
    /**
     * Each block menu below follows the same pattern, with the registry name matching the block it
     * belongs to.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<ContainerArcaneAssembler>> ARCANE_ASSEMBLER =
            REGISTRY.register("arcane_assembler", () -> IMenuTypeExtension.create(ContainerArcaneAssembler::new));
    public static final DeferredHolder<MenuType<?>, MenuType<ContainerKnowledgeInscriber>> KNOWLEDGE_INSCRIBER =
            REGISTRY.register("knowledge_inscriber", () -> IMenuTypeExtension.create(ContainerKnowledgeInscriber::new));
    public static final DeferredHolder<MenuType<?>, MenuType<ContainerDistillationPatternEncoder>> DISTILLATION_ENCODER =
            REGISTRY.register("distillation_encoder", () -> IMenuTypeExtension.create(ContainerDistillationPatternEncoder::new));

    // ── Terminals ───────────────────────────────────────────────────
    public static final DeferredHolder<MenuType<?>, MenuType<EssentiaTerminalMenu>> ESSENTIA_TERMINAL =
            REGISTRY.register("essentia_terminal", () -> MenuTypeBuilder
                    .create(EssentiaTerminalMenu::new, ITerminalHost.class).build("essentia_terminal"));
    /**
     * Uses the same menu class as the wired terminal, but as a separate type with its own id, so
     * the two can be told apart; both accept any ITerminalHost rather than a specific part.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<EssentiaTerminalMenu>> WIRELESS_ESSENTIA_TERMINAL =
            REGISTRY.register("wireless_essentia_terminal", () -> MenuTypeBuilder
                    .create(EssentiaTerminalMenu::new, ITerminalHost.class).build("wireless_essentia_terminal"));
    /**
     * Bound to the concrete ArcaneCraftingTerminalPart class rather than ITerminalHost, so the
     * menu's constructor is given that part type directly.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<ContainerArcaneCraftingTerminal>> ARCANE_CRAFTING_TERMINAL =
            REGISTRY.register("arcane_crafting_terminal", () -> MenuTypeBuilder
                    .create(ContainerArcaneCraftingTerminal::new, ArcaneCraftingTerminalPart.class)
                    .build("arcane_crafting_terminal"));

    // ── Parts ───────────────────────────────────────────────────────
    public static final DeferredHolder<MenuType<?>, MenuType<ContainerEssentiaImportBus>> ESSENTIA_IMPORT_BUS =
            REGISTRY.register("essentia_import_bus", () -> MenuTypeBuilder
                    .create(ContainerEssentiaImportBus::new, EssentiaImportBusPart.class).build("essentia_import_bus"));
    /**
     * Each bus and the level emitter pair its menu with its own part class, and in every entry of
     * this file the string given to build repeats the registry name.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<ContainerEssentiaExportBus>> ESSENTIA_EXPORT_BUS =
            REGISTRY.register("essentia_export_bus", () -> MenuTypeBuilder
                    .create(ContainerEssentiaExportBus::new, EssentiaExportBusPart.class).build("essentia_export_bus"));
    public static final DeferredHolder<MenuType<?>, MenuType<ContainerEssentiaStorageBus>> ESSENTIA_STORAGE_BUS =
            REGISTRY.register("essentia_storage_bus", () -> MenuTypeBuilder
                    .create(ContainerEssentiaStorageBus::new, EssentiaStorageBusPart.class).build("essentia_storage_bus"));
    public static final DeferredHolder<MenuType<?>, MenuType<ContainerEssentiaLevelEmitter>> ESSENTIA_LEVEL_EMITTER =
            REGISTRY.register("essentia_level_emitter", () -> MenuTypeBuilder
                    .create(ContainerEssentiaLevelEmitter::new, EssentiaLevelEmitterPart.class).build("essentia_level_emitter"));

    /**
     * Static holder only; never instantiated.
     */
    private ModMenuTypes() {
    }
}
