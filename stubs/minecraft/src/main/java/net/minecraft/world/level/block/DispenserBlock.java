// Stand-in for Minecraft's DispenserBlock: only its table of items a dispenser shoots as projectiles.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ProjectileItem;
import net.minecraft.world.level.ItemLike;

public class DispenserBlock {
    private static final Map<Item, ProjectileItem> PROJECTILE_BEHAVIORS = new HashMap<>();

    /** The item must be a ProjectileItem, as the game's projectile behaviour requires. */
    public static void registerProjectileBehavior(ItemLike item) {
        if (!(item.asItem() instanceof ProjectileItem projectile)) {
            throw new IllegalArgumentException(item.asItem() + " is not a projectile item");
        }
        PROJECTILE_BEHAVIORS.put(item.asItem(), projectile);
    }
}
