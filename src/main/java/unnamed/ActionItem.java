/*
 * A text input field that, when it loses focus, passes itself to the listener given at
 * construction.
 */
package unnamed;

public final class ActionItem extends TextInputField{
    private ClickListener owner;
    public ActionItem(String label, int type, int maxLen, GameHost game, ClickListener holder) {
        super(label, 9, maxLen);
        this.owner=holder;
    }

    protected final void onFocusLost() {
        this.owner.handleEvent(this);
    }
}
