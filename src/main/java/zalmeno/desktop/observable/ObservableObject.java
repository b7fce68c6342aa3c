/*
 * Holds one value and, on each setValue, hands that value to every registered ObservableListener
 * in the order they were registered. Each listener then runs on its own thread. Nothing here is
 * synchronized.
 */
package zalmeno.desktop.observable;

import java.util.ArrayList;
import java.util.List;

public class ObservableObject<T> {

    private T value;
    private final List<ObservableListener> callbacks = new ArrayList<>();

    public ObservableObject() {
        this.value = null;
    }

    public ObservableObject(T defaultValue) {
        this.value = defaultValue;
    }

    public T getValue() {
        return this.value;
    }

    /**
     * Notifies even when the new value equals the old one.
     */
    public void setValue(T value) {
        this.value = value;
        notifyAllListeners();
    }

    public void addListener(ObservableListener listener) {
        // Uses equals to skip duplicates, so an equal listener added twice is still notified only
        // once per setValue.
        if (!callbacks.contains(listener)) {
            callbacks.add(listener);
        }
    }

    public void removeListener(ObservableListener listener) {
        callbacks.remove(listener);
    }

    private void notifyAllListeners() {
        if (callbacks != null) {
            callbacks.forEach(r -> r.notify(value));
        }
    }

    public void removeAllListeners() {
        if (callbacks != null) {
            callbacks.clear();
        }
    }

}
