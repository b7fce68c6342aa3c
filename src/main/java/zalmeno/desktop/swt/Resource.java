package zalmeno.desktop.swt;

/**
 * Base of the graphic resources, Color and Cursor.
 */
abstract class Resource {

    ReflectedClass innerObject;
}
