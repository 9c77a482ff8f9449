package hms.gui.explorer;

import hms.Messages;

import java.awt.event.ActionEvent;

import javax.swing.tree.TreePath;

/**
 * Rename a gage node.
 * 
 */
public class RenameGageAction extends ExplorerAction {

    /**
     * Create an action to rename a gage node.
     */
    public RenameGageAction() {
        super(Messages.getString("PE1_Popup_Gage_Rename")); //$NON-NLS-1$
    }
    
    /**
     * Edit the selected tree path to rename the item.
     * 
     * @param e The action event.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Does nothing without a selection; the rename itself happens through in-place tree
        // editing.
        TreePath selectedPath = getTree().getSelectionPath();
        if (selectedPath != null) {
            getTree().startEditingAtPath(selectedPath);
        }
    }
}
