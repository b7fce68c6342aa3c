/*
 * Generic callback that receives one value of type T through notify.
 */
package zalmeno.desktop;

public interface Listener<T> {
	
	public void notify(T t);

}
