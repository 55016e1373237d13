package garlebex.common.integration.tc;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.aspects.IEssentiaContainerItem;
import thaumcraft.common.items.AspectEssenceItem;
import thaumcraft.common.items.JarBlockItem;

/**
 * Helpers for recognising Thaumcraft essentia container items (phials and jars).
 *
 * <p>A phial is either an {@link AspectEssenceItem} of kind {@link AspectEssenceItem.Kind#PHIAL}
 * or the item registered as {@code thaumcraft:glass_phial}.</p>
 */
public final class ThEEssentiaContainers {

    private static final ResourceLocation GLASS_PHIAL_ID =
        ResourceLocation.fromNamespaceAndPath("thaumcraft", "glass_phial");

    private ThEEssentiaContainers() {
    }

    /** True if the stack is a Thaumcraft essentia phial, regardless of whether it holds essentia. */
    public static boolean isPhial(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        if (stack.getItem() instanceof AspectEssenceItem essence) {
            return essence.kind() == AspectEssenceItem.Kind.PHIAL;
        }
        // Checked only after the essence-item test, so an essence item of another kind is never
        // counted as a phial, even if it is the registered glass phial.
        return stack.getItem() == BuiltInRegistries.ITEM.get(GLASS_PHIAL_ID);
    }

    /** True if the stack is a Thaumcraft essentia jar, regardless of whether it holds essentia. */
    public static boolean isJar(ItemStack stack) {
        return !stack.isEmpty() && stack.getItem() instanceof JarBlockItem;
    }

    /** True if the stack is any essentia container (phial or jar). */
    public static boolean isEssentiaContainer(ItemStack stack) {
        return isPhial(stack) || isJar(stack);
    }

    /** True if the stack is an essentia container currently holding essentia. */
    public static boolean hasEssentia(ItemStack stack) {
        if (!isEssentiaContainer(stack)) {
            return false;
        }
        // A recognised container whose item cannot report its aspects counts as holding nothing.
        if (stack.getItem() instanceof IEssentiaContainerItem container) {
            AspectList aspects = container.getAspects(stack);
            return aspects != null && !aspects.isEmpty();
        }
        return false;
    }
}
