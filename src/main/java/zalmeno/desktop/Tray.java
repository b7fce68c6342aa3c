/*
 * Holds the SWT-side tray, fetched only outside develop mode; otherwise it stays null and style
 * goes unused.
 */
package zalmeno.desktop;

public class Tray{
    private TrayItem trayItem;
    private zalmeno.desktop.swt.Tray tray;
    
    public Tray(int style){
        if(!Constants.DEVELOP){
          tray = zalmeno.desktop.swt.Tray.getTray();
        }
    }
    
    public zalmeno.desktop.swt.Tray getInternalTray(){
        return tray;
    }
}
