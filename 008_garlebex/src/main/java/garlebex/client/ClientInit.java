package garlebex.client;

import appeng.api.client.AEKeyRendering;

import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

import garlebex.common.integration.appeng.AEssentiaKey;
import garlebex.common.integration.appeng.AEssentiaKeyType;

/**
 * Client setup: tells AE2 how essentia keys are drawn and named in its screens.
 */
public final class ClientInit {

    private ClientInit() {
    }

    public static void onClientSetup(final FMLClientSetupEvent event) {
        event.enqueueWork(() -> AEKeyRendering.register(AEssentiaKeyType.INSTANCE, AEssentiaKey.class,
                new EssentiaKeyRenderHandler()));
    }
}
