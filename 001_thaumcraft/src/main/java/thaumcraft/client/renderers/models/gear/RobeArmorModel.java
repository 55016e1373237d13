/*
 * Builds the robe mesh on LegacyArmorModel from a humanoid mesh grown by 0.5, thinner than the
 * fortress set. It adds a hood on the head, and a coat plus front and back skirts on the body, all
 * on a 64x64 texture. The three body-piece names go to the base class, so the coat shows only for
 * the chest slot and the skirts only for legs, where they swing in opposite directions as the
 * wearer walks.
 */
package thaumcraft.client.renderers.models.gear;

import java.util.List;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

/**
 * Thaumaturge, void and cultist robes: a deep hood, a long coat over the torso and a split skirt over the legs.
 */
public class RobeArmorModel extends LegacyArmorModel {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("thaumcraft", "robe_armor"), "main");

    private static final List<String> BODY_PIECES = List.of("chest_coat", "legs_front_skirt", "legs_back_skirt");

    public RobeArmorModel(ModelPart root) {
        super(root, BODY_PIECES);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = armorMesh(0.5F);
        PartDefinition root = mesh.getRoot();
        piece(root.getChild("head"), "hood", 32, 32, -4.5F, -8.6F, -4.6F, 9.0F, 9.0F, 9.6F);
        PartDefinition body = root.getChild("body");
        piece(body, "chest_coat", 0, 32, -4.6F, 0.0F, -2.6F, 9.2F, 14.0F, 5.2F);
        piece(body, "legs_front_skirt", 0, 52, -4.5F, 12.0F, -2.7F, 9.0F, 8.0F, 1.0F);
        piece(body, "legs_back_skirt", 20, 52, -4.5F, 12.0F, 1.7F, 9.0F, 8.0F, 1.0F);
        return LayerDefinition.create(mesh, 64, 64);
    }
}
