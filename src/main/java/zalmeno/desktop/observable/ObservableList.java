/*
 * An ArrayList that runs registered Runnable listeners after the mutating methods it overrides.
 * Each override first calls the ArrayList method and then notifyListeners. Some overrides notify
 * only when that call reports a change, and some notify every time. Each listener runs on its own
 * newly started thread. The listener registry has its own lock, but the list contents are not
 * synchronized.
 */
package zalmeno.desktop.observable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

public class ObservableList<T> extends ArrayList<T> {

    /**
     * Guarded by synchronizing on itself in addListener, removeListener and notifyListeners.
     */
    private final ArrayList<Runnable> listeners = new ArrayList<>();
    
    public ObservableList() {
        super();
    }

    public ObservableList(int initialCapacity) {
        super(initialCapacity);
    }

    public ObservableList(Collection<? extends T> c) {
        super(c);
    }
    
    public void addListener(Runnable runnable){
        synchronized(listeners){
            listeners.add(runnable);
        }
    }
    
    public boolean removeListener(Runnable runnable){
        synchronized(listeners){
            return listeners.remove(runnable);
        }
    }
    
    /**
     * Starts one thread per listener and returns without waiting. Listeners can therefore run in
     * any order, and they may run after later changes, so a listener reading the list sees its
     * state at that later time.
     */
    private void notifyListeners(){
        synchronized(listeners){
            listeners.forEach((Runnable r)->{
                new Thread(r).start();
            });
        }
    }
    
    @Override
    public boolean add(T e) {
        boolean ret = super.add(e);
        if(ret){
            notifyListeners();
        }
        return ret;
    }

    @Override
    public void add(int index, T element) {
        super.add(index, element);
        // Notifies without a check because super.add either inserts or throws
        // IndexOutOfBoundsException before this line.
        notifyListeners();
    }
    
    /**
     * Adds elements one by one through super.add but notifies once at the end, so addAll(a, b, c)
     * fires a single notification; calling it with no elements returns false and fires none.
     */
    public boolean addAll(T... elements){
        boolean ret = false;
        for(T element : elements){
            ret |= super.add(element);
        }
        if(ret){
            notifyListeners();
        }
        return ret;
    }

    @Override
    public boolean addAll(Collection<? extends T> c) {
        boolean ret=super.addAll(c);
        if(ret){
            notifyListeners();
        }
        return ret;
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> c) {
        boolean ret = super.addAll(index, c);
        if(ret){
            notifyListeners();
        }
        return ret;
    }

    @Override
    public void clear() {
        // Notifies even when the list was already empty.
        super.clear();
        notifyListeners();
    }

    @Override
    public boolean remove(Object o) {
        boolean ret = super.remove(o);
        if(ret){
            notifyListeners();
        }
        return ret;
    }

    @Override
    public T remove(int index) {
        // An out-of-range index throws before any notification.
        T ret= super.remove(index);
        notifyListeners();
        return ret;
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        boolean ret = super.removeAll(c);
        if(ret){
            notifyListeners();
        }
        return ret;
    }

    @Override
    public boolean removeIf(Predicate<? super T> filter) {
        boolean ret= super.removeIf(filter);
        if(ret){
            notifyListeners();
        }
        return ret;
    }

    @Override
    protected void removeRange(int fromIndex, int toIndex) {
        super.removeRange(fromIndex, toIndex);
        notifyListeners();
    }

    @Override
    public void replaceAll(UnaryOperator<T> operator) {
        super.replaceAll(operator);
        notifyListeners();
    }
    
    
    
}
