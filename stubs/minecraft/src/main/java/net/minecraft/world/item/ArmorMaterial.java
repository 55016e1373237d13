// Stand-in for Minecraft's ArmorMaterial: defence per piece, enchantability, equip sound, repair item and texture layers.
package net.minecraft.world.item;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.crafting.Ingredient;

public record ArmorMaterial(Map<ArmorItem.Type, Integer> defense, int enchantmentValue, Holder<SoundEvent> equipSound,
                            Supplier<Ingredient> repairIngredient, List<Layer> layers, float toughness,
                            float knockbackResistance) {
    public int getDefense(ArmorItem.Type type) {
        return defense.getOrDefault(type, 0);
    }

    public record Layer(ResourceLocation assetName, String suffix, boolean dyeable) {
        public Layer(ResourceLocation assetName) {
            this(assetName, "", false);
        }

        /** The layer's texture: textures/models/armor/<name>_layer_<1, or 2 for the inner (leggings) model><suffix>.png. */
        public ResourceLocation texture(boolean innerModel) {
            return assetName.withPath(path -> "textures/models/armor/" + path + "_layer_" + (innerModel ? 2 : 1) + suffix + ".png");
        }
    }
}
