// Stand-in for Minecraft's ComponentSerialization: the codec of text components, which here are sent as their text.
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;

public final class ComponentSerialization {
    public static final Codec<Component> CODEC = Codec.STRING.xmap(Component::literal, Component::getString);

    private ComponentSerialization() {
    }
}
