package hms.gui.actions2;

import hms.model.DisplayListener;
import hms.model.ProgramSettings;

/**
 * Forwards display-setting changes to the main frame, one setter per flag.
 */
class ToggleListener extends DisplayListener {

    private MainFrame view;

    ToggleListener(MainFrame view, ProgramSettings settings) {
        super(settings);
        this.view = view;
    }

    /**
     * These handlers have no catch. They must not be reached after detach, when the view is null.
     */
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
    public void onSelectedChanged(boolean selected) {
        this.view.setFileToolbarVisible(selected);
    }

    @Override
    public void onExpandedChanged(boolean expanded) {
        this.view.setElementsToolbarVisible(expanded);
    }

    @Override
    public void onVisibleChanged(boolean visible) {
        this.view.getToolbar().setVisible(visible);
    }

    @Override
    public void onEditableChanged(boolean editable) {
        this.view.setMapToolbarVisible(editable);
    }

    @Override
    public void onLockedChanged(boolean locked) {
        this.view.setSpatialResultsToolbarVisible(locked);
    }
}
