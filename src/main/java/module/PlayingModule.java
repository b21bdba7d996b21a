/*
 * Runs the in-game screen of a MIDP client: it answers the server's request and response
 * callbacks, keeps the local player, the three unit lists in the App singleton and the open
 * windows in step with them, and advances and draws the map each frame. Before play it loads the
 * world map and then the current game map, each from the RMS record store or by a chunked
 * download, and waits until the expected land and building images have arrived. World-map images
 * end in checkGameMap, game-map images end in enterGame, and the server's enter-game reply sets
 * inGame. Until then paint shows only the loading bar and tick skips the map update. Keys go to
 * the window chain when one is open, otherwise to movement, slot shortcuts or interaction with the
 * current target, and showDialog refuses new windows while the disconnect alert titled "Mạng lưới
 * cúp" is open.
 */
package module;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.ImageLib;
import unnamed.ItemSlots;
import unnamed.AutoCombat;
import unnamed.EntryInfo;
import unnamed.GuildRankWindow;
import unnamed.ItemPickupWindow;
import unnamed.MovementRules;
import unnamed.IndexPair;
import unnamed.PlayerMenu;
import unnamed.MailListWindow;
import unnamed.Window;
import unnamed.Component;
import unnamed.NotificationStack;
import unnamed.AlertDialog;
import unnamed.AuctionWindow;
import unnamed.AuctionItem;
import unnamed.ItemInfo;
import unnamed.Turret;
import unnamed.App;
import unnamed.BasicAttack;
import unnamed.SortHelper;
import unnamed.CraftingWindow;
import unnamed.NpcWindow;
import unnamed.ActivityWindow;
import unnamed.ListNode;
import unnamed.CombatRules;
import unnamed.TiledImageBar;
import unnamed.ChatManager;
import unnamed.TargetLookup;
import unnamed.TextInputField;
import unnamed.ItemData;
import unnamed.MenuEntry;
import unnamed.VersionedKey;
import unnamed.ValueStream;
import unnamed.ChatScreen;
import unnamed.SyncedCharacter;
import unnamed.WeaponRegistry;
import unnamed.ProximityTrigger;
import unnamed.NamedItemList;
import unnamed.RecommendForm;
import unnamed.SlotMenu;
import unnamed.SmsSender;
import unnamed.FriendListScreen;
import unnamed.PassiveSkill;
import unnamed.Screen;
import unnamed.InfoPanel;
import unnamed.TeamWindow;
import unnamed.UnitStats;
import unnamed.ResultHandler;
import unnamed.RmsStore;
import unnamed.GemInlayWindow;
import unnamed.MapUnit;
import unnamed.ShopWindow;
import unnamed.UnitList;
import unnamed.ActionCommand;
import unnamed.StageCondition;
import unnamed.NetworkClient;
import unnamed.ClientState;
import unnamed.Animation;
import unnamed.LoadingBar;
import unnamed.AutoPathScreen;
import unnamed.NoOpAction;
import unnamed.Fonts;
import unnamed.TileRenderer;
import unnamed.UnitRecord;
import unnamed.SaveData;
import unnamed.ClickListener;
import unnamed.KnapsackWindow;
import unnamed.RechargeWindow;
import unnamed.PathFinder;
import unnamed.ShopItem;
import unnamed.FrameTable;
import unnamed.DrillWindow;
import unnamed.Item;
import unnamed.GridLayout;
import unnamed.ShortcutBar;
import unnamed.SlotBar;
import unnamed.PacketBuilder;
import unnamed.ActionTimer;
import unnamed.IntArrayCommand;
import unnamed.MailEditWindow;
import unnamed.NamedValue2;
import unnamed.Iterable;
import unnamed.ResourcePack;
import unnamed.Renderable;
import unnamed.BattleInfoWindow;
import unnamed.SelectionHolder;
import unnamed.BuffSkill;
import unnamed.HudRenderer;
import unnamed.ProtocolHandlerBase;
import unnamed.RangeTargeter;
import unnamed.CheckBox;
import unnamed.Player2;
import unnamed.MapLayer;
import unnamed.Packet;
import unnamed.OfferEntry;
import unnamed.Counter;
import unnamed.Clock;
import unnamed.EquipReforgeWindow;
import unnamed.ItemUseManager;
import unnamed.CountdownInfo;
import unnamed.BounceAnimator;
import unnamed.ItemRecord;
import unnamed.TextInputPanel;
import unnamed.DepotWindow;
import unnamed.ImplicitChoice;
import unnamed.TaskState;
import unnamed.PriceInfo;
import unnamed.ItemEntry;
import unnamed.SkillCaster;
import unnamed.Combatant;
import unnamed.SlotInfo;
import unnamed.MapRangeWindow;
import unnamed.TaskWindow;
import unnamed.ImageManager;
import unnamed.GameMap;
import unnamed.DataValue;
import unnamed.SaveRecord;
import unnamed.TextWidget;
import unnamed.ButtonWidget;
import unnamed.MentoringWindow;
import unnamed.ExchangeScreen;
import unnamed.Window2;
import unnamed.HealDialog;
import unnamed.TextLayout;
import unnamed.SummonSkill;
import unnamed.MaterialDialog;
import unnamed.PlayerInfoWindow;
import unnamed.ClippedImage;
import unnamed.ItemRecord2;
import unnamed.AuraSkill;
import unnamed.MailItem;
import unnamed.SkillWindow;
import unnamed.ItemList;
import unnamed.StrengthenWindow;
import unnamed.UiHelper;
import unnamed.Tooltip;
import unnamed.GameHost;
import unnamed.ItemCatalog;
import unnamed.Box;
import unnamed.Structure;
import unnamed.Track;
import unnamed.BattleEntryWindow;
import unnamed.PendingAction;
import unnamed.Registry;
import unnamed.ChatText;
import unnamed.PlayerData;
import unnamed.Settings;
import unnamed.PathFinder2;
import unnamed.GuildWindow;
import unnamed.GroupEntry;

/**
 * Once onShow registers it with the host, this module is both protocol listener and command
 * handler. handleEvent receives clicks from every button created with this module as listener and
 * branches on the button's action id.
 */
public final class PlayingModule extends ProtocolHandlerBase implements Screen,
		ResultHandler, ClickListener {

	/**
	 * Host used for sending packets, reading the screen size and key game actions, and switching
	 * to another screen on logout.
	 */
	private GameHost canvas;

	/**
	 * The App singleton, which holds the three unit lists, the current map as its screen, the
	 * auto-combat selector and the skill table.
	 */
	private App gameData;

	/**
	 * Holds the current target and does target selection; built in the constructor around a
	 * SortHelper centred on the canvas.
	 */
	private CombatRules mapController;

	private Player2 player;

	/**
	 * Draws the map and the three unit lists. Set to null by releaseResources, and both paint and
	 * tick check for null before using it.
	 */
	private MapLayer viewport;

	private TileRenderer spriteLayer;

	private HudRenderer overlayRenderer;

	/**
	 * Root of the window chain; each window's child is reached through getDialog. Null means no
	 * window is open, so keys go to the map.
	 */
	private Window currentDialog;

	/**
	 * Non-null from onDealCreatedReq until the trade is cancelled or completed; onDealUpdateReq
	 * does nothing while it is null.
	 */
	private ArticleDealPanel tradeSession = null;

	/**
	 * Buffer for a downloaded map file. onGetGamedataRes allocates it, onGameDataReq fills it, and
	 * it is set back to null once the map is parsed.
	 */
	private byte[] mapData;

	/**
	 * Number of chunks expected for the download, not a byte count; onGameDataReq finishes when
	 * receivedChunks reaches it.
	 */
	private int mapDataSize;
	private int receivedChunks;

	/**
	 * Name of the map being loaded or played; also sent in the enter-game request.
	 */
	private String currentMapName;

	/**
	 * Fallback map loaded again when entering or downloading the current map fails. Null or empty
	 * means there is no fallback, and such failures lead to the login screen.
	 */
	private String previousMapName = "";

	/**
	 * Expected and received counts of land and building images for the game map; onImageServerReq
	 * calls enterGame when both pairs match.
	 */
	private int expectedLandImages;
	private int receivedLandImages;
	private int expectedBuildingImages;
	private int receivedBuildingImages;

	/**
	 * False while maps load or after clearMapState; while false, tick skips the world update and
	 * most key handling is ignored.
	 */
	private boolean inGame = false;

	/**
	 * Loading bar shown before play; created lazily by getView and dropped when the game is
	 * entered.
	 */
	private LoadingBar statusPanel;

	/**
	 * Time of the last liveness check in tick; it is only advanced while no reconnect alert is
	 * open.
	 */
	private long lastReconnectCheck = 0L;

	/**
	 * Total time spent in handleKeyUp, in milliseconds.
	 */
	private long inputTimeMs;

	/**
	 * Duration of the last tile pass and of the last HUD pass in paint.
	 */
	private long tileRenderTimeMs;
	private long overlayRenderTimeMs;

	/**
	 * Largest tile and HUD pass durations seen so far.
	 */
	private long maxTileRenderTimeMs;
	private long maxOverlayRenderTimeMs;

	/**
	 * Direction last started by onMoveKey; tap and repeat handling act only for this same
	 * direction.
	 */
	private int lastNavKey = 0;

	/**
	 * Direction and time of the last key release in onMoveKeyTap, used to spot a second tap within
	 * 400 ms.
	 */
	private int pendingNavKey = 0;
	private long lastNavKeyTime = 0L;

	/**
	 * Input widgets of the last onInputWindowReq window; that method leaves exactly one of the two
	 * non-null. Other classes read them through getChoiceField and getInputField.
	 */
	private TextInputField choiceField;

	private TextInputPanel inputField;

	/**
	 * Parsed world map; null until the world map loads. getView builds the loading bar with a
	 * different int array once it is set.
	 */
	private GameMap worldMap;

	/**
	 * Expected and received counts of world-map land and building images; when both pairs match,
	 * the game map check starts.
	 */
	private int expectedWorldLandImages;
	private int receivedWorldLandImages;
	private int expectedWorldBuildingImages;
	private int receivedWorldBuildingImages;

	/**
	 * Per billboard entry, the parts of its server string split at ':'.
	 */
	String[][] serverParts;

	private ImplicitChoice menuList;

	/**
	 * topTitle and topType are read by onGetBillboardRes but never assigned in this class; they
	 * hold whatever another class in the package last stored.
	 */
	String topTitle;

	int topSortMode;

	byte[] topFlags;

	byte topType;

	/**
	 * Task id whose data was requested by onOpenAcceptTaskWindowReq; -1 means no request is
	 * pending. onTaskQueryTaskRes opens the window when the data arrives.
	 */
	private long pendingTaskId = -1L;

	/**
	 * Set by the constructor to the most recently built module.
	 */
	public static PlayingModule instance;

	/**
	 * Toggled on each painted frame that has a window open; drives the blinking red border.
	 */
	private boolean blinkOn = false;

	/**
	 * Name of the player whose guild invitation is currently shown.
	 */
	String guildInviter = "";

	public PlayingModule(GameHost canvas, Player2 me,
			CountdownInfo[] playerCountdowns) {
		// nFlag records the last step reached, so a failure is logged as "PM construct:" plus that
		// step. The catch does not rethrow, so a partly built module is still returned.
		int nFlag = 0;
		try {
			this.canvas = canvas;
			player = me;
			currentMapName = me.getName2();
			instance = this;
			nFlag = 1;

			// SortHelper gets the canvas centre: a 176 by 208 canvas gives 88 and 104.
			mapController = new CombatRules(new SortHelper(
					canvas.getWidth() >> 1, canvas.getHeight() >> 1), me);
			gameData = App.getInstance();
			nFlag = 2;
			// The unit lists are emptied before the new player and rules are registered, so
			// nothing from an earlier session stays in them.
			gameData.clearUnits();
			gameData.setPlayer(me);
			gameData.setCombatRules(mapController);
			gameData.setMode(ItemUseManager.getInstance());

			gameData.setSelector(new AutoCombat(me, mapController));

			nFlag = 3;

			spriteLayer = new TileRenderer(mapController);
			overlayRenderer = new HudRenderer(me, mapController);

			nFlag = 4;

			// Layers the map and binds the App's three unit lists, the same lists that tick
			// updates and onAroundChangeReq edits, so changes appear on the next paint.
			viewport = new MapLayer(2, spriteLayer, ImageLib.cloudImages);
			viewport.setViewport(0, 0, canvas.getWidth(), canvas.getHeight());
			viewport.setFrontList(gameData.getPlayerUnits().getList());
			viewport.setGroundList(gameData.getEnemyUnits().getList());
			viewport.setOverlayList(gameData.getNeutralUnits().getList());

			nFlag = 5;
			// Countdown entries that are null are skipped; the rest are added to the player's
			// owned items.
			for (int i = 0; i < playerCountdowns.length; i++) {
				if (playerCountdowns[i] != null) {
					me.addOwnedItem(playerCountdowns[i]);
				}
			}

			nFlag = 6;
			gameData.resume();

		} catch (Throwable e) {
			Clock.logError(e, "PM construct:" + nFlag);
		}
	}

	/**
	 * Creates the loading bar on first use and returns the same one until onEnterGameRes sets
	 * statusPanel to null. Creating it also closes every window, so each loading phase starts with
	 * an empty window chain.
	 */
	private LoadingBar getView() {
		if (this.statusPanel == null) {
			currentDialog = null;

			if (this.worldMap == null) {
				statusPanel = new LoadingBar(canvas, "", "", new int[] { 20,
						10, 60, 40, 10 }, 0, 0);
			} else {
				statusPanel = new LoadingBar(canvas, "", "", new int[] { 1, 1,
						60, 40, 10 }, 0, 0);
			}

			statusPanel.rotateTip();
		}
		return statusPanel;
	}

	/**
	 * Sends the queries a new or reconnected session needs: team (only when the team id is
	 * non-zero), career skills, equipment table 0, knapsack, shortcuts, tasks, active skills and
	 * chat channel status. All are sent with false as the second argument, whereas map and
	 * enter-game requests use true. Waiting messages on the right command are cleared first.
	 */
	private void requestInitialData() {
		if (canvas.getRightCommand() != null) {
			canvas.getRightCommand().clearWaitingMessages();
		}

		if (player.getTeamId() != 0) {
			canvas.send(PacketBuilder.queryTeam(-1), false);
		}

		canvas.send(PacketBuilder.queryCareerInfo(player.getCareer()), false);

		canvas.send(PacketBuilder.queryEquipmentTable((byte) 0), false);

		canvas.send(PacketBuilder.queryKnapsack(), false);

		canvas.send(PacketBuilder.queryShortcuts(), false);

		canvas.send(PacketBuilder.queryTaskEntities(), false);
		canvas.send(PacketBuilder.encodeNoArgsAlt(), false);
		canvas.send(PacketBuilder.queryActiveSkills(), false);

		canvas.send(PacketBuilder.queryChannelStatus(), false);

	}

	public final void onShow() {
		int mark = 0;
		try {
			// Registering both roles first sends all later server callbacks and command results to
			// this module.
			canvas.setListener((ProtocolHandlerBase) this);
			canvas.setCommandHandler((ResultHandler) this);

			mark = 1;
			requestInitialData();

			mark = 2;
			// With the world map already in memory only the game map needs checking; otherwise the
			// cached world map is checked first.
			if (worldMap != null) {
				mark = 3;
				checkGameMap(currentMapName);
				mark = 4;
			} else {
				mark = 5;
				// The first four bytes of the cached record are read by Clock.bytesToLong as the
				// stored version. A missing record, one shorter than four bytes, a version below
				// App.worldMapVersion or a parse failure each fall back to requestMapDownload.
				byte[] data = RmsStore.loadRecord("WorldMap");
				mark = 6;
				if (data == null || data.length < 4) {
					mark = 13;
					requestMapDownload("WorldMap", "Bản đồ thế giới bắt đầu tải về");
				} else {
					mark = 7;
					int serverMd5 = (int) Clock.bytesToLong(data, 0, 4);
					mark = 8;
					if (serverMd5 < App.getInstance().worldMapVersion) {
						mark = 9;
						requestMapDownload("WorldMap", "Bản đồ thế giới bắt đầu tải về");
					} else {
						mark = 10;
						GameMap loadedMap;
						try {
							loadedMap = new GameMap(data, new short[0]);
						} catch (Throwable e) {
							e.printStackTrace();
							requestMapDownload("WorldMap", "Bản đồ thế giới bắt đầu tải về");
							loadedMap = null;
						}
						mark = 11;
						if (loadedMap != null) {
							createWorldMap(loadedMap);
						}
						mark = 12;
					}
				}
			}
			mark = 15;
			// Player avatars are built here and again in enterGame.
			loadPlayerAnimations();
		} catch (Throwable e) {
			Clock.logError(e, "PM init:" + mark);
		}
	}

	/**
	 * Walks animation states 0 and 1 and facings 0 to 3, which is up to eight frame ids. Each id
	 * of zero or more gets an avatar built from the player's payload, added to the player and
	 * requested from ImageManager with true; negative ids have no frame and are skipped. The loop
	 * changes the player's state and facing as it goes, and both are set again after it.
	 */
	private void loadPlayerAnimations() {
		byte oldLayer = player.getAnimState();
		FrameTable frameTable = ResourcePack.instance.getGroup(player.getResourceGroup());
		for (byte layer = 0; layer <= 1; layer++) {
			player.setAnimState(layer);
			for (byte dir = 0; dir <= 3; dir++) {
				player.setFacing(dir);
				short imageId;
				if ((imageId = frameTable.getIdFor(player)) >= 0) {
					Animation image = ResourcePack.instance.buildAvatar(imageId,
							player.getPayload(), ImageManager.INSTANCE);
					player.addAvatar(image);
					ImageManager.INSTANCE.request(image, true);
				}
			}
		}
		player.setAnimState((byte) 0);
		player.setFacing(oldLayer);
	}

	/**
	 * Asks the server for the named file. The reply onGetGamedataRes allocates mapData, and
	 * onGameDataReq fills it chunk by chunk. The loading step is 0 for the world map and 2 for any
	 * game map, with a progress maximum of 300.
	 */
	private void requestMapDownload(String filename, String msg) {
		canvas.send(PacketBuilder.buildGameData(filename), true);
		currentDialog = null;
		getView().setStep(filename.equals("WorldMap") ? 0 : 2);
		getView().rotateTip();
		getView().setText(msg);
		getView().setMaxProgress(300);
	}

	/**
	 * Uses the cached map when its four-byte version is at least App.mapVersion and it parses with
	 * the current spawn table; otherwise it requests a download. For example, a stored version of
	 * 5 against a mapVersion of 6 downloads again. mapData is set back to null after a failed
	 * version check and after parsing, because onGameDataReq writes into any non-null mapData
	 * while mapDataSize is positive.
	 */
	private void checkGameMap(String filename) {
		int mark = 0;
		try {
			getView().setStep(2);
			getView().setMaxProgress(300);

			mark = 2;
			mapData = RmsStore.loadRecord(filename);
			mark = 3;
			if (mapData != null && mapData.length >= 4) {
				mark = 4;
				int serverMd5Code = (int) Clock.bytesToLong(mapData, 0, 4);
				if (serverMd5Code < App.getInstance().mapVersion) {
					mark = 5;
					mapData = null;
					requestMapDownload(filename, "Bắt đầu trò chơi tải về bản đồ");
					return;
				}

				mark = 6;
				GameMap gameMap;
				try {
					gameMap = new GameMap(mapData, gameData.spawnTable);
				} catch (Exception e) {
					e.printStackTrace();
					requestMapDownload(filename, "Bắt đầu trò chơi tải về bản đồ");
					gameMap = null;
				}
				mapData = null;

				mark = 7;
				if (gameMap != null) {
					createGameMap(gameMap);
				}
			} else {
				mark = 8;
				requestMapDownload(filename, "Bắt đầu trò chơi tải về bản đồ");
			}
		} catch (Throwable e) {
			// An unexpected error reports a bug and sends the user back to login, since the map
			// state is no longer known.
			UiHelper.reportBug(e.getClass().getName() + "@@" + e.getMessage() + "@@"
							+ "checkGameMap" + mark,
					GameControl.platform, "WDD176x208", "1.33");
			returnToLogin();
		}
	}

	/**
	 * Keeps the parsed world map and starts CreateWorldMapThread with this module.
	 */
	private void createWorldMap(GameMap gameMap) {
		worldMap = gameMap;
		getView().setText("Tạo ra một bản đồ thế giới");
		new CreateWorldMapThread(this).start();
	}

	/**
	 * Installs the map as App's screen before the thread starts, so later handlers such as
	 * onEnterGameRes find it through gameData.getScreen().
	 */
	private void createGameMap(GameMap gameMap) {
		gameData.setScreen(gameMap);
		getView().setText("Đang tạo ra một bản đồ game");
		new CreateGameMapThread(this).start();
	}

	/**
	 * Closes every open window at once and drops cached tooltip text and text layouts. It also
	 * clears the knapsack locks that onDealUpdateReq sets during a trade.
	 */
	public final void clearOverlay() {
		currentDialog = null;
		Tooltip.textCache.clear();
		TextLayout.clearCache();
		player.getStatsMain().clearLocks();
	}

	/**
	 * While a window is open the key goes only to it, with state 1; map keys work only once inGame
	 * is true. Key codes follow MIDP: 35 is '#', 42 is '*', and 48 to 57 are '0' to '9'.
	 */
	public final void handleKeyDown(int keyCode) {
		if (currentDialog != null) {
			currentDialog.updateKey(keyCode, 1, true);
			return;
		}

		if (inGame) {
			if (keyCode == 35) {
				// '#' resets the auto-combat selector and forces a new target selection.
				gameData.getSelector().reset();
				mapController.forceSelect(gameData);
				return;
			}
			if (keyCode == 42) {
				ChatScreen chatScreen = new ChatScreen(player, canvas);
				showDialog(chatScreen);
				return;
			}
			// '1' to '8' map to slots 0 to 7. A slot holding an ActionCommand with a non-zero
			// target type acts as a direction key, with its target type used as the game action;
			// any other slot is used directly.
			if (keyCode >= 49 && keyCode <= 56) {
				HudRenderer.invalidateSlot(keyCode - 49);
				Renderable action = SlotBar.INSTANCE.getSlot(keyCode - 49);
				int skillId;
				if (action instanceof ActionCommand
						&& (skillId = ((ActionCommand) action).getTargetType()) != 0) {
					onMoveKey(skillId);
					return;
				}
				SlotBar.INSTANCE.useSlot(keyCode - 49, canvas);
				return;
			}
			// '9' switches the slot bar page; invalidateSlot gets 8 here.
			if (keyCode == 57) {
				HudRenderer.invalidateSlot(keyCode - 49);
				SlotBar.INSTANCE.togglePage();
				return;
			}
			if (keyCode == 48) {
				MapRangeWindow mapWindow = new MapRangeWindow(player, canvas);
				showDialog(mapWindow);
				return;
			}
			// Any other key except -6 is tried as a direction through its game action; onMoveKey
			// ignores actions that are not directions.
			if (keyCode != -6) {
				onMoveKey(canvas.getGameAction(keyCode));
			}
		}
	}

	/**
	 * Releases open menus, handle direction taps and start interaction with the target. The time
	 * each call takes is added to inputTimeMs.
	 */
	public final void handleKeyUp(int keyCode) {
		long startProcess = System.currentTimeMillis();
		if (currentDialog != null) {
			currentDialog.updateKey(keyCode, 0, true);
		} else if (inGame) {
			if (keyCode == -6) {
				// -6 opens the main list menu; SubMenuHandler handles its choices.
				Window menuPanel = createMenu(
						"Menu chính",
						new String[] { "Shop cửa hàng", "Túi đựng đồ",
								"Thông tin nhân vật", "Kỹ năng của nhân vật ",
								"Nhận nhiệm vụ", "Tự động tìm đường",
								"Bản đồ thông tin", "Quan hệ xã hội",
								"Chat ", "Cài đặt hệ thống" },
						new SubMenuHandler(this));
				showDialog(menuPanel);
			} else if (keyCode == -7) {
				String[] menuTextTmp = { "1活动", "2 BUFF", "3 任务", "4 表情",
						"5 邮件", "6 排行", "7 帮派", "8 发言", "9 GM", "* 充值",
						"0 商城", "# Trợ giúp" };
				// menuKeyTmp[i] is the key bound to button i: '1' to '9', then '*', '0' and '#'.
				// Button action ids run from 1 to 12.
				int[] menuKeyTmp = { 49, 50, 51, 52, 53, 54, 55, 56, 57, 42,
						48, 35 };

				MainMenuHandler listener = new MainMenuHandler(this);
				ButtonWidget[] buttonTmp = new ButtonWidget[menuTextTmp.length];
				int buttonMaxWidth = 0;
				for (int i = 0; i < buttonTmp.length; i++) {
					buttonTmp[i] = new ButtonWidget(menuTextTmp[i], listener,
							i + 1);
					if (buttonMaxWidth < buttonTmp[i].getWidth()) {
						buttonMaxWidth = buttonTmp[i].getWidth();
					}
				}

				// Columns fit the widest button into the canvas minus 26 pixels, capped at 3. For
				// example, a 176-pixel canvas with 50-pixel buttons gives 150 / 50 = 3 columns.
				int buttonColumns = (canvas.getWidth() - 26) / buttonMaxWidth;
				if (buttonColumns > 3) {
					buttonColumns = 3;
				}
				// Twelve divides evenly by 1, 2 or 3, so for any of these column counts rows ×
				// columns equals the button count; 3 columns give 4 rows.
				int buttonRows = buttonTmp.length / buttonColumns;

				// Panel size adds 8-pixel margins on each side plus 5 more vertically. With 50 by
				// 20 buttons in 3 columns the panel is 166 by 101, centred on the canvas.
				int buttonPanelWidth = buttonMaxWidth * buttonColumns + 8 + 8;
				int buttonPanelHeight = buttonTmp[0].getHeight() * buttonRows
						+ 5 + 8 + 8;
				Window2 menuPanel = new Window2(
						(canvas.getWidth() - buttonPanelWidth) >> 1,
						(canvas.getHeight() - buttonPanelHeight) >> 1,
						buttonPanelWidth, buttonPanelHeight);

				menuPanel.setStyle(0);
				menuPanel.setLeftKey(0xffffffff);
				menuPanel.setRightKey(0xffffffff);

				Box menuBox = new Box(8, 8, menuPanel.innerWidth(),
						menuPanel.getHeight() - 16);

				for (int i = 0; i < buttonTmp.length; i++) {
					menuBox.add(buttonTmp[i]);
					menuPanel.bindKey(menuKeyTmp[i], buttonTmp[i]);
				}

				// -7 while the grid is open presses a hidden button with id 51 on the same
				// listener.
				menuPanel.bindKey(-7, new ButtonWidget("", listener, 51));

				GridLayout bLayout = new GridLayout(buttonRows, buttonColumns);
				bLayout.centerCells = false;
				menuBox.setLayout(bLayout);
				menuPanel.add(menuBox);
				menuPanel.reset();

				showDialog(menuPanel);
			} else if (keyCode >= 48 && keyCode <= 57
					|| canvas.getGameAction(keyCode) != 8) {
				// Reached by digits and by any key whose game action is not 8, so only a non-digit
				// key with game action 8 gets to the interaction branch below. '#', '9' and '0' do
				// nothing on release; slot keys repeat the direction check from handleKeyDown, and
				// other keys go to onMoveKeyTap.
				if (keyCode != 35) {
					if (keyCode >= 49 && keyCode <= 56) {
						Renderable action = SlotBar.INSTANCE.getSlot(keyCode - 49);
						int skillId;
						if (action instanceof ActionCommand
								&& (skillId = ((ActionCommand) action).getTargetType()) != 0) {
							onMoveKeyTap(skillId);
						}
					} else if (keyCode != 57 && keyCode != 48 && keyCode != -6) {
						onMoveKeyTap(canvas.getGameAction(keyCode));
					}
				}
			} else if (!player.isDead()) {
				// Interacting first stops any path in progress.
				if (player.getMovePath() != null) {
					player.stopAndNotify(true);
				}

				MapUnit target = mapController.getTarget();
				// attackWith returns the relation used below: 2 on another player opens the player
				// menu, and 0 starts the default skill through selectSkill(null, 1) on a living
				// player or on a structure that reaches that check.
				int relation = player.attackWith(target);

				// Targeting oneself moves the selection to the nearest unit instead.
				if (target == player) {
					mapController.selectNearest(gameData);
				} else if (target instanceof Player2) {
					Player2 other = (Player2) target;
					if (relation == 2) {
						PlayerMenu panel = new PlayerMenu(
								canvas, other, player);
						showDialog(panel);
					} else if (relation == 0 && !other.isDead()) {
						// A flying player cannot attack; red floating text says so instead of
						// using the skill.
						if (player.isFlying()) {
							player.getStats().add(new BounceAnimator(
									"Bạn đang trong chuyến bay, không thể tấn công.", 0xff0000));
						} else {
							gameData.getSelector().selectSkill(null, 1);
						}
					}
				} else if (target instanceof Structure && !player.isFlying()) {
					Structure structure = (Structure) target;
					// A usable structure of type 1 and code 9 starts a 2000 ms ActionTimer, but
					// only within range.
					if (structure.getType() == 1 && structure.getCode() == 9) {
						if (structure.isUsable()) {
							if (!isInRange(App.getInstance().getPlayer(), structure)) {
								BounceAnimator text = new BounceAnimator(
										"Mục tiêu khoảng cách quá xa", 0xff0000);
								player.getStats().add(text);
							} else {
								ActionTimer.getInstance().start(player, structure,
										ActionTimer.KIND_OTHER, (short) 2000, 1);
							}
						}
					} else if (structure.isSelected()) {
						// A selected structure that is usable asks the server for its loot, again
						// only within range.
						if (structure.isUsable()) {
							if (!isInRange(App.getInstance().getPlayer(), structure)) {
								BounceAnimator text = new BounceAnimator(
										"Mục tiêu khoảng cách quá xa", 0xff0000);
								player.getStats().add(text);
							} else {
								canvas.send(PacketBuilder.queryLoot(structure.getSlot()), true);
							}
						}
					} else if (relation == 0) {
						gameData.getSelector().selectSkill(null, 1);
					} else if (structure.getType() != 1 || structure.getCode() != 11) {
						if (!isInRange(App.getInstance().getPlayer(), structure)) {
							BounceAnimator text = new BounceAnimator(
									"Mục tiêu khoảng cách quá xa", 0xff0000);
							player.getStats().add(text);
						} else {
							int[] taskIds = TargetLookup.findTargetIds(structure.getName());
							// A quest NPC with exactly one task whose status is not 1 opens that
							// task directly. Status 0 shows the locally cached task offer in mode
							// 1, and status 2 shows the player's task state in mode 2 if it has a
							// task config. With no cached data nothing opens.
							if (structure.isQuestNpc() && taskIds != null
									&& taskIds.length == 1
									&& player.getStatusOf(taskIds[0]) != 1) {
								if (player.getStatusOf(taskIds[0]) == 0) {
									ItemData taskInfo = ItemUseManager.getInstance()
											.load(taskIds[0]);
									if (taskInfo != null) {
										TaskWindow window = new TaskWindow(
												taskInfo, 1, canvas);
										window.reset();
										showDialog(window);
									}
								} else {
									TaskState ts;
									if (player.getStatusOf(taskIds[0]) == 2
											&& (ts = App.getInstance().getPlayer()
													.findGroupItem(taskIds[0])) != null
											&& ts.getTaskConfig() != null) {
										TaskWindow window = new TaskWindow(
												ts, 2, canvas);
										window.reset();
										showDialog(window);
									}
								}
							} else {
								// Otherwise every task id linked to the NPC is loaded ahead, and
								// the NPC window is requested from the server with a placeholder
								// alert.
								int[] allIds = TargetLookup.findTargetIds(structure.getName());
								if (allIds != null && allIds.length > 0) {
									for (int i = 0; i < allIds.length; i++) {
										ItemUseManager.getInstance().load(allIds[i]);
									}
								}
								requestNpcWindow(structure.getSlot(), structure.getName() + "Là tư tưởng");
							}
						}
					}
				}
			}
		}
		inputTimeMs += System.currentTimeMillis() - startProcess;
	}

	/**
	 * For held keys, an open window gets state -1. On the map, slot and direction keys go to
	 * onMoveKeyRelease, which issues a new step when the current one is nearly done.
	 */
	public final void onKeyRepeated(int keyCode) {
		System.currentTimeMillis();

		if (currentDialog != null) {
			currentDialog.updateKey(keyCode, -1, true);
			return;
		}
		if (inGame) {
			if (keyCode != 35) {
				if (keyCode >= 49 && keyCode <= 56) {
					Renderable action = SlotBar.INSTANCE.getSlot(keyCode - 49);
					int skillId;
					if (action instanceof ActionCommand
							&& (skillId = ((ActionCommand) action).getTargetType()) != 0) {
						onMoveKeyRelease(skillId);
					}
					return;
				}
				if (keyCode != 57 && keyCode != 48 && keyCode != -6) {
					onMoveKeyRelease(canvas.getGameAction(keyCode));
				}
			}
		}
	}

	public final void paint(Graphics g) {
		int mark = 0;
		try {
			int cw = canvas.getWidth();
			int ch = canvas.getHeight();

			// Before the game is entered only the loading bar is drawn, and the clip is reset to
			// the whole canvas.
			if (!inGame) {
				g.setColor(0x0);
				if (this.statusPanel != null) {
					this.statusPanel.draw(g);
				}
				g.setClip(0, 0, cw, ch);

			} else if (viewport != null) {
				// Finds the largest width and height along the window chain; the map is skipped
				// when a window covers both full canvas dimensions.
				int maxWidth = 0;
				int maxHeight = 0;
				for (Window wnd = currentDialog; wnd != null; wnd = wnd.getDialog()) {
					if (wnd.getWidth() > maxWidth) {
						maxWidth = wnd.getWidth();
					}
					if (wnd.getHeight() > maxHeight) {
						maxHeight = wnd.getHeight();
					}
				}
				// a full-screen dialog hides the map, so skip drawing it
				if (!(maxWidth >= this.canvas.getWidth()
						&& maxHeight >= this.canvas.getHeight())) {
					long startProcess = System.currentTimeMillis();

					mark = 1;
					g.setColor(0);
					g.fillRect(0, 0, cw, ch);

					viewport.paint(g);

					// Undoes any translation left by viewport.paint, so the HUD draws in screen
					// coordinates.
					g.translate(-g.getTranslateX(), -g.getTranslateY());
					mark = 2;
					tileRenderTimeMs = System.currentTimeMillis() - startProcess;
					startProcess = System.currentTimeMillis();
					// The HUD gets currentDialog == null as its third argument, so it knows
					// whether a window is open.
					overlayRenderer.paint(g, gameData, currentDialog == null);

					overlayRenderTimeMs = System.currentTimeMillis() - startProcess;
					if (maxTileRenderTimeMs < tileRenderTimeMs) {
						maxTileRenderTimeMs = tileRenderTimeMs;
					}
					if (maxOverlayRenderTimeMs < overlayRenderTimeMs) {
						maxOverlayRenderTimeMs = overlayRenderTimeMs;
					}

					mark = 3;
				}
			}

			mark = 4;
			if (currentDialog != null) {
				// The window chain is painted in its own try, so a failing window is logged by its
				// path while the ticker below still draws.
				try {
					currentDialog.paintTree(g);

				} catch (Throwable e) {
					String wndTitle = currentDialog.getPath();
					e.printStackTrace();
					Clock.logError(e, "PM Dlg:" + wndTitle);
				}
				// On every other painted frame with a window open, an active player gets a 3-pixel
				// red border around the screen. blinkOn toggles only while a window is open.
				if (inGame && blinkOn && player.isActive()) {
					g.setColor(0xff0000);
					g.setClip(0, 0, cw, ch);
					g.fillRect(0, 0, cw, 3);
					g.fillRect(0, ch - 3, cw, 3);
					g.fillRect(0, 3, 3, ch - 6);
					g.fillRect(cw - 3, 3, 3, ch - 6);
				}
				blinkOn = !blinkOn;
			}

			mark = 5;
			if (inGame && viewport != null) {
				overlayRenderer.paintTicker(g, gameData);
			}

		} catch (Throwable e) {
			e.printStackTrace();
			Clock.logError(e, "PlayingModule Paint :" + mark);
			return;
		}
		mark = 6;
	}

	public final void tick(long currentTimeMs) {
		int nFlag = 0;
		try {
			long now = System.currentTimeMillis();
			// Every 5000 ms: if the right command has not been alive within 60000 ms and neither
			// the disconnect alert nor the reconnect alert is open, a reconnect alert with
			// duration -2 is shown and a reconnect packet is built from the GameEntryScreen login
			// fields and the player slot.
			if (now - lastReconnectCheck > 5000L) {
				if (canvas.getRightCommand() != null && !canvas.getRightCommand().isAlive(60000, now)) {
					if ((AlertDialog) this.a_2("Mạng lưới cúp") == null
							&& (AlertDialog) this.a_2("RECONNECTING") == null) {
						AlertDialog dialog = new AlertDialog(
								"Mạng lưới không tốt,tìm kiếm mạng ...");
						dialog.setDuration(-2);
						dialog.title = "RECONNECTING";
						showDialog(dialog);
						canvas.showAlert(GameEntryScreen.selectedServer.label,
								GameEntryScreen.selectedServer.category,
								GameEntryScreen.selectedServer.minLevel);

						canvas.send(PacketBuilder.buildReconnect(GameEntryScreen.account,
								GameEntryScreen.password, player.getSlot(),
								GameEntryScreen.loginToken), false);
					}
				}

				// While the reconnect alert is open lastReconnectCheck is not advanced, so the
				// check runs again on every tick. Otherwise the clock time and move speed are
				// sent.
				if ((AlertDialog) this.a_2("RECONNECTING") == null) {
					lastReconnectCheck = now;
					canvas.send(PacketBuilder.encodeLongShort(Clock.getTime(), player.getMoveSpeed()), true);
				}
			}
			nFlag = 1;
			// Per-frame world update, done only in game with a viewport. nFlag records the last
			// step reached for the error log.
			if (inGame && viewport != null) {
				nFlag = 2;
				spriteLayer.advanceFrames();
				nFlag = 3;
				updateUnits(gameData.getPlayerUnits(), gameData);
				nFlag = 4;
				updateUnits(gameData.getEnemyUnits(), gameData);
				nFlag = 5;
				updateUnits(gameData.getNeutralUnits(), gameData);
				nFlag = 6;
				// Each proximity trigger of the current map checks the player.
				ProximityTrigger[] triggers = gameData.getScreen().getEntities();
				for (int i = 0; i < triggers.length; i++) {
					triggers[i].checkPlayer(player);
				}
				nFlag = 7;
				// The view follows the player, raised by the fly height.
				viewport.centerViewOn(player.getX(), player.getY() - player.getFlyHeight());
				nFlag = 8;
				ActionTimer.getInstance().update(gameData, NetworkClient.getReceivedBytes());
				nFlag = 9;
				gameData.getSelector().autoCombat(gameData);
				nFlag = 10;
				mapController.updateSelection(gameData);

				nFlag = 11;
				ChatManager.getInstance();
				ChatManager.tick(Fonts.lineHeight);

				nFlag = 12;
				// lastBattleId and lastTime hold the next time a request is due: while the
				// matching window is open, a packet goes out at most once per 5000 ms.
				if (System.currentTimeMillis() > BattleEntryWindow.lastBattleId) {
					BattleEntryWindow.lastBattleId = System.currentTimeMillis() + 5000L;
					if ((BattleEntryWindow) a_2("Vào chiến trường") != null) {
						canvas.send(PacketBuilder.buildTradeStart(), false);
					}
				}

				if (System.currentTimeMillis() > BattleInfoWindow.lastTime) {
					BattleInfoWindow.lastTime = System.currentTimeMillis() + 5000L;
					if ((BattleInfoWindow) a_2("Thông tin chi tiết của chiến trường") != null) {
						canvas.send(PacketBuilder.buildTradeCancel(), false);
					}
				}

				// Any pending action on the player is cleared on every tick.
				if (player.getPendingAction() != null) {
					player.setPendingAction((PendingAction) null);
				}

				nFlag = 13;
				// Animations are picked after the unit updates, so they match the state set on
				// this same tick.
				updateUnitAnimations(gameData.getPlayerUnits());
				nFlag = 14;
				updateUnitAnimations(gameData.getEnemyUnits());
				nFlag = 15;
				updateUnitAnimations(gameData.getNeutralUnits());
				nFlag = 16;
				gameData.updateTracking();
			}
		} catch (Throwable e) {
			Clock.logError(e, "PM TICK:" + nFlag);
		}
	}

	/**
	 * select and clearResult both end in the disconnect dialog.
	 */
	public final void select(int hintCode) {
		showDisconnected(null);
	}

	/**
	 * Locks the player and replaces all windows with an alert titled "Mạng lưới cúp". showDialog
	 * and other handlers check for that title and refuse new windows, so it stays until its button
	 * (id 57) returns to login. A null or empty message uses the default text.
	 */
	private void showDisconnected(String msg) {
		player.setLocked(true);

		if (msg == null || msg.length() <= 0) {
			msg = "Mạng lưới gián đoạn, trở về màn hình đăng nhập";
		}
		AlertDialog dialog = new AlertDialog(msg, 1);
		dialog.addButton(new ButtonWidget("Xác định", this, 57));
		dialog.title = "Mạng lưới cúp";
		replaceDialog(dialog);
	}

	public final void clearResult() {
		showDisconnected(null);
	}

	/**
	 * Unless the disconnect alert is open, shows a busy notice with the packet type in hex; type
	 * 26 shows as 0x1a. Its button id 51 closes all windows.
	 */
	public final void handleResult(Packet pkg) {
		if ((AlertDialog) a_2("Mạng lưới cúp") == null) {
			AlertDialog dialog = new AlertDialog("Server bận rộn ... (0x"
					+ Integer.toHexString(pkg.type) + "),请重试.", 1);
			dialog.addButton(new ButtonWidget("Xác định", this, 51));
			showDialog(dialog);
		}
	}

	/**
	 * Echoes the value back as an int packet.
	 */
	public final void onActiveTestReq(int isSafeMode) {
		canvas.send(PacketBuilder.encodeInt(isSafeMode), false);
	}

	/**
	 * serverMs is stored through NetworkClient.setReceivedBytes, and serverTime is the corrected
	 * time. While the player walks, the track's start is moved so the walked fraction stays the
	 * same. Example: start 1000, end 2000, old corrected now 1500, so span is 500; with serverTime
	 * 1600 the start becomes 2000 − 1000 × 400 / 500 = 1200, and at 1600 the path is still half
	 * done. A span of 0 skips the rescale to avoid dividing by zero.
	 */
	public final void onTimeSettingReq(long localMs, long serverMs) {
		NetworkClient.setReceivedBytes(serverMs);
		long serverTime = localMs + serverMs;

		Track track;
		long end;
		long span;
		if ((track = player.getMovePath()) != null
				&& (span = (end = track.getEndTime())
						- (System.currentTimeMillis() + NetworkClient.getSentBytes())) != 0L) {
			// rescale the remaining movement to the corrected server time
			track.setStartTime(end - (end - track.getStartTime()) * (end - serverTime) / span);
		}
		// The new offset between server time and local clock is stored in NetworkClient; the next
		// call and onSkillCdModifyReq read it back.
		NetworkClient.setSentBytes(serverTime - System.currentTimeMillis());
	}

	/**
	 * Echoes both values back in one packet.
	 */
	public final void onTimeSyncReq(int serverId, long loginId) {
		canvas.send(PacketBuilder.encodeIntLong(serverId, loginId), false);
	}

	/**
	 * Copies each chunk to its offset. Example: a 3000-byte map sent in 3 chunks is saved and
	 * parsed when the third chunk arrives. Chunks that arrive with no buffer, or with a chunk
	 * count of 0 or less, are dropped.
	 */
	public final void onGameDataReq(String mapInName, int index, byte[] data) {
		if (mapData == null || mapDataSize <= 0) {
			return;
		}

		System.arraycopy(data, 0, mapData, index, data.length);

		receivedChunks++;
		getView().incrementProgress();

		if (mapInName.equals("WorldMap")) {
			getView().setText("Tải bản đồ thế giới");
			if (receivedChunks == mapDataSize) {
				// The received bytes, version included, are cached in RMS under the file name
				// before parsing, so the next checkGameMap can use them.
				RmsStore.saveRecord(mapInName, mapData);
				GameMap gameMap = new GameMap(mapData, new short[0]);
				mapData = null;
				createWorldMap(gameMap);
				mapData = null;
			}
		} else {
			getView().setText("Tải về các bản đồ game");
			if (receivedChunks == mapDataSize) {
				RmsStore.saveRecord(mapInName, mapData);
				GameMap gameMap = new GameMap(mapData, gameData.spawnTable);
				mapData = null;
				createGameMap(gameMap);
			}
		}
	}

	/**
	 * Ignored until the game is entered. New players take the local player's map layer and both
	 * scene values before joining the list.
	 */
	public final void onAroundChangeReq(SyncedCharacter[] players, Structure[] npcs,
			NoOpAction[] monsters, SyncedCharacter[] exitPlayers,
			Structure[] exitNpcs, NoOpAction[] exitMonsters,
			Track[] moveInfo, DataValue[] healthInfos) {
		if (!inGame) {
			return;
		}

		for (int i = 0; i < players.length; i++) {
			players[i].setAnimState(gameData.getScreen().getMapLayer());
			players[i].setSceneA(player.getSceneA());
			players[i].setSceneB(player.getSceneB());
		}

		// In each list departures are removed before arrivals are added.
		syncUnits(gameData.getPlayerUnits(), players, exitPlayers);
		syncUnits(gameData.getEnemyUnits(), npcs, exitNpcs);
		syncUnits(gameData.getNeutralUnits(), monsters, exitMonsters);

		// The flying state is read before the health events, so refreshFlying runs only when one
		// of them changed it.
		boolean changed = player.isFlying();
		for (int i = 0; i < healthInfos.length; i++) {
			DataValue healthInfo = healthInfos[i];
			int unitId = healthInfo.getCount();
			MapUnit mapNode = null;
			// flags picks the list: 0 the player list, 1 the enemy list, 2 the neutral list; other
			// values and unknown ids are ignored.
			switch (healthInfo.getFlags()) {
			case 0:
				mapNode = gameData.getPlayerUnits().findById(unitId);
				break;
			case 1:
				mapNode = gameData.getEnemyUnits().findById(unitId);
				break;
			case 2:
				mapNode = gameData.getNeutralUnits().findById(unitId);
				break;
			default:
				break;
			}
			if (mapNode != null) {
				mapNode.handleEvent(healthInfo.getSubtype(), healthInfo.getValue());
			}
		}
		if (changed != player.isFlying()) {
			player.refreshFlying();
		}
		for (int i = 0; i < moveInfo.length; i++) {
			Track info = moveInfo[i];
			byte gob = info.getKind();
			int unitId = info.getIndex();
			MapUnit mapNode = null;
			switch (gob) {
			case 0:
				mapNode = gameData.getPlayerUnits().findById(unitId);
				break;
			case 1:
				mapNode = gameData.getEnemyUnits().findById(unitId);
				break;
			case 2:
				mapNode = gameData.getNeutralUnits().findById(unitId);
				break;
			default:
				break;
			}
			if (mapNode != null) {
				// Each moving unit jumps to its track's first point and then follows the track
				// from there.
				info.computeTotalWeight();
				mapNode.setPosition(info.xs[0], info.ys[0]);
				if (mapNode instanceof Player2) {
					((Player2) mapNode).queue.getSpeed();
				} else if (mapNode instanceof Structure) {
					((Structure) mapNode).monitor.getSpeed();
				}
				mapNode.startPath(info);
			}
		}
	}

	/**
	 * Clears the map and starts the load for the new map, keeping the old name so a failed load
	 * can go back to it. The version and spawn table are stored first because checkGameMap reads
	 * both.
	 */
	public final void onChangeGameReq(String newMapName, int md5Code, short[] array) {
		clearMapState();
		previousMapName = currentMapName;
		currentMapName = newMapName;

		App.getInstance().mapVersion = md5Code;
		App.getInstance().spawnTable = array;
		checkGameMap(currentMapName);
	}

	/**
	 * With acceptTrades off the request is refused with a chat notice; it is also dropped when the
	 * requester is not in the player list. ExitHandler gets button id 0 for accept and 1 for
	 * refuse.
	 */
	public final void onCreateDealReq(int playerId) {
		if (!App.getInstance().acceptTrades) {
			ChatManager.getInstance();
			ChatManager.sendSystemMessage("yêu cầu giao dịch, đã được che chắn.");
			return;
		}

		Player2 fromPlayer = (Player2) gameData.getPlayerUnits().findById(playerId);
		if (fromPlayer == null) {
			HudRenderer.sendMessage("Không giao dịch");
			return;
		}

		ExitHandler handler = new ExitHandler(this, fromPlayer);
		AlertDialog dialog = new AlertDialog(fromPlayer.getLabel()
				+ "Ứng dụng và giao dịch của bạn", 2);
		dialog.addButton(new ButtonWidget("Oke", handler, 0));
		dialog.addButton(new ButtonWidget("Không", handler, 1));

		showDialog(dialog);
	}

	/**
	 * Cancel and completion both dispose the trade panel, clear the knapsack locks and close every
	 * window.
	 */
	public final void onDealCancelReq() {
		HudRenderer.sendMessage("Bãi bỏ");
		if (tradeSession != null) {
			tradeSession.dispose();
			tradeSession = null;
		}
		player.getStatsMain().clearLocks();
		clearOverlay();
	}

	/**
	 * An unknown partner gets a name packet with an empty string; otherwise the trade panel opens.
	 */
	public final void onDealCreatedReq(int playerId) {
		Player2 fromPlayer = (Player2) App.getInstance().getPlayerUnits().findById(playerId);
		if (fromPlayer == null) {
			canvas.send(PacketBuilder.buildNamePacket(""), false);
			return;
		}

		tradeSession = new ArticleDealPanel(this.player, fromPlayer, this.canvas);
		tradeSession.getView().reset();
		showDialog(tradeSession.getView());
	}

	public final void onDealMakedReq() {
		HudRenderer.sendMessage("Giao dịch thành công");
		if (tradeSession != null) {
			tradeSession.dispose();
			tradeSession = null;
		}
		player.getStatsMain().clearLocks();
		clearOverlay();
	}

	/**
	 * Rebuilds both sides from scratch. Each side's slot count becomes its array length; guids
	 * above 0 fill a slot with their count cast to short, and any other value clears the slot.
	 */
	public final void onDealUpdateReq(long[] myGuids, int[] myNums, int myLuck,
			int[] lockIndexes, boolean myLocked, long[] targetGuids,
			int[] targetNums, int targetLuck, boolean targetLocked) {
		if (tradeSession == null) {
			return;
		}

		Tooltip.textCache.clear();

		ItemSlots article = tradeSession.leftList;
		article.setCapacity(myGuids.length);
		requestMissingItems(myGuids);

		for (short i = 0; i < myGuids.length; i++) {
			long guid = myGuids[i];
			if (guid > 0L) {
				article.setSlot(i, guid, (short) myNums[i]);
			} else {
				article.clearSlot(i);
			}
		}

		article = tradeSession.rightList;
		article.setCapacity(targetGuids.length);
		requestMissingItems(targetGuids);

		for (short i = 0; i < targetGuids.length; i++) {
			long guid = targetGuids[i];
			if (guid > 0L) {
				article.setSlot(i, guid, (short) targetNums[i]);
			} else {
				article.clearSlot(i);
			}
		}

		tradeSession.balance = myLuck;
		tradeSession.points = targetLuck;
		tradeSession.locked = myLocked;
		tradeSession.paid = targetLocked;

		// Knapsack locks are rebuilt from lockIndexes, skipping entries of -1.
		player.getStatsMain().clearLocks();
		for (int slotId = 0; slotId < lockIndexes.length; slotId++) {
			if (lockIndexes[slotId] != -1) {
				player.getStatsMain().setLocked(lockIndexes[slotId], true);
			}
		}
		tradeSession.refresh();
	}

	public final void onEnterGameRes(byte type, String title, int luck, int times,
			short sprite, short hp) {
		int nFlag = 0;
		try {
			// Type 0 means the map was entered: luck and times carry the spawn position, and
			// sprite and hp carry the two scene values.
			if (type == 0) {
				nFlag = 1;
				viewport.loadMap(gameData.getScreen(), ImageManager.INSTANCE.getImageArray());
				nFlag = 2;
				getView().incrementProgress();
				nFlag = 3;

				player.setLocked(false);

				player.setPosition(luck, times);
				player.setName(currentMapName);
				player.setSceneA(sprite);
				player.setSceneB(hp);

				player.setAnimState(gameData.getScreen().getMapLayer());
				nFlag = 4;

				getView().incrementProgress();

				nFlag = 41;
				// The local player joins the player list only now, after clearMapState emptied it.
				gameData.getPlayerUnits().add(player);

				nFlag = 5;

				player.resumeMove();

				nFlag = 6;
				// A reconnect keeps its alert open; otherwise all windows close.
				if ((AlertDialog) this.a_2("RECONNECTING") == null) {
					clearOverlay();
				}
				nFlag = 7;
				gameData.getScreen().scripts = null;
				canvas.send(PacketBuilder.buildClientReady(), false);
				nFlag = 8;
				this.onHintReq((byte) 1, "Bạn đã nhập" + player.getName2());
				// inGame turns on and the loading bar is dropped. lastReconnectCheck restarts, so
				// the first liveness check comes 5 s later.
				inGame = true;
				statusPanel = null;
				lastReconnectCheck = System.currentTimeMillis();
				nFlag = 10;
				return;
			}
			// A failure with no previous map offers only a return to login (button 50).
			if (previousMapName == null || previousMapName.length() == 0) {
				nFlag = 11;
				AlertDialog dialog = new AlertDialog(title, 1);
				dialog.addButton(new ButtonWidget("Đăng nhập một lần nữa", this, 50));
				nFlag = 12;
				replaceDialog(dialog);
				return;
			}
			nFlag = 13;
			ChatManager.getInstance();
			ChatManager.sendSystemMessage(title);
			nFlag = 14;
			// Otherwise the previous map is loaded again and previousMapName becomes null, so a
			// second failure takes the login path.
			clearMapState();
			currentMapName = previousMapName;
			previousMapName = null;
			nFlag = 15;
			checkGameMap(currentMapName);
		} catch (Throwable e) {
			UiHelper.reportBug(e.getClass().getName() + "@@" + e.getMessage() + "@@"
					+ "ENTER_GAME" + nFlag, GameControl.platform,
					"WDD176x208", "1.33");
			returnToLogin();
		}
	}

	/**
	 * True when the topmost window of the chain is an AlertDialog whose message equals c. Callers
	 * use it so the same alert is not stacked twice.
	 */
	public static boolean isDialogTitled(Window dialog, String c) {
		if (dialog != null) {
			Window parent = dialog.getTopDialog();
			if (parent instanceof AlertDialog) {
				if (((AlertDialog) parent).getMessage().equals(c)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * msgType 0 shows a modal alert (skipped if the same one is on top), 1 a HUD message, 2 an App
	 * message, 3 white floating text over the player; other types show nothing. In every case a
	 * paused App resumes.
	 */
	public final void onHintReq(byte msgType, String msg) {
		if (msgType == 0) {
			if (!PlayingModule.isDialogTitled(currentDialog, msg)) {
				showDialog(new AlertDialog(msg, true));
			}
		} else if (msgType == 1) {
			HudRenderer.sendMessage(msg);
		} else if (msgType == 2) {
			gameData.showMessage(msg);
		} else if (msgType == 3) {
			player.getStats().add(new BounceAnimator(msg, 0xFFFFFF));
		}
		if (gameData.isPaused()) {
			gameData.resume();
		}
	}

	/**
	 * The first reply becomes the map's script list. Later replies only replace entries whose id
	 * is already present; new ids are not appended.
	 */
	public final void onFunctionNpcRes(ItemInfo[] groundItems) {
		if (gameData.getScreen().scripts == null) {
			gameData.getScreen().scripts = groundItems;
		} else {
			for (int i = 0; i < gameData.getScreen().scripts.length; i++) {
				for (int j = 0; j < groundItems.length; j++) {
					if (gameData.getScreen().scripts[i].id == groundItems[j].id) {
						gameData.getScreen().scripts[i] = groundItems[j];
					}
				}
			}
		}

		// Entries with exactly one task id have that task loaded ahead.
		for (int i = 0; i < gameData.getScreen().scripts.length; i++) {
			if (gameData.getScreen().scripts[i].taskIds.length == 1) {
				ItemUseManager.getInstance().load(gameData.getScreen().scripts[i].taskIds[0]);
			}
		}
	}

	public final void onGetGamedataRes(String filename, byte dialogType, String msg,
			int length, int count) {
		// dialogType 0 accepts the download: it allocates length bytes, expects count chunks and
		// resets the chunk counter.
		if (dialogType == 0) {
			mapData = new byte[length];
			mapDataSize = count;
			receivedChunks = 0;
			return;
		}
		UiHelper.reportBug("Theo dữ liệu bản đồ:" + filename + "]" + msg,
				GameControl.platform, "WDD176x208", "1.33");

		// A failed world-map download still goes on to the game map.
		if (filename.equals("WorldMap")) {
			checkGameMap(currentMapName);
			return;
		}

		// A failed game map falls back to the previous map when there is one, clearing
		// previousMapName; otherwise an alert offers only a return to login.
		if (previousMapName != null && previousMapName.length() != 0) {
			ChatManager.getInstance();
			ChatManager.sendSystemMessage(msg);
			clearMapState();
			currentMapName = previousMapName;
			previousMapName = null;
			checkGameMap(currentMapName);
			return;
		}

		AlertDialog dialog = new AlertDialog("Bản đồ [" + filename
				+ "]不存在,请重新登录!", 1);
		dialog.addButton(new ButtonWidget("Xác định", this, 50));
		replaceDialog(dialog);
	}

	public final void onImageServerReq(byte gameObjType, short idx, byte[] data) {
		try {
			getView().rotateTip();
			getView().incrementProgress();

			// Types 7 and 8 are game-map land and building images, and 107 and 108 the world-map
			// ones; each counts as received even when its data is empty. When both pairs of counts
			// match, a game-map image calls enterGame and a world-map image releases the cache and
			// starts the game map check. Other types only move the progress bar.
			switch (gameObjType) {
			case 7:
				receivedLandImages++;
				if (data.length > 0) {
					ImageManager.INSTANCE.setPrimaryData(idx, data);
				} else {
					new StringBuffer().append("handle_IMAGE_SERVER_REQ RES_LAND_IMAGE图片长度0[").append(idx).append("]").toString();
				}
				getView().setText("Trò chơi bản đồ hình ảnh bề mặt");

				if (receivedLandImages == expectedLandImages
						&& receivedBuildingImages == expectedBuildingImages) {
					enterGame();
					break;
				}
				return;

			case 8:
				receivedBuildingImages++;
				if (data.length > 0) {
					ImageManager.INSTANCE.setSecondaryData(idx, data);
				} else {
					new StringBuffer().append("handle_IMAGE_SERVER_REQ RES_BUILDING_IMAGE图片长度0[").append(idx).append("]").toString();
				}
				getView().setText("Trò chơi các tính năng bản đồ bề mặt hình ảnh");

				if (receivedLandImages == expectedLandImages
						&& receivedBuildingImages == expectedBuildingImages) {
					enterGame();
				}
				return;
			case 107:
				if (data.length > 0) {
					ImageManager.INSTANCE.setTertiaryData(idx, data);
				} else {
					new StringBuffer().append("handle_IMAGE_SERVER_REQ RES_WORLD_LAND_IMAGE图片长度0[")
							.append(idx).append("]").toString();
				}
				receivedWorldLandImages++;
				getView().setText("Bản đồ bề mặt hình ảnh thế giới");

				if (receivedWorldLandImages == expectedWorldLandImages
						&& receivedWorldBuildingImages == expectedWorldBuildingImages) {
					ImageManager.INSTANCE.releaseCache(getView());
					checkGameMap(currentMapName);
					break;
				}
				return;
			case 108:
				if (data.length > 0) {
					ImageManager.INSTANCE.setExtraData(idx, data);
				} else {
					new StringBuffer().append("handle_IMAGE_SERVER_REQ RES_WORLD_BUILDING_IMAGE图片长度0[").append(idx).append("]").toString();
				}
				receivedWorldBuildingImages++;
				getView().setText("Bản đồ thế giới các tính năng hình ảnh bề mặt");

				if (receivedWorldLandImages == expectedWorldLandImages
						&& receivedWorldBuildingImages == expectedWorldBuildingImages) {
					ImageManager.INSTANCE.releaseCache(getView());
					checkGameMap(currentMapName);
					break;
				}
				return;
			default:
				return;
			}

		} catch (Throwable t) {
			Clock.logError(t, "IMAGE_SERVER_REQ");
		}
	}

	/**
	 * An empty name means the delete worked: the mail list is asked for again with the current
	 * page (SelectionHolder.width) and 20. Otherwise the text is shown once as an alert.
	 */
	public final void onMailDeleteRes(String name) {
		if (name.length() == 0) {
			canvas.send(PacketBuilder.buildIntPairPacket(SelectionHolder.getInstance().width, 20), false);
			return;
		}

		if (!PlayingModule.isDialogTitled(currentDialog, name)) {
			showDialog(new AlertDialog(name, true));
		}
	}

	/**
	 * Fills the shared mail store with the reply, rebuilds its attachment slots, requests unknown
	 * items and refreshes the mail window if it is open.
	 */
	public final void onMailGetRes(byte mailType, String receiver, String title,
			int id, String text, long[] guids, int[] numbers, int firstLimit,
			int secondLimit, long minGold, long maxGold, int value) {

		Tooltip.textCache.clear();

		SelectionHolder mail = SelectionHolder.getInstance();
		mail.dataStore.slotTable.clearAll();
		mail.dataStore.nameA = receiver;
		mail.dataStore.nameB = title;
		mail.dataStore.nameC = text;
		mail.dataStore.countA = firstLimit;
		mail.dataStore.countB = secondLimit;
		mail.dataStore.countC = value;

		ItemSlots articleContainer = mail.dataStore.slotTable;
		articleContainer.setCapacity(guids.length);
		requestMissingItems(guids);

		for (short i = 0; i < guids.length; i++) {
			long guid = guids[i];
			if (guid > 0L) {
				articleContainer.setSlot(i, guid, (short) numbers[i]);
			} else {
				articleContainer.clearSlot(i);
			}
		}

		MailEditWindow wait = (MailEditWindow) this.a_2("Thông báo nội dung");
		if (wait != null) {
			wait.refreshFields(false);
		}
	}

	/**
	 * An empty reply means the attachment was taken: the list and the selected mail are asked for
	 * again; otherwise the text is shown once.
	 */
	public final void onMailGetoutArticleRes(String content) {
		if (content.length() == 0) {
			MailItem mailInfo = SelectionHolder.getInstance().getSelectedItem();
			if (mailInfo != null) {
				canvas.send(PacketBuilder.buildIntPairPacket(SelectionHolder.getInstance().width, 20), false);
				canvas.send(PacketBuilder.encodeIntOnlyAlt(mailInfo.id), false);
			}
			return;
		}

		if (!PlayingModule.isDialogTitled(currentDialog, content)) {
			showDialog(new AlertDialog(content, true));
		}
	}

	public final void onMailListRes(long[] guids, byte[] isBinds, byte[] news,
			String[] fromNames, String[] titles, long[] receiveTimes,
			int totalPage, int page, int[] remains) {
		MailListWindow mailListPanel = (MailListWindow) this
				.a_2("S\u00f4\u0341 th\u01b0\u0341 t\u01b0\u0323 \u0111\u01b0a th\u01b0");
		Vector mailsTmp = new Vector();
		for (int i = 0; i < guids.length; i++) {
			MailItem mailItem = new MailItem();
			mailItem.id = guids[i];
			mailItem.title = titles[i];
			mailItem.sender = fromNames[i];
			mailItem.kind = isBinds[i];
			mailItem.read = news[i];
			mailItem.attachCount = remains[i];
			// Time left in ms: a day or more shows whole days modulo 30, less shows hours modulo
			// 24. For example, 90,000,000 ms shows 1 day and 7,200,000 ms shows 2 hours. Mail with
			// no time left gets no body text.
			long dtime = receiveTimes[i] - Clock.getTime();
			if (dtime > 0L) {
				if (dtime / 86400000L > 0L) {
					mailItem.body = "---有效期剩余 " + (dtime / 86400000L % 30L) + "Ngày";
				} else {
					mailItem.body = "---有效期剩余 " + (dtime / 3600000L % 24L) + "Giờ";
				}
			}

			mailsTmp.addElement(mailItem);
		}
		SelectionHolder.getInstance().items = mailsTmp;

		SelectionHolder mailHolder = SelectionHolder.getInstance();
		// pageIndex gets the total page count and width the zero-based current page; the label
		// shows width + 1, so page 0 of 3 reads 1/3.
		mailHolder.pageIndex = totalPage;
		mailHolder.width = page;

		if (mailListPanel != null) {
			mailListPanel.mailList.refresh();
			if (mailHolder.pageIndex > 0 && mailHolder.width >= 0) {
				mailListPanel.setPageText((mailHolder.width + 1) + "/" + mailHolder.pageIndex);
			}
		}
	}

	public final void onNontargetSkillBroadcastReq(byte gameObjType, int target, short source,
			short areaId, int reason, byte distance) {
		// Type 0 casters use the player's skill queue and type 1 casters the structure's monitor;
		// other types are ignored.
		MapUnit attacker = null;
		SkillCaster controller = null;
		switch (gameObjType) {
		case 0:
			if ((attacker = gameData.getPlayerUnits().findById(target)) != null) {
				controller = ((Player2) attacker).queue;
			}
			break;
		case 1:
			if ((attacker = gameData.getEnemyUnits().findById(target)) != null) {
				controller = ((Structure) attacker).monitor;
			}
			break;
		default:
			break;
		}

		if (attacker != null) {
			controller.useSkill(reason, distance, null, source, areaId, false);

			// A caster with relation 0 to the local player becomes its target.
			if (player.attackWith(attacker) == 0) {
				mapController.setTarget(attacker);
			}
		}
	}

	/**
	 * Removes a buff from a player or a structure; for a player, an open info window is refreshed
	 * for that id.
	 */
	public final void onNotifyBuffRemovedReq(byte objType, int objId, int curState) {
		switch (objType) {
		case 0: {
			Player2 other = (Player2) gameData.getPlayerUnits().findById(objId);
			if (other != null) {
				other.removeOwnedItemsOfKind(curState);
				PlayerInfoWindow playerInfoPanel = (PlayerInfoWindow) a_2("Thông tin nhân dân");
				if (playerInfoPanel != null) {
					playerInfoPanel.refreshItems(objId);
				}
				return;
			}
			break;
		}
		case 1: {
			Structure building = (Structure) gameData.getEnemyUnits().findById(objId);
			if (building != null) {
				building.removeEffectsOf(curState);
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Adds a buff to a player or a structure and refreshes an open info window for a player.
	 */
	public final void onNotifyBuffReq(byte objType, int guid, CountdownInfo countdownInfo) {
		switch (objType) {
		case 0: {
			Player2 other = (Player2) gameData.getPlayerUnits().findById(guid);
			if (other != null) {
				other.addOwnedItem(countdownInfo);
				PlayerInfoWindow playerInfoPanel = (PlayerInfoWindow) a_2("Thông tin nhân dân");
				if (playerInfoPanel != null) {
					playerInfoPanel.refreshItems(guid);
				}
				return;
			}
			break;
		}
		case 1: {
			Structure building = (Structure) gameData.getEnemyUnits().findById(guid);
			if (building != null) {
				building.addEffect(countdownInfo);
			}
			break;
		}
		default:
			break;
		}
	}

	public final void onNotifyDurabilityChangeReq(long[] equips, byte[] type) {
		for (int i = 0; i < equips.length; i++) {
			Item item = Registry.instance.lookup(equips[i]);
			// Only registered items that are StageCondition take the new value.
			if (item != null && item instanceof StageCondition) {
				((StageCondition) item).setValue(type[i]);
			}
		}
	}

	public final void onNotifyEquipmentChangeReq(StageCondition[] updates) {
		for (int i = 0; i < updates.length; i++) {
			Item item = Registry.instance.lookup(updates[i].getItemId());
			if (item != null && item instanceof StageCondition) {
				StageCondition equip = (StageCondition) item;
				equip.setQuality(updates[i].getQuality());
				equip.setValue(updates[i].getValue());
			}
		}
	}

	/**
	 * A time of zero or more sets the equipment table value; a negative time clears it.
	 */
	public final void onNotifyEquipmentTablechangeReq(byte cdType, short cdId, long cdTime) {
		if (cdTime >= 0L) {
			player.getPathFinder().setValue(cdType, cdId, cdTime);
			return;
		}
		player.getPathFinder().clearValue(cdType, cdId);
	}

	/**
	 * numType picks the floating text. Types 7 to 11 show red text on the local player, and for
	 * others white or yellow text except 11, which is always red. Most numeric types show nothing
	 * for num of zero or less. Unknown types and missing units change nothing.
	 */
	public final void onNotifyEventReq(byte gameobjType, int objId, byte numType, int num) {
		Combatant fightObj;
		// Type 0 looks in the player list; any other type looks in the enemy list.
		if (gameobjType == 0) {
			fightObj = (Player2) gameData.getPlayerUnits().findById(objId);
		} else {
			fightObj = (Structure) gameData.getEnemyUnits().findById(objId);
		}

		if (fightObj != null) {
			if (numType == 0) {
				// Type 0 gives players a 2000 ms effect from frame 0 of resource group 4.
				FrameTable frames = ResourcePack.instance.getGroup(4);
				if (fightObj instanceof Player2) {
					((Player2) fightObj).addEffect(new SlotInfo(4, 0,
							ResourcePack.instance.getAvatar(frames.getIdAt(0)), 2, 2000, 0, 0));
				}
			} else if (numType == 20) {
				if (num > 0) {
					BounceAnimator text = new BounceAnimator("" + num, 0xffff00);
					text.mode = BounceAnimator.MODE_OUTLINED;
					fightObj.getStats().add(text);
				}
				ChatManager.getInstance();
				// Type 20 also posts the amount to chat, even when it is zero or negative.
				ChatManager.sendSystemMessage("Bạn nhận được" + num + "Kinh nghi\u00ea\u0323m");
			} else if (numType == 5) {
				if (num > 0) {
					BounceAnimator text = new BounceAnimator("" + num, 0x00ff00);
					text.mode = 5;
					fightObj.getStats().add(text);
				}
			} else if (numType == 6) {
				if (num > 0) {
					BounceAnimator text = new BounceAnimator("" + num, 0x00ff00);
					text.mode = BounceAnimator.MODE_SMALL;
					fightObj.getStats().add(text);
				}
			} else if (numType == 16) {
				if (num > 0) {
					BounceAnimator text = new BounceAnimator("+" + num + "Nội lực", 0x1ba1ff);
					fightObj.getStats().add(text);
				}
			} else if (numType == 17) {
				if (num > 0) {
					BounceAnimator text = new BounceAnimator("+" + num + "Nội lực", 0x1ba1ff);
					fightObj.getStats().add(text);
				}
			} else if (numType == 7) {
				if (num > 0) {
					if (player == fightObj) {
						BounceAnimator text = new BounceAnimator("" + num, 0xff0000);
						text.mode = 6;
						fightObj.getStats().add(text);
					} else {
						BounceAnimator text = new BounceAnimator(Integer.toString(num), 0xffffff);
						text.mode = 4;
						fightObj.getStats().add(text);
					}
				}
			} else if (numType == 8) {
				if (num > 0) {
					if (player == fightObj) {
						BounceAnimator text = new BounceAnimator("" + num, 0xff0000);
						text.mode = BounceAnimator.MODE_LARGE;
						fightObj.getStats().add(text);
					} else {
						BounceAnimator text = new BounceAnimator(num + "", 0xffffff);
						text.mode = 10;
						fightObj.getStats().add(text);
					}
				}
			} else if (numType == 9) {
				if (num > 0) {
					if (player == fightObj) {
						BounceAnimator text = new BounceAnimator("" + num, 0xff0000);
						text.mode = 6;
						fightObj.getStats().add(text);
					} else {
						BounceAnimator text = new BounceAnimator(Integer.toString(num), 0xffff00);
						text.mode = 4;
						fightObj.getStats().add(text);
					}
				}
			} else if (numType == 10) {
				if (num > 0) {
					if (player == fightObj) {
						BounceAnimator text = new BounceAnimator("" + num, 0xff0000);
						text.mode = BounceAnimator.MODE_LARGE;
						fightObj.getStats().add(text);
					} else {
						BounceAnimator text = new BounceAnimator(num + "", 0xffff00);
						text.mode = 10;
						fightObj.getStats().add(text);
					}
				}
			} else if (numType == 13) {
				if (player == fightObj) {
					fightObj.getStats().add(new BounceAnimator("Miễn dịch", 0xff0000));
				} else {
					fightObj.getStats().add(new BounceAnimator("Miễn dịch", 0xffffff));
				}
			} else if (numType == 14) {
				if (player == fightObj) {
					fightObj.getStats().add(new BounceAnimator("Đồng ý", 0xff0000));
				} else {
					fightObj.getStats().add(new BounceAnimator("Đồng ý", 0xffffff));
				}
			} else if (numType == 23) {
				BounceAnimator text = new BounceAnimator(
						"Không thể sử dụng các kỹ năng", 0xff0000);
				fightObj.getStats().add(text);
			} else if (numType == 15) {
				BounceAnimator text = new BounceAnimator("Tranh", 0x1ba1ff);
				fightObj.getStats().add(text);
			} else if (numType == 22) {
				BounceAnimator text = new BounceAnimator("Miss", 0xffffff);
				fightObj.getStats().add(text);
			} else if (numType == 11) {
				if (num > 0) {
					if (player == fightObj) {
						BounceAnimator text = new BounceAnimator("" + num, 0xff0000);
						text.mode = 6;
						fightObj.getStats().add(text);
					} else {
						BounceAnimator text = new BounceAnimator("" + num, 0xff0000);
						text.mode = 4;
						fightObj.getStats().add(text);
					}
				}
			} else if (numType == 12) {
				if (num > 0) {
					if (player == fightObj) {
						BounceAnimator text = new BounceAnimator("-" + num + "(返)", 0xff0000);
						fightObj.getStats().add(text);
					} else {
						BounceAnimator text = new BounceAnimator(num + "(返)", 0xffff00);
						fightObj.getStats().add(text);
					}
				}
			} else if (numType == 18) {
				if (num > 0) {
					BounceAnimator text = new BounceAnimator("-内力" + num, 0xffff00);
					fightObj.getStats().add(text);
				}
			} else if (numType == 19) {
				if (num > 0) {
					BounceAnimator text = new BounceAnimator("-内力暴击" + num, 0xffff00);
					fightObj.getStats().add(text);
				}
			} else if (numType == 21) {
				String msg = "Than chứng minh phạm vi của họ," + num
						+ "Vài giây sau khi hệ thống tự động xác định các đầu vào";
				BounceAnimator text = new BounceAnimator(msg, 0xffff00);
				fightObj.getStats().add(text);
			} else if (numType == 24) {
				BounceAnimator text = new BounceAnimator("" + num, 0xffff00);
				text.mode = 10;
				fightObj.getStats().add(text);
			} else {
				new StringBuffer().append("NOTIFY_EVENT_REQ 不能识别的类型【").append(numType).append("】").toString();
			}
		} else {
			new StringBuffer().append("NOTIFY_EVENT_REQ 目标 【").append(objId).append(" Không tồn tại").toString();
		}
	}

	/**
	 * Marks enemy units as selected or not, which makes them open to looting in handleKeyUp.
	 */
	public final void onNotifyFlopavailableReq(int[] positions, boolean[] values) {
		for (int i = 0; i < positions.length; i++) {
			MapUnit unit = gameData.getEnemyUnits().findById(positions[i]);
			if (unit != null) {
				((Structure) unit).setSelected(values[i]);
			}
		}
	}

	public final void onNotifyKnapsackchangeReq(short bEnd, short bStart, long item) {
		// bEnd is the slot and bStart the count: a count of 0 clears the slot, a negative item
		// changes only the count, otherwise the slot gets the item. Unknown positive items are
		// then requested.
		if (bStart == 0) {
			player.getStatsMain().clearSlot(bEnd);
		} else if (item < 0L) {
			player.getStatsMain().setCount(bEnd, bStart);
		} else {
			player.getStatsMain().setSlot(bEnd, item, bStart);
		}

		if (item > 0L && Registry.instance.lookup(item) == null) {
			canvas.send(PacketBuilder.queryArticles(new long[] { item }), false);
		}
	}

	public final void onNotifySelfchangeReq(DataValue[] infos) {
		// Applied from last to first, so if an index appears twice the earlier entry wins.
		for (int i = infos.length - 1; i >= 0; i--) {
			player.setByIndexExt(infos[i].getSubtype(), infos[i].getValue());
		}
	}

	public final void onOtherUserReq() {
	}

	public final void onQueryArticleInfoRes(long guid, String desp) {
		ValueStream text = ChatText.parse(desp);
		SlotBar.INSTANCE.setTargetByKey(guid, text);

		// An item not yet registered gets a placeholder Item with the same id to serve as the
		// cache key.
		Item info = Registry.instance.lookup(guid);
		if (info == null) {
			info = new Item();
			info.setItemId(guid);
		}
		Tooltip.textCache.put(info, text);
	}

	/**
	 * Registers every received item, type and money record, then refreshes the icons of an open
	 * info window.
	 */
	public final void onQueryArticleRes(Item[] infos, MenuEntry[] types, StageCondition[] moneys) {
		for (int i = 0; i < infos.length; i++) {
			Registry.instance.register(infos[i]);
		}
		for (int i = 0; i < types.length; i++) {
			Registry.instance.register(types[i]);
		}
		for (int i = 0; i < moneys.length; i++) {
			Registry.instance.register(moneys[i]);
		}

		PlayerInfoWindow panel = (PlayerInfoWindow) a_2("Thông tin nhân dân");
		if (panel != null) {
			panel.refreshSlotIcons();
		}
	}

	public final void onQueryCareerInfoRes(IndexPair tmp, ItemList[] timaps, UnitRecord[] sels,
			byte leaderSelectionIndex) {
		// Entries before leaderSelectionIndex get extra 0 and go to the first list; the rest get
		// extra 1 and go to the second. With 5 entries and index 2, the first list gets entries 0
		// to 1 and the second gets 2 to 4.
		for (int i = 0; i < leaderSelectionIndex; i++) {
			sels[i].extra = 0;
		}
		for (int i = leaderSelectionIndex; i < sels.length; i++) {
			sels[i].extra = 1;
		}

		tmp.firstRef = timaps[0];
		tmp.firstRef.setItems(sels, 0, leaderSelectionIndex);

		tmp.secondRef = timaps[1];
		tmp.secondRef.setItems(sels, leaderSelectionIndex, sels.length
				- leaderSelectionIndex);

		gameData.setSkillTable(tmp);
	}

	/**
	 * Body ids fill equipment table row 0 and wing ids row 1; only body ids are checked for
	 * unknown items.
	 */
	public final void onQueryEquipmentTableRes(byte equipmentMask, long[] bodyIds, long[] wingIds) {
		player.setEquipmentMask(equipmentMask);

		setEquipment(player, bodyIds, 0);
		setEquipment(player, wingIds, 1);

		requestMissingItems(bodyIds);
	}

	/**
	 * With an info window open, it is updated only when it shows nobody or this same player.
	 * Otherwise a new info window opens for the received character.
	 */
	public final void onQueryOtherPlayerRes(int playerId, long[] equipIds, SyncedCharacter myselfInfo) {
		PlayerInfoWindow panel = (PlayerInfoWindow) a_2("Thông tin nhân dân");
		if (panel != null) {
			Player2 shown = panel.getPlayer();
			if (shown == null || shown.getSlot() == playerId) {
				panel.setPlayer(myselfInfo);
				setEquipment(myselfInfo, equipIds, myselfInfo.getEquipmentTableIndex());
				requestMissingItems(equipIds);
				panel.refreshItems(playerId);
			}
			return;
		}
		setEquipment(myselfInfo, equipIds, myselfInfo.getEquipmentTableIndex());
		requestMissingItems(equipIds);
		showDialog(new PlayerInfoWindow(myselfInfo, false, 0));
	}

	/**
	 * Guids of 0 or more fill a slot here, while the trade view needs them above 0.
	 */
	public final void onQueryKnapsackRes(long[] guids, short[] counts, NamedValue2[] items) {
		ItemSlots grids = player.getStatsMain();
		grids.setCapacity(guids.length);
		for (short i = 0; i < guids.length; i++) {
			long guid = guids[i];
			if (guid >= 0L) {
				grids.setSlot(i, guid, counts[i]);
			} else {
				grids.clearSlot(i);
			}
		}
		App.getInstance().camera.setEntries(items);
		requestMissingItems(guids);
	}

	/**
	 * Slot bar contents depend on the skill table, so the career reply is expected before this
	 * one.
	 */
	public final void onQueryShortcutRes(byte[] slots) {
		SlotBar.INSTANCE.load(slots, gameData.getSkillTable(), player);
		SlotBar.INSTANCE.session = player.queue;
	}

	/**
	 * Looks in the first skill list, then the second. exInfo 0 stores tooltip text; any other
	 * value attaches the text through setOwner.
	 */
	public final void onQuerySkillinfoRes(short guid, byte exInfo, String desp) {
		UnitRecord info = gameData.getSkillTable().firstRef.lookup(guid);
		if (info == null) {
			info = gameData.getSkillTable().secondRef.lookup(guid);
		}
		if (info != null) {
			ValueStream text = ChatText.parse(desp);
			if (exInfo == 0) {
				Tooltip.textCache.put(info, text);
				return;
			}
			info.setOwner(text);
		}
	}

	public final void onQueryTopoDiagramRes(String[] maps, byte[] xCoords, short[] yCoords) {
		gameData.levelData = new PathFinder(maps, xCoords, yCoords);
	}

	/**
	 * Registers each skill kind, then the weapon-to-skill map.
	 */
	public final void onSendActiveskillReq(int[] events, BasicAttack[] rules,
			PassiveSkill[] types, BuffSkill[] slots,
			AuraSkill[] definitions, MovementRules[] movements,
			SummonSkill[] charges, RangeTargeter[] uses,
			Turret[] effects) {
		WeaponRegistry.registerAll(types);
		WeaponRegistry.registerAll(slots);
		WeaponRegistry.registerAll(definitions);
		WeaponRegistry.registerAll(movements);
		WeaponRegistry.registerAll(charges);
		WeaponRegistry.registerAll(uses);
		WeaponRegistry.registerAll(effects);
		WeaponRegistry.registerAll(rules);
		WeaponRegistry.setWeaponSkillMap(events);
	}

	/**
	 * Puts a unit at a position and stops its path; gob 0 to 2 picks the list, and other values do
	 * nothing.
	 */
	public final void onSetPositionReq(byte gob, int id, short mp, short enduranceMp) {
		UnitList objects = null;
		switch (gob) {
		case 0:
			objects = gameData.getPlayerUnits();
			break;
		case 1:
			objects = gameData.getEnemyUnits();
			break;
		case 2:
			objects = gameData.getNeutralUnits();
			break;
		default:
			break;
		}

		MapUnit object;
		if (objects != null && (object = objects.findById(id)) != null) {
			object.setPosition(mp, enduranceMp);
			object.stopPath();
		}
	}

	/**
	 * Collects ids above 0 that are not registered, trims them into one query, and opens the shop
	 * at once; icons fill in when the query is answered.
	 */
	public final void onShopGetRes(String name, PriceInfo[] items) {
		NamedItemList tmp = new NamedItemList();
		int count = 0;
		long[] needs = new long[items.length];
		for (int i = 0; i < items.length; i++) {
			new StringBuffer().append("ID = ").append(items[i].getId()).toString();
			if (items[i].getId() > 0L && Registry.instance.lookup(items[i].getId()) == null) {
				needs[count++] = items[i].getId();
			}
		}
		if (count > 0) {
			long[] newItems = new long[count];
			System.arraycopy(needs, 0, newItems, 0, count);
			canvas.send(PacketBuilder.queryArticles(newItems), false);
		}
		tmp.setItems(items);
		tmp.setName(name);
		ShopWindow panel = new ShopWindow(this.player, tmp, canvas, this);
		showDialog(panel);
	}

	/**
	 * Target type 0 looks in the player list, 1 in the enemy list, and any other value in the
	 * neutral list. If a team member is hit by someone outside the team, the attacker becomes the
	 * target.
	 */
	public final void onTargetSkillBroadcastReq(byte sourceType, int sourceId, byte targetType,
			int targetId, int skillId, byte level) {
		MapUnit target;
		switch (targetType) {
		case 0:
			target = gameData.getPlayerUnits().findById(targetId);
			break;
		case 1:
			target = gameData.getEnemyUnits().findById(targetId);
			break;
		default:
			target = gameData.getNeutralUnits().findById(targetId);
			break;
		}

		if (target != null) {
			MapUnit initiator = null;
			SkillCaster controller = null;
			switch (sourceType) {
			case 0:
				if ((initiator = gameData.getPlayerUnits().findById(sourceId)) != null) {
					controller = ((Player2) initiator).queue;
				}
				break;
			case 1:
				if ((initiator = gameData.getEnemyUnits().findById(sourceId)) != null) {
					controller = ((Structure) initiator).monitor;
				}
				break;
			default:
				break;
			}

			if (initiator != null) {
				controller.useSkill(skillId, level, (Combatant) target,
						target.getX(), target.getY(), false);
				if (player.isSameTeam(target) && !player.isSameTeam(initiator)) {
					mapController.setTarget(initiator);
				}
			}
		}
	}

	/**
	 * Stores the task and requests its template and unknown items; if this is the task awaited by
	 * onOpenAcceptTaskWindowReq, its window opens and the wait ends.
	 */
	public final void onTaskQueryTaskRes(ItemData task, ShopItem[] updates) {
		task.setEntries(updates);
		ItemUseManager.getInstance().store(task);

		long templateId = task.getTemplateId();
		if (templateId >= 0L && !Registry.instance.contains(templateId)) {
			canvas.send(PacketBuilder.queryArticles(new long[] { templateId }), false);
		}

		requestMissingItems(task.getTimestamps());

		if (pendingTaskId == task.getKind()) {
			pendingTaskId = -1L;
			TaskWindow panel = new TaskWindow(task, 1, canvas);
			showDialog(panel);
		}
	}

	/**
	 * Replaces the player's whole task list with the received tasks, their titles and values set
	 * first.
	 */
	public final void onTaskQueryEntitiesRes(TaskState[] tasks, String[] names, int[] values) {
		for (int i = 0; i < tasks.length; i++) {
			tasks[i].setTitle(names[i]);
			tasks[i].setValue(values[i]);
		}

		player.skillGroups.removeAllElements();
		for (int i = 0; i < tasks.length; i++) {
			player.addTask(tasks[i]);
		}
	}

	/**
	 * Shows the task at once if its data is cached; otherwise it records the id and asks the
	 * server, and onTaskQueryTaskRes opens it later.
	 */
	public final void onOpenAcceptTaskWindowReq(int taskId) {
		ItemData taskInfo = ItemUseManager.getInstance().load(taskId);
		if (taskInfo == null) {
			pendingTaskId = taskId;
			canvas.send(PacketBuilder.queryTask(taskId), false);
			return;
		}
		TaskWindow panel = new TaskWindow(taskInfo, 1, canvas);
		showDialog(panel);
	}

	public final void onQueryFlopavailableRes(int unitId, int time, Item[] items) {
		try {
			MapUnit unit = gameData.getEnemyUnits().findById(unitId);
			if (unit != null && unit instanceof Structure) {
				ItemPickupWindow flopPanel = new ItemPickupWindow(this.player,
						time, items, unit.getSlot());
				showDialog(flopPanel);
			}
		} catch (Throwable t) {
			Clock.logError(t, "handle_QUERY_FLOPAVAILABLE_RES ");
		}
	}

	public final void onTaskSendActionRes(byte actionType, String data) {
		// A non-zero action type shows the text and closes all windows.
		if (actionType != 0) {
			HudRenderer.sendMessage(data);
			clearOverlay();
		}
	}

	public final void onTaskSendEntityReq(byte actionType, TaskState taskState) {
		new StringBuffer().append("handle_TASK_SEND_ENTITY_REQ = actionType = ").append(actionType).toString();

		// Title and level are taken from the cached task data when present; each non-null hint
		// goes to chat, and quest markers update.
		ItemData taskHead = ItemUseManager.getInstance().load(taskState.getTaskId());
		if (taskHead != null) {
			taskState.setTitle(taskHead.getCaption());
			taskState.setValue(taskHead.getLevel());
		}
		String[] hints = player.getDescriptionsFor(taskState, actionType);
		if (hints != null) {
			for (int i = 0; i < hints.length; i++) {
				if (hints[i] != null) {
					ChatManager.getInstance();
					ChatManager.sendSystemMessage(hints[i]);
				}
			}
		}
		TargetLookup.updateMarkers(taskState, actionType);
	}

	public final void onTeamChangeCaptainReq(int leaderId) {
		if (player.getTeam() != null) {
			player.getTeam().setActiveId(leaderId);
		}

		if (leaderId == player.getSlot()) {
			HudRenderer.sendMessage("Bạn là đội trưởng");
		}
	}

	/**
	 * Dissolving drops the team and closes an open team window.
	 */
	public final void onTeamDissolveReq() {
		player.setTeam((ShortcutBar) null);
		System.out.println("Thông báo giải thể");
		TeamWindow panel = (TeamWindow) a_2("Đội ngũ");
		if (panel != null) {
			panel.back();
		}
		HudRenderer.sendMessage("Nhóm giải tán");
	}

	/**
	 * With acceptTeamInvites off, the invite is turned down with a chat notice; otherwise a dialog
	 * with ids 0 and 1 goes to ByteHandler.
	 */
	public final void onTeamInviteNotifyReq(int initiatorId, String initiatorName) {
		if (!App.getInstance().acceptTeamInvites) {
			ChatManager.getInstance();
			ChatManager.sendSystemMessage(initiatorName + "Mời bạn đội lên, đã được che chắn.");
			return;
		}

		ByteHandler handler = new ByteHandler(this, initiatorId);
		AlertDialog dialog = new AlertDialog(initiatorName + "Mời bạn đội lên", 2);
		dialog.addButton(new ButtonWidget("Đồng ý", handler, 0));
		dialog.addButton(new ButtonWidget("Từ chối", handler, 1));
		showDialog(dialog);
	}

	public final void onTeamMemberLeaveReq(int memberId) {
		TeamWindow teamPanel = (TeamWindow) a_2("Đội ngũ");
		// The local player leaving drops the whole team; another member leaving is removed and the
		// open team window is refreshed.
		if (memberId == player.getSlot()) {
			player.setTeam((ShortcutBar) null);
			System.out.println("Thông báo giải thể");
			if (teamPanel != null) {
				teamPanel.back();
			}
			HudRenderer.sendMessage("Bạn phải rời khỏi đội ");
			return;
		}

		if (player.getTeam() != null) {
			player.getTeam().removeId(memberId);
			if (teamPanel != null) {
				teamPanel.teamList.refresh();
			}
		}
	}

	public final void onTeamQueryRes(int sourceId, int events, int[] targetIds,
			byte sourceType, byte targetType) {
		player.setTeam(new IntArrayCommand(sourceId, targetType, sourceType, events,
				targetIds, gameData.getPlayerUnits()));
	}

	public final void onTeamSetAssignRuleReq(byte initiateId, byte errorCode) {
		if (player.getTeam() != null) {
			player.getTeam().setBarMode(initiateId);
			player.getTeam().setBarFlags(errorCode);
		}
	}

	/**
	 * A 128 by 128 window centred on the canvas asks to accept or refuse; -7 closes all windows
	 * through id 51.
	 */
	public final void onTeamApplyNotifyReq(int playerId, String playerName) {
		ValueHandler handler = new ValueHandler(this, playerId);

		Window handleForm = new Window((canvas.getWidth() - 128) >> 1,
				(canvas.getHeight() - 128) >> 1, 128, 128);

		handleForm.setLayout(new GridLayout(4, 1));
		handleForm.add(new TextWidget(playerName));
		handleForm.add(new TextWidget("Đơn xin gia nhập đội"));
		handleForm.add(new ButtonWidget("Đồng ý", handler, 0));
		handleForm.add(new ButtonWidget("Từ chối", handler, 1));
		handleForm.bindKey(-7, new ButtonWidget("", this, 51));
		handleForm.reset();
		showDialog(handleForm);
	}

	public final void onTeamMemberJoinReq(int teamId, int playerId, String playerName) {
		// The local player joining asks for the full team; others are added to the existing team.
		if (playerId == player.getSlot()) {
			canvas.send(PacketBuilder.queryTeam(teamId), false);
			return;
		}
		if (player.getTeam() != null) {
			player.getTeam().addId(playerId);
			TeamWindow teamPanel = (TeamWindow) a_2("Đội ngũ");
			if (teamPanel != null) {
				teamPanel.teamList.refresh();
			}
			HudRenderer.sendMessage(playerName + "Tham gia nhóm");
		}
	}

	public final void onTeamQueryPlayerRes(SyncedCharacter[] members) {
		if (player.getTeam() != null) {
			player.getTeam().refresh(members);
		}
	}

	/**
	 * Depot slot updates use the same rule as the knapsack: guids of zero or more fill a slot,
	 * negatives clear it.
	 */
	public final void onWarehouseChangeReq(long[] guids, int[] limit) {
		ItemSlots container = player.getStatsExtra();
		container.setCapacity(guids.length);
		requestMissingItems(guids);

		for (short i = 0; i < guids.length; i++) {
			long guid = guids[i];
			if (guid >= 0L) {
				container.setSlot(i, guid, (short) limit[i]);
			} else {
				container.clearSlot(i);
			}
		}
	}

	public final void onWarehouseGetRes(long[] guids, int[] limit) {
		ItemSlots container = player.getStatsExtra();
		container.setCapacity(guids.length);
		requestMissingItems(guids);
		for (short i = 0; i < guids.length; i++) {
			long guid = guids[i];
			if (guid >= 0L) {
				container.setSlot(i, guid, (short) limit[i]);
			} else {
				container.clearSlot(i);
			}
		}
		// Opens the depot window in mode 0 after filling its slots.
		DepotWindow panel = new DepotWindow(player, canvas, (byte) 0);
		panel.reset();
		showDialog(panel);
	}

	public final void onWarehousePutArticleRes(String talk) {
		if (talk.length() > 0) {
			HudRenderer.sendMessage(talk);
		}
	}

	public final void onWarehouseGetoutArticleRes(String talk) {
		if (talk.length() > 0) {
			HudRenderer.sendMessage(talk);
		}
	}

	/**
	 * The revive dialog replaces every window, and showDialog then keeps others off it; '*'
	 * presses its button id 2.
	 */
	public final void onPlayerDeadReq(int costMoney) {
		new StringBuffer().append("Mẹo phục sinh =").append(costMoney).toString();
		TabHandler handler = new TabHandler(this);
		HealDialog panel = new HealDialog(handler, costMoney);
		panel.bindKey(42, new ButtonWidget("", handler, 2));
		replaceDialog(panel);
	}

	public final void onPlayerRevivedRes(byte actionType, String explanation, int deltaW,
			int deltaD) {
		// Type 0 closes the revive dialog with all other windows and puts the player at the given
		// spot, facing 1 with state 0.
		if (actionType == 0) {
			if (player == null) {
				return;
			}
			clearOverlay();
			player.setX(deltaW);
			player.setY(deltaD);
			player.setFacing((byte) 1);
			player.setAnimState((byte) 0);
			return;
		}
		if (explanation != null) {
			AlertDialog handleForm = new AlertDialog(explanation, true);
			// Other types open the explanation straight on the current window, so it is stacked
			// even over the revive dialog.
			if (currentDialog != null) {
				currentDialog.openDialog(handleForm);
				return;
			}
			showDialog(handleForm);
		}
	}

	/**
	 * The status timestamp is used as an item id and requested when unknown; a key version of zero
	 * or more has its task loaded ahead.
	 */
	public final void onChatMessageReq(PlayerData data, ClientState statusInfo,
			VersionedKey key) {
		data.setBuffer(statusInfo);
		if (statusInfo.getTimestamp() > 0L && Registry.instance.lookup(statusInfo.getTimestamp()) == null) {
			canvas.send(PacketBuilder.queryArticles(new long[] { statusInfo.getTimestamp() }), false);
		}
		if (key != null && key.getVersion() > -1L) {
			ItemUseManager.getInstance().load((int) key.getVersion());
		}
		data.setCacheEntry(key);
		ChatManager.getInstance().add(data, data.getState());
	}

	public final void onChatFailedReq(String talk) {
		AlertDialog dialog = new AlertDialog(talk);
		dialog.setStyle(1);
		showDialog(dialog);
	}

	/**
	 * The choice goes to ExitHandler2 with the team code, through button ids 0 and 1.
	 */
	public final void onFeeChatAllowReq(byte teamCode, boolean isEnter, String name) {
		ExitHandler2 handler = new ExitHandler2(this, teamCode);
		String context;

		if (isEnter) {
			context = "Cần phải thủ tiêu một người để xác nhận?";
		} else {
			context = "Bạn đang không có loa, cần phải tiêu thụ" + name
					+ "Phôi, nó xác nhận?";
		}

		AlertDialog tip = new AlertDialog(context, 2);
		tip.addButton(new ButtonWidget("Oke", handler, 0));
		tip.addButton(new ButtonWidget("Không", handler, 1));
		tip.setStyle(1);
		showDialog(tip);
	}

	/**
	 * Any non-zero byte blocks the channel at that index; zero unblocks it.
	 */
	public final void onChatChannelStatusRes(byte[] blackList) {
		for (int i = 0; i < blackList.length; i++) {
			if (blackList[i] != 0) {
				ChatManager.getInstance().setBlocked(i, true);
			} else {
				ChatManager.getInstance().setBlocked(i, false);
			}
		}
	}

	public final void onChatChannelSetRes(byte[] blackList) {
		onChatChannelStatusRes(blackList);
	}

	/**
	 * listType 0, 1 and 2 replace the friend, blacklist and enemy lists of an open friend window;
	 * the records are built even when no window is open.
	 */
	public final void onGetTypeplayerRes(byte listType, int[] id, String[] name,
			boolean[] gender, short[] face, byte[] faceColor,
			long[] friendExpress) {
		ItemRecord[] list = new ItemRecord[id.length];
		for (int i = 0; i < list.length; i++) {
			list[i] = new ItemRecord();
			list[i].id = id[i];
			list[i].name = name[i];
			list[i].flag = gender[i];
			list[i].time = friendExpress[i];
		}

		FriendListScreen panel = (FriendListScreen) this.a_2("Danh sách bạn bè");
		if (panel != null) {
			if (listType == 0) {
				panel.friends = list;
			} else if (listType == 1) {
				panel.blacklist = list;
			} else if (listType == 2) {
				panel.enemies = list;
			}
			panel.friendList.refresh();
		}
	}

	/**
	 * The data is stored only while the info window is open.
	 */
	public final void onQueryReputeRes(ItemEntry[] batchInfo) {
		PlayerInfoWindow panel = (PlayerInfoWindow) a_2("Thông tin nhân dân");
		if (panel != null) {
			gameData.tiles = batchInfo;
			panel.refreshItems(player.getSlot());
		}
	}

	/**
	 * Type 0 adds a timed pair with 3500 and type 1 removes the matching pair.
	 */
	public final void onTransientenemyChangeReq(byte buffType, byte coef, int time) {
		if (buffType == 0) {
			player.addTimedPair(new int[] { coef, time }, 3500);
			return;
		}
		if (buffType == 1) {
			player.removePair(new int[] { coef, time });
		}
	}

	public final void onQueryWindowRes(Settings records, ItemRecord2[] entries) {
		records.setItems(entries);
		NpcWindow panel = new NpcWindow(records, canvas);
		// The placeholder from requestNpcWindow is titled with the command number, so an NpcWindow
		// whose rank matches takes its place; otherwise the window is stacked.
		if (!replaceDialogByTitle(panel, Integer.toString(records.getRank()))) {
			showDialog(panel);
		}
	}

	public final void onNpcRepairQueryRes(long[] equipIds, int[] levels) {
		// Every id is expected to be registered as a StageCondition.
		for (int i = 0; i < equipIds.length; i++) {
			((StageCondition) Registry.instance.lookup(equipIds[i])).counter = levels[i];
		}
	}

	public final void onQueryEquipmentUpgradeRes(byte upType, String msg, long equipId, int coin,
			int type, String equipName, int needGoodId, int needNum,
			String[] explain) {
		new StringBuffer().append("handle_QUERY_EQUIPMENT_UPGRADE_RES = ").append(upType).toString();
		StrengthenWindow upgradePanel = (StrengthenWindow) a_2("Tăng cường năng lực thiết bị");
		// upType 0 fills an open upgrade window with the required material and equipment; other
		// types refresh it and show the message once.
		if (upType == 0) {
			if (upgradePanel != null) {
				upgradePanel.type = type;
				upgradePanel.equipName = equipName;
				upgradePanel.needGoodId = needGoodId;
				upgradePanel.needNum = needNum;
				upgradePanel.explain = explain;
				upgradePanel.setEquipment(equipId);
			}
		} else {
			if (upgradePanel != null) {
				upgradePanel.refresh();
			}
			if (!PlayingModule.isDialogTitled(currentDialog, msg)) {
				showDialog(new AlertDialog(msg, true));
			}
		}
	}

	public final void onEquipmentUpgradeRes(byte operateType, String msg, long equipId, int colorType) {
		new StringBuffer().append("handle_EQUIPMENT_UPGRADE_RES = ").append(operateType).toString();
		if (!PlayingModule.isDialogTitled(currentDialog, msg)) {
			showDialog(new AlertDialog(msg, true));
		}

		// Result 0 or 1 empties the upgrade window, applies the new quality and asks for the next
		// upgrade data.
		if (operateType == 0 || operateType == 1) {
			StrengthenWindow upgradePanel = (StrengthenWindow) a_2("Tăng cường năng lực thiết bị");
			if (upgradePanel != null) {
				upgradePanel.clearEquipment();
			}

			Item item = Registry.instance.lookup(equipId);
			if (item instanceof StageCondition) {
				((StageCondition) item).setQuality((byte) colorType);
			}

			canvas.send(PacketBuilder.queryEquipmentUpgrade(equipId), false);
		}
	}

	/**
	 * Writes the guids into row equipIndex of the owner's equipment table, column by column.
	 */
	private static void setEquipment(Player2 owner, long[] guids, int equipIndex) {
		ItemCatalog equipManager = owner.getPathFinder();
		for (int i = 0; i < guids.length; i++) {
			equipManager.setValue(equipIndex, i, guids[i]);
		}
	}

	public final void onQueryEquipmentInlayRes(long equipId, byte inlayNum, long[] gemIds,
			String[] items) {
		new StringBuffer().append("inlayNum = ").append(inlayNum).toString();
		new StringBuffer().append("gemIds = ").append(gemIds.length).toString();

		// The inlay data only applies while the gem window is open.
		GemInlayWindow panel = (GemInlayWindow) a_2("Đá mosaic");
		if (panel != null) {
			panel.showInlay(equipId, inlayNum, gemIds, items);
			requestMissingItems(gemIds);
		}
	}

	/**
	 * Replaces the available task list and refreshes an open auto-path window.
	 */
	public final void onQueryAvailableTasksRes(SaveData[] objectives) {
		ItemUseManager.getInstance().items = objectives;
		AutoPathScreen panel = (AutoPathScreen) a_2("Tự động tìm đường");
		if (panel != null) {
			panel.view.refresh();
		}
	}

	public final void onEquipmentCompoundPrepareReq(long equipId, String equipName, long[] ids,
			int[] nums, int[] bindInfo, int bindNums, boolean isBinding) {
		MaterialDialog synthWindow = new MaterialDialog(equipId,
				equipName, ids, nums, bindInfo, bindNums, isBinding, canvas);
		showDialog(synthWindow);
		requestMissingItems(ids);
	}

	/**
	 * Result 0 closes the synthesis window and replaces the message with the success text.
	 */
	public final void onEquipmentCompoundRes(byte result, String msg) {
		if (result == 0) {
			MaterialDialog synthWindow = (MaterialDialog) a_2("Thiết bị tổng hợp");
			if (synthWindow != null) {
				synthWindow.back();
			}
			msg = "Chúc mừng bạn đã tổng hợp thành công của bạn";
		}

		if (!PlayingModule.isDialogTitled(currentDialog, msg)) {
			showDialog(new AlertDialog(msg, true));
		}
	}

	public final void onEquipmentDrillRes(byte result, byte holeResult, String msg,
			long equipId, long[] gemIds, int needNum, int unused,
			String equipName, int needGoodId, String[] explain, int type,
			int coin) {
		System.out.println("handle_EQUIPMENT_DRILL_RES");
		System.out.println("equipmentId = " + equipId);

		// Without an open drill window the reply is dropped. The reply is copied into the window
		// before result picks what follows: 0 resets it and, on a hole result, rebuilds the slots
		// and alerts; 1 reopens the slot when the hole result is 1 and alerts; 2 asks for
		// confirmation with ids 2 and 53 handled by the drill window itself; 3 only reopens the
		// slot.
		DrillWindow drillWindow = (DrillWindow) a_2("Thiết bị khoan");
		if (drillWindow == null) {
			return;
		}
		drillWindow.goldCost = type;
		drillWindow.materialName = equipName;
		drillWindow.slotCount = needGoodId;
		drillWindow.savedSlotIds = gemIds;
		drillWindow.drillCount = needNum;
		drillWindow.hints = explain;
		drillWindow.openSlot(equipId, coin);
		requestMissingItems(gemIds);
		if (result == 0) {
			drillWindow.resetDrill();
			if (holeResult != 0) {
				drillWindow.rebuildSlots();
				if (!PlayingModule.isDialogTitled(currentDialog, msg)) {
					showDialog(new AlertDialog(msg, true));
				}
			}
		} else if (result == 1) {
			if (holeResult == 1) {
				drillWindow.drillCount = needNum;
				drillWindow.openSlot(equipId, coin);
			}
			if (!PlayingModule.isDialogTitled(currentDialog, msg)) {
				showDialog(new AlertDialog(msg, true));
			}
		} else if (result == 2) {
			AlertDialog dialog = new AlertDialog(msg, 2);
			dialog.addButton(new ButtonWidget("Xác định", drillWindow, 2));
			dialog.addButton(new ButtonWidget("Bỏ qua", drillWindow, 53));
			drillWindow.openDialog(dialog);
		} else if (result == 3) {
			drillWindow.openSlot(equipId, coin);
		}
	}

	/**
	 * Renames the bought entry and updates the buy list, but only when the titled window is a shop
	 * and the index is within its items.
	 */
	public final void onShopBuyRes(String title, int index, String msg) {
		Window2 panel = (Window2) a_2(title);
		if (panel != null && panel instanceof ShopWindow
				&& ((ShopWindow) panel).shop.getItems().length > index) {
			((ShopWindow) panel).shop.getItems()[index].setName(msg);
			((ShopWindow) panel).buyList.updateSelection();
		}
	}

	/**
	 * The seven arrays go to indexes 0 to 6 of the activity window, in argument order.
	 */
	public final void onQueryActivitiesInfoRes(SaveRecord[] dayEvents, SaveRecord[] weekEvents,
			SaveRecord[] dayAndWeekEvent, SaveRecord[] jianghuEvent,
			SaveRecord[] guildEvent, SaveRecord[] battleEvent,
			SaveRecord[] holidayEvent) {
		ActivityWindow activityWindow = (ActivityWindow) a_2("Sự kiện");
		if (activityWindow != null) {
			activityWindow.eventsByDay[0] = dayEvents;
			activityWindow.eventsByDay[1] = weekEvents;
			activityWindow.eventsByDay[2] = dayAndWeekEvent;
			activityWindow.eventsByDay[3] = jianghuEvent;
			activityWindow.eventsByDay[4] = guildEvent;
			activityWindow.eventsByDay[5] = battleEvent;
			activityWindow.eventsByDay[6] = holidayEvent;
			activityWindow.eventList.refresh();
		}
	}

	/**
	 * Caches the text for the first event whose timestamp equals eventId.
	 */
	public final void onQueryActivitiesDetailRes(long eventId, String eventInfo) {
		ActivityWindow activityWindow = (ActivityWindow) a_2("Sự kiện");
		if (activityWindow != null) {
			for (int i = 0; i < activityWindow.eventsByDay.length; i++) {
				for (int j = 0; j < activityWindow.eventsByDay[i].length; j++) {
					if (activityWindow.eventsByDay[i][j].getTimestamp() == eventId) {
						ValueStream text = ChatText.parse(eventInfo);
						Tooltip.textCache.put(activityWindow.eventsByDay[i][j], text);
						return;
					}
				}
			}
		}
	}

	/**
	 * Updates an open reforge window, or opens a new one with the same data.
	 */
	public final void onEquipmentResetRes(int currentItem, long articleId, String equipmentName,
			String desp) {
		System.out.println("index = " + currentItem + "articleId = "
				+ articleId + ",description = " + desp);
		Window2 panel = (Window2) a_2("Thiết bị Xây dựng lại");
		if (panel != null && panel instanceof EquipReforgeWindow) {
			((EquipReforgeWindow) panel).update(articleId, currentItem, desp);
			return;
		}

		EquipReforgeWindow reforgePanel = new EquipReforgeWindow(
				this.player, "Thiết bị Xây dựng lại", canvas,
				articleId, currentItem, equipmentName, desp);
		reforgePanel.update(articleId, currentItem, desp);
		showDialog(reforgePanel);
	}

	public final void onQueryMastersAndPrenticesRes(byte type, String[] masterNames, int[] masterIds,
			byte[] masterStates, String[] notes) {
		System.out.println("handle_QUERY_MASTERS_AND_PRENTICES_RES = " + type);
		MentoringWindow mentoring = (MentoringWindow) a_2("Mentoring mối quan hệ");
		if (mentoring != null) {
			mentoring.mentors = new ItemRecord[masterNames.length];
			for (int i = 0; i < masterNames.length; i++) {
				mentoring.mentors[i] = new ItemRecord();
				mentoring.mentors[i].name = masterNames[i];
				mentoring.mentors[i].id = masterIds[i];
				// Master state 1 sets the flag.
				mentoring.mentors[i].flag = masterStates[i] == 1;
			}
			// Type 0 and other types choose the list title; the notes are joined with line breaks.
			if (type == 0) {
				mentoring.setTitle("Danh sách");
			} else {
				mentoring.setTitle("Danh sách người tập sự");
			}
			mentoring.shareMode = type;
			String noteText = "";
			for (int i = 0; i < notes.length; i++) {
				noteText = noteText + notes[i];
				if (i < notes.length - 1) {
					noteText = noteText + "\n";
				}
			}
			mentoring.mentorList.refresh();
			mentoring.descPanel.clear();
			mentoring.descPanel.setText(noteText);
			mentoring.descPanel.reflow();
			// When the notes need more than one page, a hint is added and '#' is bound to flip
			// pages.
			if (mentoring.descPanel.getPageCount() > 1) {
				mentoring.add(mentoring.createHint("Nhấn [#] chìa khóa để flip", 21));
				mentoring.bindKey(35, new ButtonWidget("", mentoring, 0));
			}
		}
	}

	/**
	 * An empty list leaves the entry window unchanged.
	 */
	public final void onQueryBattlefieldlistRes(EntryInfo[] battlefields) {
		System.out.println("handle_QUERY_BATTLEFIELDLIST_RES");

		BattleEntryWindow entryWindow = (BattleEntryWindow) a_2("Vào chiến trường");
		if (entryWindow != null && battlefields.length > 0) {
			entryWindow.setTeams(battlefields);
		}
	}

	public final void onQueryBattlefieldInfoRes(String msg, boolean showTime, String timeText,
			UnitStats[] statDatas) {
		System.out.println("handle_QUERY_BATTLEFIELD_INFO_RES = "
				+ statDatas.length);

		for (int i = 0; i < statDatas.length; i++) {
			ValueStream text = ChatText.parse(statDatas[i].getNote());
			Tooltip.textCache.put(statDatas[i], text);
		}

		// With no info window open, a new one opens only when showTime is set. Entries are counted
		// by battle camp and then copied into two arrays: 5 entries with 3 in the player's camp
		// give ownSide 3 and enemySide 2.
		BattleInfoWindow infoWindow = (BattleInfoWindow) a_2("Thông tin chi tiết của chiến trường");
		if (statDatas.length > 0) {
			if (infoWindow == null) {
				if (!showTime) {
					return;
				}
				infoWindow = new BattleInfoWindow(canvas, player);
				showDialog(infoWindow);
			}
			System.out.println("statDatas.length = " + statDatas.length);

			infoWindow.addLine(msg);
			infoWindow.battleName = msg;
			if (timeText.length() > 0) {
				infoWindow.addLine(timeText);
			}

			int friendCount = 0;
			int enemyCount = 0;

			infoWindow.stats = statDatas;
			for (int i = 0; i < statDatas.length; i++) {
				if (statDatas[i].getIndex() == player.getBattleCamp()) {
					friendCount++;
				} else {
					enemyCount++;
				}
			}
			infoWindow.ownSide = new UnitStats[friendCount];
			infoWindow.enemySide = new UnitStats[enemyCount];
			int k = 0;
			int j = 0;
			for (int index = 0; index < statDatas.length; index++) {
				if (statDatas[index].getIndex() == player.getBattleCamp()) {
					infoWindow.ownSide[k] = statDatas[index];
					k++;
				} else {
					infoWindow.enemySide[j] = statDatas[index];
					j++;
				}
			}
			infoWindow.refresh();
			infoWindow.reset();
		}
	}

	/**
	 * ChatManager's names field is the phrases array itself, so merging writes into the caller's
	 * array: ["a","b","c"] leaves names[0] as "abc".
	 */
	public final void onDisplayInfoOnScreen(String[] phrases, int[] ids, boolean merge) {
		ChatManager.getInstance().dirty = merge;
		ChatManager.getInstance().names = phrases;
		ChatManager.getInstance().ids = ids;
		if (merge) {
			for (int k = 1; k < phrases.length; k++) {
				String[] texts = ChatManager.getInstance().names;
				texts[0] = texts[0] + ChatManager.getInstance().names[k];
			}
		}
	}

	/**
	 * The excluded item types are set on the crafting window before it is shown.
	 */
	public final void onOpenArticleComposeRes(byte[] itemOrCoin) {
		CraftingWindow craftingWindow = new CraftingWindow(App.getInstance().getPlayer(),
				"Tổng hợp cửa sổ", canvas);
		craftingWindow.excludedTypes = itemOrCoin;
		showDialog(craftingWindow);
	}

	/**
	 * Sets gold, input count, hints and result item in an open crafting window.
	 */
	public final void onInsertArticleComposeRes(long itemId, int halfPrice, int runCount,
			String[] items) {
		requestMissingItems(new long[] { itemId });

		CraftingWindow craftingWindow = (CraftingWindow) a_2("Tổng hợp cửa sổ");
		if (craftingWindow != null) {
			craftingWindow.requiredGold = halfPrice;
			craftingWindow.maxInputs = runCount;
			craftingWindow.hints = items;
			craftingWindow.setResultItem(itemId);
		}
	}

	/**
	 * Game actions 1, 6, 2 and 5 (MIDP's UP, DOWN, LEFT and RIGHT) map to move directions 0 to 3,
	 * sent with false. Other actions do nothing. Any auto-tracking is stopped.
	 */
	private void onMoveKey(int dir) {
		if (inGame && (dir == 1 || dir == 6 || dir == 2 || dir == 5)) {
			if (dir == 1) {
				player.requestMove(0, false);
			} else if (dir == 6) {
				player.requestMove(1, false);
			} else if (dir == 2) {
				player.requestMove(2, false);
			} else {
				player.requestMove(3, false);
			}
			lastNavKey = dir;
			System.currentTimeMillis();
			gameData.stopTracking("Sau khi gián đoạn.");
		}
	}

	private void onMoveKeyTap(int dir) {
		// On release: a second tap of the same direction within 400 ms of the last release moves
		// again with true. Otherwise releasing the direction that was started stops the player.
		// Either way the release is recorded.
		if (inGame && (dir == 1 || dir == 6 || dir == 2 || dir == 5)) {
			// a second tap within 400 ms switches to running
			if (pendingNavKey == dir && lastNavKey == dir
					&& System.currentTimeMillis() - lastNavKeyTime < 400L) {
				if (dir == 1) {
					player.requestMove(0, true);
				} else if (dir == 6) {
					player.requestMove(1, true);
				} else if (dir == 2) {
					player.requestMove(2, true);
				} else {
					player.requestMove(3, true);
				}
			} else if (lastNavKey == dir) {
				player.stopAndNotify(true);
			}

			pendingNavKey = dir;
			lastNavKeyTime = System.currentTimeMillis();
			gameData.stopTracking("Sau khi gián đoạn.");
		}
	}

	/**
	 * Called while a key repeats. It moves again only for the direction started last, and only
	 * when there is no path, the path has zero length, or more than 80 percent of it is done.
	 * Example: start 0, end 999, now 850 gives 850 × 100 / 1000 = 85, so a new step is issued. The
	 * +1 keeps the divisor above zero.
	 */
	private void onMoveKeyRelease(int dir) {
		Track track;
		if (inGame && lastNavKey == dir
				&& ((track = player.getMovePath()) == null
						|| track.getEndTime() == track.getStartTime()
						|| (Clock.getTime() - track.getStartTime()) * 100L
								/ (track.getEndTime() - track.getStartTime() + 1L) > 80L)) {
			if (dir == 1) {
				player.requestMove(0, false);
			} else if (dir == 6) {
				player.requestMove(1, false);
			} else if (dir == 2) {
				player.requestMove(2, false);
			} else {
				player.requestMove(3, false);
			}
			// A player left without a path and with an idle skill queue switches to state 1.
			if (player.getMovePath() == null && player.queue.isIdle()) {
				player.setAnimState((byte) 1);
			}
		}
	}

	/**
	 * Within range means both axis distances are below 80, a square test rather than a circle.
	 */
	private static boolean isInRange(Player2 me, MapUnit obj) {
		int deltaX = me.getX() - obj.getX();
		if (deltaX < 0) {
			deltaX = -deltaX;
		}
		int deltaY = me.getY() - obj.getY();
		if (deltaY < 0) {
			deltaY = -deltaY;
		}
		return deltaX < 80 && deltaY < 80;
	}

	/**
	 * For every unit each tick, applyEffect runs first, then status flags are copied into effect
	 * slots keyed by resource group and frame index: group 4 for status icons, group 5 for wings.
	 * A slot is added only when findEffect finds none, so repeated ticks do not stack copies, and
	 * removed once the flag clears.
	 */
	private static void updateUnits(UnitList list, App data) {
		Iterable it = list.getList();
		for (ListNode node = it.peekFirst(); node != null; node = it.next(node)) {
			MapUnit unit = (MapUnit) node.getValue();
			unit.applyEffect(data);

			if (unit instanceof Structure) {
				Structure s = (Structure) unit;
				FrameTable frames = ResourcePack.instance.getGroup(4);
				if (s.isStunned()) {
					if (s.findEffect(4, 2) == null) {
						// Stun and the casting icon get -height as the last argument; the other
						// icons get 0.
						s.addEffect(new SlotInfo(4, 2, ResourcePack.instance.getAvatar(frames.getIdAt(2)), 0, 0, 0, -unit.getHeight()));
					}
				} else {
					s.removeTimedEffect(4, 2);
				}
				if (s.isPoisoned()) {
					if (s.findEffect(4, 3) == null) {
						s.addEffect(new SlotInfo(4, 3, ResourcePack.instance.getAvatar(frames.getIdAt(3)), 0, 0, 0, 0));
					}
				} else {
					s.removeTimedEffect(4, 3);
				}
				if (s.isCasting()) {
					if (s.findEffect(4, 4) == null) {
						s.addEffect(new SlotInfo(4, 4, ResourcePack.instance.getAvatar(frames.getIdAt(4)), 0, 0, 0, -s.getHeight()));
					}
				} else {
					s.removeTimedEffect(4, 4);
				}
				if (s.isBurning()) {
					if (s.findEffect(4, 8) == null) {
						s.addEffect(new SlotInfo(4, 8, ResourcePack.instance.getAvatar(frames.getIdAt(8)), 0, 0, 0, 0));
					}
				} else {
					s.removeTimedEffect(4, 8);
				}
				if (s.isFrozen()) {
					if (s.findEffect(4, 5) == null) {
						s.addEffect(new SlotInfo(4, 5, ResourcePack.instance.getAvatar(frames.getIdAt(5)), 0, 0, 0, 0));
					}
				} else {
					s.removeTimedEffect(4, 5);
				}
				if (s.isHidden()) {
					if (s.findEffect(4, 12) == null) {
						s.addEffect(new SlotInfo(4, 12, ResourcePack.instance.getAvatar(frames.getIdAt(12)), 0, 0, 0, 0));
					}
				} else {
					s.removeTimedEffect(4, 12);
				}
				if (s.isUsable()) {
					if (s.findEffect(4, 1) == null) {
						int id = frames.getIdAt(1);
						s.addEffect(new SlotInfo(4, 1, ResourcePack.instance.getAvatar(id), 0, 0, 0, 0));
					}
				} else {
					s.removeTimedEffect(4, 1);
				}
				FrameTable wingFrames = ResourcePack.instance.getGroup(5);
				if (s.getWingLevel() > 0) {
					// Wing level n uses frame n − 1 of group 5, so level 2 uses frame 1; a level
					// of 0 or less calls clearStatusEffects(5).
					int index = s.getWingLevel() - 1;
					if (s.findEffect(5, index) == null) {
						s.addEffect(new SlotInfo(5, index, ResourcePack.instance.getAvatar(wingFrames.getIdAt(index)), 0, 0, 0, 0));
					}
				} else {
					s.clearStatusEffects(5);
				}
			} else if (unit instanceof Player2) {
				// p.mode rises by 8 per tick up to 40 while flying and falls by 8 down to 0
				// otherwise; taking off from 0 goes 8, 16, 24, 32, 40 over five ticks.
				Player2 p = (Player2) unit;
				// raise or lower the flying height step by step
				if (p.isFlying()) {
					if (p.mode + 8 < 40) {
						p.mode += 8;
					} else {
						p.mode = 40;
					}
				} else if (p.mode - 8 > 0) {
					p.mode -= 8;
				} else {
					p.mode = 0;
				}
				FrameTable frames = ResourcePack.instance.getGroup(4);
				// Alignments 1 to 3 map to frames 13 to 15 and show only while the player is
				// alive.
				if (p.getAlignment() == 1 && !p.isDead()) {
					if (p.findEffect(4, 13) == null) {
						p.addEffect(new SlotInfo(4, 13, ResourcePack.instance.getAvatar(frames.getIdAt(13)), 0, 0, 0, 0));
					}
				} else {
					p.removeTimedEffect(4, 13);
				}
				if (p.getAlignment() == 2 && !p.isDead()) {
					if (p.findEffect(4, 14) == null) {
						p.addEffect(new SlotInfo(4, 14, ResourcePack.instance.getAvatar(frames.getIdAt(14)), 0, 0, 0, 0));
					}
				} else {
					p.removeTimedEffect(4, 14);
				}
				if (p.getAlignment() == 3 && !p.isDead()) {
					if (p.findEffect(4, 15) == null) {
						p.addEffect(new SlotInfo(4, 15, ResourcePack.instance.getAvatar(frames.getIdAt(15)), 0, 0, 0, 0));
					}
				} else {
					p.removeTimedEffect(4, 15);
				}
				if (p.isStunned()) {
					if (p.findEffect(4, 2) == null) {
						p.addEffect(new SlotInfo(4, 2, ResourcePack.instance.getAvatar(frames.getIdAt(2)), 0, 0, 0, -unit.getHeight()));
					}
				} else {
					p.removeTimedEffect(4, 2);
				}
				if (p.isSilenced()) {
					if (p.findEffect(4, 3) == null) {
						p.addEffect(new SlotInfo(4, 3, ResourcePack.instance.getAvatar(frames.getIdAt(3)), 0, 0, 0, 0));
					}
				} else {
					p.removeTimedEffect(4, 3);
				}
				if (p.isReady()) {
					if (p.findEffect(4, 4) == null) {
						p.addEffect(new SlotInfo(4, 4, ResourcePack.instance.getAvatar(frames.getIdAt(4)), 0, 0, 0, -unit.getHeight()));
					}
				} else {
					p.removeTimedEffect(4, 4);
				}
				if (p.isMarked()) {
					if (p.findEffect(4, 8) == null) {
						p.addEffect(new SlotInfo(4, 8, ResourcePack.instance.getAvatar(frames.getIdAt(8)), 0, 0, 0, 0));
					}
				} else {
					p.removeTimedEffect(4, 8);
				}
				if (p.isBlocked()) {
					if (p.findEffect(4, 5) == null) {
						p.addEffect(new SlotInfo(4, 5, ResourcePack.instance.getAvatar(frames.getIdAt(5)), 0, 0, 0, 0));
					}
				} else {
					p.removeTimedEffect(4, 5);
				}
				if (p.isHidden()) {
					if (p.findEffect(4, 12) == null) {
						p.addEffect(new SlotInfo(4, 12, ResourcePack.instance.getAvatar(frames.getIdAt(12)), 0, 0, 0, 0));
					}
				} else {
					p.removeTimedEffect(4, 12);
				}
				if (p.isDodging()) {
					if (p.findEffect(4, 10) == null) {
						p.addEffect(new SlotInfo(4, 10, ResourcePack.instance.getAvatar(frames.getIdAt(10)), 0, 0, 0, 0));
					}
				} else {
					p.removeTimedEffect(4, 10);
				}
				FrameTable wingFrames = ResourcePack.instance.getGroup(5);
				if (p.getWingLevel() > 0) {
					int index = p.getWingLevel() - 1;
					if (p.findEffect(5, index) == null) {
						p.addEffect(new SlotInfo(5, index, ResourcePack.instance.getAvatar(wingFrames.getIdAt(index)), 0, 0, 0, 0));
					}
				} else {
					p.clearStatusEffects(5);
				}
			}
		}
	}

	/**
	 * Picks each unit's frame id from its resource group and attaches a new animation only when
	 * the id is zero or more and differs from getLane. Players and structures with a compact frame
	 * table cache built animations per unit; other units share ResourcePack's animations.
	 * Animations that do not loop have their images requested.
	 */
	private static void updateUnitAnimations(UnitList list) {
		Iterable it = list.getList();
		for (ListNode node = it.peekFirst(); node != null; node = it.next(node)) {
			MapUnit unit = (MapUnit) node.getValue();
			FrameTable frames;
			short id;
			if ((id = (frames = ResourcePack.instance.getGroup(unit.getResourceGroup())).getIdFor(unit)) >= 0
					&& unit.getLane() != id) {
				Animation img;
				if (unit instanceof Player2) {
					Player2 p = (Player2) unit;
					if ((img = p.findAvatar(id)) == null
							&& (img = ResourcePack.instance.buildAvatar(id, p.getAppearance(),
									ImageManager.INSTANCE)) != null) {
						p.addAvatar(img);
					}
				} else if (unit instanceof Structure) {
					Structure s = (Structure) unit;
					if (frames.isCompact()) {
						if ((img = s.findBonus(id)) == null
								&& (img = ResourcePack.instance.buildAvatar(id, s.getAppearance(),
										ImageManager.INSTANCE)) != null) {
							s.addBonus(img);
						}
					} else {
						img = ResourcePack.instance.getAvatar(id);
					}
				} else {
					img = ResourcePack.instance.getAvatar(id);
				}

				if (img != null) {
					unit.attachTo(img, id);
					if (!img.looping) {
						ImageManager.INSTANCE.request(img, false);
					}
				}
			}
		}
	}

	/**
	 * Removal runs first, so a unit listed both as leaving and arriving ends up in the list.
	 */
	private static void syncUnits(UnitList list, MapUnit[] addGob,
			MapUnit[] removeGob) {
		for (int i = 0; i < removeGob.length; i++) {
			list.remove(removeGob[i]);
		}

		for (int i = 0; i < addGob.length; i++) {
			list.add(addGob[i]);
		}
	}

	/**
	 * Tells the server the player quits, dismisses the host, frees the session state and switches
	 * to the entry screen with mode 0.
	 */
	private void returnToLogin() {
		canvas.send(PacketBuilder.buildPlayerQuit(), false);

		canvas.dismiss();

		canvas.showMessage(PatchScreen.serverAddress, PatchScreen.clientId, PatchScreen.serverId);
		releaseResources();

		canvas.setCanvasItem((Screen) new GameEntryScreen(canvas, false, (byte) 0));
	}

	/**
	 * Like returnToLogin but without dismissing the host; the entry screen opens with mode 1, and
	 * waiting messages are cleared afterwards.
	 */
	private void returnToRoleList() {
		canvas.send(PacketBuilder.buildPlayerQuit(), false);

		releaseResources();

		canvas.setCanvasItem((Screen) new GameEntryScreen(canvas, false, (byte) 1));
		if (canvas.getRightCommand() != null) {
			canvas.getRightCommand().clearWaitingMessages();
		}
	}

	/**
	 * Besides the map state, drops the world map, renderers and windows and clears the shared
	 * registries, caches and App session. paint and tick then skip the map because viewport is
	 * null.
	 */
	private void releaseResources() {
		clearMapState();
		worldMap = null;
		viewport = null;
		overlayRenderer = null;
		currentDialog = null;

		WeaponRegistry.clearAll();
		ResourcePack.instance.resetAvatars();
		ImageManager.INSTANCE.reset();
		ChatManager.getInstance().clear();
		ItemUseManager.getInstance().clear();
		Registry.instance.clear();
		Counter.value = 0;
		App.getInstance().camera.clearCooldowns();
		App.getInstance().resetSession();
	}

	/**
	 * Leaves the game state: inGame goes false, the map and units go, and the player's pairs,
	 * floating texts and team slots are cleared. The player's own avatars are requested again
	 * right after the image manager is reset.
	 */
	private void clearMapState() {
		inGame = false;
		gameData.setScreen((GameMap) null);
		gameData.clearUnits();
		player.clearPairs();
		NotificationStack notifications = player.getStats();
		notifications.items.removeAllElements();
		if (player.getTeam() != null) {
			player.getTeam().clearSlots();
		}
		TextLayout.clearCache();

		if (viewport != null) {
			viewport.reset();
		}

		ImageManager.INSTANCE.clearExtraImages();
		ImageManager.INSTANCE.resetAndUnmark();
		Animation[] images = player.getAvatars();
		for (int i = 0; i < images.length; i++) {
			ImageManager.INSTANCE.request(images[i], true);
		}
		player.clearEffects();
	}

	/**
	 * With nothing open the window becomes the root; otherwise it is stacked through openDialog.
	 * While the disconnect alert is open, or when the rule below blocks it, the window is dropped
	 * without notice.
	 */
	private void showDialog(Window newWindow) {
		if (currentDialog == null) {
			currentDialog = newWindow;
			return;
		}

		if ((AlertDialog) this.a_2("Mạng lưới cúp") != null) {
			return;
		}
		// while the revive dialog is open only the chat screen or a reconnect prompt may stack on it
		if (!newWindow.title.equals("RECONNECTING")
				&& currentDialog instanceof HealDialog
				&& !(newWindow instanceof ChatScreen)) {
			return;
		}

		currentDialog.openDialog(newWindow);
	}

	/**
	 * Public entry that applies the same stacking rules as showDialog.
	 */
	public final void setOverlay(Window handleForm) {
		showDialog(handleForm);
	}

	/**
	 * Swaps the whole chain for one window, except while the disconnect alert is open, which then
	 * stays.
	 */
	private void replaceDialog(Window newWindow) {
		if ((AlertDialog) this.a_2("Mạng lưới cúp") == null) {
			currentDialog = newWindow;
		}
	}

	/**
	 * Walks the chain from root to top; the first window whose title equals c is replaced in
	 * place, as root when it has no parent. Returns false and changes nothing when no title
	 * matches.
	 */
	private boolean replaceDialogByTitle(Window newWindow, String c) {
		for (Window window = currentDialog; window != null; window = window.getDialog()) {
			if (window.title.equals(c)) {
				Window dest = window.getDialog();
				Window source = window.getParent();
				if (source == null) {
					currentDialog = newWindow;
				} else {
					source.replaceDialog(newWindow);
				}
				window.setDialog(dest);
				return true;
			}
		}
		return false;
	}

	/**
	 * Finds a window titled c in the current chain through UiHelper.findComponent. Handlers treat
	 * null as the window not being open and then skip their update.
	 */
	public final Window a_2(String c) {
		return UiHelper.findComponent(currentDialog, c);
	}

	/** Opens a window over the game screen (the name the windows and menu handlers use). */
	public final void setDialog(Window window) {
		showDialog(window);
	}

	/** The open window with this title, or null. */
	public final Window findDialog(String title) {
		return a_2(title);
	}

	/**
	 * Last loading step, reached when both game-map image counts match. It sends the enter-game
	 * request for the current map, answered by onEnterGameRes, and sets sprite frames from
	 * resource groups 3 and 6 when they exist.
	 */
	public final void enterGame() {
		int mark = 0;
		try {
			ImageManager.INSTANCE.prepareCache(getView());
			mark = 1;
			getView().setText("Sẵn sàng để vào game");
			getView().setStep(4);
			getView().setMaxProgress(10);
			canvas.send(PacketBuilder.buildEnterGame(player.getSlot(), currentMapName,
					"WDD176x208"), true);

			mark = 2;
			ResourcePack resources = ResourcePack.instance;
			if (resources.getGroup(3) != null) {
				spriteLayer.setFrames(resources.getGroup(3).resolveFrames(resources));
			}
			mark = 3;
			if (resources.getGroup(6) != null) {
				spriteLayer.setAltFrames(resources.getGroup(6).resolveFrames(resources));
			}

			mark = 4;
			loadPlayerAnimations();

		} catch (Throwable e) {
			Clock.logError(e, "PM,enterGame:" + mark);
		}
	}

	/**
	 * The choice list sits at (8, 40), and its height is capped at the canvas height minus 68.
	 * Example on 176 by 208: the cap is 140, so a list of 120 by 200 shrinks to 140 and the window
	 * is 136 by 188 at (20, 10). -7 goes back through id 53.
	 */
	public final Window createMenu(String title, String[] menusText,
			ClickListener menuListener) {
		ImplicitChoice choices = new ImplicitChoice(0, 0, menusText);
		choices.setX(8);
		choices.setY(40);
		choices.setNumberKeys(true);
		choices.resize();

		choices.setListener(menuListener);

		int popupHeight = canvas.getHeight() - 48 - 20;
		if (choices.getHeight() > popupHeight) {
			choices.setHeight(popupHeight);
		}
		choices.setTag(title);
		int popupWidth = choices.getWidth() + 8 + 8;
		int popupFullHeight = choices.getHeight() + 40 + 8;
		Window2 handleForm = new Window2(
				(canvas.getWidth() - popupWidth) >> 1,
				(canvas.getHeight() - popupFullHeight) >> 1,
				popupWidth, popupFullHeight);
		handleForm.setTitle(title);
		handleForm.setStyle(3);
		handleForm.setLeftKey(0xffffffff);
		handleForm.setRightKey(0xffffffff);
		handleForm.opaque = true;

		handleForm.add(choices);

		handleForm.bindKey(-7, new ButtonWidget("", this, 53));
		handleForm.reset();
		return handleForm;
	}

	/**
	 * Sends the query and shows a 3000 ms alert titled with the command number, which
	 * onQueryWindowRes can replace by title.
	 */
	public final void requestNpcWindow(int cmd, String teamName) {
		canvas.send(PacketBuilder.queryWindow(cmd), true);

		AlertDialog dialog = new AlertDialog(teamName);
		dialog.setDuration(3000);
		dialog.title = cmd + "";
		showDialog(dialog);
	}

	/**
	 * The key grid is 3 by 9: the header row has an empty cell and the digit slices 1 to 8, each a
	 * tenth of the image width, and an image precedes slots 0 and 8. Sixteen slots fill the two
	 * remaining rows.
	 */
	public final Window createShortcutScreen() {
		Window2 win = new Window2("Các phím tắt", 2, 1);
		InfoPanel hint = new InfoPanel(win.innerWidth(), 240);

		Box keyBox = new Box(8, 40, win.innerWidth(), 54);
		keyBox.setLayout(new GridLayout(3, 9));
		int width = ImageLib.shortCutsNumImage.getWidth() / 10;
		int height = ImageLib.shortCutsNumImage.getHeight();
		keyBox.add(new TextWidget(""));
		for (int j = 1; j <= 8; j++) {
			keyBox.add(new ClippedImage(ImageLib.shortCutsNumImage, width * j, 0, width, height));
		}
		Renderable[] quickActions = SlotBar.INSTANCE.getSlots();

		SkillWindow skill = new SkillWindow(1, this.player, gameData.getSkillTable());
		KnapsackWindow knapsack = new KnapsackWindow(
				App.getInstance().getPlayer(), "Ba lô", 1, canvas);
		for (int i = 0; i < quickActions.length; i++) {
			if (i == 0) {
				keyBox.add(new TextWidget(ImageLib.puding0Image));
			} else if (i == 8) {
				keyBox.add(new TextWidget(ImageLib.puding1Image));
			}
			keyBox.add(new SlotMenu(i, quickActions, hint, skill, knapsack,
					this.canvas.getRightCommand()));
		}

		// The checkbox carries the key grid as data, and toggling it goes to handleEvent.
		CheckBox toggle = new CheckBox(
				"Mở nút hướng kỹ thuật số");
		toggle.setChecked(SlotBar.INSTANCE.enabled);
		toggle.setListener(this);
		toggle.setX((win.innerWidth() - toggle.getWidth()) >> 1);
		toggle.setY(keyBox.getY() + keyBox.getHeight());
		toggle.setData(keyBox);

		// The hint panel fills the space between the two bars.
		TiledImageBar topBar = new TiledImageBar(toggle.getY() + toggle.getHeight(), win.getWidth());
		TiledImageBar bottomBar = new TiledImageBar(win.getHeight() - Window2.titleHeight - 16, win.getWidth());
		hint.setX(8);
		hint.setY(topBar.getY() + 8);
		hint.setHeight(bottomBar.getY() - hint.getY());
		hint.setTextColor(16777215);
		win.add(keyBox);
		win.add(toggle);
		win.add(topBar);
		win.add(hint);
		win.add(bottomBar);
		win.add(win.createHint("Nhấn [#] chìa khóa để flip", Window2.titleHeight));
		win.reset();

		win.bindKey(-7, new ButtonWidget("", this, 51));
		return win;
	}

	public final void handleEvent(Component component) {
		if (component instanceof ButtonWidget) {
			// Button ids: 50 and 57 return to login, 51 closes all windows, 52 walks to the
			// trigger in the button data and stops tracking, 53 goes back one window, 61 returns
			// to the role list.
			switch (((ButtonWidget) component).getActionId()) {
			case 50:
				returnToLogin();
				return;
			case 51:
				clearOverlay();
				return;
			case 52: {
				ProximityTrigger trigger = (ProximityTrigger) component.getData();
				player.issueMove(trigger.getX(), trigger.getY(), gameData.getScreen(), false,
						player.getMoveSpeed());
				App.getInstance().stopTracking("Bị gián đoạn !");
				clearOverlay();
				return;
			}
			case 53:
				component.getWindow().back();
				return;
			case 57:
				returnToLogin();
				return;
			case 61:
				returnToRoleList();
				return;
			case 70: {
				SmsSender sender = new SmsSender(PatchScreen.deviceModel,
						new StringBuffer().append(PatchScreen.extraInfo).append('\n')
								.append(GameEntryScreen.account).append('\n')
								.append(GameEntryScreen.password).toString(), 1, 0, false);
				sender.start2();
				clearOverlay();
				break;
			}
			default:
				break;
			}
			return;
		}
		// Enabling the checkbox puts ActionCommands 0 to 3 into slots 9, 15, 11 and 13. Disabling
		// it empties every slot holding an ActionCommand with action below 4. The slot bar is
		// saved either way.
		if (component instanceof CheckBox) {
			Renderable[] actions = SlotBar.INSTANCE.getSlots();
			if (((CheckBox) component).isChecked()) {
				SlotBar.INSTANCE.enabled = true;
				actions[9] = new ActionCommand(0);
				actions[15] = new ActionCommand(1);
				actions[11] = new ActionCommand(2);
				actions[13] = new ActionCommand(3);
			} else {
				SlotBar.INSTANCE.enabled = false;
				for (int i = 0; i < actions.length; i++) {
					if (actions[i] instanceof ActionCommand
							&& ((ActionCommand) actions[i]).getAction() < 4) {
						actions[i] = Renderable.EMPTY;
					}
				}
			}
			SlotBar.INSTANCE.save();
		}
	}

	public final void onQiecuoInviteRes(byte actionType, String explanation) {
		// A non-zero action means the duel invite failed: play resumes and the reason is shown.
		if (actionType != 0) {
			gameData.resume();
			showDialog(new AlertDialog(explanation, true));
		}
	}

	public final void onQiecuoBeInvitedReq(int senderId, String senderName) {
		// With acceptDuels off, the invite is turned down with a chat notice. A busy App answers
		// byte 2 without asking; otherwise play pauses and the dialog waits 30000 ms before
		// ProofTimeoutHandler takes over.
		if (!App.getInstance().acceptDuels) {
			ChatManager.getInstance();
			ChatManager.sendSystemMessage(senderName
					+ "Mời bạn, học tập lẫn nhau, đã được che chắn.");
			return;
		}

		if (!gameData.isUpdating()) {
			gameData.pause();

			AlertDialog dialog = new AlertDialog(
					senderName + "Yêu cầu chứng minh của họ", 2);
			ByteSendHandler listener = new ByteSendHandler(this, senderId);
			ButtonWidget yes = new ButtonWidget("Đồng ý", listener, 0);
			ButtonWidget no = new ButtonWidget("Từ chối", listener, 1);
			dialog.addButton(yes);
			dialog.addButton(no);
			dialog.setDuration(30000);
			dialog.setOnTimeout(new ProofTimeoutHandler(this, senderId));
			showDialog(dialog);
			return;
		}
		new StringBuffer().append("i'm busy!!! ").append(senderName).toString();
		canvas.send(PacketBuilder.encodeByteInt((byte) 2, senderId), false);
	}

	public final void onQiecuoInviteResponseReq(byte action, String targetPlayerName) {
		// Action 1 and any other non-zero action both resume play and post a chat message; 0 does
		// nothing.
		if (action != 0) {
			if (action == 1) {
				String str = targetPlayerName + "Họ từ chối lời mời của bạn!";
				gameData.resume();
				ChatManager.getInstance();
				ChatManager.sendSystemMessage(str);
				return;
			}
			String str = targetPlayerName + "Là khác bận rộn!";
			gameData.resume();
			ChatManager.getInstance();
			ChatManager.sendSystemMessage(str);
		}
	}

	/**
	 * Four floating texts get steps 0, −10, −20 and −30 so they follow one another, and a timed
	 * pair {0, time} with 3500 is added.
	 */
	public final void onQiecuoStartReq(int time) {
		App.getInstance().pause();
		BounceAnimator text = new BounceAnimator(
				"Đếm ngược của họ chứng minh 3", 0xffffff);
		player.getStats().add(text);
		text = new BounceAnimator("Đếm ngược của họ chứng minh 2", 0xffffff);
		text.step = -10;
		player.getStats().add(text);
		text = new BounceAnimator("Đếm ngược của họ chứng minh 1", 0xffffff);
		text.step = -20;
		player.getStats().add(text);
		text = new BounceAnimator("Bắt đầu", 0xffffff);
		text.step = -30;
		player.getStats().add(text);

		player.addTimedPair(new int[] { 0, time }, 3500);
	}

	/**
	 * Either outcome resumes play, shows the result and clears the player's pairs.
	 */
	public final void onQiecuoEndReq(boolean success, String otherPlayerName) {
		String tipMsg;
		if (success) {
			tipMsg = "Bạn chứng minh chiến thắng của họ " + otherPlayerName + " !";
		} else {
			tipMsg = "Bạn bị mất chứng minh của họ" + otherPlayerName + " !";
		}
		gameData.resume();
		showDialog(new AlertDialog(tipMsg, true));

		player.clearPairs();
	}

	public final void onGangListMemberRes(String[] names, int[] levels, int[] jobs,
			int[] contributions, boolean[] onlines, int[] titles,
			int[] ranks, long[] ids, int total) {
		// Member lists only apply while the guild window is open.
		GuildWindow guildWindow = (GuildWindow) this.a_2("Bang cửa sổ");
		if (guildWindow != null) {
			guildWindow.setMembers(names, levels, jobs, contributions, onlines, titles,
					ranks, ids, total);
		}
	}

	public final void onGangDetailRes(String guildName, String createRoleName,
			int weekMatch, int member, String otherNames, String notice,
			int otherAmounts, int repairCostMonth) {
		// The guild window takes the details first; otherwise an open guild rank window does.
		GuildWindow guildWindow = (GuildWindow) this.a_2("Bang cửa sổ");
		if (guildWindow != null) {
			guildWindow.notice = notice;
			guildWindow.showGuildInfo(guildName, createRoleName, weekMatch, member,
					otherNames, otherAmounts, repairCostMonth);
			return;
		}
		GuildRankWindow rankWindow = (GuildRankWindow) this.a_2("Bảng xếp hạng");
		if (rankWindow != null) {
			rankWindow.note = notice;
			rankWindow.showGuildInfo(guildName, createRoleName, weekMatch, member,
					otherNames, otherAmounts, repairCostMonth);
		}
	}

	public final void onGangCreateRes(byte result, String msg) {
		String tipMsg;
		if (result == 0) {
			tipMsg = "Tạo Bang thành công!";
		} else {
			tipMsg = msg;
		}
		showDialog(new AlertDialog(tipMsg));
	}

	/**
	 * With acceptGuildInvites off, the invite is turned down with a chat notice; while the App is
	 * busy it is ignored without a reply.
	 */
	public final void onGangInviteReq(String guildMasterPlayerName, String guildName) {
		if (!App.getInstance().acceptGuildInvites) {
			ChatManager.getInstance();
			ChatManager.sendSystemMessage(guildMasterPlayerName
					+ "Mời bạn tham gia công đoàn, đã được che chắn.");
			return;
		}

		if (!gameData.isUpdating()) {
			this.guildInviter = guildMasterPlayerName;
			String tipMsg = "Người chơi" + guildMasterPlayerName
					+ "Mời bạn tham gia bang" + guildName + " 。";

			AlertDialog dialog = new AlertDialog(tipMsg, 2);
			ToggleHandler listener = new ToggleHandler(this);
			ButtonWidget yes = new ButtonWidget("Đồng ý", listener, 0);
			ButtonWidget no = new ButtonWidget("Từ chối", listener, 1);
			dialog.addButton(yes);
			dialog.addButton(no);

			showDialog(dialog);
		}
	}

	/**
	 * The guild result handlers share one rule: result 0 shows the fixed success text, any other
	 * value shows the server message, and nothing happens without an open guild window.
	 */
	public final void onGangNoticeSetRes(byte result, String msg) {
		GuildWindow guildWindow = (GuildWindow) this.a_2("Bang cửa sổ");
		if (guildWindow != null) {
			if (result == 0) {
				guildWindow.showMessage("Gang bản tin đã được cập nhật!");
				return;
			}
			guildWindow.showMessage(msg);
		}
	}

	public final void onGangTitleSetRes(byte result, String msg) {
		GuildWindow guildWindow = (GuildWindow) this.a_2("Bang cửa sổ");
		if (guildWindow != null) {
			if (result == 0) {
				guildWindow.showMessage("Tiêu đề của game thủ đã được thay đổi!");
				return;
			}
			guildWindow.showMessage(msg);
		}
	}

	public final void onGangKickoutRes(byte result, String msg) {
		GuildWindow guildWindow = (GuildWindow) this.a_2("Bang cửa sổ");
		if (guildWindow != null) {
			if (result == 0) {
				guildWindow.showMessage("Người chơi đã được đuổi ra khỏi bang!");
				return;
			}
			guildWindow.showMessage(msg);
		}
	}

	public final void onGangForbidRes(byte result, String msg) {
		GuildWindow guildWindow = (GuildWindow) this.a_2("Bang cửa sổ");
		if (guildWindow != null) {
			if (result == 0) {
				guildWindow.showMessage("Các game thủ bị cấm để đăng bài tình trạng đã thay đổi!");
				return;
			}
			guildWindow.showMessage(msg);
		}
	}

	public final void onGangInviteAgreeReq(boolean result, String msg) {
		String tipMsg;
		if (result) {
			tipMsg = msg + "Gia nhập bang!";
		} else {
			tipMsg = msg + "Từ chối gia nhập bang!";
		}
		showDialog(new AlertDialog(tipMsg));
	}

	/**
	 * A successful leave shows an alert rather than a message in the guild window.
	 */
	public final void onGangLeaveRes(byte result, String msg) {
		GuildWindow guildWindow = (GuildWindow) this.a_2("Bang cửa sổ");
		if (guildWindow != null) {
			if (result == 0) {
				showDialog(new AlertDialog("Bạn phải rời khỏi bang!"));
				return;
			}
			guildWindow.showMessage(msg);
		}
	}

	public final void onGangDismissReq() {
	}

	/**
	 * The confirmation goes to NameInputHandler with the given data, through ids 0 and 1.
	 */
	public final void onGangConfirmCreateReq(String content, String data) {
		AlertDialog dialog = new AlertDialog(content, 2);
		NameInputHandler listener = new NameInputHandler(this, data);
		ButtonWidget yes = new ButtonWidget("Xác định", listener, 0);
		ButtonWidget no = new ButtonWidget("Bỏ qua", listener, 1);
		dialog.addButton(yes);
		dialog.addButton(no);
		showDialog(dialog);
	}

	public final void onAuctionListRes(long[] guids, long[] itemIds, int[] prices,
			int[] bidPrices, int[] days, int[] isSoldOut, String[] itemNames,
			int[] itemTypes, int[] qualityTypes, int[] materialTypes,
			long[] mountIds, String[] mountNames, int taxRate, int curPageNum,
			int totalPage) {
		new StringBuffer().append("handle_AUCTION_LIST_RES ").append(guids.length)
				.append("taxRate : ").append(taxRate).append("totalPage:")
				.append(totalPage).toString();
		// Results only apply while the auction window is open; item ids are requested before the
		// rows are built.
		AuctionWindow panel = (AuctionWindow) this.a_2("Bán đấu giá");
		if (panel == null) {
			return;
		}

		AuctionItem[] data = new AuctionItem[guids.length];

		requestMissingItems(itemIds);
		for (int i = 0; i < data.length; i++) {
			data[i] = new AuctionItem(guids[i], itemIds[i], prices[i],
					bidPrices[i], days[i], itemNames[i], isSoldOut[i],
					itemTypes[i], qualityTypes[i], materialTypes[i],
					mountIds[i], mountNames[i]);
		}
		panel.showResults(data, taxRate, totalPage);
	}

	public final void onAuctionHintRes(byte operType, String errorString) {
		new StringBuffer().append("handle_AUCTION_HINT_RES [").append(operType)
				.append("]").append(errorString).toString();
		AuctionWindow panel = (AuctionWindow) this.a_2("Bán đấu giá");
		if (panel == null) {
			return;
		}

		// An empty error string is replaced by a default success text chosen by operType, with 3
		// and above sharing one text. The alert closes itself after 1000 ms.
		if (errorString.length() <= 0) {
			switch (operType) {
			case 0:
				errorString = "Bạn tạo thành công một cuộc đấu giá!";
				break;
			case 1:
				errorString = "Bạn thu hồi bán đấu giá thành công!";
				break;
			case 2:
				errorString = "Bạn đang đấu thầu thành công!";
				break;
			default:
				errorString = "Bạn mua thành công!";
				break;
			}
		}

		AlertDialog dialog = new AlertDialog(errorString);
		dialog.setDuration(1000);
		panel.openDialog(dialog);
		panel.refresh();
	}

	public final void onAuctionTypeGetRes(int[] typeCodes, String[] typeNames, String[] subTypeCodes, String[] subTypeNames,
			int[] qualityTypeCodes, String[] qualityTypeNames, int[] materialTypeCodes, String[] materialTypeNames,
			int[] mounterLevels, String[] mounterNames) {

		new StringBuffer().append("handle_AUCTION_TYPE_GET_RES ").append(typeCodes.length).toString();
		for (int i = 0; i < typeCodes.length; i++) {
			new StringBuffer().append(typeNames[i]).append(",").append(subTypeCodes[i]).append(",")
					.append(subTypeNames[i]).toString();
		}
		// The four category arrays must be non-empty and of equal length, or the categories stay
		// as they were.
		if (typeCodes.length <= 0 || typeCodes.length != typeNames.length || typeCodes.length != subTypeCodes.length
				|| typeCodes.length != subTypeNames.length) {
			return;
		}

		AuctionWindow.categoryIds = typeCodes;
		AuctionWindow.categoryNames = typeNames;

		AuctionWindow.subcategoryIds = new int[typeCodes.length][];
		AuctionWindow.subcategoryNames = new String[typeCodes.length][];
		// Each subcategory string is split at commas, and each code must parse as a decimal int:
		// "1,2" with "a,b" gives ids {1, 2}. An empty name string or a mismatched count gives
		// empty arrays for that category.
		for (int i = 0; i < AuctionWindow.subcategoryIds.length; i++) {
			if (subTypeNames[i].length() <= 0) {
				AuctionWindow.subcategoryIds[i] = new int[0];
				AuctionWindow.subcategoryNames[i] = new String[0];
				continue;
			}
			String[] subCodes = UiHelper.splitString(subTypeCodes[i], ",");
			String[] subNames = UiHelper.splitString(subTypeNames[i], ",");

			if (subCodes.length != subNames.length) {
				new StringBuffer().append("handle_AUCTION_TYPE_GET_RES : Error 小类 length,index:").append(i)
						.toString();
				AuctionWindow.subcategoryIds[i] = new int[0];
				AuctionWindow.subcategoryNames[i] = new String[0];
				continue;
			}

			AuctionWindow.subcategoryIds[i] = new int[subCodes.length];
			AuctionWindow.subcategoryNames[i] = subNames;
			for (int j = 0; j < subCodes.length; j++) {
				AuctionWindow.subcategoryIds[i][j] = Integer.parseInt(subCodes[j]);
			}
		}

		// Quality, material and level pairs of unequal length are replaced by empty arrays.
		if (qualityTypeCodes.length != qualityTypeNames.length) {
			AuctionWindow.conditionIds = new int[0];
			AuctionWindow.qualityNames = new String[0];
		} else {
			AuctionWindow.conditionIds = qualityTypeCodes;
			AuctionWindow.qualityNames = qualityTypeNames;
		}
		if (materialTypeCodes.length != materialTypeNames.length) {
			AuctionWindow.sellerIds = new int[0];
			AuctionWindow.materialNames = new String[0];
		} else {
			AuctionWindow.sellerIds = materialTypeCodes;
			AuctionWindow.materialNames = materialTypeNames;
		}
		if (mounterLevels.length != mounterNames.length) {
			AuctionWindow.rankIds = new int[0];
			AuctionWindow.classNames = new String[0];
		} else {
			AuctionWindow.rankIds = mounterLevels;
			AuctionWindow.classNames = mounterNames;
		}
	}

	public final void onExchangeQueryMarketRes(long currGold, long currBindCoin, long gold, long bindCoin, int items, long[] ids,
			long[] itemNums) {
		new StringBuffer().append("handle_EXCHANGE_QUERY_MARKET_RES ").append(itemNums.length).toString();
		// The exchange replies only apply while the exchange window is open.
		ExchangeScreen panel = (ExchangeScreen) this.a_2("Phôi Exchange");
		if (panel != null) {
			panel.setBalances(currGold, currBindCoin, gold, bindCoin);
			panel.setOffers(items, ids, itemNums);
		}
	}

	public final void onExchangePlaceOrderRes(long currGold, long currBindCoin, long gold, long bindCoin) {
		ExchangeScreen panel = (ExchangeScreen) this.a_2("Phôi Exchange");
		// Placing or cancelling an order also resets lastRefreshTime to 0.
		if (panel != null) {
			panel.lastRefreshTime = 0L;
			panel.setBalances(currGold, currBindCoin, gold, bindCoin);
		}
	}

	public final void onExchangeTakeMoneyRes(long currGold, long currBindCoin, long gold, long bindCoin) {
		ExchangeScreen panel = (ExchangeScreen) this.a_2("Phôi Exchange");
		if (panel != null) {
			panel.setBalances(currGold, currBindCoin, gold, bindCoin);
		}
	}

	public final void onExchangeQueryOrderRes(int type, int totalNum, int remainNum, long[] ids, int[] prices, int[] nums, int[] myPrices,
			byte[] isSoldOuts, byte[] isBuys, String[] nicknames) {
		new StringBuffer().append("handle_EXCHANGE_QUERY_ORDER_RES num ").append(totalNum).toString();
		OfferEntry[] entry = new OfferEntry[ids.length];

		// Builds one offer per id from the parallel arrays, which must be at least as long as ids.
		for (int i = 0; i < ids.length; i++) {
			entry[i] = new OfferEntry(ids[i], prices[i], nums[i], myPrices[i], isSoldOuts[i], isBuys[i], nicknames[i]);
		}
		ExchangeScreen panel = (ExchangeScreen) this.a_2("Phôi Exchange");
		if (panel != null) {
			panel.setPageData(type, remainNum, entry);
		}
	}

	public final void onExchangeCancelOrderRes(long currGold, long currBindCoin, long gold, long bindCoin) {
		ExchangeScreen panel = (ExchangeScreen) this.a_2("Phôi Exchange");
		if (panel != null) {
			panel.lastRefreshTime = 0L;
			panel.setBalances(currGold, currBindCoin, gold, bindCoin);
			panel.turnPage(0);
		}
	}

	public final void onCardSavingRes(byte mobileOnline, String msg) {
		RechargeWindow rechargeWindow = (RechargeWindow) this.a_2("Nạp tiền");
		if (rechargeWindow != null) {
			String otherMsg;
			// Mode 0 shows the fixed confirmation text, any other value shows the server message,
			// both for 5000 ms.
			if (mobileOnline == 0) {
				otherMsg = "Thông tin đã được gửi, xin vui lòng kiểm tra số dư tài khoản sau này.";
			} else {
				otherMsg = msg;
			}
			rechargeWindow.showResult(otherMsg, 5000);
		}
	}

	public final void onSavingHistoryRes(String[] buyArray, int mobileOnline, int rem) {
		RechargeWindow rechargeWindow = (RechargeWindow) this.a_2("Nạp tiền lịch sử");
		if (rechargeWindow != null) {
			rechargeWindow.setHistory(buyArray, rem);
		}
	}

	/**
	 * Each option becomes a button whose id is its index, handled by ChoiceHandler; with no
	 * options only the title is shown.
	 */
	public final void onConfirmWindowReq(int npcId, String title, String[] options) {
		int nOption = options.length;
		AlertDialog dialog;
		if (nOption > 0) {
			dialog = new AlertDialog(title, nOption);

			ChoiceHandler listener = new ChoiceHandler(this, npcId);
			for (int i = 0; i < nOption; i++) {
				dialog.addButton(new ButtonWidget(options[i], listener, i));
			}
		} else {
			dialog = new AlertDialog(title);
		}
		showDialog(dialog);
	}

	public final void onInputWindowReq(int npcId, String title, String content, byte actionType, byte useType, String labelOK,
			String labelCancel) {
		// Example on 176 pixels: margin 176 / 30 = 5, width 352 / 3 = 117, x (176 − 117) / 2 = 29.
		// The height is worked out afterwards from the text, input and buttons, plus 48.
		int margin = canvas.getWidth() / 30;
		int windowWidth = (canvas.getWidth() << 1) / 3;
		int windowX = (this.canvas.getWidth() - windowWidth) / 2;
		Window2 win = new Window2(windowX, canvas.getHeight() / 4,
				windowWidth, canvas.getHeight() / 2);
		win.setTitle(title);

		InfoPanel rich = new InfoPanel(content, win.innerWidth() - (margin << 1), false);
		rich.setX(margin + 8);
		rich.setY(40);
		rich.setTextColor(16777215);

		int textInputHeight;
		// Action types 0 and 1 use a TextInputField, and 0 also limits it to mode 2; any other
		// type uses a TextInputPanel. The unused field is set to null, so SelectionHandler can
		// tell which one applies.
		if (actionType != 0 && actionType != 1) {
			choiceField = null;
			inputField = new TextInputPanel("", useType, win.innerWidth()
					- (margin << 1), this.canvas);
			inputField.setX(margin + 8);
			inputField.setY(40 + rich.getHeight());
			textInputHeight = inputField.getHeight();
		} else {
			inputField = null;
			choiceField = new TextInputField("", useType, win.innerWidth()
					- (margin << 1));
			choiceField.setX(margin + 8);
			choiceField.setY(40 + rich.getHeight());
			textInputHeight = choiceField.getHeight();
			if (actionType == 0) {
				choiceField.setModes(new int[] { 2 });
			}
		}

		SelectionHandler handler = new SelectionHandler(this, npcId);
		ButtonWidget buttonOK = new ButtonWidget(labelOK, handler, 0);
		ButtonWidget buttonCancel = new ButtonWidget(labelCancel, handler, 1);
		Box buttonBox = new Box(margin + 8, 40 + rich.getHeight() + textInputHeight,
				win.innerWidth() - (margin << 1), buttonOK.getHeight() << 1);
		buttonBox.setLayout(new GridLayout(1, 2));
		buttonBox.add(buttonOK);
		buttonBox.add(buttonCancel);

		win.setLeftKey(0xFFFFFFFF);
		win.setRightKey(0xFFFFFFFF);
		win.setHeight(48 + rich.getHeight() + textInputHeight + buttonBox.getHeight());
		win.setY((this.canvas.getHeight() - win.getHeight()) / 2);
		win.add(rich);

		if (choiceField != null) {
			win.add(choiceField);
		} else {
			win.add(inputField);
		}
		win.add(buttonBox);
		win.reset();
		showDialog(win);
	}

	/**
	 * Sends one query for every id above 0 that is not registered, or none when all are known.
	 */
	private void requestMissingItems(long[] guids) {
		int count = 0;
		long[] needs = new long[guids.length];
		for (int i = 0; i < guids.length; i++) {
			if (guids[i] > 0L && !Registry.instance.contains(guids[i])) {
				needs[count++] = guids[i];
			}
		}
		if (count > 0) {
			long[] newItems = new long[count];
			System.arraycopy(needs, 0, newItems, 0, count);
			canvas.send(PacketBuilder.queryArticles(newItems), false);
		}
	}

	public final void onGangwarehouseGetRes(long[] firstGuids, long[] secondGuids, long[] thirdGuids, int[] firstNums, int[] secondNums,
			int[] thirdNums, long funds, int limit, int level) {
		Tooltip.textCache.clear();
		long[][] guidLists = new long[3][];
		guidLists[0] = firstGuids;
		guidLists[1] = secondGuids;
		guidLists[2] = thirdGuids;
		int[][] numLists = new int[3][];
		numLists[0] = firstNums;
		numLists[1] = secondNums;
		numLists[2] = thirdNums;
		// The three pools are filled with the same rule as the depot: zero or more fills a slot,
		// negative clears it.
		ItemSlots[] containers = player.getStatsPool();
		for (int i = 0; i < guidLists.length; i++) {
			containers[i].setCapacity(guidLists[i].length);
			requestMissingItems(guidLists[i]);
			for (int j = 0; j < guidLists[i].length; j++) {
				long guid = guidLists[i][j];
				if (guid >= 0L) {
					containers[i].setSlot(j, guid, (short) numLists[i][j]);
				} else {
					containers[i].clearSlot(j);
				}
			}
		}
		// An open depot with an item menu shows the pool of its current tab and the new funds.
		// Otherwise a guild depot opens in mode 1.
		if (currentDialog != null && currentDialog instanceof DepotWindow
				&& ((DepotWindow) currentDialog).itemMenu != null) {
			DepotWindow depot = (DepotWindow) currentDialog;
			depot.itemMenu.setItems(containers[depot.tabIndex]);
			depot.gold = funds;
			if ((DepotWindow) currentDialog != null) {
				((DepotWindow) currentDialog).totalLabel.setText("Bang các quỹ:" + ((DepotWindow) currentDialog).gold);
			}
			return;
		}
		DepotWindow depot = new DepotWindow(player, canvas, (byte) 1);
		depot.gold = funds;
		depot.exchangeAmount = limit;
		depot.guildLevel = level;
		depot.totalLabel.setText("Bang các quỹ:" + depot.gold);
		depot.reset();
		showDialog(depot);
	}

	/**
	 * Action 0 appends a polygon to the map graph. Any other action removes the last polygon whose
	 * x and y arrays equal the given ones: with 3 polygons and a match at index 1, the result
	 * keeps 0 and 2. No match leaves the graph unchanged.
	 */
	public final void onMapPolygonModifyReq(byte action, short[] firstValues, short[] secondValues) {
		GameMap map = gameData.getScreen();
		if (map == null) {
			return;
		}
		PathFinder2 table = map.graph;
		if (action == 0) {
			short[][] firstRows = new short[table.edgeXs.length + 1][];
			short[][] secondRows = new short[table.edgeYs.length + 1][];
			for (int i = 0; i < table.edgeXs.length; i++) {
				firstRows[i] = table.edgeXs[i];
			}
			firstRows[table.edgeXs.length] = firstValues;
			for (int i = 0; i < table.edgeYs.length; i++) {
				secondRows[i] = table.edgeYs[i];
			}
			secondRows[table.edgeYs.length] = secondValues;
			table.edgeXs = firstRows;
			table.edgeYs = secondRows;
			return;
		}
		int found = -1;
		for (int i = table.edgeXs.length - 1; i >= 0; i--) {
			if (table.edgeXs[i].length == firstValues.length) {
				boolean same = true;
				for (int k = 0; k < firstValues.length; k++) {
					if (firstValues[k] != table.edgeXs[i][k] || secondValues[k] != table.edgeYs[i][k]) {
						same = false;
						break;
					}
				}
				if (same) {
					found = i;
					break;
				}
			}
		}
		if (found >= 0) {
			short[][] firstRows = new short[table.edgeXs.length - 1][];
			short[][] secondRows = new short[table.edgeYs.length - 1][];
			for (int i = 0; i < found; i++) {
				firstRows[i] = table.edgeXs[i];
			}
			for (int i = found; i < firstRows.length; i++) {
				firstRows[i] = table.edgeXs[i + 1];
			}
			for (int i = 0; i < found; i++) {
				secondRows[i] = table.edgeYs[i];
			}
			for (int i = found; i < secondRows.length; i++) {
				secondRows[i] = table.edgeYs[i + 1];
			}
			table.edgeXs = firstRows;
			table.edgeYs = secondRows;
		}
	}

	public final void onGangWareHouseJournalRes(int total, String[] lines) {
		if (currentDialog != null && currentDialog instanceof DepotWindow && lines != null && total > 0) {
			// Page count rounds up at five lines per page: 12 lines give 2 and then 3 pages.
			DepotWindow depot = (DepotWindow) currentDialog;
			// five lines per page
			depot.pageCount = total / 5;
			if (total % 5 != 0) {
				depot.pageCount++;
			}
			depot.records = lines;
			depot.closeDialog();
			depot.openDialog(depot.buildRecordsScreen());
		}
	}

	/**
	 * The stored clock offset is passed along so the cooldown matches local time.
	 */
	public final void onSkillCdModifyReq(int playerId, short skillId, byte cdType, long cdTime) {
		Player2 me = gameData.getPlayer();
		if (me == null) {
			new StringBuffer().append("handle_SKILL_CD_MODIFY_REQ:没有找到玩家+").append(playerId).toString();
			return;
		}
		me.queue.restoreState(skillId, cdType, cdTime, NetworkClient.getSentBytes());
	}

	public final void onPropsCdModifyReq(String name, long value, byte type) {
		gameData.camera.updateCooldown(name, value, type);
	}

	/**
	 * Each part string is split at ':' per menu entry, and the flags are kept for later billboard
	 * requests.
	 */
	public final void onGetBillboardMenuRes(String[] titles, String[] parts, byte[] flags) {
		serverParts = new String[parts.length][];
		for (int i = 0; i < serverParts.length; i++) {
			serverParts[i] = UiHelper.splitString(parts[i], ":");
		}
		this.topFlags = flags;
		menuList = new ImplicitChoice(0, 0, titles);
		menuList.setX(8);
		menuList.setY(40);
		menuList.setNumberKeys(true);
		menuList.resize();
		menuList.setWidth(menuList.getWidth() + 20);
		showDialog(createMenu("Top", titles, new MenuHandler(this)));
	}

	public final void onGetBillboardRes(String[] columns, String[] names, long[] ids, String[] values, long[] guids, int[] ranks,
			int page) {
		// An empty list shows a notice instead of the rank window; item ids are requested only for
		// topType 0.
		if (names.length > 0) {
			GuildRankWindow rankWindow = new GuildRankWindow(player, canvas, columns, topTitle, topType, names, ids,
					values, guids, ranks, page);
			showDialog(rankWindow);
			if (topType == 0) {
				requestMissingItems(guids);
			}
			return;
		}
		showDialog(new AlertDialog("Danh sách không có dữ liệu!"));
	}

	public final void onGetCardChargeInfoRes(String[] names, byte[] types, String[] descriptions, String[] amounts, String[] extras) {
		RechargeWindow rechargeWindow = new RechargeWindow("Nạp tiền", canvas, (byte) 0, player.getLabel(),
				GameEntryScreen.selectedServer.name, "TLBB Online");
		rechargeWindow.cardNames = names;
		rechargeWindow.cardTypes = types;
		rechargeWindow.cardDescriptions = descriptions;
		rechargeWindow.cardAmounts = amounts;
		// Each amount list gets a leading placeholder option: "10:20" becomes the placeholder,
		// "10" and "20". Extras get an empty first entry instead.
		rechargeWindow.amountOptions = new String[rechargeWindow.cardAmounts.length][];
		for (int i = 0; i < rechargeWindow.cardAmounts.length; i++) {
			String[] parts = UiHelper.splitString(rechargeWindow.cardAmounts[i], ":");
			rechargeWindow.amountOptions[i] = new String[parts.length + 1];
			rechargeWindow.amountOptions[i][0] = "Chọn số tiền";
			System.arraycopy(parts, 0, rechargeWindow.amountOptions[i], 1, rechargeWindow.amountOptions[i].length - 1);
		}
		rechargeWindow.cardExtras = extras;
		rechargeWindow.extraOptions = new String[rechargeWindow.cardExtras.length][];
		for (int i = 0; i < rechargeWindow.cardExtras.length; i++) {
			String[] parts = UiHelper.splitString(rechargeWindow.cardExtras[i], ":");
			rechargeWindow.extraOptions[i] = new String[parts.length + 1];
			rechargeWindow.extraOptions[i][0] = "";
			System.arraycopy(parts, 0, rechargeWindow.extraOptions[i], 1, rechargeWindow.extraOptions[i].length - 1);
		}
		rechargeWindow.buildLayout();
		rechargeWindow.show();
		showDialog(rechargeWindow);
	}

	public final void onGetSmsChargeInfoRes(String[] names, String[] codes, int[] types, String[] priceLists, String[] hints,
			String[] notes, int[] flags, int firstAmount, int secondAmount, int thirdAmount, String[] extraNames,
			String[] extraCodes) {
		RechargeWindow rechargeWindow = new RechargeWindow("Nạp tiền", canvas, (byte) 2, player.getLabel(),
				GameEntryScreen.selectedServer.name, "TLBB Online");
		rechargeWindow.smsNames = names;
		rechargeWindow.smsNumbers = codes;
		rechargeWindow.smsTypes = types;
		rechargeWindow.smsPrices = new String[priceLists.length][];
		for (int i = 0; i < rechargeWindow.smsPrices.length; i++) {
			String[] prices = UiHelper.splitString(priceLists[i], ":");
			rechargeWindow.smsPrices[i] = new String[prices.length];
			// "1500:3000" gives the price options "15" and "30"; the three amounts are divided by
			// 100 the same way.
			for (int j = 0; j < prices.length; j++) {
				// prices arrive in cents
				rechargeWindow.smsPrices[i][j] = "" + Integer.parseInt(prices[j]) / 100;
				new StringBuffer().append("value ").append(i).append(" ").append(j).append("=")
						.append(rechargeWindow.smsPrices[i][j]).toString();
			}
		}
		rechargeWindow.smsContents = hints;
		rechargeWindow.smsNotes = notes;
		rechargeWindow.smsFlags = flags;
		rechargeWindow.minAmount = firstAmount / 100;
		rechargeWindow.maxAmount = thirdAmount / 100;
		rechargeWindow.midAmount = secondAmount / 100;
		rechargeWindow.extraNames = extraNames;
		rechargeWindow.extraCodes = extraCodes;
		rechargeWindow.buildLayout();
		rechargeWindow.show();
		showDialog(rechargeWindow);
	}

	public final void onNewRecommendRes(String number, String senderName, String link, String serverName, String serverSuffix,
			String roleName, byte camp) {
		String title = "Cảm ơn bạn đã tham gia ";
		String text;
		// Without a link the reply reports failure, adding the server and, when known, the
		// character and camp; the camp is shown only when its index is within Fonts.campNames.
		// With a link, a message is sent through SmsSender.
		if (link.length() <= 0) {
			if (serverName.length() <= 0) {
				text = "Đề nghị không thành công!";
			} else {
				StringBuffer buffer = new StringBuffer(100);
				buffer.append("Đề nghị không thành công! Bạn bè của bạn đã tham gia vào trò chơiTLBB Onl");
				buffer.append(serverSuffix);
				buffer.append("Máy chủ server:");
				buffer.append(serverName);
				if (roleName.length() > 0) {
					buffer.append("Nhân vật:");
					buffer.append(roleName);
					if (camp >= 0 && camp < Fonts.campNames.length) {
						buffer.append(",阵营:");
						buffer.append(Fonts.campNames[camp]);
					}
				}
				text = buffer.toString();
			}
		} else {
			SmsSender sender = new SmsSender(number,
					senderName + ",我正在玩【潜龙Online】,你要来吗？" + link, 1, 0, false);
			sender.start2();
			text = "Bạn bè trên thế giới.";
		}
		// Shown in the recommend form if it is open, otherwise as an alert with duration -2.
		RecommendForm form = (RecommendForm) a_2("Đề nghị");
		if (form == null) {
			AlertDialog dialog = new AlertDialog(title, true);
			dialog.setMessage(text);
			dialog.setDuration(-2);
			showDialog(dialog);
			return;
		}
		form.showAlert(title, text);
	}

	public final void onSmsBindRes(String msg, byte mode) {
		// Mode 0 asks for confirmation with ids 70 and 53; other modes show nothing.
		if (mode == 0) {
			AlertDialog dialog = new AlertDialog(msg, 2);
			dialog.addButton(new ButtonWidget("Oke", this, 70));
			dialog.addButton(new ButtonWidget("Không", this, 53));
			dialog.setStyle(0);
			showDialog(dialog);
			return;
		}
		new StringBuffer().append("PlayingModule SMS_BIND_RES 没有处理 :").append(msg).append(",mode=").append(mode)
				.toString();
	}

	/**
	 * Refits the viewport around the player, and the loading bar if one exists, after a size
	 * change.
	 */
	public final void resetLayout() {
		try {
			if (viewport != null) {
				viewport.resizeViewport(canvas.getWidth(), canvas.getHeight(), player.getX(), player.getY() - player.getFlyHeight());
			}
			if (statusPanel != null) {
				statusPanel.resetLayout();
			}
		} catch (Throwable e) {
			Clock.logError(e, "PM onSizeChanged");
		}
	}

	public final void onHeartbeatCheckRes(long id, short value) {
		if (player != null) {
			player.setHeartbeat(value);
		}
	}

	/**
	 * Failure shows the disconnect dialog. Success while in game asks for the session data again
	 * and enters the current map; otherwise the button takes the user to the role list (61)
	 * instead of closing windows (51). The result replaces the reconnect alert.
	 */
	public final void onPlayerReconnRes(byte result, String msg) {
		if (result != 0) {
			showDisconnected(msg);
			return;
		}
		if (msg.length() <= 0) {
			msg = "Để tìm tín hiệu mạng!";
		}
		int buttonId = 51;
		if (viewport != null && inGame) {
			requestInitialData();
			canvas.send(PacketBuilder.buildEnterGame(player.getSlot(), currentMapName, "WDD176x208"), true);
		} else {
			msg = msg + "Vào bản đồ không trả lại danh sách các vai trò.";
			buttonId = 61;
		}
		AlertDialog dialog = new AlertDialog(msg, 1);
		dialog.addButton(new ButtonWidget("Xác định", this, buttonId));
		replaceDialogByTitle(dialog, "RECONNECTING");
	}

	public final void onQueryHonorRes(GroupEntry[] entries) {
		PlayerInfoWindow panel = (PlayerInfoWindow) a_2("Thông tin nhân dân");
		if (panel != null) {
			// Groups entries by group name in a Hashtable, so groups come out in the table's
			// enumeration order, not in input order.
			Hashtable groups = new Hashtable(entries.length << 1);
			for (int i = 0; i < entries.length; i++) {
				GroupEntry group = (GroupEntry) groups.get(entries[i].getGroupName());
				if (group == null) {
					group = new GroupEntry();
					group.setGroup(true);
					group.setGroupName(entries[i].getGroupName());
					groups.put(entries[i].getGroupName(), group);
				}
				group.getChildren().addElement(entries[i]);
			}
			Vector vector = new Vector();
			Enumeration enumeration = groups.elements();
			while (enumeration.hasMoreElements()) {
				vector.addElement(enumeration.nextElement());
			}
			GroupEntry[] grouped = new GroupEntry[vector.size()];
			vector.copyInto(grouped);
			gameData.effects = grouped;
			panel.refreshItems(player.getSlot());
		}
	}

	/**
	 * A direct match sets the group's text; a child match sets the parent group's text and caches
	 * it under the child.
	 */
	public final void onQueryHonorInfoRes(int id, String desp) {
		ValueStream text = ChatText.parse(desp);
		GroupEntry[] groups = gameData.effects;
		if (groups != null) {
			for (int i = 0; i < groups.length; i++) {
				if (groups[i].getId() == id) {
					groups[i].setText(text);
					Tooltip.textCache.put(groups[i], text);
				} else if (groups[i].isGroup()) {
					for (int j = 0; j < groups[i].getChildren().size(); j++) {
						GroupEntry child = (GroupEntry) groups[i].getChildren().elementAt(j);
						if (child.getId() == id) {
							groups[i].setText(text);
							Tooltip.textCache.put(child, text);
						}
					}
				}
			}
		}
	}

	/**
	 * These static accessors give other classes in this package access to private fields and
	 * methods; the reset and set helpers return the value they stored.
	 */
	static GameMap getWorldMap(PlayingModule module) {
		return module.worldMap;
	}

	static LoadingBar getStatusPanelOf(PlayingModule module) {
		return module.getView();
	}

	static int resetWorldBuildingCount(PlayingModule module, int value) {
		module.receivedWorldBuildingImages = 0;
		return 0;
	}

	static int resetWorldLandCount(PlayingModule module, int value) {
		module.receivedWorldLandImages = 0;
		return 0;
	}

	static int setWorldLandExpected(PlayingModule module, int count) {
		module.expectedWorldLandImages = count;
		return count;
	}

	static int setWorldBuildingExpected(PlayingModule module, int count) {
		module.expectedWorldBuildingImages = count;
		return count;
	}

	static int getWorldLandReceived(PlayingModule module) {
		return module.receivedWorldLandImages;
	}

	static int getWorldBuildingExpected(PlayingModule module) {
		return module.expectedWorldBuildingImages;
	}

	static int getWorldBuildingReceived(PlayingModule module) {
		return module.receivedWorldBuildingImages;
	}

	static String getCurrentMapName(PlayingModule module) {
		return module.currentMapName;
	}

	static void loadMapByName(PlayingModule module, String filename) {
		module.checkGameMap(filename);
	}

	static int getWorldLandExpected(PlayingModule module) {
		return module.expectedWorldLandImages;
	}

	static GameHost getCanvas(PlayingModule module) {
		return module.canvas;
	}

	static void showLoginScreenFrom(PlayingModule module, boolean unused) {
		module.returnToLogin();
	}

	static App getGameData(PlayingModule module) {
		return module.gameData;
	}

	static int resetLandImageCount(PlayingModule module, int value) {
		module.receivedLandImages = 0;
		return 0;
	}

	static int setExpectedLandImages(PlayingModule module, int count) {
		module.expectedLandImages = count;
		return count;
	}

	static int resetBuildingImageCount(PlayingModule module, int value) {
		module.receivedBuildingImages = 0;
		return 0;
	}

	static int setExpectedBuildingImages(PlayingModule module, int count) {
		module.expectedBuildingImages = count;
		return count;
	}

	static int getExpectedLandImages(PlayingModule module) {
		return module.expectedLandImages;
	}

	static int getExpectedBuildingImages(PlayingModule module) {
		return module.expectedBuildingImages;
	}

	static Player2 getPlayer(PlayingModule module) {
		return module.player;
	}

	static Window getCurrentDialog(PlayingModule module) {
		return module.currentDialog;
	}

	static Window createGuildDialog(PlayingModule module) {
		Window2 win = new Window2("Tạo Bang");
		// Below 240 pixels the window takes 9/10 of the canvas width and the name field 4/5 of the
		// window. At 176 pixels that gives 158 and 126; wider canvases use 3/4 and 2/3.
		if (module.canvas.getWidth() < 240) {
			win.setWidth(module.canvas.getWidth() * 9 / 10);
		} else {
			win.setWidth(module.canvas.getWidth() * 3 / 4);
		}
		TextWidget label = new TextWidget("Bang Tên:");
		label.setX(8);
		label.setY(40);
		win.add(label);
		TextInputPanel nameField = new TextInputPanel("", 6, module.canvas.getWidth(), module.canvas);
		nameField.setWidth((win.getWidth() << 1) / 3);
		if (module.canvas.getWidth() < 240) {
			nameField.setWidth((win.getWidth() << 2) / 5);
		}
		nameField.setX(8);
		nameField.setY(40 + label.getHeight());
		win.add(nameField);
		win.setFocus(nameField);
		TextSubmitHandler handler = new TextSubmitHandler(module, nameField, win);
		win.bindKey(-6, new ButtonWidget("", handler, 0));
		win.bindKey(-7, new ButtonWidget("", handler, 1));
		win.setHeight(48 + Window2.titleHeight + label.getHeight() + (nameField.getHeight() << 1));
		win.setX((module.canvas.getWidth() - win.getWidth()) / 2);
		win.setY((module.canvas.getHeight() - win.getHeight()) / 2);
		return win;
	}

	/**
	 * Returns false with an alert while the player is active and alive, true otherwise.
	 */
	static boolean checkBattleState(PlayingModule module) {
		if (module.player.isActive() && !module.player.isDead()) {
			module.showDialog(new AlertDialog("Một tình trạng chiến tranh, không thể rời khỏi game.", true));
			return false;
		}
		return true;
	}

	static void showCharSelect(PlayingModule module) {
		module.returnToRoleList();
	}

	static void resetModuleOf(PlayingModule module) {
		module.releaseResources();
	}

	/**
	 * Clears the whole window chain and always returns null.
	 */
	static Window clearDialogWith(PlayingModule module, Window unused) {
		module.currentDialog = null;
		return null;
	}

	static CombatRules getMapController(PlayingModule module) {
		return module.mapController;
	}

	static TextInputField getChoiceField(PlayingModule module) {
		return module.choiceField;
	}

	static TextInputPanel getInputField(PlayingModule module) {
		return module.inputField;
	}
}
