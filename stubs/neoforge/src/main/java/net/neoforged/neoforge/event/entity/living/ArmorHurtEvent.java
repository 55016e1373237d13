// Stand-in for NeoForge's ArmorHurtEvent: posted when a hit wears the worn armor; the wear per slot may be changed.
package net.neoforged.neoforge.event.entity.living;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.ICancellableEvent;

public class ArmorHurtEvent extends LivingEvent implements ICancellableEvent {
    private final Map<EquipmentSlot, ItemStack> armor;
    private final Map<EquipmentSlot, Float> damage = new EnumMap<>(EquipmentSlot.class);
    private final DamageSource source;

    public ArmorHurtEvent(LivingEntity entity, Map<EquipmentSlot, ItemStack> armor, float damage, DamageSource source) {
        super(entity);
        this.armor = armor;
        this.source = source;
        armor.keySet().forEach(slot -> this.damage.put(slot, damage));
    }

    public ItemStack getArmorItemStack(EquipmentSlot slot) {
        return armor.getOrDefault(slot, ItemStack.EMPTY);
    }

    public float getNewDamage(EquipmentSlot slot) {
        return damage.getOrDefault(slot, 0.0F);
    }

    public void setNewDamage(EquipmentSlot slot, float newDamage) {
        damage.put(slot, newDamage);
    }

    public DamageSource getDamageSource() {
        return source;
    }
}
