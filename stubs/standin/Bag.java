package standin;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.MessageTypes;
import unnamed.PacketBuilder;

/**
 * Part of the stand-in for the game's servers (see GameServerStandIn): a hero's bag and gold,
 * shared by every group of answers that moves items or money. Each change is told to the hero's
 * client, while it is on the map, with the client's own messages: NOTIFY_KNAPSACKCHANGE_REQ for
 * each bag slot that changed, NOTIFY_SELFCHANGE_REQ for the gold.
 */
final class Bag {
    /** Article ids of the plain goods the stand-in knows. */
    static final int POTION = 1, WEAPON = 2, ARMOUR = 3, GEM = 4, STONE = 5, MATERIAL = 6;
    /** Slots of a bag. */
    static final int SLOTS = 24;

    private static long nextUid = 1;
    /** uid -> Item: every item made, wherever it is now, for the client's article queries */
    private static final Hashtable made = new Hashtable();
    /** hero id -> Slots: where the client shows each bag item */
    private static final Hashtable shown = new Hashtable();

    private Bag() {
    }

    /** A stack of one article in a bag. */
    static final class Item {
        long uid;
        int article;
        int count;
    }

    /** The bag as the client shows it: the item of each slot and the uid and count it was told. */
    private static final class Slots {
        final Item[] item = new Item[SLOTS];
        final long[] uid = new long[SLOTS];
        final int[] count = new int[SLOTS];
    }

    /** A new stack of count of an article, in no bag yet. */
    static synchronized Item make(int article, int count) {
        Item item = new Item();
        item.uid = nextUid++;
        item.article = article;
        item.count = count;
        made.put(Long.valueOf(item.uid), item);
        return item;
    }

    /** The item of this uid, wherever it is, or null. */
    static synchronized Item find(long uid) {
        return (Item) made.get(Long.valueOf(uid));
    }

    /** Puts count of an article in the hero's bag (a new stack) and returns it. */
    static Item give(GameServerStandIn server, GameServerStandIn.Hero hero, int article, int count) {
        Item item = make(article, count);
        put(server, hero, item);
        return item;
    }

    /** Puts an item taken from elsewhere (another bag, a mail, an auction) in the hero's bag. */
    static synchronized void put(GameServerStandIn server, GameServerStandIn.Hero hero, Item item) {
        hero.bag.addElement(item);
        tell(server, hero);
    }

    /** Takes count of the bag item uid out of the hero's bag; null if it is not there. */
    static synchronized Item take(GameServerStandIn server, GameServerStandIn.Hero hero, long uid, int count) {
        Vector bag = hero.bag;
        for (int i = 0; i < bag.size(); i++) {
            Item item = (Item) bag.elementAt(i);
            if (item.uid == uid && item.count >= count) {
                if (item.count == count) {
                    bag.removeElementAt(i);
                    tell(server, hero);
                    return item;
                }
                item.count -= count;
                tell(server, hero);
                return make(item.article, count);
            }
        }
        return null;
    }

    /** Adds delta gold (negative to pay); false, and nothing changes, if the hero has too little. */
    static boolean gold(GameServerStandIn server, GameServerStandIn.Hero hero, long delta) {
        long gold;
        synchronized (Bag.class) {
            if (hero.gold + delta < 0) {
                return false;
            }
            gold = hero.gold += delta;
        }
        GameServerStandIn.Session s = (GameServerStandIn.Session) server.online.get(Integer.valueOf(hero.id));
        if (s != null) {
            // Soldier.setByIndexExt: 0 = gold, value type 3 = 8 bytes
            PacketBuilder.Out o = s.push(MessageTypes.NOTIFY_SELFCHANGE_REQ).h(1);
            GameServerStandIn.Session.property(o, 0, 3, new byte[] {(byte) (gold >> 56), (byte) (gold >> 48),
                    (byte) (gold >> 40), (byte) (gold >> 32), (byte) (gold >> 24), (byte) (gold >> 16), (byte) (gold >> 8),
                    (byte) gold});
            send(s, o);
        }
        return true;
    }

    /** The bag item in the client's slot, or null. */
    static synchronized Item inSlot(GameServerStandIn.Hero hero, int slot) {
        Slots slots = slots(hero);
        return slot >= 0 && slot < SLOTS ? slots.item[slot] : null;
    }

    /** The bag in slot order, as QUERY_KNAPSACK_RES gives it: uids (-1 = empty) and counts. */
    static synchronized PacketBuilder.Out list(PacketBuilder.Out o, GameServerStandIn.Hero hero) {
        Slots slots = slots(hero);
        place(hero, slots);
        short[] counts = new short[SLOTS];
        for (int i = 0; i < SLOTS; i++) {
            counts[i] = (short) slots.count[i];
        }
        return o.longs(slots.uid).shorts(counts);
    }

    /** Packs the bag into the first slots, in article order. */
    static synchronized void sort(GameServerStandIn server, GameServerStandIn.Hero hero) {
        Slots slots = slots(hero);
        place(hero, slots);
        pack(slots.item);
        tell(server, hero);
    }

    /** Packs the items (a bag's, a depot's) to the front of their slots, in article order. */
    static void pack(Item[] items) {
        for (int i = 1; i < items.length; i++) {
            for (int k = i; k > 0 && items[k] != null && (items[k - 1] == null || items[k - 1].article > items[k].article); k--) {
                Item item = items[k];
                items[k] = items[k - 1];
                items[k - 1] = item;
            }
        }
    }

    private static Slots slots(GameServerStandIn.Hero hero) {
        Slots slots = (Slots) shown.get(Integer.valueOf(hero.id));
        if (slots == null) {
            shown.put(Integer.valueOf(hero.id), slots = new Slots());
            for (int i = 0; i < SLOTS; i++) {
                slots.uid[i] = -1;
            }
        }
        return slots;
    }

    /** Frees the slots of items gone from the bag, gives new ones the first free slot; the uids and counts now. */
    private static void place(GameServerStandIn.Hero hero, Slots slots) {
        for (int i = 0; i < SLOTS; i++) {
            if (slots.item[i] != null && !hero.bag.contains(slots.item[i])) {
                slots.item[i] = null;
            }
        }
        for (int k = 0; k < hero.bag.size(); k++) {
            Item item = (Item) hero.bag.elementAt(k);
            int free = -1;
            for (int i = SLOTS - 1; i >= 0; i--) {
                if (slots.item[i] == item) {
                    free = -2;
                    break;
                }
                free = slots.item[i] == null ? i : free;
            }
            if (free >= 0) {
                slots.item[free] = item;
            }
        }
        for (int i = 0; i < SLOTS; i++) {
            slots.uid[i] = slots.item[i] == null ? -1 : slots.item[i].uid;
            slots.count[i] = slots.item[i] == null ? 0 : slots.item[i].count;
        }
    }

    /** Tells the hero's client, if it is on the map, of every bag slot that changed. */
    private static void tell(GameServerStandIn server, GameServerStandIn.Hero hero) {
        Slots slots = slots(hero);
        long[] uid = (long[]) slots.uid.clone();
        int[] count = (int[]) slots.count.clone();
        place(hero, slots);
        GameServerStandIn.Session s = (GameServerStandIn.Session) server.online.get(Integer.valueOf(hero.id));
        for (int i = 0; s != null && i < SLOTS; i++) {
            if (uid[i] != slots.uid[i] || count[i] != slots.count[i]) {
                // slot, count (0 = empty), article uid
                send(s, s.push(MessageTypes.NOTIFY_KNAPSACKCHANGE_REQ).h(i).h(slots.count[i]).l(slots.uid[i]));
            }
        }
    }

    private static void send(GameServerStandIn.Session s, PacketBuilder.Out o) {
        try {
            s.send(o);
        } catch (IOException e) {
            GameServerStandIn.log(s.name + ": bag change not sent: " + e);
        }
    }
}
