/*
 * Develop mode is on only when zalmeno.desktop.develop equals "true".
 */
package zalmeno.desktop;

public class Constants {
	
	public static final boolean DEVELOP = System.getProperty("zalmeno.desktop.develop", "false").equals("true");

}
