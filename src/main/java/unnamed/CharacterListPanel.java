/*
 * Slots are appended with addCharacter and kept in order, with null standing for an empty slot;
 * selected indexes into them, and state is only stored here for the listener to read. handleKey
 * moves the selection within the slots and hands the panel itself to the listener on fire. paint
 * draws one row per slot and, when showAvatar is set, the selected character's animation in the
 * right third.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The character slots of the account on the character screen; an empty slot (null) offers a new
 * character. Up and down move the selection, fire tells the listener, which reads getState() and
 * the selected character.
 */
public final class CharacterListPanel extends Component {
    /** The slots, SyncedCharacter or null. */
    public final Vector characters = new Vector();
    /** Draw the selected character's avatar beside the list. */
    private final boolean showAvatar;
    private final ClickListener listener;
    private int selected;
    private int state;

    public CharacterListPanel(boolean showAvatar, int x, int y, int width, int height, ClickListener listener) {
        super(x, y, width, height);
        this.showAvatar = showAvatar;
        this.listener = listener;
    }

    /**
     * The action the listener is told of when a slot is fired.
     */
    public final void resetState(int state) {
        this.state = state;
    }

    public final int getState() {
        return this.state;
    }

    public final void addCharacter(SyncedCharacter character) {
        this.characters.addElement(character);
    }

    public final int countCharacters() {
        // Empty slots are not counted, so this is the number of existing characters, not of slots.
        int count = 0;
        for (int i = 0; i < this.characters.size(); i++) {
            if (this.characters.elementAt(i) != null) {
                count++;
            }
        }
        return count;
    }

    public final void selectIndex(int index) {
        // Out-of-range indexes are ignored and leave the selection where it was.
        if (index >= 0 && index < this.characters.size()) {
            this.selected = index;
        }
    }

    public final int getSelectedIndex() {
        return this.selected;
    }

    public final SyncedCharacter getSelectedCharacter() {
        // Null both past the last slot and on an empty slot.
        if (this.selected >= this.characters.size()) {
            return null;
        }
        return (SyncedCharacter) this.characters.elementAt(this.selected);
    }

    public final boolean canFocus() {
        return true;
    }

    protected final boolean handleKey(long keyState, int gameAction) {
        // These are the upper 32 bits of keyState: up and down act while they are above 0, and
        // fire acts when they are 0, that is on release.
        int pressed = (int) (keyState >> 32);
        switch (gameAction) {
            case 1:
                if (pressed > 0 && this.selected > 0) {
                    this.selected--;
                }
                return true;
            case 6:
                if (pressed > 0 && this.selected < this.characters.size() - 1) {
                    this.selected++;
                }
                return true;
            case 8:
                if (pressed == 0 && this.listener != null) {
                    this.listener.handleEvent(this);
                }
                return true;
            default:
                return false;
        }
    }

    protected final void paint(Graphics g, Window window) {
        int rowHeight = Fonts.rowHeight;
        // With the avatar shown, the rows take two thirds of the width, e.g. 160 of 240, and the
        // avatar takes the rest.
        int listWidth = this.showAvatar ? getWidth() * 2 / 3 : getWidth();
        g.setFont(Fonts.font);
        for (int i = 0; i < this.characters.size(); i++) {
            int y = i * rowHeight;
            if (i == this.selected) {
                g.setColor(5192507);
                g.fillRect(0, y, listWidth, rowHeight);
            }
            SyncedCharacter character = (SyncedCharacter) this.characters.elementAt(i);
            String text;
            if (character == null) {
                text = "Tạo nhân vật mới";
                g.setColor(12303291);
            } else {
                text = character.getName() + "  Lv" + character.getLevel();
                g.setColor(16777215);
            }
            // Centres the text in its row: a row height of 20 and a line height of 14 put it 3
            // pixels down.
            g.drawString(text, 4, y + (rowHeight - Fonts.lineHeight) / 2, Graphics.TOP | Graphics.LEFT);
        }
        SyncedCharacter character;
        Animation animation;
        // The assignments inside the condition stop at the first missing piece, so no avatar is
        // drawn for an empty slot, a missing animation or one without frames.
        if (this.showAvatar && (character = getSelectedCharacter()) != null && (animation = character.getItems()) != null && animation.getFrameCount() > 0) {
            TileRenderer.drawFrameAt(animation, 0, listWidth + (getWidth() - listWidth) / 2, getHeight() - 4, g);
        }
    }
}
