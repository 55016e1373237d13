// Stand-in for Botania's ManaItemHandler: takes mana from the mana items a player carries (this stand-in has no mana items, so none is given).
package vazkii.botania.api.mana;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class ManaItemHandler {
    private static final ManaItemHandler INSTANCE = new ManaItemHandler();

    public static ManaItemHandler instance() {
        return INSTANCE;
    }

    /** Takes exactly {@code mana} from the player's mana items for {@code stack}; false when they hold too little. */
    public boolean requestManaExact(ItemStack stack, Player player, int mana, boolean remove) {
        return mana <= 0;
    }
}
