// Stand-in for Minecraft's RegistryOps: another DynamicOps that also carries the registries, for codecs that refer to registry entries.
package net.minecraft.resources;

import java.util.List;
import java.util.Map;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.HolderLookup;

/**
 * Each operation goes straight to the wrapped ops, and the registries are only handed back by
 * registries(); Minecraft's RegistryOps also offers owner and getter lookups for registry-aware
 * codecs, which this stub lacks.
 */
public final class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;
    private final HolderLookup.Provider registries;

    private RegistryOps(DynamicOps<T> delegate, HolderLookup.Provider registries) {
        this.delegate = delegate;
        this.registries = registries;
    }

    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider registries) {
        return new RegistryOps<>(delegate, registries);
    }

    public HolderLookup.Provider registries() {
        return registries;
    }

    @Override public T empty() { return delegate.empty(); }
    @Override public T createString(String value) { return delegate.createString(value); }
    @Override public T createNumeric(Number value) { return delegate.createNumeric(value); }
    @Override public T createBoolean(boolean value) { return delegate.createBoolean(value); }
    @Override public T createMap(Map<String, T> map) { return delegate.createMap(map); }
    @Override public T createList(List<T> list) { return delegate.createList(list); }
    @Override public DataResult<String> getStringValue(T input) { return delegate.getStringValue(input); }
    @Override public DataResult<Number> getNumberValue(T input) { return delegate.getNumberValue(input); }
    @Override public DataResult<Boolean> getBooleanValue(T input) { return delegate.getBooleanValue(input); }
    @Override public DataResult<Map<String, T>> getMap(T input) { return delegate.getMap(input); }
    @Override public DataResult<List<T>> getList(T input) { return delegate.getList(input); }
}
