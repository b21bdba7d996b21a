/*
 * Handles a menu of two levels for picking a server entry and sending credentials. A top-level
 * choice with several parts opens a submenu served by this same handler and remembers which top
 * entry led to it. A choice at either level records the title and type and sends the title with
 * the selected part.
 */
package module;

import unnamed.Component;
import unnamed.ClickListener;
import unnamed.ImplicitChoice;
import unnamed.PacketBuilder;

/**
 * 菜单处理类
 * 负责处理两级菜单的选择事件
 * 
 */
final class MenuHandler implements ClickListener {
   
    private final PlayingModule owner;

   
    /**
     * The handler keeps no state of its own; the selected top entry and title are stored on the
     * owner.
     */
    MenuHandler(PlayingModule owner) {
        super();
        this.owner = owner;
    }

    
    public final void handleEvent(Component source) {
        ImplicitChoice ch = (ImplicitChoice)source;
        if (ch.getTag().equals("Top")) {
            // 有多个子项时创建子菜单
            if (owner.serverParts[ch.getSelected()].length > 1) {
                owner.topSortMode = ch.getSelected();
                owner.topTitle = ch.getOption(ch.getSelected());
                // topSortMode and topTitle are set before the submenu opens, because the other
                // branch reads both when a sub-entry is picked.
                owner.setDialog(owner.createMenu(owner.topTitle, owner.serverParts[ch.getSelected()], this));
                return;
            }
            owner.topTitle = ch.getOption(ch.getSelected());
            owner.topType = owner.topFlags[ch.getSelected()];
            PlayingModule.getCanvas(owner).setTransition(PacketBuilder.buildCredentials(ch.getOption(ch.getSelected()), owner.serverParts[ch.getSelected()][0]), false);
        } else {
            // Any tag other than "Top" is treated as the submenu, so it relies on a top-level
            // choice having set topSortMode first.
            owner.topType = owner.topFlags[owner.topSortMode];
            PlayingModule.getCanvas(owner).setTransition(PacketBuilder.buildCredentials(owner.topTitle, owner.serverParts[owner.topSortMode][ch.getSelected()]), false);
        }
    }
}
