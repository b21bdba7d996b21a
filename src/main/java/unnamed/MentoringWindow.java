/*
 * Window listing mentor records with a description panel beneath. mentorList draws its data from
 * this window, which supplies the items (the mentors array), their labels and their colours.
 * Choosing an entry opens a PlayerMenu for that record, with menu options reworded by shareMode
 * and the record's flag. Button events call back(), closeDialog() or show the description panel.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class MentoringWindow extends Window2 {

    public ItemRecord[] mentors;
    public ListViewer mentorList;
    public byte shareMode;
    public InfoPanel descPanel;
    private Player2 player;
    private GameHost screen;

    public MentoringWindow(GameHost cl, final Player2 player) {
        super("Mentoring mối quan hệ");
        this.shareMode = 0;
        this.player = player;
        this.screen = cl;
        this.title = "Mentoring mối quan hệ";
        this.name = "PrenticeWindow";
        System.out.println();

        // The list spans the window less 8-pixel side margins and takes half the height left after
        // the title area and 16 pixels; for example, a 320-pixel screen with a 24-pixel title
        // gives (320 - 48) / 2 = 136.
        this.mentorList = new ListViewer(8, 40, cl.getWidth() - 8 - 8, (cl.getHeight() - (Window2.titleHeight + 8 + 8)) / 2, this);
        this.mentorList.setListener(this);
        this.mentorList.setValue(this);
        this.mentorList.setParent(this);
        this.mentorList.setView(this);
        this.mentorList.emptyText = "Không có gì";
        this.mentorList.refresh();
        this.add(this.mentorList);
        // The separator bar sits at the list's bottom edge, and the description panel starts 8
        // pixels below it and fills the remaining height.
        int bebetween = 40 + this.mentorList.getHeight();
        TiledImageBar bar = new TiledImageBar(bebetween, getWidth());
        bebetween += 8;
        this.add(bar);

        this.descPanel = new InfoPanel(this.innerWidth(), cl.getHeight() - bebetween - (Window2.titleHeight + 8 + 8));
        this.descPanel.setTextColor(0xffffff);
        this.descPanel.setX(8);
        this.descPanel.setY(bebetween);
        this.add(descPanel);
        // Key -7 maps to action 55, which handleEvent routes to back().
        this.bindKey(-7, new ButtonWidget("", this, 55));
        this.setLeftKey(2);
        this.setRightKey(1);
        this.resetFocus();
    }

    @Override
    public final void handleEvent(final Component c) {
        if (c instanceof ButtonWidget) {
            switch (((ButtonWidget) c).getActionId()) {
                case 0: {
                    this.descPanel.setVisible(true);
                    break;
                }
                case 53: {
                    this.closeDialog();
                    break;
                }
                case 55: {
                    this.back();
                    break;
                }
            }
            return;
        } else if (c instanceof SelectList) {
            // Only the first selected entry is used; with no selection nothing happens, and
            // entries that are not ItemRecord are ignored.
            final Vector entries = ((SelectList) c).getEntries();
            if (entries.isEmpty()) {
                return;
            }
            final Object obj = entries.firstElement();
            if (obj instanceof ItemRecord) {
                PlayerMenu ins = new PlayerMenu(this.screen, ((ItemRecord) obj).id, ((ItemRecord) obj).name, this.player.getTeamId(), this.player);
                if (this.shareMode == 1) {
                    ins.getMenu().replaceOption("Sư phụ cho nhiều kinh nghiệm hơn", "Phân chia ");
                } else {
                    ins.getMenu().replaceOption("Sư phụ cho nhiều kinh nghiệm hơn", "Renegade sư phụ cổng");
                }
                if (((ItemRecord) obj).flag) {
                    ins.getMenu().replaceOption("Giao dịch", "Trinidad The Wind");
                }
                this.openDialog(ins);
            }
        }
    }

    @Override
    protected final void onKeyDown(final long payload) {
    }

    /**
     * The tag is ignored: every query returns the whole mentors array, which stays null until
     * assigned.
     */
    public final Object[] getItems(final Object tag) {
        return this.mentors;
    }

    public final Image getIcon(final Object tag) {
        return null;
    }

    public final String getLabel(final Object tag) {
        if (tag instanceof ItemRecord) {
            // The label is the record name followed by one of two suffixes chosen by its flag.
            return ((ItemRecord) tag).name + (((ItemRecord) tag).flag ? "(在线)" : "(离线)");
        }
        return null;
    }

    public final int getValue(final Object tag) {
        // Flagged records get colour 0x00ff00 and others 0xbbbbbb; the cast throws
        // ClassCastException for any tag that is not an ItemRecord.
        if (((ItemRecord) tag).flag) {
            return 0xff00;
        }
        return 0xbbbbbb;
    }

    @Override
    public final void onItemsReady(final SelectList list, final Vector v) {
    }
}
