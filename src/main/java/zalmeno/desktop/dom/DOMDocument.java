package zalmeno.desktop.dom;

import zalmeno.desktop.View;

/**
 * The {@code document} of a {@link View}.
 */
public class DOMDocument extends DOMElement {

	public DOMDocument(View view){
		// Has no id; its expression is the bare "document".
		super("document", view);
	}
	
}
