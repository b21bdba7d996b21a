package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import unnamed.MessageDecoder;
import unnamed.MessageTypes;
import unnamed.PacketBuilder;

/**
 * Part of the stand-in for the game's servers (see GameServerStandIn): the world jobs: combat,
 * loot, death, gathering, NPCs, portals, skills, keep-alive.
 *
 * Around the hero's spawn point on GameData.MAP stand a village elder (NPC), a monster and a
 * herb to gather. The elder's window (QUERY_WINDOW_RES, window id = NPC id, so it takes the place
 * of the client's wait text) lists a talk option (answered with a second window), a gift (a
 * confirm prompt), a nickname (an input prompt), the shop (answered with the main menu's
 * "Mua hàng" window, -101), the depot (row DEPOT, left to the items' answers, which open it with
 * WAREHOUSE_GET_RES) and the client's local functions (NpcWindow: repair, upgrade, auction, mail,
 * exchange, tasks), whose windows the other groups serve.
 */
final class WorldAnswers {
    /** Unit ids: the NPC, the herb, the monster. */
    static final int NPC = 6001, HERB = 6002, MONSTER = 5001;
    /** The NPC window's rows. */
    static final int TALK = 0, GIFT = 1, NICKNAME = 2, SHOP = 3, DEPOT = 4;
    /** Window ids of the prompts and of the answer window. */
    private static final int ANSWER = 1, CONFIRM = 2, INPUT = 3;

    private WorldAnswers() {
    }

    /** Answers a request of this group; false leaves it to the others. */
    static boolean handle(GameServerStandIn.Session s, int type, int seq, MessageDecoder.In in) throws IOException {
        switch (type) {
            case MessageTypes.CLIENT_READY_REQ:
                surroundings(s);
                return true;
            case MessageTypes.QUERY_WINDOW_REQ: {
                int id = in.i();
                if (id != NPC) {
                    return false;
                }
                GameServerStandIn.log(s.name + ": QUERY_WINDOW_REQ for " + id);
                s.send(npcWindow(s, s.reply(MessageTypes.QUERY_WINDOW_RES, seq)));
                return true;
            }
            case MessageTypes.WINDOW_OPTION_REQ: {
                int npc = in.i();
                int window = in.i();
                int row = in.i();
                if (npc != NPC || window == NPC && row == DEPOT) {
                    return false;
                }
                GameServerStandIn.log(s.name + ": option " + row + " of window " + window);
                if (window != NPC) {
                    s.send(npcWindow(s, s.push(MessageTypes.QUERY_WINDOW_RES)));
                } else if (row == TALK) {
                    s.send(answer(s, "Phía tây bắc làng có cổng sang Rừng Trúc; thỏ hoang phá ruộng ở phía đông."));
                } else if (row == GIFT) {
                    s.send(s.push(MessageTypes.CONFIRM_WINDOW_REQ).i(CONFIRM).s("Nhận 100 vàng của trưởng làng?")
                            .strs(new String[] {"Có", "Không"}));
                } else if (row == NICKNAME) {
                    s.send(s.push(MessageTypes.INPUT_WINDOW_REQ).i(INPUT).s("Biệt danh").s("Trưởng làng gọi bạn là gì?")
                            .b(2).b(20).s("Được").s("Hủy"));
                } else if (row == SHOP) {
                    s.handle(MessageTypes.QUERY_WINDOW_REQ, seq, PacketBuilder.queryWindow(-101).buffer);
                } else {
                    return false;
                }
                return true;
            }
            case MessageTypes.CONFIRM_WINDOW_RES: {
                byte button = in.b();
                if (in.i() != CONFIRM) {
                    return false;
                }
                GameServerStandIn.log(s.name + ": confirm button " + button);
                if (button == 0 && s.hero != null) {
                    Bag.gold(s.server, s.hero, 100);
                }
                s.send(answer(s, button == 0 ? "Đây, 100 vàng cho ngươi." : "Lúc khác vậy."));
                return true;
            }
            case MessageTypes.INPUT_WINDOW_RES: {
                if (in.i() != INPUT) {
                    return false;
                }
                String text = in.s();
                GameServerStandIn.log(s.name + ": input " + text);
                s.send(answer(s, "Từ nay ta gọi ngươi là " + text + "."));
                return true;
            }
            default:
                return false;
        }
    }

    /** The elder's window with its options. */
    private static PacketBuilder.Out npcWindow(GameServerStandIn.Session s, PacketBuilder.Out o) {
        window(o, NPC, "Chào " + (s.hero != null ? s.hero.name : "") + ", làng ta cần người giúp.", 11);
        option(o, "Nói chuyện", 1, 0);
        option(o, "Nhận quà", 1, 0);
        option(o, "Đặt biệt danh", 1, 0);
        option(o, "Cửa hàng", 1, 0);
        option(o, "Kho", 1, 0);
        option(o, "Sửa chữa", 3, 1);
        option(o, "Nâng cấp trang bị", 3, 2);
        option(o, "Đấu giá", 3, 3);
        option(o, "Hộp thư", 3, 4);
        option(o, "Giao dịch", 3, 9);
        return option(o, "Nhận nhiệm vụ", 3, 12);
    }

    /** The answer window with one line of the elder's. */
    private static PacketBuilder.Out answer(GameServerStandIn.Session s, String text) {
        return option(window(s.push(MessageTypes.QUERY_WINDOW_RES), ANSWER, text, 1), "Trở lại", 1, 0);
    }

    /** A QUERY_WINDOW_RES of the elder up to its option count (MessageDecoder.readSettings). */
    private static PacketBuilder.Out window(PacketBuilder.Out o, int id, String text, int options) {
        return o.i(id).s("Trưởng làng").i(NPC).z(true).s(text).i(0).i(0).z(true).h(options);
    }

    /** An option row: icon, label, colour, kind (1 server, 3 local function), function. */
    private static PacketBuilder.Out option(PacketBuilder.Out o, String label, int kind, int function) {
        return o.i(0).s(label).i(0xffffff).b(kind).i(function);
    }

    /**
     * The units about the hero (Actor.handleEvent: 22 name, 3 level, 0 hp, 36 max hp, 34 type 0
     * monster / 1 NPC or resource, 37 map mode 1 = not hostile, 25 code 9 = gathered, 41 usable).
     */
    static void surroundings(GameServerStandIn.Session s) throws IOException {
        int x = GameData.TILE * GameData.MAP_TILES / 2 - GameData.TILE;
        int y = x;
        PacketBuilder.Out o = s.push(MessageTypes.AROUND_CHANGE_REQ).h(0).h(3);
        unit(o, MONSTER, x + 3 * GameData.TILE, y + GameData.TILE, "Thỏ hoang", 5);
        GameServerStandIn.Session.property(o, 3, 0, new byte[] {1});
        GameServerStandIn.Session.property(o, 0, 1, new byte[] {0, 30});
        GameServerStandIn.Session.property(o, 36, 1, new byte[] {0, 30});
        GameServerStandIn.Session.property(o, 34, 0, new byte[] {0});
        unit(o, NPC, x - 2 * GameData.TILE, y, "Trưởng làng", 3);
        GameServerStandIn.Session.property(o, 34, 0, new byte[] {1});
        GameServerStandIn.Session.property(o, 37, 0, new byte[] {1});
        unit(o, HERB, x, y - 3 * GameData.TILE, "Cây thuốc", 5);
        GameServerStandIn.Session.property(o, 34, 0, new byte[] {1});
        GameServerStandIn.Session.property(o, 25, 0, new byte[] {9});
        GameServerStandIn.Session.property(o, 37, 0, new byte[] {1});
        GameServerStandIn.Session.property(o, 41, 6, new byte[] {1});
        s.send(o.h(0).h(0).h(0).h(0).h(0).h(0));
    }

    /** A unit's id, place, property count and name. */
    private static void unit(PacketBuilder.Out o, int id, int x, int y, String name, int properties) {
        o.i(id).h(x).h(y).h(properties);
        GameServerStandIn.Session.property(o, 22, 5, name.getBytes(StandardCharsets.UTF_8));
    }
}
