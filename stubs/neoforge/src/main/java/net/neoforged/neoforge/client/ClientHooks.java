// Stand-in for NeoForge's ClientHooks: the client-side helpers the game calls into (here, the particle layer order).
package net.neoforged.neoforge.client;

import java.util.Comparator;
import java.util.List;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;

public final class ClientHooks {
    private ClientHooks() {}

    /** Vanilla layers in their listed order, all others after them in no particular order. */
    public static Comparator<ParticleRenderType> makeParticleRenderTypeComparator(List<ParticleRenderType> vanillaOrder) {
        return Comparator.comparingInt(type -> {
            int index = vanillaOrder.indexOf(type);
            return index < 0 ? Integer.MAX_VALUE : index;
        });
    }

    /** The texture an armour layer is drawn with: the material layer's own texture for the outer or inner model. */
    public static ResourceLocation getArmorTexture(Entity entity, ItemStack armor, ArmorMaterial.Layer layer, boolean innerModel, EquipmentSlot slot) {
        return layer.texture(innerModel);
    }
}
