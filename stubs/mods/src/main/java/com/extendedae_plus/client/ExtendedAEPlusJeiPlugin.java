// Stand-in for ExtendedAE Plus's JEI plug-in: it keeps the running JEI for the mod's key.
package com.extendedae_plus.client;

import net.minecraft.resources.ResourceLocation;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.runtime.IJeiRuntime;

@JeiPlugin
public final class ExtendedAEPlusJeiPlugin implements IModPlugin {
    @Override
    public ResourceLocation getPluginUid() {
        return ResourceLocation.fromNamespaceAndPath("extendedae_plus", "jei");
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
        InputEvents.jeiRuntime = jeiRuntime;
    }
}
