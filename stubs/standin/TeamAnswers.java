package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.MessageDecoder;
import unnamed.MessageTypes;
import unnamed.PacketBuilder;

/**
 * Part of the stand-in for the game's servers (see GameServerStandIn): the group jobs between two
 * players: team, guild, duel, mentoring, leaderboard. It passes each request on to the other
 * player's session and keeps in memory only the teams, guilds, duels, master-apprentice pairs and
 * the equipment joined to the leaderboard that the next step reads back. No game rules: whoever
 * asks may kick, promote, invite; a duel ends at the first hit of one duellist on the other, who
 * loses.
 */
final class TeamAnswers {
    private TeamAnswers() {
    }

    /** A team: its id, leader and members (Hero, in joining order), loot rule and quality. */
    static final class Team {
        int id;
        int leader;
        final Vector members = new Vector();
        byte rule;
        byte quality = 1;
    }

    /** A guild: name, leader, members (Hero), notice. */
    static final class Guild {
        String name;
        GameServerStandIn.Hero leader;
        final Vector members = new Vector();
        String notice = "";
    }

    /** hero id -> Team */
    static final Hashtable teams = new Hashtable();
    /** guild name -> Guild, and hero id -> Guild */
    static final Hashtable guilds = new Hashtable();
    static final Hashtable guildOf = new Hashtable();
    /** hero id -> the hero id of its duel opponent */
    static final Hashtable duels = new Hashtable();
    /** hero id -> Vector of apprentices (Hero); hero id -> master (Hero); hero id -> experience */
    static final Hashtable apprentices = new Hashtable();
    static final Hashtable masters = new Hashtable();
    static final Hashtable experience = new Hashtable();
    /** Bag.Item -> its holder (Hero): the equipment joined to the leaderboard */
    static final Hashtable ranked = new Hashtable();
    private static int nextTeam = 1;

    /** Answers a request of this group; false leaves it to the others. */
    static boolean handle(GameServerStandIn.Session s, int type, int seq, MessageDecoder.In in) throws IOException {
        GameServerStandIn.Hero me = s.hero;
        if (me == null) {
            return false;
        }
        synchronized (TeamAnswers.class) {
            switch (type) {
                // ---- team ----------------------------------------------------------------------
                case MessageTypes.TEAM_INVITE_REQ: {
                    GameServerStandIn.Session other = session(s, in.i());
                    if (other == null) {
                        hint(s, "Người chơi không trực tuyến");
                    } else {
                        other.send(other.push(MessageTypes.TEAM_INVITE_NOTIFY_REQ).i(me.id).s(me.name));
                    }
                    return true;
                }
                case MessageTypes.TEAM_INVITE_NOTIFY_RES: {
                    byte answer = in.b();
                    GameServerStandIn.Session inviter = session(s, in.i());
                    if (inviter != null && answer == 0) {
                        join(s, inviter.hero, me);
                    } else if (inviter != null) {
                        hint(inviter, me.name + " từ chối lời mời");
                    }
                    return true;
                }
                case MessageTypes.TEAM_APPLY_REQ: {
                    GameServerStandIn.Session other = session(s, in.i());
                    Team team = other == null ? null : (Team) teams.get(Integer.valueOf(other.hero.id));
                    if (team != null) {
                        other = session(s, team.leader);
                    }
                    if (other == null) {
                        hint(s, "Người chơi không trực tuyến");
                    } else {
                        other.send(other.push(MessageTypes.TEAM_APPLY_NOTIFY_REQ).i(me.id).s(me.name));
                    }
                    return true;
                }
                case MessageTypes.WINDOW_OPTION_REQ: {
                    // npc -1: the answer to a join request (applicant id, 0 = yes)
                    if (in.i() != -1) {
                        return false;
                    }
                    GameServerStandIn.Session applicant = session(s, in.i());
                    if (applicant != null && in.i() == 0) {
                        join(s, me, applicant.hero);
                    }
                    return true;
                }
                case MessageTypes.TEAM_QUERY_REQ: {
                    Team team = (Team) teams.get(Integer.valueOf(me.id));
                    if (team != null) {
                        int[] ids = new int[team.members.size()];
                        for (int k = 0; k < ids.length; k++) {
                            ids[k] = ((GameServerStandIn.Hero) team.members.elementAt(k)).id;
                        }
                        s.send(s.reply(MessageTypes.TEAM_QUERY_RES, seq).i(team.id).i(team.leader).ints(ids).b(team.rule).b(team.quality));
                        s.send(characters(s.reply(MessageTypes.TEAM_QUERY_PLAYER_RES, seq), team.members));
                    }
                    return true;
                }
                case MessageTypes.SET_SHORTCUT_VALUES_REQ: {
                    // members the client does not see yet
                    in.i();
                    int[] ids = in.ints();
                    Vector v = new Vector();
                    for (int k = 0; k < ids.length; k++) {
                        GameServerStandIn.Hero h = hero(s, ids[k]);
                        if (h != null) {
                            v.addElement(h);
                        }
                    }
                    s.send(characters(s.reply(MessageTypes.TEAM_QUERY_PLAYER_RES, seq), v));
                    return true;
                }
                case MessageTypes.TEAM_SET_ASSIGN_RULE_REQ: {
                    Team team = (Team) teams.get(Integer.valueOf(me.id));
                    if (team != null) {
                        team.rule = in.b();
                        team.quality = in.b();
                        for (int k = 0; k < team.members.size(); k++) {
                            GameServerStandIn.Session t = session(s, ((GameServerStandIn.Hero) team.members.elementAt(k)).id);
                            if (t != null) {
                                t.send(t.push(MessageTypes.TEAM_SET_ASSIGN_RULE_REQ).b(team.rule).b(team.quality));
                            }
                        }
                    }
                    return true;
                }
                case MessageTypes.TEAM_MEMBER_LEAVE_REQ: {
                    // leaving (own id) or kicking (a member's id)
                    Team team = (Team) teams.get(Integer.valueOf(me.id));
                    GameServerStandIn.Hero gone = team == null ? null : hero(s, in.i());
                    if (gone != null && team.members.contains(gone)) {
                        tellTeam(s, team, MessageTypes.TEAM_MEMBER_LEAVE_REQ, gone.id);
                        team.members.removeElement(gone);
                        teams.remove(Integer.valueOf(gone.id));
                        if (team.members.size() < 2) {
                            dissolve(s, team);
                        } else if (team.leader == gone.id) {
                            team.leader = ((GameServerStandIn.Hero) team.members.firstElement()).id;
                            tellTeam(s, team, MessageTypes.TEAM_CHANGE_CAPTAIN_REQ, team.leader);
                        }
                    }
                    return true;
                }
                case MessageTypes.TEAM_CHANGE_CAPTAIN_REQ: {
                    Team team = (Team) teams.get(Integer.valueOf(me.id));
                    if (team != null) {
                        team.leader = in.i();
                        tellTeam(s, team, MessageTypes.TEAM_CHANGE_CAPTAIN_REQ, team.leader);
                    }
                    return true;
                }
                case MessageTypes.TEAM_DISSOLVE_REQ: {
                    Team team = (Team) teams.get(Integer.valueOf(me.id));
                    if (team != null) {
                        dissolve(s, team);
                    }
                    return true;
                }
                // ---- guild ---------------------------------------------------------------------
                case MessageTypes.GANG_CREATE_REQ: {
                    String name = in.s();
                    if (guildOf.get(Integer.valueOf(me.id)) != null) {
                        s.send(s.push(MessageTypes.GANG_CREATE_RES).b(1).s("Bạn đã có bang"));
                    } else if (guilds.get(name) != null) {
                        s.send(s.push(MessageTypes.GANG_CREATE_RES).b(1).s("Tên bang đã tồn tại"));
                    } else {
                        s.send(s.push(MessageTypes.GANG_CONFIRM_CREATE_REQ).s("Tạo bang " + name + "?").s(name));
                    }
                    return true;
                }
                case MessageTypes.GANG_CONFIRM_CREATE_RES: {
                    in.s();
                    String name = in.s();
                    if (in.z() && guildOf.get(Integer.valueOf(me.id)) == null && guilds.get(name) == null) {
                        Guild g = new Guild();
                        g.name = name;
                        g.leader = me;
                        guilds.put(name, g);
                        enter(s, g, me);
                        s.send(s.push(MessageTypes.GANG_CREATE_RES).b(0).s(""));
                    }
                    return true;
                }
                case MessageTypes.GANG_INVITE_REQ: {
                    GameServerStandIn.Hero h = s.server.findHero(in.s());
                    Guild g = (Guild) guildOf.get(Integer.valueOf(me.id));
                    GameServerStandIn.Session other = h == null ? null : session(s, h.id);
                    if (g == null) {
                        hint(s, "Bạn không có băng nhóm !");
                    } else if (other == null) {
                        hint(s, "Người chơi không trực tuyến");
                    } else {
                        other.send(other.push(MessageTypes.GANG_INVITE_REQ).s(me.name).s(g.name));
                    }
                    return true;
                }
                case MessageTypes.GANG_INVITE_AGREE_REQ: {
                    boolean agree = in.z();
                    GameServerStandIn.Hero inviter = s.server.findHero(in.s());
                    Guild g = inviter == null ? null : (Guild) guildOf.get(Integer.valueOf(inviter.id));
                    if (g != null && agree && guildOf.get(Integer.valueOf(me.id)) == null) {
                        enter(s, g, me);
                        s.send(s.push(MessageTypes.GANG_INVITE_AGREE_REQ).z(true).s(me.name));
                    }
                    GameServerStandIn.Session t = inviter == null ? null : session(s, inviter.id);
                    if (t != null) {
                        t.send(t.push(MessageTypes.GANG_INVITE_AGREE_REQ).z(agree).s(me.name));
                    }
                    return true;
                }
                case MessageTypes.GANG_DETAIL_REQ: {
                    // level, members, text, notice, funds, rank
                    Guild g = (Guild) guilds.get(in.s());
                    if (g != null) {
                        s.send(s.reply(MessageTypes.GANG_DETAIL_RES, seq).s(g.name).s(g.leader.name).i(1).i(g.members.size())
                                .s("").s(g.notice).i(0).i(rankOf(g)));
                    }
                    return true;
                }
                case MessageTypes.GANG_LIST_MEMBER_REQ: {
                    Guild g = (Guild) guildOf.get(Integer.valueOf(me.id));
                    if (g == null) {
                        return true;
                    }
                    int n = g.members.size();
                    String[] names = new String[n];
                    int[] levels = new int[n];
                    int[] careers = new int[n];
                    boolean[] online = new boolean[n];
                    int[] titles = new int[n];
                    long[] ids = new long[n];
                    for (int k = 0; k < n; k++) {
                        GameServerStandIn.Hero h = (GameServerStandIn.Hero) g.members.elementAt(k);
                        names[k] = h.name;
                        levels[k] = h.level;
                        careers[k] = h.career;
                        online[k] = session(s, h.id) != null;
                        titles[k] = title(g, h);
                        ids[k] = h.id;
                    }
                    PacketBuilder.Out o = s.reply(MessageTypes.GANG_LIST_MEMBER_RES, seq).strs(names).ints(levels).ints(careers)
                            .ints(new int[n]).h(n);
                    for (int k = 0; k < n; k++) {
                        o.z(online[k]);
                    }
                    s.send(o.ints(titles).ints(new int[n]).longs(ids).i(n));
                    return true;
                }
                case MessageTypes.GANG_NAME_SET_REQ: {
                    // the notice
                    Guild g = (Guild) guildOf.get(Integer.valueOf(me.id));
                    if (g != null) {
                        g.notice = in.s();
                        s.send(s.push(MessageTypes.GANG_DETAIL_RES).s(g.name).s(g.leader.name).i(1).i(g.members.size())
                                .s("").s(g.notice).i(0).i(rankOf(g)));
                        s.send(s.reply(MessageTypes.GANG_NOTICE_SET_RES, seq).b(0).s(""));
                    }
                    return true;
                }
                // ---- duel ------------------------------------------------------------------------
                case MessageTypes.QIECUO_INVITE_REQ: {
                    GameServerStandIn.Session other = session(s, in.i());
                    if (other == null || duels.get(Integer.valueOf(other.hero.id)) != null) {
                        s.send(s.push(MessageTypes.QIECUO_INVITE_RES).b(1).s("Người chơi không thể nhận lời mời"));
                    } else {
                        s.send(s.push(MessageTypes.QIECUO_INVITE_RES).b(0).s(""));
                        other.send(other.push(MessageTypes.QIECUO_BE_INVITED_REQ).i(me.id).s(me.name));
                    }
                    return true;
                }
                case MessageTypes.QIECUO_INVITE_RESPONSE_RES: {
                    // 0 yes, 1 no, 2 busy; the start names the opponent
                    byte answer = in.b();
                    GameServerStandIn.Session inviter = session(s, in.i());
                    if (inviter != null) {
                        inviter.send(inviter.push(MessageTypes.QIECUO_INVITE_RESPONSE_REQ).b(answer).s(me.name));
                        if (answer == 0) {
                            duels.put(Integer.valueOf(me.id), Integer.valueOf(inviter.hero.id));
                            duels.put(Integer.valueOf(inviter.hero.id), Integer.valueOf(me.id));
                            inviter.send(inviter.push(MessageTypes.QIECUO_START_REQ).i(me.id));
                            s.send(s.push(MessageTypes.QIECUO_START_REQ).i(inviter.hero.id));
                        }
                    }
                    return true;
                }
                case MessageTypes.ATTACK_REQ: {
                    // the first hit on the duel opponent ends the duel: the one hit loses
                    in.b();
                    int target = in.i();
                    Integer opponent = (Integer) duels.get(Integer.valueOf(me.id));
                    if (opponent == null || opponent.intValue() != target) {
                        return false;
                    }
                    duels.remove(Integer.valueOf(me.id));
                    duels.remove(opponent);
                    GameServerStandIn.Session other = session(s, target);
                    s.send(s.push(MessageTypes.QIECUO_END_REQ).z(true).s(other == null ? "" : other.hero.name));
                    if (other != null) {
                        other.send(other.push(MessageTypes.QIECUO_END_REQ).z(false).s(me.name));
                    }
                    return true;
                }
                // ---- mentoring ---------------------------------------------------------------------
                case MessageTypes.QUERY_MASTERS_AND_PRENTICES_REQ: {
                    // with apprentices the apprentice list (1), otherwise the master list (0)
                    Vector v = (Vector) apprentices.get(Integer.valueOf(me.id));
                    boolean master = v != null && !v.isEmpty();
                    if (!master) {
                        v = new Vector();
                        if (masters.get(Integer.valueOf(me.id)) != null) {
                            v.addElement(masters.get(Integer.valueOf(me.id)));
                        }
                    }
                    String[] names = new String[v.size()];
                    int[] ids = new int[v.size()];
                    byte[] online = new byte[v.size()];
                    for (int k = 0; k < names.length; k++) {
                        GameServerStandIn.Hero h = (GameServerStandIn.Hero) v.elementAt(k);
                        names[k] = h.name;
                        ids[k] = h.id;
                        online[k] = (byte) (session(s, h.id) != null ? 1 : 0);
                    }
                    s.send(s.reply(MessageTypes.QUERY_MASTERS_AND_PRENTICES_RES, seq).b(master ? 1 : 0).strs(names).ints(ids).bytes(online)
                            .strs(new String[] {master ? "Chọn đồ đệ để chia kinh nghiệm." : "Chọn người chơi trên bản đồ để nhận đồ đệ."}));
                    return true;
                }
                case MessageTypes.MASTER_PRENTICE_REQ: {
                    // 0 take as apprentice, 1 share experience, 2 leave the master
                    byte op = in.b();
                    GameServerStandIn.Hero h = hero(s, in.i());
                    if (h == null) {
                        return true;
                    }
                    Vector v = (Vector) apprentices.get(Integer.valueOf(me.id));
                    GameServerStandIn.Session t = session(s, h.id);
                    if (op == 0 && masters.get(Integer.valueOf(h.id)) == null) {
                        if (v == null) {
                            apprentices.put(Integer.valueOf(me.id), v = new Vector());
                        }
                        v.addElement(h);
                        masters.put(Integer.valueOf(h.id), me);
                        hint(s, h.name + " là đồ đệ của bạn");
                        if (t != null) {
                            hint(t, me.name + " là sư phụ của bạn");
                        }
                    } else if (op == 1 && v != null && v.contains(h)) {
                        Integer exp = (Integer) experience.get(Integer.valueOf(h.id));
                        int now = (exp == null ? 0 : exp.intValue()) + 10;
                        experience.put(Integer.valueOf(h.id), Integer.valueOf(now));
                        hint(s, "Chia 10 kinh nghiệm cho " + h.name);
                        if (t != null) {
                            PacketBuilder.Out o = t.push(MessageTypes.NOTIFY_SELFCHANGE_REQ).h(1);
                            GameServerStandIn.Session.property(o, 3, 2, new byte[] {(byte) (now >> 24), (byte) (now >> 16), (byte) (now >> 8), (byte) now});
                            t.send(o);
                            hint(t, me.name + " chia cho bạn 10 kinh nghiệm");
                        }
                    } else if (op == 2 && masters.get(Integer.valueOf(me.id)) == h) {
                        masters.remove(Integer.valueOf(me.id));
                        ((Vector) apprentices.get(Integer.valueOf(h.id))).removeElement(me);
                        hint(s, "Bạn đã rời sư phụ " + h.name);
                    }
                    return true;
                }
                // ---- leaderboard --------------------------------------------------------------------
                case MessageTypes.RANKING_JOIN_REQ: {
                    Bag.Item item = Bag.find(in.l());
                    if (item != null) {
                        ranked.put(item, me);
                        s.send(s.push(MessageTypes.HINT_REQ).b(0).s(ItemAnswers.NAMES[item.article] + " đã vào bảng xếp hạng"));
                    }
                    return true;
                }
                case MessageTypes.GET_BILLBOARD_MENU_REQ:
                    // titles, their sub-boards (":"-separated), kinds: 1 characters, 2 guilds, 0 items
                    s.send(s.reply(MessageTypes.GET_BILLBOARD_MENU_RES, seq).strs(new String[] {"Cấp độ", "Bang hội", "Trang bị"})
                            .strs(new String[] {"Tất cả", "Tất cả", "Tất cả"}).bytes(new byte[] {1, 2, 0}));
                    return true;
                case MessageTypes.GET_BILLBOARD_REQ: {
                    String board = in.s();
                    boolean guild = board.equals("Bang hội");
                    boolean items = board.equals("Trang bị");
                    Vector rows = new Vector();
                    if (items) {
                        for (Enumeration e = ranked.keys(); e.hasMoreElements();) {
                            rows.addElement(e.nextElement());
                        }
                    } else if (guild) {
                        for (Enumeration e = guilds.elements(); e.hasMoreElements();) {
                            rows.addElement(e.nextElement());
                        }
                    } else {
                        synchronized (s.server) {
                            for (Enumeration e = s.server.heroes.elements(); e.hasMoreElements();) {
                                Vector v = (Vector) e.nextElement();
                                for (int k = 0; k < v.size(); k++) {
                                    rows.addElement(v.elementAt(k));
                                }
                            }
                        }
                    }
                    // columns, names, points, the holder text, ids, levels (team ids for the player menu), own place
                    int n = rows.size();
                    String[] names = new String[n];
                    long[] points = new long[n];
                    String[] holders = new String[n];
                    long[] ids = new long[n];
                    int own = 0;
                    for (int k = 0; k < n; k++) {
                        if (items) {
                            Bag.Item item = (Bag.Item) rows.elementAt(k);
                            names[k] = ItemAnswers.NAMES[item.article];
                            points[k] = 1; // its level, as the article definitions give it
                            holders[k] = ((GameServerStandIn.Hero) ranked.get(item)).name;
                            ids[k] = item.uid;
                        } else if (guild) {
                            Guild g = (Guild) rows.elementAt(k);
                            names[k] = g.name;
                            points[k] = g.members.size();
                            holders[k] = g.leader.name;
                        } else {
                            GameServerStandIn.Hero h = (GameServerStandIn.Hero) rows.elementAt(k);
                            names[k] = h.name;
                            points[k] = h.level;
                            holders[k] = h.name + " cấp " + h.level;
                            ids[k] = h.id;
                            own = h == me ? k + 1 : own;
                        }
                    }
                    s.send(s.reply(MessageTypes.GET_BILLBOARD_RES, seq).strs(new String[] {"Hạng", guild ? "Bang" : items ? "Trang bị" : "Tên", guild ? "Thành viên" : "Cấp"})
                            .strs(names).longs(points).strs(holders).longs(ids).ints(new int[n]).i(own));
                    return true;
                }
                default:
                    return false;
            }
        }
    }

    /** The loot rule of the hero's team (0 free, 1 dice, 2 the leader assigns); 0 without a team. */
    static synchronized byte rule(GameServerStandIn.Hero h) {
        Team team = (Team) teams.get(Integer.valueOf(h.id));
        return team == null ? 0 : team.rule;
    }

    /**
     * Who gets the item the hero loots: without a team or under the free rule the hero; under dice
     * a member by lot, under the leader's rule the member of id chosen; every member is told who.
     */
    static synchronized GameServerStandIn.Hero looter(GameServerStandIn.Session s, int chosen, String article) throws IOException {
        Team team = (Team) teams.get(Integer.valueOf(s.hero.id));
        if (team == null || team.rule == 0) {
            return s.hero;
        }
        GameServerStandIn.Hero to = team.rule == 1
                ? (GameServerStandIn.Hero) team.members.elementAt((int) (Math.random() * team.members.size())) : hero(s, chosen);
        for (int k = 0; k < team.members.size(); k++) {
            GameServerStandIn.Session t = session(s, ((GameServerStandIn.Hero) team.members.elementAt(k)).id);
            if (t != null) {
                hint(t, (team.rule == 1 ? "Dice phân phối: " : "Đội trưởng phân phối: ") + to.name + " nhận " + article);
            }
        }
        return to;
    }

    /** Puts the hero in the guild, and shows its guild name and title (unit properties 28, 21) on every screen. */
    private static void enter(GameServerStandIn.Session s, Guild g, GameServerStandIn.Hero h) throws IOException {
        g.members.addElement(h);
        guildOf.put(Integer.valueOf(h.id), g);
        for (Enumeration e = s.server.online.elements(); e.hasMoreElements();) {
            showGuild((GameServerStandIn.Session) e.nextElement(), h);
        }
    }

    /** Shows the hero's guild name and title on this client's screen, if it is in a guild. */
    static void showGuild(GameServerStandIn.Session t, GameServerStandIn.Hero h) throws IOException {
        Guild g = (Guild) guildOf.get(Integer.valueOf(h.id));
        if (g != null) {
            t.send(guildLine(WorldAnswers.change(t.push(MessageTypes.AROUND_CHANGE_REQ), 2), g, h));
        }
    }

    /** The hero's guild name and title (unit properties 28, 21). */
    static PacketBuilder.Out guildLine(PacketBuilder.Out o, Guild g, GameServerStandIn.Hero h) {
        o.b(0).i(h.id).b(28).b(5).bytes(g.name.getBytes(StandardCharsets.UTF_8));
        return o.b(0).i(h.id).b(21).b(0).bytes(new byte[] {(byte) title(g, h)});
    }

    /** 0 for the leader, 4 for a member (GuildWindow.rankNames). */
    private static int title(Guild g, GameServerStandIn.Hero h) {
        return g.leader == h ? 0 : 4;
    }

    /** The guild's place by member count. */
    private static int rankOf(Guild g) {
        int rank = 1;
        for (Enumeration e = guilds.elements(); e.hasMoreElements();) {
            rank += ((Guild) e.nextElement()).members.size() > g.members.size() ? 1 : 0;
        }
        return rank;
    }

    /** Puts the joining hero in the leader's team (a new one when the leader has none) and tells them all. */
    private static void join(GameServerStandIn.Session s, GameServerStandIn.Hero leader, GameServerStandIn.Hero joining) throws IOException {
        if (teams.get(Integer.valueOf(joining.id)) != null) {
            hint(s, joining.name + " đã có đội");
            return;
        }
        Team team = (Team) teams.get(Integer.valueOf(leader.id));
        if (team == null) {
            team = new Team();
            team.id = nextTeam++;
            team.leader = leader.id;
            team.members.addElement(leader);
            teams.put(Integer.valueOf(leader.id), team);
            // the leader's client asks for the whole team when it is told it joined
            GameServerStandIn.Session t = session(s, leader.id);
            if (t != null) {
                t.send(t.push(MessageTypes.TEAM_MEMBER_JOIN_REQ).i(team.id).i(leader.id).s(leader.name));
            }
        }
        for (int k = 0; k < team.members.size(); k++) {
            GameServerStandIn.Session t = session(s, ((GameServerStandIn.Hero) team.members.elementAt(k)).id);
            if (t != null) {
                t.send(t.push(MessageTypes.TEAM_MEMBER_JOIN_REQ).i(team.id).i(joining.id).s(joining.name));
            }
        }
        team.members.addElement(joining);
        teams.put(Integer.valueOf(joining.id), team);
        GameServerStandIn.Session t = session(s, joining.id);
        if (t != null) {
            t.send(t.push(MessageTypes.TEAM_MEMBER_JOIN_REQ).i(team.id).i(joining.id).s(joining.name));
        }
    }

    private static void dissolve(GameServerStandIn.Session s, Team team) throws IOException {
        for (int k = 0; k < team.members.size(); k++) {
            GameServerStandIn.Hero h = (GameServerStandIn.Hero) team.members.elementAt(k);
            teams.remove(Integer.valueOf(h.id));
            GameServerStandIn.Session t = session(s, h.id);
            if (t != null) {
                t.send(t.push(MessageTypes.TEAM_DISSOLVE_REQ));
            }
        }
        team.members.removeAllElements();
    }

    /** A message with one int (a member's id) to every member of the team. */
    private static void tellTeam(GameServerStandIn.Session s, Team team, int type, int id) throws IOException {
        for (int k = 0; k < team.members.size(); k++) {
            GameServerStandIn.Session t = session(s, ((GameServerStandIn.Hero) team.members.elementAt(k)).id);
            if (t != null) {
                t.send(t.push(type).i(id));
            }
        }
    }

    /** The heroes as SyncedCharacters, after their count. */
    private static PacketBuilder.Out characters(PacketBuilder.Out o, Vector heroes) {
        o.h(heroes.size());
        for (int k = 0; k < heroes.size(); k++) {
            SocialAnswers.character(o, (GameServerStandIn.Hero) heroes.elementAt(k));
        }
        return o;
    }

    /** The game session of the hero of this id while it is on the map, or null. */
    static GameServerStandIn.Session session(GameServerStandIn.Session s, int heroId) {
        return (GameServerStandIn.Session) s.server.online.get(Integer.valueOf(heroId));
    }

    /** The hero of this id in any account, or null. */
    static GameServerStandIn.Hero hero(GameServerStandIn.Session s, int heroId) {
        synchronized (s.server) {
            for (Enumeration e = s.server.heroes.elements(); e.hasMoreElements();) {
                Vector v = (Vector) e.nextElement();
                for (int k = 0; k < v.size(); k++) {
                    if (((GameServerStandIn.Hero) v.elementAt(k)).id == heroId) {
                        return (GameServerStandIn.Hero) v.elementAt(k);
                    }
                }
            }
        }
        return null;
    }

    /** A line in the message area of that player's screen (HINT_REQ kind 1). */
    static void hint(GameServerStandIn.Session t, String text) throws IOException {
        t.send(t.push(MessageTypes.HINT_REQ).b(1).s(text));
    }
}
