/*
 * Wraps the toolkit's directory chooser, creating and opening it on the display's thread through
 * syncExec and handing the chosen path back to the calling thread.
 */
package zalmeno.desktop.swt;

public class DirectoryDialog extends Dialog {
        
        private static final org.slf4j.Logger logger=org.slf4j.LoggerFactory.getLogger(DirectoryDialog.class);
        
        public DirectoryDialog (Shell shell) {
            Display.getDefault().syncExec(() -> {
            try {
                innerObject=SWTClass.DirectoryDialog.getRef();
                innerObject.init(shell.innerObject.getObj());
            } catch (Throwable t) {
          	  logger.error(t.getMessage(), t);
            }   
            });
        }
        
        public void setFilterPath(String string) {
            try {
                innerObject.callMethod("setFilterPath",string);
            } catch (Throwable t) {
          	  logger.error(t.getMessage(), t);
            }               
        }
        
        public String open() {
            // A one-element array carries the result out of the lambda, which cannot assign a
            // local; it stays null when the user cancels or the call fails.
            String[] ret={null};
            Display.getDefault().syncExec(() -> {
            try {
                ret[0]=(String)innerObject.callMethod("open");
            } catch (Throwable t) {
          	  logger.error(t.getMessage(), t);
            }       
            });
            return ret[0];
        }
        

}
