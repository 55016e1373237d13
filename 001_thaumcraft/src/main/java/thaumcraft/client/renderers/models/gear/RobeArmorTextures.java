/*
 * Picks the model texture for a robe armor stack and armor layer, returning null for any other
 * item. resolve matches the item against four groups of registered items, asks isOverlayLayer
 * whether the layer is an overlay, and for thaumaturge pieces also chooses a texture set by
 * innerModel.
 */
package thaumcraft.client.renderers.models.gear;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

import thaumcraft.common.registry.TCItems;

public final class RobeArmorTextures {
	private static final ResourceLocation ROBES_1 = texture("robes_1.png");
	private static final ResourceLocation ROBES_1_OVERLAY = texture("robes_1_overlay.png");
	private static final ResourceLocation ROBES_2 = texture("robes_2.png");
	private static final ResourceLocation ROBES_2_OVERLAY = texture("robes_2_overlay.png");
	private static final ResourceLocation VOID_ROBE_DYED = texture("void_robe_armor_overlay.png");
	private static final ResourceLocation VOID_ROBE_DETAILS = texture("void_robe_armor.png");
	private static final ResourceLocation CULTIST_ROBE = texture("cultist_robe_armor.png");
	private static final ResourceLocation CULTIST_BOOTS = texture("cultistboots.png");

	private RobeArmorTextures() {}

	// Returns null for items that have no robe texture.
	@Nullable
	public static ResourceLocation resolve(ItemStack stack, ArmorMaterial.Layer layer, boolean innerModel) {
		Item item = stack.getItem();
		boolean overlay = isOverlayLayer(layer);

		if (item == TCItems.THAUMATURGE_ROBE.get() || item == TCItems.THAUMATURGE_LEGGINGS.get()
				|| item == TCItems.THAUMATURGE_BOOTS.get()) {
			if (innerModel) {
				// innerModel picks the robes_2 set, so inner thaumaturge leggings on an overlay
				// layer get robes_2_overlay.png.
				return overlay ? ROBES_2_OVERLAY : ROBES_2;
			}
			return overlay ? ROBES_1_OVERLAY : ROBES_1;
		}

		if (item == TCItems.VOID_ROBE_HOOD.get() || item == TCItems.VOID_ROBE_CHESTPLATE.get()
				|| item == TCItems.VOID_ROBE_LEGGINGS.get()) {
			// An overlay layer gets VOID_ROBE_DETAILS, and a base layer gets VOID_ROBE_DYED, whose
			// file name carries _overlay.
			return overlay ? VOID_ROBE_DETAILS : VOID_ROBE_DYED;
		}

		if (item == TCItems.CULTIST_ROBE_HOOD.get() || item == TCItems.CULTIST_ROBE_CHESTPLATE.get()
				|| item == TCItems.CULTIST_ROBE_LEGGINGS.get()) {
			// Base and overlay layers share one texture here, and innerModel is ignored.
			return CULTIST_ROBE;
		}

		if (item == TCItems.CULTIST_BOOTS.get()) {
			return CULTIST_BOOTS;
		}

		return null;
	}

	public static boolean isOverlayLayer(ArmorMaterial.Layer layer) {
		// Only the outer texture path is checked, so a path such as "x_overlay.png" gives true for
		// either model.
		return layer.texture(false).getPath().endsWith("_overlay.png");
	}

	private static ResourceLocation texture(String name) {
		return ResourceLocation.fromNamespaceAndPath("thaumcraft", "textures/models/" + name);
	}
}
