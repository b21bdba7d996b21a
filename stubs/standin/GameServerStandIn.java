package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.MessageDecoder;
import unnamed.MessageTypes;
import unnamed.Packet;
import unnamed.PacketBuilder;

/**
 * A stand-in for the game's servers, so that the client's code can run on this machine. It is
 * not the game's server: it keeps accounts and characters in memory, makes its own plain data
 * (GameData: the patch blocks, one small map, its tile images) and answers only what the client's
 * start path needs, from the main menu to walking on the map (the world's jobs are WorldAnswers').
 * Every request is logged; the player's actions with their fields (the tests read these lines). Unknown requests are ignored.
 *
 * Two listeners on 127.0.0.1: the patch/login server on port 5001 (game.jad's "server") and the
 * game server on 5002, which GET_SERVER_RES announces. Frames are the client's (NetworkClient):
 * after the client's {clientId, serverId} handshake, u32 length (header included), u32 type
 * (unnamed/MessageTypes), u32 seq, payload; a reply echoes the request's seq. Payloads are read
 * with MessageDecoder.In and written with PacketBuilder.Out.
 *
 * Start: mvn -q compile exec:exec -Dexec.args="-classpath %classpath standin.GameServerStandIn [5001 5002]"
 */
public final class GameServerStandIn {
    static int loginPort = 5001;
    /** The skills every career has: two active, one passive. */
    static final String[] SKILLS = {"Chém mạnh", "Xoáy kiếm", "Thân thể cường tráng"};
    static int gamePort = 5002;

    /** account -> password */
    final Hashtable passwords = new Hashtable();
    /** account -> Vector of Hero */
    final Hashtable heroes = new Hashtable();
    /** login token -> account */
    final Hashtable tokens = new Hashtable();
    /** hero id -> the game Session it plays in, while it is on the map */
    final Hashtable online = new Hashtable();
    private int nextHeroId = 1001;
    private int nextToken = 1;

    /** A character of an account. */
    static final class Hero {
        int id;
        String name;
        byte gender;
        byte career;
        byte camp;
        int level = 1;
        int x = GameData.TILE * GameData.MAP_TILES / 2 - GameData.TILE;
        int y = GameData.TILE * GameData.MAP_TILES / 2 - GameData.TILE;
        /** Bag.Item, in bag order */
        final Vector bag = new Vector();
        long gold = 1000;
    }

    public static void main(String[] args) throws IOException {
        if (args.length > 0) {
            loginPort = Integer.parseInt(args[0]);
        }
        if (args.length > 1) {
            gamePort = Integer.parseInt(args[1]);
        }
        GameServerStandIn server = new GameServerStandIn();
        server.listen(loginPort, "login");
        server.listen(gamePort, "game");
        log("stand-in listening: login 127.0.0.1:" + loginPort + ", game 127.0.0.1:" + gamePort);
    }

    private void listen(final int port, final String name) throws IOException {
        final ServerSocket socket = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
        socket.setReuseAddress(true);
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (true) {
                    try {
                        final Socket s = socket.accept();
                        new Thread(new Runnable() {
                            public void run() {
                                new Session(GameServerStandIn.this, s, name).run();
                            }
                        }, name + "-session").start();
                    } catch (IOException e) {
                        log(name + " accept failed: " + e);
                    }
                }
            }
        }, name + "-listener");
        t.start();
    }

    synchronized String newToken(String account) {
        String token = "T" + (nextToken++) + "-" + account;
        tokens.put(token, account);
        return token;
    }

    synchronized Vector heroesOf(String account) {
        Vector v = (Vector) heroes.get(account);
        if (v == null) {
            v = new Vector();
            heroes.put(account, v);
        }
        return v;
    }

    synchronized Hero createHero(String account, String name, byte gender, byte career, byte camp) {
        Hero h = new Hero();
        h.id = nextHeroId++;
        h.name = name;
        h.gender = gender;
        h.career = career;
        h.camp = camp;
        heroesOf(account).addElement(h);
        return h;
    }

    /** The character of this name, in any account, or null. */
    synchronized Hero findHero(String name) {
        for (java.util.Enumeration e = heroes.elements(); e.hasMoreElements();) {
            Vector v = (Vector) e.nextElement();
            for (int i = 0; i < v.size(); i++) {
                if (((Hero) v.elementAt(i)).name.equals(name)) {
                    return (Hero) v.elementAt(i);
                }
            }
        }
        return null;
    }

    static void log(String s) {
        System.out.println("[stand-in] " + s);
        System.out.flush();
    }

    private static Hashtable typeNames;

    /** The MessageTypes name of a type number. */
    static synchronized String typeName(int type) {
        if (typeNames == null) {
            typeNames = new Hashtable();
            Field[] f = MessageTypes.class.getFields();
            for (int i = 0; i < f.length; i++) {
                try {
                    typeNames.put(Integer.valueOf(f[i].getInt(null)), f[i].getName());
                } catch (Exception e) {
                    // not an int constant
                }
            }
        }
        String n = (String) typeNames.get(Integer.valueOf(type));
        return n != null ? n : "0x" + Integer.toHexString(type);
    }

    /** One client connection, either port; the types do not overlap, so one handler serves both. */
    static final class Session {
        final GameServerStandIn server;
        final Socket socket;
        final String name;
        private OutputStream out;
        String account;
        Hero hero;
        private int pushSeq = 0x40000000;

        Session(GameServerStandIn server, Socket socket, String name) {
            this.server = server;
            this.socket = socket;
            this.name = name;
        }

        void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                out = socket.getOutputStream();
                int clientId = in.readUnsignedByte();
                int serverId = in.readUnsignedByte();
                log(name + ": connected, handshake " + clientId + "/" + serverId);
                if (name.equals("game")) {
                    long now = System.currentTimeMillis();
                    send(push(MessageTypes.TIME_SETTING_REQ).l(now).l(0L));
                }
                while (true) {
                    int length = in.readInt();
                    if (length < Packet.HEADER || length > 16384) {
                        log(name + ": bad frame length " + length);
                        break;
                    }
                    byte[] frame = new byte[length];
                    frame[0] = (byte) (length >> 24);
                    frame[1] = (byte) (length >> 16);
                    frame[2] = (byte) (length >> 8);
                    frame[3] = (byte) length;
                    in.readFully(frame, 4, length - 4);
                    int type = (int) PacketBuilder.internalReadUInt32(frame, 4, 4);
                    int seq = (int) PacketBuilder.internalReadUInt32(frame, 8, 4);
                    try {
                        handle(type, seq, frame);
                    } catch (RuntimeException e) {
                        log(name + ": " + typeName(type) + " failed: " + e);
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                log(name + ": closed (" + e.getMessage() + ")");
            } finally {
                if (hero != null) {
                    server.online.remove(Integer.valueOf(hero.id));
                }
                try {
                    socket.close();
                } catch (IOException e) {
                    // closed already
                }
            }
        }

        /** A message the server sends of itself (not a reply), with its own seq. */
        synchronized PacketBuilder.Out push(int type) {
            return new PacketBuilder.Out(type, pushSeq++);
        }

        synchronized void send(PacketBuilder.Out o) throws IOException {
            Packet p = o.done();
            out.write(p.buffer);
            out.flush();
        }

        PacketBuilder.Out reply(int type, int seq) {
            return new PacketBuilder.Out(type, seq);
        }

        void handle(int type, int seq, byte[] frame) throws IOException {
            if (type != MessageTypes.HEARTBEAT_CHECK_REQ) {
                log(name + ": <- " + typeName(type) + " seq " + seq);
            }
            // the groups of answers, each in a file of its own; each reads its own copy of the payload
            if (WorldAnswers.handle(this, type, seq, new MessageDecoder.In(frame))
                    || ItemAnswers.handle(this, type, seq, new MessageDecoder.In(frame))
                    || CraftAnswers.handle(this, type, seq, new MessageDecoder.In(frame))
                    || MarketAnswers.handle(this, type, seq, new MessageDecoder.In(frame))
                    || SocialAnswers.handle(this, type, seq, new MessageDecoder.In(frame))
                    || TeamAnswers.handle(this, type, seq, new MessageDecoder.In(frame))
                    || QuestAnswers.handle(this, type, seq, new MessageDecoder.In(frame))
                    || AccountAnswers.handle(this, type, seq, new MessageDecoder.In(frame))) {
                return;
            }
            MessageDecoder.In in = new MessageDecoder.In(frame);
            switch (type) {
                // ---- link ----------------------------------------------------------------
                case MessageTypes.HEARTBEAT_CHECK_REQ: {
                    log(name + ": <- HEARTBEAT_CHECK_REQ seq " + seq);
                    long time = in.l();
                    short code = in.h();
                    send(reply(MessageTypes.HEARTBEAT_CHECK_RES, seq).l(time).h(code));
                    return;
                }
                case MessageTypes.TIME_SYNC_RES:
                case MessageTypes.ACTIVE_TEST_RES:
                case MessageTypes.CLIENT_SETTING_REQ:
                case MessageTypes.USER_AUTH_REQ:
                    return;
                // ---- version check and patch blocks --------------------------------------
                case MessageTypes.VERSION_CHECK_REQ: {
                    short[] versions = new short[19];
                    for (int i = 0; i < versions.length; i++) {
                        versions[i] = 1;
                    }
                    send(reply(MessageTypes.VERSION_CHECK_RES, seq).b(0).s("").shorts(versions)
                            .strs(new String[] {"Máy chủ thay thế cục bộ", "Local stand-in server"})
                            .s("1.33").s("WDD176x208").s("").s(""));
                    return;
                }
                case MessageTypes.PATCH_CLIENT_REQ: {
                    in.s();
                    byte id = in.b();
                    byte[] data = GameData.patchBlock(id);
                    int chunk = 8000;
                    int count = (data.length + chunk - 1) / chunk;
                    send(reply(MessageTypes.PATCH_CLIENT_RES, seq).b(0).i(data.length).i(count).b(1));
                    for (int k = 0; k < count; k++) {
                        int off = k * chunk;
                        byte[] part = new byte[Math.min(chunk, data.length - off)];
                        System.arraycopy(data, off, part, 0, part.length);
                        send(reply(MessageTypes.PATCH_SERVER_REQ, seq).i(off).i(k).bytes(part));
                    }
                    return;
                }
                // ---- accounts --------------------------------------------------------------
                case MessageTypes.PASSPORT_REGISTER_REQ: {
                    String acct = in.s();
                    String pwd = in.s();
                    boolean quick = in.z();
                    PacketBuilder.Out o = reply(MessageTypes.PASSPORT_REGISTER_RES, seq);
                    synchronized (server) {
                        if (server.passwords.containsKey(acct)) {
                            send(o.l(1L).s("Tài khoản đã tồn tại").s("").s("").s("").b(-1));
                            return;
                        }
                        server.passwords.put(acct, pwd);
                    }
                    log("registered " + acct + (quick ? " (quick)" : ""));
                    send(o.l(0L).s("").s("").s("").s("").b(-1));
                    return;
                }
                case MessageTypes.USER_LOGIN_REQ: {
                    in.s();
                    String acct = in.s();
                    String pwd = in.s();
                    String known;
                    synchronized (server) {
                        // state lives in memory only: an account saved by the client in an earlier
                        // run of the stand-in is registered again on its first login
                        if ((known = (String) server.passwords.get(acct)) == null && acct.length() > 0) {
                            server.passwords.put(acct, known = pwd);
                            log("registered " + acct + " (unknown at login)");
                        }
                    }
                    PacketBuilder.Out o = reply(MessageTypes.USER_LOGIN_RES, seq);
                    if (known == null || !known.equals(pwd)) {
                        send(o.b(1).s("Sai tài khoản hoặc mật khẩu").s("").s(""));
                        return;
                    }
                    account = acct;
                    send(o.b(0).s("").s(server.newToken(acct)).s(""));
                    return;
                }
                case MessageTypes.USER_UPDATE_PASSWORD_REQ: {
                    in.s();
                    String acct = in.s();
                    String old = in.s();
                    String pwd = in.s();
                    PacketBuilder.Out o = reply(MessageTypes.USER_UPDATE_PASSWORD_RES, seq);
                    synchronized (server) {
                        if (old.equals(server.passwords.get(acct))) {
                            server.passwords.put(acct, pwd);
                            send(o.b(0).s(""));
                        } else {
                            send(o.b(1).s("Sai mật khẩu"));
                        }
                    }
                    return;
                }
                case MessageTypes.GET_SERVER_REQ: {
                    in.s();
                    account = in.s();
                    int roles = server.heroesOf(account).size();
                    send(reply(MessageTypes.GET_SERVER_RES, seq).strs(new String[] {"Máy chủ cục bộ"})
                            .ints(new int[] {roles}).bytes(new byte[] {1})
                            .strs(new String[] {"socket://127.0.0.1:" + gamePort})
                            .bytes(new byte[] {90}).bytes(new byte[] {76}));
                    return;
                }
                // ---- characters ------------------------------------------------------------
                case MessageTypes.QUERY_PLAYER_REQ: {
                    account = in.s();
                    sendHeroes(seq);
                    return;
                }
                case MessageTypes.CREATE_PLAYER_REQ: {
                    String heroName = in.s();
                    byte gender = in.b();
                    byte career = in.b();
                    byte camp = in.b();
                    PacketBuilder.Out o = reply(MessageTypes.CREATE_PLAYER_RES, seq);
                    if (account == null) {
                        send(o.b(2).s("Chưa đăng nhập"));
                    } else if (heroName.length() == 0 || server.findHero(heroName) != null) {
                        send(o.b(1).s("Tên đã tồn tại"));
                    } else if (server.heroesOf(account).size() >= 5) {
                        send(o.b(2).s("Đã đủ 5 nhân vật"));
                    } else {
                        server.createHero(account, heroName, gender, career, camp);
                        send(o.b(0).s(""));
                    }
                    return;
                }
                case MessageTypes.REMOVE_PLAYER_REQ: {
                    in.s();
                    in.s();
                    in.bytes();
                    int id = in.i();
                    Vector v = server.heroesOf(account);
                    synchronized (server) {
                        for (int i = 0; i < v.size(); i++) {
                            if (((Hero) v.elementAt(i)).id == id) {
                                v.removeElementAt(i);
                            }
                        }
                    }
                    send(reply(MessageTypes.REMOVE_PLAYER_RES, seq).b(0).s(""));
                    return;
                }
                case MessageTypes.PLAYER_ENTER_REQ: {
                    hero = server.findHero(in.s());
                    PacketBuilder.Out o = reply(MessageTypes.PLAYER_ENTER_RES, seq);
                    if (hero != null) {
                        server.online.put(Integer.valueOf(hero.id), this);
                    }
                    if (hero == null) {
                        send(o.b(1).s("Không có nhân vật").h(0).i(0).i(0).shorts(new short[0]));
                    } else {
                        send(o.b(0).s("").h(0).i(0).i(0).shorts(new short[0]));
                    }
                    return;
                }
                // ---- entering the map --------------------------------------------------------
                case MessageTypes.GET_GAMEDATA_REQ: {
                    String file = in.s();
                    byte[] data = GameData.map(file.equals("WorldMap") || file.equals(GameData.PORTAL) ? file : GameData.MAP, 1);
                    int chunk = 8000;
                    int count = (data.length + chunk - 1) / chunk;
                    send(reply(MessageTypes.GET_GAMEDATA_RES, seq).s(file).b(0).s("").i(data.length).i(count));
                    for (int k = 0; k < count; k++) {
                        int off = k * chunk;
                        byte[] part = new byte[Math.min(chunk, data.length - off)];
                        System.arraycopy(data, off, part, 0, part.length);
                        send(reply(MessageTypes.GAME_DATA_REQ, seq).s(file).i(off).bytes(part));
                    }
                    return;
                }
                case MessageTypes.QUERY_IMAGE_REQ: {
                    byte kind = in.b();
                    short[] ids = in.shorts();
                    for (int k = 0; k < ids.length; k++) {
                        byte[] data = kind == 7 || kind == 107 ? GameData.tileImage(ids[k]) : new byte[0];
                        send(reply(MessageTypes.IMAGE_SERVER_REQ, seq).b(kind).h(ids[k]).bytes(data));
                    }
                    return;
                }
                case MessageTypes.ENTER_GAME_REQ: {
                    in.i();
                    String map = in.s();
                    int x = hero != null ? hero.x : 200;
                    int y = hero != null ? hero.y : 200;
                    send(reply(MessageTypes.ENTER_GAME_RES, seq).b(0).s(map).i(x).i(y).h(0).h(0));
                    // own stats (Soldier.setByIndexExt): 22 move speed, 10/12 mp/max mp, 11 max hp,
                    // 3/4 exp/exp to next level, 0 gold, the attributes 13 strength, 14 agility,
                    // 15 intellect, 8 attack, 17/18 hit and dodge, 16 luck, 19 crit, 21 weight (the
                    // bag's panel shows four of them by career)
                    PacketBuilder.Out o = push(MessageTypes.NOTIFY_SELFCHANGE_REQ).h(16);
                    property(o, 22, 1, new byte[] {0, 80});
                    property(o, 11, 1, new byte[] {0, 100});
                    property(o, 10, 1, new byte[] {0, 50});
                    property(o, 12, 1, new byte[] {0, 50});
                    property(o, 3, 2, new byte[] {0, 0, 0, 0});
                    property(o, 4, 2, new byte[] {0, 0, 0, 100});
                    long gold = hero != null ? hero.gold : 0;
                    property(o, 0, 3, new byte[] {(byte) (gold >> 56), (byte) (gold >> 48), (byte) (gold >> 40),
                            (byte) (gold >> 32), (byte) (gold >> 24), (byte) (gold >> 16), (byte) (gold >> 8), (byte) gold});
                    property(o, 13, 1, new byte[] {0, 12});
                    property(o, 14, 1, new byte[] {0, 9});
                    property(o, 15, 1, new byte[] {0, 7});
                    property(o, 8, 2, new byte[] {0, 0, 0, 25});
                    property(o, 17, 1, new byte[] {0, 90});
                    property(o, 18, 1, new byte[] {0, 5});
                    property(o, 16, 1, new byte[] {0, 3});
                    property(o, 19, 1, new byte[] {0, 5});
                    property(o, 21, 1, new byte[] {0, 10});
                    send(o);
                    return;
                }
                case MessageTypes.MOVE_REQ:
                    // arrival time, speed, end point, path: the hero is kept at the end point
                    in.l();
                    in.h();
                    if (hero != null) {
                        hero.x = in.h();
                        hero.y = in.h();
                        log(name + ": move to " + hero.x + "," + hero.y);
                    }
                    return;
                case MessageTypes.STOP_REQ:
                    if (hero != null) {
                        hero.x = in.h();
                        hero.y = in.h();
                        log(name + ": at " + hero.x + "," + hero.y);
                    }
                    return;
                case MessageTypes.PATH_UPDATE_REQ: {
                    // start, then the route's later points as x, y pairs: the hero is kept at the end
                    short x = in.h();
                    short y = in.h();
                    short[] path = in.shorts();
                    if (hero != null) {
                        hero.x = path.length >= 2 ? path[path.length - 2] : x;
                        hero.y = path.length >= 2 ? path[path.length - 1] : y;
                        log(name + ": at " + x + "," + y + " heading to " + hero.x + "," + hero.y);
                    }
                    return;
                }
                // ---- the player's actions: logged with their fields for the tests ---------------
                case MessageTypes.SKILL_AT_REQ: {
                    int skill = in.i();
                    in.b();
                    log(name + ": skill " + skill + " at " + in.h() + "," + in.h());
                    return;
                }
                case MessageTypes.QUERY_WINDOW_REQ:
                    log(name + ": " + typeName(type) + " for " + in.i());
                    return;
                case MessageTypes.QUICK_USE_REQ: {
                    byte kind = in.b();
                    log(name + ": quick use " + kind + " of bag slot " + in.h());
                    return;
                }
                case MessageTypes.PLAYER_QUIT_REQ:
                    if (hero != null) {
                        server.online.remove(Integer.valueOf(hero.id));
                    }
                    hero = null;
                    return;
                // ---- first in-game queries: empty answers ------------------------------------
                case MessageTypes.QUERY_CAREER_INFO_REQ:
                    // skill table: index pair, the two tabs (active, passive), the skills
                    // (kind, id, max level, row, points needed, name, depth, column), split index
                    PacketBuilder.Out c = reply(MessageTypes.QUERY_CAREER_INFO_RES, seq).ints(new int[0]).ints(new int[0])
                            .strs(new String[] {"Chủ động", "Bị động"}).h(SKILLS.length);
                    for (int k = 0; k < SKILLS.length; k++) {
                        c.b(k < 2 ? 0 : 1).i(k + 1).i(10).i(0).i(0).s(SKILLS[k]).i(0).b(k % 2);
                    }
                    send(c.b(2));
                    return;
                case MessageTypes.QUERY_SKILLINFO_REQ: {
                    short id = in.h();
                    short level = in.h();
                    byte mode = in.b();
                    String skill = id >= 1 && id <= SKILLS.length ? SKILLS[id - 1] : "?";
                    send(reply(MessageTypes.QUERY_SKILLINFO_RES, seq).h(id).b(mode)
                            .s(skill + ": cấp " + level + "/10"));
                    return;
                }
                case MessageTypes.QUERY_ACTIVESKILL_REQ: {
                    // weapon type (= career) 0..7 -> basic attack 100 (MessageDecoder.readSkill: id, styles,
                    // cast/attack/cooldown ms, radius, target type, hit, element, cost, range,
                    // effect; then target flag, min/max range), the two active skills as
                    // RangeTargeter (common fields only), other kinds empty
                    PacketBuilder.Out o = reply(MessageTypes.SEND_ACTIVESKILL_REQ, seq).ints(new int[] {100, 100, 100, 100, 100, 100, 100, 100}).h(1);
                    skill(o, 100, 60).b(0).i(0).i(100);
                    o.h(0).h(0).h(0).h(0).h(0).h(2);
                    skill(o, 1, 80);
                    skill(o, 2, 80);
                    send(o.h(0));
                    return;
                }
                case MessageTypes.QUERY_KNAPSACK_REQ:
                    send(reply(MessageTypes.QUERY_KNAPSACK_RES, seq).longs(new long[0]).shorts(new short[0]).h(0));
                    return;
                case MessageTypes.QUERY_EQUIPMENT_TABLE_REQ:
                    send(reply(MessageTypes.QUERY_EQUIPMENT_TABLE_RES, seq).b(in.b()).longs(new long[0]).longs(new long[0]));
                    return;
                case MessageTypes.QUERY_AVAILABLE_TASKS_REQ:
                    send(reply(MessageTypes.QUERY_AVAILABLE_TASKS_RES, seq).h(0));
                    return;
                case MessageTypes.TASK_QUERY_ENTITIES_REQ:
                    send(reply(MessageTypes.TASK_QUERY_ENTITIES_RES, seq).h(0).strs(new String[0]).ints(new int[0]));
                    return;
                default:
                    log(name + ": ignored " + typeName(type));
            }
        }

        private void sendHeroes(int seq) throws IOException {
            Vector v = server.heroesOf(account);
            PacketBuilder.Out o = reply(MessageTypes.QUERY_PLAYER_RES, seq).h(v.size());
            for (int i = 0; i < v.size(); i++) {
                Hero h = (Hero) v.elementAt(i);
                // map name, frames, palette, then the unit: id, x, y, properties
                // (Soldier.setByIndex: 22 name, 3 level, 1 career, 0 hp)
                o.s(GameData.MAP).bytes(new byte[0]).bytes(new byte[0]).i(h.id).h(h.x).h(h.y).h(4);
                property(o, 22, 5, h.name.getBytes(java.nio.charset.StandardCharsets.UTF_8));
                property(o, 3, 0, new byte[] {(byte) h.level});
                property(o, 1, 0, new byte[] {h.career});
                property(o, 0, 1, new byte[] {0, 100});
            }
            send(o);
        }

        /** The common fields of a skill definition: melee, 1 s cooldown, aimed at one target. */
        static PacketBuilder.Out skill(PacketBuilder.Out o, int id, int radius) {
            return o.i(id).i(0).i(0).i(0).i(500).i(1000).i(radius).b(1).z(false).b(0).b(0).i(0).i(0).i(radius)
                    .b(0).i(0).i(0);
        }

        /** A DataValue: flags, unit id, property index, value type, raw value. */
        static void property(PacketBuilder.Out o, int index, int valueType, byte[] raw) {
            o.b(0).i(0).b(index).b(valueType).bytes(raw);
        }
    }
}
