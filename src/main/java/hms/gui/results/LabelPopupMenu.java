/*
 * Popup menu for a G2dTitle: an italic "Title" heading item with no action, a separator, and an
 * item that opens the title's property editor.
 */
package hms.gui.results;

import hec.gfx2d.G2dTitle;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

class LabelPopupMenu extends JPopupMenu {

    public LabelPopupMenu(G2dTitle title) {
        super("Label Properties");
        buildMenu(title);
    }

    private void buildMenu(G2dTitle title) {
        // Descriptor
        JMenuItem mnuTitle = new JMenuItem("<html><i>Title</i></html>");
        this.add(mnuTitle);

        this.addSeparator();

        // Edit Properties
        JMenuItem mnuEditProperties = new JMenuItem("Edit Properties");
        mnuEditProperties.setName("EDIT_PROPERTIES");
        // The listener captures the title given to the constructor, so the menu always acts on
        // that one title.
        mnuEditProperties.addActionListener(event -> title.editProperties());
        this.add(mnuEditProperties);
        this.add(mnuEditProperties);
    }

}
