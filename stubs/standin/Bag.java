package standin;

import java.util.Vector;

/**
 * Part of the stand-in for the game's servers (see GameServerStandIn): a hero's bag and gold,
 * shared by every group of answers that moves items or money.
 */
final class Bag {
    /** Article ids of the plain goods the stand-in knows. */
    static final int POTION = 1, WEAPON = 2, ARMOUR = 3, GEM = 4, STONE = 5, MATERIAL = 6;

    private static long nextUid = 1;

    private Bag() {
    }

    /** A stack of one article in a bag. */
    static final class Item {
        long uid;
        int article;
        int count;
    }

    /** Puts count of an article in the hero's bag (a new stack) and returns it. */
    static synchronized Item give(GameServerStandIn server, GameServerStandIn.Hero hero, int article, int count) {
        Item item = new Item();
        item.uid = nextUid++;
        item.article = article;
        item.count = count;
        put(server, hero, item);
        return item;
    }

    /** Puts an item taken from elsewhere (another bag, a mail, an auction) in the hero's bag. */
    static void put(GameServerStandIn server, GameServerStandIn.Hero hero, Item item) {
        hero.bag.addElement(item);
    }

    /** Takes count of the bag item uid out of the hero's bag; null if it is not there. */
    static Item take(GameServerStandIn server, GameServerStandIn.Hero hero, long uid, int count) {
        Vector bag = hero.bag;
        for (int i = 0; i < bag.size(); i++) {
            Item item = (Item) bag.elementAt(i);
            if (item.uid == uid && item.count >= count) {
                if (item.count == count) {
                    bag.removeElementAt(i);
                    return item;
                }
                item.count -= count;
                Item part = give(server, new GameServerStandIn.Hero(), item.article, count);
                return part;
            }
        }
        return null;
    }

    /** Adds delta gold (negative to pay); false, and nothing changes, if the hero has too little. */
    static boolean gold(GameServerStandIn server, GameServerStandIn.Hero hero, long delta) {
        if (hero.gold + delta < 0) {
            return false;
        }
        hero.gold += delta;
        return true;
    }
}
