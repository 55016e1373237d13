// Stand-in for Minecraft's ModelManager: the baked models by location (the missing model where none was baked) and the atlases.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;

public class ModelManager {
    public static final ModelResourceLocation MISSING_MODEL_LOCATION =
            ModelResourceLocation.standalone(ResourceLocation.withDefaultNamespace("builtin/missing"));

    private final TextureManager textureManager;
    private final Map<ModelResourceLocation, BakedModel> bakedRegistry = new HashMap<>();
    private final BakedModel missingModel;

    public ModelManager(TextureManager textureManager) {
        this.textureManager = textureManager;
        // The missing model built here has no quads, only a particle sprite; Minecraft's missing
        // model is a textured cube.
        this.missingModel = new SimpleBakedModel(List.of(), Map.of(),
                getAtlas(TextureAtlas.LOCATION_BLOCKS).getSprite(MISSING_MODEL_LOCATION.id()));
    }

    public BakedModel getModel(ModelResourceLocation location) {
        return bakedRegistry.getOrDefault(location, missingModel);
    }

    public BakedModel getMissingModel() {
        return missingModel;
    }

    public Map<ModelResourceLocation, BakedModel> bakedRegistry() {
        return bakedRegistry;
    }

    public TextureAtlas getAtlas(ResourceLocation location) {
        return (TextureAtlas) textureManager.getTexture(location);
    }
}
