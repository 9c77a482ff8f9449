/*
 * Turns forecast run events into main frame refreshes. Changes to names, descriptions, codes,
 * notes, text, labels, units, titles and element or data settings rebuild the panels. List changes
 * and the enabled, visible, locked, selected and active flags rebuild the editors. Every handler
 * catches NullPointerException, which is what happens after detach clears the view; onTextChanged
 * and onActiveChanged log its message as a warning, and the rest drop it silently. No handler
 * reads its event value, so each one only signals that a refresh is due.
 */
package hms.gui.actions2;

import hms.model.blend.Forecast;
import hms.model.blend.InitialBaseflow;
import hms.model.blend.InitialReachOutflow;
import hms.model.blend.NoOpRunListener;
import hms.model.blend.ReservoirAdjustment;

import java.util.List;
import java.util.logging.Logger;

class ModelChangeListener extends NoOpRunListener {

	/**
	 * Records are filed under the Forecast class's logger name, so logging configuration for that
	 * name controls these warnings.
	 */
	private static final Logger logger = Logger.getLogger(Forecast.class.getName());
    private MainFrame view;

    ModelChangeListener(MainFrame view, Forecast forecast) {
        super(forecast);
        this.view = view;
    }

    @Override
    public void detach() {
        super.detach();
        // After this, every handler below hits null and takes its catch branch.
        this.view = null;
    }

    @Override
    public void onNameChanged(String value) {
        try {
            this.view.refreshPanels();
        } catch (NullPointerException e) {
            //mute any NPEs
        }
    }

    @Override
    public void onDescriptionChanged(String value) {
        try {
            this.view.refreshPanels();
        } catch (NullPointerException e) {
            //mute any NPEs
        }
    }

    @Override
    public void onCodeChanged(String value) {
        try {
            this.view.refreshPanels();
        } catch (NullPointerException e) {
            //mute any NPEs
        }
    }

    @Override
    public void onNoteChanged(String value) {
        try {
            this.view.refreshPanels();
        } catch (NullPointerException e) {
            //mute any NPEs
        }
    }

    @Override
    public void onTextChanged(String value) {
        try {
            // Same refresh as the other text handlers, but a failure here is logged rather than
            // muted.
            this.view.refreshPanels();
        } catch (NullPointerException e) {
            // The message supplier runs only when WARNING level is enabled.
            logger.warning(e::getMessage);
        }
    }

    @Override
    public void onListChanged(List<String> value) {
        try {
            // The list passed in is not used; only the editors are rebuilt, not the panels.
            this.view.refreshEditors();
        } catch (NullPointerException e) {
            //mute any NPEs
        }
    }

    @Override
    public void onEnabledChanged(boolean value) {
        try {
            this.view.refreshEditors();
        } catch (NullPointerException e) {
            //mute any NPEs
        }
    }

    @Override
    public void onVisibleChanged(boolean value) {
        try {
            this.view.refreshEditors();
        } catch (NullPointerException e) {
            //mute any NPEs
        }
    }

    @Override
    public void onLockedChanged(boolean value) {
        try {
            this.view.refreshEditors();
        } catch (NullPointerException e) {
            //mute any NPEs
        }
    }

    @Override
    public void onSelectedChanged(boolean value) {
        try {
            this.view.refreshEditors();
        } catch (NullPointerException e) {
            //mute any NPEs
        }
    }

    @Override
    public void onActiveChanged(boolean value) {
        try {
            // The only flag handler that logs instead of muting.
            this.view.refreshEditors();
        } catch (NullPointerException e) {
            logger.warning(e::getMessage);
        }
    }

    @Override
    public void onElementChanged(ReservoirAdjustment value) {
        try {
            // Reservoir adjustment, initial baseflow and initial reach outflow changes all go to
            // the panels, as the text fields do.
            this.view.refreshPanels();
        } catch (NullPointerException e) {
            //mute any NPEs
        }
    }

    @Override
    public void onLabelChanged(String value) {
        try {
            this.view.refreshPanels();
        } catch (NullPointerException e) {
            //mute any NPEs
        }
    }

    @Override
    public void onDataChanged(InitialBaseflow value) {
        try {
            this.view.refreshPanels();
        } catch (NullPointerException e) {
            //mute any NPEs
        }
    }

    @Override
    public void onUnitChanged(String value) {
        try {
            this.view.refreshPanels();
        } catch (NullPointerException e) {
            //mute any NPEs
        }
    }

    @Override
    public void onSettingChanged(InitialReachOutflow value) {
        try {
            this.view.refreshPanels();
        } catch (NullPointerException e) {
            //mute any NPEs
        }
    }

    @Override
    public void onTitleChanged(String value) {
        try {
            this.view.refreshPanels();
        } catch (NullPointerException e) {
            //mute any NPEs
        }
    }
}
