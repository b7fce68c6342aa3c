/*
 * Holds a raw transfer-data object wrapped in a ReflectedClass for reflective calls.
 */
package zalmeno.desktop.swt;

class TransferData {
	ReflectedClass innerObject;

	public TransferData(Object innerObject) {
		this.innerObject = new ReflectedClass(innerObject);
	}

}
