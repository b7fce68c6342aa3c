package zalmeno.desktop.dom;

import zalmeno.desktop.JsUtils;
import zalmeno.desktop.View;

public class DivContainer extends DOMElement {
	
	/**
	 * This method should be used when we build a Javascript element from scratch.
	 * @param id
	 * @param parentName
	 * @param view
	 */
	public DivContainer(String id, String parentName, View view){
		super(new StringBuilder("document.getElementById(\"").append(JsUtils.escapeJs(id)).append("\")"), view, id);
		// Creates a new div, so the id must not be in use yet.
		createElementWithIDAndAppendIt("div", id, parentName);
	}
	
	/**
	 * This method should be used when we have already defined an element as a {@link DOMElement} and we have already initialised its {@code jsToEvaluate}.
	 * @param id
	 * @param parent
	 * @param view
	 */
	public DivContainer(String id, DOMElement parent, View view){
		super(new StringBuilder("document.getElementById(\"").append(JsUtils.escapeJs(id)).append("\")"), view, id);
		createElementWithIDAndAppendIt("div", id, parent.getId());
	}
	
	/**
	 * Refers to the div with the given id, creating it only when {@code create} is true.
	 * @param id
	 * @param view
	 * @param create
	 */
	public DivContainer(String id, View view, boolean create){
		super(new StringBuilder("document.getElementById(\"").append(JsUtils.escapeJs(id)).append("\")"), view, id);
		if(create) {
			// When create is false, the div is expected to exist already in the page.
			createElementWithID("div", id, view);
		}
	}

	
	public static DivContainer retrieveDivContainer(String id, View currentView){
		// Same as getElementById.
		return getElementById(id, currentView);
	}
	
	public static DivContainer getElementById(String id, View currentView){
		// Returns null when no element has this id, without creating one.
		if(exist(id, currentView)){
			return new DivContainer(id, currentView, false);
		}
		else return null;
	}
}
