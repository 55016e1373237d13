/*
 * Supplies the client-side armor models for the cultist plate armor and picks the knight or leader
 * model according to the variant given at construction. getHumanoidArmorModel bakes and caches one
 * model per slot, then sets that model up for the slot being drawn. The renderer then passes the
 * returned model back into setupModelAnimations, which applies the limb motion and head scaling to
 * it.
 */
package thaumcraft.client.renderers.models.gear;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public final class CultistPlateArmorClientItemExtensions implements IClientItemExtensions {
    private final Variant variant;
    /**
     * Each slot keeps its own model instance, so configuring the chest model never changes the
     * helmet model. A model is baked the first time its slot is asked for.
     */
    private final Map<EquipmentSlot, HumanoidModel<LivingEntity>> models = new EnumMap<>(EquipmentSlot.class);

    public CultistPlateArmorClientItemExtensions(Variant variant) {
        this.variant = variant;
    }

    @Override
    public HumanoidModel<?> getHumanoidArmorModel(LivingEntity livingEntity, ItemStack itemStack, EquipmentSlot equipmentSlot, HumanoidModel<?> original) {
        // Feet and any other slot keep the vanilla model, and nothing is cached for them.
        if (equipmentSlot != EquipmentSlot.HEAD && equipmentSlot != EquipmentSlot.CHEST && equipmentSlot != EquipmentSlot.LEGS) {
            return original;
        }

        // The slot key is ignored by bakeModel, because the variant alone decides which model
        // class is built.
        HumanoidModel<LivingEntity> model = models.computeIfAbsent(equipmentSlot, ignored -> bakeModel());

        // configure runs on every request, not only after baking, so the slot setup is applied
        // again each time the model is returned.
        if (model instanceof CultistKnightArmorModel knightModel) {
            knightModel.configure(equipmentSlot);
        }
        if (model instanceof CultistLeaderArmorModel leaderModel) {
            leaderModel.configure(equipmentSlot);
        }

        return model;
    }

    @Override
    public void setupModelAnimations(LivingEntity livingEntity, ItemStack itemStack, EquipmentSlot equipmentSlot, Model model, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // This is true only for a helmet on an adult. A baby wearing the helmet gets false, as
        // does an adult's chest or legs.
        boolean scaleHead = equipmentSlot == EquipmentSlot.HEAD && !livingEntity.isBaby();

        if (model instanceof CultistKnightArmorModel knightModel) {
            knightModel.applyLegacyAnimations(limbSwing, limbSwingAmount, scaleHead);
        }
        if (model instanceof CultistLeaderArmorModel leaderModel) {
            leaderModel.applyLegacyAnimations(limbSwing, limbSwingAmount, scaleHead);
        }
    }

    private HumanoidModel<LivingEntity> bakeModel() {
        // The switch covers both variants, so it needs no default branch.
        return switch (variant) {
            case KNIGHT -> new CultistKnightArmorModel(Minecraft.getInstance().getEntityModels().bakeLayer(CultistKnightArmorModel.LAYER));
            case LEADER -> new CultistLeaderArmorModel(Minecraft.getInstance().getEntityModels().bakeLayer(CultistLeaderArmorModel.LAYER));
        };
    }

    public enum Variant {
        KNIGHT,
        LEADER
    }
}
