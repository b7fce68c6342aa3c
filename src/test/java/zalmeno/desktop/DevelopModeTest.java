package zalmeno.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import zalmeno.desktop.dom.DOMElement;
import zalmeno.desktop.jetty.JettyView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;
import org.eclipse.jetty.websocket.client.WebSocketClient;
import org.junit.Test;

/**
 * Develop mode, run by the build with -Dzalmeno.desktop.develop=true: the test stands for the page
 * in the browser, over HTTP and the websocket.
 */
public class DevelopModeTest {

    /**
     * Answers each evaluate as the page's script does; the few values that a test reads are
     * given by expression.
     */
    public static class Page extends WebSocketAdapter {
        final List<String> scripts = new CopyOnWriteArrayList<>();

        @Override
        public void onWebSocketText(String message) {
            JsonObject call = JsonParser.parseString(message).getAsJsonObject();
            String script = call.get("evaluate").getAsString();
            scripts.add(script);
            JsonObject answer = new JsonObject();
            answer.add("ThreadId", call.get("ThreadId"));
            if (script.contains("document.title")) {
                answer.addProperty("return", "Main page");
            } else if (script.contains("!=undefined")) {
                answer.addProperty("return", true);
            } else if (script.endsWith(".textContent")) {
                answer.addProperty("return", "Box text");
            } else if (script.startsWith("getScrollTop(")) {
                answer.addProperty("return", 30);
            } else if (script.startsWith("[")) {
                answer.add("return", JsonParser.parseString(script));
            }
            try {
                getRemote().sendString(answer.toString());
            } catch (IOException ex) {
                throw new IllegalStateException(ex);
            }
        }
    }

    private static String request(String method, String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:8888" + path).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return new String(ResUtils.toByteArray(connection.getInputStream(), true), StandardCharsets.UTF_8);
    }

    private static String call(TestController controller, String method, String args) throws IOException {
        return request("POST", "/index?controllerId=" + controller.getId(),
                "{\"method\":\"controller_" + controller.getId() + "_" + method + "\",\"arg\":{" + args + "}}");
    }

    @Test
    public void pageServedCalledAndDriven() throws Exception {
        TestController controller = new TestController("/pages/main.html");
        View view = new ViewBuilder(controller).setViewArea(new Region(0, 0, 640, 480)).build();
        assertTrue(view instanceof JettyView);
        Thread shown = new Thread(view::show);
        shown.setDaemon(true);
        shown.start();

        String page = null;
        for (int i = 0; i < 100 && page == null; i++) {
            try {
                page = request("GET", "/index?controllerId=" + controller.getId(), null);
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        assertNotNull(page);
        page = request("GET", "/index?controllerId=" + controller.getId(), null);
        assertTrue(page.contains("function controller_" + controller.getId() + "_viewOnLoad("));
        assertTrue(page.contains("index?controllerId=" + controller.getId() + "&amp;js=%2Fpages%2Fmain.js"));
        assertTrue(request("GET", "/index?controllerId=" + controller.getId() + "&js=%2Fpages%2Fmain.js", null)
                .contains("controller_" + controller.getId() + "_echo(text)"));
        HttpURLConnection unlinked = (HttpURLConnection) new URL("http://localhost:8888/index?controllerId="
                + controller.getId() + "&css=%2Fpages%2Fevents.html").openConnection();
        assertEquals(404, unlinked.getResponseCode());
        assertTrue(request("GET", "/redirect?controllerId=" + controller.getId() + "&height=480&width=640", null)
                .contains("index?controllerId=" + controller.getId()));

        WebSocketClient client = new WebSocketClient();
        client.start();
        Page browser = new Page();
        Session session = client.connect(browser, URI.create("ws://localhost:8888/ws")).get(10, TimeUnit.SECONDS);
        session.getRemote().sendString(controller.getId());
        call(controller, "viewOnLoad", "");
        assertTrue(controller.loaded.await(10, TimeUnit.SECONDS));
        assertTrue(browser.scripts.stream().anyMatch(s -> s.contains("function controller_" + controller.getId() + "_echo(par0)")));

        assertEquals("\"echo hi\"", call(controller, "echo", "\"par0\":\"hi\""));
        assertEquals("Main page", view.evaluate("return document.title;"));
        assertEquals("[1,\"a\"]", view.evaluate("return [1,\"a\"]"));

        DOMElement box = view.getDocument().getElementById("box");
        assertEquals("Box text", box.getTextContent());
        assertEquals(30, box.getScrollTop());
        List<Event> clicks = new CopyOnWriteArrayList<>();
        box.onClick(clicks::add);
        assertTrue(browser.scripts.get(browser.scripts.size() - 1).contains("addEventListener(\"click\",mainEvent)"));
        call(controller, "eventDispacher", "\"par0\":\"{\\\"type\\\":\\\"click\\\",\\\"callerId\\\":\\\"box\\\",\\\"clientX\\\":7}\"");
        assertEquals(1, clicks.size());
        assertEquals(Integer.valueOf(7), clicks.get(0).getClientX());

        assertEquals(Alert.ButtonType.CANCEL, new Alert(view, Alert.AlertType.QUESTION, "Question", "Keep it?").show());
        client.stop();
    }
}
