/*
 * Grain whose single aspect is stored as a string tag in the stack's custom data. It is exposed to
 * Thaumcraft as an essentia container that reports that aspect plus CROP.
 */
package thaumic.tinkerer.common.item;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.aspects.IEssentiaContainerItem;

/** Infused Grain: its aspect lives in the stack's custom data. */
public final class InfusedGrainItem extends Item implements IEssentiaContainerItem {
    private static final String ASPECT = "ttGrainAspect";

    public InfusedGrainItem(Properties properties) {
        super(properties);
    }

    /**
     * Builds a one-item stack and writes the aspect into it.
     */
    public static ItemStack withAspect(Item item, Aspect aspect) {
        ItemStack stack = new ItemStack(item);
        setAspect(stack, aspect);
        return stack;
    }

    public static void setAspect(ItemStack stack, Aspect aspect) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putString(ASPECT, aspect.tag()));
    }

    /**
     * Reads a copy of the custom data; when Aspect.get returns null for the stored string, the
     * grain is treated as AIR.
     */
    public static Aspect aspect(ItemStack stack) {
        Aspect aspect = Aspect.get(stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getString(ASPECT));
        return aspect == null ? Aspect.AIR : aspect;
    }

    @Override public AspectList getAspects(ItemStack stack) {
        // Reports one unit of the grain's aspect and one unit of CROP.
        return new AspectList().add(aspect(stack), 1).add(Aspect.CROP, 1);
    }

    @Override public void setAspects(ItemStack stack, AspectList aspects) {
        // Keeps only the first aspect in the list; an empty list leaves the stack unchanged.
        if (!aspects.isEmpty()) setAspect(stack, aspects.aspects().getFirst());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(aspect(stack).displayName());
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
