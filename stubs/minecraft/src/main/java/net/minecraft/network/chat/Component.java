// Stand-in for Minecraft's Component: chat and tooltip text, literal or translated.
package net.minecraft.network.chat;

import java.util.List;

public interface Component extends FormattedText {
    /** Components to and from JSON, as their plain text. */
    final class Serializer {
        private Serializer() {
        }

        public static String toJson(Component component, net.minecraft.core.HolderLookup.Provider registries) {
            com.google.gson.JsonObject json = new com.google.gson.JsonObject();
            json.addProperty("text", component.getString());
            return json.toString();
        }
    }

    /** The text with translations resolved and no formatting. */
    @Override
    String getString();

    Style getStyle();

    List<Component> getSiblings();

    MutableComponent copy();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
