/*
 * Shows events for each weekday in a window with seven day tabs over a list. The list viewer calls
 * back into getItems, getLabel and getValue, which read the row of eventsByDay for the selected
 * tab. The constructor only allocates seven empty rows, and nothing in this class fills them.
 * Choosing an event opens a small menu. Its view command toggles a tooltip with the event's
 * details and sends a detail request when the text is not cached yet. Its other command makes the
 * player follow the event's level, score and title.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ActivityWindow extends Window2 {
	private ImplicitChoice dayTabs;
	public ListViewer eventList;
	private GameHost parentCanvas;

	private TimeZone timeZone;
	private Calendar calendar;
	public SaveRecord[][] eventsByDay;
	private SaveRecord selectedEvent;

	public ActivityWindow(GameHost canvas) {
		super("Sự kiện", 2, 1);
		this.timeZone = TimeZone.getDefault();
		this.calendar = Calendar.getInstance(this.timeZone);
		this.parentCanvas = canvas;
		title = "Sự kiện";
		name = "ActivityWindow";
		this.dayTabs = new ImplicitChoice(1, 0, new String[] { "1", "2", "3", "Four", "5", "6",
				"Lu\u0323a Nh\u00e2\u0323t" });
		this.dayTabs.setListener(this);
		this.dayTabs.setX(8);
		this.dayTabs.setY(40);
		this.dayTabs.setWidth(getContentWidth());
		this.eventsByDay = new SaveRecord[7][];
		// The initial tab comes from today's weekday: Wednesday is DAY_OF_WEEK 4, so it selects
		// tab 4 - 2 = 2.
		this.calendar.setTime(new Date(System.currentTimeMillis()));
		// Calendar.DAY_OF_WEEK: Sunday is 1 and goes to the last tab, Monday is tab 0
		if (this.calendar.get(7) == 1)
			this.dayTabs.setSelected(6);
		else
			this.dayTabs.setSelected(this.calendar.get(7) - 2);
		// The list starts 8 px below the tab row. It reaches down to the canvas bottom, less the
		// title height and two 8 px margins.
		this.eventList = new ListViewer(8, this.dayTabs.getY() + this.dayTabs.getHeight() + 8, getContentWidth(),
				canvas.getHeight() - (this.dayTabs.getY() + this.dayTabs.getHeight() + 8)
						- (Window2.titleHeight + 8 + 8),
				this);
		this.eventList.setListener(this);
		this.eventList.setValue(this);
		this.eventList.setView(this);
		this.eventList.setParent(this);
		this.eventList.emptyText = "Không khí";
		this.eventList.refresh();
		// The two bars sit directly under the tab row and directly under the list.
		add(new TiledImageBar(this.dayTabs.getY() + this.dayTabs.getHeight(), this.getWidth()));
		add(new TiledImageBar(this.eventList.getY() + this.eventList.getHeight(), this.getWidth()));
		add(this.dayTabs);
		add(this.eventList);
		reset();
		// Key -7 maps to action 55, which handleEvent treats as back.
		bindKey(-7, new ButtonWidget("", this, 55));
	}

	/**
	 * Dispatches on the sender's type: buttons close or go back, a list pick opens the option
	 * menu, and a menu choice runs its command.
	 */
	public final void handleEvent(Component component) {
		if (component instanceof ButtonWidget) {
			switch (((ButtonWidget) component).getActionId()) {
			case 53:
				closeDialog();
				return;
			case 55:
				// While the detail tooltip is shown (mode 1), the back key only hides it and keeps
				// the window open.
				if (this.tooltip.getMode() == 1) {
					this.tooltip.setMode(0);
					return;
				}
				back();
				break;
			default:
				break;
			}
			return;
		}
		if (component instanceof SelectList) {
			Vector options = ((SelectList) component).getEntries();
			Object selected;
			// The list's first entry is the current selection, and only SaveRecord entries open a
			// menu. Locked events get the extra wayfinding option.
			if (!options.isEmpty() && (selected = options.firstElement()) instanceof SaveRecord) {
				this.selectedEvent = (SaveRecord) selected;
				if (this.selectedEvent.isLocked()) {
					openDialog(UiHelper.createListScreen(new String[] { "Xem", "Wayfinding" }, 0, this, true));
					return;
				}
				openDialog(UiHelper.createListScreen(new String[] { "Xem" }, 0, this, true));
			}
			return;
		}
		if (component instanceof ImplicitChoice) {
			ImplicitChoice choice = (ImplicitChoice) component;
			// Commands are matched by their displayed text, so these strings must match the
			// options passed to createListScreen above.
			String command = choice.getOption(choice.getSelected());
			if (command.equals("Xem")) {
				if (this.tooltip.getMode() == 0) {
					this.tooltip.setMode(1);
					this.tooltip.setContent(this.selectedEvent);
					// The detail request goes out only when Tooltip.textCache has no text for this
					// record. This avoids re-requesting details that have already arrived.
					if (!Tooltip.textCache.containsKey(this.selectedEvent)) {
						this.parentCanvas.setTransition(
								PacketBuilder.buildActivityDetail(this.selectedEvent.getTimestamp()), false);
					}
				} else {
					this.tooltip.setMode(0);
				}
				closeDialog();
				return;
			}
			if (command.equals("Wayfinding")) {
				// Wayfinding resets the screen state, starts following the event's target, and
				// then stops tracking with a message.
				screen.resetState();
				App.getInstance().getPlayer().follow(this.selectedEvent.getLevel(),
						this.selectedEvent.getScore(), this.selectedEvent.getTitle());
				App.getInstance().stopTracking("B\u1ecb gi\u00e1n \u0111o\u1ea1n !");
			}
		}
	}

	protected final void onKeyDown(long key) {
		// Only keys whose upper 32 bits are zero are handled. Game action 2 moves one tab left and
		// 5 moves one right, clamped to 0 and the last tab. Scroll is reset so the new day starts
		// at the top.
		if ((key >> 32) == 0L) {
			int selected = this.dayTabs.getSelected();
			if (toGameAction((int) key) == 2) {
				if (selected > 0)
					--selected;
				this.dayTabs.setSelected(selected);
				((ListViewer) this.eventList).scrollY = 0;
				this.eventList.refresh();
			} else if (toGameAction((int) key) == 5) {
				if (selected < this.dayTabs.getOptions().length - 1)
					++selected;
				this.dayTabs.setSelected(selected);
				((ListViewer) this.eventList).scrollY = 0;
				this.eventList.refresh();
			}
		}
	}

	/**
	 * A row that was never set is null here, and the list shows its emptyText then.
	 */
	public final Object[] getItems(Object source) {
		return this.eventsByDay[this.dayTabs.getSelected()];
	}

	public final Image getIcon(Object item) {
		return null;
	}

	public final String getLabel(Object item) {
		SaveRecord record = (SaveRecord) item;
		// A label reads as owner, two spaces, then note.
		return new StringBuffer().append(record.getOwner()).append("  ").append(record.getNote())
				.toString();
	}

	public final int getValue(Object item) {
		SaveRecord record = (SaveRecord) item;
		return record.getSlot();
	}

	/**
	 * While the tooltip is open, it follows the list's new first entry. It falls back to null
	 * content when that entry is not a record, and it requests details that are not cached.
	 */
	public final void onItemsReady(SelectList source, Vector items) {
		if (this.tooltip.getMode() == 1) {
			Vector entries = source.getEntries();
			SaveRecord selected = null;
			if (!entries.isEmpty()) {
				Object first = entries.firstElement();
				if (first instanceof SaveRecord)
					selected = (SaveRecord) first;
			}
			this.tooltip.setContent(selected);
			if (selected != null && !Tooltip.textCache.containsKey(selected)) {
				this.parentCanvas
						.setTransition(PacketBuilder.buildActivityDetail(selected.getTimestamp()), false);
			}
		}
	}
}
