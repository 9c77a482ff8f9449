/*
 * Popup action, labelled by the PE1_Popup_Paired_Rename text, that starts in-place editing at the
 * tree's selected path; with no selection it does nothing.
 */
package hms.gui.explorer;

import hms.Messages;

import java.awt.event.ActionEvent;

import javax.swing.tree.TreePath;

public class RenamePairedDataAction extends ExplorerAction {

    public RenamePairedDataAction() {
        super(Messages.getText("PE1_Popup_Paired_Rename"));
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        TreePath path = getTree().getSelectionPath();
        if (path != null) {
            getTree().startEditingAtPath(path);
        }
    }
}
