/*
 * Maps each incoming server frame to one call on a ProtocolHandlerBase. decode builds a fresh In
 * cursor over the frame, switches on the frame type, and reads that callback's parameters straight
 * from the buffer as the call's arguments. In is a forward-only reader whose pos is its only
 * mutable state: every primitive and array read advances it, and nothing moves it back. The static
 * read helpers build payload objects, and three base readers (readUnit, readItem, readSkill) fill
 * the common fields and return the same object so the caller can add its subtype's fields.
 * Decoding is correct only if Java evaluates arguments left to right and each reader consumes
 * exactly the bytes PacketBuilder wrote, since one misaligned read shifts every later value.
 */
package unnamed;

/**
 * Turns a received frame into the call of its ProtocolHandlerBase callback. The payload holds the
 * callback's parameters in order, encoded as PacketBuilder writes them: byte/short/int/long
 * big-endian, boolean one byte, String a u16 byte count + UTF-8, arrays a u16 count + elements,
 * objects field by field (the read* methods below give each class's field order). A type that is
 * not in MessageTypes throws ConnectionException, which closes the link.
 */
public final class MessageDecoder {
    /**
     * Holds no state; decoding is reached through the static decode and read helpers, and the
     * private constructor keeps the class from being instantiated.
     */
    private MessageDecoder() {
    }

    /** Reads a frame's payload from offset 12 on. */
    public static final class In {
        /**
         * The frame as received, header included; reads index it directly, so pos is an offset
         * into the whole frame rather than into the payload alone.
         */
        private final byte[] buf;
        /**
         * The single mutable cursor: each reader advances it by exactly the bytes it consumes and
         * no method rewinds it, so one In serves one pass over one frame.
         */
        private int pos = Packet.HEADER;

        public In(byte[] buf) {
            this.buf = buf;
        }

        /**
         * Signed byte, so 0xFF reads as -1; the post-increment consumes it in the same step.
         */
        public byte b() {
            return buf[pos++];
        }

        /**
         * Big-endian signed 16-bit value: the left operand is evaluated first, so the first byte
         * becomes the high byte, and masking with 0xFF stops each byte sign-extending before the
         * shift. Example: bytes 0xFF 0xFE give 0xFFFE, which the cast turns into -2.
         */
        public short h() {
            return (short) (((buf[pos++] & 0xFF) << 8) | (buf[pos++] & 0xFF));
        }

        /**
         * The same two bytes as h() taken unsigned, range 0 to 65535; every length prefix goes
         * through here, so 0xFFFE is a count of 65534, not -2.
         */
        public int n() {
            return h() & 0xFFFF;
        }

        /**
         * Two shorts, high first. The high half may stay signed because the shift pushes its sign
         * into bit 31; the low half must be masked, or a negative low short would sign-extend and
         * set all upper bits. Example: 0x0001 then 0xFFFF gives 0x0001FFFF = 131071, while without
         * the mask the OR would give -1.
         */
        public int i() {
            return (h() << 16) | (h() & 0xFFFF);
        }

        /**
         * Same pattern as i() at 64 bits: the 0xFFFFFFFFL mask widens the low int without sign
         * extension, so 0x00000001 followed by 0xFFFFFFFF yields 0x1FFFFFFFF rather than -1.
         */
        public long l() {
            return ((long) i() << 32) | (i() & 0xFFFFFFFFL);
        }

        /**
         * Any nonzero byte counts as true, not only 1.
         */
        public boolean z() {
            return b() != 0;
        }

        /**
         * The prefix is a byte count, not a character count: a character that UTF-8 encodes in two
         * bytes takes two of the len bytes. A zero length yields an empty string and consumes only
         * the two prefix bytes.
         */
        public String s() {
            int len = n();
            String v;
            try {
                // If len runs past the end of the buffer, the String constructor throws before pos
                // moves.
                v = new String(buf, pos, len, "UTF-8");
            } catch (java.io.UnsupportedEncodingException e) {
                // Used when the runtime lacks a UTF-8 decoder: the same bytes are decoded with the
                // platform default charset, so non-ASCII text may come out differently, but pos
                // still advances by len.
                v = new String(buf, pos, len);
            }
            pos += len;
            return v;
        }

        public byte[] bytes() {
            // The count prefix is read inside the size expression, before arraycopy, so the copy
            // starts right after the two prefix bytes. Example: prefix 0x0003 followed by three
            // bytes consumes five bytes in all.
            byte[] v = new byte[n()];
            System.arraycopy(buf, pos, v, 0, v.length);
            pos += v.length;
            return v;
        }

        public short[] shorts() {
            // Here the prefix counts elements, not bytes: a prefix of 2 consumes 2 + 2*2 = 6
            // bytes. The array is allocated at full size before any element is read.
            short[] v = new short[n()];
            for (int k = 0; k < v.length; k++) {
                v[k] = h();
            }
            return v;
        }

        public int[] ints() {
            // Element count again, four bytes each: a prefix of 3 consumes 2 + 12 = 14 bytes.
            int[] v = new int[n()];
            for (int k = 0; k < v.length; k++) {
                v[k] = i();
            }
            return v;
        }

        public long[] longs() {
            // Eight bytes per element: a prefix of 1 consumes 2 + 8 = 10 bytes.
            long[] v = new long[n()];
            for (int k = 0; k < v.length; k++) {
                v[k] = l();
            }
            return v;
        }

        public boolean[] bools() {
            // One byte per element, each decoded through z(), so any nonzero byte becomes true.
            boolean[] v = new boolean[n()];
            for (int k = 0; k < v.length; k++) {
                v[k] = z();
            }
            return v;
        }

        public String[] strs() {
            // Each element carries its own length prefix, so the array's size in bytes is known
            // only after every string has been read in turn.
            String[] v = new String[n()];
            for (int k = 0; k < v.length; k++) {
                v[k] = s();
            }
            return v;
        }
    }

    /**
     * Decodes the frame and calls the listener's callback for its type. Runs on the main loop
     * (GameControl). A frame shorter than its callback's parameters throws
     * ArrayIndexOutOfBoundsException; an unknown type throws ConnectionException.
     */
    public static void decode(Packet p, ProtocolHandlerBase h) {
        // A fresh cursor per call starts at the header boundary. decode never compares the final
        // pos with the frame length, so bytes left after the last parameter are ignored.
        In in = new In(p.buffer);
        // Each case label must be a compile-time constant from MessageTypes; Java rejects
        // duplicate labels, so each type reaches exactly one branch.
        switch (p.type) {
            case MessageTypes.TIME_SYNC_REQ:
                // Java evaluates arguments left to right, so in.i() takes the first four payload
                // bytes and in.l() the next eight. Swapping the arguments of any call in this
                // switch changes which bytes each parameter receives.
                h.onTimeSyncReq(in.i(), in.l());
                break;
            case MessageTypes.TIME_SETTING_REQ:
                // Two longs back to back, 16 payload bytes.
                h.onTimeSettingReq(in.l(), in.l());
                break;
            case MessageTypes.ACTIVE_TEST_REQ:
                h.onActiveTestReq(in.i());
                break;
            case MessageTypes.HEARTBEAT_CHECK_RES:
                // A long followed by a signed short, 10 bytes.
                h.onHeartbeatCheckRes(in.l(), in.h());
                break;
            case MessageTypes.GET_PLAYER_BY_ID_RES:
                // Static callbacks like this take no parameters, so their branches read nothing
                // and any payload the frame carries is left unread.
                ProtocolHandlerBase.onGetPlayerByIdRes();
                break;
            case MessageTypes.USER_REGISTER_RES:
                ProtocolHandlerBase.onUserRegisterRes();
                break;
            case MessageTypes.USER_UPDATE_RES:
                ProtocolHandlerBase.onUserUpdateRes();
                break;
            case MessageTypes.GET_SERVER_RES:
                // Six arrays, each with its own count prefix, so their lengths come from the wire
                // independently of one another.
                h.onGetServerRes(in.strs(), in.ints(), in.bytes(), in.strs(), in.bytes(), in.bytes());
                break;
            case MessageTypes.USER_LOGIN_RES:
                // A status byte and then strings; many result frames below share this leading b()
                // then s() pair.
                h.onUserLoginRes(in.b(), in.s(), in.s(), in.s());
                break;
            case MessageTypes.GET_USER_PLAYER_RES:
                ProtocolHandlerBase.onGetUserPlayerRes();
                break;
            case MessageTypes.USER_UPDATE_PASSWORD_RES:
                h.onUserUpdatePasswordRes(in.b(), in.s());
                break;
            case MessageTypes.USER_BIND_MOBILE_RES:
                ProtocolHandlerBase.onUserBindMobileRes();
                break;
            case MessageTypes.GET_PLAYER_YUANBAO_RES:
                ProtocolHandlerBase.onGetPlayerYuanbaoRes();
                break;
            case MessageTypes.PLAYER_YUANBAO_CHANGED_REQ:
                ProtocolHandlerBase.onPlayerYuanbaoChangedReq();
                break;
            case MessageTypes.CREATE_PLAYER_RES:
                h.onCreatePlayerRes(in.b(), in.s());
                break;
            case MessageTypes.QUERY_PLAYER_RES:
                // Characters vary in size with their name, frames, palette and property list, so
                // the list can only be walked by reading each element fully, which
                // readSyncedCharacters does in order.
                h.onQueryPlayerRes(readSyncedCharacters(in));
                break;
            case MessageTypes.REMOVE_PLAYER_RES:
                h.onRemovePlayerRes(in.b(), in.s());
                break;
            case MessageTypes.PLAYER_ENTER_RES:
                // The countdown array sits between the string and the two ints, so its elements
                // must be read completely before the ints are reached.
                h.onPlayerEnterRes(in.b(), in.s(), readCountdownInfos(in), in.i(), in.i(), in.shorts());
                break;
            case MessageTypes.GET_GAMEDATA_RES:
                h.onGetGamedataRes(in.s(), in.b(), in.s(), in.i(), in.i());
                break;
            case MessageTypes.GAME_DATA_REQ:
                h.onGameDataReq(in.s(), in.i(), in.bytes());
                break;
            case MessageTypes.FUNCTION_NPC_RES:
                // The NPC list, each entry filled field by field by readItemInfos.
                h.onFunctionNpcRes(readItemInfos(in));
                break;
            case MessageTypes.QUERY_AVAILABLE_TASKS_RES:
                // The element type is the same SaveData that ItemUseManager.items holds.
                h.onQueryAvailableTasksRes(readSaveDatas(in));
                break;
            case MessageTypes.NONTARGET_SKILL_BROADCAST_REQ:
                // Both skill broadcasts take six values; this one has two shorts in the middle
                // where the targeted form below has a byte and an int.
                h.onNontargetSkillBroadcastReq(in.b(), in.i(), in.h(), in.h(), in.i(), in.b());
                break;
            case MessageTypes.TARGET_SKILL_BROADCAST_REQ:
                h.onTargetSkillBroadcastReq(in.b(), in.i(), in.b(), in.i(), in.i(), in.b());
                break;
            case MessageTypes.PLAYER_UPDATE_RES:
                ProtocolHandlerBase.onPlayerUpdateRes();
                break;
            case MessageTypes.ENTER_GAME_RES:
                h.onEnterGameRes(in.b(), in.s(), in.i(), in.i(), in.h(), in.h());
                break;
            case MessageTypes.CHANGE_GAME_REQ:
                h.onChangeGameReq(in.s(), in.i(), in.shorts());
                break;
            case MessageTypes.PLAYER_RECONN_RES:
                h.onPlayerReconnRes(in.b(), in.s());
                break;
            case MessageTypes.SET_POSITION_REQ:
                h.onSetPositionReq(in.b(), in.i(), in.h(), in.h());
                break;
            case MessageTypes.AROUND_CHANGE_REQ:
                // Eight lists: two successive groups of characters, structures and no-op actions,
                // then tracks and data values. readSyncedCharacters, readStructures and
                // readNoOpActions are each called twice, and each pair of calls reads different
                // lists because the cursor has moved on.
                h.onAroundChangeReq(readSyncedCharacters(in), readStructures(in), readNoOpActions(in), readSyncedCharacters(in), readStructures(in), readNoOpActions(in), readTracks(in), readDataValues(in));
                break;
            case MessageTypes.NOTIFY_EVENT_REQ:
                h.onNotifyEventReq(in.b(), in.i(), in.b(), in.i());
                break;
            case MessageTypes.NOTIFY_BUFF_REQ:
                // A single countdown record with no count prefix, unlike the array in
                // PLAYER_ENTER_RES.
                h.onNotifyBuffReq(in.b(), in.i(), readCountdownInfo(in));
                break;
            case MessageTypes.NOTIFY_SELFCHANGE_REQ:
                // The hero's own property changes, in the same DataValue layout that readUnit
                // applies to map units.
                h.onNotifySelfchangeReq(readDataValues(in));
                break;
            case MessageTypes.NOTIFY_BUFF_REMOVED_REQ:
                h.onNotifyBuffRemovedReq(in.b(), in.i(), in.i());
                break;
            case MessageTypes.NOTIFY_FLOPAVAILABLE_REQ:
                h.onNotifyFlopavailableReq(in.ints(), in.bools());
                break;
            case MessageTypes.QUERY_FLOPAVAILABLE_RES:
                // Two ints, then an Item array read by readItems.
                h.onQueryFlopavailableRes(in.i(), in.i(), readItems(in));
                break;
            case MessageTypes.QUERY_FLOP_SIMPLE_RES:
                ProtocolHandlerBase.onQueryFlopSimpleRes();
                break;
            case MessageTypes.OTHER_USER_REQ:
                // Instance callback without parameters, so nothing is read.
                h.onOtherUserReq();
                break;
            case MessageTypes.QUERY_SKILLINFO_RES:
                h.onQuerySkillinfoRes(in.h(), in.b(), in.s());
                break;
            case MessageTypes.SEND_ACTIVESKILL_REQ:
                // An int array, then eight skill arrays in this fixed order: basic, passive, buff,
                // aura, movement, summon, trigger, active. This order differs from the order the
                // read helpers appear in below; the order of the arguments here is the one read
                // from the wire.
                h.onSendActiveskillReq(in.ints(), readBasicAttacks(in), readPassiveSkills(in), readBuffSkills(in), readAuraSkills(in), readMovementRuless(in), readSummonSkills(in), readTriggerSkills(in), readActiveSkills(in));
                break;
            case MessageTypes.QUERY_REPUTE_RES:
                h.onQueryReputeRes(readItemEntrys(in));
                break;
            case MessageTypes.ALLOCATE_SKILL_RES:
                ProtocolHandlerBase.onAllocateSkillRes();
                break;
            case MessageTypes.QUERY_CAREER_INFO_RES:
                // The tab names arrive as ItemLists with empty records, followed by one flat
                // UnitRecord array; IndexPair carries int arrays of starts and counts, the same
                // two values ItemList.setItems takes to copy a slice of records.
                h.onQueryCareerInfoRes(readIndexPair(in), readItemLists(in), readUnitRecords(in), in.b());
                break;
            case MessageTypes.QUERY_OTHER_PLAYER_RES:
                // One character object with no count prefix, after an int and a long array.
                h.onQueryOtherPlayerRes(in.i(), in.longs(), readSyncedCharacter(in));
                break;
            case MessageTypes.QUERY_ARTICLE_RES:
                // Three arrays whose entries all begin with the Item fields; MenuEntry and
                // StageCondition entries add their own fields after those.
                h.onQueryArticleRes(readItems(in), readMenuEntrys(in), readStageConditions(in));
                break;
            case MessageTypes.QUERY_EQUIPMENT_TABLE_RES:
                h.onQueryEquipmentTableRes(in.b(), in.longs(), in.longs());
                break;
            case MessageTypes.QUERY_KNAPSACK_RES:
                // Two arrays and then a NamedValue2 array; the first two counts are independent of
                // each other.
                h.onQueryKnapsackRes(in.longs(), in.shorts(), readNamedValue2s(in));
                break;
            case MessageTypes.NOTIFY_KNAPSACKCHANGE_REQ:
                // Two signed shorts and a long, 12 bytes.
                h.onNotifyKnapsackchangeReq(in.h(), in.h(), in.l());
                break;
            case MessageTypes.NOTIFY_EQUIPMENT_TABLECHANGE_REQ:
                h.onNotifyEquipmentTablechangeReq(in.b(), in.h(), in.l());
                break;
            case MessageTypes.NOTIFY_DURABILITY_CHANGE_REQ:
                h.onNotifyDurabilityChangeReq(in.longs(), in.bytes());
                break;
            case MessageTypes.NOTIFY_EQUIPMENT_CHANGE_REQ:
                // Same StageCondition array layout as the third list in QUERY_ARTICLE_RES.
                h.onNotifyEquipmentChangeReq(readStageConditions(in));
                break;
            case MessageTypes.QUERY_ARTICLE_INFO_RES:
                h.onQueryArticleInfoRes(in.l(), in.s());
                break;
            case MessageTypes.EQUIPMENT_RESET_RES:
                h.onEquipmentResetRes(in.i(), in.l(), in.s(), in.s());
                break;
            case MessageTypes.TEAM_QUERY_RES:
                h.onTeamQueryRes(in.i(), in.i(), in.ints(), in.b(), in.b());
                break;
            case MessageTypes.TEAM_INVITE_NOTIFY_REQ:
                h.onTeamInviteNotifyReq(in.i(), in.s());
                break;
            case MessageTypes.TEAM_DISSOLVE_REQ:
                h.onTeamDissolveReq();
                break;
            case MessageTypes.TEAM_APPLY_NOTIFY_REQ:
                h.onTeamApplyNotifyReq(in.i(), in.s());
                break;
            case MessageTypes.TEAM_CHANGE_CAPTAIN_REQ:
                h.onTeamChangeCaptainReq(in.i());
                break;
            case MessageTypes.TEAM_SET_ASSIGN_RULE_REQ:
                h.onTeamSetAssignRuleReq(in.b(), in.b());
                break;
            case MessageTypes.TEAM_MEMBER_JOIN_REQ:
                h.onTeamMemberJoinReq(in.i(), in.i(), in.s());
                break;
            case MessageTypes.TEAM_MEMBER_LEAVE_REQ:
                h.onTeamMemberLeaveReq(in.i());
                break;
            case MessageTypes.TEAM_QUERY_PLAYER_RES:
                h.onTeamQueryPlayerRes(readSyncedCharacters(in));
                break;
            case MessageTypes.IMAGE_SERVER_REQ:
                h.onImageServerReq(in.b(), in.h(), in.bytes());
                break;
            case MessageTypes.VERSION_CHECK_RES:
                // A status byte and a string, a short array, a string array, then four strings.
                h.onVersionCheckRes(in.b(), in.s(), in.shorts(), in.strs(), in.s(), in.s(), in.s(), in.s());
                break;
            case MessageTypes.PATCH_CLIENT_RES:
                h.onPatchClientRes(in.b(), in.i(), in.i(), in.b());
                break;
            case MessageTypes.PATCH_SERVER_REQ:
                h.onPatchServerReq(in.i(), in.i(), in.bytes());
                break;
            case MessageTypes.QUERY_SHORTCUT_RES:
                h.onQueryShortcutRes(in.bytes());
                break;
            case MessageTypes.CHAT_MESSAGE_REQ:
                // Three objects with no count prefixes, read in this order.
                h.onChatMessageReq(readPlayerData(in), readClientState(in), readVersionedKey(in));
                break;
            case MessageTypes.CHAT_MESSAGE_RES:
                ProtocolHandlerBase.onChatMessageRes();
                break;
            case MessageTypes.FEE_CHAT_ALLOW_REQ:
                // in.z() reads one byte, and any nonzero value is true.
                h.onFeeChatAllowReq(in.b(), in.z(), in.s());
                break;
            case MessageTypes.CHAT_FAILED_REQ:
                h.onChatFailedReq(in.s());
                break;
            case MessageTypes.CHAT_CHANNEL_STATUS_RES:
                h.onChatChannelStatusRes(in.bytes());
                break;
            case MessageTypes.CHAT_CHANNEL_SET_RES:
                h.onChatChannelSetRes(in.bytes());
                break;
            case MessageTypes.TASK_QUERY_TASK_RES:
                // The task definition and its shop list; readItemData reads the task id first, as
                // the kind that ItemUseManager.store keys by.
                h.onTaskQueryTaskRes(readItemData(in), readShopItems(in));
                break;
            case MessageTypes.TASK_QUERY_ENTITIES_RES:
                // A TaskState array followed by a string array and an int array, each with its own
                // count.
                h.onTaskQueryEntitiesRes(readTaskStates(in), in.strs(), in.ints());
                break;
            case MessageTypes.TASK_SEND_ENTITY_REQ:
                // A single TaskState, read by the same helper the array form uses.
                h.onTaskSendEntityReq(in.b(), readTaskState(in));
                break;
            case MessageTypes.TASK_SEND_ACTION_RES:
                h.onTaskSendActionRes(in.b(), in.s());
                break;
            case MessageTypes.OPEN_ACCEPT_TASK_WINDOW_REQ:
                h.onOpenAcceptTaskWindowReq(in.i());
                break;
            case MessageTypes.PASSPORT_RANDOM_RES:
                ProtocolHandlerBase.onPassportRandomRes();
                break;
            case MessageTypes.PASSPORT_REGISTER_RES:
                h.onPassportRegisterRes(in.l(), in.s(), in.s(), in.s(), in.s(), in.b());
                break;
            case MessageTypes.PASSPORT_UPDATE_RES:
                ProtocolHandlerBase.onPassportUpdateRes();
                break;
            case MessageTypes.CREATE_DEAL_REQ:
                h.onCreateDealReq(in.i());
                break;
            case MessageTypes.DEAL_CREATED_REQ:
                h.onDealCreatedReq(in.i());
                break;
            case MessageTypes.DEAL_ADD_ARTICLE_RES:
                ProtocolHandlerBase.onDealAddArticleRes();
                break;
            case MessageTypes.DEAL_UPDATE_REQ:
                // Nine values; each in.z() reads a single byte, so the two booleans take one byte
                // each between the arrays and ints.
                h.onDealUpdateReq(in.longs(), in.ints(), in.i(), in.ints(), in.z(), in.longs(), in.ints(), in.i(), in.z());
                break;
            case MessageTypes.DEAL_CANCEL_REQ:
                h.onDealCancelReq();
                break;
            case MessageTypes.DEAL_MAKED_REQ:
                h.onDealMakedReq();
                break;
            case MessageTypes.WAREHOUSE_GET_RES:
                h.onWarehouseGetRes(in.longs(), in.ints());
                break;
            case MessageTypes.WAREHOUSE_PUT_ARTICLE_RES:
                h.onWarehousePutArticleRes(in.s());
                break;
            case MessageTypes.WAREHOUSE_GETOUT_ARTICLE_RES:
                h.onWarehouseGetoutArticleRes(in.s());
                break;
            case MessageTypes.WAREHOUSE_CHANGE_REQ:
                h.onWarehouseChangeReq(in.longs(), in.ints());
                break;
            case MessageTypes.MAIL_LIST_RES:
                // Nine parameters: six arrays with independent counts, then two ints and an int
                // array.
                h.onMailListRes(in.longs(), in.bytes(), in.bytes(), in.strs(), in.strs(), in.longs(), in.i(), in.i(), in.ints());
                break;
            case MessageTypes.MAIL_GET_RES:
                h.onMailGetRes(in.b(), in.s(), in.s(), in.i(), in.s(), in.longs(), in.ints(), in.i(), in.i(), in.l(), in.l(), in.i());
                break;
            case MessageTypes.MAIL_GETOUT_ARTICLE_RES:
                h.onMailGetoutArticleRes(in.s());
                break;
            case MessageTypes.MAIL_DELETE_RES:
                h.onMailDeleteRes(in.s());
                break;
            case MessageTypes.AUCTION_LIST_RES:
                // Fifteen parameters, twelve of them arrays with their own prefixes, ending in
                // three ints.
                h.onAuctionListRes(in.longs(), in.longs(), in.ints(), in.ints(), in.ints(), in.ints(), in.strs(), in.ints(), in.ints(), in.ints(), in.longs(), in.strs(), in.i(), in.i(), in.i());
                break;
            case MessageTypes.AUCTION_TYPE_GET_RES:
                h.onAuctionTypeGetRes(in.ints(), in.strs(), in.strs(), in.strs(), in.ints(), in.strs(), in.ints(), in.strs(), in.ints(), in.strs());
                break;
            case MessageTypes.SHOP_GET_RES:
                // A string, then the PriceInfo array.
                h.onShopGetRes(in.s(), readPriceInfos(in));
                break;
            case MessageTypes.SHOP_BUY_RES:
                h.onShopBuyRes(in.s(), in.i(), in.s());
                break;
            case MessageTypes.GET_TYPEPLAYER_RES:
                h.onGetTypeplayerRes(in.b(), in.ints(), in.strs(), in.bools(), in.shorts(), in.bytes(), in.longs());
                break;
            case MessageTypes.PLAYER_DEAD_REQ:
                h.onPlayerDeadReq(in.i());
                break;
            case MessageTypes.PLAYER_REVIVED_RES:
                h.onPlayerRevivedRes(in.b(), in.s(), in.i(), in.i());
                break;
            case MessageTypes.QUERY_WINDOW_RES:
                // A Settings object with no count prefix, then an ItemRecord2 array.
                h.onQueryWindowRes(readSettings(in), readItemRecord2s(in));
                break;
            case MessageTypes.CONFIRM_WINDOW_REQ:
                h.onConfirmWindowReq(in.i(), in.s(), in.strs());
                break;
            case MessageTypes.INPUT_WINDOW_REQ:
                h.onInputWindowReq(in.i(), in.s(), in.s(), in.b(), in.b(), in.s(), in.s());
                break;
            case MessageTypes.NPC_REPAIR_QUERY_RES:
                h.onNpcRepairQueryRes(in.longs(), in.ints());
                break;
            case MessageTypes.NPC_REPAIR_REPAIR_RES:
                ProtocolHandlerBase.onNpcRepairRepairRes();
                break;
            case MessageTypes.QUERY_EQUIPMENT_INLAY_RES:
                h.onQueryEquipmentInlayRes(in.l(), in.b(), in.longs(), in.strs());
                break;
            case MessageTypes.QUERY_EQUIPMENT_UPGRADE_RES:
                h.onQueryEquipmentUpgradeRes(in.b(), in.s(), in.l(), in.i(), in.i(), in.s(), in.i(), in.i(), in.strs());
                break;
            case MessageTypes.EQUIPMENT_UPGRADE_RES:
                h.onEquipmentUpgradeRes(in.b(), in.s(), in.l(), in.i());
                break;
            case MessageTypes.EQUIPMENT_COMPOUND_PREPARE_REQ:
                h.onEquipmentCompoundPrepareReq(in.l(), in.s(), in.longs(), in.ints(), in.ints(), in.i(), in.z());
                break;
            case MessageTypes.EQUIPMENT_COMPOUND_RES:
                h.onEquipmentCompoundRes(in.b(), in.s());
                break;
            case MessageTypes.EQUIPMENT_DRILL_RES:
                h.onEquipmentDrillRes(in.b(), in.b(), in.s(), in.l(), in.longs(), in.i(), in.i(), in.s(), in.i(), in.strs(), in.i(), in.i());
                break;
            case MessageTypes.QIECUO_INVITE_RES:
                h.onQiecuoInviteRes(in.b(), in.s());
                break;
            case MessageTypes.QIECUO_BE_INVITED_REQ:
                h.onQiecuoBeInvitedReq(in.i(), in.s());
                break;
            case MessageTypes.QIECUO_INVITE_RESPONSE_REQ:
                h.onQiecuoInviteResponseReq(in.b(), in.s());
                break;
            case MessageTypes.QIECUO_START_REQ:
                h.onQiecuoStartReq(in.i());
                break;
            case MessageTypes.QIECUO_END_REQ:
                h.onQiecuoEndReq(in.z(), in.s());
                break;
            case MessageTypes.TRANSIENTENEMY_CHANGE_REQ:
                h.onTransientenemyChangeReq(in.b(), in.b(), in.i());
                break;
            case MessageTypes.HINT_REQ:
                h.onHintReq(in.b(), in.s());
                break;
            case MessageTypes.EXCHANGE_QUERY_MARKET_RES:
                h.onExchangeQueryMarketRes(in.l(), in.l(), in.l(), in.l(), in.i(), in.longs(), in.longs());
                break;
            case MessageTypes.EXCHANGE_PLACE_ORDER_RES:
                h.onExchangePlaceOrderRes(in.l(), in.l(), in.l(), in.l());
                break;
            case MessageTypes.EXCHANGE_TAKE_MONEY_RES:
                h.onExchangeTakeMoneyRes(in.l(), in.l(), in.l(), in.l());
                break;
            case MessageTypes.EXCHANGE_QUERY_ORDER_RES:
                h.onExchangeQueryOrderRes(in.i(), in.i(), in.i(), in.longs(), in.ints(), in.ints(), in.ints(), in.bytes(), in.bytes(), in.strs());
                break;
            case MessageTypes.EXCHANGE_CANCEL_ORDER_RES:
                h.onExchangeCancelOrderRes(in.l(), in.l(), in.l(), in.l());
                break;
            case MessageTypes.QUERY_TOPO_DIAGRAM_RES:
                h.onQueryTopoDiagramRes(in.strs(), in.bytes(), in.shorts());
                break;
            case MessageTypes.CHANGE_SERVER_RES:
                ProtocolHandlerBase.onChangeServerRes();
                break;
            case MessageTypes.CONNECT_FAILED_REQ:
                ProtocolHandlerBase.onConnectFailedReq();
                break;
            case MessageTypes.GANG_CREATE_RES:
                h.onGangCreateRes(in.b(), in.s());
                break;
            case MessageTypes.GANG_LIST_RES:
                ProtocolHandlerBase.onGangListRes();
                break;
            case MessageTypes.GANG_INVITE_REQ:
                h.onGangInviteReq(in.s(), in.s());
                break;
            case MessageTypes.GANG_DETAIL_RES:
                h.onGangDetailRes(in.s(), in.s(), in.i(), in.i(), in.s(), in.s(), in.i(), in.i());
                break;
            case MessageTypes.GANG_NOTICE_SET_RES:
                h.onGangNoticeSetRes(in.b(), in.s());
                break;
            case MessageTypes.GANG_TITLE_SET_RES:
                h.onGangTitleSetRes(in.b(), in.s());
                break;
            case MessageTypes.GANG_KICKOUT_RES:
                h.onGangKickoutRes(in.b(), in.s());
                break;
            case MessageTypes.GANG_FORBID_RES:
                h.onGangForbidRes(in.b(), in.s());
                break;
            case MessageTypes.GANG_INVITE_AGREE_REQ:
                h.onGangInviteAgreeReq(in.z(), in.s());
                break;
            case MessageTypes.GANG_LEAVE_RES:
                h.onGangLeaveRes(in.b(), in.s());
                break;
            case MessageTypes.GANG_LIST_MEMBER_RES:
                h.onGangListMemberRes(in.strs(), in.ints(), in.ints(), in.ints(), in.bools(), in.ints(), in.ints(), in.longs(), in.i());
                break;
            case MessageTypes.GANG_DISMISS_REQ:
                h.onGangDismissReq();
                break;
            case MessageTypes.GANG_CONFIRM_CREATE_REQ:
                h.onGangConfirmCreateReq(in.s(), in.s());
                break;
            case MessageTypes.CARD_SAVING_RES:
                h.onCardSavingRes(in.b(), in.s());
                break;
            case MessageTypes.SAVING_HISTORY_RES:
                h.onSavingHistoryRes(in.strs(), in.i(), in.i());
                break;
            case MessageTypes.GANGWAREHOUSE_GET_RES:
                h.onGangwarehouseGetRes(in.longs(), in.longs(), in.longs(), in.ints(), in.ints(), in.ints(), in.l(), in.i(), in.i());
                break;
            case MessageTypes.GANG_WARE_HOUSE_JOURNAL_RES:
                h.onGangWareHouseJournalRes(in.i(), in.strs());
                break;
            case MessageTypes.MAP_POLYGON_MODIFY_REQ:
                h.onMapPolygonModifyReq(in.b(), in.shorts(), in.shorts());
                break;
            case MessageTypes.SKILL_CD_MODIFY_REQ:
                // An int, a short, a byte and a long, 15 bytes.
                h.onSkillCdModifyReq(in.i(), in.h(), in.b(), in.l());
                break;
            case MessageTypes.PROPS_CD_MODIFY_REQ:
                h.onPropsCdModifyReq(in.s(), in.l(), in.b());
                break;
            case MessageTypes.GET_BILLBOARD_MENU_RES:
                h.onGetBillboardMenuRes(in.strs(), in.strs(), in.bytes());
                break;
            case MessageTypes.GET_BILLBOARD_RES:
                h.onGetBillboardRes(in.strs(), in.strs(), in.longs(), in.strs(), in.longs(), in.ints(), in.i());
                break;
            case MessageTypes.GET_CARD_CHARGE_INFO_RES:
                h.onGetCardChargeInfoRes(in.strs(), in.bytes(), in.strs(), in.strs(), in.strs());
                break;
            case MessageTypes.GET_SMS_CHARGE_INFO_RES:
                h.onGetSmsChargeInfoRes(in.strs(), in.strs(), in.ints(), in.strs(), in.strs(), in.strs(), in.ints(), in.i(), in.i(), in.i(), in.strs(), in.strs());
                break;
            case MessageTypes.AUCTION_HINT_RES:
                h.onAuctionHintRes(in.b(), in.s());
                break;
            case MessageTypes.SMS_BIND_REQ:
                ProtocolHandlerBase.onSmsBindReq();
                break;
            case MessageTypes.SMS_BIND_RES:
                h.onSmsBindRes(in.s(), in.b());
                break;
            case MessageTypes.NEW_RECOMMEND_RES:
                h.onNewRecommendRes(in.s(), in.s(), in.s(), in.s(), in.s(), in.s(), in.b());
                break;
            case MessageTypes.QUERY_ACTIVITIES_INFO_RES:
                // Seven SaveRecord arrays in a row, each with its own count; arguments evaluate
                // left to right, so the first parameter gets the first array on the wire.
                h.onQueryActivitiesInfoRes(readSaveRecords(in), readSaveRecords(in), readSaveRecords(in), readSaveRecords(in), readSaveRecords(in), readSaveRecords(in), readSaveRecords(in));
                break;
            case MessageTypes.QUERY_ACTIVITIES_DETAIL_RES:
                h.onQueryActivitiesDetailRes(in.l(), in.s());
                break;
            case MessageTypes.QUERY_CMCC_AUTHORIZED_RES:
                ProtocolHandlerBase.onQueryCmccAuthorizedRes();
                break;
            case MessageTypes.QUERY_CMCC_ChargeUp_RES:
                ProtocolHandlerBase.onQueryCmccChargeUpRes();
                break;
            case MessageTypes.QUERY_CMCC_Balance_RES:
                ProtocolHandlerBase.onQueryCmccBalanceRes();
                break;
            case MessageTypes.QUERY_CMCC_ChargeUpRecord_RES:
                ProtocolHandlerBase.onQueryCmccChargeUpRecordRes();
                break;
            case MessageTypes.QUERY_CMCC_KEEPLOGIN_RES:
                ProtocolHandlerBase.onQueryCmccKeeploginRes();
                break;
            case MessageTypes.QUERY_CMCC_USER_LOGIN_RES:
                ProtocolHandlerBase.onQueryCmccUserLoginRes();
                break;
            case MessageTypes.QUERY_HONOR_RES:
                h.onQueryHonorRes(readGroupEntrys(in));
                break;
            case MessageTypes.QUERY_HONOR_INFO_RES:
                h.onQueryHonorInfoRes(in.i(), in.s());
                break;
            case MessageTypes.QUERY_MASTERS_AND_PRENTICES_RES:
                h.onQueryMastersAndPrenticesRes(in.b(), in.strs(), in.ints(), in.bytes(), in.strs());
                break;
            case MessageTypes.QUERY_BATTLEFIELDLIST_RES:
                h.onQueryBattlefieldlistRes(readEntryInfos(in));
                break;
            case MessageTypes.QUERY_BATTLEFIELD_INFO_RES:
                // A string, a boolean byte, a string, then a UnitStats array.
                h.onQueryBattlefieldInfoRes(in.s(), in.z(), in.s(), readUnitStatss(in));
                break;
            case MessageTypes.DISPLAY_INFO_ON_SCREEN:
                h.onDisplayInfoOnScreen(in.strs(), in.ints(), in.z());
                break;
            case MessageTypes.GET_BIND_PHONE_RES:
                h.onGetBindPhoneRes(in.s());
                break;
            case MessageTypes.ARTICLE_COMPOSE_RES:
                ProtocolHandlerBase.onArticleComposeRes();
                break;
            case MessageTypes.OPEN_ARTICLE_COMPOSE_RES:
                h.onOpenArticleComposeRes(in.bytes());
                break;
            case MessageTypes.INSERT_ARTICLE_COMPOSE_RES:
                h.onInsertArticleComposeRes(in.l(), in.i(), in.i(), in.strs());
                break;
            default:
                // Integer.toHexString writes lowercase digits without leading zeros, so type
                // 0x0042 is reported as "unknown message type 0x42".
                throw new ConnectionException("unknown message type 0x" + Integer.toHexString(p.type));
        }
    }

    // ---- payload objects, field by field ------------------------------------------------------

    static CountdownInfo readCountdownInfo(In in) {
        // Constructor arguments are read left to right: int, byte, two strings, short, boolean,
        // long. Leaving out the string contents, that is 4+1+2+2+2+1+8 = 20 bytes.
        return new CountdownInfo(in.i(), in.b(), in.s(), in.s(), in.h(), in.z(), in.l());
    }

    static CountdownInfo[] readCountdownInfos(In in) {
        // Array form: a u16 element count, then each record in full.
        CountdownInfo[] a = new CountdownInfo[in.n()];
        for (int k = 0; k < a.length; k++) {
            a[k] = readCountdownInfo(in);
        }
        return a;
    }

    static ItemInfo[] readItemInfos(In in) {
        ItemInfo[] a = new ItemInfo[in.n()];
        for (int k = 0; k < a.length; k++) {
            // The chained assignment stores the new object in the array and keeps a local handle
            // for filling its fields.
            ItemInfo x = a[k] = new ItemInfo();
            x.id = in.l();
            x.taskIds = in.shorts();
            x.name = in.s();
            x.description = in.s();
            // The last three fields are plain ints, read in the order category, count, price.
            x.category = in.i();
            x.count = in.i();
            x.price = in.i();
        }
        return a;
    }

    static SaveData[] readSaveDatas(In in) {
        SaveData[] a = new SaveData[in.n()];
        for (int k = 0; k < a.length; k++) {
            SaveData x = a[k] = new SaveData();
            // Seven fields in wire order: byte, string, int, short array, string, two ints.
            x.setMode(in.b());
            x.setName(in.s());
            x.setCount(in.i());
            x.setCoords(in.shorts());
            x.setTitle(in.s());
            x.setLevel(in.i());
            x.setScore(in.i());
        }
        return a;
    }

    /** A property change: object kind (flags), unit id (count), property index (subtype), value. */
    static DataValue readDataValue(In in) {
        DataValue x = new DataValue();
        // The raw value has its own count prefix, so a DataValue's size depends on its raw length.
        // Example: four raw bytes make it 1+4+1+1+2+4 = 13 bytes.
        x.setFlags(in.b());
        x.setCount(in.i());
        x.setSubtype(in.b());
        x.setType(in.b());
        x.setRaw(in.bytes());
        return x;
    }

    static DataValue[] readDataValues(In in) {
        DataValue[] a = new DataValue[in.n()];
        for (int k = 0; k < a.length; k++) {
            a[k] = readDataValue(in);
        }
        return a;
    }

    /**
     * A map unit: id, x, y, then its properties as DataValues applied through handleEvent; one
     * flagged 1 is a character's own value (max hp, mp, exp: Soldier.setByIndexExt, as the hero's
     * come in NOTIFY_SELFCHANGE_REQ).
     */
    static MapUnit readUnit(In in, MapUnit u) {
        // The unit id comes first, then x and y as signed shorts, which setPosition receives in
        // that order.
        u.setSlot(in.i());
        u.setPosition(in.h(), in.h());
        // The whole property list is read before any property is applied, so the cursor already
        // stands past this unit when the handlers run.
        DataValue[] props = readDataValues(in);
        for (int k = 0; k < props.length; k++) {
            // A property flagged 1 on a unit that is not a Soldier falls to the else branch and
            // goes through handleEvent like any other.
            if (props[k].getFlags() == 1 && u instanceof Soldier) {
                ((Soldier) u).setByIndexExt(props[k].getSubtype(), props[k].getValue());
            } else {
                u.handleEvent(props[k].getSubtype(), props[k].getValue());
            }
        }
        // Returns the object it was given, which lets the array helpers below cast back to the
        // subtype they passed in.
        return u;
    }

    /** A character: name, appearance frames and palette, then the unit fields. */
    static SyncedCharacter readSyncedCharacter(In in) {
        SyncedCharacter x = new SyncedCharacter();
        // The character's own fields come before the unit fields; the order matters because
        // readUnit reads from wherever the cursor stands.
        x.setName(in.s());
        x.setFrames(in.bytes());
        x.setPalette(in.bytes());
        readUnit(in, x);
        return x;
    }

    static SyncedCharacter[] readSyncedCharacters(In in) {
        SyncedCharacter[] a = new SyncedCharacter[in.n()];
        for (int k = 0; k < a.length; k++) {
            a[k] = readSyncedCharacter(in);
        }
        return a;
    }

    static Structure[] readStructures(In in) {
        Structure[] a = new Structure[in.n()];
        for (int k = 0; k < a.length; k++) {
            // The cast always succeeds because readUnit returns the Structure created here.
            a[k] = (Structure) readUnit(in, new Structure());
        }
        return a;
    }

    static NoOpAction[] readNoOpActions(In in) {
        NoOpAction[] a = new NoOpAction[in.n()];
        for (int k = 0; k < a.length; k++) {
            a[k] = (NoOpAction) readUnit(in, new NoOpAction());
        }
        return a;
    }

    /** A path: object kind, unit id, start and end time, speed, weights, xs, ys. */
    static Track[] readTracks(In in) {
        Track[] a = new Track[in.n()];
        for (int k = 0; k < a.length; k++) {
            // kind, id, start, end and speed go into locals first: the Track constructor needs end
            // and speed, which lie after kind, id and start on the wire.
            byte kind = in.b();
            int id = in.i();
            long start = in.l();
            long end = in.l();
            short speed = in.h();
            // The three short arrays are constructor arguments, read left to right after speed.
            Track x = a[k] = new Track(end, speed, in.shorts(), in.shorts(), in.shorts());
            x.setKind(kind);
            x.setIndex(id);
            x.setStartTime(start);
        }
        return a;
    }

    static Item readItem(In in, Item x) {
        // The fourteen Item fields, in the order that each Item subtype below shares; booleans
        // take one byte each.
        x.setItemId(in.l());
        x.setName(in.s());
        x.setLevel(in.i());
        x.setGroup(in.b());
        x.setCategory(in.b());
        x.setBound(in.z());
        x.setStackable(in.z());
        x.setStackCount(in.i());
        x.setFlags(in.b());
        x.setSubLevel(in.i());
        x.setTier(in.b());
        x.setStackType(in.b());
        x.setBindType(in.b());
        x.setQuality(in.b());
        return x;
    }

    static Item[] readItems(In in) {
        Item[] a = new Item[in.n()];
        for (int k = 0; k < a.length; k++) {
            a[k] = readItem(in, new Item());
        }
        return a;
    }

    static MenuEntry[] readMenuEntrys(In in) {
        MenuEntry[] a = new MenuEntry[in.n()];
        for (int k = 0; k < a.length; k++) {
            // The subtype's three fields follow directly after the Item fields.
            MenuEntry x = a[k] = (MenuEntry) readItem(in, new MenuEntry());
            x.setTitle(in.s());
            x.setVisible(in.z());
            x.setSortOrder(in.i());
        }
        return a;
    }

    static StageCondition[] readStageConditions(In in) {
        StageCondition[] a = new StageCondition[in.n()];
        for (int k = 0; k < a.length; k++) {
            // After the Item fields come two bytes, an int, three bytes and the int counter, 13
            // bytes in all.
            StageCondition x = a[k] = (StageCondition) readItem(in, new StageCondition());
            x.setTargetA(in.b());
            x.setTargetB(in.b());
            x.setMinValue(in.i());
            x.setValue(in.b());
            x.setKind(in.b());
            x.setListMode(in.b());
            x.counter = in.i();
        }
        return a;
    }

    static ItemEntry[] readItemEntrys(In in) {
        ItemEntry[] a = new ItemEntry[in.n()];
        for (int k = 0; k < a.length; k++) {
            ItemEntry x = a[k] = new ItemEntry();
            // Two strings around two ints: name, level, count, description.
            x.setName(in.s());
            x.setLevel(in.i());
            x.setCount(in.i());
            x.setDescription(in.s());
        }
        return a;
    }

    static IndexPair readIndexPair(In in) {
        IndexPair x = new IndexPair();
        // Two int arrays with independent counts.
        x.setStarts(in.ints());
        x.setCounts(in.ints());
        return x;
    }

    static ItemList[] readItemLists(In in) {
        ItemList[] a = new ItemList[in.n()];
        for (int k = 0; k < a.length; k++) {
            // Only the name is on the wire; each ItemList keeps its initial empty record array
            // until setItems copies a slice into it.
            a[k] = new ItemList(in.s());
        }
        return a;
    }

    static UnitRecord[] readUnitRecords(In in) {
        UnitRecord[] a = new UnitRecord[in.n()];
        for (int k = 0; k < a.length; k++) {
            UnitRecord x = a[k] = new UnitRecord();
            // A byte, four ints, a string, an int and a byte: 24 bytes plus the label's bytes.
            x.setKind(in.b());
            x.setSlot(in.i());
            x.setWidth(in.i());
            x.setRowIndex(in.i());
            x.setCol(in.i());
            x.setLabel(in.s());
            x.setDepth(in.i());
            x.setFlags(in.b());
        }
        return a;
    }

    static NamedValue2[] readNamedValue2s(In in) {
        NamedValue2[] a = new NamedValue2[in.n()];
        for (int k = 0; k < a.length; k++) {
            NamedValue2 x = a[k] = new NamedValue2();
            // A string, a long, a byte and a long: 19 bytes plus the name.
            x.setName(in.s());
            x.setValue(in.l());
            x.setType(in.b());
            x.setCount(in.l());
        }
        return a;
    }

    /** A chat message, in PacketBuilder.encodeRecord's order. */
    static PlayerData readPlayerData(In in) {
        PlayerData x = new PlayerData();
        // Ten fields in which ints, strings and longs alternate; slot is a public field and is set
        // last. The fixed part is 46 bytes plus the four strings' contents.
        x.setState(in.i());
        x.setIndex(in.i());
        x.setName(in.s());
        x.setTimestamp(in.l());
        x.setTitle(in.s());
        x.setStartTime(in.l());
        x.setCount(in.i());
        x.setLabel(in.s());
        x.setEndTime(in.l());
        x.slot = in.i();
        return x;
    }

    static ClientState readClientState(In in) {
        ClientState x = new ClientState();
        // An int, a string and a long: 14 bytes plus the name.
        x.setLevel(in.i());
        x.setName(in.s());
        x.setTimestamp(in.l());
        return x;
    }

    static VersionedKey readVersionedKey(In in) {
        VersionedKey x = new VersionedKey();
        // A string, then a long.
        x.setKey(in.s());
        x.setVersion(in.l());
        return x;
    }

    static ItemData readItemData(In in) {
        ItemData x = new ItemData();
        // The first int becomes the kind, which ItemUseManager.store uses as the task id key; 22
        // more fields follow, mixing scalars, strings and arrays.
        x.setKind(in.i());
        x.setCaption(in.s());
        x.setLevel(in.i());
        x.setThresholds(in.shorts());
        x.setIconPath(in.s());
        x.setFlag(in.b());
        x.setCode(in.s());
        x.setAlias(in.s());
        x.setRank(in.i());
        x.setCost(in.i());
        x.setDetail(in.s());
        x.setHint(in.s());
        x.setSource(in.s());
        x.setExtra(in.s());
        x.setTag(in.s());
        x.setRange(in.i());
        x.setSpeed(in.i());
        x.setTimestamps(in.longs());
        x.setData(in.bytes());
        x.setNames(in.strs());
        x.setIds(in.ints());
        x.setPower(in.i());
        x.setTemplateId(in.l());
        return x;
    }

    static ShopItem[] readShopItems(In in) {
        ShopItem[] a = new ShopItem[in.n()];
        for (int k = 0; k < a.length; k++) {
            // Nine constructor arguments read left to right: int, int, string, string, int,
            // string, int, int, string array.
            a[k] = new ShopItem(in.i(), in.i(), in.s(), in.s(), in.i(), in.s(), in.i(), in.i(), in.strs());
        }
        return a;
    }

    static TaskState readTaskState(In in) {
        TaskState x = new TaskState();
        // Seven fields; the short array sits between the long and the last two ints.
        x.setTaskId(in.i());
        x.setTitle(in.s());
        x.setValue(in.i());
        x.setTimestamp(in.l());
        x.setSteps(in.shorts());
        x.setState(in.i());
        x.setRank(in.i());
        return x;
    }

    static TaskState[] readTaskStates(In in) {
        TaskState[] a = new TaskState[in.n()];
        for (int k = 0; k < a.length; k++) {
            a[k] = readTaskState(in);
        }
        return a;
    }

    static PriceInfo[] readPriceInfos(In in) {
        PriceInfo[] a = new PriceInfo[in.n()];
        for (int k = 0; k < a.length; k++) {
            PriceInfo x = a[k] = new PriceInfo();
            // Twelve fields, with the four price ints in a row after id, name and level.
            x.setId(in.l());
            x.setName(in.s());
            x.setLevel(in.i());
            x.setPriceCoin(in.i());
            x.setPriceIngot(in.i());
            x.setPriceBound(in.i());
            x.setPriceExchange(in.i());
            x.setBound(in.z());
            x.setLabel(in.s());
            x.setTooltip(in.s());
            x.setIconPath(in.s());
            x.setVisible(in.z());
        }
        return a;
    }

    static Settings readSettings(In in) {
        Settings x = new Settings();
        // Eight fields: int, string, int, boolean, string, two ints, boolean.
        x.setRank(in.i());
        x.setNickname(in.s());
        x.setScore(in.i());
        x.setEnabled(in.z());
        x.setEmail(in.s());
        x.setPage(in.i());
        x.setOffset(in.i());
        x.setVisible(in.z());
        return x;
    }

    static ItemRecord2[] readItemRecord2s(In in) {
        ItemRecord2[] a = new ItemRecord2[in.n()];
        for (int k = 0; k < a.length; k++) {
            ItemRecord2 x = a[k] = new ItemRecord2();
            // An int, a string, an int, a byte and an int: 15 bytes plus the name.
            x.setLevel(in.i());
            x.setName(in.s());
            x.setDamage(in.i());
            x.setType(in.b());
            x.setCount(in.i());
        }
        return a;
    }

    static GroupEntry[] readGroupEntrys(In in) {
        GroupEntry[] a = new GroupEntry[in.n()];
        for (int k = 0; k < a.length; k++) {
            // Constructor arguments read left to right: int, string, string, int.
            a[k] = new GroupEntry(in.i(), in.s(), in.s(), in.i());
        }
        return a;
    }

    static EntryInfo[] readEntryInfos(In in) {
        EntryInfo[] a = new EntryInfo[in.n()];
        for (int k = 0; k < a.length; k++) {
            EntryInfo x = a[k] = new EntryInfo();
            // One int among four strings: name, title, level, comment, description.
            x.setName(in.s());
            x.setTitle(in.s());
            x.setLevel(in.i());
            x.setComment(in.s());
            x.setDescription(in.s());
        }
        return a;
    }

    static UnitStats[] readUnitStatss(In in) {
        UnitStats[] a = new UnitStats[in.n()];
        for (int k = 0; k < a.length; k++) {
            UnitStats x = a[k] = new UnitStats();
            // An int, three strings, then eight ints: 42 bytes plus the strings' contents.
            x.setIndex(in.i());
            x.setTitle(in.s());
            x.setLabel(in.s());
            x.setNote(in.s());
            x.setCount(in.i());
            x.setPrice(in.i());
            x.setAttack(in.i());
            x.setDefense(in.i());
            x.setSpeed(in.i());
            x.setRange(in.i());
            x.setCooldown(in.i());
            x.setLevel(in.i());
        }
        return a;
    }

    static SaveRecord[] readSaveRecords(In in) {
        SaveRecord[] a = new SaveRecord[in.n()];
        for (int k = 0; k < a.length; k++) {
            SaveRecord x = a[k] = new SaveRecord();
            // An int, a long, a string, two ints, a boolean and two strings: 4+8+2+4+4+1+2+2 = 27
            // bytes plus the strings.
            x.setSlot(in.i());
            x.setTimestamp(in.l());
            x.setTitle(in.s());
            x.setLevel(in.i());
            x.setScore(in.i());
            x.setLocked(in.z());
            x.setOwner(in.s());
            x.setNote(in.s());
        }
        return a;
    }

    // ---- skill definitions (SEND_ACTIVESKILL_REQ): the CombatAction fields, then the kind's own

    static CombatAction readSkill(In in, CombatAction x) {
        // Setters that take several values read them left to right within one call. The common
        // part is twelve ints and five bytes, 53 bytes in all.
        x.setLevel(in.i());
        x.setStyles(in.i(), in.i());
        x.setTimes(in.i(), in.i(), in.i());
        x.setRadius(in.i());
        x.setTargetType(in.b());
        x.setHit(in.z());
        x.setElement(in.b(), in.b());
        x.setCost(in.i(), in.i());
        x.setRange(in.i());
        x.setEffect(in.b(), in.i(), in.i());
        return x;
    }

    static BasicAttack[] readBasicAttacks(In in) {
        BasicAttack[] a = new BasicAttack[in.n()];
        for (int k = 0; k < a.length; k++) {
            // BasicAttack adds a byte and two ints, nine bytes after the 53 common ones.
            BasicAttack x = a[k] = (BasicAttack) readSkill(in, new BasicAttack());
            x.setTargetFlag(in.b());
            x.setMinRange2(in.i());
            x.setMaxRange2(in.i());
        }
        return a;
    }

    static MovementRules[] readMovementRuless(In in) {
        MovementRules[] a = new MovementRules[in.n()];
        for (int k = 0; k < a.length; k++) {
            MovementRules x = a[k] = (MovementRules) readSkill(in, new MovementRules());
            // MovementRules adds a byte, two ints and a short array.
            x.setMode(in.b());
            x.setWidth(in.i());
            x.setHeight(in.i());
            x.setTiles(in.shorts());
        }
        return a;
    }

    static PassiveSkill[] readPassiveSkills(In in) {
        PassiveSkill[] a = new PassiveSkill[in.n()];
        for (int k = 0; k < a.length; k++) {
            // Passive skills carry only the common fields, as do the buff, aura, summon and
            // trigger kinds below.
            a[k] = (PassiveSkill) readSkill(in, new PassiveSkill());
        }
        return a;
    }

    static BuffSkill[] readBuffSkills(In in) {
        BuffSkill[] a = new BuffSkill[in.n()];
        for (int k = 0; k < a.length; k++) {
            a[k] = (BuffSkill) readSkill(in, new BuffSkill());
        }
        return a;
    }

    static AuraSkill[] readAuraSkills(In in) {
        AuraSkill[] a = new AuraSkill[in.n()];
        for (int k = 0; k < a.length; k++) {
            a[k] = (AuraSkill) readSkill(in, new AuraSkill());
        }
        return a;
    }

    static SummonSkill[] readSummonSkills(In in) {
        SummonSkill[] a = new SummonSkill[in.n()];
        for (int k = 0; k < a.length; k++) {
            a[k] = (SummonSkill) readSkill(in, new SummonSkill());
        }
        return a;
    }

    /** The trigger kind is RangeTargeter: its range is the common range field. */
    static RangeTargeter[] readTriggerSkills(In in) {
        RangeTargeter[] a = new RangeTargeter[in.n()];
        for (int k = 0; k < a.length; k++) {
            a[k] = (RangeTargeter) readSkill(in, new RangeTargeter());
        }
        return a;
    }

    /**
     * The active kind is Turret (fires projectiles; range = the common range field): target mode,
     * mode (0 aimed, 1 fixed angles), projectile kind, max distance, lifetime, count, size, owner,
     * angle indexes, sprites, spawn offsets x and y.
     */
    static Turret[] readActiveSkills(In in) {
        Turret[] a = new Turret[in.n()];
        for (int k = 0; k < a.length; k++) {
            // After the common fields come the Turret fields: three bytes, five ints, then four
            // arrays, each with its own count.
            Turret x = a[k] = (Turret) readSkill(in, new Turret());
            x.setTargetMode(in.b());
            x.setMode(in.b());
            x.setKind(in.b());
            x.setMaxDistance(in.i());
            x.setLifetime(in.i());
            x.setCount(in.i());
            x.setSize(in.i());
            x.setOwner(in.i());
            x.setAngleIndices(in.bytes());
            x.setSprites(in.shorts());
            x.setOffsetX(in.ints());
            x.setOffsetY(in.ints());
        }
        return a;
    }
}
