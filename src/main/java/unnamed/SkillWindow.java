package unnamed;

/**
 * The skill window: the career's two skill tabs in a SkillPanel, with the focused skill's text in
 * the tooltip. Mode 0 only shows the skills; in mode 1 (picking a skill for a shortcut slot)
 * activating a skill passes the panel to the listener, which reads getSelectedSkill().
 */
public final class SkillWindow extends Window2 {
    private final int mode;
    private final SkillPanel panel;
    private ClickListener listener;

    public SkillWindow(int mode, Player2 player, IndexPair careerSkills) {
        super("Kỹ năng");
        this.mode = mode;
        this.name = "SkillWindow";
        this.panel = new SkillPanel(careerSkills, player, this.tooltip, this);
        this.panel.setBounds(8, 40, getWidth() - 16, getHeight() - 40 - titleHeight - Fonts.lineHeight - 4);
        add(this.panel);
        add(createHint("Nhấn [#] đổi trang", titleHeight));
        // Key 35 is '#', as the hint says; it sends action 1, which moves to the next tab.
        bindKey(35, new ButtonWidget("", this, 1));
        // Key -7 sends action 55, which leaves the full-text tooltip first and closes the window
        // only when it is already showing the short lines.
        bindKey(-7, new ButtonWidget("", this, 55));
        resetFocus();
    }

    /**
     * Who is told of the skill picked in mode 1.
     */
    public final void setListener(ClickListener listener) {
        this.listener = listener;
    }

    public final void handleEvent(Component component) {
        if (component == this.panel) {
            // The listener is told only when a skill is selected, and before back() closes the
            // window, so it can still read getSelectedSkill().
            if (this.mode == 1 && this.listener != null && this.panel.getSelectedSkill() != null) {
                this.listener.handleEvent(this.panel);
                back();
            } else if (this.mode == 0 && this.panel.getSelectedSkill() != null) {
                // FIRE switches between the short lines and the skill's full text (asked once)
                this.tooltip.setMode(1 - this.tooltip.getMode());
                this.panel.showSelectedSkill();
            }
            return;
        }
        if (component instanceof ButtonWidget) {
            switch (((ButtonWidget) component).getActionId()) {
                case 1:
                    // Asks the panel for the tab after the selected one; the byte cast matches
                    // switchTab's parameter.
                    this.panel.switchTab((byte) (this.panel.getSelectedTab() + 1), this);
                    return;
                case 55:
                    // With the full text showing, this press only returns to the short lines and
                    // the window stays open.
                    if (this.tooltip.getMode() == 1) {
                        this.tooltip.setMode(0);
                        this.panel.showSelectedSkill();
                        return;
                    }
                    // falls through
                case 59:
                    back();
                    return;
                default:
                    return;
            }
        }
    }
}
