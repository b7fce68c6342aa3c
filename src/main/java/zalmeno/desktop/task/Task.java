/*
 * Runs a Runnable on this thread, then runs an optional callback on a separate watcher thread once
 * it ends.
 */
package zalmeno.desktop.task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Task extends Thread{
    
    private static final Logger logger = LoggerFactory.getLogger( Task.class );
    
    /**
     * Null with the one-argument constructor, so nothing runs after the task.
     */
    private Runnable callback;
    
    public Task(Runnable target){
        super(target);
    }
    public Task(Runnable target, Runnable callback){
        super(target);
        this.callback = callback;
    }

    @Override
    public synchronized void start() {
        
        // A repeated start throws here, before any extra watcher thread is spawned.
        super.start(); 
        
        // waits for this task to finish, then runs the callback
        new Thread(() -> {
            try {
                // If interrupted, the error is only logged and the callback still runs.
                join();
            } catch (InterruptedException ex) {
                logger.error( ex.getMessage(), ex );
            }
            if (callback != null) {
                callback.run();
            }
        }).start();
            
    }
    
    
    
}
