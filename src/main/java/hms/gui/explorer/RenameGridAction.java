/*
 * Popup action, labelled by the PE1_Popup_Grid_Rename text, that starts in-place editing of the
 * tree's selected node; with nothing selected it does nothing.
 */
package hms.gui.explorer;

import hms.Messages;

import java.awt.event.ActionEvent;

import javax.swing.tree.TreePath;

public class RenameGridAction extends ExplorerAction {

    public RenameGridAction() {
        super(Messages.getText("PE1_Popup_Grid_Rename"));
    }

    @Override
    public void actionPerformed(ActionEvent evt) {  
        TreePath path = getTree().getSelectionPath();
        if (path != null) {
            getTree().startEditingAtPath(path);
        }
    }
}
