package zalmeno.desktop.jetty;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Brings the browser to the page of one view, index?controllerId=N, at the view's size.
 */
public class JettyRedirect extends HttpServlet {

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        int controllerId;
        int width;
        int height;
        try {
            controllerId = Integer.parseInt(request.getParameter("controllerId"));
            width = Integer.parseInt(request.getParameter("width"));
            height = Integer.parseInt(request.getParameter("height"));
        } catch (NumberFormatException ex) {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        response.setContentType("text/html");
        response.getWriter().write("<!DOCTYPE html><html><head><script>window.resizeTo(" + width + "," + height + ");"
                + "location.replace(\"index?controllerId=" + controllerId + "\");</script></head><body></body></html>");
    }
}
