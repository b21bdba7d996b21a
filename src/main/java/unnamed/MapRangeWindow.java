package unnamed;

/**
 * 大地图窗口视图
 */
public final class MapRangeWindow extends Window2 {

	private Player2 owner = null;

	public MapRangeWindow(Player2 owner, GameHost screen) {
		super(GameState.getInstance().getScreen().getMapName()
				+ "Bản đồ khu vực", 7, 1);

		this.owner = owner;
		this.name = "MapRangeWindow";

		// The map panel fills the screen, leaving 8 px margins, a 40 px top offset, and room for
		// barHeight.
		MapPanel mapPanel = new MapPanel(8, 40, screen.getWidth() - 8 - 8, screen
				.getHeight()
				- 40 - 8 - this.barHeight - 8, owner, this);

		this.addChild(mapPanel);
		this.addChild(new Spacer(mapPanel.getTop() + mapPanel.getHeight(),
				getContentWidth()));

		this.setStyle(3);
		this.resetFocus();

		// Keys 48 and -7 both trigger action 55, which is handled as back().
		bindKey(48, new ButtonWidget("", this, 55));
		bindKey(-7, new ButtonWidget("", this, 55));
	}

	public final void handleEvent(Component source) {
		if (source instanceof MapPanel) {
			int status = this.owner.navigateTo(((MapPanel) source)
					.getTargetX(), ((MapPanel) source).getTargetY(),
					GameState.getInstance().getScreen(), false,
					this.owner.getNavigationMode());

			// Any previous tracking is stopped whether or not the route succeeded.
			GameState.getInstance().stopTracking("Bị gián đoạn !");

			// Status 1 and any other non-zero value show different dialogs.
			if (status != 0) {
				addChild(new AlertDialog(status == 1 ? "Bạn đang không chạy bang!"
						: "Bạn không thể đến được trang web được chỉ định, hãy tái chỉ định đích đến!"));
			}
			return;
		}

		if (source instanceof ButtonWidget) {
			switch (((ButtonWidget) source).getActionId()) {
			case 53:
				closeDialog();
				break;
			case 55:
				back();
				break;
			}
		}
	}
}
