// Stand-in for Minecraft's EntityDataSerializer: names the value kind of a synced entity value (no network here).
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    default EntityDataAccessor<T> createAccessor(int id) {
        return new EntityDataAccessor<>(id, this);
    }
}
