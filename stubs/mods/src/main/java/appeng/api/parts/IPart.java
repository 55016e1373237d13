// Stand-in for AE2's IPart: a part mounted on one side of a cable bus.
package appeng.api.parts;

import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import appeng.api.networking.IGridNode;

public interface IPart {
    IPartItem<?> getPartItem();

    /** Called when the part is put on a host, before it is added to the world. */
    void setPartHostInfo(Direction side, IPartHost host, BlockEntity blockEntity);

    IGridNode getGridNode();

    default void addToWorld() {
    }

    default void removeFromWorld() {
    }

    default void readFromNBT(CompoundTag data, HolderLookup.Provider registries) {
    }

    default void writeToNBT(CompoundTag data, HolderLookup.Provider registries) {
    }

    /** A player used the part; true when it acted (opened a menu …). */
    default boolean onUseWithoutItem(Player player, Vec3 pos) {
        return false;
    }

    /** A player used the part with the held item; true when it acted. */
    default boolean onUseItemOn(net.minecraft.world.item.ItemStack heldItem, Player player, Vec3 pos) {
        return false;
    }

    default int isProvidingStrongPower() {
        return 0;
    }

    default int isProvidingWeakPower() {
        return 0;
    }

    /** Adds what the part holds to the drops when it is broken (wrenched: taken off with a wrench). */
    default void addAdditionalDrops(java.util.List<net.minecraft.world.item.ItemStack> drops, boolean wrenched) {
    }

    /** The neighbour on the part's side changed. */
    default void onNeighborChanged() {
    }
}
