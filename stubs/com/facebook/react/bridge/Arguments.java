// Stand-in for React Native's Arguments (not runnable here): turns JS-shaped Java values (maps, lists, numbers, strings) into bridge maps and arrays, as the bridge does for a JS call.
package com.facebook.react.bridge;

import java.util.List;
import java.util.Map;

public final class Arguments {
    private Arguments() {
    }

    public static WritableNativeArray makeNativeArray(List<?> objects) {
        WritableNativeArray array = new WritableNativeArray();
        for (Object value : objects) array.values.add(fromJava(value));
        return array;
    }

    public static WritableNativeMap makeNativeMap(Map<String, ?> objects) {
        WritableNativeMap map = new WritableNativeMap();
        for (Map.Entry<String, ?> entry : objects.entrySet()) map.values.put(entry.getKey(), fromJava(entry.getValue()));
        return map;
    }

    @SuppressWarnings("unchecked")
    private static Object fromJava(Object value) {
        if (value instanceof Map) return makeNativeMap((Map<String, ?>) value);
        if (value instanceof List) return makeNativeArray((List<?>) value);
        if (value instanceof Number) return ((Number) value).doubleValue();
        return value;
    }
}
