/*
 * An abstract Transfer subtype that adds no members of its own.
 */
package zalmeno.desktop.swt;

public abstract class ByteArrayTransfer extends Transfer {
}
