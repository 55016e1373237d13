/*
 * Supplies the fortress armour's client model for the head, chest and legs slots and drives its
 * pose each frame. getHumanoidArmorModel bakes one FortressArmorModel per slot on first use from
 * FortressArmorModel.LAYER, caches it, and calls configure on every call so only that slot's parts
 * are visible. setupModelAnimations then applies the helm scale and thigh-plate swing to any
 * FortressArmorModel it is given.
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

/**
 * Client look of the thaumium fortress helm, chestplate and leggings, after the robe pattern:
 * one FortressArmorModel baked per slot and reconfigured for that slot on every call.
 */
public final class FortressArmorClientItemExtensions implements IClientItemExtensions {
    /**
     * Holds at most three entries, because only HEAD, CHEST and LEGS ever reach computeIfAbsent.
     */
    private final Map<EquipmentSlot, FortressArmorModel> models = new EnumMap<>(EquipmentSlot.class);

    @Override
    public HumanoidModel<?> getHumanoidArmorModel(LivingEntity livingEntity, ItemStack itemStack, EquipmentSlot equipmentSlot, HumanoidModel<?> original) {
        // Every other slot keeps the model it was handed.
        if (equipmentSlot != EquipmentSlot.HEAD && equipmentSlot != EquipmentSlot.CHEST && equipmentSlot != EquipmentSlot.LEGS) {
            return original;
        }
        FortressArmorModel model = this.models.computeIfAbsent(equipmentSlot,
                ignored -> new FortressArmorModel(Minecraft.getInstance().getEntityModels().bakeLayer(FortressArmorModel.LAYER)));
        model.configure(equipmentSlot);
        return model;
    }

    @Override
    public void setupModelAnimations(LivingEntity livingEntity, ItemStack itemStack, EquipmentSlot equipmentSlot, Model model, float limbSwing,
                                     float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        if (model instanceof FortressArmorModel fortressModel) {
            // The helm is enlarged only when rendering the HEAD slot on a wearer that is not a
            // baby.
            fortressModel.applyLegacyAnimations(limbSwing, limbSwingAmount,
                    equipmentSlot == EquipmentSlot.HEAD && !livingEntity.isBaby());
        }
    }
}
