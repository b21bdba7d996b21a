/*
 * Holds a name and an array of PriceInfo entries for ItemSource. The array starts empty instead of
 * null, and getItems and setItems pass the same array reference without copying it.
 */
package unnamed;

public final class NamedItemList implements ItemSource
{
    private String name;
    private PriceInfo[] items;
    
    public NamedItemList() {
        this.items = new PriceInfo[0];
    }
    
    public final PriceInfo[] getItems() {
        return this.items;
    }
    
    public final void setItems(final PriceInfo[] items) {
        this.items = items;
    }
    
    public final String getName() {
        return this.name;
    }
    
    public final void setName(final String name) {
        this.name = name;
    }
}
