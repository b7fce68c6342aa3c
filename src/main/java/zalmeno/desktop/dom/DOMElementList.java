/*
 * Stands for an array-like collection of page elements reached through a JavaScript expression and
 * returns a DOMElement for each index. The size is not read from the page; code in this package
 * stores it through setSize.
 */
package zalmeno.desktop.dom;

import zalmeno.desktop.View;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DOMElementList {
	
	private static final Logger logger = LoggerFactory.getLogger(DOMElementList.class);
	
	private int size = 0;
	private final StringBuilder jsToEvaluateElement;
	private final View view;
	
	DOMElementList(StringBuilder jsToEvaluateElement, View view){
		this.jsToEvaluateElement = jsToEvaluateElement;
		this.view = view;
	}
	
	public int getSize(){
		return size;
	}
	
	void setSize(int size){
		this.size = size;
	}
	
	/**
	 * For index 2 the expression becomes expr[2], and it is wrapped only when it is present in the
	 * page; otherwise the result is null.
	 */
	public DOMElement get(int index){
		if(index < size){
			StringBuilder evaluateJsElement = new StringBuilder(jsToEvaluateElement.length() + 5).append(jsToEvaluateElement).append("[").append(index).append("]");
			if(DOMElement.isElementPresent(evaluateJsElement.toString(), view)){
				return new DOMElement(evaluateJsElement, view);
			}
		}
		return null;
	}
}
