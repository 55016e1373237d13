// Stand-in for Minecraft's PostChain: a post-processing shader chain read from its JSON; running it draws nothing.
package net.minecraft.client.renderer;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.pipeline.RenderTarget;
import java.io.IOException;
import java.io.Reader;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class PostChain implements AutoCloseable {
    private final RenderTarget screenTarget;

    /** Reads the chain's JSON: throws when it is missing or malformed. */
    public PostChain(TextureManager textureManager, ResourceManager resourceManager, RenderTarget screenTarget, ResourceLocation name)
            throws IOException {
        this.screenTarget = screenTarget;
        try (Reader reader = resourceManager.getResourceOrThrow(name).openAsReader()) {
            JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    public void resize(int width, int height) {
        screenTarget.resize(width, height, false);
    }

    public void process(float partialTick) {
    }

    @Override
    public void close() {
    }
}
