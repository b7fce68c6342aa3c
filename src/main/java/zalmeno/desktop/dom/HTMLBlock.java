package zalmeno.desktop.dom;

/**
 * Supplies an HTML string to be inserted into an element.
 */
public interface HTMLBlock {
	
	public String getHtml();
	
}
