/*
 * Serializable base that only holds the reflection wrapper for an underlying object.
 */
package zalmeno.desktop.swt;

import java.io.Serializable;

class EventObject implements Serializable{

	ReflectedClass innerObject;
}
