/*
 * Enables the Markov menu item only when a project is open and project files can be saved. At
 * least one optimization trial in the project's optimization manager must also have results and a
 * Markov search type. In every other case the item is disabled.
 */
package hms.gui.actions2;

import hms.ErrorProcessor;
import hms.model.optimization.OptimizationCollection;
import hms.model.optimization.SearchType;
import hms.model.optimization.TrialProject;

import java.util.Iterator;

class MarkovOptionEnabler implements Runnable {

    final MainFrame frame;

    MarkovOptionEnabler(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public void run() {
        if (frame.getProject() == null) {
            frame.markovItem.setEnabled(false);
        } else if (ErrorProcessor.canProjectFilesBeSaved()) {
            // Disabled first so that, if the loop finds no matching trial, the item ends up off.
            frame.markovItem.setEnabled(false);
            final OptimizationCollection optMan;
            optMan = frame.getProject().getOptimizationManager();

            if (optMan.count() > 0) {
                for (final Iterator trIter = optMan.getOptimizations().iterator(); trIter.hasNext();) {
                    final TrialProject trial;
                    trial = (TrialProject) trIter.next();

                    // The first trial with results and a Markov search enables the item and
                    // returns, so later trials are not inspected.
                    if (trial.hasResults()) {
                        if (trial.getSearchType().equals(SearchType.MARKOV)) {
                            frame.markovItem.setEnabled(true);
                            return;
                        }
                    }
                }
            }
        } else {
            frame.markovItem.setEnabled(false);
        }
    }

}
