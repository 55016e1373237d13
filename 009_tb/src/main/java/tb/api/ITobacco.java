/*
 * Tobacco hooks whose default effect does nothing and never destroys the pipe.
 */
package tb.api;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface ITobacco {
    default void performTobaccoEffect(Player smoker, int metadata, boolean silverwood) {
    }

    default void performTobaccoEffect(Player smoker, ItemStack tobacco, boolean silverwood) {
        // The stack form forwards the stack's damage value as metadata.
        performTobaccoEffect(smoker, tobacco.getDamageValue(), silverwood);
    }

    default boolean destroysPipe(Player smoker, ItemStack tobacco, boolean silverwood) {
        return false;
    }
}
