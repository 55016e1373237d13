// Stand-in for NeoForge's NeoForgeMod: the attributes NeoForge adds to the game.
package net.neoforged.neoforge.common;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;

public final class NeoForgeMod {
    /** Above 0 the player may fly as in creative mode. */
    public static final Holder<Attribute> CREATIVE_FLIGHT = BuiltInRegistries.registry(Registries.ATTRIBUTE).register(
            ResourceKey.create(Registries.ATTRIBUTE, ResourceLocation.fromNamespaceAndPath("neoforge", "creative_flight")),
            new Attribute("neoforge.creative_flight", 0.0, 0.0, 1.0));

    private NeoForgeMod() {
    }
}
