/*
 * Menu action whose short description holds the lookup passed to the project opener: each
 * invocation saves the current project, reads that value back and opens the project it names in
 * the main frame.
 */
package hms.gui.actions2;

import hms.Hms;
import hms.model.ProjectOpener;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

class ShortDescriptionAction extends AbstractAction {

    ShortDescriptionAction(String name, String description) {
        super(name);
        putValue(Action.SHORT_DESCRIPTION, description);
    }

    public void actionPerformed(ActionEvent event) {
        Hms.hmsDialogManager().saveProject(true);
        String lookup = (String)getValue(Action.SHORT_DESCRIPTION);
        ProjectOpener opener = new ProjectOpener();
        opener.openProject(Hms.hmsFrame(), lookup);
    }
}
