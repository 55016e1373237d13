// Stand-in for EnderStorage's Frequency: three wool colours and an optional owner naming one shared storage.
package codechicken.enderstorage.api;

import java.util.Optional;
import java.util.UUID;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;

import codechicken.lib.colour.EnumColour;

public record Frequency(EnumColour left, EnumColour middle, EnumColour right, Optional<UUID> owner, Optional<Component> ownerName) {
    private static final Codec<EnumColour> COLOUR = Codec.INT.xmap(meta -> EnumColour.values()[meta], EnumColour::getWoolMeta);

    public static final Codec<Frequency> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            COLOUR.fieldOf("left").forGetter(Frequency::left),
            COLOUR.fieldOf("middle").forGetter(Frequency::middle),
            COLOUR.fieldOf("right").forGetter(Frequency::right),
            Codec.STRING.xmap(UUID::fromString, UUID::toString).optionalFieldOf("owner").forGetter(Frequency::owner),
            ComponentSerialization.CODEC.optionalFieldOf("owner_name").forGetter(Frequency::ownerName))
            .apply(instance, Frequency::new));
}
