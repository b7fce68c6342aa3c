package zalmeno.desktop.dom;

import zalmeno.desktop.View;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 *
 * A Message that is hidden again after a given time.
 *
 */
public class TimedMessage extends Message
{

    private ScheduledFuture future = null;
    private final ScheduledThreadPoolExecutor executorService = new ScheduledThreadPoolExecutor(1);
    {
        // The thread ends when no hide is pending, so messages leave no threads behind.
        executorService.setKeepAliveTime(1, TimeUnit.SECONDS);
        executorService.allowCoreThreadTimeOut(true);
    }
    private int duration = 1000;

    public TimedMessage(String id, String parentID, View view, HTMLBlock content)
    {
        super(id, parentID, view, content);
    }

    public TimedMessage(String id, DOMElement parent, View view, HTMLBlock content)
    {
        super(id, parent, view, content);
    }

    /**
     * Set the duration in milliseconds.
     *
     * @param millis number of milliseconds
     */
    public void setDuration(int millis)
    {
        this.duration = millis;
    }

    @Override
    public void show()
    {
        // Cancelling the pending hide makes a repeated show restart the countdown. With
        // cancel(false), a hide that is already running is not interrupted.
        if (future != null)
        {
            future.cancel(false);
        }
        setStyle("top", y + "px");
        setStyle("left", x + "px");
        setVisible(true);
        // The hide runs on the executor's single thread after duration milliseconds, not on the
        // caller's thread.
        future = executorService.schedule(() ->
        {
            setVisible(false);
        }, duration, TimeUnit.MILLISECONDS);
    }
}
