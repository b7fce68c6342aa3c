/*
 * Abstract widget base whose no-argument constructor leaves innerObject for subclasses to set.
 */
package zalmeno.desktop.swt;

public abstract class Item extends Widget{

		public Item(){
			
		}
}
