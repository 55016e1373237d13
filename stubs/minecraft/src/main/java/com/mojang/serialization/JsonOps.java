// Stand-in for DataFixerUpper's JsonOps: codecs reading and writing Gson JSON trees.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {
    }

    @Override
    public JsonElement empty() {
        return JsonNull.INSTANCE;
    }

    @Override
    public JsonElement createString(String value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createNumeric(Number value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createBoolean(boolean value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createMap(Map<String, JsonElement> map) {
        JsonObject object = new JsonObject();
        map.forEach(object::add);
        return object;
    }

    @Override
    public JsonElement createList(List<JsonElement> list) {
        JsonArray array = new JsonArray();
        list.forEach(array::add);
        return array;
    }

    @Override
    public DataResult<String> getStringValue(JsonElement input) {
        return input.isJsonPrimitive() && input.getAsJsonPrimitive().isString()
                ? DataResult.success(input.getAsString()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Number> getNumberValue(JsonElement input) {
        // Rejects booleans, which DataFixerUpper's JsonOps reads as 1 or 0.
        return input.isJsonPrimitive() && input.getAsJsonPrimitive().isNumber()
                ? DataResult.success(input.getAsNumber()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(JsonElement input) {
        // Rejects numbers, which DataFixerUpper's JsonOps reads as true when their byte value is
        // nonzero.
        return input.isJsonPrimitive() && input.getAsJsonPrimitive().isBoolean()
                ? DataResult.success(input.getAsBoolean()) : DataResult.error(() -> "Not a boolean: " + input);
    }

    @Override
    public DataResult<Map<String, JsonElement>> getMap(JsonElement input) {
        if (!input.isJsonObject()) {
            return DataResult.error(() -> "Not an object: " + input);
        }
        Map<String, JsonElement> map = new LinkedHashMap<>();
        input.getAsJsonObject().entrySet().forEach(entry -> map.put(entry.getKey(), entry.getValue()));
        return DataResult.success(map);
    }

    @Override
    public DataResult<List<JsonElement>> getList(JsonElement input) {
        if (!input.isJsonArray()) {
            return DataResult.error(() -> "Not a list: " + input);
        }
        List<JsonElement> list = new ArrayList<>();
        input.getAsJsonArray().forEach(list::add);
        return DataResult.success(list);
    }
}
