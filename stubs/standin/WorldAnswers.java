package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

import unnamed.MessageDecoder;
import unnamed.MessageTypes;
import unnamed.PacketBuilder;

/**
 * Part of the stand-in for the game's servers (see GameServerStandIn): the world jobs: combat,
 * loot, death, gathering, NPCs, portals, skills, keep-alive.
 *
 * Around the hero's spawn point on GameData.MAP stand a village elder (NPC), a monster and a
 * herb to gather; on GameData.PORTAL, behind the portal, a stronger monster. Attacks (ATTACK_REQ)
 * are answered with the damage and the hp, the monster's strike back, its death, exp, loot and
 * return (see attack); the portal, revival, loot pickup, gathering, the shortcut bar and the
 * reconnect after a dropped link each have their case below.
 *
 * The elder's window (QUERY_WINDOW_RES, window id = NPC id, so it takes the place of the client's
 * wait text) lists a talk option (answered with a second window), a gift (a confirm prompt), a
 * nickname (an input prompt), the shop (answered with the main menu's "Mua hàng" window, -101),
 * the depot (row DEPOT, left to the items' answers, which open it with WAREHOUSE_GET_RES), the
 * client's local functions (NpcWindow: repair, upgrade, auction, mail, exchange, tasks), whose
 * windows the other groups serve, and last a test option that drops the game link.
 */
final class WorldAnswers {
    /** Unit ids: the NPC, the herb, the monster. */
    static final int NPC = 6001, HERB = 6002, MONSTER = 5001;
    /** The NPC window's rows. */
    static final int TALK = 0, GIFT = 1, NICKNAME = 2, SHOP = 3, DEPOT = 4, DROP = 14;
    /** Window ids of the prompts and of the answer window. */
    private static final int ANSWER = 1, CONFIRM = 2, INPUT = 3;
    /** Loot item ids: LOOT + the monster's id. */
    private static final long LOOT = 800000;
    /** How long a dead monster stays dead, ms. */
    static final int RESPAWN = 10000;

    /** hero id -> Place */
    private static final Hashtable places = new Hashtable();

    private WorldAnswers() {
    }

    /** The hero's state in the world: the map it is on, its hp and exp, the monster of that map. */
    static final class Place {
        String map = GameData.MAP;
        int hp = 100;
        int exp;
        /** Skill levels by skill row (NOTIFY_SELFCHANGE 33). */
        byte[] skills = {1, 1, 1};
        /**
         * The shortcut bar as the client last sent it (SET_SHORTCUT_REQ; SlotBar.load), at first
         * the two active skills on keys 1 and 2 and "Chọn NPC" (select the nearest NPC) on 3.
         */
        byte[] shortcuts = {1, 1, 0, 1, 1, 0, 2, 3, 11, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        int monsterHp = -1;
        /** Loot left on the monster's corpse. */
        int gold;
        boolean item;
    }

    /** A monster kind, by map: id, name, hp, its strike, exp, gold, the article of its loot. */
    private static final Object[][] MONSTERS = {
            {GameData.MAP, Integer.valueOf(MONSTER), "Thỏ hoang", Integer.valueOf(30), Integer.valueOf(4), Integer.valueOf(50), Integer.valueOf(15), Integer.valueOf(Bag.POTION)},
            {GameData.PORTAL, Integer.valueOf(MONSTER + 1), "Sói xám", Integer.valueOf(80), Integer.valueOf(30), Integer.valueOf(60), Integer.valueOf(30), Integer.valueOf(Bag.GEM)}};

    static synchronized Place place(GameServerStandIn.Hero hero) {
        Place p = (Place) places.get(Integer.valueOf(hero.id));
        if (p == null) {
            p = new Place();
            places.put(Integer.valueOf(hero.id), p);
        }
        return p;
    }

    private static Object[] monster(Place p) {
        return MONSTERS[p.map.equals(GameData.PORTAL) ? 1 : 0];
    }

    private static int num(Object[] m, int i) {
        return ((Integer) m[i]).intValue();
    }

    /** Answers a request of this group; false leaves it to the others. */
    static boolean handle(GameServerStandIn.Session s, int type, int seq, MessageDecoder.In in) throws IOException {
        switch (type) {
            case MessageTypes.CLIENT_READY_REQ:
                surroundings(s);
                QuestAnswers.arrived(s);
                SocialAnswers.ready(s);
                return true;
            case MessageTypes.ENTER_GAME_REQ: {
                // the map the client enters (its own after a log-in); the core answers
                in.i();
                if (s.hero != null) {
                    Place p = place(s.hero);
                    p.map = in.s().equals(GameData.PORTAL) ? GameData.PORTAL : GameData.MAP;
                    p.monsterHp = -1;
                    if (p.hp <= 0) {
                        p.hp = 100;
                    }
                }
                return false;
            }
            case MessageTypes.PORTAL_REQ: {
                GameServerStandIn.log(s.name + ": PORTAL_REQ for " + in.i());
                if (s.hero != null) {
                    Place p = place(s.hero);
                    boolean out = p.map.equals(GameData.MAP);
                    p.map = out ? GameData.PORTAL : GameData.MAP;
                    // the arrival point, off the other map's portal
                    s.hero.x = out ? GameData.TILE * GameData.MAP_TILES / 2 - GameData.TILE : 5 * GameData.TILE;
                    s.hero.y = s.hero.x;
                    s.send(s.push(MessageTypes.CHANGE_GAME_REQ).s(p.map).i(1).shorts(new short[0]));
                }
                return true;
            }
            case MessageTypes.ATTACK_REQ: {
                byte kind = in.b();
                int target = in.i();
                in.l();
                int skill = in.i();
                if (s.server.online.containsKey(Integer.valueOf(target))) {
                    return false; // a player: a duel's hit (TeamAnswers)
                }
                GameServerStandIn.log(s.name + ": attack " + kind + "/" + target + " with skill " + skill);
                if (s.hero != null) {
                    attack(s, place(s.hero), target, skill);
                }
                return true;
            }
            case MessageTypes.PLAYER_REVIVE_REQ: {
                // HealDialog: 0 back to the village's spawn point, 1 where the hero fell for 50 gold
                byte choice = in.b();
                GameServerStandIn.log(s.name + ": revive choice " + choice);
                if (s.hero == null) {
                    return true;
                }
                Place p = place(s.hero);
                if (choice == 1 && !Bag.gold(s.server, s.hero, -50)) {
                    s.send(s.push(MessageTypes.PLAYER_REVIVED_RES).b(1).s("Không đủ 50 tiền").i(0).i(0));
                    return true;
                }
                boolean away = choice == 0 && !p.map.equals(GameData.MAP);
                if (choice == 0) {
                    s.hero.x = GameData.TILE * GameData.MAP_TILES / 2 - GameData.TILE;
                    s.hero.y = s.hero.x;
                    p.map = GameData.MAP;
                }
                p.hp = 100;
                s.send(change(s.push(MessageTypes.AROUND_CHANGE_REQ), 1).b(0).i(s.hero.id).b(0).b(1).bytes(hp(p.hp)));
                s.send(s.push(MessageTypes.PLAYER_REVIVED_RES).b(0).s("").i(s.hero.x).i(s.hero.y));
                if (away) {
                    s.send(s.push(MessageTypes.CHANGE_GAME_REQ).s(p.map).i(1).shorts(new short[0]));
                }
                return true;
            }
            case MessageTypes.QUERY_FLOPAVAILABLE_REQ: {
                int id = in.i();
                GameServerStandIn.log(s.name + ": QUERY_FLOPAVAILABLE_REQ for " + id);
                Place p = s.hero != null ? place(s.hero) : null;
                if (p != null && id == num(monster(p), 1) && p.monsterHp == 0) {
                    // the corpse's gold, then its item (MessageDecoder.readItem; stack count = icon);
                    // its category is the team's loot rule (ItemPickupWindow.processNextItem: 0 free,
                    // picked up by PICKUP_ARTICLES_REQ; 1 dice, PICKUP_ARTICLE_REQ; 2 the leader's
                    // FLOP_ASSIGN_REQ)
                    PacketBuilder.Out o = s.reply(MessageTypes.QUERY_FLOPAVAILABLE_RES, seq).i(id).i(p.gold).h(p.item ? 1 : 0);
                    if (p.item) {
                        o.l(LOOT + id).s(ItemAnswers.NAMES[num(monster(p), 7)]).i(1).b(0).b(TeamAnswers.rule(s.hero)).z(false).z(true).i(0)
                                .b(0).i(0).b(0).b(0).b(0).b(0);
                    }
                    s.send(o);
                }
                return true;
            }
            case MessageTypes.PICKUP_MONEY_REQ:
            case MessageTypes.PICKUP_ARTICLE_REQ:
            case MessageTypes.PICKUP_ARTICLES_REQ:
            case MessageTypes.PICKUP_ALL_REQ:
            case MessageTypes.FLOP_ASSIGN_REQ: {
                Place p = s.hero != null ? place(s.hero) : null;
                if (p == null || p.monsterHp != 0 || type != MessageTypes.PICKUP_ALL_REQ && in.i() != num(monster(p), 1)) {
                    return true;
                }
                if ((type == MessageTypes.PICKUP_MONEY_REQ || type == MessageTypes.PICKUP_ALL_REQ) && p.gold > 0) {
                    GameServerStandIn.log(s.name + ": picked up " + p.gold + " gold");
                    Bag.gold(s.server, s.hero, p.gold);
                    p.gold = 0;
                }
                if (type != MessageTypes.PICKUP_MONEY_REQ && p.item) {
                    int chosen = s.hero.id;
                    if (type == MessageTypes.FLOP_ASSIGN_REQ) {
                        // the leader's choice: the article's id, the member's
                        in.l();
                        chosen = in.i();
                    }
                    GameServerStandIn.Hero to = TeamAnswers.looter(s, chosen, ItemAnswers.NAMES[num(monster(p), 7)]);
                    GameServerStandIn.log(s.name + ": picked up article " + num(monster(p), 7) + " for " + to.name);
                    Bag.give(s.server, to, num(monster(p), 7), 1);
                    p.item = false;
                }
                if (p.gold == 0 && !p.item) {
                    s.send(s.push(MessageTypes.NOTIFY_FLOPAVAILABLE_REQ).ints(new int[] {num(monster(p), 1)}).h(1).z(false));
                }
                return true;
            }
            case MessageTypes.ACTION_CODE_REQ: {
                int id = in.i();
                GameServerStandIn.log(s.name + ": ACTION_CODE_REQ for " + id);
                if (id == HERB && s.hero != null) {
                    GameServerStandIn.log(s.name + ": gathered a herb");
                    Bag.give(s.server, s.hero, Bag.MATERIAL, 1);
                }
                return true;
            }
            case MessageTypes.PLAYER_RECONN_REQ: {
                // account, password, hero id, token: the hero goes on where it was
                s.account = in.s();
                in.s();
                int id = in.i();
                java.util.Vector v = s.server.heroesOf(s.account);
                for (int i = 0; i < v.size(); i++) {
                    if (((GameServerStandIn.Hero) v.elementAt(i)).id == id) {
                        s.hero = (GameServerStandIn.Hero) v.elementAt(i);
                        s.server.online.put(Integer.valueOf(id), s);
                    }
                }
                GameServerStandIn.log(s.name + ": reconnected " + (s.hero != null ? s.hero.name : "nobody"));
                s.send(s.reply(MessageTypes.PLAYER_RECONN_RES, seq).b(s.hero != null ? 0 : 1).s(s.hero != null ? "" : "Không có nhân vật"));
                return true;
            }
            case MessageTypes.SET_SHORTCUT_REQ:
                if (s.hero != null) {
                    place(s.hero).shortcuts = in.bytes();
                    GameServerStandIn.log(s.name + ": shortcuts kept");
                }
                return true;
            case MessageTypes.QUERY_SHORTCUT_REQ:
                s.send(s.reply(MessageTypes.QUERY_SHORTCUT_RES, seq).bytes(s.hero != null ? place(s.hero).shortcuts : new byte[0]));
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
                } else if (row == DROP) {
                    // the stand-in drops the game link: it goes silent (a closed one would end the
                    // game); the client reconnects when it has heard nothing for a minute
                    // (PLAYER_RECONN_REQ, another session), then this one closes
                    GameServerStandIn.log(s.name + ": link dropped");
                    try {
                        Thread.sleep(70000);
                    } catch (InterruptedException e) {
                        // closes now
                    }
                    s.hero = null;
                    s.socket.close();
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

    /**
     * A hit on the monster of the hero's map: its hp falls (damage text, HUD); at 0 it dies, the
     * hero gains exp (each 100 a level, which raises the skills), the corpse holds gold and an
     * item, and it comes back RESPAWN ms after, once the loot is taken. Alive, it strikes back; at
     * 0 hp the hero dies.
     */
    private static void attack(final GameServerStandIn.Session s, final Place p, final int target, int skill) throws IOException {
        final Object[] m = monster(p);
        if (target != num(m, 1) || p.monsterHp == 0) {
            return;
        }
        if (p.monsterHp < 0) {
            p.monsterHp = num(m, 3);
        }
        int damage = skill == 100 ? 8 : 8 + 4 * skill;
        p.monsterHp = Math.max(0, p.monsterHp - damage);
        s.send(s.push(MessageTypes.NOTIFY_EVENT_REQ).b(1).i(target).b(7).i(damage));
        PacketBuilder.Out o = change(s.push(MessageTypes.AROUND_CHANGE_REQ), p.monsterHp > 0 ? 1 : 2)
                .b(1).i(target).b(0).b(1).bytes(hp(p.monsterHp));
        if (p.monsterHp > 0) {
            s.send(o);
            int strike = num(m, 4);
            p.hp = Math.max(0, p.hp - strike);
            s.send(s.push(MessageTypes.NOTIFY_EVENT_REQ).b(0).i(s.hero.id).b(7).i(strike));
            s.send(change(s.push(MessageTypes.AROUND_CHANGE_REQ), 1).b(0).i(s.hero.id).b(0).b(1).bytes(hp(p.hp)));
            if (p.hp == 0) {
                GameServerStandIn.log(s.name + ": the hero died");
                s.send(s.push(MessageTypes.PLAYER_DEAD_REQ).i(50));
            }
            return;
        }
        s.send(o.b(1).i(target).b(41).b(6).bytes(new byte[] {1}));
        GameServerStandIn.log(s.name + ": killed " + target);
        p.gold = num(m, 6);
        p.item = true;
        s.send(s.push(MessageTypes.NOTIFY_FLOPAVAILABLE_REQ).ints(new int[] {target}).h(1).z(true));
        gain(s, num(m, 5));
        QuestAnswers.killed(s, target);
        new Thread(new Runnable() {
            public void run() {
                try {
                    // once the loot is taken, or at the latest after a minute
                    for (int t = 0; t < RESPAWN || (p.gold > 0 || p.item) && t < 60000; t += 1000) {
                        Thread.sleep(1000);
                    }
                    if (p.monsterHp == 0 && monster(p) == m) {
                        p.monsterHp = -1;
                        p.gold = 0;
                        p.item = false;
                        // leaves and comes back in one change: a fresh unit
                        PacketBuilder.Out o = s.push(MessageTypes.AROUND_CHANGE_REQ).h(0).h(1);
                        monsterUnit(o, m);
                        s.send(o.h(0).h(0).h(1).i(target).h(0).h(0).h(0).h(0).h(0).h(0));
                    }
                } catch (Exception e) {
                    // the hero left
                }
            }
        }, "respawn").start();
    }

    /** The hero gains exp (shown over it), each 100 a level, which raises the skills. */
    static void gain(GameServerStandIn.Session s, int exp) throws IOException {
        Place p = place(s.hero);
        p.exp += exp;
        s.send(s.push(MessageTypes.NOTIFY_EVENT_REQ).b(0).i(s.hero.id).b(20).i(exp));
        PacketBuilder.Out self = s.push(MessageTypes.NOTIFY_SELFCHANGE_REQ);
        if (p.exp >= 100) {
            p.exp -= 100;
            s.hero.level++;
            for (int i = 0; i < p.skills.length; i++) {
                p.skills[i] = (byte) Math.min(10, p.skills[i] + 1);
            }
            s.send(change(s.push(MessageTypes.AROUND_CHANGE_REQ), 1).b(0).i(s.hero.id).b(3).b(0).bytes(new byte[] {(byte) s.hero.level}));
            s.send(self.h(2).b(0).i(0).b(3).b(2).bytes(exp(p.exp)).b(0).i(0).b(33).b(7).bytes(p.skills));
        } else {
            s.send(self.h(1).b(0).i(0).b(3).b(2).bytes(exp(p.exp)));
        }
    }

    /** An AROUND_CHANGE_REQ with no units and n property changes to follow. */
    static PacketBuilder.Out change(PacketBuilder.Out o, int n) {
        return o.h(0).h(0).h(0).h(0).h(0).h(0).h(0).h(n);
    }

    static byte[] hp(int hp) {
        return new byte[] {(byte) (hp >> 8), (byte) hp};
    }

    static byte[] exp(int exp) {
        return new byte[] {(byte) (exp >> 24), (byte) (exp >> 16), (byte) (exp >> 8), (byte) exp};
    }

    /** The elder's window with its options. */
    private static PacketBuilder.Out npcWindow(GameServerStandIn.Session s, PacketBuilder.Out o) {
        window(o, NPC, "Chào " + (s.hero != null ? s.hero.name : "") + ", làng ta cần người giúp.", 15);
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
        option(o, "Nhận nhiệm vụ", 3, 12);
        // the crafting entries (CraftAnswers: rows SYNTHESIS and COMPOSE are its server options)
        option(o, "Khoan trang bị", 3, 5);
        option(o, "Tổng hợp trang bị", 1, 0);
        option(o, "Hợp thành vật phẩm", 1, 0);
        return option(o, "Ngắt kết nối (thử)", 1, 0);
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
     * The units about the hero (Actor.handleEvent: 22 name, 3 level, 0 hp (a unit without is
     * dead), 36 max hp, 34 type 0 monster / 1 NPC or resource, 37 map mode 1 = not hostile, 25 code 9 = gathered, 41 usable)
     * and the hero's skill levels (NOTIFY_SELFCHANGE 33).
     */
    static void surroundings(GameServerStandIn.Session s) throws IOException {
        Place p = s.hero != null ? place(s.hero) : new Place();
        s.send(s.push(MessageTypes.NOTIFY_SELFCHANGE_REQ).h(1).b(0).i(0).b(33).b(7).bytes(p.skills));
        int x = GameData.TILE * GameData.MAP_TILES / 2 - GameData.TILE;
        int y = x;
        boolean village = p.map.equals(GameData.MAP);
        PacketBuilder.Out o = s.push(MessageTypes.AROUND_CHANGE_REQ).h(0).h(village ? 3 : 1);
        monsterUnit(o, monster(p));
        if (village) {
            unit(o, NPC, x - 2 * GameData.TILE, y, "Trưởng làng", 4);
            GameServerStandIn.Session.property(o, 0, 1, hp(1));
            GameServerStandIn.Session.property(o, 34, 0, new byte[] {1});
            GameServerStandIn.Session.property(o, 37, 0, new byte[] {1});
            unit(o, HERB, x + 2 * GameData.TILE, y - 2 * GameData.TILE, "Cây thuốc", 6);
            GameServerStandIn.Session.property(o, 0, 1, hp(1));
            GameServerStandIn.Session.property(o, 34, 0, new byte[] {1});
            GameServerStandIn.Session.property(o, 25, 0, new byte[] {9});
            GameServerStandIn.Session.property(o, 37, 0, new byte[] {1});
            GameServerStandIn.Session.property(o, 41, 6, new byte[] {1});
        }
        // the same units leave first, so that those the client still holds (a reconnect on the
        // same map) come back fresh
        o.h(0).h(0).h(village ? 3 : 1).i(num(monster(p), 1)).h(0).h(0).h(0);
        if (village) {
            o.i(NPC).h(0).h(0).h(0).i(HERB).h(0).h(0).h(0);
        }
        s.send(o.h(0).h(0).h(0));
    }

    /** The monster of a map, with full hp. */
    private static void monsterUnit(PacketBuilder.Out o, Object[] m) {
        int x = GameData.TILE * GameData.MAP_TILES / 2 - GameData.TILE;
        unit(o, num(m, 1), x + 3 * GameData.TILE, x + GameData.TILE, (String) m[2], 5);
        GameServerStandIn.Session.property(o, 3, 0, new byte[] {(byte) (num(m, 1) - MONSTER + 1)});
        GameServerStandIn.Session.property(o, 0, 1, hp(num(m, 3)));
        GameServerStandIn.Session.property(o, 36, 1, hp(num(m, 3)));
        GameServerStandIn.Session.property(o, 34, 0, new byte[] {0});
    }

    /** A unit's id, place, property count and name. */
    private static void unit(PacketBuilder.Out o, int id, int x, int y, String name, int properties) {
        o.i(id).h(x).h(y).h(properties);
        GameServerStandIn.Session.property(o, 22, 5, name.getBytes(StandardCharsets.UTF_8));
    }
}
