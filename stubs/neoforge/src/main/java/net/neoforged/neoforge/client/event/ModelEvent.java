// Stand-in for NeoForge's ModelEvent: extra models to load, the baked models to change, and the finished model set.
package net.neoforged.neoforge.client.event;

import java.util.Map;
import java.util.Set;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class ModelEvent extends Event implements IModBusEvent {
    public static class RegisterAdditional extends ModelEvent {
        private final Set<ModelResourceLocation> models;

        public RegisterAdditional(Set<ModelResourceLocation> models) {
            this.models = models;
        }

        public void register(ModelResourceLocation model) {
            models.add(model);
        }
    }

    public static class ModifyBakingResult extends ModelEvent {
        private final Map<ModelResourceLocation, BakedModel> models;

        public ModifyBakingResult(Map<ModelResourceLocation, BakedModel> models) {
            this.models = models;
        }

        public Map<ModelResourceLocation, BakedModel> getModels() {
            return models;
        }
    }

    public static class BakingCompleted extends ModelEvent {
        private final ModelManager modelManager;

        public BakingCompleted(ModelManager modelManager) {
            this.modelManager = modelManager;
        }

        public ModelManager getModelManager() {
            return modelManager;
        }

        public Map<ModelResourceLocation, BakedModel> getModels() {
            return modelManager.bakedRegistry();
        }
    }
}
