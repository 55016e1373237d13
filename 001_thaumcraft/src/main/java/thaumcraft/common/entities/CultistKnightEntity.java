/*
 * Cultist variant that changes only its kind and armour, dressing in plate through the inherited
 * spawn paths.
 */
package thaumcraft.common.entities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import thaumcraft.common.registry.TCItems;

/**
 * Cultist knight: the shared legacy melee mob in cultist plate.
 */
public final class CultistKnightEntity extends CultistEntity {
    public CultistKnightEntity(EntityType<? extends LegacyThaumcraftMobEntity> type, Level level) {
        super(type, level, LegacyThaumcraftMobKind.CULTIST_KNIGHT);
    }

    /**
     * Swaps the robe pieces for plate in head, chest and legs, but keeps the same boots as the
     * robed cultist.
     */
    @Override
    protected void equipCultist() {
        setItemSlot(EquipmentSlot.HEAD, new ItemStack(TCItems.CULTIST_PLATE_HELM.get()));
        setItemSlot(EquipmentSlot.CHEST, new ItemStack(TCItems.CULTIST_PLATE_CHESTPLATE.get()));
        setItemSlot(EquipmentSlot.LEGS, new ItemStack(TCItems.CULTIST_PLATE_LEGGINGS.get()));
        setItemSlot(EquipmentSlot.FEET, new ItemStack(TCItems.CULTIST_BOOTS.get()));
    }
}
