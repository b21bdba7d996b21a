/*
 * Builds outgoing request frames as complete big-endian byte arrays. Each static builder starts an
 * Out through o(), which reserves the 12 header bytes and takes a fresh sequence number from
 * Clock.nextSerial. It then chains typed writers that lay out the payload field by field in the
 * order the reader expects, and ends with done(), which patches total length, type and seq into
 * the reserved header and wraps the bytes in a Packet. Each Out owns its own buffer, so builders
 * share no state beyond the serial counter and can be called in any order. Two static helpers
 * convert the other way: bytes to an unsigned value, and a long to bytes through Clock.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Builds every request frame the client sends: u32 length (header included), u32 type
 * (MessageTypes), u32 seq (new for each request, Clock.nextSerial), then the payload, all
 * big-endian. Payload encoding: byte/short/int/long big-endian, boolean one byte 0/1, String a
 * u16 byte count + UTF-8, arrays a u16 element count + the elements. MessageDecoder reads server
 * messages the same way.
 */
public final class PacketBuilder {
    /**
     * Everything here is static, so the class is never instantiated.
     */
    private PacketBuilder() {
    }

    /** Payload writer for one frame; the 12 header bytes are filled in by done(). */
    public static final class Out {
        /**
         * Grows with every write; its first 12 bytes are placeholders until done() overwrites
         * them, so payload offsets are always frame offsets minus 12.
         */
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        /**
         * Kept apart from the buffer because it is only written into the header at done(), after
         * the payload length is known.
         */
        private final int type;
        private final int seq;

        public Out(int type) {
            // Every Out built this way takes a new serial, so two requests built back to back
            // never share a seq.
            this(type, Clock.nextSerial());
        }

        /** With a given seq, for a reply that must echo the request's seq (a server stand-in). */
        public Out(int type, int seq) {
            this.type = type;
            this.seq = seq;
            // Writing 12 zeros first puts the payload at offset 12 and lets done() fill the header
            // in place, without copying the payload a second time.
            for (int i = 0; i < Packet.HEADER; i++) {
                out.write(0);
            }
        }

        public Out b(int v) {
            // ByteArrayOutputStream.write keeps only the low 8 bits, so b(300) writes 44 and b(-1)
            // writes 0xFF.
            out.write(v);
            return this;
        }

        public Out h(int v) {
            // High byte first, then low byte, of the low 16 bits: h(0x1234) writes 0x12 0x34,
            // h(-2) writes 0xFF 0xFE. Anything above 16 bits is dropped, so every count and string
            // length written through h must stay at or below 65535.
            out.write(v >> 8);
            out.write(v);
            return this;
        }

        public Out i(int v) {
            // Built from two 16-bit halves, high half first: i(0x01020304) writes 01 02 03 04, and
            // i(-1) writes four 0xFF bytes.
            return h(v >> 16).h(v);
        }

        public Out l(long v) {
            // High 32 bits first, then low 32 bits, giving 8 big-endian bytes; l(1L) writes seven
            // zeros and then 01.
            return i((int) (v >> 32)).i((int) v);
        }

        public Out z(boolean v) {
            // One byte per boolean: true is 01, false is 00.
            return b(v ? 1 : 0);
        }

        public Out s(String v) {
            byte[] b;
            try {
                // A null string is encoded exactly like "", as a zero length with no bytes, so the
                // reader gets an empty string either way.
                b = v == null ? new byte[0] : v.getBytes("UTF-8");
            } catch (java.io.UnsupportedEncodingException e) {
                // Only reached if the platform lacks UTF-8; v is non-null here because the null
                // branch cannot throw, and the platform's default encoding is used instead.
                b = v.getBytes();
            }
            // The prefix counts bytes, not characters: a single CJK character such as "卖" is 3
            // UTF-8 bytes, so it is written as 00 03 followed by those 3 bytes.
            h(b.length);
            out.write(b, 0, b.length);
            return this;
        }

        public Out bytes(byte[] v) {
            // A u16 element count, then the bytes unchanged; an array of 5 adds 7 bytes to the
            // payload.
            h(v.length);
            out.write(v, 0, v.length);
            return this;
        }

        public Out shorts(short[] v) {
            // Each element takes 2 bytes after the u16 count, so an array of 3 shorts adds 2 + 6 =
            // 8 bytes.
            h(v.length);
            for (int k = 0; k < v.length; k++) {
                h(v[k]);
            }
            return this;
        }

        public Out ints(int[] v) {
            // Each element takes 4 bytes after the count: 2 + 4n bytes in all, for example 14
            // bytes for three ints.
            h(v.length);
            for (int k = 0; k < v.length; k++) {
                i(v[k]);
            }
            return this;
        }

        public Out longs(long[] v) {
            // Each element takes 8 bytes after the count: 2 + 8n bytes, so two ids add 18 bytes.
            h(v.length);
            for (int k = 0; k < v.length; k++) {
                l(v[k]);
            }
            return this;
        }

        public Out strs(String[] v) {
            // Every element carries its own u16 byte length through s(), so a null element is sent
            // as an empty string and the array count stays unchanged.
            h(v.length);
            for (int k = 0; k < v.length; k++) {
                s(v[k]);
            }
            return this;
        }

        public Packet done() {
            // toByteArray returns a copy of the buffer, so the header patched below lives only in
            // this frame and does not change the Out's buffer.
            byte[] f = out.toByteArray();
            // The length field counts the header too: encodeInt(7) gives 12 + 4 = 16 bytes, so the
            // first four bytes read 00 00 00 10; an empty payload gives exactly 12.
            put(f, 0, f.length);
            put(f, 4, type);
            put(f, 8, seq);
            return new Packet(type, seq, f);
        }

        private static void put(byte[] f, int at, int v) {
            // Big-endian store of one u32 at the given offset; each cast to byte keeps the low 8
            // bits of the shifted value.
            f[at] = (byte) (v >> 24);
            f[at + 1] = (byte) (v >> 16);
            f[at + 2] = (byte) (v >> 8);
            f[at + 3] = (byte) v;
        }
    }

    private static Out o(int type) {
        // Short form used by every builder below; each call allocates a new Out and therefore a
        // new seq.
        return new Out(type);
    }

    // ---- readers -------------------------------------------------------------------------

    /** Unsigned big-endian value of len (at most 8) bytes at off. */
    public static long internalReadUInt32(byte[] b, int off, int len) {
        // Starts at zero, so len 0 yields 0 and nothing is read.
        long v = 0L;
        for (int k = 0; k < len; k++) {
            // Shifts earlier bytes up and ORs in the next one, masked to 0..255 so sign extension
            // cannot spread: bytes 00 00 01 02 with len 4 give 258. With len 8 a leading byte of
            // 0x80 or more makes the long negative.
            v = (v << 8) | (b[off + k] & 0xFF);
        }
        return v;
    }

    /** Always 8 big-endian bytes (NetworkClient copies 8 into frames 192/193). */
    public static byte[] longToBytes(long v, int len) {
        // Pure delegation; NetworkClient relies on the result to be 8 bytes long when it patches
        // send times.
        return Clock.longToBytes(v, len);
    }

    // ---- link, patch and login (PatchScreen, GameEntryScreen) ------------------------------

    public static Packet encodeStrings(String session, String game, String version, String model, String platform, long resourceId) {
        // Five strings, each with its own length prefix, then the 8-byte resource id as the final
        // field.
        return o(MessageTypes.VERSION_CHECK_REQ).s(session).s(game).s(version).s(model).s(platform).l(resourceId).done();
    }

    public static Packet encodeStringByteShort(String session, byte patchId, short version) {
        // Payload is the session string, one byte and a u16 version, so a session of n UTF-8 bytes
        // gives n + 5 bytes.
        return o(MessageTypes.PATCH_CLIENT_REQ).s(session).b(patchId).h(version).done();
    }

    public static Packet encodeIntLong(int sequenceId, long time) {
        // A 12-byte payload, the int echoed first and the time after it, so the frame is 24 bytes.
        return o(MessageTypes.TIME_SYNC_RES).i(sequenceId).l(time).done();
    }

    public static Packet encodeInt(int sequenceId) {
        // Only the 4-byte id, giving a 16-byte frame.
        return o(MessageTypes.ACTIVE_TEST_RES).i(sequenceId).done();
    }

    public static Packet encodeLongShort(long time, short code) {
        // 8 bytes of time and then a 2-byte code: a 10-byte payload and a 22-byte frame.
        return o(MessageTypes.HEARTBEAT_CHECK_REQ).l(time).h(code).done();
    }

    public static Packet encodeThreeStrings(String session, String account, String password) {
        return o(MessageTypes.USER_LOGIN_REQ).s(session).s(account).s(password).done();
    }

    public static Packet encodeFourStrings(String session, String account, String password, String token) {
        return o(MessageTypes.GET_SERVER_REQ).s(session).s(account).s(password).s(token).done();
    }

    public static Packet buildAccountPacket(String account, String password, boolean quick, String session, String serverList, String model, String platform, String channel, long resourceId) {
        // The boolean sits between the password and the session, so it takes exactly one byte at
        // that point in the field order.
        return o(MessageTypes.PASSPORT_REGISTER_REQ).s(account).s(password).z(quick).s(session).s(serverList).s(model).s(platform).s(channel).l(resourceId).done();
    }

    public static Packet encodeStringQuadAlt(String session, String account, String oldPassword, String newPassword) {
        return o(MessageTypes.USER_UPDATE_PASSWORD_REQ).s(session).s(account).s(oldPassword).s(newPassword).done();
    }

    /** SMS binding: mode 0 bind, 2 query (reply SMS_BIND_RES). */
    public static Packet buildNamedEntry(byte mode, String account, String password) {
        // The mode byte comes before both strings, so the reader can branch on it first.
        return o(MessageTypes.SMS_BIND_REQ).b(mode).s(account).s(password).done();
    }

    /** Bound phone query (reply GET_BIND_PHONE_RES). */
    public static Packet buildFriendRemove(String account, String password) {
        return o(MessageTypes.GET_BIND_PHONE_REQ).s(account).s(password).done();
    }

    /** Authentication on the game server; nothing is awaited. */
    public static Packet encodeStringTriple(String account, String password, String token) {
        return o(MessageTypes.USER_AUTH_REQ).s(account).s(password).s(token).done();
    }

    /** Character list (reply QUERY_PLAYER_RES). */
    public static Packet encodeTwoStrings(String account, String token) {
        return o(MessageTypes.QUERY_PLAYER_REQ).s(account).s(token).done();
    }

    /** Enter with a character (reply PLAYER_ENTER_RES). */
    public static Packet buildPlayerEnter(String characterName, String token) {
        return o(MessageTypes.PLAYER_ENTER_REQ).s(characterName).s(token).done();
    }

    public static Packet encodeStringBytesFlagLong(String name, byte gender, byte career, byte camp, boolean quick, long resourceId) {
        return o(MessageTypes.CREATE_PLAYER_REQ).s(name).b(gender).b(career).b(camp).z(quick).l(resourceId).done();
    }

    public static Packet encodeStringBytesString(String account, String password, byte[] extra, int playerId) {
        // The extra array goes as a u16 count plus raw bytes, and the player id follows as a plain
        // int after it.
        return o(MessageTypes.REMOVE_PLAYER_REQ).s(account).s(password).bytes(extra).i(playerId).done();
    }

    /** View settings: walking speed and the visible area in pixels. */
    public static Packet buildSessionInfo(int speed, int width, int height) {
        // Three ints, a 12-byte payload, so every frame of this type is 24 bytes long.
        return o(MessageTypes.CLIENT_SETTING_REQ).i(speed).i(width).i(height).done();
    }

    /** A mail (also the automatic bug report): to, title, text, attachment slots, item ids, money, cost. */
    public static Packet buildArrayPacket(String to, String title, String text, int[] slots, int[] items, int money, int cost) {
        // The slot and item arrays each carry their own count, so the reader learns both lengths
        // separately; money and cost are fixed ints after them.
        return o(MessageTypes.MAIL_SEND_REQ).s(to).s(title).s(text).ints(slots).ints(items).i(money).i(cost).done();
    }

    public static Packet plainMail(byte kind, String to, String text) {
        return o(MessageTypes.MAIL_SEND_TEXT_REQ).b(kind).s(to).s(text).done();
    }

    // ---- entering the world and the first queries (PlayingModule) ---------------------------

    public static Packet buildGameData(String mapName) {
        return o(MessageTypes.GET_GAMEDATA_REQ).s(mapName).done();
    }

    public static Packet buildEnterGame(int playerId, String mapName, String model) {
        return o(MessageTypes.ENTER_GAME_REQ).i(playerId).s(mapName).s(model).done();
    }

    public static Packet buildReconnect(String account, String password, int playerId, String token) {
        return o(MessageTypes.PLAYER_RECONN_REQ).s(account).s(password).i(playerId).s(token).done();
    }

    public static Packet buildClientReady() {
        // No payload: the frame is only the header and its length field reads 12.
        return o(MessageTypes.CLIENT_READY_REQ).done();
    }

    public static Packet buildPlayerQuit() {
        return o(MessageTypes.PLAYER_QUIT_REQ).done();
    }

    /** Item definitions (reply QUERY_ARTICLE_RES). */
    public static Packet queryArticles(long[] articleIds) {
        // 2 + 8n payload bytes; asking for two items sends 18 bytes after the header.
        return o(MessageTypes.QUERY_ARTICLE_REQ).longs(articleIds).done();
    }

    public static Packet queryEquipmentTable(byte tableType) {
        return o(MessageTypes.QUERY_EQUIPMENT_TABLE_REQ).b(tableType).done();
    }

    public static Packet queryKnapsack() {
        return o(MessageTypes.QUERY_KNAPSACK_REQ).done();
    }

    public static Packet queryShortcuts() {
        return o(MessageTypes.QUERY_SHORTCUT_REQ).done();
    }

    public static Packet queryTaskEntities() {
        return o(MessageTypes.TASK_QUERY_ENTITIES_REQ).done();
    }

    /** Available tasks (reply QUERY_AVAILABLE_TASKS_RES); AutoPathScreen's list. */
    public static Packet encodeNoArgsAlt() {
        return o(MessageTypes.QUERY_AVAILABLE_TASKS_REQ).done();
    }

    public static Packet queryActiveSkills() {
        return o(MessageTypes.QUERY_ACTIVESKILL_REQ).done();
    }

    public static Packet queryChannelStatus() {
        return o(MessageTypes.CHAT_CHANNEL_STATUS_REQ).done();
    }

    public static Packet queryCareerInfo(int career) {
        return o(MessageTypes.QUERY_CAREER_INFO_REQ).i(career).done();
    }

    public static Packet queryTeam(int teamId) {
        return o(MessageTypes.TEAM_QUERY_REQ).i(teamId).done();
    }

    /** Loot of a structure (reply QUERY_FLOPAVAILABLE_RES). */
    public static Packet queryLoot(int structureId) {
        return o(MessageTypes.QUERY_FLOPAVAILABLE_REQ).i(structureId).done();
    }

    public static Packet queryTask(int taskId) {
        return o(MessageTypes.TASK_QUERY_TASK_REQ).i(taskId).done();
    }

    /** NPC or virtual-NPC window (reply QUERY_WINDOW_RES). */
    public static Packet queryWindow(int npcId) {
        return o(MessageTypes.QUERY_WINDOW_REQ).i(npcId).done();
    }

    public static Packet queryEquipmentUpgrade(long equipmentId) {
        return o(MessageTypes.QUERY_EQUIPMENT_UPGRADE_REQ).l(equipmentId).done();
    }

    // ---- moves and actions of the local player (GameControl as GameListener) ----------------

    /** Type 192: NetworkClient writes the send time over the first 8 payload bytes. */
    public static Packet buildMove(long arrival, short speed, short endX, short endY, short[] weights) {
        // The arrival long fills payload bytes 0 to 7, frame bytes 12 to 19, the range
        // NetworkClient overwrites; speed and the end point follow as u16 values, then the weights
        // with their count, so with no weights the payload is 8 + 6 + 2 = 16 bytes.
        return o(MessageTypes.MOVE_REQ).l(arrival).h(speed).h(endX).h(endY).shorts(weights).done();
    }

    public static Packet buildPlayerChanged(short x, short y, byte facing) {
        // A 5-byte payload: two u16 coordinates and a facing byte.
        return o(MessageTypes.STOP_REQ).h(x).h(y).b(facing).done();
    }

    public static Packet buildPathUpdate(short x, short y, short[] path) {
        // The current point comes before the path, and the path array carries its own u16 count.
        return o(MessageTypes.PATH_UPDATE_REQ).h(x).h(y).shorts(path).done();
    }

    /** Type 193: NetworkClient writes the send time at payload offset 5, after the target. */
    public static Packet buildAttack(byte targetType, int targetId, int skillId, byte level) {
        // The 0L reserves eight zero bytes at payload offset 5 (1 type byte + 4 id bytes), frame
        // bytes 17 to 24, for the send time; skill id and level follow at payload offsets 13 and
        // 17, so the payload is 18 bytes.
        return o(MessageTypes.ATTACK_REQ).b(targetType).i(targetId).l(0L).i(skillId).b(level).done();
    }

    public static Packet buildSkillAt(int skillId, byte level, short x, short y) {
        return o(MessageTypes.SKILL_AT_REQ).i(skillId).b(level).h(x).h(y).done();
    }

    public static Packet buildActionCode(int code) {
        return o(MessageTypes.ACTION_CODE_REQ).i(code).done();
    }

    public static Packet buildRawAction(byte kind, short value, byte extra) {
        // Kind, a u16 value and a trailing byte: always 4 payload bytes.
        return o(MessageTypes.QUICK_USE_REQ).b(kind).h(value).b(extra).done();
    }

    /** The player walked into a portal or trigger area. */
    public static Packet buildTrigger(int triggerId) {
        return o(MessageTypes.PORTAL_REQ).i(triggerId).done();
    }

    // ---- dialogs the server opens ------------------------------------------------------------

    /** NPC window option, also the team-apply answer with npcId -1. */
    public static Packet buildIntIntIntPacket(int npcId, int windowId, int row) {
        // Three ints; an npcId of -1 is written as FF FF FF FF.
        return o(MessageTypes.WINDOW_OPTION_REQ).i(npcId).i(windowId).i(row).done();
    }

    public static Packet buildByteIntPacket(byte button, int windowId) {
        // Button byte first, then the window id, matching the window the server opened.
        return o(MessageTypes.CONFIRM_WINDOW_RES).b(button).i(windowId).done();
    }

    public static Packet buildIntStringPacket(int windowId, String text) {
        return o(MessageTypes.INPUT_WINDOW_RES).i(windowId).s(text).done();
    }

    public static Packet buildByteIntChoicePacket(byte answer, int initiatorId) {
        // Answer byte and then the inviter's id, 5 payload bytes.
        return o(MessageTypes.TEAM_INVITE_NOTIFY_RES).b(answer).i(initiatorId).done();
    }

    /** Revive choice after death, 0 or 1 (reply PLAYER_REVIVED_RES). */
    public static Packet buildSingleBytePacket(byte choice) {
        return o(MessageTypes.PLAYER_REVIVE_REQ).b(choice).done();
    }

    public static Packet buildFlagPacket(byte channel, boolean accept) {
        // Channel byte followed by the acceptance as a single 0/1 byte.
        return o(MessageTypes.FEE_CHAT_ALLOW_RES).b(channel).z(accept).done();
    }

    /** Answer to a duel invitation (2 = busy). */
    public static Packet encodeByteInt(byte answer, int playerId) {
        return o(MessageTypes.QIECUO_INVITE_RESPONSE_RES).b(answer).i(playerId).done();
    }

    public static Packet buildServerEntry(int type, int mode, String message, String number, String sender) {
        // Two ints and then three strings, each string with its own length prefix.
        return o(MessageTypes.SMS_CHARGE_REQ).i(type).i(mode).s(message).s(number).s(sender).done();
    }

    // ---- NPC functions, repair, warehouse -----------------------------------------------------

    public static Packet buildByteLongPacket(byte mode, long articleId) {
        // Mode byte, then the 8-byte article id.
        return o(MessageTypes.NPC_REPAIR_REPAIR_REQ).b(mode).l(articleId).done();
    }

    public static Packet encodeEmpty228() {
        return o(MessageTypes.NPC_REPAIR_QUERY_REQ).done();
    }

    public static Packet buildRefresh() {
        return o(MessageTypes.GET_CARD_CHARGE_INFO_REQ).done();
    }

    public static Packet buildPing() {
        return o(MessageTypes.GET_SMS_CHARGE_INFO_REQ).done();
    }

    public static Packet buildCountPacket(int index) {
        return o(MessageTypes.WAREHOUSE_GETOUT_ARTICLE_REQ).i(index).done();
    }

    public static Packet buildSlotPacket(int index) {
        return o(MessageTypes.WAREHOUSE_PUT_ARTICLE_REQ).i(index).done();
    }

    public static Packet buildQueryPacket() {
        return o(MessageTypes.WAREHOUSE_SORT_REQ).done();
    }

    public static Packet buildTradeOffer() {
        return o(MessageTypes.GANGWAREHOUSE_GET_REQ).done();
    }

    public static Packet buildHeartbeat() {
        return o(MessageTypes.GANGWAREHOUSE_INFO_REQ).done();
    }

    public static Packet buildSlotMove(byte tab, int page, int rows) {
        // Tab byte, then page and row count as ints: 9 payload bytes.
        return o(MessageTypes.GANG_WARE_HOUSE_JOURNAL_REQ).b(tab).i(page).i(rows).done();
    }

    public static Packet buildItemDrop(byte tab, int index) {
        return o(MessageTypes.GANGWAREHOUSE_GETOUT_REQ).b(tab).i(index).done();
    }

    public static Packet buildItemUse(byte tab, int index) {
        return o(MessageTypes.GANGWAREHOUSE_PUT_REQ).b(tab).i(index).done();
    }

    public static Packet buildItemSelect(byte tab) {
        return o(MessageTypes.GANGWAREHOUSE_SORT_REQ).b(tab).done();
    }

    public static Packet buildTimedAction(byte kind, long amount, int extra) {
        // Kind byte, an 8-byte amount and a trailing int, 13 payload bytes.
        return o(MessageTypes.GANGWAREHOUSE_DONATE_REQ).b(kind).l(amount).i(extra).done();
    }

    // ---- bag, shop, items -------------------------------------------------------------------

    /** Bag operation on a slot: 0 use, 1 equip, 2 discard, 3 renew. */
    public static Packet encodeByteShortByte(byte op, short index, byte extra) {
        // The slot index is sent as u16, so only indexes 0 to 65535 come through intact.
        return o(MessageTypes.KNAPSACK_OPERATE_REQ).b(op).h(index).b(extra).done();
    }

    public static Packet encodeZeroAndByte(byte table, byte slot) {
        // Two single bytes: the table first, then the slot.
        return o(MessageTypes.EQUIPMENT_TAKEOFF_REQ).b(table).b(slot).done();
    }

    public static Packet encodeByte245(byte mode) {
        return o(MessageTypes.KNAPSACK_SORT_REQ).b(mode).done();
    }

    public static Packet encodeInt222(long equipmentId) {
        return o(MessageTypes.QUERY_EQUIPMENT_INLAY_REQ).l(equipmentId).done();
    }

    public static Packet encodeIntByteLong(int index, byte mode, long articleId) {
        // Index, mode byte and then the article id: 13 payload bytes.
        return o(MessageTypes.EQUIPMENT_RESET_REQ).i(index).b(mode).l(articleId).done();
    }

    /** Enter an item into the rankings. */
    public static Packet buildRankingJoin(long articleId) {
        return o(MessageTypes.RANKING_JOIN_REQ).l(articleId).done();
    }

    /** The item text query (reply QUERY_ARTICLE_INFO_RES). */
    public static Packet encodeLong2(long articleId) {
        return o(MessageTypes.QUERY_ARTICLE_INFO_REQ).l(articleId).done();
    }

    /** Shortcut of kind 2 on a player index (-1 = self). */
    public static Packet encodeIntOnly(int index) {
        return o(MessageTypes.SKILL_SLOT_ACTION_REQ).i(index).done();
    }

    public static Packet buildNameIntPairPacket(String shop, int index, int count) {
        // The shop name goes first with its length prefix, then index and count as ints.
        return o(MessageTypes.SHOP_BUY_REQ).s(shop).i(index).i(count).done();
    }

    public static Packet buildNameIntPacket(String shop, int index) {
        return o(MessageTypes.SHOP_SELL_REQ).s(shop).i(index).done();
    }

    public static Packet buildPickupAllPacket() {
        return o(MessageTypes.PICKUP_ALL_REQ).done();
    }

    /** Pick up the gold of a loot. */
    public static Packet encodeInt221(int kind) {
        return o(MessageTypes.PICKUP_MONEY_REQ).i(kind).done();
    }

    public static Packet encodeIntLong2(int kind, long articleId) {
        return o(MessageTypes.PICKUP_ARTICLE_REQ).i(kind).l(articleId).done();
    }

    public static Packet encodeIntLongArray(int kind, long[] articleIds) {
        // The kind int is followed by a counted list of ids, 4 + 2 + 8n payload bytes.
        return o(MessageTypes.PICKUP_ARTICLES_REQ).i(kind).longs(articleIds).done();
    }

    public static Packet encodeIntLongInt(int kind, long articleId, int playerId) {
        // Kind, article id and the receiving player: 16 payload bytes.
        return o(MessageTypes.FLOP_ASSIGN_REQ).i(kind).l(articleId).i(playerId).done();
    }

    // ---- equipment crafting -----------------------------------------------------------------

    public static Packet buildLongByteIntIntPacket(long equipmentId, byte op, int a, int b) {
        // An 8-byte equipment id, an op byte and two ints: 17 payload bytes.
        return o(MessageTypes.EQUIPMENT_DRILL_REQ).l(equipmentId).b(op).i(a).i(b).done();
    }

    public static Packet buildEquipmentUpgrade(long equipmentId) {
        return o(MessageTypes.EQUIPMENT_UPGRADE_REQ).l(equipmentId).done();
    }

    public static Packet buildGemInlay(long equipmentId, byte hole, long gemId) {
        // The hole byte sits between the two 8-byte ids, giving a 17-byte payload.
        return o(MessageTypes.EQUIPMENT_INLAY_REQ).l(equipmentId).b(hole).l(gemId).done();
    }

    public static Packet buildGemRemove(long equipmentId, byte hole) {
        return o(MessageTypes.EQUIPMENT_GEM_REMOVE_REQ).l(equipmentId).b(hole).done();
    }

    public static Packet buildLongKeyPacket(long equipmentId) {
        return o(MessageTypes.EQUIPMENT_COMPOUND_REQ).l(equipmentId).done();
    }

    public static Packet buildBulkData(int[] slots, long[] articleIds) {
        // Two independent arrays, slots first, each with its own count.
        return o(MessageTypes.ARTICLE_COMPOSE_REQ).ints(slots).longs(articleIds).done();
    }

    public static Packet buildCounterUpdate(int slot, long articleId) {
        return o(MessageTypes.INSERT_ARTICLE_COMPOSE_REQ).i(slot).l(articleId).done();
    }

    // ---- trade --------------------------------------------------------------------------------

    /** Ask a player to trade, or accept the request. */
    public static Packet buildIdPacket(int playerId) {
        return o(MessageTypes.CREATE_DEAL_REQ).i(playerId).done();
    }

    public static Packet buildNamePacket(String reason) {
        return o(MessageTypes.DEAL_CANCEL_REQ).s(reason).done();
    }

    public static Packet buildResetPacket() {
        return o(MessageTypes.DEAL_LOCK_REQ).done();
    }

    public static Packet buildClosePacket() {
        return o(MessageTypes.DEAL_CONFIRM_REQ).done();
    }

    public static Packet buildIntLongIntPacket(int index, long articleId, int count) {
        // Index, 8-byte article id and count: 16 payload bytes.
        return o(MessageTypes.DEAL_ADD_ARTICLE_REQ).i(index).l(articleId).i(count).done();
    }

    public static Packet buildStatePacket(int index) {
        return o(MessageTypes.DEAL_REMOVE_ARTICLE_REQ).i(index).done();
    }

    public static Packet buildLevelPacket(int money) {
        return o(MessageTypes.DEAL_SET_MONEY_REQ).i(money).done();
    }

    // ---- mail -----------------------------------------------------------------------------------

    public static Packet buildIntPairPacket(int page, int rows) {
        // Page and row count as ints, an 8-byte payload.
        return o(MessageTypes.MAIL_LIST_REQ).i(page).i(rows).done();
    }

    public static Packet encodeIntOnlyAlt(long mailId) {
        return o(MessageTypes.MAIL_GET_REQ).l(mailId).done();
    }

    public static Packet buildMailDelete(long mailId) {
        return o(MessageTypes.MAIL_DELETE_REQ).l(mailId).done();
    }

    public static Packet encodeIntWithOpcode214(long mailId) {
        return o(MessageTypes.MAIL_GETOUT_ARTICLE_REQ).l(mailId).done();
    }

    // ---- auction and exchange -----------------------------------------------------------------

    public static Packet buildSyncPacket() {
        return o(MessageTypes.AUCTION_TYPE_GET_REQ).done();
    }

    public static Packet buildLayoutPacket(int category, int subcategory, int level, int quality, int material, int seller, int bidder, String keyword, int sort, int page, int rows) {
        // Seven ints (28 bytes), then the keyword with its length prefix, then three more ints; an
        // empty keyword gives 28 + 2 + 12 = 42 payload bytes.
        return o(MessageTypes.AUCTION_LIST_REQ).i(category).i(subcategory).i(level).i(quality).i(material).i(seller).i(bidder).s(keyword).i(sort).i(page).i(rows).done();
    }

    public static Packet buildLongIntPacket(long auctionId, int price) {
        // Auction id as 8 bytes, then the price as an int.
        return o(MessageTypes.AUCTION_BID_REQ).l(auctionId).i(price).done();
    }

    public static Packet buildSeekTo(long auctionId) {
        return o(MessageTypes.AUCTION_CANCEL_REQ).l(auctionId).done();
    }

    public static Packet buildSellPacket(int index, int count, int price, int buyout, int hours, int a, int b) {
        // Seven ints in a fixed order, a 28-byte payload.
        return o(MessageTypes.AUCTION_SELL_REQ).i(index).i(count).i(price).i(buyout).i(hours).i(a).i(b).done();
    }

    public static Packet buildQueryPacket2() {
        return o(MessageTypes.EXCHANGE_QUERY_MARKET_REQ).done();
    }

    public static Packet orderPage(byte kind, int offset, int rows) {
        // Kind byte, then offset and row count, the paging pair the order list uses.
        return o(MessageTypes.EXCHANGE_QUERY_ORDER_REQ).b(kind).i(offset).i(rows).done();
    }

    public static Packet placeOrder(byte kind, int price, int amount) {
        // Kind byte, then unit price and amount as ints: 9 payload bytes.
        return o(MessageTypes.EXCHANGE_PLACE_ORDER_REQ).b(kind).i(price).i(amount).done();
    }

    public static Packet withdraw(byte kind, int amount) {
        return o(MessageTypes.EXCHANGE_TAKE_MONEY_REQ).b(kind).i(amount).done();
    }

    public static Packet cancelOrder(long orderId) {
        return o(MessageTypes.EXCHANGE_CANCEL_ORDER_REQ).l(orderId).done();
    }

    // ---- social: friends, team, guild, duel, mentoring, chat -----------------------------------

    public static Packet friendList(byte listType) {
        return o(MessageTypes.GET_TYPEPLAYER_REQ).b(listType).done();
    }

    /** Add (0) or remove (1) a player on list 0 friends, 1 blacklist, 2 enemies. */
    public static Packet buildByteStringPacket(byte op, byte listType, int playerId, String name) {
        // The op byte comes before the list byte, then the id and the name string.
        return o(MessageTypes.SET_TYPEPLAYER_REQ).b(op).b(listType).i(playerId).s(name).done();
    }

    public static Packet encodeInt231(int playerId) {
        return o(MessageTypes.QUERY_OTHER_PLAYER_REQ).i(playerId).done();
    }

    public static Packet encodeInt3841(int playerId) {
        return o(MessageTypes.TEAM_INVITE_REQ).i(playerId).done();
    }

    public static Packet encodeInt3845(int playerId) {
        return o(MessageTypes.TEAM_APPLY_REQ).i(playerId).done();
    }

    public static Packet encodeInt3848(int playerId) {
        return o(MessageTypes.TEAM_MEMBER_LEAVE_REQ).i(playerId).done();
    }

    public static Packet encodeInt3849(int playerId) {
        return o(MessageTypes.TEAM_CHANGE_CAPTAIN_REQ).i(playerId).done();
    }

    public static Packet encodeEmpty3844() {
        return o(MessageTypes.TEAM_DISSOLVE_REQ).done();
    }

    public static Packet encodeTwoBytes3851(byte rule, byte quality) {
        return o(MessageTypes.TEAM_SET_ASSIGN_RULE_REQ).b(rule).b(quality).done();
    }

    public static Packet buildIntNamePacket(int playerId, String name) {
        // The player id comes first, then the name with its length prefix.
        return o(MessageTypes.QIECUO_INVITE_REQ).i(playerId).s(name).done();
    }

    public static Packet encodeLong(long playerId) {
        return o(MessageTypes.PLAYER_SPECIAL_REQ).l(playerId).done();
    }

    public static Packet buildWidgetClear() {
        return o(MessageTypes.QUERY_MASTERS_AND_PRENTICES_REQ).done();
    }

    public static Packet buildWidgetUpdate(byte op, int playerId) {
        return o(MessageTypes.MASTER_PRENTICE_REQ).b(op).i(playerId).done();
    }

    public static Packet buildTwoStringsPacket(String name, String inviterName) {
        return o(MessageTypes.GANG_INVITE_REQ).s(name).s(inviterName).done();
    }

    public static Packet buildBooleanStringPacket(boolean agree, String inviterName) {
        // The agreement is a single byte ahead of the inviter's name.
        return o(MessageTypes.GANG_INVITE_AGREE_REQ).z(agree).s(inviterName).done();
    }

    public static Packet buildStringPacket(String gangName) {
        return o(MessageTypes.GANG_CREATE_REQ).s(gangName).done();
    }

    public static Packet buildTwoStringBooleanPacket(String gangName, String name, boolean agree) {
        // Two strings and then the agreement byte at the end.
        return o(MessageTypes.GANG_CONFIRM_CREATE_RES).s(gangName).s(name).z(agree).done();
    }

    public static Packet buildGangMemberList() {
        return o(MessageTypes.GANG_LIST_MEMBER_REQ).done();
    }

    public static Packet buildNamePacket2(String gangName) {
        return o(MessageTypes.GANG_DETAIL_REQ).s(gangName).done();
    }

    public static Packet buildTextPacket(String name) {
        return o(MessageTypes.GANG_NAME_SET_REQ).s(name).done();
    }

    /** A chat message, written field by field as MessageDecoder reads CHAT_MESSAGE_REQ. */
    public static Packet encodeRecord(PlayerData msg, ClientState sender, VersionedKey link) {
        Out w = o(MessageTypes.CHAT_MESSAGE_REQ);
        // The message fields go in this exact order and must match the reader; the index is cast
        // to int, so only its low 32 bits are sent, and the slot is read directly from the field.
        w.i(msg.getState()).i((int) msg.getIndex()).s(msg.getName()).l(msg.getTimestamp()).s(msg.getTitle())
                .l(msg.getStartTime()).i(msg.getCount()).s(msg.getLabel()).l(msg.getEndTime()).i(msg.slot);
        // The sender block follows the message block: level, name and timestamp.
        w.i(sender.getLevel()).s(sender.getName()).l(sender.getTimestamp());
        // The link key and its version close the payload, after both blocks.
        return w.s(link.getKey()).l(link.getVersion()).done();
    }

    public static Packet toggleChannel(byte channel, byte on) {
        // Channel and on/off flag, one byte each.
        return o(MessageTypes.CHAT_CHANNEL_SET_REQ).b(channel).b(on).done();
    }

    // ---- skills, shortcuts, tasks, misc --------------------------------------------------------

    public static Packet encodeShortsByte(short skillId, short level, byte mode) {
        // Skill id and level as u16, then the mode byte: 5 payload bytes.
        return o(MessageTypes.QUERY_SKILLINFO_REQ).h(skillId).h(level).b(mode).done();
    }

    public static Packet shortcuts(byte[] data) {
        // The shortcut bytes go out as they are, behind a u16 count.
        return o(MessageTypes.SET_SHORTCUT_REQ).bytes(data).done();
    }

    public static Packet intValues(int index, int[] values) {
        // The index comes first, then the values with their own count.
        return o(MessageTypes.SET_SHORTCUT_VALUES_REQ).i(index).ints(values).done();
    }

    /** Task action: 1 accept, 2 submit (with the reward index), 3 abandon, 4 share. */
    public static Packet buildByteIntBytePacket(byte op, int taskId, byte reward) {
        // The reward byte is written for every op, not only for submit, so this payload is always
        // 6 bytes.
        return o(MessageTypes.TASK_SEND_ACTION_REQ).b(op).i(taskId).b(reward).done();
    }

    public static Packet encodeByteShortArray(byte kind, short[] ids) {
        // Kind byte and then the counted id list, 3 + 2n payload bytes.
        return o(MessageTypes.QUERY_IMAGE_REQ).b(kind).shorts(ids).done();
    }

    public static Packet buildCredentials(String menu, String subMenu) {
        return o(MessageTypes.GET_BILLBOARD_REQ).s(menu).s(subMenu).done();
    }

    public static Packet buildLogout() {
        return o(MessageTypes.GET_BILLBOARD_MENU_REQ).done();
    }

    public static Packet buildInfoRequest() {
        return o(MessageTypes.QUERY_REPUTE_REQ).done();
    }

    public static Packet buildMenuClose() {
        return o(MessageTypes.QUERY_HONOR_REQ).done();
    }

    public static Packet buildSelectIndex(int honorId) {
        return o(MessageTypes.QUERY_HONOR_INFO_REQ).i(honorId).done();
    }

    /** Honour title action: 0 wear, 1 drop. */
    public static Packet buildWidgetAction(byte action, int honorId) {
        // Action byte, then the honour id: 5 payload bytes.
        return o(MessageTypes.HONOR_ACTION_REQ).b(action).i(honorId).done();
    }

    public static Packet buildMenuOpen() {
        return o(MessageTypes.TRAFFIC_QUERY_REQ).done();
    }

    public static Packet buildQuit() {
        return o(MessageTypes.QUERY_ACTIVITIES_INFO_REQ).done();
    }

    public static Packet buildActivityDetail(long activityId) {
        return o(MessageTypes.QUERY_ACTIVITIES_DETAIL_REQ).l(activityId).done();
    }

    public static Packet buildTradeStart() {
        return o(MessageTypes.QUERY_BATTLEFIELDLIST_REQ).done();
    }

    public static Packet buildTradeCancel() {
        return o(MessageTypes.QUERY_BATTLEFIELD_INFO_REQ).done();
    }

    /** Battlefield: 0 join solo, 2 join as team, 1/3 leave. */
    public static Packet buildTradeOffer(String battlefield, int mode) {
        // Shares its name with the no-argument buildTradeOffer above; Java picks the overload by
        // its arguments, and only this one writes a payload, the battlefield name followed by the
        // mode int.
        return o(MessageTypes.BATTLEFIELD_APPLY_REQ).s(battlefield).i(mode).done();
    }

    public static Packet buildSavingHistory() {
        return o(MessageTypes.SAVING_HISTORY_REQ).done();
    }

    public static Packet buildCardCharge(byte cardType, String amount, String number, String password) {
        // The amount is sent as a string, not a number, between the card type byte and the card
        // number.
        return o(MessageTypes.CARD_SAVING_REQ).b(cardType).s(amount).s(number).s(password).done();
    }

    public static Packet buildPlayerLookup(String phone, String name) {
        // Two strings, each with its own u16 byte length.
        return o(MessageTypes.NEW_RECOMMEND_REQ).s(phone).s(name).done();
    }
}
