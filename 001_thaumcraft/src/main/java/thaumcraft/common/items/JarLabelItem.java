/*
 * Label item that stores one aspect, or none, under `ASPECT_FILTER_TAG`, the same key
 * `JarBlockItem` checks to treat a jar as labeled. Its tooltip shows the aspect name in the
 * aspect's color.
 */
package thaumcraft.common.items;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

import thaumcraft.api.aspects.Aspect;

/**
 * Single Aspect Jar Label. The aspect is stored in the stack's CUSTOM_DATA.
 */
public final class JarLabelItem extends Item {
    public static final String ASPECT_FILTER_TAG = "AspectFilter";

    public JarLabelItem(Properties properties) {
        super(properties);
    }

    /**
     * A missing key reads as an empty string and yields null, as does a name that `Aspect.get`
     * does not resolve.
     */
    public static Aspect aspect(ItemStack stack) {
        String tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getString(ASPECT_FILTER_TAG);
        return tag.isEmpty() ? null : Aspect.get(tag);
    }

    /**
     * Passing null clears the label and does not store an empty value.
     */
    public static void setAspect(ItemStack stack, Aspect aspect) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            if (aspect == null) tag.remove(ASPECT_FILTER_TAG);
            else tag.putString(ASPECT_FILTER_TAG, aspect.tag());
        });
    }

    /**
     * The aspect line is added before any lines from the superclass, so it appears first.
     */
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        Aspect aspect = aspect(stack);
        if (aspect != null) {
            tooltip.add(aspect.displayName().copy().withStyle(s -> s.withColor(aspect.color())));
        }
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
