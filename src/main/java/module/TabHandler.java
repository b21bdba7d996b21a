/*
 * Handles the tab buttons: action ids 0 and 1 send a single-byte packet carrying that id, id 2
 * opens the chat screen, and any other id is ignored.
 */
package module;

import unnamed.Component;
import unnamed.ChatScreen;
import unnamed.ClickListener;
import unnamed.PacketBuilder;
import unnamed.ButtonWidget;

final class TabHandler implements ClickListener {
    private final PlayingModule screen;

    TabHandler(PlayingModule module) {
        this.screen = module;
    }

    @Override // unnamed.ClickListener
    public final void handleEvent(Component component) {
        // Unlike ExitHandler2, this handler dismisses no dialog after the switch, and a
        // non-ButtonWidget component throws ClassCastException here.
        switch (((ButtonWidget) component).getActionId()) {
            case 0:
                PlayingModule.getCanvas(this.screen).sendPacket(PacketBuilder.buildSingleBytePacket((byte) 0), false);
                return;
            case 1:
                PlayingModule.getCanvas(this.screen).sendPacket(PacketBuilder.buildSingleBytePacket((byte) 1), false);
                return;
            case 2:
                this.screen.setDialog(new ChatScreen(PlayingModule.getPlayer(this.screen), PlayingModule.getCanvas(this.screen)));
                return;
            default:
                return;
        }
    }
}
