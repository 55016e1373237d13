/*
 * Connects this mod to ComputerCraft through the mod event bus. It registers a peripheral
 * capability provider for every block entity type in the thaumic_tinkerer and thaumcraft
 * namespaces, registers the fume dissipator turtle upgrade type, and on the physical client passes
 * the bus on to client registration. Each peripheral lookup goes through peripheralFor, which
 * first checks the block entity's class name against a blacklist filled through blacklist(). It
 * then picks a wrapper by testing concrete types in a fixed order, ending with generic
 * aspect-container and essentia-transport wrappers.
 */
package thaumic.tinkerer.compat.computercraft;

import dan200.computercraft.api.peripheral.IPeripheral;
import dan200.computercraft.api.peripheral.PeripheralCapability;
import dan200.computercraft.api.turtle.ITurtleUpgrade;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.IAspectContainer;
import thaumcraft.api.aspects.IEssentiaTransport;
import thaumcraft.common.blockentities.ArcaneBoreBlockEntity;
import thaumcraft.common.blockentities.ArcaneEarBlockEntity;
import thaumcraft.common.blockentities.BrainJarBlockEntity;
import thaumcraft.common.blockentities.DeconstructionTableBlockEntity;

import thaumic.tinkerer.common.block.AttractorBlock;
import thaumic.tinkerer.common.block.TransvectorBlock;
import thaumic.tinkerer.common.blockentity.AnimationTabletBlockEntity;
import thaumic.tinkerer.common.blockentity.AspectalyzerBlockEntity;
import thaumic.tinkerer.common.blockentity.AttractorBlockEntity;
import thaumic.tinkerer.common.blockentity.GolemConnectorBlockEntity;
import thaumic.tinkerer.common.blockentity.TransvectorBlockEntity;
import thaumic.tinkerer.common.imc.TTInterModComms;
import thaumic.tinkerer.compat.computercraft.client.TTComputerCraftClient;

public final class TTComputerCraftCompat {
    /**
     * Holds class names shared by blacklist() and every lookup; how a name matches is decided by
     * TTInterModComms.matchesComputerCraftBlacklist.
     */
    private static final Set<String> BLACKLIST = ConcurrentHashMap.newKeySet();

    private TTComputerCraftCompat() {
    }

    /**
     * Must be given the mod event bus before the capability and registry events fire; the client
     * hook is only added when running on the client distribution.
     */
    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(TTComputerCraftCompat::registerCapabilities);
        modEventBus.addListener(TTComputerCraftCompat::registerTurtleUpgradeType);
        if (FMLEnvironment.dist == Dist.CLIENT) {
            TTComputerCraftClient.register(modEventBus);
        }
    }

    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Only block entities from Thaumic Tinkerer and Thaumcraft are offered as peripherals.
        for (BlockEntityType<?> type : BuiltInRegistries.BLOCK_ENTITY_TYPE) {
            ResourceLocation id = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type);
            // A type from any other namespace, for example minecraft:furnace, gets no provider at
            // all.
            if (!id.getNamespace().equals("thaumic_tinkerer") && !id.getNamespace().equals("thaumcraft")) {
                continue;
            }
            registerBlockEntityType(event, type);
        }
    }

    private static void registerBlockEntityType(RegisterCapabilitiesEvent event, BlockEntityType<?> type) {
        // The provider accepts any BlockEntity, so all the cast does is widen the wildcard type to
        // match registerBlockEntity's generic signature.
        @SuppressWarnings("unchecked") BlockEntityType<BlockEntity> typed = (BlockEntityType<BlockEntity>) type;
        event.registerBlockEntity(PeripheralCapability.get(), typed, TTComputerCraftCompat::peripheralFor);
    }

    private static void registerTurtleUpgradeType(RegisterEvent event) {
        // The supplier hands back the single shared TYPE constant under
        // FumeDissipatorTurtleUpgrade.ID.
        event.register(ITurtleUpgrade.typeRegistry(), FumeDissipatorTurtleUpgrade.ID, () -> FumeDissipatorTurtleUpgrade.TYPE);
    }

    /**
     * A null name is ignored, and adding the same name twice leaves one entry in the set.
     */
    public static void blacklist(String className) {
        if (className != null) {
            BLACKLIST.add(className);
        }
    }

    @Nullable
    public static IPeripheral peripheralFor(BlockEntity blockEntity, @Nullable Direction side) {
        // Checked before any type test, so a listed class gets no peripheral even if a case below
        // would match; null means no capability.
        if (TTInterModComms.matchesComputerCraftBlacklist(BLACKLIST, blockEntity.getClass().getName())) {
            return null;
        }
        // Order matters: specific types come before the IAspectContainer and IEssentiaTransport
        // checks, so a block entity that also implements those interfaces still gets its dedicated
        // wrapper.
        if (blockEntity instanceof TransvectorBlockEntity transvector) {
            if (transvector.kind() != TransvectorBlock.Kind.INTERFACE) {
                return null;
            }
            // An interface forwards the peripheral of its target, if it has one.
            IPeripheral remote = transvector.targetCapability(PeripheralCapability.get(), side);
            // With no peripheral at the target, a placeholder is returned so the interface still
            // shows up as attached.
            return remote == null ? new UnconnectedTransvectorPeripheral(transvector) : remote;
        }
        if (blockEntity instanceof AnimationTabletBlockEntity tablet) {
            return new AnimationTabletPeripheral(tablet);
        }
        if (blockEntity instanceof AspectalyzerBlockEntity analyzer) {
            return new AspectalyzerPeripheral(analyzer);
        }
        // Only wrapped when the block is an AttractorBlock; a CREATURES target gives the corporeal
        // wrapper and any other target the kinetic one, otherwise the checks below continue.
        if (blockEntity instanceof AttractorBlockEntity magnet
                && magnet.getBlockState().getBlock() instanceof AttractorBlock block) {
            return block.target() == AttractorBlock.Target.CREATURES
                    ? new CorporealMagnetPeripheral(magnet)
                    : new KineticMagnetPeripheral(magnet);
        }
        if (blockEntity instanceof GolemConnectorBlockEntity connector) {
            return new GolemConnectorPeripheral(connector);
        }
        if (blockEntity instanceof ArcaneBoreBlockEntity bore) {
            return new ArcaneBorePeripheral(bore);
        }
        if (blockEntity instanceof ArcaneEarBlockEntity ear) {
            return new ArcaneEarPeripheral(ear);
        }
        if (blockEntity instanceof BrainJarBlockEntity brain) {
            return new BrainInAJarPeripheral(brain);
        }
        if (blockEntity instanceof DeconstructionTableBlockEntity deconstructor) {
            return new DeconstructorPeripheral(deconstructor);
        }
        // If a block entity is both an aspect container and an essentia transport, the container
        // wrapper wins.
        if (blockEntity instanceof IAspectContainer container) {
            return new AspectContainerPeripheral(blockEntity, container);
        }
        if (blockEntity instanceof IEssentiaTransport transport) {
            return new EssentiaTransportPeripheral(blockEntity, transport);
        }
        return null;
    }
}
