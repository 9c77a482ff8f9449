/*
 * Builds a fresh context menu on each call, from the map's current selection and the project's
 * element clipboard. It holds cut, copy and paste, select all and clear selection, an icons
 * submenu with a reset item, and a layers item. Every item sends its action to the MapPanel, which
 * tells them apart by their action command strings. Labels are looked up by message key.
 */
package hms.map;

import hms.Messages;
import hms.model.Project;
import hms.model.data.ProjectDataRegistry;

import java.util.logging.Logger;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * <p>Description: Builds the popup menu for the map canvas</p>
 */
public class MapPopupMenuFactory {

    private static Logger logger = Logger.getLogger(MapPopupMenuFactory.class.getName());

    /**
     * The panel is both read for its selection and registered as the listener of every item.
     */
    protected MapPanel map;

    public MapPopupMenuFactory(MapPanel map) {
        this.map = map;
    }

    public JPopupMenu createPopupMenu() {
        JPopupMenu popup = new JPopupMenu();
        JMenuItem menu;
        boolean multi = false;

        Project project = ProjectDataRegistry.getProject();

        // Plural labels are chosen when the clipboard or the selection holds more than one
        // element. With 1 selected and 3 on the clipboard, cut and copy still read as multiple.
        if (project.countElementClipboard() > 1 || map.getSelectedElements().size() > 1) {
            multi = true;
        }

        /* cut */
        if (multi) {
            menu = new JMenuItem(Messages.getText("BasinMap_PopupCanvas_CutMultiple"));
        } else {
            menu = new JMenuItem(Messages.getText("BasinMap_PopupCanvas_CutSingle"));
        }

        menu.setActionCommand("cut_elements");
        // Cut and copy are disabled when nothing is selected on the map.
        if (map.getSelectedElements().isEmpty()) {
            menu.setEnabled(false);
        }
        menu.addActionListener(map);
        popup.add(menu);

        /* copy */
        if (multi) {
            menu = new JMenuItem(Messages.getText("BasinMap_PopupCanvas_CopyMultiple"));
        } else {
            menu = new JMenuItem(Messages.getText("BasinMap_PopupCanvas_CopySingle"));
        }

        menu.setActionCommand("copy_elements");
        if (map.getSelectedElements().isEmpty()) {
            menu.setEnabled(false);
        }
        menu.addActionListener(map);
        popup.add(menu);

        /* paste */
        if (multi) {
            menu = new JMenuItem(Messages.getText("BasinMap_PopupCanvas_PasteMultiple"));
        } else {
            menu = new JMenuItem(Messages.getText("BasinMap_PopupCanvas_PasteSingle"));
        }

        menu.setActionCommand("paste_elements");
        // Paste depends only on the clipboard being non-empty, not on the selection.
        if (project.countElementClipboard() == 0) {
            menu.setEnabled(false);
        }
        menu.addActionListener(map);
        popup.add(menu);

        popup.addSeparator();

        /* select all */
        menu = new JMenuItem(Messages.getText("BasinMap_PopupCanvas_SelectAll"));
        // Select all is enabled in every case.
        menu.setActionCommand("select_all");
        menu.addActionListener(map);
        popup.add(menu);

        /* clear select */
        menu = new JMenuItem(Messages.getText("BasinMap_PopupCanvas_ClearSelect"));
        menu.setActionCommand("clear_selection");

        // This count comes from the project registry, not from the map's selected elements used
        // for cut and copy.
        if (ProjectDataRegistry.getSelectionCount() < 1) {
            menu.setEnabled(false);
        }

        menu.addActionListener(map);
        popup.add(menu);

        popup.addSeparator();

        /* set icons */
        JMenu menuParent = new JMenu(Messages.getText("BasinMap_PopupCanvas_Icons"));
        menu = new JMenuItem(Messages.getText("BasinMap_PopupCanvas_IconReset"));
        menu.setActionCommand("reset_icons");
        menu.addActionListener(map);
        menuParent.add(menu);
        popup.add(menuParent);
        popup.addSeparator();

        menu = new JMenuItem(Messages.getText("BasinMap_PopupCanvas_Layers"));
        menu.setActionCommand("map_layers");
        menu.addActionListener(map);
        popup.add(menu);

        return popup;
    }
}
