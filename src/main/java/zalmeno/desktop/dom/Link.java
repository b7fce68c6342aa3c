package zalmeno.desktop.dom;

import zalmeno.desktop.JsUtils;
import zalmeno.desktop.View;

public class Link extends DOMElement {
	
	/**
	 * This method should be used when we build a Javascript element from scratch.
	 * @param id
	 * @param parentName
	 * @param view
	 */
	public Link(String id, String parentName, View view){
		super(new StringBuilder("document.getElementById(\"").append(JsUtils.escapeJs(id)).append("\")"), view, id);
		// Creates a new anchor element, so the id must not be in use yet.
		createElementWithIDAndAppendIt("a", id, parentName);
	}
	
	/**
	 * This method should be used when we have already defined an element as a {@link DOMElement} and we have already initialised its {@code jsToEvaluate}.
	 * @param id
	 * @param parent
	 * @param view
	 */
	public Link(String id, DOMElement parent, View view){
		super(new StringBuilder("document.getElementById(\"").append(JsUtils.escapeJs(id)).append("\")"), view, id);
		// Only the parent's id is used; the parent must already be in the page.
		createElementWithIDAndAppendIt("a", id, parent.getId());
	}
	
}
