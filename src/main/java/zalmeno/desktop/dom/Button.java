package zalmeno.desktop.dom;

import zalmeno.desktop.JsUtils;
import zalmeno.desktop.View;

public class Button extends DOMElement {

	
	/**
	 * Refers to the button with the given id, creating it only when {@code create} is true.
	 * @param id
	 * @param view
	 * @param create
	 */
	public Button(String id, View view, boolean create){
		// The id goes through JsUtils.escapeJs because it is placed inside a double-quoted
		// Javascript string literal.
		super(new StringBuilder("document.getElementById(\"").append(JsUtils.escapeJs(id)).append("\")"), view, id);
		if(create) {
			// When create is false, nothing is added to the page, and the element with this id is
			// expected to exist already.
			createElementWithID("button", id, view);
		}
	}

	/**
	 * Creates the button and appends it to the element with the given parent id.
	 * @param id
	 * @param parentId
	 * @param view
	 */
	public Button(String id, String parentId, View view){
		super(new StringBuilder("document.getElementById(\"").append(JsUtils.escapeJs(id)).append("\")"), view, id);
		// Creates the button and appends it under parentId in one step.
		createElementWithIDAndAppendIt("button", id, parentId);
	}
	
	public Button(String id, DOMElement parent, View view){
		super(new StringBuilder("document.getElementById(\"").append(JsUtils.escapeJs(id)).append("\")"), view, id);
		createElementWithIDAndAppendIt("button", id, parent.getId());
	}
	
	public Button(String id, String parentId, View view, HTMLBlock htmlBlock){
		super(new StringBuilder("document.getElementById(\"").append(JsUtils.escapeJs(id)).append("\")"), view, id);
		createElementWithIDAndAppendIt("button", id, parentId);
		// A null htmlBlock is allowed and leaves the button empty; the HTML is inserted as given,
		// not escaped.
		if(htmlBlock != null){
			setInnerHTML(htmlBlock.getHtml());
		}
	}
	
	public Button(String id, DOMElement parent, View view, HTMLBlock htmlBlock){
		super(new StringBuilder("document.getElementById(\"").append(JsUtils.escapeJs(id)).append("\")"), view, id);
		createElementWithIDAndAppendIt("button", id, parent.getId());
		if(htmlBlock != null){
			setInnerHTML(htmlBlock.getHtml());
		}
	}
	
	@Override
	public void setDisable(boolean disable) {
		// Sets both the attribute and the "disabled" class, so CSS that styles by class follows
		// the real state.
		if(disable) {
			setAttribute("disabled", "disabled");
			addClass("disabled");
		} else {
			removeAttribute("disabled");
			removeClass("disabled");
		}
	}
	
	public static Button retrieveButton(String id, View currentView){
		// Returns null when no element has this id; otherwise it wraps the existing button without
		// creating another one.
		if(exist(id, currentView)){
			return new Button(id, currentView, false);
		}
		else return null;
	}
}
