package thaumcraft.client.renderers.models.gear;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

/**
 * Shared base of the worn gear models: a humanoid armour mesh whose extra pieces hang off the
 * vanilla parts (so they follow them); pieces on the body are named after the slot that shows them
 * ("chest_", "legs_"). configure shows only the requested slot's parts; the legacy
 * animations scale an adult's helm and swing skirt pieces with the legs.
 */
abstract class LegacyArmorModel extends HumanoidModel<LivingEntity> {
    /** Helms are drawn slightly larger than the head on adults so they sit over it. */
    private static final float ADULT_HELM_SCALE = 1.1F;

    /** Extra pieces hung off the body, by name; their prefix says which slot shows them. */
    private final Map<String, ModelPart> bodyPieces = new LinkedHashMap<>();

    protected LegacyArmorModel(ModelPart root, List<String> bodyPieceNames) {
        super(root);
        for (String name : bodyPieceNames) {
            bodyPieces.put(name, body.getChild(name));
        }
    }

    /** The armour mesh: vanilla humanoid parts grown by the given amount. */
    protected static MeshDefinition armorMesh(float grow) {
        return HumanoidModel.createMesh(new CubeDeformation(grow), 0.0F);
    }

    protected static PartDefinition piece(PartDefinition parent, String name, int u, int v, float x, float y, float z, float width,
            float height, float depth) {
        return parent.addOrReplaceChild(name, CubeListBuilder.create().texOffs(u, v).addBox(x, y, z, width, height, depth), PartPose.ZERO);
    }

    /** Shows the parts the slot covers: helm for HEAD, torso and arms for CHEST, legs and skirts for LEGS. */
    public void configure(EquipmentSlot slot) {
        setAllVisible(false);
        switch (slot) {
            case HEAD -> {
                head.visible = true;
                hat.visible = true;
            }
            case CHEST -> {
                body.visible = true;
                rightArm.visible = true;
                leftArm.visible = true;
            }
            case LEGS -> {
                body.visible = true;
                rightLeg.visible = true;
                leftLeg.visible = true;
            }
            default -> {
            }
        }
        String prefix = slot.getName() + "_";
        // The body is shown for both chest and legs; its pieces only for their own slot.
        bodyPieces.forEach((name, piece) -> piece.visible = name.startsWith(prefix));
    }

    public void applyLegacyAnimations(float limbSwing, float limbSwingAmount, boolean scaleHead) {
        float scale = scaleHead ? ADULT_HELM_SCALE : 1.0F;
        head.xScale = scale;
        head.yScale = scale;
        head.zScale = scale;
        hat.copyFrom(head);
        // Skirt pieces follow whichever leg swings further forward or back.
        float swing = Math.abs(Mth.cos(limbSwing * 0.6662F)) * 1.4F * limbSwingAmount;
        bodyPieces.forEach((name, piece) -> {
            if (name.startsWith("legs_front")) {
                piece.xRot = -swing * 0.5F;
            } else if (name.startsWith("legs_back")) {
                piece.xRot = swing * 0.5F;
            }
        });
    }
}
