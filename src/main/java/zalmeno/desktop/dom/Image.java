package zalmeno.desktop.dom;

import zalmeno.desktop.JsUtils;
import zalmeno.desktop.View;

public class Image extends DOMElement {
	
	/**
	 * This method should be used when we build a Javascript element from scratch.
	 * @param id
	 * @param parentName
	 * @param view
	 */
	public Image(String id, String parentName, View view){
		super(new StringBuilder("document.getElementById(\"").append(JsUtils.escapeJs(id)).append("\")"), view, id);
		// Creates a new img element, so the id must not be in use yet.
		createElementWithIDAndAppendIt("img", id, parentName);
	}
	
	/**
	 * This method should be used when we have already defined an element as a {@link DOMElement} and we have already initialised its {@code jsToEvaluate}.
	 * @param id
	 * @param parent
	 * @param view
	 */
	public Image(String id, DOMElement parent, View view){
		super(new StringBuilder("document.getElementById(\"").append(JsUtils.escapeJs(id)).append("\")"), view, id);
		// Only the parent's id is used; the parent must already be in the page.
		createElementWithIDAndAppendIt("img", id, parent.getId());
	}
	
	/**
	 * Refers to the image with the given id, creating it only when {@code create} is true.
	 * @param id
	 * @param view
	 * @param create
	 */
	public Image(String id, View view, boolean create){
		super(new StringBuilder("document.getElementById(\"").append(JsUtils.escapeJs(id)).append("\")"), view, id);
		if(create) {
			// When create is false, the image is expected to exist already.
			createElementWithID("img", id, view);
		}
	}
	
	public void setSource(String src) {
		// Sets the src attribute, which makes the page load the image.
		setAttribute("src", src);
	}
	
	public static Image retrieveImage(String id, View currentView){
		// Same as getElementById.
		return getElementById(id, currentView);
	}
	
	public static Image getElementById(String id, View currentView){
		// Returns null when no element has this id, without creating one.
		if(exist(id, currentView)){
			return new Image(id, currentView, false);
		}
		else return null;
	}
	
}
