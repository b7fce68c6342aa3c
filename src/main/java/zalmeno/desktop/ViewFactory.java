/*
 * Chooses and initialises the view implementation for a controller. In develop mode it probes for
 * the Jetty server and websocket classes, and when both load it returns a JettyView; in every
 * other case it returns an SWTView. Either view receives the same controller, parent, title, image
 * and window options through init before it is returned.
 */
package zalmeno.desktop;

import zalmeno.desktop.jetty.JettyView;
import zalmeno.desktop.swt.SWTView;

class ViewFactory {

    public static View newInstance(BaseController controller,View parent,String title,byte[] image,View.ModalType modalType,Region viewArea,Region dragArea,boolean decorated,boolean resizable,boolean onTop) throws Exception{
        // Develop mode needs the system property zalmeno.desktop.develop to be exactly "true". A
        // missing property or any other value selects SWT.
        String develop = System.getProperty("zalmeno.desktop.develop", "false");
        View view = null;
        boolean wsServer = false;
        if(develop.equals("true")){
            try{
                // loadClass is used only to test that the class is present. Catching Throwable
                // covers linkage errors as well as ClassNotFoundException, so a missing or broken
                // Jetty classpath falls back to SWT instead of failing.
                ViewFactory.class.getClassLoader().loadClass("org.eclipse.jetty.websocket.api.WebSocketAdapter");
                ViewFactory.class.getClassLoader().loadClass("org.eclipse.jetty.server.Server");
                wsServer = true;
            }catch(Throwable ex){
                // The message and the dependency list go to standard output rather than the
                // logger, and they are printed again on each view created while the classes are
                // missing.
                System.out.println("Unable to run on Develop Mode add Jetty jar to Class Path.");
                System.out.println("---------------------------------------------------------------------");
                System.out.println("\n" +
                        "<dependency>\n" +
                        "            <groupId>org.eclipse.jetty</groupId>\n" +
                        "            <artifactId>jetty-server</artifactId>\n" +
                        "            <version>9.4.12.v20180830</version>\n" +
                        "            <scope>provided</scope>\n" +
                        "        </dependency>\n" +
                        "        <dependency>\n" +
                        "            <groupId>org.eclipse.jetty</groupId>\n" +
                        "            <artifactId>jetty-servlet</artifactId>\n" +
                        "            <version>9.4.12.v20180830</version>\n" +
                        "            <scope>provided</scope>\n" +
                        "        </dependency>\n" +
                        "        <dependency>\n" +
                        "            <groupId>org.eclipse.jetty.websocket</groupId>\n" +
                        "            <artifactId>websocket-server</artifactId>\n" +
                        "            <version>9.4.12.v20180830</version>\n" +
                        "            <scope>provided</scope>\n" +
                        "        </dependency>\n" +
                        "        <dependency>\n" +
                        "            <groupId>com.google.code.gson</groupId>\n" +
                        "            <artifactId>gson</artifactId>\n" +
                        "            <version>2.6.2</version>\n" +
                        "            <scope>provided</scope>\n" +
                        "        </dependency>");
                System.out.println("---------------------------------------------------------------------");
                System.out.println("Start on SWT mode... (Release)");
            }
        }
        // wsServer can only become true inside the develop branch, so both checks must pass before
        // the Jetty view is chosen.
        if(develop.equals("true") && wsServer){
            view = new JettyView();
        }else{
            view = new SWTView();
        }
        // init takes the arguments in the same order as this method; an exception it throws
        // propagates to the caller, such as ViewBuilder.build, which logs it.
        view.init(controller, parent, title, image, modalType, viewArea, dragArea, decorated, resizable,onTop);
        return view;
    }

}
