/*
 * Declares the mod's block entity types in a deferred register. Each type pairs a tile constructor
 * with its block from ModBlocks, and its id matches that block's registry name. The suppliers run
 * only when the register fires, so the blocks are resolved then and not at class load.
 */
package garlebex.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import garlebex.GarleBex;
import garlebex.common.tiles.TileArcaneAssembler;
import garlebex.common.tiles.TileDistillationPatternEncoder;
import garlebex.common.tiles.TileEssentiaCellWorkbench;
import garlebex.common.tiles.TileEssentiaProvider;
import garlebex.common.tiles.TileEssentiaProviderConnection;
import garlebex.common.tiles.TileEssentiaVibrationChamber;
import garlebex.common.tiles.TileInfusionMonitor;
import garlebex.common.tiles.TileInfusionProvider;

/**
 * Block entity types, one per machine block.
 */
public final class ModBlockEntities {

    /**
     * Types are queued here and created when this register is attached to the mod's event bus and
     * fires.
     */
    public static final DeferredRegister<BlockEntityType<?>> REGISTRY =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, GarleBex.MODID);

    /**
     * ModBlocks.ARCANE_ASSEMBLER.get() sits inside the supplier, so it is only called once
     * registration runs; build(null) passes no data-fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TileArcaneAssembler>> ARCANE_ASSEMBLER =
            REGISTRY.register("arcane_assembler", () -> BlockEntityType.Builder
                    .of(TileArcaneAssembler::new, ModBlocks.ARCANE_ASSEMBLER.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TileEssentiaVibrationChamber>> ESSENTIA_VIBRATION_CHAMBER =
            REGISTRY.register("essentia_vibration_chamber", () -> BlockEntityType.Builder
                    .of(TileEssentiaVibrationChamber::new, ModBlocks.ESSENTIA_VIBRATION_CHAMBER.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TileInfusionMonitor>> INFUSION_MONITOR =
            REGISTRY.register("infusion_monitor", () -> BlockEntityType.Builder
                    .of(TileInfusionMonitor::new, ModBlocks.INFUSION_MONITOR.get()).build(null));
    /**
     * The infusion provider's tile uses this type; the tile passes it to TileProviderBase.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TileInfusionProvider>> INFUSION_PROVIDER =
            REGISTRY.register("infusion_provider", () -> BlockEntityType.Builder
                    .of(TileInfusionProvider::new, ModBlocks.INFUSION_PROVIDER.get()).build(null));
    /**
     * TileEssentiaProvider's constructor reads this holder with get(), so the type must be
     * registered before any such tile is made.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TileEssentiaProvider>> ESSENTIA_PROVIDER =
            REGISTRY.register("essentia_provider", () -> BlockEntityType.Builder
                    .of(TileEssentiaProvider::new, ModBlocks.ESSENTIA_PROVIDER.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TileEssentiaProviderConnection>> ESSENTIA_PROVIDER_CONNECTION =
            REGISTRY.register("essentia_provider_connection", () -> BlockEntityType.Builder
                    .of(TileEssentiaProviderConnection::new, ModBlocks.ESSENTIA_PROVIDER_CONNECTION.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TileEssentiaCellWorkbench>> ESSENTIA_CELL_WORKBENCH =
            REGISTRY.register("essentia_cell_workbench", () -> BlockEntityType.Builder
                    .of(TileEssentiaCellWorkbench::new, ModBlocks.ESSENTIA_CELL_WORKBENCH.get()).build(null));
    /**
     * TileDistillationPatternEncoder's constructor uses this holder with get().
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TileDistillationPatternEncoder>> DISTILLATION_ENCODER =
            REGISTRY.register("distillation_encoder", () -> BlockEntityType.Builder
                    .of(TileDistillationPatternEncoder::new, ModBlocks.DISTILLATION_ENCODER.get()).build(null));

    /**
     * Private constructor: the class only holds static registrations.
     */
    private ModBlockEntities() {
    }
}
