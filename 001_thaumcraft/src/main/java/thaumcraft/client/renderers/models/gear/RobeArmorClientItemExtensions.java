/*
 * Supplies client rendering hooks for robe armor items, varying by a style chosen at construction.
 * For head, chest and legs slots (except the thaumaturge style) it lazily builds one
 * RobeArmorModel per slot from the baked layer and reconfigures it for that slot on every request.
 * It then animates that model and decides per-layer tint colors and the default dye color.
 */
package thaumcraft.client.renderers.models.gear;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.util.FastColor;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.DyedItemColor;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public final class RobeArmorClientItemExtensions implements IClientItemExtensions {
    private static final int LEGACY_DEFAULT_COLOR = 0x6a3880;
    private static final int WHITE = -1;

    private final Style style;
    /**
     * One model per slot is shared by every entity wearing this item, so configure must run before
     * each return.
     */
    private final Map<EquipmentSlot, RobeArmorModel> models = new EnumMap<>(EquipmentSlot.class);

    public RobeArmorClientItemExtensions(Style style) {
        this.style = style;
    }

    @Override
    public HumanoidModel<?> getHumanoidArmorModel(LivingEntity livingEntity, ItemStack itemStack, EquipmentSlot equipmentSlot, HumanoidModel<?> original) {
        // Thaumaturge robes, boots and the body slot keep the vanilla model passed in.
        if (this.style == Style.THAUMATURGE || equipmentSlot == EquipmentSlot.FEET || equipmentSlot == EquipmentSlot.BODY) {
            return original;
        }

        RobeArmorModel model = this.models.computeIfAbsent(equipmentSlot,
                ignored -> new RobeArmorModel(Minecraft.getInstance().getEntityModels().bakeLayer(RobeArmorModel.LAYER)));
        model.configure(equipmentSlot);
        return model;
    }

    @Override
    public void setupModelAnimations(LivingEntity livingEntity, ItemStack itemStack, EquipmentSlot equipmentSlot, Model model, float limbSwing, float limbSwingAmount,
                                     float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // Vanilla models returned for skipped slots get no extra animation.
        if (model instanceof RobeArmorModel robeModel) {
            robeModel.applyLegacyAnimations(limbSwing, limbSwingAmount,
                    equipmentSlot == EquipmentSlot.HEAD && !livingEntity.isBaby());
        }
    }

    @Override
    public int getArmorLayerTintColor(ItemStack stack, LivingEntity entity, ArmorMaterial.Layer layer, int layerIdx, int fallbackColor) {
        if (this.style == Style.CULTIST) {
            // White (all bits set) leaves layer 0 untinted; every other layer gets 0, which in
            // ARGB is fully transparent.
            return layerIdx == 0 ? WHITE : 0;
        }

        // Overlay layers stay untinted, while base layers take the fallback dye color.
        return RobeArmorTextures.isOverlayLayer(layer) ? WHITE : fallbackColor;
    }

    @Override
    public int getDefaultDyeColor(ItemStack stack) {
        // Forcing alpha opaque turns 0x6a3880 into 0xFF6A3880.
        return FastColor.ARGB32.opaque(DyedItemColor.getOrDefault(stack, LEGACY_DEFAULT_COLOR));
    }

    public enum Style {
        THAUMATURGE,
        VOID,
        CULTIST
    }
}
