package standin;

import java.io.IOException;
import java.util.Hashtable;

import unnamed.MessageDecoder;
import unnamed.MessageTypes;
import unnamed.PacketBuilder;

/**
 * Part of the stand-in for the game's servers (see GameServerStandIn): the bag, shop, depot and
 * repair jobs. Serves the article definitions and texts of the plain goods (Bag's articles), a new
 * hero's first items (on its first bag query), using, equipping, taking off, discarding and sorting
 * bag items, the shops of the main menu's shop entries and their buying and selling, the depot and
 * the repair of worn equipment.
 */
final class ItemAnswers {
    /** By article (Bag's ids, index 0 unused): name, buying price, selling price. */
    static final String[] NAMES = {"", "Bình máu", "Kiếm sắt", "Áo giáp da", "Ngọc đỏ", "Đá nâng cấp", "Quặng sắt"};
    static final int[] BUY = {0, 10, 100, 80, 50, 30, 5};
    static final int[] SELL = {0, 5, 50, 40, 20, 10, 2};
    /** By article: the item category (Item.CATEGORY_NAMES) and the equipment slot (-1 = not worn). */
    private static final int[] CATEGORY = {0, 5, 4, 4, 1, 2, 0};
    private static final int[] WORN_SLOT = {-1, -1, 3, 4, -1, -1, -1};
    private static final String[] TEXTS = {"", "Hồi 50 máu.", "Vũ khí: công +10.", "Giáp: thủ +8.",
            "Ngọc khảm vào trang bị.", "Đá dùng để nâng cấp trang bị.", "Nguyên liệu rèn đúc."};
    /** Price of repairing a worn piece of equipment. */
    static final int REPAIR = 30;
    /** The HP a potion gives back. */
    private static final int HEAL = 50;

    /** hero id -> Bag.Item[9]: the equipment worn */
    private static final Hashtable equipment = new Hashtable();
    /** hero id -> Boolean.TRUE: the heroes given their first items */
    private static final Hashtable started = new Hashtable();
    /** uid -> Boolean.TRUE: the worn-out equipment (it needs repair) */
    private static final Hashtable wornOut = new Hashtable();

    private ItemAnswers() {
    }

    /** Answers a request of this group; false leaves it to the others. */
    static boolean handle(GameServerStandIn.Session s, int type, int seq, MessageDecoder.In in) throws IOException {
        GameServerStandIn.Hero hero = s.hero;
        if (hero == null) {
            return false;
        }
        switch (type) {
            case MessageTypes.QUERY_KNAPSACK_REQ:
                synchronized (started) {
                    if (started.put(Integer.valueOf(hero.id), Boolean.TRUE) == null) {
                        // a new hero's first items, in its bag before the client shows it
                        int[] start = {Bag.POTION, 5, Bag.WEAPON, 1, Bag.ARMOUR, 1, Bag.GEM, 2, Bag.STONE, 3, Bag.MATERIAL, 10};
                        for (int i = 0; i < start.length; i += 2) {
                            Bag.Item item = Bag.make(start[i], start[i + 1]);
                            hero.bag.addElement(item);
                            if (item.article == Bag.ARMOUR) {
                                wornOut.put(Long.valueOf(item.uid), Boolean.TRUE);
                            }
                        }
                    }
                }
                // no cooldown entries
                s.send(Bag.list(s.reply(MessageTypes.QUERY_KNAPSACK_RES, seq), hero).h(0));
                return true;
            case MessageTypes.QUERY_EQUIPMENT_TABLE_REQ:
                s.send(equipmentTable(s.reply(MessageTypes.QUERY_EQUIPMENT_TABLE_RES, seq), hero));
                return true;
            case MessageTypes.QUERY_ARTICLE_REQ:
                s.send(articles(s.reply(MessageTypes.QUERY_ARTICLE_RES, seq), in.longs()));
                return true;
            case MessageTypes.QUERY_ARTICLE_INFO_REQ: {
                long uid = in.l();
                Bag.Item item = Bag.find(uid);
                if (item != null) {
                    s.send(s.reply(MessageTypes.QUERY_ARTICLE_INFO_RES, seq).l(uid).s(NAMES[item.article] + "\n"
                            + TEXTS[item.article] + (wornOut.get(Long.valueOf(uid)) != null ? "\nĐã hỏng, cần sửa." : "")
                            + "\nGiá bán " + SELL[item.article] + " vàng"));
                }
                return true;
            }
            case MessageTypes.KNAPSACK_OPERATE_REQ:
                operate(s, hero, in.b(), in.h());
                return true;
            case MessageTypes.KNAPSACK_SORT_REQ:
                Bag.sort(s.server, hero);
                return true;
            case MessageTypes.EQUIPMENT_TAKEOFF_REQ: {
                in.b();
                byte slot = in.b();
                Bag.Item[] worn = worn(hero);
                if (slot >= 0 && slot < worn.length && worn[slot] != null && hero.bag.size() < Bag.SLOTS) {
                    Bag.put(s.server, hero, worn[slot]);
                    worn[slot] = null;
                    s.send(equipmentTable(s.push(MessageTypes.QUERY_EQUIPMENT_TABLE_RES), hero));
                }
                return true;
            }
            default:
                return false;
        }
    }

    /** Use (0), equip (1) or discard (2) the item in a bag slot. */
    private static void operate(GameServerStandIn.Session s, GameServerStandIn.Hero hero, byte op, int slot) throws IOException {
        Bag.Item item = Bag.inSlot(hero, slot);
        if (item == null) {
            return;
        }
        if (op == 0 && item.article == Bag.POTION) {
            Bag.take(s.server, hero, item.uid, 1);
            // the heal shows as a green number over the hero
            s.send(s.push(MessageTypes.NOTIFY_EVENT_REQ).b(0).i(hero.id).b(5).i(HEAL));
            say(s, "Dùng " + NAMES[item.article] + ": +" + HEAL + " máu, còn " + item.count);
        } else if (op == 1 && WORN_SLOT[item.article] >= 0 && wornOut.get(Long.valueOf(item.uid)) == null) {
            Bag.Item[] worn = worn(hero);
            int at = WORN_SLOT[item.article];
            Bag.take(s.server, hero, item.uid, item.count);
            if (worn[at] != null) {
                Bag.put(s.server, hero, worn[at]);
            }
            worn[at] = item;
            s.send(equipmentTable(s.push(MessageTypes.QUERY_EQUIPMENT_TABLE_RES), hero));
        } else if (op == 2) {
            Bag.take(s.server, hero, item.uid, item.count);
            say(s, "Đã bỏ " + NAMES[item.article]);
        }
    }

    /** A line of the system channel in the hero's chat (ChatManager.sendSystemMessage's fields). */
    static void say(GameServerStandIn.Session s, String text) throws IOException {
        // PlayerData: channel 6, index, text, time, sender, start, count, label, end, slot;
        // ClientState: level, name, linked article (none); VersionedKey: key, task (none)
        s.send(s.push(MessageTypes.CHAT_MESSAGE_REQ).i(6).i(0).s(text).l(0).s("Hệ thống").l(0).i(0).s("").l(0).i(0)
                .i(0).s("").l(0).s("").l(-1));
    }

    private static Bag.Item[] worn(GameServerStandIn.Hero hero) {
        synchronized (equipment) {
            Bag.Item[] worn = (Bag.Item[]) equipment.get(Integer.valueOf(hero.id));
            if (worn == null) {
                equipment.put(Integer.valueOf(hero.id), worn = new Bag.Item[9]);
            }
            return worn;
        }
    }

    /** QUERY_EQUIPMENT_TABLE_RES: table 0, the body's nine slots (-1 = empty), no wings. */
    private static PacketBuilder.Out equipmentTable(PacketBuilder.Out o, GameServerStandIn.Hero hero) {
        Bag.Item[] worn = worn(hero);
        long[] ids = new long[worn.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = worn[i] == null ? -1 : worn[i].uid;
        }
        return o.b(0).longs(ids).longs(new long[0]);
    }

    /**
     * QUERY_ARTICLE_RES for the uids the stand-in made (others are left out): plain items, usable
     * ones (MenuEntry), equipment (StageCondition), each with the fields of MessageDecoder.readItem.
     */
    static PacketBuilder.Out articles(PacketBuilder.Out o, long[] uids) {
        Bag.Item[] items = new Bag.Item[uids.length];
        int[] kinds = new int[3];
        for (int i = 0; i < uids.length; i++) {
            items[i] = Bag.find(uids[i]);
            if (items[i] != null) {
                kinds[kind(items[i].article)]++;
            }
        }
        for (int k = 0; k < 3; k++) {
            o.h(kinds[k]);
            for (int i = 0; i < items.length; i++) {
                if (items[i] != null && kind(items[i].article) == k) {
                    int a = items[i].article;
                    // name, level, group, category, bound, stackable, icon, flags, selling price,
                    // tier, stack type, bind type, quality
                    o.l(items[i].uid).s(NAMES[a]).i(1).b(0).b(CATEGORY[a]).z(false).z(k != 2).i(0).b(0).i(SELL[a])
                            .b(0).b(0).b(0).b(1);
                    if (k == 1) {
                        // title, visible, level needed
                        o.s(NAMES[a]).z(true).i(0);
                    } else if (k == 2) {
                        // any career (list mode 1, target 3) from level 0; durability 0 = worn out;
                        // kind; repair price
                        boolean out = wornOut.get(Long.valueOf(items[i].uid)) != null;
                        o.b(0).b(3).i(0).b(out ? 0 : 1).b(0).b(1).i(out ? REPAIR : 0);
                    }
                }
            }
        }
        return o;
    }

    /** 0 plain item, 1 usable, 2 equipment. */
    private static int kind(int article) {
        return article == Bag.POTION ? 1 : WORN_SLOT[article] >= 0 ? 2 : 0;
    }
}
