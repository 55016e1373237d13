package thaumic.tinkerer.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * Client extensions of the stratosphere robes: worn on the chest they draw with wings, posed from
 * the wearer's model.
 */
final class KamiArmorClientExtensions implements IClientItemExtensions {
    /**
     * Made on first use, once the client's model classes are ready, and reused for every wearer;
     * configure resets it each time.
     */
    private KamiWingsArmorModel model;

    @Override
    public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) {
        if (slot != EquipmentSlot.CHEST) {
            return original;
        }
        if (model == null) {
            model = new KamiWingsArmorModel();
        }
        model.configure(original, entity);
        return model;
    }
}
