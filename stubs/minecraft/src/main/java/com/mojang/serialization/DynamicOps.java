// Stand-in for DataFixerUpper's DynamicOps: how codecs build and read one tree format (NBT, JSON).
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

public interface DynamicOps<T> {
    T empty();

    T createString(String value);

    T createNumeric(Number value);

    T createBoolean(boolean value);

    /** A map node; keys are field names. */
    T createMap(Map<String, T> map);

    T createList(List<T> list);

    DataResult<String> getStringValue(T input);

    DataResult<Number> getNumberValue(T input);

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(n -> n.byteValue() != 0);
    }

    DataResult<Map<String, T>> getMap(T input);

    DataResult<List<T>> getList(T input);
}
