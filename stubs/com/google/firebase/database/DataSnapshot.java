// Stand-in for Firebase Realtime Database (com.google.firebase.database, not served): the data at
// one node of the shipped JSON tree. getValue() gives plain Java values (Map, List, String, Long,
// Double, Boolean or null); getValue(Class) maps the node onto a model class with Gson, field by
// field, so the JSON keys are the model's field names.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final JsonElement node;

    DataSnapshot(JsonElement node) {
        this.node = node == null ? JsonNull.INSTANCE : node;
    }

    /** The node's child under key (an index for a list), or JsonNull if it has none. */
    static JsonElement childOf(JsonElement node, String key) {
        JsonElement child = null;
        if (node != null && node.isJsonObject()) {
            child = node.getAsJsonObject().get(key);
        } else if (node != null && node.isJsonArray() && key.matches("\\d{1,9}")) {
            int index = Integer.parseInt(key);
            JsonArray array = node.getAsJsonArray();
            child = index < array.size() ? array.get(index) : null;
        }
        return child == null ? JsonNull.INSTANCE : child;
    }

    public Object getValue() {
        return toJava(node);
    }

    public <T> T getValue(Class<T> valueType) {
        if (node.isJsonNull()) {
            return null;
        }
        return new Gson().fromJson(node, valueType);
    }

    /** The children in the database's order: list items by index, object keys sorted. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (node.isJsonArray()) {
            for (JsonElement item : node.getAsJsonArray()) {
                if (!item.isJsonNull()) {
                    children.add(new DataSnapshot(item));
                }
            }
        } else if (node.isJsonObject()) {
            for (String key : sortedKeys(node.getAsJsonObject())) {
                children.add(new DataSnapshot(node.getAsJsonObject().get(key)));
            }
        }
        return children;
    }

    /** Keys that are whole numbers come first by value, then the others in text order. */
    private static List<String> sortedKeys(JsonObject object) {
        List<String> keys = new ArrayList<>(object.keySet());
        keys.sort((a, b) -> {
            boolean aNumber = a.matches("-?\\d{1,9}");
            boolean bNumber = b.matches("-?\\d{1,9}");
            if (aNumber && bNumber) {
                return Integer.compare(Integer.parseInt(a), Integer.parseInt(b));
            }
            if (aNumber != bNumber) {
                return aNumber ? -1 : 1;
            }
            return a.compareTo(b);
        });
        return keys;
    }

    private static Object toJava(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : element.getAsJsonArray()) {
                list.add(toJava(item));
            }
            return list;
        }
        if (element.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (String key : sortedKeys(element.getAsJsonObject())) {
                map.put(key, toJava(element.getAsJsonObject().get(key)));
            }
            return map;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            BigDecimal number = primitive.getAsBigDecimal();
            try {
                return number.longValueExact();
            } catch (ArithmeticException notWhole) {
                return number.doubleValue();
            }
        }
        return primitive.getAsString();
    }
}
