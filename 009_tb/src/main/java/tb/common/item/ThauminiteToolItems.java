/*
 * Holds the thauminite tool classes, each a thin subclass of a vanilla tool that hands its
 * arguments straight to the parent and adds the IRepairable marker from the Thaumcraft API. No
 * class overrides any behaviour, so mining, damage and durability come from the tier and
 * properties passed in.
 */
package tb.common.item;

import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;

import thaumcraft.api.IRepairable;

public final class ThauminiteToolItems {
    /**
     * Only a holder for the nested classes, so it is never instantiated.
     */
    private ThauminiteToolItems() {
    }

    /**
     * Unlike the other five, takes no Tier, since ShearsItem is built from properties alone.
     */
    public static final class Shears extends ShearsItem implements IRepairable {
        public Shears(Properties properties) {
            super(properties);
        }
    }

    public static final class Shovel extends ShovelItem implements IRepairable {
        public Shovel(Tier tier, Properties properties) {
            super(tier, properties);
        }
    }

    public static final class Axe extends AxeItem implements IRepairable {
        public Axe(Tier tier, Properties properties) {
            super(tier, properties);
        }
    }

    public static final class Hoe extends HoeItem implements IRepairable {
        public Hoe(Tier tier, Properties properties) {
            super(tier, properties);
        }
    }

    public static final class Sword extends SwordItem implements IRepairable {
        public Sword(Tier tier, Properties properties) {
            super(tier, properties);
        }
    }

    public static final class Pickaxe extends PickaxeItem implements IRepairable {
        public Pickaxe(Tier tier, Properties properties) {
            super(tier, properties);
        }
    }
}
