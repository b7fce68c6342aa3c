package zalmeno.desktop.swt;

/**
 * Adds only the public data field to what EventObject already carries.
 */
class TypedEvent extends EventObject
{

    /**
     * A field for application use.
     */
    public Object data;

}
