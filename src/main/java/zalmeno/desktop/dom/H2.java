/*
 * Wraps an h2 heading reached through document.getElementById, with the id escaped for a
 * JavaScript string. The constructors create the heading under a parent, given by id or by
 * DOMElement, and can also fill it with inner HTML. Another constructor only refers to an existing
 * heading, and the static lookups return null when the id is absent.
 */
package zalmeno.desktop.dom;

import zalmeno.desktop.JsUtils;
import zalmeno.desktop.View;

public class H2 extends DOMElement {
	
	public H2(String id, String parentName, View view){
		super(new StringBuilder("document.getElementById(\"").append(JsUtils.escapeJs(id)).append("\")"), view, id);
		createElementWithIDAndAppendIt("h2", id, parentName);
	}
	
	public H2(String id, DOMElement parent, View view){
		super(new StringBuilder("document.getElementById(\"").append(JsUtils.escapeJs(id)).append("\")"), view, id);
		createElementWithIDAndAppendIt("h2", id, parent.getId());
	}
	
	public H2(String id, String parentName, View view, HTMLBlock htmlBlock){
		super(new StringBuilder("document.getElementById(\"").append(JsUtils.escapeJs(id)).append("\")"), view, id);
		createElementWithIDAndAppendIt("h2", id, parentName);
		// The block must not be null, because getHtml is called without a check; its markup is
		// inserted without escaping.
		setInnerHTML(htmlBlock.getHtml());
	}
	
	public H2(String id, DOMElement parent, View view, HTMLBlock htmlBlock){
		super(new StringBuilder("document.getElementById(\"").append(JsUtils.escapeJs(id)).append("\")"), view, id);
		createElementWithIDAndAppendIt("h2", id, parent.getId());
		setInnerHTML(htmlBlock.getHtml());
	}
	
	/**
	 * Refers to the heading with the given id, creating it only when {@code create} is true.
	 * @param id
	 * @param view
	 * @param create
	 */
	public H2(String id, View view, boolean create){
		super(new StringBuilder("document.getElementById(\"").append(JsUtils.escapeJs(id)).append("\")"), view, id);
		if(create) {
			// When create is false no script runs, so the object only points at whichever element
			// carries this id.
			createElementWithID("h2", id, view);
		}
	}

	
	/**
	 * Same result as getElementById.
	 */
	public static H2 retrieveH2(String id, View currentView){
		return getElementById(id, currentView);
	}
	
	public static H2 getElementById(String id, View currentView){
		// Returns null when exist finds no element with this id.
		if(exist(id, currentView)){
			return new H2(id, currentView, false);
		}
		else return null;
	}
}
