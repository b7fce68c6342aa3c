/*
 * Holds one UI event, built either by parsing a JSON object of mouse, key and file-list fields or
 * by wrapping an SWT event. The two constructors fill disjoint fields: a parsed event has a null
 * swtEvent, and a wrapped event has every other field null.
 */
package zalmeno.desktop;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.io.IOException;

public class Event {
	
	private String type;
	private String callerId;
	private Integer offsetX;
	private Integer offsetY;
	private Integer pageX;
	private Integer pageY;
	private Integer clientX;
	private Integer clientY;
	private Integer screenX;
	private Integer screenY;
	private Integer movementX;
	private Integer movementY;
	private String[] fileList;
	private String keyCode;
	private zalmeno.desktop.swt.Event swtEvent;
	
	
	/**
	 * type and callerId are required: when either key is missing, get returns null and the
	 * following getAsString throws. The other keys are optional and stay null when absent, so
	 * callers must check each Integer before unboxing. Example:
	 * {"type":"click","callerId":"b1","pageX":10} yields pageX 10 and every other coordinate null.
	 */
	public Event(String jsonEvent) throws IOException{
		Gson gson = new Gson();
		JsonElement json = gson.fromJson(jsonEvent, JsonElement.class);
		// A root that is not a JSON object, such as an array or a number, is rejected with
		// IOException.
		if(json.isJsonObject()) {
			this.type = json.getAsJsonObject().get("type").getAsString();
			this.callerId = json.getAsJsonObject().get("callerId").getAsString();
			this.offsetX = json.getAsJsonObject().get("offsetX") != null ? json.getAsJsonObject().get("offsetX").getAsInt() : null;
			this.offsetY = json.getAsJsonObject().get("offsetY") != null ? json.getAsJsonObject().get("offsetY").getAsInt() : null;
			this.pageX = json.getAsJsonObject().get("pageX") != null ? json.getAsJsonObject().get("pageX").getAsInt() : null;
			this.pageY = json.getAsJsonObject().get("pageY") != null ? json.getAsJsonObject().get("pageY").getAsInt() : null;
			this.clientX = json.getAsJsonObject().get("clientX") != null ? json.getAsJsonObject().get("clientX").getAsInt() : null;
			this.clientY = json.getAsJsonObject().get("clientY") != null ? json.getAsJsonObject().get("clientY").getAsInt() : null;
			this.screenX = json.getAsJsonObject().get("screenX") != null ? json.getAsJsonObject().get("screenX").getAsInt() : null;
			this.screenY = json.getAsJsonObject().get("screenY") != null ? json.getAsJsonObject().get("screenY").getAsInt() : null;
			this.movementX = json.getAsJsonObject().get("movementX") != null ? json.getAsJsonObject().get("movementX").getAsInt() : null;
			this.movementY = json.getAsJsonObject().get("movementY") != null ? json.getAsJsonObject().get("movementY").getAsInt() : null;
			this.keyCode = json.getAsJsonObject().get("keyCode") != null ? json.getAsJsonObject().get("keyCode").getAsString() : null;
			
			// fileList stays null, not an empty array, when the key is missing; otherwise each
			// element is read as a string in array order.
			if(json.getAsJsonObject().get("fileList") != null) {
				JsonArray array = json.getAsJsonObject().get("fileList").getAsJsonArray();
				this.fileList = new String[array.size()];
				for(int i = 0; i < array.size();i++) {
					this.fileList[i] = array.get(i).getAsString();
				}
			}
			
		}else {
			throw new IOException("Invalid Json Event.");
		}
	}
	
	/**
	 * With this constructor only getSwtEvent returns data; all JSON-derived getters return null.
	 */
	public Event(zalmeno.desktop.swt.Event swtEvent) {
		this.swtEvent = swtEvent;
	}
	
	
	public zalmeno.desktop.swt.Event getSwtEvent() {
		return this.swtEvent;
	}
	
	
	public String getType() {
		return type;
	}
	
	public String getCallerId() {
		return callerId;
	}
	
	public Integer getOffsetX() {
		return offsetX;
	}
	public Integer getOffsetY() {
		return offsetY;
	}
	public Integer getPageX() {
		return pageX;
	}
	public Integer getPageY() {
		return pageY;
	}
	public Integer getClientX() {
		return clientX;
	}
	public Integer getClientY() {
		return clientY;
	}
	public Integer getScreenX() {
		return screenX;
	}
	public Integer getScreenY() {
		return screenY;
	}
	public Integer getMovementX() {
		return movementX;
	}
	public Integer getMovementY() {
		return movementY;
	}
	
	public String[] getFileList() {
		return fileList;
	}  
	
	public String getKeyCode() {
		return keyCode;
	}
	
	
	

}
