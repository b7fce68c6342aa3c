package zalmeno.desktop.dom;

import zalmeno.desktop.JsUtils;
import zalmeno.desktop.View;

public class ContextMenu extends DOMElement {
	
	/**
	 * This method should be used when we build a Javascript element from scratch.
	 * @param id
	 * @param parentName
	 * @param view
	 */
	public ContextMenu(String id, String parentName, View view){
		super(new StringBuilder("document.getElementById(\"").append(JsUtils.escapeJs(id)).append("\")"), view, id);
		createElementWithIDAndAppendIt("div", id, parentName);
	}
	
	/**
	 * This method should be used when we have already defined an element as a {@link DOMElement} and we have already initialised its jsToEvaluate.
	 * @param id
	 * @param parent
	 * @param view
	 */
	public ContextMenu(String id, DOMElement parent, View view){
		super(new StringBuilder("document.getElementById(\"").append(JsUtils.escapeJs(id)).append("\")"), view, id);
		createElementWithIDAndAppendIt("div", id, parent.getId());
	}
	
	public void addFunctionRow(String functionName, View view){
		// functionName becomes both the row's id and its text, so it must be unique across the
		// whole document.
		createElementWithIDAndAppendIt("div", functionName, id);
		view.getDocument().getElementById(functionName).setInnerHTML(functionName);
	}
	
	public DOMElement getFunctionRow(String child){
		// Looks the id up in the whole document, not just inside this menu.
		return view.getDocument().getElementById(child);
	}
	
	public void clear(){
		// Removes every row at once by emptying the inner HTML.
		setInnerHTML("");
	}
}
