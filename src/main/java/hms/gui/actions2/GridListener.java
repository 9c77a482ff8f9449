/*
 * Keeps the main frame's parameter items and optimization list in step with an optimization
 * collection. Adding and naming insert or rename the item, then refresh the views and the
 * optimizations. The two-argument addParameter carries the previous name and renames the
 * optimization entry from it.
 */
package hms.gui.actions2;

import hms.model.optimization.OptimizationCollection;
import hms.model.optimization.OptimizerAdapter;
import hms.model.optimization.TrialProject;

class GridListener extends OptimizerAdapter {

    private MainFrame view;

    GridListener(MainFrame view, OptimizationCollection optimizations) {
        super(optimizations);
        this.view = view;
    }

    @Override
    public void detach() {
        super.detach();
        this.view = null;
    }

    @Override
    public void addParameter(TrialProject optimization) {
        this.view.addParameterItem();
        this.view.refreshViews();
        this.view.refreshOptimizations();
    }

    @Override
    public void setName(String value) {
        this.view.renameParameterItem();
        this.view.refreshViews();
        this.view.refreshOptimizations();
    }

    @Override
    public void addParameter(TrialProject optimization, String oldName) {
        // oldName identifies the existing entry, and the trial's current name becomes its new
        // label.
        this.view.renameOptimization(oldName, optimization.getName());
        this.view.refreshOptimizations();
    }
}
