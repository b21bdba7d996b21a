/*
 * Shows an LCDUI form with the login token, a phone field and a friend-nickname field, and makes
 * it current as soon as it is built. On the send command the phone text is validated, and only a
 * valid number together with a non-empty nickname sends a player-lookup packet through the host.
 * Every outcome is reported in an alert that returns to the form. The back command calls back()
 * and restores whatever display was current before construction.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import module.GameEntryScreen;

public final class RecommendForm extends Window2 implements CommandListener
{
    private Form form;
    private TextField friendNameField;
    private TextField phoneField;
    private Command sendCommand;
    private Command backCommand;
    /**
     * Captured in the constructor so that the back command can return to it.
     */
    private Displayable previousDisplay;
    private GameHost host;
    
    public RecommendForm(final GameHost host) {
        super("\u0110\u1ec1 ngh\u1ecb");
        this.name = "RecommendWindow";
        this.title = "\u0110\u1ec1 ngh\u1ecb";
        this.host = host;
        // This must be read before the form is made current below; reading it later would capture
        // this form itself.
        this.previousDisplay = host.getDisplay().getCurrent();
        // Command types 4 and 2 are the MIDP OK and BACK types, and priorities 0 and 1 order them.
        this.sendCommand = new Command("\u0110\u1ec1 ngh\u1ecb", 4, 0);
        this.backCommand = new Command("Quay tr\u1edf l\u1ea1i", 2, 1);
        (this.form = new Form("\u0110\u1ec1 ngh\u1ecb")).append(GameEntryScreen.loginToken);
        // The nickname is limited to 6 characters with ANY constraints (0); the phone field allows
        // 14 characters with PHONENUMBER constraints (3).
        this.friendNameField = new TextField("B\u1ea1n b\u00e8 c\u1ee7a nickname:", "", 6, 0);
        this.phoneField = new TextField("\u0110i\u1ec7n tho\u1ea1i:", "", 14, 3);
        // The phone field is appended first, so it sits directly below the login token and above
        // the nickname.
        this.form.append(this.phoneField);
        this.form.append(this.friendNameField);
        this.form.addCommand(this.sendCommand);
        this.form.addCommand(this.backCommand);
        this.form.setCommandListener(this);
        host.getDisplay().setCurrent(this.form);
    }
    
    public final void commandAction(final Command command, final Displayable displayable) {
        if (displayable == this.form) {
            if (command == this.sendCommand) {
                final String string = this.friendNameField.getString();
                final String s = this.phoneField.getString().trim();
                String digits = s;
                String validPhone;
                // Numbers longer than 11 characters must carry the "086" prefix, which is stripped;
                // the remainder has to start with '1' and consist of digits only
                validation: {
                    if (s != null && digits.length() >= 11) {
                        char[] charArray;
                        // Example: "08612345678901" has 14 characters, loses its prefix and
                        // becomes "12345678901". An 11-character "13812345678" is checked as it
                        // stands, and any text shorter than 11 characters is rejected.
                        if ((charArray = digits.toCharArray()).length > 11) {
                            if (charArray[0] != '0' || charArray[1] != '8' || charArray[2] != '6') {
                                validPhone = null;
                                break validation;
                            }
                            charArray = (digits = digits.substring(3)).toCharArray();
                        }
                        if (charArray[0] == '1') {
                            for (int i = 1; i < charArray.length; ++i) {
                                if (charArray[i] < '0' || charArray[i] > '9') {
                                    validPhone = null;
                                    break validation;
                                }
                            }
                            validPhone = digits;
                        }
                        else {
                            validPhone = null;
                        }
                    }
                    else {
                        validPhone = null;
                    }
                }
                // null here means the phone text broke one of the rules above.
                final String s2 = validPhone;
                final Alert alert = new Alert("\u0110\u01b0\u1ee3c gi\u1edbi thi\u1ec7u mi\u1ec5n ph\u00ed tin nh\u1eafn SMS");
                // When the nickname is empty, the prompt for it is shown even if the phone number
                // was also invalid.
                if (s2 != null && string.length() > 0) {
                    // The field is rewritten with the number after stripping, so it no longer
                    // shows the prefix.
                    this.phoneField.setString(s2);
                    this.host.setTransition(PacketBuilder.buildPlayerLookup(s2, string), false);
                    alert.setString("Xin vui l\u00f2ng ch\u1edd trong s l\u00e1t....");
                }
                else if (string.length() > 0) {
                    alert.setString("\u0110i\u1ec7n tho\u1ea1i b\u00e1o l\u1ed7i s\u1ed1 \u0111\u1ea7u v\u00e0o, xin vui l\u00f2ng nh\u1eadp l\u1ea1i");
                }
                else {
                    alert.setString("Xin vui l\u00f2ng nh\u1eadp nickname c\u1ee7a ng\u01b0\u1eddi b\u1ea1n");
                }
                // -2 is Alert.FOREVER. The alert stays until the user dismisses it, and the
                // display then returns to the form.
                alert.setTimeout(-2);
                this.host.getDisplay().setCurrent(alert, this.form);
                return;
            }
            if (command == this.backCommand) {
                // back() runs before the earlier screen is made current again.
                this.back();
                this.host.getDisplay().setCurrent(this.previousDisplay);
            }
        }
    }
    
    /**
     * Shows an alert titled s with text string over this form, kept until dismissed, in the same
     * way as the send path.
     */
    public final void showAlert(final String s, final String string) {
        final Alert alert = new Alert(s);
        alert.setString(string);
        alert.setTimeout(-2);
        this.host.getDisplay().setCurrent(alert, this.form);
    }
}
