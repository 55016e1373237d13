/*
 * Declares four tool item classes (shovel, axe, sword and pickaxe). Each extends the matching
 * vanilla tool item, adds the IRepairable interface, and passes the tier and properties straight
 * to the vanilla constructor.
 */
package thaumcraft.common.items.equipment;

import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;

import thaumcraft.api.IRepairable;

public final class ThaumiumEquipmentItems {
    /**
     * Private and empty, so the outer class serves only as a namespace for the nested item
     * classes.
     */
    private ThaumiumEquipmentItems() {
    }

    public static final class Shovel extends ShovelItem implements IRepairable {
        public Shovel(Tier tier, Item.Properties properties) {
            super(tier, properties);
        }
    }

    public static final class Axe extends AxeItem implements IRepairable {
        public Axe(Tier tier, Item.Properties properties) {
            super(tier, properties);
        }
    }

    public static final class Sword extends SwordItem implements IRepairable {
        public Sword(Tier tier, Item.Properties properties) {
            super(tier, properties);
        }
    }

    public static final class Pickaxe extends PickaxeItem implements IRepairable {
        public Pickaxe(Tier tier, Item.Properties properties) {
            super(tier, properties);
        }
    }
}
