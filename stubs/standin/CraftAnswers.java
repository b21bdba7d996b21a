package standin;

import java.io.IOException;
import java.util.Hashtable;

import unnamed.MessageDecoder;
import unnamed.MessageTypes;
import unnamed.PacketBuilder;

/**
 * Part of the stand-in for the game's servers (see GameServerStandIn): the crafting jobs. Each
 * takes its inputs from the bag and its gold (Bag), names its needs and cost in its answer and
 * puts its result in the bag: upgrade (a stone), drill (ore: one more hole), gem inlay and removal
 * (a gem into a hole and back), synthesis (the piece and ore: a new piece one level up), reforge
 * (new attributes) and compose (two ore: a stone). Upgrade and drill are the client's own windows
 * (the elder's local functions, NpcWindow), inlay and reforge the bag's; the elder's server
 * options SYNTHESIS and COMPOSE open the other two. Kept per piece of equipment (by uid): its
 * level, its holes with their gems, how often it was reforged. Requests on items the stand-in did
 * not make are left unanswered.
 */
final class CraftAnswers {
    /** Gold each job costs. */
    static final int UPGRADE_COST = 100, DRILL_COST = 50, SYNTHESIS_COST = 200, REFORGE_COST = 100, COMPOSE_COST = 50;
    /** Ore a synthesis takes; inputs of a compose; holes a piece can have (it starts with one). */
    static final int SYNTHESIS_ORE = 2, COMPOSE_INPUTS = 2, MAX_HOLES = 3;
    /** The elder's option rows (WorldAnswers.npcWindow) that open the synthesis and the compose. */
    static final int SYNTHESIS = 12, COMPOSE = 13;

    /** uid (Long) -> Equip */
    private static final Hashtable equips = new Hashtable();
    /** hero id -> the Bag.Item the compose shown will make */
    private static final Hashtable composing = new Hashtable();

    private CraftAnswers() {
    }

    /** What the crafting jobs have done to a piece of equipment. */
    private static final class Equip {
        int level;
        int reforged;
        /** the gem in each hole, or null */
        Bag.Item[] holes = new Bag.Item[1];
    }

    /** Answers a request of this group; false leaves it to the others. */
    static boolean handle(GameServerStandIn.Session s, int type, int seq, MessageDecoder.In in) throws IOException {
        GameServerStandIn.Hero hero = s.hero;
        if (hero == null) {
            return false;
        }
        switch (type) {
            case MessageTypes.WINDOW_OPTION_REQ: {
                int npc = in.i();
                int window = in.i();
                int row = in.i();
                if (npc != WorldAnswers.NPC || window != WorldAnswers.NPC || row != SYNTHESIS && row != COMPOSE) {
                    return false;
                }
                if (row == COMPOSE) {
                    // the compose window takes ore (category 0) only: gems, stones, equipment and
                    // potions (ItemAnswers.CATEGORY) are excluded
                    s.send(s.push(MessageTypes.OPEN_ARTICLE_COMPOSE_RES).bytes(new byte[] {1, 2, 4, 5}));
                } else {
                    Bag.Item piece = first(hero, Bag.WEAPON);
                    piece = piece != null ? piece : first(hero, Bag.ARMOUR);
                    if (piece == null) {
                        ItemAnswers.say(s, "Không có trang bị trong ba lô");
                    } else {
                        int level = equip(piece.uid).level;
                        int ore = count(hero, Bag.MATERIAL);
                        s.send(s.push(MessageTypes.EQUIPMENT_COMPOUND_PREPARE_REQ).l(piece.uid)
                                .s(ItemAnswers.NAMES[piece.article] + " +" + level + " -> +" + (level + 1))
                                .longs(new long[] {sample(hero, Bag.MATERIAL).uid}).ints(new int[] {SYNTHESIS_ORE})
                                .ints(new int[] {ore}).i(SYNTHESIS_COST).z(ore >= SYNTHESIS_ORE && hero.gold >= SYNTHESIS_COST));
                    }
                }
                return true;
            }
            case MessageTypes.QUERY_EQUIPMENT_UPGRADE_REQ: {
                long uid = in.l();
                Bag.Item piece = equipment(uid);
                if (piece == null) {
                    return false;
                }
                int level = equip(uid).level;
                s.send(s.reply(MessageTypes.QUERY_EQUIPMENT_UPGRADE_RES, seq).b(0).s("").l(uid).i(UPGRADE_COST).i(level)
                        .s(ItemAnswers.NAMES[piece.article] + " +" + level).i((int) sample(hero, Bag.STONE).uid).i(1)
                        .strs(new String[] {"+" + level + " -> +" + (level + 1), "Phí: " + UPGRADE_COST + " vàng"}));
                return true;
            }
            case MessageTypes.EQUIPMENT_UPGRADE_REQ: {
                long uid = in.l();
                if (equipment(uid) == null) {
                    return false;
                }
                PacketBuilder.Out o = s.reply(MessageTypes.EQUIPMENT_UPGRADE_RES, seq);
                if (count(hero, Bag.STONE) < 1 || !Bag.gold(s.server, hero, -UPGRADE_COST)) {
                    s.send(o.b(2).s("Thiếu " + ItemAnswers.NAMES[Bag.STONE] + " hoặc vàng").l(uid).i(0));
                } else {
                    take(s, hero, Bag.STONE, 1);
                    Equip e = equip(uid);
                    e.level++;
                    s.send(o.b(0).s("Nâng cấp thành công: +" + e.level).l(uid).i(Math.min(e.level, 4)));
                }
                return true;
            }
            case MessageTypes.EQUIPMENT_DRILL_REQ: {
                long uid = in.l();
                byte op = in.b();
                int ore = in.i();
                int slot = in.i();
                if (equipment(uid) == null || op != 0 && op != 1) {
                    return false;
                }
                Equip e = equip(uid);
                String msg = "";
                // result 3 shows the piece, 0 a hole drilled, 1 a message
                int result = op == 0 ? 3 : 1;
                if (op == 1) {
                    if (e.holes.length >= MAX_HOLES) {
                        msg = "Đã đủ " + MAX_HOLES + " lỗ";
                    } else if (count(hero, Bag.MATERIAL) < ore || !Bag.gold(s.server, hero, -DRILL_COST)) {
                        msg = "Thiếu " + ItemAnswers.NAMES[Bag.MATERIAL] + " hoặc vàng";
                    } else {
                        take(s, hero, Bag.MATERIAL, ore);
                        Bag.Item[] holes = new Bag.Item[e.holes.length + 1];
                        System.arraycopy(e.holes, 0, holes, 0, e.holes.length);
                        e.holes = holes;
                        msg = "Khoan thành công: " + e.holes.length + " lỗ";
                        result = 0;
                    }
                }
                s.send(s.reply(MessageTypes.EQUIPMENT_DRILL_RES, seq).b(result).b(op == 0 ? 0 : 1).s(msg).l(uid)
                        .longs(gems(e)).i(MAX_HOLES - e.holes.length).i(0).s(ItemAnswers.NAMES[Bag.MATERIAL]).i(1)
                        .strs(new String[] {"1 " + ItemAnswers.NAMES[Bag.MATERIAL] + " = 1 lỗ"}).i(DRILL_COST).i(slot));
                return true;
            }
            case MessageTypes.QUERY_EQUIPMENT_INLAY_REQ:
                return inlay(s, seq, in.l(), -1, 0);
            case MessageTypes.EQUIPMENT_INLAY_REQ: {
                long uid = in.l();
                int hole = in.b();
                return inlay(s, seq, uid, hole, in.l());
            }
            case MessageTypes.EQUIPMENT_GEM_REMOVE_REQ: {
                long uid = in.l();
                return inlay(s, seq, uid, in.b(), -1);
            }
            case MessageTypes.EQUIPMENT_COMPOUND_REQ: {
                long uid = in.l();
                Bag.Item piece = equipment(uid);
                if (piece == null) {
                    return false;
                }
                PacketBuilder.Out o = s.reply(MessageTypes.EQUIPMENT_COMPOUND_RES, seq);
                if (!hero.bag.contains(piece) || count(hero, Bag.MATERIAL) < SYNTHESIS_ORE
                        || !Bag.gold(s.server, hero, -SYNTHESIS_COST)) {
                    s.send(o.b(1).s("Chất liệu thiếu hụt"));
                } else {
                    take(s, hero, Bag.MATERIAL, SYNTHESIS_ORE);
                    Bag.take(s.server, hero, uid, 1);
                    equip(Bag.give(s.server, hero, piece.article, 1).uid).level = equip(uid).level + 1;
                    s.send(o.b(0).s(""));
                }
                return true;
            }
            case MessageTypes.EQUIPMENT_RESET_REQ: {
                int slot = in.i();
                in.b();
                long uid = in.l();
                Bag.Item piece = equipment(uid);
                if (piece == null) {
                    return false;
                }
                Equip e = equip(uid);
                String text = "Thiếu vàng";
                if (Bag.gold(s.server, hero, -REFORGE_COST)) {
                    e.reforged++;
                    text = "Lần " + e.reforged + ": công +" + (3 + 2 * (e.reforged % 4));
                }
                s.send(s.reply(MessageTypes.EQUIPMENT_RESET_RES, seq).i(slot).l(uid).s(ItemAnswers.NAMES[piece.article])
                        .s(text + "\nPhí: " + REFORGE_COST + " vàng, còn " + hero.gold));
                return true;
            }
            case MessageTypes.INSERT_ARTICLE_COMPOSE_REQ: {
                in.i();
                Bag.Item input = Bag.find(in.l());
                if (input == null) {
                    return false;
                }
                // the compose shows the stack it will make, not yet in the bag
                Bag.Item made = Bag.make(input.article == Bag.MATERIAL ? Bag.STONE : input.article, 1);
                composing.put(Integer.valueOf(hero.id), made);
                String name = ItemAnswers.NAMES[input.article];
                s.send(s.reply(MessageTypes.INSERT_ARTICLE_COMPOSE_RES, seq).l(made.uid).i(COMPOSE_COST).i(COMPOSE_INPUTS)
                        .strs(new String[] {"1/" + COMPOSE_INPUTS + " " + name, COMPOSE_INPUTS + "/" + COMPOSE_INPUTS + " " + name}));
                return true;
            }
            case MessageTypes.ARTICLE_COMPOSE_REQ: {
                in.ints();
                long[] uids = in.longs();
                Bag.Item input = uids.length > 0 ? Bag.find(uids[0]) : null;
                Bag.Item made = (Bag.Item) composing.remove(Integer.valueOf(hero.id));
                if (input == null || made == null) {
                    return false;
                }
                int placed = 0;
                for (int i = 0; i < uids.length; i++) {
                    placed += uids[i] == input.uid ? 1 : 0;
                }
                if (placed == COMPOSE_INPUTS && count(hero, input.article) >= placed && Bag.gold(s.server, hero, -COMPOSE_COST)) {
                    take(s, hero, input.article, placed);
                    Bag.put(s.server, hero, made);
                    ItemAnswers.say(s, "Hợp thành: " + ItemAnswers.NAMES[made.article]);
                } else {
                    ItemAnswers.say(s, "Cần " + COMPOSE_INPUTS + " " + ItemAnswers.NAMES[input.article] + " và " + COMPOSE_COST + " vàng");
                }
                s.send(s.reply(MessageTypes.ARTICLE_COMPOSE_RES, seq));
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * Puts gem in a hole of the piece uid (gem -1: takes the hole's gem out to the bag; hole -1:
     * neither) and answers with its holes, as QUERY_EQUIPMENT_INLAY_RES.
     */
    private static boolean inlay(GameServerStandIn.Session s, int seq, long uid, int hole, long gem) throws IOException {
        if (equipment(uid) == null) {
            return false;
        }
        Equip e = equip(uid);
        if (hole >= 0 && hole < e.holes.length) {
            if (gem == -1 && e.holes[hole] != null) {
                Bag.put(s.server, s.hero, e.holes[hole]);
                e.holes[hole] = null;
            } else if (gem != -1 && e.holes[hole] == null) {
                e.holes[hole] = Bag.take(s.server, s.hero, gem, 1);
            }
        }
        String[] text = new String[e.holes.length + 1];
        for (int i = 0; i < e.holes.length; i++) {
            text[i] = "Lỗ " + (i + 1) + ": " + (e.holes[i] == null ? "trống" : ItemAnswers.NAMES[e.holes[i].article]);
        }
        text[e.holes.length] = "Chọn ngọc để khảm, lỗ có ngọc để tháo";
        s.send(s.reply(MessageTypes.QUERY_EQUIPMENT_INLAY_RES, seq).l(uid).b(e.holes.length).longs(gems(e)).strs(text));
        return true;
    }

    /** The gem uid in each hole, 0 for an empty one. */
    private static long[] gems(Equip e) {
        long[] ids = new long[e.holes.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = e.holes[i] == null ? 0 : e.holes[i].uid;
        }
        return ids;
    }

    private static synchronized Equip equip(long uid) {
        Equip e = (Equip) equips.get(Long.valueOf(uid));
        if (e == null) {
            equips.put(Long.valueOf(uid), e = new Equip());
        }
        return e;
    }

    /** The weapon or armour the stand-in made with this uid, or null. */
    private static Bag.Item equipment(long uid) {
        Bag.Item item = Bag.find(uid);
        return item != null && (item.article == Bag.WEAPON || item.article == Bag.ARMOUR) ? item : null;
    }

    /** The first stack of an article in the bag, or null. */
    private static Bag.Item first(GameServerStandIn.Hero hero, int article) {
        for (int i = 0; i < hero.bag.size(); i++) {
            Bag.Item item = (Bag.Item) hero.bag.elementAt(i);
            if (item.article == article) {
                return item;
            }
        }
        return null;
    }

    /** A stack of an article to show as a need: the bag's, else a new one in no bag. */
    private static Bag.Item sample(GameServerStandIn.Hero hero, int article) {
        Bag.Item item = first(hero, article);
        return item != null ? item : Bag.make(article, 1);
    }

    private static int count(GameServerStandIn.Hero hero, int article) {
        int n = 0;
        for (int i = 0; i < hero.bag.size(); i++) {
            Bag.Item item = (Bag.Item) hero.bag.elementAt(i);
            n += item.article == article ? item.count : 0;
        }
        return n;
    }

    /** Takes n of an article out of the bag, from its stacks in bag order. */
    private static void take(GameServerStandIn.Session s, GameServerStandIn.Hero hero, int article, int n) {
        for (Bag.Item item; n > 0 && (item = first(hero, article)) != null;) {
            int k = Math.min(n, item.count);
            Bag.take(s.server, hero, item.uid, k);
            n -= k;
        }
    }
}
