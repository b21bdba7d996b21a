package standin;

import java.io.IOException;
import java.util.Enumeration;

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
