// Stand-in for Minecraft's TextureAtlas: sprites by name; nothing is stitched, so each sprite spans the whole atlas.
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

public class TextureAtlas extends AbstractTexture {
    public static final ResourceLocation LOCATION_BLOCKS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    public static final ResourceLocation LOCATION_PARTICLES = ResourceLocation.withDefaultNamespace("textures/atlas/particles.png");

    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new ConcurrentHashMap<>();

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
    }

    public ResourceLocation location() {
        return location;
    }

    public TextureAtlasSprite getSprite(ResourceLocation name) {
        // Any name gives a cached sprite that spans the whole atlas in this stub; Minecraft's
        // atlas returns its missing-texture sprite for a name it never stitched.
        return sprites.computeIfAbsent(name, key -> new TextureAtlasSprite(location, key, 0.0F, 0.0F, 1.0F, 1.0F));
    }
}
