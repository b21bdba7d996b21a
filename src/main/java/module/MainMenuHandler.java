/*
 * Routes clicks from the main menu buttons and from the face and quick-speech menus that those
 * buttons open. A button click is dispatched on its action id to open a window, send a request
 * packet, or both. The face and speech menus are built with this same handler as listener, so a
 * pick in them comes back here as an ImplicitChoice. That pick becomes a PlayerData record, filled
 * from the player and sent to the server.
 */
package module;

import unnamed.MailListWindow;
import unnamed.Component;
import unnamed.AlertDialog;
import unnamed.ActivityWindow;
import unnamed.AutoPathScreen;
import unnamed.Fonts;
import unnamed.ClickListener;
import unnamed.PacketBuilder;
import unnamed.MailEditWindow;
import unnamed.Clock;
import unnamed.ImplicitChoice;
import unnamed.Combatant;
import unnamed.ButtonWidget;
import unnamed.Window2;
import unnamed.PlayerInfoWindow;
import unnamed.PlayerData;
import unnamed.GuildWindow;

final class MainMenuHandler implements ClickListener {
    private final PlayingModule screen;

    MainMenuHandler(PlayingModule screen) {
        this.screen = screen;
    }

    @Override // unnamed.ClickListener
    public final void handleEvent(Component component) {
        // This runs before any dispatch, so it takes effect for every click, including unmatched
        // ids and menu picks.
        PlayingModule.clearDialogWith(this.screen, null);
        if (component instanceof ButtonWidget) {
            switch (((ButtonWidget) component).getActionId()) {
                case 1:
                    PlayingModule.getCanvas(this.screen).sendPacket(PacketBuilder.buildQuit(), false);
                    this.screen.setDialog(new ActivityWindow(PlayingModule.getCanvas(this.screen)));
                    return;
                case 2:
                    this.screen.setDialog(new PlayerInfoWindow(PlayingModule.getPlayer(this.screen), true, 2));
                    return;
                case 3:
                    this.screen.setDialog(new AutoPathScreen(2, PlayingModule.getCanvas(this.screen)));
                    return;
                case 4:
                    // Passing this as listener sends the selection back into handleEvent through
                    // the ImplicitChoice branch. The title given here is what that branch later
                    // compares against.
                    this.screen.setDialog(this.screen.createMenu("Chọn Face", Fonts.faceOptions, this));
                    return;
                case 5:
                    // This is the same request-then-window pair as the mailbox entry in
                    // SubMenuHandler, so keep the two in step.
                    PlayingModule.getCanvas(this.screen).sendPacket(PacketBuilder.buildIntPairPacket(0, 20), false);
                    this.screen.setDialog(new MailListWindow(PlayingModule.getCanvas(this.screen)));
                    return;
                case 6:
                    PlayingModule.getCanvas(this.screen).sendPacket(PacketBuilder.buildLogout(), false);
                    return;
                case 7:
                    // A null guild name and an empty one both count as having no guild, and both
                    // show an alert instead of the guild window.
                    if (PlayingModule.getPlayer(this.screen).getGuildName() == null || PlayingModule.getPlayer(this.screen).getGuildName().equals("")) {
                        AlertDialog alert = new AlertDialog("Bạn không có băng nhóm !", true);
                        this.screen.setDialog(alert);
                        return;
                    }
                    this.screen.setDialog(new GuildWindow(PlayingModule.getPlayer(this.screen), PlayingModule.getCanvas(this.screen)));
                    return;
                case 8:
                    this.screen.setDialog(this.screen.createMenu("Nhanh chóng phát biểu", Fonts.speechOptions, this));
                    return;
                case 9:
                    this.screen.setDialog(new MailEditWindow(true, "GM01", 1, PlayingModule.getCanvas(this.screen)));
                    return;
                case 10:
                    // Action ids 10 to 12 request a mall window (virtual NPC id) and show a wait
                    // text.
                    this.screen.requestNpcWindow(-100, "Đang tải...");
                    return;
                case 11:
                    this.screen.requestNpcWindow(-101, "Đang tải...");
                    return;
                case 12:
                    this.screen.requestNpcWindow(-112, "Đang tải...");
                    return;
                case 51:
                    this.screen.clearOverlay();
                    return;
                default:
                    return;
            }
        } else if (component instanceof ImplicitChoice) {
            ImplicitChoice choice = (ImplicitChoice) component;
            PlayerData data = new PlayerData();
            // Only picks from a Window2 menu produce a packet. An ImplicitChoice in any other
            // window is ignored.
            if (component.getWindow() instanceof Window2) {
                Window2 menuWindow = (Window2) component.getWindow();
                // The menu is identified by its title, which must equal the string passed to
                // createMenu for case 8. Every other Window2 title is treated as the face menu.
                if (menuWindow.title.equals("Nhanh chóng phát biểu")) {
                    if (PlayingModule.getPlayer(this.screen).getGang() == null) {
                        data.setState(0);
                    } else {
                        data.setState(3);
                    }
                    data.setName(Fonts.speechOptions[choice.getSelected()]);
                } else {
                    data.setState(0);
                    // With no target, or with the player as its own target, the plain label at the
                    // chosen index is used.
                    if (PlayingModule.getMapController(this.screen).getTarget() == null || PlayingModule.getMapController(this.screen).getTarget() == PlayingModule.getPlayer(this.screen)) {
                        data.setName(Fonts.defaultLabels[choice.getSelected()]);
                    } else if (PlayingModule.getMapController(this.screen).getTarget() instanceof Combatant) {
                        // For example, index 2 on a Combatant whose getName3 is X gives
                        // prefixes[2] + "[X]" + suffixes[2]. A target that is not null, not the
                        // player and not a Combatant leaves the name unset.
                        data.setName("" + Fonts.prefixes[choice.getSelected()] + "[" + ((Combatant) PlayingModule.getMapController(this.screen).getTarget()).getName3() + "]" + Fonts.suffixes[choice.getSelected()]);
                    }
                }
                // The sender fields are filled the same way for both menus, after the name is set,
                // and the record is then encoded with its own buffer and cache entry.
                data.setStartTime(PlayingModule.getPlayer(this.screen).getLevel());
                data.setTitle(PlayingModule.getPlayer(this.screen).getName());
                data.setCount(PlayingModule.getPlayer(this.screen).getCount());
                data.setTimestamp(Clock.now());
                PlayingModule.getCanvas(this.screen).sendPacket(PacketBuilder.encodeRecord(data, data.getBuffer(), data.getCacheEntry()), false);
            }
        }
    }
}
