package zalmeno.desktop.dom;

import zalmeno.desktop.JsUtils;
import zalmeno.desktop.View;

public class Option extends DOMElement {
	
	/**
	 * Cached Java-side copy; getValue returns this and does not read the page.
	 */
	private String value;

	/**
	 * This method should be used when we build a Javascript element from scratch.
	 * @param id
	 * @param parentName
	 * @param view
	 * @param value
	 */
	public Option(String id, String parentName, View view, String value){
		super(new StringBuilder("document.getElementById(\"").append(JsUtils.escapeJs(id)).append("\")"), view, id);
		createElementWithIDAndAppendIt("option", id, parentName);
		// value must not be null, since setValue reads its length.
		setValue(value);
	}
	
	/**
	 * This method should be used when we have already defined an element as a {@link DOMElement} and we have already initialised its {@code jsToEvaluate}.
	 * @param id
	 * @param parent
	 * @param value
	 * @param view
	 */
	public Option(String id, DOMElement parent, String value, View view){
		super(new StringBuilder("document.getElementById(\"").append(JsUtils.escapeJs(id)).append("\")"), view, id);
		createElementWithIDAndAppendIt("option", id, parent.getId());
		setValue(value);
	}
	
	public Option(String id, String parentName, View view, String value, HTMLBlock innerHtml){
		super(new StringBuilder("document.getElementById(\"").append(JsUtils.escapeJs(id)).append("\")"), view, id);
		createElementWithIDAndAppendIt("option", id, parentName);
		// innerHtml must not be null. It is set before the value, and the HTML is inserted
		// unescaped.
		setInnerHTML(innerHtml.getHtml());
		setValue(value);
	}
	
	public Option(String id, DOMElement parent, View view, String value, HTMLBlock innerHtml){
		super(new StringBuilder("document.getElementById(\"").append(JsUtils.escapeJs(id)).append("\")"), view, id);
		createElementWithIDAndAppendIt("option", id, parent.getId());
		setInnerHTML(innerHtml.getHtml());
		setValue(value);
	}
	
	public void setValue(String value){
		this.value = value;
		// Keeps the cache and the page attribute in step; a null value throws here after the cache
		// has already been updated.
		view.execute(new StringBuilder(jsToEvaluateElement.length() + value.length() + 14).append(jsToEvaluateElement).
				append(".value = \"").append(JsUtils.escapeJs(value)).append("\";").toString());
	}
	
	public String getValue(){
		return value;
	}
	
}
