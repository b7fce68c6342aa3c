package zalmeno.desktop.dom;

import zalmeno.desktop.JsUtils;
import zalmeno.desktop.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class ComboBox extends DOMElement {
	
	/**
	 * Keyed by option value in insertion order; select(String) relies on that order to compute an
	 * index.
	 */
	private LinkedHashMap<String, Option> optionMap = new LinkedHashMap<String, Option>();	
	
	/**
	 * Refers to the select with the given id, creating it only when {@code create} is true.
	 * @param id
	 * @param view
	 * @param create
	 */
	public ComboBox(String id, View view, boolean create){
		super(new StringBuilder("document.getElementById(\"").append(JsUtils.escapeJs(id)).append("\")"), view, id);
		if(create) {
			createElementWithID("select", id, view);
		}
	}
	
	/**
	 * This method should be used when we build a Javascript element from scratch.
	 * @param id
	 * @param parentName
	 * @param view
	 */
	public ComboBox(String id, String parentName, View view){
		super(new StringBuilder("document.getElementById(\"").append(JsUtils.escapeJs(id)).append("\")"), view, id);
		createElementWithIDAndAppendIt("select", id, parentName);
	}
	
	/**
	 * This method should be used when we have already defined an element as a {@link DOMElement} and we have already initialised its {@code jsToEvaluate}.
	 * @param id
	 * @param parent
	 * @param view
	 */
	public ComboBox(String id, DOMElement parent, View view){
		super(new StringBuilder("document.getElementById(\"").append(JsUtils.escapeJs(id)).append("\")"), view, id);
		createElementWithIDAndAppendIt("select", id, parent.getId());
	}
	
	public void setValue(String value){
		// value must not be null, since its length is read before escaping.
		view.execute(new StringBuilder(value.length() + 40).append("document.getElementById(\"").append(JsUtils.escapeJs(id)).
				append("\").value=\"").append(JsUtils.escapeJs(value)).append("\";").toString());
	}
	
	public String getValue(){
		StringBuilder evaluateJsElement = new StringBuilder(jsToEvaluateElement.length() + 6).append(jsToEvaluateElement).append(".value");
		// Returns null when the select or its value is not present.
		if(isElementPresent(evaluateJsElement.toString())){
			return (String)view.evaluate(new StringBuilder(evaluateJsElement.length() + 7).append("return ").append(evaluateJsElement).toString());
		}
		else return null;
	}
	
	public Option getSelectedOption(){
		StringBuilder evaluateJsElement = new StringBuilder(jsToEvaluateElement.length() + 6).append(jsToEvaluateElement).append(".value");
		if(isElementPresent(evaluateJsElement.toString())){
			String value = (String)view.evaluate(new StringBuilder(evaluateJsElement.length() + 7).append("return ").append(evaluateJsElement).toString());
			// The string "null" counts as no selection. Only options registered through addOption
			// or addOptions can be returned.
			if(!value.equals("null")) return optionMap.get(value);
		}
		return null;
	}
	
	public Option getOption(String value) {
		return optionMap.get(value);
	}
	
	public void select(int index){
		// The index is not range checked here. Setting selectedIndex changes the selection without
		// firing a change event.
		view.execute(new StringBuilder(jsToEvaluateElement.length() + 20).append(jsToEvaluateElement).append(".selectedIndex=").append(index).toString());
	}
	
	/**
	 * The index passed on is the key's position in optionMap. It picks the right option only when
	 * the map order matches the order of the options in the select. An unknown value does nothing.
	 */
	public void select(String value) {
		boolean found = false;
		int i = 0;
		Iterator<String> it = optionMap.keySet().iterator();
		while(!found && it.hasNext()) {
			String current = it.next();
			if(current.equals(value)) {
				found = true;
				select(i);
			}
			i++;
		}
	}
	
	public void addOption(Option option){
		// A duplicate value replaces the stored Option but keeps its original position, because
		// LinkedHashMap keeps insertion order on re-put. This only registers the option; it does
		// not append it to the page.
		optionMap.put(option.getValue(), option);
	}
	
	public void addOptions(List<Option> options) {
		for(Option op: options) {
			optionMap.put(op.getValue(), op);
		}
	}
	
	public List<Option> getOptions() {
		// Returns a copy, so changing the list does not change the combo box.
		return new ArrayList<Option>(optionMap.values());
	}
	
	public void removeOption(String value) {		
		Option op = optionMap.remove(value);
		// An unknown value does nothing; a known one is removed from both the map and the page.
		if(op != null) op.remove();
	}
	
	public void empty() {
		// Clears the page first through the page function clearSelect, then forgets the Java-side
		// options.
		clearSelect();
		optionMap.clear();
	}
	
	public void clearSelect() {
		view.execute(new StringBuilder().append("clearSelect(\"").append(JsUtils.escapeJs(id)).append("\");").toString());
	}
	
}
