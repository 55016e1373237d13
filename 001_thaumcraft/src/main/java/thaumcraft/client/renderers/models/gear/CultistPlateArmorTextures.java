/*
 * Maps a worn armor stack to the texture it is drawn with, choosing by item and, for the plain
 * cultist set, by the type of entity wearing it.
 */
package thaumcraft.client.renderers.models.gear;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.entities.InhabitedZombieEntity;
import thaumcraft.common.registry.TCItems;

public final class CultistPlateArmorTextures {
    private static final ResourceLocation CULTIST = texture("cultist_plate_armor.png");
    private static final ResourceLocation INHABITED_ZOMBIE = texture("zombie_plate_armor.png");
    private static final ResourceLocation LEADER = texture("cultist_leader_armor.png");

    private CultistPlateArmorTextures() {
    }

    /**
     * Returns null for any item outside the six cultist and leader plate pieces.
     */
    @Nullable
    public static ResourceLocation resolve(Entity wearer, ItemStack stack) {
        Item item = stack.getItem();
        if (item == TCItems.CULTIST_PLATE_HELM.get()
            || item == TCItems.CULTIST_PLATE_CHESTPLATE.get()
            || item == TCItems.CULTIST_PLATE_LEGGINGS.get()) {
            // The same three items switch to the zombie texture when an inhabited zombie wears
            // them.
            return wearer instanceof InhabitedZombieEntity ? INHABITED_ZOMBIE : CULTIST;
        }
        if (item == TCItems.CULTIST_LEADER_PLATE_HELM.get()
            || item == TCItems.CULTIST_LEADER_PLATE_CHESTPLATE.get()
            || item == TCItems.CULTIST_LEADER_PLATE_LEGGINGS.get()) {
            return LEADER;
        }
        return null;
    }

    private static ResourceLocation texture(String name) {
        // For example, "cultist_leader_armor.png" becomes
        // thaumcraft:textures/models/cultist_leader_armor.png.
        return ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/" + name);
    }
}
