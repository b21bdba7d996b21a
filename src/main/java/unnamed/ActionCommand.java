/*
 * Represents one bindable player action, identified by an index 0–16 into ACTION_NAMES, which
 * toString uses for its label. Actions 0–3 draw a rotated arrow and are the only ones with a
 * nonzero getTargetType. The other actions draw an icon loaded at construction. When onSelect runs
 * with both a player and combat rules present, it opens a window, changes the combat target, sends
 * a packet through the host or toggles a setting, depending on the action.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import module.GameEntryScreen;

public final class ActionCommand extends Renderable {
	/**
	 * Display names indexed by action; toString throws for any action outside 0–16.
	 */
	private static final String[] ACTION_NAMES = new String[]{"向上行走", "向下行走", "向左行走", "向右行走","打开背包面板","打开技能面板","打开任务面板","打开寻路面板","进入邮箱","将当前目标切换到队友身上","将当前目标切换到敌对玩家身上","将当前目标切换到临近的NPC身上","快速拾取当前所有可拾取的尸体","打开聊天面板.","光标切换到敌对目标身上","屏蔽周围所有玩家","打开战场信息界面"};
	private int action;
	private Image icon;

	public ActionCommand(int action) {
		super();
		this.action = action;
		// Only actions 4 and up get an icon; action 16 reuses the image of action 7, so no fs_16
		// file is loaded.
		if(action >= 4) {
			if(action == 16) {
				this.icon = ImageManager.loadImage("/ui/fs_7.png");
			} else {
				this.icon = ImageManager.loadImage("/ui/fs_" + action + ".png");
			}
		}

	}

	public final int getAction() {
		return this.action;
	}

	public final void onSelect(GameHost host, int key) {
		String message = "action = " + this.action;
		Screen windows = host.getCanvasItem();
		App state = App.getInstance();
		Player2 player = state.getPlayer();
		CombatRules combat = state.getCombatRules();
		// Does nothing when either the player or the combat rules are absent; actions with no case
		// fall through to the empty default.
		if(player != null && combat != null) {
			switch(this.action) {
			case 4:
				KnapsackWindow knapsack;
				(knapsack = new KnapsackWindow(player, "背包", 0, host)).bindKey(key, new ButtonWidget("", knapsack, 55));
				windows.setOverlay(knapsack);
				return;
			case 5:
				SkillWindow skills;
				(skills = new SkillWindow(0, player, state.getMap())).bindKey(key, new ButtonWidget("", skills, 59));
				windows.setOverlay(skills);
				return;
			case 6:
				TaskListWindow quests;
				(quests = new TaskListWindow("已接任务", player, 0, host)).bindKey(key, new ButtonWidget("", quests, 55));
				windows.setOverlay(quests);
				return;
			case 7:
				AutoPathScreen autoPath;
				(autoPath = new AutoPathScreen(0, host)).bindKey(key, new ButtonWidget("", autoPath, 55));
				windows.setOverlay(autoPath);
				return;
			case 8:
				// A request built from the pair (0, 20) goes out before the mail list opens.
				host.setTransition(PacketBuilder.buildIntPairPacket(0, 20), false);
				MailListWindow mail;
				(mail = new MailListWindow(host)).bindKey(key, new ButtonWidget("", mail, 55));
				windows.setOverlay(mail);
				return;
			case 9:
				if(player.getTeam() != null) {
					UnitList units = state.getPlayerUnits();
					ShortcutBar team = player.getTeam();
					Player2[] members = player.getTeam().getSlots();
					MapUnit target = combat.getCurrentTarget();
					int current = -1;
					// current stays -1 unless the target is a team member; when several match, the
					// last matching index wins.
					if(target != null && team.containsId(target.getSlot())) {
						for(int index = 0; index < members.length; ++index) {
							if(members[index].getSlot() == target.getSlot()) {
								current = index;
							}
						}
					}

					// pick the next team member after the current target that is present
					for(int step = 1; step < members.length + (current < 0 ? 1 : 0); ++step) {
						Player2 member;
						// Trace: with 3 members and current 1, this visits indices 2 then 0 and
						// never the current target; with current -1 it visits 0, 1, 2. The first
						// member found in the unit list becomes the forced target; if none is
						// found, the target is unchanged.
						if((member = (Player2)units.findById(members[(current + step)%members.length].getSlot())) != null) {
							combat.setTargetForced(member, true);
							return;
						}
					}

					return;
				} else {
					// Without a team, the player targets themself.
					combat.setTargetForced(player, true);
					return;
				}
			case 10:
				combat.selectEnemy(state, 0, true);
				return;
			case 11:
				combat.selectNearestNpc(state, true);
				return;
			case 12:
				host.setTransition(PacketBuilder.buildPickupAllPacket(), false);
				return;
			case 13:
				windows.setOverlay(new ChatScreen(player, host));
				return;
			case 14:
				combat.selectEnemy(state, 1, true);
				return;
			case 15:
				// Toggles speed between 4 and 1; any other value becomes 4.
				state.speed = state.speed == 4?1:4;
				// The extents sent scale with 4 - zoom: a width of 240 at zoom 2 gives 240 * 2 / 2
				// = 240.
				host.setTransition(PacketBuilder.buildSessionInfo(state.speed, host.getWidth() * (4 - state.zoom) / 2, host.getHeight() * (4 - state.zoom) / 2), false);
				GameEntryScreen.saveSettings(true);
				return;
			case 16:
				// Outside battle, only an alert is shown and no packet is sent.
				if(!player.isInBattle()) {
					windows.setOverlay(new AlertDialog("您不在战场中", true));
					return;
				}

				host.setTransition(PacketBuilder.buildTradeCancel(), false);
				windows.setOverlay(new BattleInfoWindow(host, player));
				return;
			default:
			}
		}

	}

	public final void draw(Graphics g, int x, int y) {
		UiHelper.drawLogo(g, x, y);
		if(this.action == 0) {
			g.drawImage(ImageLib.arrowImage, x, y, 3);
		} else if(this.action > 0 && this.action <= 3) {
			// These are MIDP Sprite transforms: 3 rotates 180 degrees, 6 rotates 270 and 5 rotates
			// 90. Anchor 3 centres the image on x, y, and action 0 draws the arrow unrotated.
			int transform = 5;
			if(this.action == 1) {
				transform = 3;
			} else if(this.action == 2) {
				transform = 6;
			} else if(this.action == 3) {
				transform = 5;
			}

			g.drawRegion(ImageLib.arrowImage, 0, 0, ImageLib.arrowImage.getWidth(), ImageLib.arrowImage.getHeight(), transform, x, y, 3);
		} else {
			g.drawImage(this.icon, x, y, 3);
		}
	}

	public final String toString() {
		return ACTION_NAMES[this.action];
	}

	public final int getPriority() {
		return -1;
	}

	/**
	 * Only the four walking actions map to a nonzero type: 0→1, 1→6, 2→2, 3→5.
	 */
	public final int getTargetType() {
		switch(this.action) {
		case 0:
			return 1;
		case 1:
			return 6;
		case 2:
			return 2;
		case 3:
			return 5;
		default:
			return 0;
		}
	}
}
