/*
 * Base for transfer types that hold a reflected object and decide which TransferData they accept.
 */
package zalmeno.desktop.swt;

abstract class Transfer {

	ReflectedClass innerObject;

	public abstract boolean isSupportedType(TransferData transferData);

}
