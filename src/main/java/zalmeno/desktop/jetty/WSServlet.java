/*
 * Registers WSEvent as the WebSocket endpoint class that the added page script connects to.
 */
package zalmeno.desktop.jetty;

import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

public class WSServlet extends WebSocketServlet
{
  @Override
  public void configure(WebSocketServletFactory factory)
  {
    factory.register(WSEvent.class);
  }
}
