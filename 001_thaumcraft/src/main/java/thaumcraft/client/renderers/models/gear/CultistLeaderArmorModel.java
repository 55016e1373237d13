/*
 * Defines the cultist leader's armour layer the same way as the knight's, from armorMesh(0.75F)
 * with pieces added under the head, body and arm parts. It adds a crest to the helm and makes the
 * two tassets taller. The constructor passes the baked root and the names of the three pieces
 * under body to LegacyArmorModel.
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
 * Cultist leader plate: the knight plate with a crested helm and long tassets.
 */
public class CultistLeaderArmorModel extends LegacyArmorModel {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("thaumcraft", "cultist_leader_armor"), "main");

    /**
     * Exactly the three pieces added under body below; the crest is under head and so is not in
     * this list.
     */
    private static final List<String> BODY_PIECES = List.of("chest_breastplate", "legs_front_tasset", "legs_back_tasset");

    public CultistLeaderArmorModel(ModelPart root) {
        super(root, BODY_PIECES);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = armorMesh(0.75F);
        PartDefinition root = mesh.getRoot();
        PartDefinition head = root.getChild("head");
        piece(head, "visor", 32, 32, -4.5F, -5.0F, -5.2F, 9.0F, 3.0F, 1.0F);
        // The crest is a one-wide fin eight deep, standing from y -12 to -8, and centred on the
        // head with its x running from -0.5 to 0.5.
        piece(head, "crest", 56, 32, -0.5F, -12.0F, -4.0F, 1.0F, 4.0F, 8.0F);
        PartDefinition body = root.getChild("body");
        piece(body, "chest_breastplate", 0, 32, -4.5F, 1.0F, -3.2F, 9.0F, 8.0F, 1.0F);
        // The pauldrons mirror each other about each arm's own origin, as on the knight armour.
        piece(root.getChild("right_arm"), "pauldron", 40, 32, -4.2F, -3.2F, -3.0F, 5.0F, 4.0F, 6.0F);
        piece(root.getChild("left_arm"), "pauldron", 40, 32, -0.8F, -3.2F, -3.0F, 5.0F, 4.0F, 6.0F);
        // These tassets are 9 tall rather than the knight's 5, so they reach from 11 down to 20.
        piece(body, "legs_front_tasset", 0, 48, -4.5F, 11.0F, -2.8F, 9.0F, 9.0F, 1.0F);
        piece(body, "legs_back_tasset", 20, 48, -4.5F, 11.0F, 1.8F, 9.0F, 9.0F, 1.0F);
        // The pieces' texture coordinates are laid out on a 64 by 64 texture.
        return LayerDefinition.create(mesh, 64, 64);
    }
}
