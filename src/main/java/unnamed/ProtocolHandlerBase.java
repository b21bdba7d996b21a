/*
 * Supplies default handlers for client protocol messages, where each handler body only prints a
 * console warning naming its message and does nothing else. A client subclasses this class and
 * overrides the instance handlers it supports. Any message it leaves alone still lands here and
 * reports itself on standard output, so an unhandled message leaves a trace. The class keeps no
 * fields, so handlers share no state through it and can be called in any order. Instance handlers
 * receive the message fields as arguments, while the static ones take none and cannot be replaced
 * by a subclass.
 */
package unnamed;

/**
 * Declared abstract although no method is abstract, so it cannot be instantiated directly. Yet a
 * subclass compiles with zero overrides, so the compiler never forces a handler to be written and
 * a missing one shows up only as a warning line at run time.
 */
public abstract class ProtocolHandlerBase {
    /**
     * Takes no arguments and sets nothing, because there is no state to initialize; a subclass
     * constructor runs it implicitly through super().
     */
    public ProtocolHandlerBase() {
    }

    /**
     * Each instance handler follows this shape: the arguments are accepted but never read, and the
     * body prints one line. An override replaces the body entirely. An override that also calls
     * super.onTimeSyncReq(...) would print the warning as well, so chain to the base only if that
     * line is wanted.
     */
    public void onTimeSyncReq(int sequenceId, long timestamp) {
        // In English the text reads "Warning: the client has not implemented the handler for
        // protocol TIME_SYNC_REQ". println encodes it with the JVM's default charset, so on a
        // console with a different encoding the Chinese characters may appear garbled while the
        // ASCII protocol name stays readable.
        System.out.println("警告：客户端没有实现协议TIME_SYNC_REQ处理函数");
    }

    /**
     * Both arguments are long and sit side by side, so a caller or override that swaps serverTime
     * and clientTime still compiles; the parameter order is the only guard.
     */
    public void onTimeSettingReq(long serverTime, long clientTime) {
        System.out.println("警告：客户端没有实现协议TIME_SETTING_REQ处理函数");
    }

    public void onActiveTestReq(int sequenceId) {
        System.out.println("警告：客户端没有实现协议ACTIVE_TEST_REQ处理函数");
    }

    /**
     * code is a signed Java short with range -32768 to 32767. If an override needs it as unsigned,
     * it must widen with code & 0xFFFF, so (short)-1 becomes 65535.
     */
    public void onHeartbeatCheckRes(long timestamp, short code) {
        System.out.println("警告：客户端没有实现协议HEARTBEAT_CHECK_RES处理函数");
    }

    /**
     * Static handlers work differently: a same-signature static method in a subclass hides this
     * one rather than overriding it, and a call is bound at compile time to the declared type. A
     * call written as ProtocolHandlerBase.onGetPlayerByIdRes() therefore prints this warning
     * whichever subclass is in use. Declaring an instance method with this signature in a subclass
     * is a compile error.
     */
    public static void onGetPlayerByIdRes() {
        System.out.println("警告：客户端没有实现协议GET_PLAYER_BY_ID_RES处理函数");
    }

    public static void onUserRegisterRes() {
        System.out.println("警告：客户端没有实现协议USER_REGISTER_RES处理函数");
    }

    public static void onUserUpdateRes() {
        System.out.println("警告：客户端没有实现协议USER_UPDATE_RES处理函数");
    }

    /**
     * Array arguments are never dereferenced here, so a null or empty array passes through without
     * an exception. An override that indexes several of these arrays together must check their
     * lengths itself, because nothing in this class compares them.
     */
    public void onGetServerRes(String[] names, int[] ids, byte[] states, String[] addresses, byte[] flags, byte[] loads) {
        System.out.println("警告：客户端没有实现协议GET_SERVER_RES处理函数");
    }

    /**
     * result is a signed byte with range -128 to 127, so reading it as unsigned needs result &
     * 0xFF; for example, (byte)-56 & 0xFF gives 200. The String arguments may be null as far as
     * this body is concerned, since it never touches them.
     */
    public void onUserLoginRes(byte result, String message, String userName, String token) {
        System.out.println("警告：客户端没有实现协议USER_LOGIN_RES处理函数");
    }

    public static void onGetUserPlayerRes() {
        System.out.println("警告：客户端没有实现协议GET_USER_PLAYER_RES处理函数");
    }

    public void onUserUpdatePasswordRes(byte result, String message) {
        System.out.println("警告：客户端没有实现协议USER_UPDATE_PASSWORD_RES处理函数");
    }

    public static void onUserBindMobileRes() {
        System.out.println("警告：客户端没有实现协议USER_BIND_MOBILE_RES处理函数");
    }

    public static void onGetPlayerYuanbaoRes() {
        System.out.println("警告：客户端没有实现协议GET_PLAYER_YUANBAO_RES处理函数");
    }

    public static void onPlayerYuanbaoChangedReq() {
        System.out.println("警告：客户端没有实现协议PLAYER_YUANBAO_CHANGED_REQ处理函数");
    }

    public void onCreatePlayerRes(byte result, String message) {
        System.out.println("警告：客户端没有实现协议CREATE_PLAYER_RES处理函数");
    }

    public void onQueryPlayerRes(SyncedCharacter[] players) {
        System.out.println("警告：客户端没有实现协议QUERY_PLAYER_RES处理函数");
    }

    public void onRemovePlayerRes(byte result, String message) {
        System.out.println("警告：客户端没有实现协议REMOVE_PLAYER_RES处理函数");
    }

    public void onPlayerEnterRes(byte result, String message, CountdownInfo[] countdowns, int playerId, int mapId, short[] settings) {
        System.out.println("警告：客户端没有实现协议PLAYER_ENTER_RES处理函数");
    }

    public void onGetGamedataRes(String gameName, byte result, String message, int version, int size) {
        System.out.println("警告：客户端没有实现协议GET_GAMEDATA_RES处理函数");
    }

    public void onGameDataReq(String gameName, int offset, byte[] data) {
        System.out.println("警告：客户端没有实现协议GAME_DATA_REQ处理函数");
    }

    public void onFunctionNpcRes(ItemInfo[] items) {
        System.out.println("警告：客户端没有实现协议FUNCTION_NPC_RES处理函数");
    }

    public void onQueryAvailableTasksRes(SaveData[] tasks) {
        System.out.println("警告：客户端没有实现协议QUERY_AVAILABLE_TASKS_RES处理函数");
    }

    public void onNontargetSkillBroadcastReq(byte casterType, int casterId, short x, short y, int skillId, byte level) {
        System.out.println("警告：客户端没有实现协议NONTARGET_SKILL_BROADCAST_REQ处理函数");
    }

    public void onTargetSkillBroadcastReq(byte casterType, int casterId, byte targetType, int targetId, int skillId, byte level) {
        System.out.println("警告：客户端没有实现协议TARGET_SKILL_BROADCAST_REQ处理函数");
    }

    public static void onPlayerUpdateRes() {
        System.out.println("警告：客户端没有实现协议PLAYER_UPDATE_RES处理函数");
    }

    public void onEnterGameRes(byte result, String message, int mapId, int playerId, short x, short y) {
        System.out.println("警告：客户端没有实现协议ENTER_GAME_RES处理函数");
    }

    /**
     * position arrives as a short[], whereas onSetPositionReq passes x and y as separate shorts.
     * An override here must read elements by index and guard against a null or too-short array
     * itself.
     */
    public void onChangeGameReq(String gameName, int mapId, short[] position) {
        System.out.println("警告：客户端没有实现协议CHANGE_GAME_REQ处理函数");
    }

    public void onPlayerReconnRes(byte result, String message) {
        System.out.println("警告：客户端没有实现协议PLAYER_RECONN_RES处理函数");
    }

    public void onSetPositionReq(byte type, int id, short x, short y) {
        System.out.println("警告：客户端没有实现协议SET_POSITION_REQ处理函数");
    }

    /**
     * The eight array arguments are positional, and several share a type: addedPlayers and
     * removedPlayers are both SyncedCharacter[], and the same holds for the two Structure[] arrays
     * and the two NoOpAction[] arrays. Swapping a same-typed pair in a call or override compiles
     * cleanly, so the order declared here is the contract to follow.
     */
    public void onAroundChangeReq(SyncedCharacter[] addedPlayers, Structure[] addedStructures, NoOpAction[] addedActions, SyncedCharacter[] removedPlayers, Structure[] removedStructures, NoOpAction[] removedActions, Track[] tracks, DataValue[] changes) {
        System.out.println("警告：客户端没有实现协议AROUND_CHANGE_REQ处理函数");
    }

    public void onNotifyEventReq(byte type, int id, byte event, int value) {
        System.out.println("警告：客户端没有实现协议NOTIFY_EVENT_REQ处理函数");
    }

    public void onNotifyBuffReq(byte type, int id, CountdownInfo buff) {
        System.out.println("警告：客户端没有实现协议NOTIFY_BUFF_REQ处理函数");
    }

    public void onNotifySelfchangeReq(DataValue[] changes) {
        System.out.println("警告：客户端没有实现协议NOTIFY_SELFCHANGE_REQ处理函数");
    }

    public void onNotifyBuffRemovedReq(byte type, int id, int buffId) {
        System.out.println("警告：客户端没有实现协议NOTIFY_BUFF_REMOVED_REQ处理函数");
    }

    public void onNotifyFlopavailableReq(int[] ids, boolean[] available) {
        System.out.println("警告：客户端没有实现协议NOTIFY_FLOPAVAILABLE_REQ处理函数");
    }

    public void onQueryFlopavailableRes(int id, int count, Item[] items) {
        System.out.println("警告：客户端没有实现协议QUERY_FLOPAVAILABLE_RES处理函数");
    }

    public static void onQueryFlopSimpleRes() {
        System.out.println("警告：客户端没有实现协议QUERY_FLOP_SIMPLE_RES处理函数");
    }

    /**
     * Unlike the static no-argument handlers, this one is an instance method. A subclass can
     * override it, and dynamic dispatch picks the override even through a ProtocolHandlerBase
     * reference.
     */
    public void onOtherUserReq() {
        System.out.println("警告：客户端没有实现协议OTHER_USER_REQ处理函数");
    }

    public void onQuerySkillinfoRes(short skillId, byte level, String description) {
        System.out.println("警告：客户端没有实现协议QUERY_SKILLINFO_RES处理函数");
    }

    public void onSendActiveskillReq(int[] skillIds, BasicAttack[] basicAttacks, PassiveSkill[] passiveSkills, BuffSkill[] buffSkills, AuraSkill[] auraSkills, MovementRules[] movementRules, SummonSkill[] summonSkills, RangeTargeter[] triggerSkills, Turret[] activeSkills) {
        System.out.println("警告：客户端没有实现协议SEND_ACTIVESKILL_REQ处理函数");
    }

    public void onQueryReputeRes(ItemEntry[] reputes) {
        System.out.println("警告：客户端没有实现协议QUERY_REPUTE_RES处理函数");
    }

    public static void onAllocateSkillRes() {
        System.out.println("警告：客户端没有实现协议ALLOCATE_SKILL_RES处理函数");
    }

    public void onQueryCareerInfoRes(IndexPair career, ItemList[] itemLists, UnitRecord[] records, byte points) {
        System.out.println("警告：客户端没有实现协议QUERY_CAREER_INFO_RES处理函数");
    }

    public void onQueryOtherPlayerRes(int playerId, long[] equipmentIds, SyncedCharacter player) {
        System.out.println("警告：客户端没有实现协议QUERY_OTHER_PLAYER_RES处理函数");
    }

    public void onQueryArticleRes(Item[] items, MenuEntry[] menuEntries, StageCondition[] conditions) {
        System.out.println("警告：客户端没有实现协议QUERY_ARTICLE_RES处理函数");
    }

    public void onQueryEquipmentTableRes(byte tableType, long[] articleIds, long[] values) {
        System.out.println("警告：客户端没有实现协议QUERY_EQUIPMENT_TABLE_RES处理函数");
    }

    public void onQueryKnapsackRes(long[] articleIds, short[] counts, NamedValue2[] entries) {
        System.out.println("警告：客户端没有实现协议QUERY_KNAPSACK_RES处理函数");
    }

    public void onNotifyKnapsackchangeReq(short index, short count, long articleId) {
        System.out.println("警告：客户端没有实现协议NOTIFY_KNAPSACKCHANGE_REQ处理函数");
    }

    public void onNotifyEquipmentTablechangeReq(byte tableType, short index, long articleId) {
        System.out.println("警告：客户端没有实现协议NOTIFY_EQUIPMENT_TABLECHANGE_REQ处理函数");
    }

    public void onNotifyDurabilityChangeReq(long[] articleIds, byte[] durabilities) {
        System.out.println("警告：客户端没有实现协议NOTIFY_DURABILITY_CHANGE_REQ处理函数");
    }

    public void onNotifyEquipmentChangeReq(StageCondition[] changes) {
        System.out.println("警告：客户端没有实现协议NOTIFY_EQUIPMENT_CHANGE_REQ处理函数");
    }

    public void onQueryArticleInfoRes(long articleId, String info) {
        System.out.println("警告：客户端没有实现协议QUERY_ARTICLE_INFO_RES处理函数");
    }

    public void onEquipmentResetRes(int result, long articleId, String message, String info) {
        System.out.println("警告：客户端没有实现协议EQUIPMENT_RESET_RES处理函数");
    }

    /**
     * teamId, captainId and the elements of memberIds are all int, so the compiler does not catch
     * a captain id passed where a team id is expected; only the parameter position tells them
     * apart.
     */
    public void onTeamQueryRes(int teamId, int captainId, int[] memberIds, byte assignRule, byte status) {
        System.out.println("警告：客户端没有实现协议TEAM_QUERY_RES处理函数");
    }

    public void onTeamInviteNotifyReq(int playerId, String playerName) {
        System.out.println("警告：客户端没有实现协议TEAM_INVITE_NOTIFY_REQ处理函数");
    }

    public void onTeamDissolveReq() {
        System.out.println("警告：客户端没有实现协议TEAM_DISSOLVE_REQ处理函数");
    }

    public void onTeamApplyNotifyReq(int playerId, String playerName) {
        System.out.println("警告：客户端没有实现协议TEAM_APPLY_NOTIFY_REQ处理函数");
    }

    public void onTeamChangeCaptainReq(int captainId) {
        System.out.println("警告：客户端没有实现协议TEAM_CHANGE_CAPTAIN_REQ处理函数");
    }

    public void onTeamSetAssignRuleReq(byte assignRule, byte quality) {
        System.out.println("警告：客户端没有实现协议TEAM_SET_ASSIGN_RULE_REQ处理函数");
    }

    public void onTeamMemberJoinReq(int teamId, int playerId, String playerName) {
        System.out.println("警告：客户端没有实现协议TEAM_MEMBER_JOIN_REQ处理函数");
    }

    public void onTeamMemberLeaveReq(int playerId) {
        System.out.println("警告：客户端没有实现协议TEAM_MEMBER_LEAVE_REQ处理函数");
    }

    public void onTeamQueryPlayerRes(SyncedCharacter[] members) {
        System.out.println("警告：客户端没有实现协议TEAM_QUERY_PLAYER_RES处理函数");
    }

    public void onImageServerReq(byte type, short imageId, byte[] data) {
        System.out.println("警告：客户端没有实现协议IMAGE_SERVER_REQ处理函数");
    }

    public void onVersionCheckRes(byte result, String message, short[] versions, String[] names, String latestVersion, String downloadAddress, String notice, String description) {
        System.out.println("警告：客户端没有实现协议VERSION_CHECK_RES处理函数");
    }

    public void onPatchClientRes(byte result, int offset, int size, byte flag) {
        System.out.println("警告：客户端没有实现协议PATCH_CLIENT_RES处理函数");
    }

    public void onPatchServerReq(int offset, int size, byte[] data) {
        System.out.println("警告：客户端没有实现协议PATCH_SERVER_REQ处理函数");
    }

    public void onQueryShortcutRes(byte[] shortcuts) {
        System.out.println("警告：客户端没有实现协议QUERY_SHORTCUT_RES处理函数");
    }

    public void onChatMessageReq(PlayerData sender, ClientState state, VersionedKey message) {
        System.out.println("警告：客户端没有实现协议CHAT_MESSAGE_REQ处理函数");
    }

    public static void onChatMessageRes() {
        System.out.println("警告：客户端没有实现协议CHAT_MESSAGE_RES处理函数");
    }

    public void onFeeChatAllowReq(byte channel, boolean allowed, String message) {
        System.out.println("警告：客户端没有实现协议FEE_CHAT_ALLOW_REQ处理函数");
    }

    public void onChatFailedReq(String reason) {
        System.out.println("警告：客户端没有实现协议CHAT_FAILED_REQ处理函数");
    }

    public void onChatChannelStatusRes(byte[] statuses) {
        System.out.println("警告：客户端没有实现协议CHAT_CHANNEL_STATUS_RES处理函数");
    }

    public void onChatChannelSetRes(byte[] statuses) {
        System.out.println("警告：客户端没有实现协议CHAT_CHANNEL_SET_RES处理函数");
    }

    public void onTaskQueryTaskRes(ItemData task, ShopItem[] rewards) {
        System.out.println("警告：客户端没有实现协议TASK_QUERY_TASK_RES处理函数");
    }

    public void onTaskQueryEntitiesRes(TaskState[] entities, String[] names, int[] values) {
        System.out.println("警告：客户端没有实现协议TASK_QUERY_ENTITIES_RES处理函数");
    }

    public void onTaskSendEntityReq(byte type, TaskState entity) {
        System.out.println("警告：客户端没有实现协议TASK_SEND_ENTITY_REQ处理函数");
    }

    public void onTaskSendActionRes(byte result, String message) {
        System.out.println("警告：客户端没有实现协议TASK_SEND_ACTION_RES处理函数");
    }

    public void onOpenAcceptTaskWindowReq(int npcId) {
        System.out.println("警告：客户端没有实现协议OPEN_ACCEPT_TASK_WINDOW_REQ处理函数");
    }

    public static void onPassportRandomRes() {
        System.out.println("警告：客户端没有实现协议PASSPORT_RANDOM_RES处理函数");
    }

    public void onPassportRegisterRes(long passportId, String userName, String password, String nickName, String message, byte result) {
        System.out.println("警告：客户端没有实现协议PASSPORT_REGISTER_RES处理函数");
    }

    public static void onPassportUpdateRes() {
        System.out.println("警告：客户端没有实现协议PASSPORT_UPDATE_RES处理函数");
    }

    public void onCreateDealReq(int playerId) {
        System.out.println("警告：客户端没有实现协议CREATE_DEAL_REQ处理函数");
    }

    public void onDealCreatedReq(int dealId) {
        System.out.println("警告：客户端没有实现协议DEAL_CREATED_REQ处理函数");
    }

    public static void onDealAddArticleRes() {
        System.out.println("警告：客户端没有实现协议DEAL_ADD_ARTICLE_RES处理函数");
    }

    /**
     * The deal state arrives as two mirrored groups: the first five arguments describe one side
     * and the last four the other, and the first group carries an extra int[] myIndexes. Because
     * long[], int[], int and boolean repeat in both groups, an override that confuses the two
     * sides still compiles.
     */
    public void onDealUpdateReq(long[] myArticleIds, int[] myCounts, int myMoney, int[] myIndexes, boolean myConfirmed, long[] otherArticleIds, int[] otherCounts, int otherMoney, boolean otherConfirmed) {
        System.out.println("警告：客户端没有实现协议DEAL_UPDATE_REQ处理函数");
    }

    public void onDealCancelReq() {
        System.out.println("警告：客户端没有实现协议DEAL_CANCEL_REQ处理函数");
    }

    public void onDealMakedReq() {
        System.out.println("警告：客户端没有实现协议DEAL_MAKED_REQ处理函数");
    }

    public void onWarehouseGetRes(long[] articleIds, int[] counts) {
        System.out.println("警告：客户端没有实现协议WAREHOUSE_GET_RES处理函数");
    }

    public void onWarehousePutArticleRes(String message) {
        System.out.println("警告：客户端没有实现协议WAREHOUSE_PUT_ARTICLE_RES处理函数");
    }

    public void onWarehouseGetoutArticleRes(String message) {
        System.out.println("警告：客户端没有实现协议WAREHOUSE_GETOUT_ARTICLE_RES处理函数");
    }

    public void onWarehouseChangeReq(long[] articleIds, int[] counts) {
        System.out.println("警告：客户端没有实现协议WAREHOUSE_CHANGE_REQ处理函数");
    }

    public void onMailListRes(long[] mailIds, byte[] types, byte[] states, String[] senders, String[] titles, long[] sendTimes, int page, int pageCount, int[] attachmentCounts) {
        System.out.println("警告：客户端没有实现协议MAIL_LIST_RES处理函数");
    }

    public void onMailGetRes(byte result, String message, String sender, int type, String content, long[] articleIds, int[] counts, int money, int state, long sendTime, long expireTime, int mailId) {
        System.out.println("警告：客户端没有实现协议MAIL_GET_RES处理函数");
    }

    public void onMailGetoutArticleRes(String message) {
        System.out.println("警告：客户端没有实现协议MAIL_GETOUT_ARTICLE_RES处理函数");
    }

    public void onMailDeleteRes(String message) {
        System.out.println("警告：客户端没有实现协议MAIL_DELETE_RES处理函数");
    }

    public void onAuctionListRes(long[] auctionIds, long[] articleIds, int[] counts, int[] prices, int[] buyoutPrices, int[] levels, String[] names, int[] colors, int[] types, int[] remainTimes, long[] sellerIds, String[] sellerNames, int page, int pageCount, int total) {
        System.out.println("警告：客户端没有实现协议AUCTION_LIST_RES处理函数");
    }

    public void onAuctionTypeGetRes(int[] mainIds, String[] mainNames, String[] mainDescriptions, String[] subNames, int[] subIds, String[] subDescriptions, int[] levelIds, String[] levelNames, int[] colorIds, String[] colorNames) {
        System.out.println("警告：客户端没有实现协议AUCTION_TYPE_GET_RES处理函数");
    }

    public void onShopGetRes(String shopName, PriceInfo[] prices) {
        System.out.println("警告：客户端没有实现协议SHOP_GET_RES处理函数");
    }

    public void onShopBuyRes(String articleName, int count, String message) {
        System.out.println("警告：客户端没有实现协议SHOP_BUY_RES处理函数");
    }

    public void onGetTypeplayerRes(byte type, int[] playerIds, String[] names, boolean[] online, short[] levels, byte[] careers, long[] values) {
        System.out.println("警告：客户端没有实现协议GET_TYPEPLAYER_RES处理函数");
    }

    public void onPlayerDeadReq(int killerId) {
        System.out.println("警告：客户端没有实现协议PLAYER_DEAD_REQ处理函数");
    }

    /**
     * x and y are int here, while onSetPositionReq and onEnterGameRes pass them as short. Code
     * shared between these overrides widens short to int implicitly, but a cast from int to short
     * keeps only the low 16 bits, so 40000 becomes -25536.
     */
    public void onPlayerRevivedRes(byte result, String message, int x, int y) {
        System.out.println("警告：客户端没有实现协议PLAYER_REVIVED_RES处理函数");
    }

    public void onQueryWindowRes(Settings window, ItemRecord2[] options) {
        System.out.println("警告：客户端没有实现协议QUERY_WINDOW_RES处理函数");
    }

    public void onConfirmWindowReq(int windowId, String text, String[] buttons) {
        System.out.println("警告：客户端没有实现协议CONFIRM_WINDOW_REQ处理函数");
    }

    public void onInputWindowReq(int windowId, String title, String text, byte inputType, byte maxLength, String okText, String cancelText) {
        System.out.println("警告：客户端没有实现协议INPUT_WINDOW_REQ处理函数");
    }

    public void onNpcRepairQueryRes(long[] articleIds, int[] costs) {
        System.out.println("警告：客户端没有实现协议NPC_REPAIR_QUERY_RES处理函数");
    }

    public static void onNpcRepairRepairRes() {
        System.out.println("警告：客户端没有实现协议NPC_REPAIR_REPAIR_RES处理函数");
    }

    public void onQueryEquipmentInlayRes(long equipmentId, byte holeCount, long[] gemIds, String[] descriptions) {
        System.out.println("警告：客户端没有实现协议QUERY_EQUIPMENT_INLAY_RES处理函数");
    }

    public void onQueryEquipmentUpgradeRes(byte result, String message, long equipmentId, int level, int successRate, String materialName, int materialCount, int cost, String[] descriptions) {
        System.out.println("警告：客户端没有实现协议QUERY_EQUIPMENT_UPGRADE_RES处理函数");
    }

    public void onEquipmentUpgradeRes(byte result, String message, long equipmentId, int level) {
        System.out.println("警告：客户端没有实现协议EQUIPMENT_UPGRADE_RES处理函数");
    }

    public void onEquipmentCompoundPrepareReq(long equipmentId, String message, long[] articleIds, int[] counts, int[] rates, int cost, boolean ready) {
        System.out.println("警告：客户端没有实现协议EQUIPMENT_COMPOUND_PREPARE_REQ处理函数");
    }

    public void onEquipmentCompoundRes(byte result, String message) {
        System.out.println("警告：客户端没有实现协议EQUIPMENT_COMPOUND_RES处理函数");
    }

    public void onEquipmentDrillRes(byte result, byte holeCount, String message, long equipmentId, long[] articleIds, int cost, int rate, String materialName, int materialCount, String[] descriptions, int money, int level) {
        System.out.println("警告：客户端没有实现协议EQUIPMENT_DRILL_RES处理函数");
    }

    public void onQiecuoInviteRes(byte result, String message) {
        System.out.println("警告：客户端没有实现协议QIECUO_INVITE_RES处理函数");
    }

    public void onQiecuoBeInvitedReq(int playerId, String playerName) {
        System.out.println("警告：客户端没有实现协议QIECUO_BE_INVITED_REQ处理函数");
    }

    public void onQiecuoInviteResponseReq(byte result, String message) {
        System.out.println("警告：客户端没有实现协议QIECUO_INVITE_RESPONSE_REQ处理函数");
    }

    public void onQiecuoStartReq(int opponentId) {
        System.out.println("警告：客户端没有实现协议QIECUO_START_REQ处理函数");
    }

    public void onQiecuoEndReq(boolean won, String message) {
        System.out.println("警告：客户端没有实现协议QIECUO_END_REQ处理函数");
    }

    public void onTransientenemyChangeReq(byte type, byte action, int playerId) {
        System.out.println("警告：客户端没有实现协议TRANSIENTENEMY_CHANGE_REQ处理函数");
    }

    public void onHintReq(byte type, String message) {
        System.out.println("警告：客户端没有实现协议HINT_REQ处理函数");
    }

    /**
     * Amounts in the exchange handlers are long, while the mail, deal and auction handlers use
     * int. Combining them widens int to long implicitly, but casting a long back to int silently
     * drops the high bits; for example, (int)3000000000L becomes -1294967296.
     */
    public void onExchangeQueryMarketRes(long buyPrice, long sellPrice, long buyAmount, long sellAmount, int count, long[] prices, long[] amounts) {
        System.out.println("警告：客户端没有实现协议EXCHANGE_QUERY_MARKET_RES处理函数");
    }

    /**
     * This handler, onExchangeTakeMoneyRes and onExchangeCancelOrderRes share one signature of
     * four longs in the same order. Overrides for all three can therefore forward to a single
     * helper taking those four values.
     */
    public void onExchangePlaceOrderRes(long money, long yuanbao, long frozenMoney, long frozenYuanbao) {
        System.out.println("警告：客户端没有实现协议EXCHANGE_PLACE_ORDER_RES处理函数");
    }

    public void onExchangeTakeMoneyRes(long money, long yuanbao, long frozenMoney, long frozenYuanbao) {
        System.out.println("警告：客户端没有实现协议EXCHANGE_TAKE_MONEY_RES处理函数");
    }

    public void onExchangeQueryOrderRes(int page, int pageCount, int total, long[] orderIds, int[] prices, int[] amounts, int[] dealtAmounts, byte[] types, byte[] states, String[] times) {
        System.out.println("警告：客户端没有实现协议EXCHANGE_QUERY_ORDER_RES处理函数");
    }

    public void onExchangeCancelOrderRes(long money, long yuanbao, long frozenMoney, long frozenYuanbao) {
        System.out.println("警告：客户端没有实现协议EXCHANGE_CANCEL_ORDER_RES处理函数");
    }

    public void onQueryTopoDiagramRes(String[] mapNames, byte[] types, short[] links) {
        System.out.println("警告：客户端没有实现协议QUERY_TOPO_DIAGRAM_RES处理函数");
    }

    public static void onChangeServerRes() {
        System.out.println("警告：客户端没有实现协议CHANGE_SERVER_RES处理函数");
    }

    public static void onConnectFailedReq() {
        System.out.println("警告：客户端没有实现协议CONNECT_FAILED_REQ处理函数");
    }

    public void onGangCreateRes(byte result, String message) {
        System.out.println("警告：客户端没有实现协议GANG_CREATE_RES处理函数");
    }

    public static void onGangListRes() {
        System.out.println("警告：客户端没有实现协议GANG_LIST_RES处理函数");
    }

    public void onGangInviteReq(String gangName, String inviterName) {
        System.out.println("警告：客户端没有实现协议GANG_INVITE_REQ处理函数");
    }

    public void onGangDetailRes(String gangName, String leaderName, int level, int memberCount, String notice, String title, int money, int rank) {
        System.out.println("警告：客户端没有实现协议GANG_DETAIL_RES处理函数");
    }

    public void onGangNoticeSetRes(byte result, String message) {
        System.out.println("警告：客户端没有实现协议GANG_NOTICE_SET_RES处理函数");
    }

    public void onGangTitleSetRes(byte result, String message) {
        System.out.println("警告：客户端没有实现协议GANG_TITLE_SET_RES处理函数");
    }

    public void onGangKickoutRes(byte result, String message) {
        System.out.println("警告：客户端没有实现协议GANG_KICKOUT_RES处理函数");
    }

    public void onGangForbidRes(byte result, String message) {
        System.out.println("警告：客户端没有实现协议GANG_FORBID_RES处理函数");
    }

    public void onGangInviteAgreeReq(boolean agreed, String playerName) {
        System.out.println("警告：客户端没有实现协议GANG_INVITE_AGREE_REQ处理函数");
    }

    public void onGangLeaveRes(byte result, String message) {
        System.out.println("警告：客户端没有实现协议GANG_LEAVE_RES处理函数");
    }

    public void onGangListMemberRes(String[] names, int[] levels, int[] careers, int[] titles, boolean[] online, int[] contributions, int[] ranks, long[] lastLoginTimes, int total) {
        System.out.println("警告：客户端没有实现协议GANG_LIST_MEMBER_RES处理函数");
    }

    public void onGangDismissReq() {
        System.out.println("警告：客户端没有实现协议GANG_DISMISS_REQ处理函数");
    }

    public void onGangConfirmCreateReq(String gangName, String message) {
        System.out.println("警告：客户端没有实现协议GANG_CONFIRM_CREATE_REQ处理函数");
    }

    public void onCardSavingRes(byte result, String message) {
        System.out.println("警告：客户端没有实现协议CARD_SAVING_RES处理函数");
    }

    public void onSavingHistoryRes(String[] records, int page, int pageCount) {
        System.out.println("警告：客户端没有实现协议SAVING_HISTORY_RES处理函数");
    }

    public void onGangwarehouseGetRes(long[] articleIds, long[] ownerIds, long[] times, int[] counts, int[] positions, int[] prices, long money, int capacity, int level) {
        System.out.println("警告：客户端没有实现协议GANGWAREHOUSE_GET_RES处理函数");
    }

    public void onGangWareHouseJournalRes(int page, String[] entries) {
        System.out.println("警告：客户端没有实现协议GANG_WARE_HOUSE_JOURNAL_RES处理函数");
    }

    public void onMapPolygonModifyReq(byte type, short[] xs, short[] ys) {
        System.out.println("警告：客户端没有实现协议MAP_POLYGON_MODIFY_REQ处理函数");
    }

    /**
     * level is a short here, while the skill broadcast handlers take level as a byte. Each
     * override must use the type declared on its own handler, or it stops being an override.
     */
    public void onSkillCdModifyReq(int skillId, short level, byte type, long cooldown) {
        System.out.println("警告：客户端没有实现协议SKILL_CD_MODIFY_REQ处理函数");
    }

    /**
     * The order differs from onSkillCdModifyReq: here cooldown comes before type, whereas there
     * type comes before cooldown.
     */
    public void onPropsCdModifyReq(String propsName, long cooldown, byte type) {
        System.out.println("警告：客户端没有实现协议PROPS_CD_MODIFY_REQ处理函数");
    }

    public void onGetBillboardMenuRes(String[] menuNames, String[] subMenuNames, byte[] types) {
        System.out.println("警告：客户端没有实现协议GET_BILLBOARD_MENU_RES处理函数");
    }

    public void onGetBillboardRes(String[] names, String[] descriptions, long[] values, String[] extras, long[] ids, int[] ranks, int total) {
        System.out.println("警告：客户端没有实现协议GET_BILLBOARD_RES处理函数");
    }

    public void onGetCardChargeInfoRes(String[] cardNames, byte[] cardTypes, String[] amounts, String[] descriptions, String[] hints) {
        System.out.println("警告：客户端没有实现协议GET_CARD_CHARGE_INFO_RES处理函数");
    }

    public void onGetSmsChargeInfoRes(String[] names, String[] codes, int[] prices, String[] numbers, String[] contents, String[] descriptions, int[] amounts, int type, int min, int max, String[] hints, String[] notes) {
        System.out.println("警告：客户端没有实现协议GET_SMS_CHARGE_INFO_RES处理函数");
    }

    public void onAuctionHintRes(byte result, String message) {
        System.out.println("警告：客户端没有实现协议AUCTION_HINT_RES处理函数");
    }

    public static void onSmsBindReq() {
        System.out.println("警告：客户端没有实现协议SMS_BIND_REQ处理函数");
    }

    public void onSmsBindRes(String mobile, byte result) {
        System.out.println("警告：客户端没有实现协议SMS_BIND_RES处理函数");
    }

    public void onNewRecommendRes(String title, String content, String gameName, String downloadAddress, String version, String description, byte type) {
        System.out.println("警告：客户端没有实现协议NEW_RECOMMEND_RES处理函数");
    }

    public void onQueryActivitiesInfoRes(SaveRecord[] ongoing, SaveRecord[] upcoming, SaveRecord[] daily, SaveRecord[] weekly, SaveRecord[] festival, SaveRecord[] limited, SaveRecord[] finished) {
        System.out.println("警告：客户端没有实现协议QUERY_ACTIVITIES_INFO_RES处理函数");
    }

    public void onQueryActivitiesDetailRes(long activityId, String detail) {
        System.out.println("警告：客户端没有实现协议QUERY_ACTIVITIES_DETAIL_RES处理函数");
    }

    public static void onQueryCmccAuthorizedRes() {
        System.out.println("警告：客户端没有实现协议QUERY_CMCC_AUTHORIZED_RES处理函数");
    }

    /**
     * The literal spells part of the protocol name in mixed case (QUERY_CMCC_ChargeUp_RES), as do
     * the next two handlers. A log search must use the text exactly as printed rather than an
     * all-caps form derived from the method name.
     */
    public static void onQueryCmccChargeUpRes() {
        System.out.println("警告：客户端没有实现协议QUERY_CMCC_ChargeUp_RES处理函数");
    }

    public static void onQueryCmccBalanceRes() {
        System.out.println("警告：客户端没有实现协议QUERY_CMCC_Balance_RES处理函数");
    }

    public static void onQueryCmccChargeUpRecordRes() {
        System.out.println("警告：客户端没有实现协议QUERY_CMCC_ChargeUpRecord_RES处理函数");
    }

    public static void onQueryCmccKeeploginRes() {
        System.out.println("警告：客户端没有实现协议QUERY_CMCC_KEEPLOGIN_RES处理函数");
    }

    public static void onQueryCmccUserLoginRes() {
        System.out.println("警告：客户端没有实现协议QUERY_CMCC_USER_LOGIN_RES处理函数");
    }

    public void onQueryHonorRes(GroupEntry[] honors) {
        System.out.println("警告：客户端没有实现协议QUERY_HONOR_RES处理函数");
    }

    public void onQueryHonorInfoRes(int honorId, String description) {
        System.out.println("警告：客户端没有实现协议QUERY_HONOR_INFO_RES处理函数");
    }

    public void onQueryMastersAndPrenticesRes(byte type, String[] names, int[] levels, byte[] states, String[] descriptions) {
        System.out.println("警告：客户端没有实现协议QUERY_MASTERS_AND_PRENTICES_RES处理函数");
    }

    public void onQueryBattlefieldlistRes(EntryInfo[] battlefields) {
        System.out.println("警告：客户端没有实现协议QUERY_BATTLEFIELDLIST_RES处理函数");
    }

    public void onQueryBattlefieldInfoRes(String name, boolean open, String description, UnitStats[] stats) {
        System.out.println("警告：客户端没有实现协议QUERY_BATTLEFIELD_INFO_RES处理函数");
    }

    /**
     * Unlike its neighbours, the printed protocol name DISPLAY_INFO_ON_SCREEN carries no _REQ or
     * _RES suffix, and the method name likewise lacks a Req or Res ending.
     */
    public void onDisplayInfoOnScreen(String[] messages, int[] colors, boolean scrolling) {
        System.out.println("警告：客户端没有实现协议DISPLAY_INFO_ON_SCREEN处理函数");
    }

    public void onGetBindPhoneRes(String phone) {
        System.out.println("警告：客户端没有实现协议GET_BIND_PHONE_RES处理函数");
    }

    public static void onArticleComposeRes() {
        System.out.println("警告：客户端没有实现协议ARTICLE_COMPOSE_RES处理函数");
    }

    public void onOpenArticleComposeRes(byte[] slots) {
        System.out.println("警告：客户端没有实现协议OPEN_ARTICLE_COMPOSE_RES处理函数");
    }

    /**
     * This is the final handler. A new message is added by following the same pattern: a public
     * method named after the message, whose body prints the warning with that message's name, so
     * the message stays visible until a subclass overrides it.
     */
    public void onInsertArticleComposeRes(long articleId, int slot, int count, String[] descriptions) {
        System.out.println("警告：客户端没有实现协议INSERT_ARTICLE_COMPOSE_RES处理函数");
    }
}
