/*
 * Declares every item of the mod as a deferred entry of one NeoForge item register, so nothing is
 * built when the class loads. Each supplier runs once item registration fires, and only after that
 * may a holder's get() be called. Part items pair AE2's PartItem with the part class and the
 * constructor AE2 calls to build the part when the item is placed on a cable bus. Cells and plain
 * materials take their properties from here, while block items wrap the holders of ModBlocks under
 * the same names as those blocks.
 */
package garlebex.init;

import appeng.items.parts.PartItem;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import garlebex.GarleBex;
import garlebex.common.items.ItemEssentiaCell;
import garlebex.common.items.ItemFocusAEWrench;
import garlebex.common.items.ItemGolemWirelessBackpack;
import garlebex.common.items.ItemWirelessEssentiaTerminal;
import garlebex.common.items.PartItemEssentiaExportBus;
import garlebex.common.items.PartItemEssentiaImportBus;
import garlebex.common.items.PartItemEssentiaStorageBus;
import garlebex.common.items.WirelessConnectorItem;
import garlebex.common.parts.ArcaneCraftingTerminalPart;
import garlebex.common.parts.EssentiaLevelEmitterPart;
import garlebex.common.parts.EssentiaTerminalPart;
import garlebex.common.parts.VisInterfacePart;

/**
 * The mod's items: AE2 parts, cells and their components, tools, crafting cores and the block
 * items of {@link ModBlocks}.
 */
public final class ModItems {

    /**
     * Every field below registers through this one register, so it must be attached to the mod
     * event bus for any of them to exist; the names given here become the item ids under the mod
     * id namespace.
     */
    public static final DeferredRegister.Items REGISTRY = DeferredRegister.createItems(GarleBex.MODID);

    // ── Parts ───────────────────────────────────────────────────────
    public static final DeferredItem<PartItemEssentiaImportBus> ESSENTIA_IMPORT_BUS =
            REGISTRY.register("essentia_import_bus", PartItemEssentiaImportBus::create);
    /**
     * Like the import bus above, this bus item builds itself through its own create factory, so
     * its properties are set in that class, not here.
     */
    public static final DeferredItem<PartItemEssentiaExportBus> ESSENTIA_EXPORT_BUS =
            REGISTRY.register("essentia_export_bus", PartItemEssentiaExportBus::create);
    public static final DeferredItem<PartItemEssentiaStorageBus> ESSENTIA_STORAGE_BUS =
            REGISTRY.register("essentia_storage_bus", PartItemEssentiaStorageBus::create);
    /**
     * The four parts below use AE2's generic PartItem with default properties; the class argument
     * names the part type and the constructor reference builds the part when the item is placed.
     */
    public static final DeferredItem<PartItem<EssentiaLevelEmitterPart>> ESSENTIA_LEVEL_EMITTER =
            REGISTRY.register("essentia_level_emitter", () -> new PartItem<>(new Item.Properties(),
                    EssentiaLevelEmitterPart.class, EssentiaLevelEmitterPart::new));
    /**
     * Registered as essentia_terminal, the same id its menu type carries in ModMenuTypes.
     */
    public static final DeferredItem<PartItem<EssentiaTerminalPart>> ESSENTIA_TERMINAL_ITEM =
            REGISTRY.register("essentia_terminal", () -> new PartItem<>(new Item.Properties(),
                    EssentiaTerminalPart.class, EssentiaTerminalPart::new));
    /**
     * The part this item places is the host class the arcane crafting terminal menu type in
     * ModMenuTypes is bound to.
     */
    public static final DeferredItem<PartItem<ArcaneCraftingTerminalPart>> ARCANE_CRAFTING_TERMINAL_ITEM =
            REGISTRY.register("arcane_crafting_terminal", () -> new PartItem<>(new Item.Properties(),
                    ArcaneCraftingTerminalPart.class, ArcaneCraftingTerminalPart::new));
    public static final DeferredItem<PartItem<VisInterfacePart>> VIS_INTERFACE =
            REGISTRY.register("vis_interface", () -> new PartItem<>(new Item.Properties(),
                    VisInterfacePart.class, VisInterfacePart::new));

    // ── Tools ───────────────────────────────────────────────────────
    public static final DeferredItem<ItemWirelessEssentiaTerminal> WIRELESS_ESSENTIA_TERMINAL =
            REGISTRY.register("wireless_essentia_terminal",
                    () -> new ItemWirelessEssentiaTerminal(new Item.Properties().stacksTo(1)));
    /**
     * Limited to a stack of one, like the wireless terminal above and the wireless connector
     * below.
     */
    public static final DeferredItem<ItemGolemWirelessBackpack> GOLEM_WIFI_BACKPACK =
            REGISTRY.register("golem_wifi_backpack",
                    () -> new ItemGolemWirelessBackpack(new Item.Properties().stacksTo(1)));
    /**
     * Registered by constructor reference with no properties given here, so its stack size and
     * other properties come from ItemFocusAEWrench itself.
     */
    public static final DeferredItem<ItemFocusAEWrench> FOCUS_AEWRENCH =
            REGISTRY.register("focus_aewrench", ItemFocusAEWrench::new);
    public static final DeferredItem<WirelessConnectorItem> WIRELESS_CONNECTOR =
            REGISTRY.register("wireless_connector",
                    () -> new WirelessConnectorItem(new Item.Properties().stacksTo(1)));

    // ── Crafting materials ──────────────────────────────────────────
    public static final DeferredItem<Item> KNOWLEDGE_CORE =
            REGISTRY.registerSimpleItem("knowledge_core", new Item.Properties().stacksTo(1));
    /**
     * Without a properties argument these simple items get default properties, so they stack to
     * the normal maximum, unlike the knowledge core above, which is limited to one.
     */
    public static final DeferredItem<Item> DIFFUSION_CORE = REGISTRY.registerSimpleItem("diffusion_core");
    public static final DeferredItem<Item> COALESCENCE_CORE = REGISTRY.registerSimpleItem("coalescence_core");
    /**
     * The four storage components are plain items with no class of their own; the size in each
     * name is not read by this code.
     */
    public static final DeferredItem<Item> STORAGE_COMPONENT_1K = REGISTRY.registerSimpleItem("storage_component_1k");
    public static final DeferredItem<Item> STORAGE_COMPONENT_4K = REGISTRY.registerSimpleItem("storage_component_4k");
    public static final DeferredItem<Item> STORAGE_COMPONENT_16K = REGISTRY.registerSimpleItem("storage_component_16k");
    public static final DeferredItem<Item> STORAGE_COMPONENT_64K = REGISTRY.registerSimpleItem("storage_component_64k");
    public static final DeferredItem<Item> STORAGE_CASING = REGISTRY.registerSimpleItem("storage_casing");

    // ── Cells ───────────────────────────────────────────────────────
    public static final DeferredItem<ItemEssentiaCell> ESSENTIA_CELL_1K =
            REGISTRY.registerItem("essentia_cell_1k", ItemEssentiaCell::create1k, new Item.Properties().stacksTo(1));
    /**
     * registerItem hands the given properties to the factory, so each cell gets a stack size of
     * one and its tier from the chosen ItemEssentiaCell factory method.
     */
    public static final DeferredItem<ItemEssentiaCell> ESSENTIA_CELL_4K =
            REGISTRY.registerItem("essentia_cell_4k", ItemEssentiaCell::create4k, new Item.Properties().stacksTo(1));
    public static final DeferredItem<ItemEssentiaCell> ESSENTIA_CELL_16K =
            REGISTRY.registerItem("essentia_cell_16k", ItemEssentiaCell::create16k, new Item.Properties().stacksTo(1));
    public static final DeferredItem<ItemEssentiaCell> ESSENTIA_CELL_64K =
            REGISTRY.registerItem("essentia_cell_64k", ItemEssentiaCell::create64k, new Item.Properties().stacksTo(1));
    /**
     * The creative cell follows the same pattern through its own factory.
     */
    public static final DeferredItem<ItemEssentiaCell> ESSENTIA_CELL_CREATIVE =
            REGISTRY.registerItem("essentia_cell_creative", ItemEssentiaCell::createCreative,
                    new Item.Properties().stacksTo(1));

    // ── Block items ─────────────────────────────────────────────────
    public static final DeferredItem<BlockItem> ARCANE_ASSEMBLER_ITEM =
            REGISTRY.registerSimpleBlockItem("arcane_assembler", ModBlocks.ARCANE_ASSEMBLER);
    /**
     * registerSimpleBlockItem takes the block's deferred holder and resolves it during item
     * registration, which NeoForge runs after blocks are registered; each block item gets default
     * properties.
     */
    public static final DeferredItem<BlockItem> ESSENTIA_VIBRATION_CHAMBER_ITEM =
            REGISTRY.registerSimpleBlockItem("essentia_vibration_chamber", ModBlocks.ESSENTIA_VIBRATION_CHAMBER);
    public static final DeferredItem<BlockItem> INFUSION_MONITOR_ITEM =
            REGISTRY.registerSimpleBlockItem("infusion_monitor", ModBlocks.INFUSION_MONITOR);
    public static final DeferredItem<BlockItem> INFUSION_PROVIDER_ITEM =
            REGISTRY.registerSimpleBlockItem("infusion_provider", ModBlocks.INFUSION_PROVIDER);
    public static final DeferredItem<BlockItem> ESSENTIA_PROVIDER_ITEM =
            REGISTRY.registerSimpleBlockItem("essentia_provider", ModBlocks.ESSENTIA_PROVIDER);
    public static final DeferredItem<BlockItem> ESSENTIA_PROVIDER_CONNECTION_ITEM =
            REGISTRY.registerSimpleBlockItem("essentia_provider_connection", ModBlocks.ESSENTIA_PROVIDER_CONNECTION);
    public static final DeferredItem<BlockItem> KNOWLEDGE_INSCRIBER_ITEM =
            REGISTRY.registerSimpleBlockItem("knowledge_inscriber", ModBlocks.KNOWLEDGE_INSCRIBER);
    public static final DeferredItem<BlockItem> DISTILLATION_ENCODER_ITEM =
            REGISTRY.registerSimpleBlockItem("distillation_encoder", ModBlocks.DISTILLATION_ENCODER);
    public static final DeferredItem<BlockItem> ESSENTIA_CELL_WORKBENCH_ITEM =
            REGISTRY.registerSimpleBlockItem("essentia_cell_workbench", ModBlocks.ESSENTIA_CELL_WORKBENCH);

    /**
     * Holds only static registrations and is never instantiated.
     */
    private ModItems() {
    }
}
