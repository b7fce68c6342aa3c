package zalmeno.desktop.swt;

/**
 * Told of a browser's loading progress.
 */
interface ProgressListener {

    void changed(ProgressEvent event);

    void completed(ProgressEvent event);
}
