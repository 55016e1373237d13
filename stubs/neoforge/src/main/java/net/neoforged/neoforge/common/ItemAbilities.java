// Stand-in for NeoForge's ItemAbilities: the actions the vanilla tool kinds perform.
package net.neoforged.neoforge.common;

import java.util.Set;

public final class ItemAbilities {
    public static final ItemAbility PICKAXE_DIG = new ItemAbility("pickaxe_dig");
    public static final ItemAbility SHOVEL_DIG = new ItemAbility("shovel_dig");
    public static final Set<ItemAbility> DEFAULT_PICKAXE_ACTIONS = Set.of(PICKAXE_DIG);
    public static final Set<ItemAbility> DEFAULT_SHOVEL_ACTIONS = Set.of(SHOVEL_DIG);

    private ItemAbilities() {
    }
}
