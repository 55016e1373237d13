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
