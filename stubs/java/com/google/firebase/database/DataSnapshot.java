package com.google.firebase.database;

/**
 * Stand-in for the Firebase Realtime Database (see FirebaseDatabase): the value at one path, as
 * maps, lists, strings, numbers and booleans.
 */
public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public <T> T getValue(Class<T> valueType) {
        if (valueType == Double.class && value instanceof Number) {
            return valueType.cast(((Number) value).doubleValue());
        }
        return valueType.cast(value);
    }
}
