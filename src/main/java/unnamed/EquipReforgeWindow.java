package unnamed;

/**
 * Shows the attributes a piece of equipment got from reforging, as the server describes them,
 * and lets the player reforge it again with the same request the bag sends.
 */
public final class EquipReforgeWindow extends Window2 {

    private GameHost host;
    private ArticleSlot equipSlot;
    private InfoPanel descPanel;
    private long articleId;
    private int index;

    public EquipReforgeWindow(Player2 player, String title, GameHost host, long articleId, int index,
            String equipName, String desc) {
        super(title);
        this.host = host;
        this.name = "EquipReforgeWindow";

        this.equipSlot = new ArticleSlot(articleId, 0, this, 0, host);
        this.equipSlot.setX(10);
        this.equipSlot.setY(40);
        this.equipSlot.setLabel(equipName);
        this.equipSlot.clickable = false;
        add(this.equipSlot);

        // The panel starts 2 px under the equipment cell, and its height is what is left above the
        // button.
        int row = 40 + this.equipSlot.getHeight() + 2;
        ButtonWidget again = new ButtonWidget("重铸", this, 0);
        this.descPanel = new InfoPanel(innerWidth() - 16, getHeight() - row - again.getHeight() - titleHeight - 16);
        this.descPanel.setX(8);
        this.descPanel.setY(row);
        add(this.descPanel);

        // The button is centred and placed 4 px below the panel.
        again.setX((innerWidth() - again.getWidth()) / 2);
        again.setY(row + this.descPanel.getHeight() + 4);
        add(again);

        // Key -7 fires action 55, which goes back.
        bindKey(-7, new ButtonWidget("", this, 55));
        update(articleId, index, desc);
        resetFocus();
    }

    public final void handleEvent(Component component) {
        if (!(component instanceof ButtonWidget)) {
            return;
        }
        switch (((ButtonWidget) component).getActionId()) {
        case 0:
            // Sends the slot index and article id from the last update; the constructor calls
            // update first.
            this.host.setTransition(PacketBuilder.encodeIntByteLong(this.index, (byte) 0, this.articleId), false);
            break;
        case 55:
            back();
            break;
        }
    }

    /**
     * Shows the result of the latest reforge of the item in bag slot index.
     */
    public final void update(long articleId, int index, String desc) {
        this.articleId = articleId;
        this.index = index;
        // The cell shows the article given with the new result.
        this.equipSlot.itemId = articleId;
        // A null description shows as empty text.
        this.descPanel.setText(desc == null ? "" : desc);
        this.descPanel.reflow();
    }
}
