/*
 * Registers the transvector block entity as a provider for every capability NeoForge lists as
 * proxyable, so each such query on a transvector is answered by its targetCapability for the same
 * capability and context.
 */
package thaumic.tinkerer.common.capability;

import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

import org.jetbrains.annotations.Nullable;

import thaumic.tinkerer.common.registry.TTBlockEntityTypes;

public final class TTCapabilityRegistration {
    private TTCapabilityRegistration() {
    }

    public static void register(RegisterCapabilitiesEvent event) {
        for (BlockCapability<?, ?> capability : BlockCapability.getAllProxyable()) {
            registerProxy(event, capability);
        }
    }

    /**
     * The generic helper ties T and C to one capability, so the lambda can hand the context back
     * under that capability's own context type.
     */
    private static <T, C extends @Nullable Object> void registerProxy(
            RegisterCapabilitiesEvent event, BlockCapability<T, C> capability) {
        event.registerBlockEntity(
                capability,
                TTBlockEntityTypes.TRANSVECTOR.get(),
                (transvector, context) -> transvector
                        .targetCapability(capability, (@Nullable C) context)
        );
    }
}
