/*
 * Registers client fluid rendering on the mod bus for three fluid types. Each type uses a single
 * thaumcraft block texture for both its still and flowing sprites, with an opaque white tint that
 * leaves the texture's colours as they are.
 */
package thaumcraft.client;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import thaumcraft.common.registry.TCFluids;

@EventBusSubscriber(modid = "thaumcraft", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class TCFluidClientExtensions {
    private TCFluidClientExtensions() {
    }

    @SubscribeEvent
    public static void register(final RegisterClientExtensionsEvent event) {
        event.registerFluidType(textures("fluxgoo", 0xFFFFFFFF), TCFluids.FLUX_GOO_TYPE);
        event.registerFluidType(textures("fluidpure", 0xFFFFFFFF), TCFluids.FLUID_PURE_TYPE);
        event.registerFluidType(textures("fluiddeath", 0xFFFFFFFF), TCFluids.FLUID_DEATH_TYPE);
    }

    /**
     * The name maps to a block texture path, so "fluxgoo" becomes thaumcraft:block/fluxgoo. That
     * location is built once and captured by the returned extension, and the tint is returned
     * unchanged as ARGB.
     */
    private static IClientFluidTypeExtensions textures(final String name, final int tint) {
        final ResourceLocation texture = ResourceLocation.fromNamespaceAndPath("thaumcraft", "block/" + name);
        return new IClientFluidTypeExtensions() {
            @Override
            public ResourceLocation getStillTexture() {
                return texture;
            }

            @Override
            public ResourceLocation getFlowingTexture() {
                return texture;
            }

            @Override
            public int getTintColor() {
                return tint;
            }
        };
    }
}
