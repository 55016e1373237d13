// Stand-in for Minecraft's EntityModelSet: the registered layer definitions, baked on request.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

public class EntityModelSet {
    private final Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();

    /** The vanilla layers: humanoid ones have the humanoid parts (players also sleeves, trousers and jacket); the others one empty root. */
    public EntityModelSet() {
        for (ModelLayerLocation layer : List.of(ModelLayers.ZOMBIE, ModelLayers.ZOMBIE_VILLAGER, ModelLayers.GIANT,
                ModelLayers.PLAYER_INNER_ARMOR, ModelLayers.PLAYER_OUTER_ARMOR)) {
            register(layer, LayerDefinition.create(HumanoidModel.createMesh(CubeDeformation.NONE, 0.0F), 64, 32));
        }
        MeshDefinition player = HumanoidModel.createMesh(CubeDeformation.NONE, 0.0F);
        PartDefinition root = player.getRoot();
        for (String part : List.of("left_sleeve", "right_sleeve", "left_pants", "right_pants", "jacket")) {
            // These player parts have no boxes and a zero pose in this stub, unlike Minecraft,
            // where each has its own box and offset.
            root.addOrReplaceChild(part, CubeListBuilder.create(), PartPose.ZERO);
        }
        register(ModelLayers.PLAYER, LayerDefinition.create(player, 64, 64));
        for (ModelLayerLocation layer : List.of(ModelLayers.ENDERMAN, ModelLayers.WITCH, ModelLayers.VILLAGER, ModelLayers.SPIDER,
                ModelLayers.SLIME, ModelLayers.SLIME_OUTER, ModelLayers.CREEPER, ModelLayers.CREEPER_ARMOR, ModelLayers.CHICKEN,
                ModelLayers.COW, ModelLayers.PIG)) {
            // These roots have no children in this stub, so getChild on a part baked from them
            // throws NoSuchElementException, unlike Minecraft, where these layers hold the mob's
            // parts.
            register(layer, LayerDefinition.create(new MeshDefinition(), 64, 32));
        }
    }

    public void register(ModelLayerLocation layer, LayerDefinition definition) {
        roots.put(layer, definition);
    }

    public ModelPart bakeLayer(ModelLayerLocation layer) {
        LayerDefinition definition = roots.get(layer);
        if (definition == null) {
            throw new IllegalArgumentException("No model for layer " + layer);
        }
        return definition.bakeRoot();
    }
}
