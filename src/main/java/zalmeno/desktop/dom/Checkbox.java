/*
 * Wraps a checkbox input that lives in a View's page and reaches it through a
 * document.getElementById expression built with the id escaped for a JavaScript string. Each
 * change and query is sent to the page as a script through view.execute or view.evaluate; the Java
 * object keeps no checked state of its own. The constructors either create the input under a
 * parent, given by id or by DOMElement, and mark it as type checkbox, or only refer to an element
 * that already exists.
 */
package zalmeno.desktop.dom;

import zalmeno.desktop.JsUtils;
import zalmeno.desktop.View;

public class Checkbox extends DOMElement {

	
	/**
	 * Refers to the checkbox with the given id, creating it only when {@code create} is true.
	 * @param id
	 * @param view
	 * @param create
	 */
	public Checkbox(String id, View view, boolean create){
		super(new StringBuilder("document.getElementById(\"").append(JsUtils.escapeJs(id)).append("\")"), view, id);
		if(create) {
			createElementWithID("input", id, view);
			view.execute(id + ".setAttribute(\"type\",\"checkbox\");");
		}
	}

	public Checkbox(String id, String parentId, View view){
		super(new StringBuilder("document.getElementById(\"").append(JsUtils.escapeJs(id)).append("\")"), view, id);
		createElementWithIDAndAppendIt("input", id, parentId);
		setAttribute("type", "checkbox");
	}
	
	public Checkbox(String id, DOMElement parent, View view){
		super(new StringBuilder("document.getElementById(\"").append(JsUtils.escapeJs(id)).append("\")"), view, id);
		createElementWithIDAndAppendIt("input", id, parent.getId());
		setAttribute("type", "checkbox");
	}
	
	@Override
	public void setDisable(boolean disable) {
		// Sets the DOM disabled property to true or false rather than adding an attribute or a
		// class.
		view.execute(new StringBuilder(jsToEvaluateElement.length() + 21).append(jsToEvaluateElement).append(".disabled = ").append(disable ? "true" : "false").toString());
	}
	
	/**
	 * Fires the onclick event when {@code fireEvent} is true
	 * @param fireEvent
	 */
	public void check(boolean fireEvent){
		// With events, the script clicks only while the box is unchecked, so the click turns it on
		// and runs its onclick handler; a second call does nothing. Without events, the script
		// sets checked directly and no handler runs.
		if(fireEvent){
			view.execute(new StringBuilder(100).append("var ch=document.getElementById(\"").append(JsUtils.escapeJs(id)).
					append("\");if(ch.checked===false){ch.click();}").toString());
		}
		else view.execute(new StringBuilder(70).append("var ch=document.getElementById(\"").append(JsUtils.escapeJs(id)).
				append("\").checked=true;").toString());
	}
	
	/**
	 * Fires the onclick event when {@code fireEvent} is true
	 * @param fireEvent
	 */
	public void uncheck(boolean fireEvent){
		// Mirrors check: the script clicks only while the box is checked, so a click turns it off
		// and fires onclick; otherwise it sets checked to false with no event.
		if(fireEvent){
			view.execute(new StringBuilder(100).append("var ch = document.getElementById(\"").append(JsUtils.escapeJs(id)).
				append("\");if(ch.checked){ch.click();}").toString());
		}
		else view.execute(new StringBuilder(70).append("var ch = document.getElementById(\"").append(JsUtils.escapeJs(id)).
				append("\").checked = false;").toString());
	}
	
	public boolean isChecked(){
		StringBuilder evaluateJsElement = new StringBuilder(100).append("document.getElementById(\"").append(JsUtils.escapeJs(id)).
				append("\").checked");
		Boolean ret = false;
		try {
			// The script returns true only when checked is not null, not undefined and not
			// strictly false. A failed evaluation is logged and the method keeps false.
			ret = (Boolean)view.evaluate(new StringBuilder(evaluateJsElement.length() * 3 + 30).append("return (").
					append(evaluateJsElement).append("!=null&&").append(evaluateJsElement).append("!=undefined&&").
					append(evaluateJsElement).append("!==false);").toString());
		} catch(Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
		// A null result from evaluate is reported as false.
		return ret == null ? false : ret;
	}
	
	public static Checkbox retrieveCheckbox(String id, View currentView){
		// Gives null when no element has this id; otherwise it wraps the existing element without
		// creating one.
		if(exist(id, currentView)){
			return new Checkbox(id, currentView, false);
		}
		else return null;
	}
}
