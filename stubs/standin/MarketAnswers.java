package standin;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.MessageDecoder;
import unnamed.MessageTypes;
import unnamed.PacketBuilder;

/**
 * Part of the stand-in for the game's servers (see GameServerStandIn): the mail, auction, exchange
 * and top-up jobs. It keeps in memory the mails of each character, the auctions, the exchange
 * orders and accounts, and the card top-ups asked for. Money and items move through Bag. A card
 * top-up is a billing service, which is not here: it is answered unpaid and kept in the history.
 */
final class MarketAnswers {
    /**
     * The top-up window of the quick menu ("* 充值"): card, SMS and the history (NpcWindow functions
     * 6, 7, 8). The main menu's "Phôi hàng đầu" asks for the same window, which ItemAnswers, called
     * first, answers as a mall.
     */
    static final int TOP_UP_WINDOW = -100;
    /** The one character a mail may go to without being made: the game master of quick menu 9 (other GM names take the client's fault reports). */
    static final String GM = "GM01";

    private MarketAnswers() {
    }

    static final class Mail {
        long id;
        String from;
        String title;
        String text;
        /** Bag.Item attached, taken out of the sender's bag */
        Vector items = new Vector();
        int money;
        boolean read;
    }

    static final class Auction {
        long id;
        Bag.Item item;
        int price;
        int buyout;
        GameServerStandIn.Hero seller;
        /** the highest bidder, whose bid the stand-in holds; null before the first bid */
        GameServerStandIn.Hero bidder;
    }

    static final class Order {
        long id;
        GameServerStandIn.Hero hero;
        boolean buy;
        int price;
        int amount;
        String time;
    }

    private static long nextId = 1;
    /** hero id -> Vector of Mail, newest first */
    private static final Hashtable mails = new Hashtable();
    /** Auction, oldest first */
    private static final Vector auctions = new Vector();
    /** Order, oldest first */
    private static final Vector orders = new Vector();
    /** hero id -> long[] {gold, phôi} in the hero's exchange account */
    private static final Hashtable exchangeAccounts = new Hashtable();
    /** hero id -> Vector of String, the card top-ups asked for */
    private static final Hashtable topUps = new Hashtable();

    /** The stand-in's own merchant, whose goods are up for auction from the start. */
    private static final GameServerStandIn.Hero MERCHANT = new GameServerStandIn.Hero();

    static {
        MERCHANT.name = "Thương nhân";
        offer(Bag.POTION, 5, 20, 60);
        offer(Bag.ARMOUR, 1, 50, 0);
    }

    /** Answers a request of this group; false leaves it to the others. */
    static synchronized boolean handle(GameServerStandIn.Session s, int type, int seq, MessageDecoder.In in) throws IOException {
        GameServerStandIn.Hero hero = s.hero;
        switch (type) {
            // ---- mail --------------------------------------------------------------------------
            case MessageTypes.MAIL_SEND_REQ: {
                String to = in.s();
                String title = in.s();
                String text = in.s();
                int[] slots = in.ints();
                int[] counts = in.ints();
                int money = in.i();
                GameServerStandIn.log(s.name + ": mail to " + to + ": " + title + ": " + text + ", money " + money);
                GameServerStandIn.Hero to2 = s.server.findHero(to);
                if (to2 == null && to.startsWith("GM") && !to.equals(GM)) {
                    return true; // the client's automatic fault report: logged only
                }
                if (to2 == null && !to.equals(GM)) {
                    hint(s, "Không có nhân vật " + to);
                    return true;
                }
                if (hero == null || money < 0 || !Bag.gold(s.server, hero, -money)) {
                    hint(s, "Không đủ vàng");
                    return true;
                }
                Mail mail = new Mail();
                mail.from = hero.name;
                mail.title = title;
                mail.text = text;
                mail.money = money;
                for (int k = 0; k < slots.length; k++) {
                    Bag.Item item = Bag.inSlot(hero, slots[k]);
                    if (item != null && (item = Bag.take(s.server, hero, item.uid, counts[k])) != null) {
                        mail.items.addElement(item);
                    }
                }
                if (to2 != null) {
                    mail.id = nextId++;
                    mailsOf(to2).insertElementAt(mail, 0);
                }
                hint(s, "Thư đã gửi đến " + to);
                return true;
            }
            case MessageTypes.MAIL_LIST_REQ: {
                int page = in.i();
                int rows = in.i();
                Vector v = hero != null ? mailsOf(hero) : new Vector();
                int pages = (v.size() + rows - 1) / rows;
                int first = Math.min(page * rows, v.size());
                int n = Math.min(rows, v.size() - first);
                long[] ids = new long[n];
                byte[] kinds = new byte[n];
                byte[] news = new byte[n];
                String[] from = new String[n];
                String[] titles = new String[n];
                long[] ends = new long[n];
                for (int k = 0; k < n; k++) {
                    Mail m = (Mail) v.elementAt(first + k);
                    ids[k] = m.id;
                    // MailListWindow: 0/1 unread/read, 3/4 the same with attachments
                    kinds[k] = (byte) ((m.items.isEmpty() && m.money == 0 ? 0 : 3) + (m.read ? 1 : 0));
                    news[k] = (byte) (m.read ? 1 : 0);
                    from[k] = m.from;
                    titles[k] = m.title;
                    ends[k] = System.currentTimeMillis() + 7 * 86400000L + 3600000L; // shown as 7 days left
                }
                s.send(s.reply(MessageTypes.MAIL_LIST_RES, seq).longs(ids).bytes(kinds).bytes(news).strs(from).strs(titles)
                        .longs(ends).i(pages).i(page).ints(new int[n]));
                return true;
            }
            case MessageTypes.MAIL_GET_REQ: {
                Mail m = mail(hero, in.l());
                if (m == null) {
                    return true;
                }
                m.read = true;
                long[] uids = new long[m.items.size()];
                int[] counts = new int[uids.length];
                for (int k = 0; k < uids.length; k++) {
                    uids[k] = ((Bag.Item) m.items.elementAt(k)).uid;
                    counts[k] = ((Bag.Item) m.items.elementAt(k)).count;
                }
                // subject, text, id, sender (MailEditWindow's draft order), attachments, money
                s.send(s.reply(MessageTypes.MAIL_GET_RES, seq).b(0).s(m.title).s(m.text).i((int) m.id).s(m.from)
                        .longs(uids).ints(counts).i(m.money).i(0).l(0L).l(0L).i(0));
                return true;
            }
            case MessageTypes.MAIL_GETOUT_ARTICLE_REQ: {
                Mail m = mail(hero, in.l());
                if (m == null) {
                    return true;
                }
                for (int k = 0; k < m.items.size(); k++) {
                    Bag.put(s.server, hero, (Bag.Item) m.items.elementAt(k));
                }
                Bag.gold(s.server, hero, m.money);
                m.items.removeAllElements();
                m.money = 0;
                s.send(s.reply(MessageTypes.MAIL_GETOUT_ARTICLE_RES, seq).s(""));
                return true;
            }
            case MessageTypes.MAIL_DELETE_REQ: {
                Mail m = mail(hero, in.l());
                if (m != null) {
                    mailsOf(hero).removeElement(m);
                }
                s.send(s.reply(MessageTypes.MAIL_DELETE_RES, seq).s(""));
                return true;
            }
            // ---- auction -----------------------------------------------------------------------
            case MessageTypes.AUCTION_TYPE_GET_REQ: {
                // one category per article, no subcategories; one quality, material and level class
                int[] codes = new int[ItemAnswers.NAMES.length - 1];
                String[] names = new String[codes.length];
                String[] none = new String[codes.length];
                for (int k = 0; k < codes.length; k++) {
                    codes[k] = k + 1;
                    names[k] = ItemAnswers.NAMES[k + 1];
                    none[k] = "";
                }
                s.send(s.reply(MessageTypes.AUCTION_TYPE_GET_RES, seq).ints(codes).strs(names).strs(none).strs(none)
                        .ints(new int[] {0}).strs(new String[] {"Thường"}).ints(new int[] {0}).strs(new String[] {"Thường"})
                        .ints(new int[] {1}).strs(new String[] {"Cấp 1"}));
                return true;
            }
            case MessageTypes.AUCTION_LIST_REQ: {
                int category = in.i();
                in.i();
                in.i();
                in.i();
                in.i();
                int seller = in.i();
                int bidder = in.i();
                in.s();
                in.i();
                int page = in.i();
                int rows = in.i();
                Vector found = new Vector();
                for (int k = 0; k < auctions.size(); k++) {
                    Auction a = (Auction) auctions.elementAt(k);
                    if ((category < 0 || a.item.article == category) && (seller < 0 || a.seller.id == seller)
                            && (bidder < 0 || a.bidder != null && a.bidder.id == bidder)) {
                        found.addElement(a);
                    }
                }
                int first = Math.min(page * rows, found.size());
                int n = Math.min(rows, found.size() - first);
                long[] ids = new long[n];
                long[] items = new long[n];
                int[] counts = new int[n];
                int[] prices = new int[n];
                int[] buyouts = new int[n];
                String[] names = new String[n];
                long[] sellerIds = new long[n];
                String[] sellers = new String[n];
                for (int k = 0; k < n; k++) {
                    Auction a = (Auction) found.elementAt(first + k);
                    ids[k] = a.id;
                    items[k] = a.item.uid;
                    counts[k] = a.item.count;
                    prices[k] = a.price;
                    buyouts[k] = a.buyout;
                    names[k] = ItemAnswers.NAMES[a.item.article];
                    sellerIds[k] = a.seller.id;
                    sellers[k] = a.seller.name;
                }
                // AuctionItem's order: id, item, quantity, price, buy-out, level, name, colour,
                // type, time left, seller; then the tax rate, the page and the page count
                s.send(s.reply(MessageTypes.AUCTION_LIST_RES, seq).longs(ids).longs(items).ints(counts).ints(prices)
                        .ints(buyouts).ints(new int[n]).strs(names).ints(new int[n]).ints(new int[n]).ints(new int[n])
                        .longs(sellerIds).strs(sellers).i(5).i(page).i((found.size() + rows - 1) / rows));
                return true;
            }
            case MessageTypes.AUCTION_SELL_REQ: {
                int slot = in.i();
                in.i();
                int count = in.i();
                in.i();
                int price = in.i();
                int buyout = in.i();
                Bag.Item item = hero != null ? Bag.inSlot(hero, slot) : null;
                if (item != null) {
                    item = Bag.take(s.server, hero, item.uid, count);
                }
                if (item == null) {
                    auctionHint(s, 0, "Không có vật phẩm");
                    return true;
                }
                // An auction here has no end time. It closes only by a buy-out or a recall, and
                // the time left is sent as 0, whereas an auction house ends a lot when its time
                // runs out.
                Auction a = new Auction();
                a.id = nextId++;
                a.item = item;
                a.price = price;
                a.buyout = buyout;
                a.seller = hero;
                auctions.addElement(a);
                GameServerStandIn.log(s.name + ": auction " + a.id + " of " + ItemAnswers.NAMES[item.article] + " at " + price + "/" + buyout);
                auctionHint(s, 0, "");
                return true;
            }
            case MessageTypes.AUCTION_BID_REQ: {
                Auction a = auction(in.l());
                int price = in.i();
                if (a == null || a.seller == hero) {
                    auctionHint(s, 2, "Không thể trả giá");
                } else if (!Bag.gold(s.server, hero, -price)) {
                    auctionHint(s, 2, "Không đủ vàng");
                } else {
                    // the bid before is handed back; a buy-out ends the auction at once
                    if (a.bidder != null) {
                        Bag.gold(s.server, a.bidder, a.price);
                    }
                    a.price = price;
                    a.bidder = hero;
                    boolean bought = a.buyout > 0 && price >= a.buyout;
                    if (bought) {
                        auctions.removeElement(a);
                        Bag.put(s.server, hero, a.item);
                        Bag.gold(s.server, a.seller, price);
                    }
                    GameServerStandIn.log(s.name + ": " + (bought ? "bought" : "bid on") + " auction " + a.id + " at " + price);
                    auctionHint(s, bought ? 3 : 2, "");
                }
                return true;
            }
            case MessageTypes.AUCTION_CANCEL_REQ: {
                Auction a = auction(in.l());
                if (a == null || a.seller != hero) {
                    auctionHint(s, 1, "Không thể thu hồi");
                    return true;
                }
                auctions.removeElement(a);
                if (a.bidder != null) {
                    Bag.gold(s.server, a.bidder, a.price);
                }
                Bag.put(s.server, hero, a.item);
                auctionHint(s, 1, "");
                return true;
            }
            // ---- exchange ----------------------------------------------------------------------
            case MessageTypes.EXCHANGE_QUERY_MARKET_REQ: {
                // the open orders of every hero and one standing offer each way of the stand-in's
                // own, as price levels, best first
                Vector buy = new Vector();
                Vector sell = new Vector();
                buy.addElement(new long[] {10, 100});
                sell.addElement(new long[] {12, 100});
                for (int k = 0; k < orders.size(); k++) {
                    Order o = (Order) orders.elementAt(k);
                    level(o.buy ? buy : sell, o, o.buy);
                }
                PacketBuilder.Out o = exchangeBalances(s.reply(MessageTypes.EXCHANGE_QUERY_MARKET_RES, seq), hero).i(20);
                s.send(o.longs(pairs(buy)).longs(pairs(sell)));
                return true;
            }
            case MessageTypes.EXCHANGE_PLACE_ORDER_REQ: {
                boolean buy = in.b() == 0;
                int price = in.i();
                int amount = in.i();
                long[] account = exchangeAccount(hero);
                // a buy order holds the hero's gold; a sell order the phôi of the exchange account
                if (buy ? !Bag.gold(s.server, hero, -(long) price * amount) : account[1] < amount) {
                    hint(s, buy ? "Không đủ vàng" : "Không đủ phôi");
                } else {
                    if (!buy) {
                        account[1] -= amount;
                    }
                    Order o = new Order();
                    o.id = nextId++;
                    o.hero = hero;
                    o.buy = buy;
                    o.price = price;
                    o.amount = amount;
                    o.time = new SimpleDateFormat("dd/MM HH:mm").format(new Date());
                    // The order only joins the list. It is never matched against other orders or
                    // the standing offers of 10 and 12, so it stays open until it is cancelled,
                    // whereas an exchange fills orders whose prices cross.
                    orders.addElement(o);
                    GameServerStandIn.log(s.name + ": exchange order " + o.id + (buy ? " buy " : " sell ") + amount + " at " + price);
                }
                s.send(exchangeBalances(s.reply(MessageTypes.EXCHANGE_PLACE_ORDER_RES, seq), hero));
                return true;
            }
            case MessageTypes.EXCHANGE_QUERY_ORDER_REQ: {
                in.b();
                int offset = in.i();
                int rows = in.i();
                Vector own = new Vector();
                for (int k = 0; k < orders.size(); k++) {
                    if (((Order) orders.elementAt(k)).hero == hero) {
                        own.addElement(orders.elementAt(k));
                    }
                }
                int first = Math.min(offset, own.size());
                int n = Math.min(rows, own.size() - first);
                long[] ids = new long[n];
                int[] prices = new int[n];
                int[] amounts = new int[n];
                byte[] buys = new byte[n];
                String[] times = new String[n];
                for (int k = 0; k < n; k++) {
                    Order o = (Order) own.elementAt(first + k);
                    ids[k] = o.id;
                    prices[k] = o.price;
                    amounts[k] = o.amount;
                    buys[k] = (byte) (o.buy ? 1 : 0);
                    times[k] = o.time;
                }
                // the offset, the rows sent, the count of own orders; then OfferEntry's fields
                s.send(s.reply(MessageTypes.EXCHANGE_QUERY_ORDER_RES, seq).i(first).i(n).i(own.size()).longs(ids).ints(prices)
                        .ints(amounts).ints(new int[n]).bytes(new byte[n]).bytes(buys).strs(times));
                return true;
            }
            case MessageTypes.EXCHANGE_CANCEL_ORDER_REQ: {
                long id = in.l();
                for (int k = 0; k < orders.size(); k++) {
                    Order o = (Order) orders.elementAt(k);
                    if (o.id == id && o.hero == hero) {
                        // what the order held goes to the exchange account, to be withdrawn
                        orders.removeElementAt(k);
                        exchangeAccount(hero)[o.buy ? 0 : 1] += o.buy ? (long) o.price * o.amount : o.amount;
                    }
                }
                s.send(exchangeBalances(s.reply(MessageTypes.EXCHANGE_CANCEL_ORDER_RES, seq), hero));
                return true;
            }
            case MessageTypes.EXCHANGE_TAKE_MONEY_REQ: {
                byte kind = in.b();
                int amount = in.i();
                long[] account = exchangeAccount(hero);
                // gold goes to the hero; phôi stays, as the stand-in keeps none in the hero
                if (kind == 0 && amount > 0 && amount <= account[0]) {
                    account[0] -= amount;
                    Bag.gold(s.server, hero, amount);
                    GameServerStandIn.log(s.name + ": exchange withdrew " + amount + " gold");
                }
                s.send(exchangeBalances(s.reply(MessageTypes.EXCHANGE_TAKE_MONEY_RES, seq), hero));
                return true;
            }
            // ---- top-up ------------------------------------------------------------------------
            case MessageTypes.QUERY_WINDOW_REQ: {
                int id = in.i();
                if (id != TOP_UP_WINDOW) {
                    return false;
                }
                String[] options = {"Nạp thẻ", "Nạp qua tin nhắn", "Lịch sử nạp tiền"};
                PacketBuilder.Out o = s.reply(MessageTypes.QUERY_WINDOW_RES, seq).i(id).s("Nạp phôi").i(0).z(false)
                        .s("Nạp phôi bằng thẻ hoặc tin nhắn.").i(0).i(0).z(false).h(options.length);
                for (int k = 0; k < options.length; k++) {
                    o.i(k).s(options[k]).i(0xffffff).b(3).i(6 + k);
                }
                s.send(o);
                return true;
            }
            case MessageTypes.GET_CARD_CHARGE_INFO_REQ:
                s.send(s.reply(MessageTypes.GET_CARD_CHARGE_INFO_RES, seq).strs(new String[] {"Viettel", "Mobifone"})
                        .bytes(new byte[] {1, 2}).strs(new String[] {"Thẻ cào Viettel", "Thẻ cào Mobifone"})
                        .strs(new String[] {"10000:20000:50000", "10000:20000:50000"}).strs(new String[] {"", ""}));
                return true;
            case MessageTypes.GET_SMS_CHARGE_INFO_REQ:
                // prices in cents; SmsSender finds no SMS service here, so nothing is sent or charged
                s.send(s.reply(MessageTypes.GET_SMS_CHARGE_INFO_RES, seq).strs(new String[] {"Tin nhắn"})
                        .strs(new String[] {"8755"}).ints(new int[] {1}).strs(new String[] {"1000000:1500000"})
                        .strs(new String[] {"NAP"}).strs(new String[] {"Nạp phôi qua tin nhắn"}).ints(new int[] {0})
                        .i(1000000).i(1000000).i(1500000).strs(new String[0]).strs(new String[0]));
                return true;
            case MessageTypes.CARD_SAVING_REQ: {
                in.b();
                String amount = in.s();
                String number = in.s();
                String line = new SimpleDateFormat("dd/MM HH:mm").format(new Date()) + " thẻ " + number + " " + amount
                        + ": chưa thanh toán";
                GameServerStandIn.log(s.name + ": card top-up " + amount + " with card " + number + ", unpaid");
                if (hero != null) {
                    Vector v = (Vector) topUps.get(Integer.valueOf(hero.id));
                    if (v == null) {
                        topUps.put(Integer.valueOf(hero.id), v = new Vector());
                    }
                    v.insertElementAt(line, 0);
                }
                // The card is never checked or charged and no phôi is added; the line only goes
                // into the history. A real top-up service adds the amount once the card is paid.
                s.send(s.reply(MessageTypes.CARD_SAVING_RES, seq).b(1)
                        .s("Chưa thanh toán: không có dịch vụ nạp thẻ, không nạp tiền."));
                return true;
            }
            case MessageTypes.SAVING_HISTORY_REQ: {
                Vector v = hero != null ? (Vector) topUps.get(Integer.valueOf(hero.id)) : null;
                String[] lines = new String[v == null ? 0 : v.size()];
                if (v != null) {
                    v.copyInto(lines);
                }
                s.send(s.reply(MessageTypes.SAVING_HISTORY_RES, seq).strs(lines).i(0).i(0));
                return true;
            }
            default:
                return false;
        }
    }

    private static void offer(int article, int count, int price, int buyout) {
        Auction a = new Auction();
        a.id = nextId++;
        a.item = Bag.make(article, count);
        a.price = price;
        a.buyout = buyout;
        a.seller = MERCHANT;
        auctions.addElement(a);
    }

    /** A notice on the hero's screen (HINT_REQ kind 0: a dialog). */
    private static void hint(GameServerStandIn.Session s, String text) throws IOException {
        s.send(s.push(MessageTypes.HINT_REQ).b(0).s(text));
    }

    /** The auction window's answer to an operation (0 sell, 1 recall, 2 bid, 3 buy-out); "" is success. */
    private static void auctionHint(GameServerStandIn.Session s, int operation, String error) throws IOException {
        s.send(s.push(MessageTypes.AUCTION_HINT_RES).b(operation).s(error));
    }

    private static Vector mailsOf(GameServerStandIn.Hero hero) {
        Vector v = (Vector) mails.get(Integer.valueOf(hero.id));
        if (v == null) {
            // a new character finds a greeting from the game master
            mails.put(Integer.valueOf(hero.id), v = new Vector());
            Mail m = new Mail();
            m.id = nextId++;
            m.from = GM;
            m.title = "Chào mừng";
            m.text = "Chào mừng bạn đến với trò chơi. Thư của bạn ở đây.";
            v.addElement(m);
        }
        return v;
    }

    private static Mail mail(GameServerStandIn.Hero hero, long id) {
        Vector v = hero != null ? mailsOf(hero) : new Vector();
        for (int k = 0; k < v.size(); k++) {
            if (((Mail) v.elementAt(k)).id == id) {
                return (Mail) v.elementAt(k);
            }
        }
        return null;
    }

    private static Auction auction(long id) {
        for (int k = 0; k < auctions.size(); k++) {
            if (((Auction) auctions.elementAt(k)).id == id) {
                return (Auction) auctions.elementAt(k);
            }
        }
        return null;
    }

    private static long[] exchangeAccount(GameServerStandIn.Hero hero) {
        Integer key = Integer.valueOf(hero != null ? hero.id : 0);
        long[] account = (long[]) exchangeAccounts.get(key);
        if (account == null) {
            exchangeAccounts.put(key, account = new long[2]);
        }
        return account;
    }

    /** The exchange account's gold and phôi, then what the hero's open orders hold of each. */
    private static PacketBuilder.Out exchangeBalances(PacketBuilder.Out o, GameServerStandIn.Hero hero) {
        long[] account = exchangeAccount(hero);
        long gold = 0;
        long phoi = 0;
        for (int k = 0; k < orders.size(); k++) {
            Order order = (Order) orders.elementAt(k);
            if (order.hero == hero) {
                gold += order.buy ? (long) order.price * order.amount : 0;
                phoi += order.buy ? 0 : order.amount;
            }
        }
        return o.l(account[0]).l(account[1]).l(gold).l(phoi);
    }

    /** Adds the order to the price levels {price, amount}, kept best first (highest buy, lowest sell). */
    private static void level(Vector levels, Order o, boolean buy) {
        int k = 0;
        while (k < levels.size() && (buy ? ((long[]) levels.elementAt(k))[0] > o.price : ((long[]) levels.elementAt(k))[0] < o.price)) {
            k++;
        }
        if (k < levels.size() && ((long[]) levels.elementAt(k))[0] == o.price) {
            ((long[]) levels.elementAt(k))[1] += o.amount;
        } else {
            levels.insertElementAt(new long[] {o.price, o.amount}, k);
        }
    }

    private static long[] pairs(Vector levels) {
        long[] a = new long[levels.size() * 2];
        for (int k = 0; k < levels.size(); k++) {
            a[2 * k] = ((long[]) levels.elementAt(k))[0];
            a[2 * k + 1] = ((long[]) levels.elementAt(k))[1];
        }
        return a;
    }
}
