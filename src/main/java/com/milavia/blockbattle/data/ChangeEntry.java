/*
 * Base class that lets data objects announce property changes to listeners. Subclasses call
 * onPropertyChanged from their setters. Listeners registered for one property name hear only that
 * property, while global listeners hear every change, and each receives the object cast to T.
 */
package com.milavia.blockbattle.data;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.SnapshotArray;

public abstract class ChangeEntry<T> implements Json.Serializable {
    /**
     * Per-property listener arrays, keyed by property name and created on the first registration
     * for that name; an array that has been emptied stays in the map.
     */
    private ObjectMap<String, SnapshotArray<OnPropertyChanged<T, ?>>> maps = new ObjectMap<String, SnapshotArray<OnPropertyChanged<T, ?>>>();
    /**
     * Global listeners, typed with Object values so one listener can take changes of any property
     * type.
     */
    private SnapshotArray<OnPropertyChanged<T, Object>> listeners = new SnapshotArray<>();

    /**
     * Per-property listeners run before global ones. begin/end snapshot the arrays and the loops
     * keep the snapshot's size, so a listener may add or remove listeners during dispatch without
     * disturbing these loops.
     */
    protected <V> void onPropertyChanged(String property, V oldValue, V newValue) {
        SnapshotArray<OnPropertyChanged<T, ?>> values = maps.get(property);
        if (values != null) {
            Object[] items = values.begin();
            for (int i = 0, n = values.size; i < n; i++) {
                OnPropertyChanged<T, V> listener = (OnPropertyChanged<T, V>) items[i];
                listener.onPropertyChanged((T) this, property, oldValue, newValue);
            }
            values.end();
        }

        Object[] items = listeners.begin();
        for (int i = 0, n = listeners.size; i < n; i++) {
            OnPropertyChanged<T, Object> listener = (OnPropertyChanged<T, Object>) items[i];
            listener.onPropertyChanged((T) this, property, oldValue, newValue);
        }
        listeners.end();
    }

    public void addOnPropertyChangedListener(OnPropertyChanged<T, Object> listener) {
        listeners.add(listener);
    }

    public boolean removeOnPropertyChangedListener(OnPropertyChanged<T, Object> listener) {
        // Removal compares by identity, so only that exact listener instance is removed, one
        // occurrence per call.
        return listeners.removeValue(listener, true);
    }

    public <V> void addOnPropertyChangedListener(String property, OnPropertyChanged<T, V> listener) {
        if (!maps.containsKey(property)) {
            maps.put(property, new SnapshotArray<OnPropertyChanged<T, ?>>());
        }

        maps.get(property).add(listener);
    }

    public boolean removeOnPropertyChangedListener(String property, OnPropertyChanged<T, ?> listener) {
        // A property nobody has registered for has no array, so removal reports false.
        if (!maps.containsKey(property)) {
            return false;
        }

        return maps.get(property).removeValue(listener, true);
    }

    public interface OnPropertyChanged<T,V> {
        void onPropertyChanged(T source, String property, V oldValue, V newValue);
    }
}
