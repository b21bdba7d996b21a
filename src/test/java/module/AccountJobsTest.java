package module;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.GameServerStandIn;
import unnamed.AlertDialog;
import unnamed.BasePanel;
import unnamed.Box;
import unnamed.ButtonWidget;
import unnamed.Component;
import unnamed.TextInputField;
import unnamed.Window;
import unnamed.Window2;

/** The log-in form's account jobs against the server stand-in: SMS binding, forgotten password, binding query, password change. */
public class AccountJobsTest {

    @BeforeClass
    public static void start() throws Exception {
        GameServerStandIn.main(new String[0]);
        MidletRun.start();
        MidletRun.pick(1);
        shown("Đăng nhập game");
        // Logging in here leaves "tester1" in the account field, which the SMS tests expect in
        // their questions because they type only a password.
        logIn("tester1", "secret1");
    }

    /** Closes what a test left open and goes back to the log-in form. */
    @After
    public void backToTheForm() throws Exception {
        // Up to four keys are sent: FIRE dismisses an alert and RIGHT_SOFT backs out of any other
        // window. The cap keeps a window that won't close from looping forever, and shown() then
        // fails after 20 s.
        for (int k = 0; k < 4 && !"Đăng nhập game".equals(top().title); k++) {
            MidletRun.key(top() instanceof AlertDialog ? MidletRun.FIRE : MidletRun.RIGHT_SOFT);
        }
        shown("Đăng nhập game");
    }

    @Test
    public void smsBindingAndTheForgottenPasswordAskThenTellThatTheSmsFailed() throws Exception {
        // With a wrong password the button answers with the error alert; only the right pair gets
        // the binding question.
        fill("loginPasswordField", "wrong12");
        press("Tài khoản sai");
        alert("Sai tài khoản hoặc mật khẩu");
        MidletRun.key(MidletRun.FIRE);
        fill("loginPasswordField", "secret1");
        press("Tài khoản sai");
        alert("Gửi tin nhắn để ràng buộc tài khoản tester1?");
        press("Oke");
        // no SMS service here: the client's sender fails and says so
        alert("Gửi không thành công!");
        press("Quên mật khẩu");
        alert("Gửi tin nhắn để lấy lại mật khẩu của tester1?");
        press("Oke");
        alert("Gửi không thành công!");
    }

    @Test
    public void bindingQueryShowsThatNoPhoneIsBound() throws Exception {
        fill("loginPasswordField", "secret1");
        press("Truy vấn ràng buộc");
        // The trailing space belongs to the expected text, since the alert helper compares with
        // equals.
        alert("Hiện tại chưa đky được. ");
    }

    @Test
    public void passwordChangeRefusesAWrongOldOneAndTheNextLogInTakesOnlyTheNewOne() throws Exception {
        logIn("changer1", "oldpas1");
        press("Thay đổi mật khẩu");
        shown("Thay đổi mật khẩu");
        // The change screen's account field is already filled with the account that last logged
        // in.
        assertEquals("changer1", ((TextInputField) MidletRun.field(entry(), GameEntryScreen.class, "changeAccountField")).getText());
        fill("changeOldPasswordField", "wrong12");
        fill("changeNewPasswordField", "newpas1");
        fill("changeConfirmField", "newpas1");
        // LEFT_SOFT submits the change form with the wrong old password still in it.
        MidletRun.key(MidletRun.LEFT_SOFT);
        alert("Sai mật khẩu");
        MidletRun.key(MidletRun.FIRE);
        fill("changeOldPasswordField", "oldpas1");
        MidletRun.key(MidletRun.LEFT_SOFT);
        alert("Mật khẩu đã thay đổi thành công");
        // The form is read beneath the success alert, so the change screen has already closed by
        // the time the alert shows.
        assertEquals("Đăng nhập game", form().title);
        fill("loginPasswordField", "oldpas1");
        press("Điền game");
        alert("Sai tài khoản hoặc mật khẩu");
        MidletRun.key(MidletRun.FIRE);
        // logIn only returns once the server list appears, so reaching it proves the new password
        // is accepted.
        logIn("changer1", "newpas1");
    }

    @Test
    public void thePasswordChangeScrollsItsLastFieldIntoViewAboveTheSoftKeys() throws Exception {
        press("Thay đổi mật khẩu");
        shown("Thay đổi mật khẩu");
        TextInputField confirm = (TextInputField) MidletRun.field(entry(), GameEntryScreen.class, "changeConfirmField");
        for (int k = 0; k < 3; k++) {
            MidletRun.key(MidletRun.DOWN);
        }
        // Three DOWN presses must land the focus exactly on the confirm field.
        assertSame(confirm, MidletRun.field(form(), Window.class, "focusedComponent"));
        Box box = confirm.getOwner();
        // Bottom = box y + scrollY + field y + field height. For example, box 20, scrollY -40,
        // field y 200 and height 18 give 198, which must not exceed the form height minus the
        // title height.
        int bottom = box.getY() + ((Integer) MidletRun.field(box, BasePanel.class, "scrollY")).intValue() + confirm.getY() + confirm.getHeight();
        assertTrue("the field ends at " + bottom, bottom <= form().getHeight() - Window2.titleHeight);
    }

    @Test
    public void theRegistrationFormsConfirmKeySendsItAndLogsIn() throws Exception {
        press("Đăng ký tài khoản");
        shown("Người dùng đăng ký");
        // The label is looked up in the text drawn on screen, because soft keys are not widgets in
        // the tree.
        assertTrue(MidletRun.drawn().contains("Đồng ý")); // the left soft key's label
        fill("registerAccountField", "newuser1");
        fill("registerPasswordField", "secret2");
        fill("registerConfirmField", "secret2");
        MidletRun.key(MidletRun.LEFT_SOFT);
        // Reaching the server list shows that registration succeeded and logged the new account
        // in.
        shown("Hãy lựa chọn máy chủ");
    }

    /** Logs in from the form (the stand-in registers an unknown account), then goes back to the form. */
    private static void logIn(String account, String password) throws Exception {
        fill("loginAccountField", account);
        fill("loginPasswordField", password);
        press("Điền game");
        shown("Hãy lựa chọn máy chủ");
        // RIGHT_SOFT leaves the server list and returns to the log-in form, so the caller
        // continues from there.
        MidletRun.key(MidletRun.RIGHT_SOFT);
        shown("Đăng nhập game");
    }

    private static GameEntryScreen entry() {
        // The cast throws ClassCastException if the client has left the entry screen.
        return (GameEntryScreen) GameControl.instance.getCanvasItem();
    }

    private static Window form() throws Exception {
        return (Window) MidletRun.field(entry(), GameEntryScreen.class, "currentScreen");
    }

    /** The dialog on top of the form, or the form. */
    private static Window top() throws Exception {
        Window w = form();
        // Follows the chain of dialogs to the innermost one.
        while (w.getDialog() != null) {
            w = w.getDialog();
        }
        return w;
    }

    private static void fill(String field, String text) throws Exception {
        ((TextInputField) MidletRun.field(entry(), GameEntryScreen.class, field)).setText(text);
    }

    /** Waits for the form of this title with no dialog over it. */
    private static void shown(final String title) throws Exception {
        MidletRun.waitFor("the window " + title, 20000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                // The canvas type is checked first, so form() is never cast while another screen
                // is showing.
                return GameControl.instance.getCanvasItem() instanceof GameEntryScreen && form() != null && title.equals(top().title);
            }
        });
    }

    private static void alert(final String message) throws Exception {
        MidletRun.waitFor("the message " + message, 10000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return top() instanceof AlertDialog && ((AlertDialog) top()).getMessage().equals(message);
            }
        });
    }

    /** Focuses the button of this label on the top window (once a passing message is gone) and fires it. */
    private static void press(final String label) throws Exception {
        MidletRun.waitFor("the button " + label, 10000, new MidletRun.Condition() {
            public boolean holds() throws Exception {
                return find(top(), label) != null;
            }
        });
        // find runs again after the wait because the top window may have changed in between.
        top().setFocus(find(top(), label));
        MidletRun.key(MidletRun.FIRE);
    }

    private static ButtonWidget find(Component c, String label) {
        // Depth-first search returning the first match in child order; the loop condition keeps
        // children from being read on non-Box components.
        if (c instanceof ButtonWidget && label.equals(((ButtonWidget) c).getText())) {
            return (ButtonWidget) c;
        }
        for (int i = 0; c instanceof Box && i < ((Box) c).getChildCount(); i++) {
            ButtonWidget b = find(((Box) c).getChild(i), label);
            if (b != null) {
                return b;
            }
        }
        return null;
    }
}
