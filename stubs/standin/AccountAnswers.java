package standin;

import java.io.IOException;

import unnamed.MessageDecoder;
import unnamed.MessageTypes;

/**
 * Part of the stand-in for the game's servers (see GameServerStandIn): the account and system
 * jobs. SMS binding and the forgotten password get the answer that lets the client go on to its
 * own SMS (which fails here: there is no SMS service), the binding query finds no phone bound, the
 * traffic check, marriage status and help get plain texts.
 */
final class AccountAnswers {
    private AccountAnswers() {
    }

    /** Answers a request of this group; false leaves it to the others. */
    static boolean handle(GameServerStandIn.Session s, int type, int seq, MessageDecoder.In in) throws IOException {
        switch (type) {
            case MessageTypes.SMS_BIND_REQ: {
                // mode 0 binds the account (its password is checked), 2 sends a forgotten password;
                // the client's dialog asks before it sends the SMS
                byte mode = in.b();
                String acct = in.s();
                String pwd = in.s();
                String known = (String) s.server.passwords.get(acct);
                if (known == null || mode == 0 && !known.equals(pwd)) {
                    s.send(s.reply(MessageTypes.SMS_BIND_RES, seq).s("Sai tài khoản hoặc mật khẩu").b(1));
                } else if (mode == 0) {
                    s.send(s.reply(MessageTypes.SMS_BIND_RES, seq).s("Gửi tin nhắn để ràng buộc tài khoản " + acct + "?").b(0));
                } else {
                    s.send(s.reply(MessageTypes.SMS_BIND_RES, seq).s("Gửi tin nhắn để lấy lại mật khẩu của " + acct + "?").b(2));
                }
                return true;
            }
            case MessageTypes.GET_BIND_PHONE_REQ: {
                // no phone is ever bound: the client shows its own "none" text for an empty answer
                String acct = in.s();
                String pwd = in.s();
                boolean right = pwd.equals(s.server.passwords.get(acct));
                s.send(s.reply(MessageTypes.GET_BIND_PHONE_RES, seq).s(right ? "" : "Sai tài khoản hoặc mật khẩu"));
                return true;
            }
            case MessageTypes.TRAFFIC_QUERY_REQ:
                // no answer type of its own: a hint the client shows in a dialog
                s.send(s.push(MessageTypes.HINT_REQ).b(0).s("Máy chủ cục bộ không tính lưu lượng."));
                return true;
            case MessageTypes.QUERY_WINDOW_REQ: {
                int id = in.i();
                if (id == -110) {
                    window(s, seq, id, "Tình trạng hôn nhân", (s.hero != null ? s.hero.name : "") + ": chưa kết hôn.");
                    return true;
                }
                if (id == -112) {
                    window(s, seq, id, "Trợ giúp", "Phím mềm trái: menu chính. Phím mềm phải: menu nhanh. Phím mũi tên: đi lại.");
                    return true;
                }
                return false;
            }
            default:
                return false;
        }
    }

    /** A text window (MessageDecoder.readSettings): id, title, no NPC, text, default size, no options. */
    private static void window(GameServerStandIn.Session s, int seq, int id, String title, String text) throws IOException {
        s.send(s.reply(MessageTypes.QUERY_WINDOW_RES, seq).i(id).s(title).i(0).z(false).s(text).i(0).i(0).z(true).h(0));
    }
}
