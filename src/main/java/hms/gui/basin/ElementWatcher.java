/*
 * Forwards change events of one basin element to its options panel: a rename passes the new name
 * to runLater, while gage, rating table and reference flow changes call the panel's matching load
 * or refresh method. Each handler catches the NullPointerException raised after dispose has nulled
 * the panel.
 */
package hms.gui.basin;

import hms.ParameterValue;
import hms.model.basin.BasinElement2;
import hms.model.basin.ComponentEventAdapter;
import hms.model.basin.RatingTableHolder;

/**
 * Follows the element shown in the options panel: its name, observed gages, elevation-discharge
 * table and reference flow.
 */
class ElementWatcher extends ComponentEventAdapter {
    final ElementOptionsPanel owner;
    private ElementOptionsPanel panel;

    ElementWatcher(ElementOptionsPanel owner, ElementOptionsPanel panel, BasinElement2 element) {
        super(element);
        this.owner = owner;
        this.panel = panel;
    }

    @Override
    public void dispose() {
        super.dispose();
        // Events after this find a null panel and are dropped through the catches below.
        panel = null;
    }

    @Override
    public void onPropertyChanged(String oldName, String newName) {
        try {
            // The rename is the only event that passes a value on, and only the new name.
            panel.runLater(newName);
        } catch (NullPointerException e) {
        } // indicates we were released
    }

    @Override
    public void setObservedHydrographGage(String gageName) {
        try {
            // The gage name is not passed on; each gage and table reload gets false as its flag.
            panel.loadFlowGage(false);
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void setObservedStageGage(String gageName) {
        try {
            panel.loadStageGage(false);
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void setObservedSedimentGage(String gageName) {
        try {
            panel.loadSedimentGage(false);
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void ratingTableChanged(RatingTableHolder table) {
        try {
            panel.loadEdfTable(false);
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void referenceFlowChanged(ParameterValue flow, String label) {
        try {
            // The flow value and label are not passed to the panel.
            panel.refreshReferenceLater();
        } catch (NullPointerException e) {
        }
    }
}
