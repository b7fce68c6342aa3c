package zalmeno.desktop.dom;

import zalmeno.desktop.JsUtils;
import zalmeno.desktop.View;

public class Canvas extends DOMElement {
	
	/**
	 * This method should be used when we build a Javascript element from scratch.
	 * @param id
	 * @param parentName
	 * @param view
	 */
	public Canvas(String id, String parentName, View view){
		super(new StringBuilder("document.getElementById(\"").append(JsUtils.escapeJs(id)).append("\")"), view, id);
		// Always creates a new canvas element, so the id must not already be used in the page.
		createElementWithIDAndAppendIt("canvas", id, parentName);
	}
	
	/**
	 * This method should be used when we have already defined an element as a {@link DOMElement} and we have already initialised its jsToEvaluate.
	 * @param id
	 * @param parent
	 * @param view
	 */
	public Canvas(String id, DOMElement parent, View view){
		super(new StringBuilder("document.getElementById(\"").append(JsUtils.escapeJs(id)).append("\")"), view, id);
		// Only the parent's id is used; the parent must already be in the page.
		createElementWithIDAndAppendIt("canvas", id, parent.getId());
	}
	
}
