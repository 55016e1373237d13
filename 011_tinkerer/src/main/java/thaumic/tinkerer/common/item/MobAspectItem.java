/*
 * Item that holds one aspect in custom data and comes in raw, condensed and infused forms, each
 * form a separate item instance. It also records the position of the last tablet it was marked at,
 * and canUseAtTablet compares a position against that record. Unlike the infused seeds, a missing
 * or unknown aspect reads as null, and the tooltip then shows no aspect line.
 */
package thaumic.tinkerer.common.item;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

import org.jetbrains.annotations.Nullable;

import thaumcraft.api.aspects.Aspect;

/// Aspect-bearing mob item in raw, condensed or infused form; the infused
/// form renders with foil.
public final class MobAspectItem extends Item {

    /**
     * Seventeen aspects in a fixed order; List.of makes the list unmodifiable.
     */
    public static final List<Aspect> LEGACY_ASPECTS = List.of(
            Aspect.WATER, Aspect.MAN, Aspect.AIR, Aspect.FLIGHT, Aspect.FIRE, Aspect.MAGIC,
            Aspect.UNDEAD, Aspect.FLESH, Aspect.BEAST, Aspect.POISON, Aspect.EARTH,
            Aspect.ELDRITCH, Aspect.TRAVEL, Aspect.METAL, Aspect.SLIME, Aspect.CLOTH, Aspect.CROP);

    public enum Form { RAW, CONDENSED, INFUSED }

    private static final String ASPECT = "ttSoulAspect";
    /**
     * These are three separate int keys; canUseAtTablet checks only whether the X key is present
     * to decide if a position is recorded.
     */
    private static final String LAST_X = "ttLastTabletX";
    private static final String LAST_Y = "ttLastTabletY";
    private static final String LAST_Z = "ttLastTabletZ";

    private final Form form;

    public MobAspectItem(Form form, Properties properties) {
        super(properties);
        this.form = form;
    }

    public Form form() { return form; }
    public boolean isInfused() { return form == Form.INFUSED; }

    public static ItemStack withAspect(Item item, Aspect aspect) {
        ItemStack result = new ItemStack(item);
        setAspect(result, aspect);
        return result;
    }

    public static void setAspect(ItemStack stack, Aspect aspect) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putString(ASPECT, aspect.tag()));
    }

    /**
     * Can return null, as the annotation states; the tooltip checks for it before adding a line.
     */
    public static @Nullable Aspect aspect(ItemStack stack) {
        String tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag()
                .getString(ASPECT);
        return Aspect.get(tag);
    }

    public static void markLastTablet(ItemStack stack, BlockPos pos) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.putInt(LAST_X, pos.getX());
            tag.putInt(LAST_Y, pos.getY());
            tag.putInt(LAST_Z, pos.getZ());
        });
    }

    public static boolean canUseAtTablet(ItemStack stack, BlockPos pos) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // Because && binds tighter than ||, this is true when no X is stored or when all three
        // stored coordinates match. For example, a stack marked at (1, 64, 2) and checked at (1,
        // 64, 3) gives false.
        return !tag.contains(LAST_X)
                || tag.getInt(LAST_X) == pos.getX()
                && tag.getInt(LAST_Y) == pos.getY()
                && tag.getInt(LAST_Z) == pos.getZ();
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Infused items always glint; other forms fall back to the base rule.
        return isInfused() || super.isFoil(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        Aspect aspect = aspect(stack);
        if (aspect != null) tooltip.add(aspect.displayName());
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
