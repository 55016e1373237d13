/*
 * Registers the mod's blocks in a deferred register and declares three boolean block-state
 * properties. The blocks share one factory for hardness, blast resistance and metal sound. Each
 * factory call returns new properties, so one block's extra settings, such as the monitor's
 * noOcclusion, stay with that block. ModBlockEntities resolves these holders when it builds its
 * types.
 */
package garlebex.init;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

import garlebex.GarleBex;
import garlebex.common.blocks.BlockArcaneAssembler;
import garlebex.common.blocks.BlockDistillationEncoder;
import garlebex.common.blocks.BlockEssentiaCellWorkbench;
import garlebex.common.blocks.BlockEssentiaProvider;
import garlebex.common.blocks.BlockEssentiaProviderConnection;
import garlebex.common.blocks.BlockEssentiaVibrationChamber;
import garlebex.common.blocks.BlockInfusionMonitor;
import garlebex.common.blocks.BlockInfusionProvider;
import garlebex.common.blocks.BlockKnowledgeInscriber;

/**
 * The mod's blocks and the block-state properties their tiles set.
 */
public final class ModBlocks {

    /**
     * Blocks registered here are created when this register fires, and their ids are under
     * GarleBex.MODID.
     */
    public static final DeferredRegister.Blocks REGISTRY = DeferredRegister.createBlocks(GarleBex.MODID);

    /** The receiver is linked to a provider. */
    public static final BooleanProperty CONNECTED = BooleanProperty.create("connected");
    /** The monitor's node is online. */
    public static final BooleanProperty NETWORK = BooleanProperty.create("network");
    /** The monitor holds a Thaumonomicon. */
    public static final BooleanProperty BOOK = BooleanProperty.create("book");

    /**
     * Each entry gets its own Properties from machine(), built inside the supplier at registration
     * time.
     */
    public static final DeferredBlock<BlockArcaneAssembler> ARCANE_ASSEMBLER =
            REGISTRY.register("arcane_assembler", () -> new BlockArcaneAssembler(machine()));
    public static final DeferredBlock<BlockEssentiaVibrationChamber> ESSENTIA_VIBRATION_CHAMBER =
            REGISTRY.register("essentia_vibration_chamber", () -> new BlockEssentiaVibrationChamber(machine()));
    /**
     * noOcclusion is added only to the monitor's own Properties copy; the other machines keep full
     * occlusion.
     */
    public static final DeferredBlock<BlockInfusionMonitor> INFUSION_MONITOR =
            REGISTRY.register("infusion_monitor", () -> new BlockInfusionMonitor(machine().noOcclusion()));
    public static final DeferredBlock<BlockInfusionProvider> INFUSION_PROVIDER =
            REGISTRY.register("infusion_provider", () -> new BlockInfusionProvider(machine()));
    public static final DeferredBlock<BlockEssentiaProvider> ESSENTIA_PROVIDER =
            REGISTRY.register("essentia_provider", () -> new BlockEssentiaProvider(machine()));
    public static final DeferredBlock<BlockEssentiaProviderConnection> ESSENTIA_PROVIDER_CONNECTION =
            REGISTRY.register("essentia_provider_connection", () -> new BlockEssentiaProviderConnection(machine()));
    /**
     * The knowledge inscriber is registered with the same machine properties as the rest.
     */
    public static final DeferredBlock<BlockKnowledgeInscriber> KNOWLEDGE_INSCRIBER =
            REGISTRY.register("knowledge_inscriber", () -> new BlockKnowledgeInscriber(machine()));
    public static final DeferredBlock<BlockDistillationEncoder> DISTILLATION_ENCODER =
            REGISTRY.register("distillation_encoder", () -> new BlockDistillationEncoder(machine()));
    public static final DeferredBlock<BlockEssentiaCellWorkbench> ESSENTIA_CELL_WORKBENCH =
            REGISTRY.register("essentia_cell_workbench", () -> new BlockEssentiaCellWorkbench(machine()));

    private ModBlocks() {
    }

    private static BlockBehaviour.Properties machine() {
        // Hardness 2.2, blast resistance 11.0 and metal sounds; a new object each call, so changes
        // by one caller do not reach the others.
        return BlockBehaviour.Properties.of().strength(2.2F, 11.0F).sound(SoundType.METAL);
    }
}
