/*
 * Handles a button click on a prompt: action id 0 sends a flag packet built from the stored mode
 * with true, and then the open prompt is dismissed whatever the id was.
 */
package module;

import unnamed.Component;
import unnamed.ChatScreen;
import unnamed.ClickListener;
import unnamed.PacketBuilder;
import unnamed.ButtonWidget;

final class ExitHandler2 implements ClickListener {
    private final byte mode;
    private final PlayingModule screen;

    ExitHandler2(PlayingModule screen, byte mode) {
        this.screen = screen;
        this.mode = mode;
    }

    @Override // unnamed.ClickListener
    public final void handleEvent(Component component) {
        switch (((ButtonWidget) component).getActionId()) {
            case 0:
                PlayingModule.getCanvas(this.screen).sendPacket(PacketBuilder.buildFlagPacket(this.mode, true), false);
                break;
        }
        // Dismissal runs after the switch for every id. A ChatScreen dialog closes itself, and
        // anything else clears the overlay.
        if (PlayingModule.getCurrentDialog(this.screen) instanceof ChatScreen) {
            ((ChatScreen) PlayingModule.getCurrentDialog(this.screen)).closeDialog();
        } else {
            this.screen.clearOverlay();
        }
    }
}
