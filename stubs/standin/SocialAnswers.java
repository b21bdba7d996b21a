package standin;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.MessageDecoder;
import unnamed.MessageTypes;
import unnamed.PacketBuilder;

/**
 * Part of the stand-in for the game's servers (see GameServerStandIn): the jobs between two
 * players: seeing each other, chat, the player menu, friends, trade. Each hero on the map is shown
 * to the others (AROUND_CHANGE_REQ) when its client is ready, and its moves are passed on as
 * tracks; what one player sends to another is passed to that player's Session.
 */
final class SocialAnswers {
    /** Move speed the core gives every hero (NOTIFY_SELFCHANGE_REQ property 22). */
    private static final int SPEED = 80;
    /** hero id -> the chat channels it closed (ChatScreen's 7 channels, 1 = closed) */
    private static final Hashtable closed = new Hashtable();
    /** hero id -> its friends, blacklist and enemies (FriendListScreen's tabs): Vectors of hero ids */
    private static final Hashtable lists = new Hashtable();
    /** hero id -> the id of the hero who asked it to trade, until it answers */
    private static final Hashtable askedToTrade = new Hashtable();
    /** hero id -> its Deal while the deal window is open */
    private static final Hashtable deals = new Hashtable();
    /** Slots of each side of the deal window. */
    private static final int DEAL_SLOTS = 4;

    /** A trade between two heroes; side 0 asked, side 1 accepted. */
    private static final class Deal {
        final GameServerStandIn.Hero[] hero = new GameServerStandIn.Hero[2];
        /** per side: the offered bag items as {bag slot, uid, count} */
        final Vector[] items = {new Vector(), new Vector()};
        final int[] money = new int[2];
        final boolean[] locked = new boolean[2];
        final boolean[] confirmed = new boolean[2];

        int side(GameServerStandIn.Hero h) {
            return hero[0] == h ? 0 : 1;
        }
    }

    private SocialAnswers() {
    }

    /** Answers a request of this group; false leaves it to the others. */
    static boolean handle(GameServerStandIn.Session s, int type, int seq, MessageDecoder.In in) throws IOException {
        GameServerStandIn.Hero h = s.hero;
        switch (type) {
            // ---- moves: the core keeps the hero where it goes, so false -----------------------------
            case MessageTypes.PATH_UPDATE_REQ: {
                // start, then the route's later points as x, y pairs
                short x = in.h();
                short y = in.h();
                short[] path = in.shorts();
                short[] xs = new short[path.length / 2 + 1];
                short[] ys = new short[xs.length];
                xs[0] = x;
                ys[0] = y;
                for (int k = 1; k < xs.length; k++) {
                    xs[k] = path[2 * k - 2];
                    ys[k] = path[2 * k - 1];
                }
                others(s, xs, ys);
                return false;
            }
            case MessageTypes.MOVE_REQ:
                // arrival time, speed, end point: from where the hero is kept
                in.l();
                in.h();
                if (h != null) {
                    others(s, new short[] {(short) h.x, in.h()}, new short[] {(short) h.y, in.h()});
                }
                return false;
            case MessageTypes.STOP_REQ: {
                // a stop: a track that ends where it starts
                short x = in.h();
                short y = in.h();
                others(s, new short[] {x, x}, new short[] {y, y});
                return false;
            }
            // ---- chat ----------------------------------------------------------------------------
            case MessageTypes.CHAT_CHANNEL_STATUS_REQ:
                s.send(s.reply(MessageTypes.CHAT_CHANNEL_STATUS_RES, seq).bytes(closed(h)));
                return true;
            case MessageTypes.CHAT_CHANNEL_SET_REQ: {
                // the channel, 0 to close it, 1 to open it
                byte[] c = closed(h);
                int channel = in.b();
                c[channel] = (byte) (in.b() == 0 ? 1 : 0);
                s.send(s.reply(MessageTypes.CHAT_CHANNEL_SET_RES, seq).bytes(c));
                return true;
            }
            case MessageTypes.CHAT_MESSAGE_REQ:
                chat(s, in);
                return true;
            // ---- the player menu and friends --------------------------------------------------------
            case MessageTypes.QUERY_OTHER_PLAYER_REQ: {
                GameServerStandIn.Session o = (GameServerStandIn.Session) s.server.online.get(Integer.valueOf(in.i()));
                if (o != null && o.hero != null) {
                    // with its own values (flag 1: Soldier.setByIndexExt) as the hero's come to its
                    // client (ENTER_GAME_REQ, WorldAnswers): 11 max hp, 10/12 mp/max mp, 3/4 exp/exp to next level
                    int exp = WorldAnswers.place(o.hero).exp;
                    s.send(character(s.reply(MessageTypes.QUERY_OTHER_PLAYER_RES, seq).i(o.hero.id).longs(new long[0]), o.hero, 5)
                            .b(1).i(0).b(11).b(1).bytes(new byte[] {0, 100}).b(1).i(0).b(10).b(1).bytes(new byte[] {0, 50})
                            .b(1).i(0).b(12).b(1).bytes(new byte[] {0, 50}).b(1).i(0).b(3).b(2).bytes(WorldAnswers.exp(exp))
                            .b(1).i(0).b(4).b(2).bytes(new byte[] {0, 0, 0, 100}));
                }
                return true;
            }
            case MessageTypes.GET_TYPEPLAYER_REQ:
                s.send(list(s, s.reply(MessageTypes.GET_TYPEPLAYER_RES, seq), in.b()));
                return true;
            case MessageTypes.SET_TYPEPLAYER_REQ: {
                // 0 add, 1 remove; the list; the player's id (-1 when added by name) and name
                byte op = in.b();
                byte list = in.b();
                in.i();
                GameServerStandIn.Hero other = s.server.findHero(in.s());
                if (h == null || other == null || other == h) {
                    ItemAnswers.say(s, "Không có nhân vật này");
                    return true;
                }
                Vector v = lists(h)[list];
                v.removeElement(Integer.valueOf(other.id));
                if (op == 0) {
                    v.addElement(Integer.valueOf(other.id));
                    ItemAnswers.say(s, "Đã thêm " + other.name);
                    GameServerStandIn.Session o = (GameServerStandIn.Session) s.server.online.get(Integer.valueOf(other.id));
                    if (o != null && list == 0) {
                        ItemAnswers.say(o, h.name + " đã thêm bạn vào danh sách bạn bè");
                    }
                }
                s.send(list(s, s.push(MessageTypes.GET_TYPEPLAYER_RES), list));
                return true;
            }
            case MessageTypes.PLAYER_SPECIAL_REQ: {
                // "Trinidad The Wind" on an online player of the friends list: where it is
                GameServerStandIn.Session o = (GameServerStandIn.Session) s.server.online.get(Integer.valueOf((int) in.l()));
                if (o != null && o.hero != null) {
                    ItemAnswers.say(s, o.hero.name + " ở " + WorldAnswers.place(o.hero).map + " (" + o.hero.x + ", " + o.hero.y + ")");
                }
                return true;
            }
            case MessageTypes.NEW_RECOMMEND_REQ: {
                // the friend's phone and nickname: a character of that name is in the game already;
                // otherwise the client sends the invitation by SMS (no SMS service here: it fails)
                String phone = in.s();
                String name = in.s();
                GameServerStandIn.Hero known = s.server.findHero(name);
                PacketBuilder.Out o = s.reply(MessageTypes.NEW_RECOMMEND_RES, seq).s(phone).s(h != null ? h.name : name);
                if (known != null) {
                    s.send(o.s("").s("Máy chủ cục bộ").s("").s(known.name).b(known.camp));
                } else {
                    s.send(o.s("http://127.0.0.1/").s("").s("").s("").b(-1));
                }
                return true;
            }
            // ---- trade -----------------------------------------------------------------------------
            case MessageTypes.CREATE_DEAL_REQ:
                trade(s, in.i());
                return true;
            case MessageTypes.DEAL_CANCEL_REQ:
                cancelDeal(s);
                return true;
            case MessageTypes.DEAL_ADD_ARTICLE_REQ:
            case MessageTypes.DEAL_REMOVE_ARTICLE_REQ:
            case MessageTypes.DEAL_SET_MONEY_REQ:
            case MessageTypes.DEAL_LOCK_REQ:
            case MessageTypes.DEAL_CONFIRM_REQ:
                deal(s, type, seq, in);
                return true;
            case MessageTypes.PLAYER_QUIT_REQ:
                if (h != null) {
                    for (Enumeration e = s.server.online.elements(); e.hasMoreElements();) {
                        GameServerStandIn.Session o = (GameServerStandIn.Session) e.nextElement();
                        if (o != s && o.hero != null) {
                            o.send(character(o.push(MessageTypes.AROUND_CHANGE_REQ).h(0).h(0).h(0).h(1), h).h(0).h(0).h(0).h(0));
                        }
                    }
                }
                return false;
            default:
                return false;
        }
    }

    /** The hero's client is ready on the map (WorldAnswers sends the surroundings): its guild line, the others to it, it to the others. */
    static void ready(GameServerStandIn.Session s) throws IOException {
        GameServerStandIn.Hero h = s.hero;
        if (h != null) {
            TeamAnswers.showGuild(s, h);
        }
        for (Enumeration e = s.server.online.elements(); h != null && e.hasMoreElements();) {
            GameServerStandIn.Session o = (GameServerStandIn.Session) e.nextElement();
            if (o != s && o.hero != null) {
                s.send(character(s.push(MessageTypes.AROUND_CHANGE_REQ).h(1), o.hero).h(0).h(0).h(0).h(0).h(0).h(0).h(0));
                o.send(character(o.push(MessageTypes.AROUND_CHANGE_REQ).h(1), h).h(0).h(0).h(0).h(0).h(0).h(0).h(0));
            }
        }
    }

    /** The chat channels this hero closed. */
    private static synchronized byte[] closed(GameServerStandIn.Hero h) {
        byte[] c = (byte[]) closed.get(Integer.valueOf(h == null ? 0 : h.id));
        if (c == null) {
            closed.put(Integer.valueOf(h == null ? 0 : h.id), c = new byte[7]);
        }
        return c;
    }

    /**
     * Passes a chat message (PacketBuilder.encodeRecord's fields) to the players of its channel,
     * the sender included, leaving out those who closed the channel: 0 the area and 1 the world
     * (the one map: everyone), 2 the player named in it, 3 the team, 4 the guild, 5 the camp.
     */
    private static void chat(GameServerStandIn.Session s, MessageDecoder.In in) throws IOException {
        int channel = in.i();
        int index = in.i();
        String text = in.s();
        long time = in.l();
        String from = in.s();
        long fromId = in.l();
        int toId = in.i();
        String to = in.s();
        long end = in.l();
        int slot = in.i();
        int level = in.i();
        String item = in.s();
        long itemId = in.l();
        String task = in.s();
        long taskId = in.l();
        GameServerStandIn.log(s.name + ": chat " + channel + " from " + from + (channel == 2 ? " to " + to : "") + ": " + text);
        GameServerStandIn.Hero h = s.hero;
        if (h == null) {
            return;
        }
        GameServerStandIn.Hero target = channel == 2 ? s.server.findHero(to) : null;
        if (channel == 2 && (target == null || s.server.online.get(Integer.valueOf(target.id)) == null)) {
            s.send(s.push(MessageTypes.CHAT_FAILED_REQ).s(to + " không trực tuyến"));
            return;
        }
        for (Enumeration e = s.server.online.elements(); e.hasMoreElements();) {
            GameServerStandIn.Session o = (GameServerStandIn.Session) e.nextElement();
            GameServerStandIn.Hero r = o.hero;
            if (r != h && (r == null || closed(r)[channel] != 0 || channel == 2 && r != target
                    || channel == 3 && !same(TeamAnswers.teams, h, r) || channel == 4 && !same(TeamAnswers.guildOf, h, r)
                    || channel == 5 && r.camp != h.camp)) {
                continue;
            }
            o.send(o.push(MessageTypes.CHAT_MESSAGE_REQ).i(channel).i(index).s(text).l(time).s(from).l(fromId).i(toId).s(to).l(end).i(slot)
                    .i(level).s(item).l(itemId).s(task).l(taskId));
        }
    }

    /** The hero's three lists of players. */
    private static synchronized Vector[] lists(GameServerStandIn.Hero h) {
        Vector[] v = (Vector[]) lists.get(Integer.valueOf(h.id));
        if (v == null) {
            lists.put(Integer.valueOf(h.id), v = new Vector[] {new Vector(), new Vector(), new Vector()});
        }
        return v;
    }

    /** GET_TYPEPLAYER_RES: the list, ids, names, online, face, face colour, friendship. */
    private static PacketBuilder.Out list(GameServerStandIn.Session s, PacketBuilder.Out o, byte list) {
        Vector v = s.hero == null ? new Vector() : lists(s.hero)[list];
        int[] ids = new int[v.size()];
        String[] names = new String[ids.length];
        for (int k = 0; k < ids.length; k++) {
            ids[k] = ((Integer) v.elementAt(k)).intValue();
            names[k] = heroName(s.server, ids[k]);
        }
        o.b(list).ints(ids).strs(names).h(ids.length);
        for (int k = 0; k < ids.length; k++) {
            o.z(s.server.online.get(v.elementAt(k)) != null);
        }
        return o.shorts(new short[ids.length]).bytes(new byte[ids.length]).longs(new long[ids.length]);
    }

    private static String heroName(GameServerStandIn server, int id) {
        synchronized (server) {
            for (Enumeration e = server.heroes.elements(); e.hasMoreElements();) {
                Vector v = (Vector) e.nextElement();
                for (int i = 0; i < v.size(); i++) {
                    if (((GameServerStandIn.Hero) v.elementAt(i)).id == id) {
                        return ((GameServerStandIn.Hero) v.elementAt(i)).name;
                    }
                }
            }
        }
        return "";
    }

    /**
     * CREATE_DEAL_REQ with the other's id: asks the other to trade, or, from the one asked, accepts
     * (ExitHandler sends the asker's id): both get the deal window.
     */
    private static void trade(GameServerStandIn.Session s, int id) throws IOException {
        GameServerStandIn.Session o = (GameServerStandIn.Session) s.server.online.get(Integer.valueOf(id));
        if (s.hero == null || o == null || o.hero == null || o == s) {
            return;
        }
        if (Integer.valueOf(id).equals(askedToTrade.remove(Integer.valueOf(s.hero.id)))) {
            Deal d = new Deal();
            d.hero[0] = o.hero;
            d.hero[1] = s.hero;
            deals.put(Integer.valueOf(o.hero.id), d);
            deals.put(Integer.valueOf(s.hero.id), d);
            o.send(o.push(MessageTypes.DEAL_CREATED_REQ).i(s.hero.id));
            s.send(s.push(MessageTypes.DEAL_CREATED_REQ).i(o.hero.id));
            update(s.server, d);
        } else {
            askedToTrade.put(Integer.valueOf(id), Integer.valueOf(s.hero.id));
            o.send(o.push(MessageTypes.CREATE_DEAL_REQ).i(s.hero.id));
        }
    }

    /** DEAL_CANCEL_REQ: a refused request or a deal window closed; both sides are told. */
    private static void cancelDeal(GameServerStandIn.Session s) throws IOException {
        if (s.hero == null) {
            return;
        }
        Deal d = (Deal) deals.remove(Integer.valueOf(s.hero.id));
        Integer asker = (Integer) askedToTrade.remove(Integer.valueOf(s.hero.id));
        GameServerStandIn.Hero other = d != null ? d.hero[1 - d.side(s.hero)] : null;
        if (other != null) {
            deals.remove(Integer.valueOf(other.id));
        }
        GameServerStandIn.Session o = (GameServerStandIn.Session) s.server.online.get(other != null ? Integer.valueOf(other.id) : asker != null ? asker : Integer.valueOf(0));
        if (o != null) {
            o.send(o.push(MessageTypes.DEAL_CANCEL_REQ));
        }
        s.send(s.push(MessageTypes.DEAL_CANCEL_REQ));
    }

    /** A change in the deal window: items added or removed and money set while unlocked, lock, confirm (one side at a time). */
    private static synchronized void deal(GameServerStandIn.Session s, int type, int seq, MessageDecoder.In in) throws IOException {
        Deal d = s.hero == null ? null : (Deal) deals.get(Integer.valueOf(s.hero.id));
        if (d == null) {
            return;
        }
        int side = d.side(s.hero);
        Vector items = d.items[side];
        if (type == MessageTypes.DEAL_ADD_ARTICLE_REQ) {
            // the bag slot, the article's uid, the count
            int slot = in.i();
            long uid = in.l();
            int count = in.i();
            Bag.Item item = Bag.inSlot(s.hero, slot);
            if (!d.locked[side] && items.size() < DEAL_SLOTS && item != null && item.uid == uid && count > 0 && count <= item.count) {
                items.addElement(new long[] {slot, uid, count});
            }
            s.send(s.reply(MessageTypes.DEAL_ADD_ARTICLE_RES, seq));
        } else if (type == MessageTypes.DEAL_REMOVE_ARTICLE_REQ) {
            int index = in.i();
            if (!d.locked[side] && index >= 0 && index < items.size()) {
                items.removeElementAt(index);
            }
        } else if (type == MessageTypes.DEAL_SET_MONEY_REQ) {
            int money = in.i();
            if (!d.locked[side] && money >= 0 && money <= s.hero.gold) {
                d.money[side] = money;
            }
        } else if (type == MessageTypes.DEAL_LOCK_REQ) {
            d.locked[side] = true;
        } else if (d.locked[0] && d.locked[1]) {
            d.confirmed[side] = true;
            if (d.confirmed[1 - side]) {
                exchange(s.server, d);
                return;
            }
        }
        update(s.server, d);
    }

    /** Both confirmed: the items and the money change hands through Bag, and both are told. */
    private static void exchange(GameServerStandIn server, Deal d) throws IOException {
        deals.remove(Integer.valueOf(d.hero[0].id));
        deals.remove(Integer.valueOf(d.hero[1].id));
        for (int side = 0; side < 2; side++) {
            GameServerStandIn.Hero from = d.hero[side];
            GameServerStandIn.Hero to = d.hero[1 - side];
            for (int k = 0; k < d.items[side].size(); k++) {
                long[] offer = (long[]) d.items[side].elementAt(k);
                Bag.Item item = Bag.take(server, from, offer[1], (int) offer[2]);
                if (item != null) {
                    Bag.put(server, to, item);
                }
            }
            if (Bag.gold(server, from, -d.money[side])) {
                Bag.gold(server, to, d.money[side]);
            }
        }
        GameServerStandIn.log("trade made between " + d.hero[0].name + " and " + d.hero[1].name);
        for (int side = 0; side < 2; side++) {
            GameServerStandIn.Session o = (GameServerStandIn.Session) server.online.get(Integer.valueOf(d.hero[side].id));
            if (o != null) {
                o.send(o.push(MessageTypes.DEAL_MAKED_REQ));
            }
        }
    }

    /** DEAL_UPDATE_REQ to both sides, each seeing its own offer first. */
    private static void update(GameServerStandIn server, Deal d) throws IOException {
        for (int side = 0; side < 2; side++) {
            GameServerStandIn.Session o = (GameServerStandIn.Session) server.online.get(Integer.valueOf(d.hero[side].id));
            if (o == null) {
                continue;
            }
            PacketBuilder.Out out = o.push(MessageTypes.DEAL_UPDATE_REQ);
            offer(out, d, side);
            int[] slots = new int[d.items[side].size()];
            for (int k = 0; k < slots.length; k++) {
                slots[k] = (int) ((long[]) d.items[side].elementAt(k))[0];
            }
            offer(out.ints(slots).z(d.locked[side]), d, 1 - side);
            o.send(out.z(d.locked[1 - side]));
        }
    }

    /** One side's offer: uids and counts of its slots (0 = empty), then its money. */
    private static void offer(PacketBuilder.Out out, Deal d, int side) {
        long[] uids = new long[DEAL_SLOTS];
        int[] counts = new int[DEAL_SLOTS];
        for (int k = 0; k < d.items[side].size(); k++) {
            long[] offer = (long[]) d.items[side].elementAt(k);
            uids[k] = offer[1];
            counts[k] = (int) offer[2];
        }
        out.longs(uids).ints(counts).i(d.money[side]);
    }

    /** Whether both heroes are in one team (or guild): TeamAnswers' table of hero id -> team (guild). */
    private static boolean same(Hashtable table, GameServerStandIn.Hero a, GameServerStandIn.Hero b) {
        Object key = table.get(Integer.valueOf(a.id));
        return key != null && key.equals(table.get(Integer.valueOf(b.id)));
    }

    /**
     * A hero as the client reads a SyncedCharacter: map, frames, palette, id, x, y, properties 22 name,
     * 3 level, 1 career, 0 hp, and a guild member's guild name and title.
     */
    static PacketBuilder.Out character(PacketBuilder.Out o, GameServerStandIn.Hero h) {
        return character(o, h, 0);
    }

    /** The same, with room for more properties that the caller adds. */
    private static PacketBuilder.Out character(PacketBuilder.Out o, GameServerStandIn.Hero h, int more) {
        TeamAnswers.Guild g = (TeamAnswers.Guild) TeamAnswers.guildOf.get(Integer.valueOf(h.id));
        o.s(GameData.MAP).bytes(new byte[0]).bytes(new byte[0]).i(h.id).h(h.x).h(h.y).h(4 + more + (g == null ? 0 : 2));
        GameServerStandIn.Session.property(o, 22, 5, h.name.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        GameServerStandIn.Session.property(o, 3, 0, new byte[] {(byte) h.level});
        GameServerStandIn.Session.property(o, 1, 0, new byte[] {h.career});
        GameServerStandIn.Session.property(o, 0, 1, WorldAnswers.hp(WorldAnswers.place(h).hp));
        return g == null ? o : TeamAnswers.guildLine(o, g, h);
    }

    /** Passes the hero's walk along these points to the other clients as a track. */
    private static void others(GameServerStandIn.Session s, short[] xs, short[] ys) throws IOException {
        if (s.hero == null) {
            return;
        }
        short[] weights = new short[xs.length - 1];
        int total = 0;
        for (int k = 0; k < weights.length; k++) {
            int dx = xs[k + 1] - xs[k];
            int dy = ys[k + 1] - ys[k];
            total += weights[k] = (short) Math.sqrt(dx * dx + dy * dy);
        }
        long now = System.currentTimeMillis();
        for (Enumeration e = s.server.online.elements(); e.hasMoreElements();) {
            GameServerStandIn.Session o = (GameServerStandIn.Session) e.nextElement();
            if (o != s && o.hero != null) {
                o.send(o.push(MessageTypes.AROUND_CHANGE_REQ).h(0).h(0).h(0).h(0).h(0).h(0).h(1).b(0).i(s.hero.id).l(now)
                        .l(now + total * 1000L / SPEED).h(SPEED).shorts(weights).shorts(xs).shorts(ys).h(0));
            }
        }
    }
}
