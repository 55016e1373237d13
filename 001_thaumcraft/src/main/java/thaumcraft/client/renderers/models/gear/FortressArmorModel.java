/*
 * Builds the fortress armour mesh on LegacyArmorModel from a humanoid mesh grown by 1.0. It adds a
 * face plate on the head, a cuirass and front and back thigh plates on the body, and a pauldron on
 * each arm, all on a 64x64 texture. The constructor passes the three body-piece names to the base
 * class, which uses them to show and swing those pieces.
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
 * Thaumium fortress armour: a heavy helm with a face plate, a thick cuirass with broad pauldrons, and plated thighs.
 */
public class FortressArmorModel extends LegacyArmorModel {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("thaumcraft", "fortress_armor"), "main");

    /**
     * These names must match the body children added in createBodyLayer. The chest_ or legs_
     * prefix decides which slot shows a piece, and legs_front or legs_back decides which way it
     * swings. The pauldrons are not listed because they hang off the arms and show with them.
     */
    private static final List<String> BODY_PIECES = List.of("chest_cuirass", "legs_front_plate", "legs_back_plate");

    public FortressArmorModel(ModelPart root) {
        super(root, BODY_PIECES);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = armorMesh(1.0F);
        PartDefinition root = mesh.getRoot();
        piece(root.getChild("head"), "face_plate", 32, 32, -4.5F, -6.0F, -5.5F, 9.0F, 6.0F, 1.0F);
        PartDefinition body = root.getChild("body");
        piece(body, "chest_cuirass", 0, 32, -5.0F, 0.5F, -3.5F, 10.0F, 10.0F, 7.0F);
        piece(root.getChild("right_arm"), "pauldron", 40, 32, -4.5F, -3.5F, -3.5F, 6.0F, 5.0F, 7.0F);
        piece(root.getChild("left_arm"), "pauldron", 40, 32, -1.5F, -3.5F, -3.5F, 6.0F, 5.0F, 7.0F);
        piece(body, "legs_front_plate", 0, 50, -4.5F, 12.0F, -3.0F, 9.0F, 4.0F, 1.0F);
        piece(body, "legs_back_plate", 20, 50, -4.5F, 12.0F, 2.0F, 9.0F, 4.0F, 1.0F);
        return LayerDefinition.create(mesh, 64, 64);
    }
}
