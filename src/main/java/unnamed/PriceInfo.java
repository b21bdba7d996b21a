/*
 * Data holder for a priced entry that reuses TimerState's fields for its id and level, so registry
 * lookups keyed on a TimerState timestamp, as in DepotWindow.getValue, use this id. It adds a
 * name, a visibility flag, four separate integer prices, a bound flag, and label, tooltip and
 * icon-path strings, each with plain accessors.
 */
package unnamed;

public final class PriceInfo extends TimerState {
    static {
        String[] currencyNames = new String[]{
                "金币",
                "元宝",
                "绑定元宝",
                "物品交换"
        };
    }

    /**
     * The name starts empty rather than null; label, tooltip and iconPath start null.
     */
    private String name = "";
    private boolean visible;
    /**
     * Four independent prices; nothing here checks, limits or combines them.
     */
    private int priceCoin;
    private int priceIngot;
    private int priceBound;
    private int priceExchange;
    private boolean bound;
    private String label;
    private String tooltip;
    private String iconPath;

    public final String getName() {
        return this.name;
    }

    public final void setName(final String name) {
        this.name = name;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final void setVisible(final boolean visible) {
        this.visible = visible;
    }

    /**
     * The id is the inherited TimerState timestamp, the level its count.
     */
    public final long getId() {
        return this.timestamp;
    }

    public final void setId(final long id) {
        this.timestamp = id;
    }

    /**
     * There is no matching getter; callers read the level from the inherited count.
     */
    public final void setLevel(final int level) {
        this.count = level;
    }

    public final int getPriceCoin() {
        return this.priceCoin;
    }

    public final void setPriceCoin(final int priceCoin) {
        this.priceCoin = priceCoin;
    }

    public final int getPriceIngot() {
        return this.priceIngot;
    }

    public final void setPriceIngot(final int priceIngot) {
        this.priceIngot = priceIngot;
    }

    public final int getPriceBound() {
        return this.priceBound;
    }

    public final void setPriceBound(final int priceBound) {
        this.priceBound = priceBound;
    }

    public final int getPriceExchange() {
        return this.priceExchange;
    }

    public final void setPriceExchange(final int priceExchange) {
        this.priceExchange = priceExchange;
    }

    public final boolean isBound() {
        return this.bound;
    }

    public final void setBound(final boolean bound) {
        this.bound = bound;
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setLabel(final String label) {
        this.label = label;
    }

    public final String getTooltip() {
        return this.tooltip;
    }

    public final void setTooltip(final String tooltip) {
        this.tooltip = tooltip;
    }

    public final String getIconPath() {
        return this.iconPath;
    }

    public final void setIconPath(final String iconPath) {
        this.iconPath = iconPath;
    }

}
