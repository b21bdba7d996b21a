/*
 * Handles the two commands of a text box for entering a group name. OK with non-empty text sends
 * the text to the game host as a text packet, records it in the owning window's groupName and
 * returns to the previous screen; Cancel only returns.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

final class GroupNameListener implements CommandListener {
   private final Command okCommand;
   private final TextBox nameBox;
   private final Displayable returnScreen;
   private final Command cancelCommand;
   private final GuildWindow owner;

   GroupNameListener(GuildWindow owner, Command okCommand, TextBox nameBox, Displayable returnScreen, Command cancelCommand) {
      this.owner = owner;
      this.okCommand = okCommand;
      this.nameBox = nameBox;
      this.returnScreen = returnScreen;
      this.cancelCommand = cancelCommand;
   }

   public final void commandAction(Command command, Displayable displayable) {
      if (command == this.okCommand) {
         // Null or empty input returns at once, so the text box stays on screen and nothing is
         // sent or stored.
         if (this.nameBox.getString() == null || this.nameBox.getString().equals("")) {
            return;
         }

         GameHost gameHost = GuildWindow.getHost(this.owner);
         gameHost.send(PacketBuilder.buildTextPacket(this.nameBox.getString()), true);
         this.owner.groupName = this.nameBox.getString();
         new StringBuffer().append("GroupWindow:").append(this.nameBox.getString()).toString();
         // Switching back happens only after the packet is sent and the name is stored.
         GuildWindow.getHost(this.owner).getDisplay().setCurrent(this.returnScreen);
      } else if (command == this.cancelCommand) {
         GuildWindow.getHost(this.owner).getDisplay().setCurrent(this.returnScreen);
      }

   }
}
