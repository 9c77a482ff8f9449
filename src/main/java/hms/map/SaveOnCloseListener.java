/*
 * Window listener that stores the tabbed pane's selected tab title when the window is closing, so
 * a later restoreSelectedTab can return to it.
 */
package hms.map;

import hms.gui.PreservedTabbedPane;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class SaveOnCloseListener extends WindowAdapter {
    final PreservedTabbedPane saver;
    final BasinDataPanel owner;
    SaveOnCloseListener(BasinDataPanel o, PreservedTabbedPane t) { 
        owner = o; 
        saver= t; 
    }
    @Override public void windowClosing(WindowEvent e) {
        saver.saveSelectedTab(saver.getSelectedTitle());
    }
}
