/*
 * Declares one operation for attaching a DOMElement as a child.
 */
package zalmeno.desktop.dom;

public interface Appendable {

	public void appendChild(DOMElement child);
	
}
