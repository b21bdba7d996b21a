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
 * bag items, the shops of the main menu's shop entries and their buying and selling, the elder's
 * depot (and a guild member's guild depot) and the repair of worn equipment.
 */
final class ItemAnswers {
    /** By article (Bag's ids, index 0 unused): name, buying price, selling price. */
    static final String[] NAMES = {"", "Bình máu", "Kiếm sắt", "Áo giáp da", "Ngọc đỏ", "Đá nâng cấp", "Quặng sắt"};
    static final int[] BUY = {0, 10, 100, 80, 50, 30, 5};
    static final int[] SELL = {0, 5, 50, 40, 20, 10, 2};
    /** By article: the item category (Item.CATEGORY_NAMES) and the equipment slot (-1 = not worn). */
    private static final int[] CATEGORY = {0, 5, 4, 4, 1, 2, 0};
    private static final int[] WORN_SLOT = {-1, -1, 0, 3, -1, -1, -1};
    private static final String[] TEXTS = {"", "Hồi 50 máu.", "Vũ khí: công +10.", "Giáp: thủ +8.",
            "Ngọc khảm vào trang bị.", "Đá dùng để nâng cấp trang bị.", "Nguyên liệu rèn đúc."};
    /** Price of repairing a worn piece of equipment. */
    static final int REPAIR = 30;
    /** The HP a potion gives back. */
    private static final int HEAL = 50;

    /** The main menu's shop entries (SubMenuHandler), windows -100 .. -106. */
    private static final String[] MALLS = {"Phôi hàng đầu", "Mua hàng", "Khái quát cuộc sống", "Nâng cấp trang thiết bị",
            "Tài liệu lưu trữ", "Battlefield Store", "Lương lưu trữ"};
    /** The shops of the main menu's shop windows: names and, by shop, the articles on sale. */
    static final String[] SHOPS = {"Tạp hóa", "Vũ khí và giáp", "Đá quý"};
    private static final int[][] GOODS = {{Bag.POTION, Bag.MATERIAL}, {Bag.WEAPON, Bag.ARMOUR}, {Bag.GEM, Bag.STONE}};
    /** By article: the item the shops and task rewards show it by (made when first asked, in no bag) */
    private static final Bag.Item[] samples = new Bag.Item[NAMES.length];

    /** hero id -> Bag.Item[9]: the equipment worn */
    private static final Hashtable equipment = new Hashtable();
    /** hero id -> Boolean.TRUE: the heroes given their first items */
    private static final Hashtable started = new Hashtable();
    /** hero id -> Bag.Item[Bag.SLOTS]: the depot */
    private static final Hashtable depots = new Hashtable();
    /** TeamAnswers.Guild -> GuildDepot */
    private static final Hashtable guildDepots = new Hashtable();
    /** Slots of each tab of a guild depot. */
    private static final int GUILD_SLOTS = 14;
    /** The confirm prompt's id: which depot to open. */
    private static final int WHICH_DEPOT = -200;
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
                if (Bag.find(uid) != null) {
                    s.send(text(s.reply(MessageTypes.QUERY_ARTICLE_INFO_RES, seq), uid));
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
            case MessageTypes.QUERY_WINDOW_REQ: {
                // the shop entries of the main menu (Mua hàng .. Lương lưu trữ: windows -101 .. -106;
                // -100, Phôi hàng đầu, is the top-up window of the quick menu too: MarketAnswers)
                int window = in.i();
                if (window < -106 || window > -101) {
                    return false;
                }
                // window id, title, NPC (none), task ids off, text, default sizes, closes on a pick;
                // a row of type 1 per shop
                PacketBuilder.Out o = s.reply(MessageTypes.QUERY_WINDOW_RES, seq).i(window).s(MALLS[-100 - window]).i(0).z(false)
                        .s("Chọn một cửa hàng.").i(0).i(0).z(true).h(SHOPS.length);
                for (int i = 0; i < SHOPS.length; i++) {
                    o.i(0).s(SHOPS[i]).i(0xFFFFFF).b(1).i(0);
                }
                s.send(o);
                return true;
            }
            case MessageTypes.WINDOW_OPTION_REQ: {
                in.i();
                int window = in.i();
                int row = in.i();
                if (window == WorldAnswers.NPC && row == WorldAnswers.DEPOT) {
                    if (TeamAnswers.guildOf.get(Integer.valueOf(hero.id)) == null) {
                        s.send(depot(s.push(MessageTypes.WAREHOUSE_GET_RES), hero));
                    } else {
                        s.send(s.push(MessageTypes.CONFIRM_WINDOW_REQ).i(WHICH_DEPOT).s("Mở kho nào?").strs(new String[] {"Kho", "Bang Kho"}));
                    }
                    return true;
                }
                if (window < -106 || window > -101 || row < 0 || row >= SHOPS.length) {
                    return false;
                }
                s.send(shop(s.push(MessageTypes.SHOP_GET_RES), row));
                return true;
            }
            case MessageTypes.SHOP_BUY_REQ: {
                String name = in.s();
                int index = in.i();
                int count = in.i();
                int shop = shopNamed(name);
                if (shop < 0 || index < 0 || index >= GOODS[shop].length) {
                    return true;
                }
                int article = GOODS[shop][index];
                int stack = kind(article) == 2 ? 1 : count;
                String result;
                if (count < 1 || count > 99) {
                    result = "Số lượng 1~99";
                } else if (hero.bag.size() + count / stack > Bag.SLOTS) {
                    result = "Ba lô đã đầy";
                } else if (!Bag.gold(s.server, hero, -(long) BUY[article] * count)) {
                    result = "Không đủ vàng";
                } else {
                    for (int i = 0; i < count; i += stack) {
                        Bag.give(s.server, hero, article, stack);
                    }
                    result = "Đã mua " + count + ", -" + BUY[article] * count + " vàng";
                }
                s.send(s.reply(MessageTypes.SHOP_BUY_RES, seq).s(name).i(index).s(result));
                say(s, NAMES[article] + ": " + result);
                return true;
            }
            case MessageTypes.SHOP_SELL_REQ: {
                in.s();
                Bag.Item item = Bag.inSlot(hero, in.i());
                if (item != null && Bag.take(s.server, hero, item.uid, item.count) != null) {
                    Bag.gold(s.server, hero, (long) SELL[item.article] * item.count);
                    say(s, "Đã bán " + item.count + " " + NAMES[item.article] + ", +" + SELL[item.article] * item.count + " vàng");
                }
                return true;
            }
            case MessageTypes.WAREHOUSE_GETOUT_ARTICLE_REQ: {
                int slot = in.i();
                Bag.Item[] depot = depot(hero);
                String result = "";
                if (slot >= 0 && slot < depot.length && depot[slot] != null) {
                    if (hero.bag.size() >= Bag.SLOTS) {
                        result = "Ba lô đã đầy";
                    } else {
                        Bag.put(s.server, hero, depot[slot]);
                        result = "Đã lấy ra " + NAMES[depot[slot].article];
                        depot[slot] = null;
                        s.send(depot(s.push(MessageTypes.WAREHOUSE_CHANGE_REQ), hero));
                    }
                }
                s.send(s.reply(MessageTypes.WAREHOUSE_GETOUT_ARTICLE_RES, seq).s(result));
                return true;
            }
            case MessageTypes.WAREHOUSE_PUT_ARTICLE_REQ: {
                Bag.Item item = Bag.inSlot(hero, in.i());
                Bag.Item[] depot = depot(hero);
                int free = 0;
                while (free < depot.length && depot[free] != null) {
                    free++;
                }
                String result = "";
                if (item != null && free == depot.length) {
                    result = "Kho đã đầy";
                } else if (item != null && Bag.take(s.server, hero, item.uid, item.count) != null) {
                    depot[free] = item;
                    result = "Đã cất " + NAMES[item.article];
                    s.send(depot(s.push(MessageTypes.WAREHOUSE_CHANGE_REQ), hero));
                }
                s.send(s.reply(MessageTypes.WAREHOUSE_PUT_ARTICLE_RES, seq).s(result));
                return true;
            }
            case MessageTypes.WAREHOUSE_SORT_REQ:
                Bag.pack(depot(hero));
                s.send(depot(s.push(MessageTypes.WAREHOUSE_CHANGE_REQ), hero));
                return true;
            case MessageTypes.CONFIRM_WINDOW_RES: {
                byte button = in.b();
                if (in.i() != WHICH_DEPOT) {
                    return false;
                }
                s.send(button == 0 ? depot(s.push(MessageTypes.WAREHOUSE_GET_RES), hero) : guildDepot(s, hero));
                return true;
            }
            case MessageTypes.GANGWAREHOUSE_GET_REQ:
            case MessageTypes.GANGWAREHOUSE_INFO_REQ:
                s.send(guildDepot(s, hero));
                return true;
            case MessageTypes.GANGWAREHOUSE_GETOUT_REQ:
            case MessageTypes.GANGWAREHOUSE_PUT_REQ:
            case MessageTypes.GANGWAREHOUSE_SORT_REQ:
            case MessageTypes.GANGWAREHOUSE_DONATE_REQ:
            case MessageTypes.GANG_WARE_HOUSE_JOURNAL_REQ:
                guild(s, hero, type, in);
                return true;
            case MessageTypes.NPC_REPAIR_QUERY_REQ:
                s.send(repairPrices(s.reply(MessageTypes.NPC_REPAIR_QUERY_RES, seq), hero));
                return true;
            case MessageTypes.NPC_REPAIR_REPAIR_REQ: {
                // mode 0 = the one article, else all worn equipment
                byte mode = in.b();
                long uid = in.l();
                Bag.Item item = Bag.find(uid);
                if (mode == 0 && item != null && wornOut.get(Long.valueOf(uid)) == null) {
                    say(s, NAMES[item.article] + " không cần sửa");
                }
                for (java.util.Enumeration e = ((Hashtable) wornOut.clone()).keys(); e.hasMoreElements();) {
                    Long worn = (Long) e.nextElement();
                    if ((mode != 0 || worn.longValue() == uid) && owns(hero, worn.longValue())) {
                        if (!Bag.gold(s.server, hero, -REPAIR)) {
                            say(s, "Không đủ vàng để sửa");
                            break;
                        }
                        wornOut.remove(worn);
                        // durability back (not 0 = usable), the new price and text
                        s.send(s.push(MessageTypes.NOTIFY_DURABILITY_CHANGE_REQ).longs(new long[] {worn.longValue()})
                                .bytes(new byte[] {1}));
                        s.send(text(s.push(MessageTypes.QUERY_ARTICLE_INFO_RES), worn.longValue()));
                        say(s, "Đã sửa " + NAMES[Bag.find(worn.longValue()).article] + ", -" + REPAIR + " vàng");
                    }
                }
                s.send(repairPrices(s.push(MessageTypes.NPC_REPAIR_QUERY_RES), hero));
                s.send(s.reply(MessageTypes.NPC_REPAIR_REPAIR_RES, seq));
                return true;
            }
            default:
                return false;
        }
    }

    /** A guild's depot: three tabs, the funds, the journal (newest first). */
    private static final class GuildDepot {
        final Bag.Item[][] tabs = new Bag.Item[3][GUILD_SLOTS];
        long funds;
        final java.util.Vector journal = new java.util.Vector();
    }

    /** The guild depot's requests: take out, put in, sort (a tab), donate gold, the journal's pages. */
    private static void guild(GameServerStandIn.Session s, GameServerStandIn.Hero hero, int type, MessageDecoder.In in)
            throws IOException {
        TeamAnswers.Guild g = (TeamAnswers.Guild) TeamAnswers.guildOf.get(Integer.valueOf(hero.id));
        if (g == null) {
            say(s, "Bạn chưa có bang");
            return;
        }
        synchronized (guildDepots) {
            GuildDepot d = guildDepot(g);
            if (type == MessageTypes.GANGWAREHOUSE_DONATE_REQ) {
                in.b();
                long amount = in.l();
                if (amount > 0 && Bag.gold(s.server, hero, -amount)) {
                    d.funds += amount;
                    d.journal.insertElementAt(hero.name + " góp " + amount + " vàng", 0);
                } else {
                    say(s, "Không đủ vàng");
                }
            } else if (type == MessageTypes.GANG_WARE_HOUSE_JOURNAL_REQ) {
                // tab, first line, lines
                in.b();
                int first = in.i();
                int rows = in.i();
                String[] lines = new String[Math.max(0, Math.min(rows, d.journal.size() - first))];
                for (int i = 0; i < lines.length; i++) {
                    lines[i] = (String) d.journal.elementAt(first + i);
                }
                s.send(s.push(MessageTypes.GANG_WARE_HOUSE_JOURNAL_RES).i(d.journal.size()).strs(lines));
                return;
            } else {
                byte tab = in.b();
                Bag.Item[] slots = d.tabs[tab < 0 || tab > 2 ? 0 : tab];
                if (type == MessageTypes.GANGWAREHOUSE_SORT_REQ) {
                    Bag.pack(slots);
                } else if (type == MessageTypes.GANGWAREHOUSE_GETOUT_REQ) {
                    int slot = in.i();
                    if (slot >= 0 && slot < slots.length && slots[slot] != null && hero.bag.size() < Bag.SLOTS) {
                        Bag.put(s.server, hero, slots[slot]);
                        d.journal.insertElementAt(hero.name + " lấy " + NAMES[slots[slot].article], 0);
                        slots[slot] = null;
                    }
                } else {
                    Bag.Item item = Bag.inSlot(hero, in.i());
                    int free = 0;
                    while (free < slots.length && slots[free] != null) {
                        free++;
                    }
                    if (item != null && free < slots.length && Bag.take(s.server, hero, item.uid, item.count) != null) {
                        slots[free] = item;
                        d.journal.insertElementAt(hero.name + " gửi " + NAMES[item.article], 0);
                    }
                }
            }
        }
        s.send(guildDepot(s, hero));
    }

    private static GuildDepot guildDepot(TeamAnswers.Guild g) {
        synchronized (guildDepots) {
            GuildDepot d = (GuildDepot) guildDepots.get(g);
            if (d == null) {
                guildDepots.put(g, d = new GuildDepot());
            }
            return d;
        }
    }

    /** GANGWAREHOUSE_GET_RES of the hero's guild: the three tabs' uids and counts, funds, 1 gold = 1 fund, guild level 1. */
    private static PacketBuilder.Out guildDepot(GameServerStandIn.Session s, GameServerStandIn.Hero hero) {
        TeamAnswers.Guild g = (TeamAnswers.Guild) TeamAnswers.guildOf.get(Integer.valueOf(hero.id));
        PacketBuilder.Out o = s.push(MessageTypes.GANGWAREHOUSE_GET_RES);
        GuildDepot d = g == null ? new GuildDepot() : guildDepot(g);
        synchronized (guildDepots) {
            for (int t = 0; t < 3; t++) {
                o.longs(uids(d.tabs[t]));
            }
            for (int t = 0; t < 3; t++) {
                o.ints(counts(d.tabs[t]));
            }
            return o.l(d.funds).i(1).i(1);
        }
    }

    private static long[] uids(Bag.Item[] slots) {
        long[] uids = new long[slots.length];
        for (int i = 0; i < slots.length; i++) {
            uids[i] = slots[i] == null ? -1 : slots[i].uid;
        }
        return uids;
    }

    private static int[] counts(Bag.Item[] slots) {
        int[] counts = new int[slots.length];
        for (int i = 0; i < slots.length; i++) {
            counts[i] = slots[i] == null ? 0 : slots[i].count;
        }
        return counts;
    }

    /** The depot's slots (WAREHOUSE_GET_RES, WAREHOUSE_CHANGE_REQ): uids (-1 = empty) and counts. */
    private static PacketBuilder.Out depot(PacketBuilder.Out o, GameServerStandIn.Hero hero) {
        return o.longs(uids(depot(hero))).ints(counts(depot(hero)));
    }

    private static Bag.Item[] depot(GameServerStandIn.Hero hero) {
        synchronized (depots) {
            Bag.Item[] depot = (Bag.Item[]) depots.get(Integer.valueOf(hero.id));
            if (depot == null) {
                depots.put(Integer.valueOf(hero.id), depot = new Bag.Item[Bag.SLOTS]);
            }
            return depot;
        }
    }

    /** NPC_REPAIR_QUERY_RES: the hero's equipment, in the bag and worn, with its repair price. */
    private static PacketBuilder.Out repairPrices(PacketBuilder.Out o, GameServerStandIn.Hero hero) {
        java.util.Vector all = (java.util.Vector) hero.bag.clone();
        Bag.Item[] worn = worn(hero);
        for (int i = 0; i < worn.length; i++) {
            if (worn[i] != null) {
                all.addElement(worn[i]);
            }
        }
        int n = 0;
        long[] uids = new long[all.size()];
        int[] prices = new int[all.size()];
        for (int i = 0; i < all.size(); i++) {
            Bag.Item item = (Bag.Item) all.elementAt(i);
            if (kind(item.article) == 2) {
                uids[n] = item.uid;
                prices[n++] = wornOut.get(Long.valueOf(item.uid)) != null ? REPAIR : 0;
            }
        }
        long[] u = new long[n];
        int[] p = new int[n];
        System.arraycopy(uids, 0, u, 0, n);
        System.arraycopy(prices, 0, p, 0, n);
        return o.longs(u).ints(p);
    }

    /** Whether the article is in the hero's bag or worn by it. */
    private static boolean owns(GameServerStandIn.Hero hero, long uid) {
        Bag.Item item = Bag.find(uid);
        return hero.bag.contains(item) || java.util.Arrays.asList(worn(hero)).contains(item);
    }

    /** SHOP_GET_RES of a shop: its name, then each article at its gold price. */
    static PacketBuilder.Out shop(PacketBuilder.Out o, int shop) {
        o.s(SHOPS[shop]).h(GOODS[shop].length);
        for (int i = 0; i < GOODS[shop].length; i++) {
            int a = GOODS[shop][i];
            // article, extra line, level, paid in gold (0), the price, other prices, no reputation
            // needed, label, tooltip, icon, can be bought
            o.l(sample(a).uid).s("").i(1).i(0).i(BUY[a]).i(0).i(0).z(false).s("").s("").s("").z(true);
        }
        return o;
    }

    /** The item that shows an article (samples). */
    static Bag.Item sample(int article) {
        synchronized (samples) {
            if (samples[article] == null) {
                samples[article] = Bag.make(article, 1);
            }
            return samples[article];
        }
    }

    private static int shopNamed(String name) {
        for (int i = 0; i < SHOPS.length; i++) {
            if (SHOPS[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** QUERY_ARTICLE_INFO_RES of an article: its name, what it does, its state, its selling price. */
    private static PacketBuilder.Out text(PacketBuilder.Out o, long uid) {
        int a = Bag.find(uid).article;
        return o.l(uid).s(NAMES[a] + "\n" + TEXTS[a] + (wornOut.get(Long.valueOf(uid)) != null ? "\nĐã hỏng, cần sửa." : "")
                + "\nGiá bán " + SELL[a] + " vàng");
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
        GameServerStandIn.log(s.name + ": says " + text);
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
