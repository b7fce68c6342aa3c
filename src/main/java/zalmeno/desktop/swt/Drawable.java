/*
 * Empty marker interface with no members, visible only inside this package.
 */
package zalmeno.desktop.swt;

interface Drawable {}
