/*
 * Gives a model predicate of 1 when a stack's item-specific active flag is set and 0 otherwise. It
 * tests three item classes in turn, and any other item yields 0.
 */
package thaumic.tinkerer.common.item;

import net.minecraft.world.item.ItemStack;

public final class TTUtilityItemModelPredicates{
    private TTUtilityItemModelPredicates(){
    }

    public static float active(ItemStack stack){
        if(stack.getItem() instanceof ExperienceTalismanItem)
            return ExperienceTalismanItem.enabled(stack) ? 1F : 0F;
        if(stack.getItem() instanceof CleansingTalismanItem)
            return CleansingTalismanItem.isEnabled(stack) ? 1F : 0F;
        if(stack.getItem() instanceof CursedSpiritBladeItem)
            return CursedSpiritBladeItem.isHarvesting(stack) ? 1F : 0F;
        return 0F;
    }
}
