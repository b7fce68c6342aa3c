package zalmeno.desktop.swt;

/**
 * A ProgressListener whose methods do nothing, to override the one that is needed.
 */
abstract class ProgressAdapter implements ProgressListener {

    @Override
    public void changed(ProgressEvent event) {
    }

    @Override
    public void completed(ProgressEvent event) {
    }
}
