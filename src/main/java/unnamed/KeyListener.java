/*
 * Callback interface that hands an implementer a SelectList together with a Vector of items.
 */
package unnamed;

import java.util.Vector;

public interface KeyListener {

    public abstract void onItemsReady(SelectList attackMenu, Vector items);
}
