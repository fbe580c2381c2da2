// Stand-in for React Native's WritableNativeMap (its real one needs the device's native bridge): a plain Java map; JS numbers are doubles.
package com.facebook.react.bridge;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

public class WritableNativeMap implements WritableMap {
    final Map<String, Object> values = new LinkedHashMap<>();

    private Object get(String name) {
        // A missing key throws NoSuchElementException in this stub, while React Native's native
        // map throws its own NoSuchKeyException.
        if (!values.containsKey(name)) throw new NoSuchElementException("No such key: " + name);
        return values.get(name);
    }

    @Override
    public String getString(String name) {
        return (String) get(name);
    }

    @Override
    public double getDouble(String name) {
        return ((Number) get(name)).doubleValue();
    }

    @Override
    public ReadableArray getArray(String name) {
        return (ReadableArray) get(name);
    }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        final Iterator<String> keys = values.keySet().iterator();
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return keys.hasNext();
            }

            @Override
            public String nextKey() {
                return keys.next();
            }
        };
    }

    @Override
    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void putMap(String key, WritableMap value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
