/*
 * Forwards image, tooltip and double-click settings to an SWT-side tray item, which the
 * constructor creates on the given Tray's internal tray.
 */
package zalmeno.desktop;

import zalmeno.desktop.swt.Image;
import zalmeno.desktop.swt.ToolTip;

import java.io.InputStream;

public class TrayItem {

    private zalmeno.desktop.swt.TrayItem trayItem;
    
    public TrayItem(Tray tray, int style){
        // In develop mode that internal tray is null, and null is what gets passed on.
        trayItem = new zalmeno.desktop.swt.TrayItem(tray.getInternalTray(),style);
    }
    
    public void setImage(InputStream image){
        trayItem.setImage(new Image(image));
    }
    
    public void setTooltipText(String text){
        trayItem.setToolTipText(text);
    }
    
    public void setTooltip(ToolTip toolTip){
        trayItem.setToolTip(toolTip);
    }
    
    public void onDoubleClick(java.lang.Runnable run){
        trayItem.onDoubleClick(run);
    }
}
