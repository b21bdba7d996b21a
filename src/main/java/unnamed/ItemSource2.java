/*
 * Supplies an icon, rank, label and value for any given item object.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public interface ItemSource2 {
	Image getIcon(final Object p0);

	int getRank(final Object p0);

	String getLabel(final Object p0);

	int getValue(final Object p0);
}
