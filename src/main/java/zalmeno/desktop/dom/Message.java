/*
 * Builds a hidden div that carries the timedMessage class and holds optional inner HTML, then
 * shows it at a stored pixel position. setPosition only records x and y; show writes them as top
 * and left styles and then makes the div visible, so a new position appears only at the next show.
 */
package zalmeno.desktop.dom;

import zalmeno.desktop.JsUtils;
import zalmeno.desktop.View;

public class Message extends DOMElement {
	
	protected int x = 0;
	protected int y = 0;

	public Message(String id, String parentName, View view, HTMLBlock htmlBlock){
		super(new StringBuilder("document.getElementById(\"").append(JsUtils.escapeJs(id)).append("\")"), view, id);
		createElementWithIDAndAppendIt("div", id, parentName);
		if(htmlBlock != null) setInnerHTML(htmlBlock.getHtml());
		addClass("timedMessage");
		setVisible(false);
	}
	
	public Message(String id, DOMElement parent, View view, HTMLBlock htmlBlock){
		super(new StringBuilder("document.getElementById(\"").append(JsUtils.escapeJs(id)).append("\")"), view, id);
		createElementWithIDAndAppendIt("div", id, parent.getId());
		if(htmlBlock != null) setInnerHTML(htmlBlock.getHtml());
		addClass("timedMessage");
		setVisible(false);
	}
	
	
	/**
	 * Swaps the default timedMessage class for the given one; removeCustomClass does the reverse.
	 */
	public void setClass(String className){
		removeClass("timedMessage");
		addClass(className);
	}
	
	public void removeCustomClass(String className){
		removeClass(className);
		addClass("timedMessage");
	}
	
	public void setPosition(int x, int y){
		this.x = x;
		this.y = y;
	}
	
	@Override
	public void show(){
		// With x=10 and y=20, top becomes "20px" and left becomes "10px".
		setStyle("top", y + "px");
		setStyle("left", x + "px");
		setVisible(true);
	}
}
