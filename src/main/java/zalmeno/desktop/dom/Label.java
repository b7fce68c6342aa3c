/*
 * Wraps a label element reached through an escaped document.getElementById expression. The
 * constructors either create it under a parent, given by id or by DOMElement, or only refer to an
 * existing label. When an HTMLBlock is given, its text is HTML-escaped before it is set as inner
 * HTML, so it is shown as plain text. Reading the text goes to the page each time.
 */
package zalmeno.desktop.dom;

import zalmeno.desktop.JsUtils;
import zalmeno.desktop.View;

import org.apache.commons.text.StringEscapeUtils;

public class Label extends DOMElement {
	
	/**
	 * Refers to the label with the given id, creating it only when {@code create} is true.
	 * @param id
	 * @param view
	 * @param create
	 */
	public Label(String id, View view, boolean create){
		super(new StringBuilder("document.getElementById(\"").append(JsUtils.escapeJs(id)).append("\")"), view, id);
		if(create) {
			createElementWithID("label", id, view);
		}
	}
	
	public Label(String id, String parentName, View view){
		super(new StringBuilder("document.getElementById(\"").append(JsUtils.escapeJs(id)).append("\")"), view, id);
		createElementWithIDAndAppendIt("label", id, parentName);
	}
	
	public Label(String id, DOMElement parent, View view){
		super(new StringBuilder("document.getElementById(\"").append(JsUtils.escapeJs(id)).append("\")"), view, id);
		createElementWithIDAndAppendIt("label", id, parent.getId());
	}
	
	public Label(String id, String parentName, View view, HTMLBlock htmlBlock){
		super(new StringBuilder("document.getElementById(\"").append(JsUtils.escapeJs(id)).append("\")"), view, id);
		createElementWithIDAndAppendIt("label", id, parentName);
		// escapeHtml4 turns the markup into entities, so "<b>Hi</b>" is shown literally rather
		// than bold. A null block leaves the label empty.
		if(htmlBlock != null) setInnerHTML(StringEscapeUtils.escapeHtml4(htmlBlock.getHtml()));
	}
	
	public Label(String id, DOMElement parent, View view, HTMLBlock htmlBlock){
		super(new StringBuilder("document.getElementById(\"").append(JsUtils.escapeJs(id)).append("\")"), view, id);
		createElementWithIDAndAppendIt("label", id, parent.getId());
		if(htmlBlock != null) setInnerHTML(StringEscapeUtils.escapeHtml4(htmlBlock.getHtml()));
	}
	
	/**
	 * Checks that the textContent expression is present before evaluating it and returns null when
	 * it is not. The evaluated value is cast to String.
	 */
	@Override
	public String getTextContent(){
		StringBuilder evaluateJsElement = new StringBuilder(jsToEvaluateElement.length() + 11).append(jsToEvaluateElement).append(".textContent");
		if(isElementPresent(evaluateJsElement.toString())){
			return (String)view.evaluate(new StringBuilder(evaluateJsElement.length() + 7).append("return ").append(evaluateJsElement).toString());
		}
		else return null;
	}
}
