/*
 * Shows the local player's tasks in a TaskListPanel and turns selections into task actions.
 * Clicking a task stores it in selectedTask and opens an option list whose entries depend on mode
 * and team. Choosing an option then reads that stored task to open TaskWindow, send a share or
 * abandon packet, request an action toward a target, or forward a button to windowManager.
 * Abandoning goes through an AlertDialog whose buttons come back here as ButtonWidget events.
 */
package unnamed;

public final class TaskListWindow extends Window2 {
    private GameHost host;
    private Player2 world = null;
    public ClickListener windowManager;
    private int mode = 0;
    private TaskState selectedTask;

    public TaskListWindow(String title, Player2 localPlayer, int mode, GameHost host) {
        super(title);
        name = "TaskListWindow";
        this.world = localPlayer;
        this.mode = mode;
        this.host = host;
        setLeftKey(2);

        // The panel sits at (8,40) with 8-pixel side margins and leaves room at the bottom for the
        // title bar and margins. For example, a 240x320 host with titleHeight 20 gives a 224x244
        // panel.
        TaskListPanel taskPanel = new TaskListPanel(localPlayer, 8, 40, host.getWidth() - 8 - 8,
                host.getHeight() - 40 - (Window2.titleHeight + 8 + 8), this);
        add(taskPanel);
        // The tiled bar is placed directly under the panel and spans the full window width.
        add(new TiledImageBar(taskPanel.getY() + taskPanel.getHeight(), getWidth()));

        // Key -7 is bound to action 55, which goes back in handleEvent.
        bindKey(-7, new ButtonWidget("", this, 55));
        resetFocus();

        SlotList currentTaskList;
        // If the player has a current skill group, the panel scrolls to it when the window opens.
        if ((currentTaskList = localPlayer.getCurrentSkillGroup()) != null) {
            taskPanel.scrollToTask(currentTaskList);
        }
    }

    public final void handleEvent(Component component) {
        // Non-button events are task clicks from the panel or choices from the option list. Button
        // events come from the confirm dialog and the bound key.
        if (!(component instanceof ButtonWidget)) {
            if (component instanceof TaskListPanel) {
                selectedTask = world.getGroupItem(TaskListPanel.getCurrentIndex(),
                        ((TaskListPanel) component).getCursorOffset());
                // Tasks without configuration are ignored, so the later option handling can read
                // the config.
                if (selectedTask == null || selectedTask.getTaskConfig() == null) {
                    return;
                }
                // Mode 3 offers the view, insert and abandon options. Other modes put submit first
                // when the task is complete and find-target first when it is not, followed by view
                // and abandon, and add share only when the player has a team.
                if (mode == 3) {
                    openDialog(UiHelper.createListScreen(
                            new String[]{"查看任务", "插入任务", "放弃任务"}, 0, this, true));
                } else if (world.getTeam() == null) {
                    openDialog(UiHelper.createListScreen(
                            new String[]{selectedTask.isComplete() ? "交任务" : "寻找目标", "查看任务", "放弃任务"}, 0,
                            this, true));
                } else {
                    openDialog(UiHelper.createListScreen(
                            new String[]{selectedTask.isComplete() ? "交任务" : "寻找目标", "查看任务", "共享任务",
                                    "放弃任务"}, 0, this, true));
                }
            } else if (component instanceof ImplicitChoice) {
                ImplicitChoice implicitChoice = (ImplicitChoice) component;
                String selectedOption;
                // The chosen label is matched against the same literals used to build the list.
                if ((selectedOption = implicitChoice.getOption(implicitChoice.getSelected())).equals("查看任务")) {
                    if (selectedTask == null || selectedTask.getTaskConfig() == null) {
                        return;
                    }
                    // Viewing replaces the option list with a TaskWindow for the stored task.
                    TaskWindow taskHuiWindow = new TaskWindow(selectedTask, mode, host);
                    taskHuiWindow.resetFocus();
                    replaceDialog(taskHuiWindow);
                } else if (selectedOption.equals("共享任务")) {
                    // Sharing sends packet code 4 with the task kind, then closes the list whether
                    // or not a task was stored.
                    if (selectedTask != null && selectedTask.getTaskConfig() != null) {
                        host.setTransition(
                                PacketBuilder.buildByteIntBytePacket((byte) 4, selectedTask.getTaskConfig().getKind(), (byte) 0),
                                false);
                    }
                    closeDialog();
                } else if (selectedOption.equals("寻找目标")) {
                    // Finding a target requests an action for the first unfinished step with a
                    // non-empty icon path, then stops following. The screen state is reset even
                    // when no step matched. selectedTask is not checked here, so this relies on
                    // the preceding task click having set it.
                    ItemData data;
                    ShopItem[] stepHui = (data = selectedTask.getTaskConfig()).getEntries();
                    for (int i = 0; i < stepHui.length; ++i) {
                        ShopItem step;
                        if (!selectedTask.isStepDone(i) && (step = stepHui[i]).getIconPath() != null
                                && step.getIconPath().length() > 0) {
                            world.requestAction(step.getPrice(), step.getStock(), step.getIconPath());
                            App.getInstance().stopTracking("打断跟随！");
                            break;
                        }
                    }
                    screen.resetState();
                } else if (selectedOption.equals("交任务")) {
                    // Submitting requests an action from the task config's rank, cost and alias,
                    // then stops following.
                    ItemData data = selectedTask.getTaskConfig();
                    world.requestAction(data.getRank(), data.getCost(), data.getAlias());
                    App.getInstance().stopTracking("打断跟随！");
                    screen.resetState();
                } else if (selectedOption.equals("插入任务")) {
                    // Inserting records the task id on ItemUseManager and forwards button action 5
                    // to windowManager, which must therefore be set.
                    ItemUseManager.getInstance().taskId = selectedTask.getTaskId();
                    windowManager.handleEvent(new ButtonWidget("", this, 5));
                } else if (selectedOption.equals("放弃任务")) {
                    // Abandoning first asks for confirmation; the dialog's buttons return here as
                    // actions 1 and 2.
                    AlertDialog confirmBoomWindow;
                    (confirmBoomWindow = new AlertDialog("您是否确定删除该任务？", 2)).addButton(new ButtonWidget("否", this, 2));
                    confirmBoomWindow.addButton(new ButtonWidget("是", this, 1));
                    confirmBoomWindow.setStyle(1);
                    confirmBoomWindow.setDuration(-2);
                    replaceDialog(confirmBoomWindow);
                }
            }
        } else {
            switch (((ButtonWidget) component).getActionId()) {
                default:
                    break;
                // A confirmed abandon sends packet code 3 with the task kind. It has no break, so
                // it falls into case 2 and also closes the dialog.
                case 1:
                    if (selectedTask != null && selectedTask.getTaskConfig() != null) {
                        host.setTransition(PacketBuilder.buildByteIntBytePacket((byte) 3, selectedTask.getTaskConfig().getKind(),
                                (byte) 0), false);
                    }
                case 2:
                    closeDialog();
                    break;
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
