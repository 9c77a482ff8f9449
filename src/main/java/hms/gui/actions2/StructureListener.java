/*
 * Mirrors Monte Carlo analyses from the store as items in the main frame. Adding or removing an
 * analysis changes the item, then refreshes views and menus; renaming passes the old name and the
 * component's current name. Every NullPointerException is dropped, so callbacks arriving after
 * detach do nothing.
 */
package hms.gui.actions2;

import hms.model.montecarlo.MonteCarloAnalysis;
import hms.model.montecarlo.MonteCarloListener;
import hms.model.montecarlo.MonteCarloStore;

class StructureListener extends MonteCarloListener {

    private MainFrame view;

    StructureListener(MainFrame view, MonteCarloStore manager) {
        super(manager);
        this.view = view;
    }

    /**
     * After detach the view is null, so late callbacks are caught and dropped.
     */
    @Override
    public void detach() {
        super.detach();
        // From here on, each handler fails on its first view call and ends in its catch block.
        this.view = null;
    }

    @Override
    public void componentAdded(MonteCarloAnalysis component) {
        try {
            this.view.addComponentItem();
            this.view.refreshViews();
            this.view.updateMenus();
        } catch (NullPointerException e) {
            //mute any NPEs
        }
    }

    @Override
    public void componentRemoved(String name) {
        try {
            this.view.removeComponentItem();
            this.view.refreshViews();
            this.view.updateMenus();
        } catch (NullPointerException e) {
            //mute any NPEs
        }
    }

    @Override
    public void componentRenamed(MonteCarloAnalysis component, String name) {
        try {
            // A null component also throws here and is muted, just like a detached view.
            this.view.renameComponentItem(name, component.getName());
        } catch (NullPointerException e) {
            //mute any NPEs
        }
    }
}
