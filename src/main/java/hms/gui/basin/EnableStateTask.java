package hms.gui.basin;

import hms.model.optimization.SearchType;

/**
 * Applies the objective panel's enabled state with the save permission and search type captured
 * when the task was queued; the goal is fixed for the Markov search.
 */
class EnableStateTask implements Runnable {
    final OptimizationObjectivePanel panel;
    final boolean savePermitted;
    final SearchType searchType;

    EnableStateTask(OptimizationObjectivePanel panel, boolean savePermitted, SearchType searchType) {
        this.panel = panel;
        this.savePermitted = savePermitted;
        this.searchType = searchType;
    }

    @Override
    public void run() {
        if (panel.disposed) {
            return;
        }
        panel.goalCombo.setEnabled(savePermitted && !SearchType.MARKOV.equals(searchType));
        panel.locationCombo.setEnabled(savePermitted && panel.locationCombo.getModel().getSize() > 0);
        panel.timeSeriesCombo.setEnabled(savePermitted);
        panel.statisticCombo.setEnabled(savePermitted);
        panel.transformCombo.setEnabled(savePermitted);
        panel.startDateField.setEnabled(savePermitted);
        panel.startTimeField.setEnabled(savePermitted);
        panel.endDateField.setEnabled(savePermitted);
        panel.endTimeField.setEnabled(savePermitted);
    }
}
