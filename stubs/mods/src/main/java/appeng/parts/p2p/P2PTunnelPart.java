// Stand-in for AE2's P2PTunnelPart: a tunnel end on a frequency; the input end is found by its frequency.
package appeng.parts.p2p;

import appeng.api.parts.IPartItem;
import appeng.parts.AEBasePart;

public abstract class P2PTunnelPart<T extends P2PTunnelPart<T>> extends AEBasePart {
    private short frequency;
    private boolean output;

    public P2PTunnelPart(IPartItem<?> partItem) {
        super(partItem);
    }

    public short getFrequency() {
        return frequency;
    }

    public void setFrequency(short frequency) {
        this.frequency = frequency;
        markForSave();
    }

    public boolean isOutput() {
        return output;
    }

    public void setOutput(boolean output) {
        this.output = output;
        markForSave();
    }

    /**
     * A memory card: sneak-used, it makes this the input of its frequency (a new one when unset) and copies the
     * frequency; used, it pastes the copied frequency and makes this an output.
     */
    @Override
    public boolean onUseItemOn(net.minecraft.world.item.ItemStack heldItem, net.minecraft.world.entity.player.Player player,
            net.minecraft.world.phys.Vec3 pos) {
        if (!(heldItem.getItem() instanceof appeng.api.implementations.items.IMemoryCard card)) {
            return false;
        }
        if (player.level().isClientSide()) {
            return true;
        }
        if (player.isShiftKeyDown()) {
            while (frequency == 0) {
                frequency = (short) player.getRandom().nextInt();
            }
            setOutput(false);
            heldItem.set(appeng.api.ids.AEComponents.EXPORTED_P2P_FREQUENCY, frequency);
            card.notifyUser(player, appeng.api.implementations.items.MemoryCardMessages.SETTINGS_SAVED);
        } else if (heldItem.get(appeng.api.ids.AEComponents.EXPORTED_P2P_FREQUENCY) instanceof Short copied) {
            setFrequency(copied);
            setOutput(true);
            card.notifyUser(player, appeng.api.implementations.items.MemoryCardMessages.SETTINGS_LOADED);
        } else {
            card.notifyUser(player, appeng.api.implementations.items.MemoryCardMessages.INVALID_MACHINE);
        }
        return true;
    }

    @Override
    public void readFromNBT(net.minecraft.nbt.CompoundTag data, net.minecraft.core.HolderLookup.Provider registries) {
        super.readFromNBT(data, registries);
        frequency = data.getShort("freq");
        output = data.getBoolean("output");
    }

    @Override
    public void writeToNBT(net.minecraft.nbt.CompoundTag data, net.minecraft.core.HolderLookup.Provider registries) {
        super.writeToNBT(data, registries);
        data.putShort("freq", frequency);
        data.putBoolean("output", output);
    }
}
