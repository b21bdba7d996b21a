package standin;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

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
    /**
     * hero id -> its team's key and its guild's name, for the team and guild chat channels; the
     * team group (TeamAnswers) puts and removes them as teams and guilds form and break up.
     */
    static final Hashtable teams = new Hashtable(), guilds = new Hashtable();

    private SocialAnswers() {
    }

    /** Answers a request of this group; false leaves it to the others. */
    static boolean handle(GameServerStandIn.Session s, int type, int seq, MessageDecoder.In in) throws IOException {
        GameServerStandIn.Hero h = s.hero;
        switch (type) {
            // ---- seeing each other: the core answers these too, so false ---------------------------
            case MessageTypes.CLIENT_READY_REQ:
                if (h != null) {
                    // the others to this client, this hero to the others
                    for (Enumeration e = s.server.online.elements(); e.hasMoreElements();) {
                        GameServerStandIn.Session o = (GameServerStandIn.Session) e.nextElement();
                        if (o != s && o.hero != null) {
                            s.send(character(s.push(MessageTypes.AROUND_CHANGE_REQ).h(1), o.hero).h(0).h(0).h(0).h(0).h(0).h(0).h(0));
                            o.send(character(o.push(MessageTypes.AROUND_CHANGE_REQ).h(1), h).h(0).h(0).h(0).h(0).h(0).h(0).h(0));
                        }
                    }
                }
                return false;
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
                if (xs.length == 2) {
                    // a direction key heads for the map's edge, but the hero's own client walks
                    // one tile a key press and reports no stop: one tile is passed on
                    int d = Math.max(Math.abs(xs[1] - x), Math.abs(ys[1] - y));
                    xs[1] = (short) (x + (xs[1] - x) * Math.min(d, GameData.TILE) / Math.max(d, 1));
                    ys[1] = (short) (y + (ys[1] - y) * Math.min(d, GameData.TILE) / Math.max(d, 1));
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
                    || channel == 3 && !same(teams, h, r) || channel == 4 && !same(guilds, h, r) || channel == 5 && r.camp != h.camp)) {
                continue;
            }
            o.send(o.push(MessageTypes.CHAT_MESSAGE_REQ).i(channel).i(index).s(text).l(time).s(from).l(fromId).i(toId).s(to).l(end).i(slot)
                    .i(level).s(item).l(itemId).s(task).l(taskId));
        }
    }

    /** Whether both heroes are in one team (or guild) of this table. */
    private static boolean same(Hashtable table, GameServerStandIn.Hero a, GameServerStandIn.Hero b) {
        Object key = table.get(Integer.valueOf(a.id));
        return key != null && key.equals(table.get(Integer.valueOf(b.id)));
    }

    /** A hero as the client reads a SyncedCharacter: map, frames, palette, id, x, y, properties 22 name, 3 level, 1 career, 0 hp. */
    static PacketBuilder.Out character(PacketBuilder.Out o, GameServerStandIn.Hero h) {
        o.s(GameData.MAP).bytes(new byte[0]).bytes(new byte[0]).i(h.id).h(h.x).h(h.y).h(4);
        GameServerStandIn.Session.property(o, 22, 5, h.name.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        GameServerStandIn.Session.property(o, 3, 0, new byte[] {(byte) h.level});
        GameServerStandIn.Session.property(o, 1, 0, new byte[] {h.career});
        GameServerStandIn.Session.property(o, 0, 1, new byte[] {0, 100});
        return o;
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
