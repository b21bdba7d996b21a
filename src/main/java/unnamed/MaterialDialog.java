/*
 * Builds a compound window for one device. The window holds a paged info panel for the text, a
 * header bar, one ArticleSlot row per material showing current/required counts, a cost line and a
 * centred confirm button. Buttons and bound keys carry action ids that handleEvent dispatches: 101
 * either sends a packet keyed by the device id through the GameHost or opens an alert; 100 scrolls
 * the info panel, 55 goes back and 53 closes. The three material arrays are read by the same
 * index, so required and current need at least materialIds.length entries.
 */
package unnamed;

public final class MaterialDialog extends Window2 {
    private GameHost handler;
    private long deviceId;
    private InfoPanel infoPanel;
    private boolean hasMaterials = false;

    public MaterialDialog(long deviceId, String text, long[] materialIds, int[] required, int[] current, int cost, boolean hasMaterials, GameHost handler) {
        super("Thi\u1ebft b\u1ecb t\u1ed5ng h\u1ee3p");
        this.deviceId = deviceId;
        this.handler = handler;
        this.hasMaterials = hasMaterials;
        this.title = "Thi\u1ebft b\u1ecb t\u1ed5ng h\u1ee3p";
        this.name = "CompoundWindow:hczb";

        // The info panel takes what the material rows, the cost, the confirm button and the page
        // hint leave of the screen.
        this.infoPanel = new InfoPanel(this.getWidth(), this.getHeight() - 40 - 8 - 21 - materialIds.length * 18 - 2 * Fonts.lineHeight - 4, "", 0xDAC7B6);
        this.infoPanel.setText(text);
        this.infoPanel.setY(40);
        this.add(this.infoPanel);

        // The header sits below the info panel at y 40 plus its height, and the content box
        // starts 8 px lower.
        int contentY = 40 + this.infoPanel.getHeight();
        this.add(new TiledImageBar(contentY, this.getInnerWidth()));
        contentY += 8;

        Box contentBox = new Box(8, contentY, this.getWidth(), this.getHeight() - this.infoPanel.getHeight() - 8);
        // Rows stack from y 0 inside the box, each adding its own height, so the cost line and
        // button land right below the last material row.
        int slotY = 0;

        for (int i = 0; i < materialIds.length; i++) {
            ArticleSlot slot = new ArticleSlot(materialIds[i], -1, this, i, handler);
            // The label ends with current then required, for example "2/5" when 2 of 5 are held.
            slot.setLabel(new StringBuffer().append("C\u1ea7n").append(current[i]).append("/").append(required[i]).toString());
            slot.showDetail = true;
            slot.setY(slotY);
            slot.setWidth(this.getWidth());
            // Slots are marked not refreshable, so the counts shown stay the ones passed to the
            // constructor.
            slot.refreshable = false;
            contentBox.add(slot);
            slotY += slot.getHeight();
        }

        TextWidget costLabel = new TextWidget(new StringBuffer().append("L\u1ec7 ph\u00ed:").append(cost).toString());
        costLabel.setY(slotY);
        contentBox.add(costLabel);
        slotY += costLabel.getHeight();

        ButtonWidget confirmBtn = new ButtonWidget("X\u00e1c nh\u1eadn t\u1ed5ng h\u1ee3p", this, 101);
        // Centres the button horizontally, e.g. window width 176 and button width 60 give x 58.
        confirmBtn.setX((this.getWidth() - confirmBtn.getWidth()) / 2);
        confirmBtn.setY(slotY);
        contentBox.add(confirmBtn);
        this.add(contentBox);

        // The flip hint and the key binding are added only when the text overflows one page; key
        // code 35 is the '#' key in MIDP.
        if (this.infoPanel.getPageCount() > 1) {
            this.add(this.createHint("Nh\u1ea5n [#] ch\u00eca kh\u00f3a \u0111\u1ec3 flip", 21));
            this.bindKey(35, new ButtonWidget("", this, 100));
        }

        // Key -7 is routed to action 55, the same path as back.
        this.bindKey(-7, new ButtonWidget("", this, 55));
        this.reset();
    }

    public final void handleEvent(Component source) {
        if (source instanceof ButtonWidget) {
            int actionId = ((ButtonWidget) source).getActionId();
            switch (actionId) {
                case 53:
                    this.closeDialog();
                    break;
                case 55:
                    this.back();
                    break;
                case 100:
                    this.infoPanel.scrollDown(true);
                    break;
                case 101:
                    // hasMaterials is fixed at construction; the dialog does not recount materials
                    // before sending.
                    if (this.hasMaterials) {
                        this.handler.setTransition(PacketBuilder.buildLongKeyPacket(this.deviceId), false);
                    } else {
                        this.openDialog(new AlertDialog("Ch\u1ea5t li\u1ec7u thi\u1ebfu h\u1ee5t", true));
                    }
            }
        }
    }
}
