// Stand-in for Minecraft's TextureManager: the textures registered by location, atlases made on first use.
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new ConcurrentHashMap<>();

    public void register(ResourceLocation location, AbstractTexture texture) {
        byPath.put(location, texture);
    }

    public AbstractTexture getTexture(ResourceLocation location, AbstractTexture fallback) {
        return byPath.getOrDefault(location, fallback);
    }

    public AbstractTexture getTexture(ResourceLocation location) {
        // An unknown location gets a new, empty TextureAtlas in this stub; Minecraft's manager
        // instead creates a SimpleTexture for that file, loads it and registers it.
        return byPath.computeIfAbsent(location, TextureAtlas::new);
    }

}
