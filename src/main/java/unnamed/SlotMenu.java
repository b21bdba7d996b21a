/*
 * Shows one entry of a shared slots array as a 16-by-16 focusable cell and lets the user reassign
 * it through dialogs. Fire opens a five-entry list, and handleEvent receives the results: variant
 * 0 picks from that main list, other variants come from the quick and target lists, a SkillPanel
 * supplies a chosen skill, and button 53 closes the dialog. Each assignment writes
 * slots[slotIndex], calls SlotBar.INSTANCE.save() and refreshes the info panel, which focus
 * changes also refresh or clear.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SlotMenu extends Component implements ClickListener
{
    /**
     * Main menu opened by fire, in the order handled for variant 0: skill, props, quick list,
     * target list, clear.
     */
    private static String[] slotMenuLabels;
    /**
     * Master list of actions. An entry picked from quickMenuLabels or targetMenuLabels is matched
     * here by string equality, so the texts must stay identical across these arrays.
     */
    private static String[] npcMenuLabels;
    private static String[] quickMenuLabels;
    private static String[] targetMenuLabels;
    /**
     * Index into the shared slots array; this component reads and writes only that element.
     */
    private int slotIndex;
    private Renderable[] slots;
    private InfoPanel infoPanel;
    private SkillWindow skillHandler;
    private KnapsackWindow propsMenu;
    private NetworkClient parentMenu;
    
    static {
        SlotMenu.slotMenuLabels = new String[] { "Thi\u1ebft l\u1eadp c\u00e1c k\u1ef9 n\u0103ng", "\u0110\u1eb7t props", "Thi\u1ebft l\u1eadp ch\u1ee9c n\u0103ng", "Chuy\u1ec3n \u0111\u1ed5i m\u1ee5c ti\u00eau", "B\u1ecf \u0111\u1eb7t" };
        SlotMenu.npcMenuLabels = new String[] { "M\u1edf t\u00fai", "M\u1edf k\u1ef9 n\u0103ng", "M\u1edf nhi\u1ec7m v\u1ee5", "M\u1edf Wayfinding", "M\u1edf e-mail", "Mate l\u1ef1a ch\u1ecdn", "Th\u00f9 \u0111\u1ecbch th\u1ee7", "Ch\u1ecdn NPC", "Quick Pick", "Open chat", "M\u1ee5c ti\u00eau th\u00f9 \u0111\u1ecbch", "\u0110\u01b0\u1ee3c b\u1ea3o v\u1ec7 game th\u1ee7", "Battlefield th\u00f4ng tin" };
        SlotMenu.quickMenuLabels = new String[] { "M\u1edf t\u00fai", "M\u1edf k\u1ef9 n\u0103ng", "M\u1edf nhi\u1ec7m v\u1ee5", "M\u1edf Wayfinding", "M\u1edf e-mail", "Quick Pick", "Open chat", "\u0110\u01b0\u1ee3c b\u1ea3o v\u1ec7 game th\u1ee7", "Battlefield th\u00f4ng tin" };
        SlotMenu.targetMenuLabels = new String[] { "Mate l\u1ef1a ch\u1ecdn", "Th\u00f9 \u0111\u1ecbch th\u1ee7", "Ch\u1ecdn NPC", "M\u1ee5c ti\u00eau th\u00f9 \u0111\u1ecbch" };
    }
    
    public SlotMenu(final int n, final Renderable[] slots, final InfoPanel infoPanel, final SkillWindow skillHandler, final KnapsackWindow propsMenu, final NetworkClient parentMenu) {
        this.slotIndex = n;
        this.slots = slots;
        this.infoPanel = infoPanel;
        this.skillHandler = skillHandler;
        this.propsMenu = propsMenu;
        this.parentMenu = parentMenu;
        this.setWidth(16);
        this.setHeight(16);
    }
    
    public final int getSlotIndex() {
        return this.slotIndex;
    }
    
    public final boolean canFocus() {
        return true;
    }
    
    protected final boolean handleKey(final long n, final int n2) {
        // 35 is the '#' key code in MIDP, and it turns the info panel's page.
        if ((int)n == 35) {
            // The page turns only when the upper 32 bits of n are zero, but the key is consumed
            // either way.
            if (n >>> 32 == 0L) {
                this.infoPanel.scrollDown(true);
            }
            return true;
        }
        if (n2 == 8) {
            if (n >>> 32 == 0L) {
                // The list uses variant 0 and reports its choice back to this component's
                // handleEvent.
                final Window listScreen = UiHelper.createListScreen(SlotMenu.slotMenuLabels, 0, this, true);
                this.getWindow().openDialog(listScreen);
            }
            return true;
        }
        return false;
    }
    
    protected final void paint(final Graphics graphics, final Window window) {
        // The slot content and the focus frame are both centred at half the width and height,
        // which is 8 and 8.
        this.slots[this.slotIndex].draw(graphics, this.getWidth() >> 1, this.getHeight() >> 1);
        if (window.getFocus() == this) {
            ImageLib.drawSelectionFrame(graphics, this.getWidth() >> 1, this.getHeight() >> 1);
        }
    }
    
    protected final void onFocusGained() {
        this.refreshInfo();
    }
    
    protected final void onFocusLost() {
        this.infoPanel.clear();
    }
    
    public final void handleEvent(final Component component) {
        if (component instanceof ImplicitChoice) {
            final Window window = this.getWindow();
            // The list is closed before its choice is acted on.
            window.closeDialog();
            final int selected = ((ImplicitChoice)component).getSelected();
            if (((ImplicitChoice)component).variant == 0) {
                switch (selected) {
                    case 0: {
                        // Registers this component as the skill window's listener, before the
                        // window is opened as a dialog.
                        this.skillHandler.setListener(this);
                        window.openDialog(this.skillHandler);
                        break;
                    }
                    case 1: {
                        // Same pattern for props, through the menu's slotSelector field.
                        this.propsMenu.slotSelector = this;
                        window.openDialog(this.propsMenu);
                        break;
                    }
                    case 2: {
                        if (this.getWindow() == null) {
                            break;
                        }
                        // Follow-up lists use variant 1, which is handled by the else branch
                        // below.
                        this.getWindow().replaceDialog(UiHelper.createListScreen(SlotMenu.quickMenuLabels, 1, this, true));
                        break;
                    }
                    case 3: {
                        if (this.getWindow() == null) {
                            break;
                        }
                        this.getWindow().replaceDialog(UiHelper.createListScreen(SlotMenu.targetMenuLabels, 1, this, true));
                        break;
                    }
                    case 4: {
                        // Clearing stores Renderable.EMPTY, which refreshInfo then shows through
                        // toString.
                        this.slots[this.slotIndex] = Renderable.EMPTY;
                        SlotBar.INSTANCE.save();
                        this.refreshInfo();
                        break;
                    }
                }
            }
            else {
                final String option = ((ImplicitChoice)component).getOption(((ImplicitChoice)component).getSelected());
                int n = -1;
                // The loop keeps the last matching index. Example: the first entry of
                // targetMenuLabels equals npcMenuLabels[5] and becomes ActionCommand(9), since the
                // id is the index plus 4.
                for (int i = 0; i < SlotMenu.npcMenuLabels.length; ++i) {
                    if (SlotMenu.npcMenuLabels[i].equals(option)) {
                        n = i;
                    }
                }
                // A text found in no entry leaves the slot unchanged and nothing is saved.
                if (n != -1) {
                    this.slots[this.slotIndex] = new ActionCommand(n + 4);
                    SlotBar.INSTANCE.save();
                    this.refreshInfo();
                }
            }
            return;
        }
        // The skill window reports the skill picked for this slot with its skill panel.
        if (component instanceof SkillPanel) {
            // The chosen skill is wrapped in a SkillSlot, and the slot bar is saved and the info
            // panel refreshed as for the other choices.
            this.slots[this.slotIndex] = new SkillSlot(((SkillPanel)component).getSelectedSkill());
            SlotBar.INSTANCE.save();
            this.refreshInfo();
            return;
        }
        if (component instanceof ButtonWidget) {
            switch (((ButtonWidget)component).getActionId()) {
                // Button 53 only closes the open dialog.
                case 53: {
                    this.getWindow().closeDialog();
                    return;
                }
            }
        }
    }
    
    /**
     * Skill slots show their skill's owner markup, item slots their owner's markup, and anything
     * else its toString text. A null owner leaves the panel empty after the clear.
     */
    public final void refreshInfo() {
        this.infoPanel.clear();
        final Renderable renderable = this.slots[this.slotIndex];
        if (renderable instanceof SkillSlot) {
            final UnitRecord skill = ((SkillSlot)renderable).skill;
            if (skill.getOwner() != null) {
                this.infoPanel.loadMarkup(skill.getOwner());
            }
        }
        else if (renderable instanceof ItemSlot) {
            final ValueStream item = ((ItemSlot)renderable).owner;
            if (item != null) {
                this.infoPanel.loadMarkup(item);
            }
        }
        else {
            this.infoPanel.setText(renderable.toString());
        }
    }
}
