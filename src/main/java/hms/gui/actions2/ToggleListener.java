/*
 * Applies program display settings to the main frame. A refresh restyles the frame content, and
 * each toolbar display flag shows or hides one toolbar. No handler catches exceptions, so events
 * must stop once detach clears the view.
 */
package hms.gui.actions2;

import hms.model.DisplayListener;
import hms.model.ProgramSettings;

class ToggleListener extends DisplayListener {

    private MainFrame view;

    ToggleListener(MainFrame view, ProgramSettings settings) {
        super(settings);
        this.view = view;
    }

    @Override
    public void detach() {
        super.detach();
        this.view = null;
    }

    /**
     * The message log takes the new text colours.
     */
    @Override
    public void onRefresh() {
        this.view.getMainFrameContent().updateStyles();
    }

    @Override
    public void onFileToolbarDisplayChanged(boolean displayed) {
        this.view.setFileToolbarVisible(displayed);
    }

    @Override
    public void onElementsToolbarDisplayChanged(boolean displayed) {
        this.view.setElementsToolbarVisible(displayed);
    }

    @Override
    public void onResultsToolbarDisplayChanged(boolean displayed) {
        // The results toolbar is toggled on the toolbar component directly rather than through a
        // frame setter.
        this.view.getToolbar().setVisible(displayed);
    }

    @Override
    public void onMapToolbarDisplayChanged(boolean displayed) {
        this.view.setMapToolbarVisible(displayed);
    }

    @Override
    public void onSpatialResultsToolbarDisplayChanged(boolean displayed) {
        this.view.setSpatialResultsToolbarVisible(displayed);
    }
}
