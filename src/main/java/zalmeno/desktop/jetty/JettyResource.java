/*
 * Serves browser views of registered controllers over HTTP and relays calls from the browser back
 * to them. A GET with a known controllerId and no js, css or img parameter returns the
 * controller's composed HTML with a script added to it. With one of those parameters, the GET
 * returns a classpath resource, but only one that the composed page links, and rewrites
 * $controller$. prefixes in scripts and stylesheets. A POST carries JSON naming a controller
 * method and its arguments, invokes that method by reflection and answers with JSON. Controllers
 * are looked up in JettyView.controllerMap, which must already hold the id the browser sends.
 */
package zalmeno.desktop.jetty;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import zalmeno.desktop.BaseController;
import zalmeno.desktop.ResUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JettyResource extends HttpServlet {

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        String controllerId = request.getParameter("controllerId");
        // An absent or unregistered controllerId falls through to the 404 at the end, and nothing
        // is written.
        if (controllerId != null && JettyView.controllerMap.containsKey(controllerId)) {

            BaseController controller = JettyView.controllerMap.get(controllerId);

            // Every GET branch needs the composed page: resource requests are checked against its
            // links, not only page requests.
            String html = ResUtils.composeHtml(controller, false, new ArrayList<String>()).outerHtml();
            String jsMethods = composeJs(controller, controllerId);

            String js = request.getParameter("js");
            String css = request.getParameter("css");
            String img = request.getParameter("img");

            // Only a request carrying none of the three resource parameters gets the page itself;
            // otherwise each parameter that is present is handled in turn below.
            if (js == null && css == null && img == null) {

                // The script goes in by replacing the closing body tag, so a page without one gets
                // no script. It adds the generated stub and a page-unload handler that posts
                // {method:"close"} with no arg, so doPost invokes nothing and answers OK. It also
                // opens a WebSocket that sends the controller id on open and then calls the stub.
                // The evaluate string of each message is evaluated in the page, and the result is
                // sent back paired with its ThreadId.
                html = html.replace("</body>", ("<script>"
                        + jsMethods
                        + "\n\n"
                        + "window.onbeforeunload = function () {\n"
                        + "   var xhr = new XMLHttpRequest();\n"
                        + "var url = \"index?controllerId=" + controller.getId() + "\";\n"
                        + "xhr.open(\"POST\", url, true);\n"
                        + "xhr.setRequestHeader(\"Content-Type\", \"application/json\");\n"
                        + "xhr.onreadystatechange = function () {\n"
                        + "    if (xhr.readyState === 4 && xhr.status === 200) {\n"
                        + "        var json = JSON.parse(xhr.responseText);\n"
                        + "        console.log(\" status -->, \" + json.status);\n"
                        + "    }\n"
                        + "};\n"
                        + "var json = {method:\"close\"};\n"
                        + "var data = JSON.stringify(json);\n"
                        + "xhr.send(data);\n"
                        + "};\n\n"
                        + "var evaluate_service = new WebSocket('ws://localhost:8888/ws');\n"
                        + "evaluate_service.onopen = function(event){\n"
                        + "var initBean = \"" + controller.getId() + "\";\n"
                        + "evaluate_service.send(initBean);\n\n"
                        + "controller_" + controller.getId() + "_viewOnLoad();\n"
                        + "}\n"
                        + "evaluate_service.onmessage = function(event){\n"
                        + "   var json = JSON.parse(event.data);\n"
                        + "   var strEval = json.evaluate;\n"
                        + "   var ret = eval(strEval);\n"
                        + "   var objRet = {ThreadId:json.ThreadId,return:ret};\n"
                        + "   var json2 = JSON.stringify(objRet);\n"
                        + "   evaluate_service.send(json2);\n"
                        + "};\n"
                        + "</script>"
                        + " </body>"));

                OutputStream out = response.getOutputStream();
                out.write(html.getBytes());
                out.flush();
                out.close();
            } else {
                if (js != null) {

                    // isLinked runs first, so a path the page does not link never reaches the
                    // class loader and yields 404.
                    InputStream jsResource = isLinked(html, "js", js) ? getClass().getResourceAsStream(js) : null;
                    if (jsResource != null) {
                        response.setContentType("application/javascript");
                        String jsValue = ResUtils.toString(jsResource, true);
                        // Example: with controller id 7, a script line $controller$.save(x)
                        // becomes controller_7_save(x), which matches the function names composeJs
                        // generates.
                        jsValue = jsValue.replace("$controller$.", ("controller_" + controller.getId() + "_"));

                        OutputStream out = response.getOutputStream();
                        out.write(jsValue.getBytes());
                        out.flush();
                        out.close();
                    } else {
                        response.setStatus(HttpServletResponse.SC_NOT_FOUND);
                    }

                }

                if (css != null) {
                    InputStream cssResource = isLinked(html, "css", css) ? getClass().getResourceAsStream(css) : null;
                    if (cssResource != null) {
                        response.setContentType("text/css");
                        String cssValue = ResUtils.toString(cssResource, true);
                        // Stylesheets get the same prefix rewrite as scripts.
                        cssValue = cssValue.replace("$controller$.", ("controller_" + controller.getId() + "_"));

                        OutputStream out = response.getOutputStream();
                        out.write(cssValue.getBytes());
                        out.flush();
                        out.close();
                    } else {
                        response.setStatus(HttpServletResponse.SC_NOT_FOUND);
                    }
                }

                if (img != null) {
                    // Images are resolved against ResUtils' class rather than this one and are
                    // copied as raw bytes.
                    URL res = isLinked(html, "img", img) ? ResUtils.class.getResource(img) : null;
                    if (res != null) {
                        URLConnection uc = res.openConnection();

                        // The content type is whatever the URL connection reports for the
                        // resource.
                        response.setContentType(uc.getContentType());

                        byte[] bValue = ResUtils.toByteArray(uc.getInputStream(), true);

                        OutputStream out = response.getOutputStream();
                        out.write(bValue);
                        out.flush();
                        out.close();
                    } else {
                        response.setStatus(HttpServletResponse.SC_NOT_FOUND);
                    }
                }

            }
        } else {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        }

    }

    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        String controllerId = request.getParameter("controllerId");

        if (controllerId != null) {

            InputStreamReader reader = new InputStreamReader(request.getInputStream());
            Gson gson = new Gson();

            // The body must be a JSON object holding a string method and, optionally, an object
            // arg.
            JsonElement element = gson.fromJson(reader, JsonElement.class);

            this.getInitParameter("view");
            BaseController controller = JettyView.controllerMap.get(controllerId);

            String method = element.getAsJsonObject().get("method").getAsString();
            JsonElement arg = element.getAsJsonObject().get("arg");

            if (method.equals("close")) {

            }

            Object obj = null;
            String jsonObj = "{\"status\":\"OK\"}";

            try {
                // Without arg, no method is invoked and the reply stays {"status":"OK"}.
                if (arg != null) {

                    // Every argument value is read as a string and placed by position, in the
                    // order the JSON object keeps its entries. The key names are ignored, so the
                    // stub's par0, par1, ... keys must arrive in parameter order.
                    int size = arg.getAsJsonObject().entrySet().size();
                    Object[] args = new Object[size];
                    int i = 0;
                    for (Map.Entry<String, JsonElement> entry : arg.getAsJsonObject().entrySet()) {
                        args[i] = entry.getValue().getAsString();
                        i++;
                    }

                    // Reflection treats a null argument array as no arguments, which matches a
                    // zero-parameter method.
                    if (size == 0) {
                        obj = controller.getJsMethod(method).invoke(controller, null);
                    } else {
                        obj = controller.getJsMethod(method).invoke(controller, args);
                    }

                    // Gson serializes a non-null return value as the whole reply, replacing the
                    // status object; a null or void result keeps OK.
                    if (obj != null) {
                        jsonObj = gson.toJson(obj);
                    }
                }
            } catch (Exception e) {
                // A failure in lookup, conversion or invocation turns the reply into KO, and the
                // response is still written below.
                jsonObj = "{\"status\":\"KO\"}";
                e.printStackTrace();
            }

            response.setContentType("application/json");
            OutputStream out = response.getOutputStream();
            out.write(jsonObj.getBytes());
            out.flush();
            out.close();
        } else {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
        }

    }

    /**
     * Only the resources that the controller's composed page links are served, not any other
     * classpath resource.
     */
    private static boolean isLinked(String html, String kind, String path) throws IOException {
        // Example: for kind js and path /app/main.js, the page must contain
        // &amp;js=%2Fapp%2Fmain.js followed by a double quote, that is, a link attribute ending
        // with that parameter.
        return html.contains("&amp;" + kind + "=" + URLEncoder.encode(path, "UTF-8") + "\"");
    }

    /**
     * Builds a JavaScript stub for the controller's viewOnLoad method that posts its arguments to
     * doPost as JSON.
     */
    private String composeJs(BaseController controller, String controllerId) {
        String js = "";

        // The name includes the controller id, so each controller's stub is distinct and matches
        // the call in the page's WebSocket onopen handler.
        String name = "controller_" + controller.getId() + "_viewOnLoad";

        Method method = controller.getJsMethod(name);
        String parameters = "";
        String parametersJson = "";

        int i = 0;

        // Only the parameter count matters. For two parameters this builds par0,par1 as the
        // signature and "par0":par0,"par1":par1 as the arg object, which doPost unpacks by
        // position.
        for (Class par : method.getParameterTypes()) {

            if (parameters.equals("")) {
                parameters += "par" + i;
                parametersJson += "\"par" + i + "\":par" + i;
            } else {

                parameters += ",par" + i;
                parametersJson += ",\"par" + i + "\":par" + i;
            }

            i++;
        }

        js += ("\n"
                + "function " + name + "(" + parameters + "){\n"
                + "var xhr = new XMLHttpRequest();\n"
                + "var url = \"index?controllerId=" + controllerId + "\";\n"
                + "xhr.open(\"POST\", url, true);\n"
                + "xhr.setRequestHeader(\"Content-Type\", \"application/json\");\n"
                + "xhr.onreadystatechange = function () {\n"
                + "    if (xhr.readyState === 4 && xhr.status === 200) {\n"
                + "        var json = JSON.parse(xhr.responseText);\n"
                + "        console.log(\" status -->, \" + json.status);\n"
                + "    }\n"
                + "};\n"
                + "var arguments = {" + parametersJson + "};\n"
                + "var json = {method:\"" + name + "\",arg:arguments};\n"
                + "var data = JSON.stringify(json);\n"
                + "xhr.send(data);\n}\n");
        return js;
    }

}
