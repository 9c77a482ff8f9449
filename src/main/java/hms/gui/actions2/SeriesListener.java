/*
 * Keeps the main frame's frequency analysis items in step with the analysis manager. Additions and
 * removals change the item and refresh the views, and renames pass the old and new names. Each
 * handler logs a NullPointerException at SEVERE, which is what a callback after detach produces.
 */
package hms.gui.actions2;

import hms.model.frequency.FrequencyAnalysis;
import hms.model.frequency.FrequencyAnalysisManager;
import hms.model.frequency.FrequencyModelListener;

import java.util.logging.Level;
import java.util.logging.Logger;

class SeriesListener extends FrequencyModelListener {

	private static final Logger logger = Logger.getLogger(SeriesListener.class.getName());
    private MainFrame view;

    public SeriesListener(MainFrame view, FrequencyAnalysisManager manager) {
        super(manager);
        this.view = view;
    }

    @Override
    public void detach() {
        super.detach();
        this.view = null;
    }

    @Override
    public void analysisAdded(FrequencyAnalysis analysis) {
        try {
            this.view.addAnalysisItem();
            this.view.refreshViews();
        } catch (java.lang.NullPointerException e) {
            logger.log(Level.SEVERE, e, e::getMessage);
        }
    }

    @Override
    public void analysisRemoved(String name) {
        try {
            this.view.removeAnalysisItem();
            this.view.refreshViews();
        } catch (java.lang.NullPointerException e) {
            logger.log(Level.SEVERE, e, e::getMessage);
        }
    }

    @Override
    public void analysisRenamed(FrequencyAnalysis analysis, String name) {
        try {
            // name is the previous name and analysis.getName() is the new one; a null analysis
            // throws here and is logged.
            this.view.renameAnalysisItem(name, analysis.getName());
        } catch (java.lang.NullPointerException e) {
            logger.log(Level.SEVERE, e, e::getMessage);
        }
    }

}
