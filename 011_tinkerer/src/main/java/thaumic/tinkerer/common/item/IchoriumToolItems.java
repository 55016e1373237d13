/*
 * Groups the four ichorium tools as nested subclasses of the standard pickaxe, shovel, axe and
 * sword items. Each one only adds the UnbreakableIchoriumTool marker on top of its parent.
 */
package thaumic.tinkerer.common.item;

import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;

/**
 * Ichorium tools, each marked as {@link UnbreakableIchoriumTool}.
 */
public final class IchoriumToolItems {
    private IchoriumToolItems() {}

    /**
     * Tier and properties pass straight to the vanilla parent; the marker interface is the only
     * addition.
     */
    public static final class Pickaxe extends PickaxeItem implements UnbreakableIchoriumTool {
        public Pickaxe(Tier tier, Properties properties) { super(tier, properties); }
    }

    public static final class Shovel extends ShovelItem implements UnbreakableIchoriumTool {
        public Shovel(Tier tier, Properties properties) { super(tier, properties); }
    }

    public static final class Axe extends AxeItem implements UnbreakableIchoriumTool {
        public Axe(Tier tier, Properties properties) { super(tier, properties); }
    }

    public static final class Sword extends SwordItem implements UnbreakableIchoriumTool {
        public Sword(Tier tier, Properties properties) { super(tier, properties); }
    }
}
