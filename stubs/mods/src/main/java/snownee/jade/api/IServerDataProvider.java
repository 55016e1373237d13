// Stand-in for Jade's IServerDataProvider: the server writes a looked-at object's data for the client's tooltip.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;

public interface IServerDataProvider<T> extends IJadeProvider {
    void appendServerData(CompoundTag data, T accessor);
}
