/*
 * Watches key events and, when the masked modifier is held with a minus or plus key, sends the
 * opposite shortcut through an AWT Robot. The zoom counter is static, so all instances share one
 * running total. If creating the Robot fails, robot stays null and each later resetZoom call only
 * logs an error.
 */
package zalmeno.desktop.swt;

import java.awt.Robot;

public class KeyPressListener extends Listener {
    
	private Robot robot;
   
	private static int zoom=0;
    public KeyPressListener() {
       super();
       
       try {
        robot = new Robot();
       }catch(Throwable t) {
    	   logger.error(t.getMessage(),t);
       }
    }

    /**
     * Presses the modifier and then the key, and releases them in reverse order, so the system
     * receives one shortcut chord.
     */
    private synchronized void resetZoom(int modifier, int key) {
    	try{
    		logger.debug("zoom = {}",zoom);
    		robot.keyPress(modifier);
    		robot.keyPress(key);
    		robot.keyRelease(key);
    		robot.keyRelease(modifier);
    	} catch (Exception ex) {
    	      logger.error(ex.getMessage(),ex);
    	}
    }
    
    @Override
    public void handleEvent(Event e) {
    	if (e instanceof KeyEvent) {
    		try {
	    		int stateMask=((KeyEvent)e).getStateMask();
	    		int keyCode=((KeyEvent)e).getKeyCode();
	    		// modifier bit 0x40000 held
	    		if((stateMask & 0x40000)==0x40000) {
	    			int modifierKey=java.awt.event.KeyEvent.VK_CONTROL;
	    			int keyToPress=-1;
					// 16777261: keypad subtract, 16777259: keypad add
					if (keyCode == 16777261
							|| keyCode == '-') {//2D
						zoom--;
						keyToPress=java.awt.event.KeyEvent.VK_PLUS;
					} else if(keyCode == 16777259
							|| keyCode == '+' || keyCode=='=' ) {
						zoom++;
						keyToPress=java.awt.event.KeyEvent.VK_MINUS;
					}
	    			// Worked case: with zoom at 0, pressing minus makes zoom -1, so Control+plus
	    			// is sent. With zoom at 1, pressing minus brings it to 0, and nothing is sent.
	    			if(keyToPress>-1&&zoom!=0) {
	    				resetZoom(modifierKey,keyToPress);
	    			}
	    		}
    		}catch(Exception ex) {
    			logger.error(ex.getMessage(),ex);
       	   	}
    	}
    }

}
