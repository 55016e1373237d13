/*
 * Replaces the armour texture lookup for special armour. The cultist plate resolver is tried
 * first, then the robe resolver. The first non-null texture cancels NeoForge's lookup.
 */
package thaumcraft.mixin.client;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.ClientHooks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import thaumcraft.client.renderers.models.gear.CultistPlateArmorTextures;
import thaumcraft.client.renderers.models.gear.RobeArmorTextures;

@Mixin(ClientHooks.class)
public abstract class ClientHooksRobeArmorTextureMixin {
    @Inject(method = "getArmorTexture", at = @At("HEAD"), cancellable = true)
    private static void thaumcraft$resolveRobeArmorTexture(Entity entity, ItemStack stack, ArmorMaterial.Layer layer, boolean innerModel, EquipmentSlot slot, CallbackInfoReturnable<ResourceLocation> callback) {
        // The cultist plate check runs first, so it wins when both resolvers would match the same
        // stack.
        ResourceLocation texture = CultistPlateArmorTextures.resolve(entity, stack);
        if (texture == null) {
            texture = RobeArmorTextures.resolve(stack, layer, innerModel);
        }
        // When both resolvers return null, the callback is left alone and NeoForge's normal
        // texture lookup runs.
        if (texture != null) {
            callback.setReturnValue(texture);
        }
    }
}
