// Stand-in for AE2's IUpgradeableObject: something with upgrade card slots.
package appeng.api.upgrades;

import net.minecraft.world.level.ItemLike;

public interface IUpgradeableObject {
    IUpgradeInventory getUpgrades();

    default boolean isUpgradedWith(ItemLike card) {
        return getUpgrades().getInstalledUpgrades(card) > 0;
    }
}
