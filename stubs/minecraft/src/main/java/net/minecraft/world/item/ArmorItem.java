// Stand-in for Minecraft's ArmorItem: a wearable piece of one material for one slot.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EquipmentSlot;

public class ArmorItem extends Item implements Equipable {
    protected final Type type;
    protected final Holder<ArmorMaterial> material;

    public ArmorItem(Holder<ArmorMaterial> material, Type type, Properties properties) {
        // Minecraft's ArmorItem constructor also registers a dispenser behaviour that puts the
        // piece on a nearby entity that can wear it; this one only stores the material and type.
        super(properties);
        this.material = material;
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public Holder<ArmorMaterial> getMaterial() {
        return material;
    }

    public EquipmentSlot getEquipmentSlot() {
        return type.getSlot();
    }

    public int getDefense() {
        return material.value().getDefense(type);
    }

    public float getToughness() {
        return material.value().toughness();
    }

    /** The piece's armour, toughness and knockback resistance, given in its own slot. */
    @Override
    public net.minecraft.world.item.component.ItemAttributeModifiers getDefaultAttributeModifiers() {
        // Builds a new modifier set on every call, whereas Minecraft's ArmorItem builds it once,
        // on first request, and returns that same set afterwards.
        net.minecraft.world.entity.EquipmentSlotGroup slot = net.minecraft.world.entity.EquipmentSlotGroup.bySlot(type.getSlot());
        net.minecraft.resources.ResourceLocation id = net.minecraft.resources.ResourceLocation.withDefaultNamespace("armor." + type.getName());
        net.minecraft.world.item.component.ItemAttributeModifiers.Builder builder = net.minecraft.world.item.component.ItemAttributeModifiers.builder()
                .add(net.minecraft.world.entity.ai.attributes.Attributes.ARMOR, new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                        id, getDefense(), net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE), slot)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.ARMOR_TOUGHNESS, new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                        id, getToughness(), net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE), slot);
        if (material.value().knockbackResistance() > 0.0F) {
            builder.add(net.minecraft.world.entity.ai.attributes.Attributes.KNOCKBACK_RESISTANCE, new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                    id, material.value().knockbackResistance(), net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_VALUE), slot);
        }
        return builder.build();
    }

    @Override
    public int getEnchantmentValue() {
        return material.value().enchantmentValue();
    }

    @Override
    public boolean isValidRepairItem(ItemStack stack, ItemStack repairCandidate) {
        return material.value().repairIngredient().get().test(repairCandidate);
    }

    public enum Type {
        HELMET(EquipmentSlot.HEAD, 11, "helmet"),
        CHESTPLATE(EquipmentSlot.CHEST, 16, "chestplate"),
        LEGGINGS(EquipmentSlot.LEGS, 15, "leggings"),
        BOOTS(EquipmentSlot.FEET, 13, "boots"),
        BODY(EquipmentSlot.BODY, 16, "body");

        private final EquipmentSlot slot;
        private final int durabilityFactor;
        private final String name;

        Type(EquipmentSlot slot, int durabilityFactor, String name) {
            this.slot = slot;
            this.durabilityFactor = durabilityFactor;
            this.name = name;
        }

        public int getDurability(int multiplier) {
            return durabilityFactor * multiplier;
        }

        public EquipmentSlot getSlot() {
            return slot;
        }

        public String getName() {
            return name;
        }
    }
}
