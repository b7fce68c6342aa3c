package zalmeno.desktop.swt;

/**
 * Wraps an SWT progress event.
 */
class ProgressEvent extends TypedEvent {

    public ProgressEvent(Object innerObject) {
        this.innerObject = new ReflectedClass(innerObject);
    }
}
