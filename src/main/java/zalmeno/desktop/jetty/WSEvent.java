package zalmeno.desktop.jetty;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;

/**
 * The websocket endpoint of a page. Its first message is the page's controller id, and the session
 * is kept under it; each later message is {ThreadId, return}, the answer to one evaluate, kept
 * under its ThreadId until JettyView takes it.
 */
public class WSEvent extends WebSocketAdapter {

    public static final Map<String, Session> sessions = new ConcurrentHashMap<>();
    public static final Map<String, JsonElement> returns = new ConcurrentHashMap<>();

    private String controllerId = null;

    @Override
    public void onWebSocketText(String message) {
        if (controllerId == null) {
            controllerId = message;
            sessions.put(controllerId, getSession());
            return;
        }
        JsonObject answer = new Gson().fromJson(message, JsonObject.class);
        // JSON.stringify leaves out a return value that is undefined.
        JsonElement value = answer.get("return");
        returns.put(answer.get("ThreadId").getAsString(), value != null ? value : new JsonPrimitive("undefined"));
    }

    @Override
    public void onWebSocketClose(int statusCode, String reason) {
        if (controllerId != null) {
            sessions.remove(controllerId, getSession());
        }
        super.onWebSocketClose(statusCode, reason);
    }
}
