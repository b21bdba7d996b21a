package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The battlefield detail window: the battlefield's name and time above the stats of both sides
 * (own side first). The game screen re-requests the data every 5 s while it is open; the focused
 * row's description shows in the tooltip.
 */
public final class BattleInfoWindow extends Window2 {
    /** When the open window may next be refreshed. */
    public static long lastTime;

    /** The battlefield name, all stats, and the stats of the player's side and of the enemy. */
    public String battleName = "";
    /**
     * The arrays start empty so refresh() works before any data has arrived.
     */
    public UnitStats[] stats = new UnitStats[0];
    public UnitStats[] ownSide = new UnitStats[0];
    public UnitStats[] enemySide = new UnitStats[0];
    /**
     * Collects addLine() text; refresh() empties it after showing it.
     */
    private final StringBuffer lines = new StringBuffer();
    private final InfoPanel header;
    private final ListViewer statList;
    private Object[] rows = new Object[0];

    public BattleInfoWindow(GameHost host, Player2 player) {
        super("Thông tin chi tiết của chiến trường");
        this.name = "BattleInfoWindow";
        // Room for two text lines plus 4 pixels.
        int headerHeight = 2 * Fonts.lineHeight + 4;
        this.header = new InfoPanel(getWidth() - 16, headerHeight);
        this.header.setX(8);
        this.header.setY(40);
        this.header.setText("Đang tải...");
        add(this.header);
        // The list starts 4 pixels below the header and ends 8 pixels plus titleHeight above the
        // window bottom.
        this.statList = new ListViewer(8, 44 + headerHeight, getWidth() - 16, getHeight() - 52 - headerHeight - titleHeight, this);
        this.statList.setListener(this);
        this.statList.setParent(this);
        this.statList.setView(this);
        this.statList.setValue(this);
        this.statList.emptyText = "Không có gì";
        add(this.statList);
        // Action 55 is the one handleEvent turns into back().
        bindKey(-7, new ButtonWidget("", this, 55));
        resetFocus();
    }

    /**
     * Adds a header line; the lines show at the next refresh().
     */
    public final void addLine(String line) {
        if (this.lines.length() > 0) {
            this.lines.append('\n');
        }
        this.lines.append(line);
    }

    /**
     * Shows the header lines added since the last refresh and the sides' stats.
     */
    public final void refresh() {
        // The header shows only the lines added since the last refresh. A refresh without
        // addLine() leaves it blank.
        this.header.setText(this.lines.toString());
        this.header.reflow();
        this.lines.setLength(0);
        // Two extra slots for the two side headings; headings are Strings and the rest are
        // UnitStats.
        Object[] all = new Object[this.ownSide.length + this.enemySide.length + 2];
        int n = 0;
        all[n++] = "Phe ta";
        for (int i = 0; i < this.ownSide.length; i++) {
            all[n++] = this.ownSide[i];
        }
        all[n++] = "Phe địch";
        for (int i = 0; i < this.enemySide.length; i++) {
            all[n++] = this.enemySide[i];
        }
        // The new rows are swapped in before statList.refresh() reads them through getItems().
        this.rows = all;
        this.statList.refresh();
    }

    public final Object[] getItems(Object data) {
        return this.rows;
    }

    public final Image getIcon(Object data) {
        return null;
    }

    public final String getLabel(Object data) {
        if (data instanceof UnitStats) {
            UnitStats unit = (UnitStats) data;
            return unit.getTitle() + " Lv" + unit.getLevel() + "  " + unit.getCount();
        }
        return String.valueOf(data);
    }

    public final int getValue(Object data) {
        // UnitStats rows and heading rows get different values.
        return data instanceof UnitStats ? 16777215 : 16776960;
    }

    public final void onItemsReady(SelectList list, Vector items) {
        // Only a UnitStats row feeds the tooltip; a heading or an empty selection clears it.
        if (!items.isEmpty() && items.firstElement() instanceof UnitStats) {
            this.tooltip.setContent(items.firstElement());
        } else {
            this.tooltip.reset();
        }
    }

    public final void handleEvent(Component component) {
        if (component instanceof ButtonWidget && ((ButtonWidget) component).getActionId() == 55) {
            back();
        }
    }
}
