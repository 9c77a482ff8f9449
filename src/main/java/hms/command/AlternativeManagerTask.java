/*
 * When run with a non-null project, opens the alternative manager through the shared dialog
 * manager with no parent window.
 */
package hms.command;

import hms.Hms;
import hms.model.Project;

import java.awt.Window;

class AlternativeManagerTask implements Runnable {
    final Project project;
    final ForecastCommandHandler owner;

    AlternativeManagerTask(ForecastCommandHandler owner, Project project) {
        this.owner = owner;
        this.project = project;
    }

    @Override
    public void run() {
        if (project != null) {
            Hms.hmsDialogManager().showAlternativeManager((Window) null);
        }
    }
}
