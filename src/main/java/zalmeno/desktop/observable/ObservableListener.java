/*
 * A Listener whose notify passes each value to run on a newly started thread, so notify returns at
 * once.
 */
package zalmeno.desktop.observable;

import zalmeno.desktop.Listener;

public abstract class ObservableListener<T> implements Listener<T> {
    
    @Override
    public void notify(T value){
        new Thread(()->run(value)).start();
    }
    
    protected abstract void run(T value);
    
}
