package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;

import unnamed.MessageDecoder;
import unnamed.MessageTypes;
import unnamed.PacketBuilder;

/**
 * Part of the stand-in for the game's servers (see GameServerStandIn): quests, activities,
 * battlefield, character info and in-game settings.
 *
 * Two tasks, both given by the world's village elder (WorldAnswers.NPC, linked to them by the
 * map's FUNCTION_NPC_RES): kill the rabbit (WorldAnswers.MONSTER) on this map, or the wolf (any
 * other monster) beyond the portal. A hero's accepted tasks and their kill counts, its
 * battlefield status and the honour it wears are kept per hero id.
 */
final class QuestAnswers {
    /** The task giver and where it stands (WorldAnswers.surroundings). */
    static final String NPC = "Trưởng làng";
    static final int NPC_X = GameData.TILE * GameData.MAP_TILES / 2 - 3 * GameData.TILE, NPC_Y = GameData.TILE * GameData.MAP_TILES / 2 - GameData.TILE;
    /** Per task (index = id - 1): caption, monster, count, map of the monster; it stands at the same place on both maps. */
    static final String[] CAPTIONS = {"Diệt thỏ hoang", "Sói Rừng Trúc"};
    static final String[] MONSTERS = {"Thỏ hoang", "Sói xám"};
    static final int[] COUNTS = {1, 1};
    static final String[] MONSTER_MAPS = {GameData.MAP, GameData.PORTAL};
    static final int MONSTER_X = NPC_X + 5 * GameData.TILE, MONSTER_Y = NPC_Y + GameData.TILE;
    /** Reward articles to choose from (shown by ItemAnswers.sample), with their counts; then exp and gold. */
    static final int[] REWARDS = {Bag.POTION, Bag.WEAPON};
    static final byte[] REWARD_COUNTS = {5, 1};
    static final int EXP = 50, GOLD = 100;
    static final String[] BATTLEFIELDS = {"bf1", "Trận chiến sông Hoài"};
    static final String[][] HONOURS = {{"31", "Anh hùng", "Chiến công"}, {"32", "Thợ săn thỏ", "Chiến công"}};

    /** hero id -> Hashtable task id -> short[] kill count */
    private static final Hashtable tasks = new Hashtable();
    /** hero id -> 0 out of the battlefield, 2 in it (its EntryInfo status) */
    private static final Hashtable battles = new Hashtable();
    /** hero id -> the worn honour's name */
    private static final Hashtable honours = new Hashtable();

    private QuestAnswers() {
    }

    /** Answers a request of this group; false leaves it to the others. */
    static boolean handle(GameServerStandIn.Session s, int type, int seq, MessageDecoder.In in) throws IOException {
        if (s.hero == null) {
            return false;
        }
        switch (type) {
            // ---- tasks ---------------------------------------------------------------------
            case MessageTypes.TASK_QUERY_TASK_REQ:
                sendTask(s, seq, in.i());
                return true;
            case MessageTypes.TASK_QUERY_ENTITIES_REQ: {
                Hashtable mine = tasksOf(s);
                PacketBuilder.Out o = s.reply(MessageTypes.TASK_QUERY_ENTITIES_RES, seq).h(mine.size());
                String[] groups = new String[mine.size()];
                int[] values = new int[mine.size()];
                int k = 0;
                for (Enumeration e = mine.keys(); e.hasMoreElements(); k++) {
                    int id = ((Integer) e.nextElement()).intValue();
                    state(o, id, (short[]) mine.get(Integer.valueOf(id)));
                    groups[k] = "Chính tuyến";
                    values[k] = 1;
                }
                s.send(o.strs(groups).ints(values));
                return true;
            }
            case MessageTypes.QUERY_AVAILABLE_TASKS_REQ: {
                // tasks not taken yet, at their giver (SaveData: kind, name, level, level colours, map, x, y)
                Hashtable mine = tasksOf(s);
                PacketBuilder.Out o = s.reply(MessageTypes.QUERY_AVAILABLE_TASKS_RES, seq).h(CAPTIONS.length - mine.size());
                for (int id = 1; id <= CAPTIONS.length; id++) {
                    if (!mine.containsKey(Integer.valueOf(id))) {
                        o.b(0).s(CAPTIONS[id - 1]).i(1).shorts(new short[] {0, 0, 0, 5, 10}).s(GameData.MAP).i(NPC_X).i(NPC_Y);
                    }
                }
                s.send(o);
                return true;
            }
            case MessageTypes.TASK_SEND_ACTION_REQ: {
                byte op = in.b();
                int id = in.i();
                byte reward = in.b();
                taskAction(s, seq, op, id, reward);
                return true;
            }
            // ---- activities ----------------------------------------------------------------
            case MessageTypes.QUERY_ACTIVITIES_INFO_REQ: {
                // one event a tab (SaveRecord: slot, id, map, x, y, wayfinding, time, name)
                PacketBuilder.Out o = s.reply(MessageTypes.QUERY_ACTIVITIES_INFO_RES, seq);
                for (int day = 0; day < 7; day++) {
                    o.h(1).i(0).l(100 + day).s(GameData.MAP).i(MONSTER_X).i(MONSTER_Y).z(true).s("20:00")
                            .s("Săn thỏ hoang");
                }
                s.send(o);
                return true;
            }
            case MessageTypes.QUERY_ACTIVITIES_DETAIL_REQ: {
                long id = in.l();
                s.send(s.reply(MessageTypes.QUERY_ACTIVITIES_DETAIL_RES, seq).l(id)
                        .s("Săn thỏ hoang ở " + GameData.MAP + " lúc 20:00, thưởng kinh nghiệm gấp đôi."));
                return true;
            }
            // ---- battlefield ---------------------------------------------------------------
            case MessageTypes.QUERY_BATTLEFIELDLIST_REQ:
                s.send(battlefields(s.reply(MessageTypes.QUERY_BATTLEFIELDLIST_RES, seq), battle(s)));
                return true;
            case MessageTypes.BATTLEFIELD_APPLY_REQ: {
                in.s();
                int mode = in.i();
                // 0 alone, 2 with the team: in at once; 1 leave the queue, 3 leave the battlefield
                int now = mode == 0 || mode == 2 ? 2 : 0;
                battles.put(Integer.valueOf(s.hero.id), Integer.valueOf(now));
                GameServerStandIn.log(s.name + ": battlefield " + (now == 2 ? "joined" : "left"));
                self(s, 6, 6, new byte[] {(byte) (now == 2 ? 1 : 0)});
                s.send(battlefields(s.push(MessageTypes.QUERY_BATTLEFIELDLIST_RES), now));
                return true;
            }
            case MessageTypes.QUERY_BATTLEFIELD_INFO_REQ: {
                // text, timed, time left, the players (UnitStats: index, name, side, note, kills, ...)
                PacketBuilder.Out o = s.reply(MessageTypes.QUERY_BATTLEFIELD_INFO_RES, seq).s(BATTLEFIELDS[1]).z(true)
                        .s("Còn 10 phút").h(1);
                o.i(0).s(s.hero.name).s("Phe xanh").s(s.hero.name + ": 0 hạ, 0 chết").i(0).i(0).i(0).i(0).i(0).i(0).i(0).i(s.hero.level);
                s.send(o);
                return true;
            }
            // ---- character info ------------------------------------------------------------
            case MessageTypes.QUERY_REPUTE_REQ: {
                // a buff, then the reputations (name, points, points to next, rank); the attributes
                // came with the hero's own values when it entered (GameServerStandIn)
                s.send(s.push(MessageTypes.NOTIFY_BUFF_REQ).b(0).i(s.hero.id).i(1).b(1).s("Chúc phúc")
                        .s("Chúc phúc: tấn công +10%").h(0).z(true).l(-1L));
                s.send(s.reply(MessageTypes.QUERY_REPUTE_RES, seq).h(1).s(GameData.MAP).i(150).i(300).s("Thân thiện"));
                return true;
            }
            case MessageTypes.QUERY_HONOR_REQ:
                sendHonours(s, seq);
                return true;
            case MessageTypes.QUERY_HONOR_INFO_REQ: {
                int id = in.i();
                s.send(s.reply(MessageTypes.QUERY_HONOR_INFO_RES, seq).i(id)
                        .s(id == 31 ? "Anh hùng: hạ 100 quái vật." : "Thợ săn thỏ: xong nhiệm vụ " + CAPTIONS[0] + "."));
                return true;
            }
            case MessageTypes.HONOR_ACTION_REQ: {
                // 0 wears the honour, 1 takes it off: its name shows under the hero's name
                byte action = in.b();
                int id = in.i();
                String worn = "";
                for (int k = 0; k < HONOURS.length; k++) {
                    if (action == 0 && HONOURS[k][0].equals(String.valueOf(id))) {
                        worn = HONOURS[k][1];
                    }
                }
                honours.put(Integer.valueOf(s.hero.id), worn);
                self(s, 30, 5, worn.getBytes(StandardCharsets.UTF_8));
                sendHonours(s, seq);
                return true;
            }
            // ---- settings ------------------------------------------------------------------
            case MessageTypes.CLIENT_SETTING_REQ:
                GameServerStandIn.log(s.name + ": settings: traffic " + in.i() + ", view " + in.i() + "x" + in.i());
                return true;
            default:
                return false;
        }
    }

    /**
     * Called by the world's answers when the hero of s has come onto a map (CLIENT_READY_REQ):
     * the map's function NPCs with their tasks (ItemInfo: id, tasks, name, function, kind, x, y)
     * and the maps the portal joins, for the client's route finding.
     */
    static void arrived(GameServerStandIn.Session s) throws IOException {
        PacketBuilder.Out o = s.push(MessageTypes.FUNCTION_NPC_RES);
        if (s.hero == null || !WorldAnswers.place(s.hero).map.equals(GameData.MAP)) {
            o.h(0);
        } else {
            o.h(1).l(WorldAnswers.NPC).shorts(new short[] {1, 2}).s(NPC).s("Nhiệm vụ").i(1).i(NPC_X).i(NPC_Y);
        }
        s.send(o);
        s.send(s.push(MessageTypes.QUERY_TOPO_DIAGRAM_RES).strs(new String[] {GameData.MAP, GameData.PORTAL})
                .bytes(new byte[2]).shorts(new short[] {0, 1}));
    }

    /** Called by the world's answers when the hero of s has killed the monster unitId. */
    static void killed(GameServerStandIn.Session s, int unitId) {
        int id = unitId == WorldAnswers.MONSTER ? 1 : 2;
        short[] kills = (short[]) tasksOf(s).get(Integer.valueOf(id));
        if (kills != null && kills[0] < COUNTS[id - 1]) {
            kills[0]++;
            try {
                s.send(state(s.push(MessageTypes.TASK_SEND_ENTITY_REQ).b(0), id, kills));
            } catch (IOException e) {
                GameServerStandIn.log(s.name + ": kill count not sent: " + e);
            }
        }
    }

    private static Hashtable tasksOf(GameServerStandIn.Session s) {
        synchronized (tasks) {
            Hashtable mine = (Hashtable) tasks.get(Integer.valueOf(s.hero.id));
            if (mine == null) {
                mine = new Hashtable();
                tasks.put(Integer.valueOf(s.hero.id), mine);
            }
            return mine;
        }
    }

    private static int battle(GameServerStandIn.Session s) {
        Integer now = (Integer) battles.get(Integer.valueOf(s.hero.id));
        return now == null ? 0 : now.intValue();
    }

    /** The battlefield list (EntryInfo: name, text, status 0 can join / 1 queued / 2 in it, queue note, label). */
    private static PacketBuilder.Out battlefields(PacketBuilder.Out o, int status) {
        return o.h(1).s(BATTLEFIELDS[0]).s(BATTLEFIELDS[1] + ": hai phe, 10 phút.").i(status).s("").s(BATTLEFIELDS[1]);
    }

    /** A task's definition (MessageDecoder.readItemData), then its one step (readShopItems). */
    private static void sendTask(GameServerStandIn.Session s, int seq, int id) throws IOException {
        if (id < 1 || id > CAPTIONS.length) {
            return;
        }
        int k = id - 1;
        long[] rewards = new long[REWARDS.length];
        for (int i = 0; i < rewards.length; i++) {
            rewards[i] = ItemAnswers.sample(REWARDS[i]).uid;
        }
        PacketBuilder.Out o = s.reply(MessageTypes.TASK_QUERY_TASK_RES, seq).i(id).s(CAPTIONS[k]).i(1).shorts(new short[] {0, 0, 0, 5, 10})
                .s("").b(0).s(NPC).s(GameData.MAP).i(NPC_X).i(NPC_Y)
                .s("Diệt " + COUNTS[k] + " " + MONSTERS[k] + " ở " + MONSTER_MAPS[k] + " rồi về gặp " + NPC + ".")
                .s(MONSTERS[k] + " phá hoại mùa màng.").s("Chưa diệt đủ " + MONSTERS[k] + ".")
                .s("Con làm tốt lắm, chọn phần thưởng đi.").s("Cảm ơn con!").i(GOLD).i(EXP).longs(rewards).bytes(REWARD_COUNTS)
                .strs(new String[] {GameData.MAP}).ints(new int[] {10}).i(0).l(-1L);
        o.h(1).i(0).i(0).s(MONSTERS[k]).s("Diệt " + MONSTERS[k]).i(COUNTS[k]).s(MONSTER_MAPS[k]).i(MONSTER_X).i(MONSTER_Y).strs(new String[0]);
        s.send(o);
    }

    /** A task state (MessageDecoder.readTaskState): id, group, order, no deadline, kills, state, rank. */
    private static PacketBuilder.Out state(PacketBuilder.Out o, int id, short[] kills) {
        return o.i(id).s("Chính tuyến").i(1).l(0L).shorts(kills).i(0).i(0);
    }

    /** 1 accept, 2 hand in with the chosen reward, 3 abandon, 4 share with the team. */
    private static void taskAction(GameServerStandIn.Session s, int seq, byte op, int id, byte reward) throws IOException {
        Hashtable mine = tasksOf(s);
        Integer key = Integer.valueOf(id);
        short[] kills = (short[]) mine.get(key);
        String refused = null;
        if (id < 1 || id > CAPTIONS.length) {
            refused = "Không có nhiệm vụ này";
        } else if (op != 1 && kills == null) {
            refused = "Chưa nhận nhiệm vụ này";
        } else if (op == 2 && (reward < 0 || reward >= REWARDS.length)) {
            refused = "Hãy chọn phần thưởng";
        }
        if (refused != null) {
            s.send(s.reply(MessageTypes.TASK_SEND_ACTION_RES, seq).b(1).s(refused));
            return;
        }
        s.send(s.reply(MessageTypes.TASK_SEND_ACTION_RES, seq).b(0).s(""));
        GameServerStandIn.log(s.name + ": task " + id + " action " + op);
        if (op == 4) {
            // the other members on the map are offered the task (the accept window)
            TeamAnswers.Team team = (TeamAnswers.Team) TeamAnswers.teams.get(Integer.valueOf(s.hero.id));
            for (int k = 0; team != null && k < team.members.size(); k++) {
                GameServerStandIn.Session other = (GameServerStandIn.Session) s.server.online
                        .get(Integer.valueOf(((GameServerStandIn.Hero) team.members.elementAt(k)).id));
                if (other != null && other != s) {
                    other.send(other.push(MessageTypes.OPEN_ACCEPT_TASK_WINDOW_REQ).i(id));
                }
            }
            return;
        }
        if (op == 1) {
            kills = new short[1];
            mine.put(key, kills);
        } else {
            mine.remove(key);
        }
        if (op == 2) {
            Bag.give(s.server, s.hero, REWARDS[reward], REWARD_COUNTS[reward]);
            Bag.gold(s.server, s.hero, GOLD);
            WorldAnswers.gain(s, EXP);
        }
        s.send(state(s.push(MessageTypes.TASK_SEND_ENTITY_REQ).b(op), id, kills));
    }

    private static void sendHonours(GameServerStandIn.Session s, int seq) throws IOException {
        // GroupEntry: id, name, group, colour (the worn one yellow)
        PacketBuilder.Out o = s.reply(MessageTypes.QUERY_HONOR_RES, seq).h(HONOURS.length);
        for (int k = 0; k < HONOURS.length; k++) {
            o.i(Integer.parseInt(HONOURS[k][0])).s(HONOURS[k][1]).s(HONOURS[k][2])
                    .i(HONOURS[k][1].equals(honours.get(Integer.valueOf(s.hero.id))) ? 0xffff00 : 0xffffff);
        }
        s.send(o);
    }

    /** A property of the hero as a player on the map (Soldier.setByIndex), by AROUND_CHANGE_REQ. */
    private static void self(GameServerStandIn.Session s, int index, int valueType, byte[] raw) throws IOException {
        PacketBuilder.Out o = s.push(MessageTypes.AROUND_CHANGE_REQ).h(0).h(0).h(0).h(0).h(0).h(0).h(0).h(1);
        o.b(0).i(s.hero.id).b(index).b(valueType).bytes(raw);
        s.send(o);
    }
}
