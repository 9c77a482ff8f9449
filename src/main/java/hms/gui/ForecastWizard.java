/*
 * A four-step dialog that collects a forecast name, a basin, a meteorology choice and
 * miscellaneous settings, then posts a ForecastCreateTask on the event bus. The step field and the
 * card layout move together: goNext and goBack change the step, the title and the buttons, then
 * flip to the neighbouring card. Entering step 2 stores the selected basin in basinId and refills
 * the loss, transform, baseflow, routing and snow combos from that basin's zone configurations.
 * Pressing next on step 3 calls saveForecast, which reads every panel and closes the dialog. The
 * panels, tables and combos must exist, for example after scheduleInit has run, before the wizard
 * is navigated.
 */
package hms.gui;

import hms.Hms;
import hms.Messages;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.ValueField;
import hms.gui.table.editor.ResultsTable;
import hms.gui.table.editor.WizardListener;
import hms.model.Project;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.ZoneConfiguration;
import hms.model.data.DataUtil;
import hms.model.project.ElementType;
import hms.util.EventBus;
import hms.task.ForecastCreateTask;

import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Provides a wizard to create a new forecast.
 */
public class ForecastWizard extends BaseDialog
        implements WizardListener {

    /**
     * WizardListener interface implementation: Navigates the wizard
     * forward.
     * 
     * @param selected
     *            ignored.
     * @param state
     *            ignored.
     */
    @Override
    public void updateRows(List<?> selected, int state) {
        // Both arguments are ignored, so any row update reported through the listener interface
        // advances the wizard, still subject to the selection checks in goNext.
        goNext();
    }

    /**
     * In the code shown, the logger is only used by populateSnowCombo, to report a
     * NullPointerException raised while reading zone configurations.
     */
    private static final Logger LOGGER = Logger
            .getLogger(ForecastWizard.class.getName());
    /**
     * The hms Project reference.
     */
    protected Project project;
    /**
     * The dialog content pane.
     */
    protected Container contentPane;
    /**
     * Dialog content pane is managed by a card layout.
     */
    protected CardLayout cardLayout;
    /*
     *  0=Name; 1=Basin; 2=Met; 3=Misc
     */
    /**
     * The wizard step.
     */
    protected int step;
    /**
     * Step 0: Naming the forecast
     */
    protected JPanel namePanel;
    /**
     * Step 1: Basin selection
     */
    protected JPanel basinPanel;
    /**
     * Step 2: Meteorology selection
     */
    protected JPanel metPanel;
    /**
     * Step 3: Miscellaneous configuration.
     */
    protected JPanel miscPanel;
    /**
     * Text pane with wizard step information.
     */
    JTextArea infoArea;
    /**
     * This forecast's basin.
     */
    protected String basinId;

    /**
     * Goes backwards in the wizard steps.
     */
    protected JButton backButton;
    /**
     * Goes forwards in the wizard steps.
     */
    protected JButton nextButton;

    /*
     * Name panel
     */

    ValueField nameField;
    /*
     * Basin panel
     */
    ResultsTable basinTable;
    /*
     * Met panel
     */
    ResultsTable metTable;
    /*
     * Miscellaneous panel
     */
    ComboBox<String> intervalCombo;

    /**
     * Each of the five configuration combos lists a "none" label first, followed by sorted element
     * names from the selected basin; saveForecast skips whichever combo is left on that label.
     */
    ComboBox<String> lossCombo;

    ComboBox<String> transformCombo;

    ComboBox<String> baseflowCombo;

    ComboBox<String> routingCombo;

    ComboBox<String> snowCombo;

    /**
     * Created in both constructors; releaseResources detaches it and sets it to null.
     */
    private WizardController wizardController;

    /**
     * Wizard constructor.
     * 
     * @param pframe
     *            the parent frame.
     * @param project
     *            the hms Project reference.
     */
    public ForecastWizard(Frame pframe, Project project) {
        // Both constructors do the same thing apart from the parent window type: store the project
        // and create the controller.
        super(pframe);
        this.project = project;
        // The wizard is passed as both of the first two arguments, together with the engine from
        // Hms.hmsEngine().
        wizardController = new WizardController(this, this, Hms.hmsEngine());
    }

    /**
     * Wizard constructor.
     * 
     * @param pdialog
     *            the parent dialog.
     * @param project
     *            the hms Project reference.
     */
    public ForecastWizard(Dialog pdialog, Project project) {
        super(pdialog);
        this.project = project;
        wizardController = new WizardController(this, this, Hms.hmsEngine());
    }

    /**
     * Initializes the wizard (a UI task).
     */
    public void scheduleInit() {
        // invokeLater runs the init task on the Swing event thread after pending events, so this
        // method may be called from any thread.
        SwingUtilities.invokeLater(new WizardInitTask(this, this));
    }

    /**
     * Collects loss configurations and updates the loss choice combo-box.
     */
    final void populateLossCombo() {
        // Captures the current choice so that a user who goes back and forward between basins
        // keeps the same name selected if the new basin also has it.
        String selected = null;
        if (lossCombo != null) {
            if (lossCombo.getModel() != null) {
                try {
                    // The cast fails if the model holds a non-String item; the method then acts as
                    // if nothing had been selected.
                    selected = (String) lossCombo.getSelectedItem();
                } catch (ClassCastException ex) {
                    selected = null;
                }
            }
        }

        Vector<String> elementIds = new Vector<String>();

        BasinModel3 basinm = null;

        // With no basin chosen yet, the list ends up holding only the "none" label.
        if (basinId != null) {
            basinm = project.getBasinProxy(basinId);
            // The model is acquired from the basin proxy and released once the subbasin names have
            // been read.
            BasinModel2 bmodel = basinm.acquireModel();
            for (ZoneConfiguration bgel : bmodel.getZoneConfigurations()) {
                // No reservoirs or diversions
                if (bgel.getElementType().equals(ElementType.SUBBASIN)) {
                    elementIds.add(bgel.getName());
                }
            }
            basinm.release();
        }

        // Sorting happens before the "none" label is inserted at index 0. That keeps the label
        // first whatever the comparator does, so index 0 is always the "none" default. Example:
        // subbasins B and A become [none, A, B] when the comparator orders A before B.
        Collections.sort(elementIds, DataUtil.nameComparator());
        elementIds.add(0, Messages.getString("ForeWiz_LossConfig_None"));
        DefaultComboBoxModel<String> comboModel = new DefaultComboBoxModel<String>(
        		elementIds);
        lossCombo.setModel(comboModel);

        // The previous name is pushed into both the Swing selection and the ComboBox's own
        // selectValue, so the two stay in step.
        if (selected != null) {
            // Allow re-selection after model is updated
            lossCombo.setSelectedItem(selected);
            lossCombo.selectValue(selected);
        }

        // Select default if there is no selection
        if (lossCombo.getSelectedItem() == null) {
            lossCombo.setSelectedIndex(0);
            // Put in select model to match
            lossCombo.selectValue(((String) lossCombo.getSelectedItem()));
        }
    }

    /**
     * Collects transform configurations and updates the transform choice
     * combo-box.
     */
    final void populateTransformCombo() {
        // Same preserve-and-refill pattern as populateLossCombo, applied to the transform combo.
        String selected = null;
        if (transformCombo != null) {
            if (transformCombo.getModel() != null) {
                try {
                    selected = (String) transformCombo.getSelectedItem();
                } catch (ClassCastException ex) {
                    selected = null;
                }
            }
        }

        Vector<String> elementIds = new Vector<String>();

        BasinModel3 basinm = null;

        if (basinId != null) {
            // Only subbasin names are collected; reaches and junctions are left out.
            basinm = project.getBasinProxy(basinId);
            BasinModel2 bmodel = basinm.acquireModel();
            for (ZoneConfiguration bgel : bmodel.getZoneConfigurations()) {
                // No reach or junction; subbasin only.
                if (bgel.getElementType().equals(ElementType.SUBBASIN)) {
                    elementIds.add(bgel.getName());
                }
            }
            basinm.release();
        }

        Collections.sort(elementIds, DataUtil.nameComparator());
        // The label inserted at index 0 is the one saveForecast compares against; if these two
        // keys differ, a "none" choice would be passed on as a configuration name.
        elementIds.add(0, Messages.getString("ForeWiz_TransformConfig_None"));
        DefaultComboBoxModel<String> comboModel = new DefaultComboBoxModel<String>(
        		elementIds);
        transformCombo.setModel(comboModel);

        // Re-selecting keeps the earlier transform choice after a basin change when the same
        // subbasin name still exists.
        if (selected != null) {
            // Allow re-selection after model is updated
            transformCombo.setSelectedItem(selected);
            transformCombo.selectValue(selected);
        }

        // Select default if there is no selection
        if (transformCombo.getSelectedItem() == null) {
            transformCombo.setSelectedIndex(0);
            // Put in select model to match
            transformCombo.selectValue(((String) transformCombo
                    .getSelectedItem()));
        }
    }

    /**
     * Collects baseflow configurations and updates the baseflow choice
     * combo-box.
     */
    final void populateBaseflowCombo() {
        // Same preserve-and-refill pattern as populateLossCombo, applied to the baseflow combo.
        String selected = null;
        if (baseflowCombo != null) {
            if (baseflowCombo.getModel() != null) {
                try {
                    selected = (String) baseflowCombo.getSelectedItem();
                } catch (ClassCastException ex) {
                    selected = null;
                }
            }
        }

        Vector<String> elementIds = new Vector<String>();

        BasinModel3 basinm = null;

        if (basinId != null) {
            basinm = project.getBasinProxy(basinId);
            BasinModel2 bmodel = basinm.acquireModel();
            for (ZoneConfiguration bgel : bmodel.getZoneConfigurations()) {
                // Subbasins can have baseflow.
                if (bgel.getElementType().equals(ElementType.SUBBASIN)) {
                    elementIds.add(bgel.getName());
                }
            }
            basinm.release();
        }

        Collections.sort(elementIds, DataUtil.nameComparator());
        // Placed after the sort so the "none" entry stays at index 0.
        elementIds.add(0, Messages.getString("ForeWiz_BaseflowConfig_None"));
        DefaultComboBoxModel<String> comboModel = new DefaultComboBoxModel<String>(
        		elementIds);
        baseflowCombo.setModel(comboModel);

        if (selected != null) {
            // Allow re-selection after model is updated
            baseflowCombo.setSelectedItem(selected);
            baseflowCombo.selectValue(selected);
        }

        // Select default if there is no selection
        if (baseflowCombo.getSelectedItem() == null) {
            baseflowCombo.setSelectedIndex(0);
            // Put in select model to match
            baseflowCombo.selectValue(((String) baseflowCombo
                    .getSelectedItem()));
        }
    }

    /**
     * Collects routing configurations and updates the routing choice
     * combo-box.
     */
    final void populateRoutingCombo() {
        // Same pattern as the other combos, but this one lists reach elements rather than
        // subbasins.
        String selected = null;
        if (routingCombo != null) {
            if (routingCombo.getModel() != null) {
                try {
                    selected = (String) routingCombo.getSelectedItem();
                } catch (ClassCastException ex) {
                    selected = null;
                }
            }
        }

        Vector<String> elementIds = new Vector<String>();

        BasinModel3 basinm = null;

        if (basinId != null) {
            basinm = project.getBasinProxy(basinId);
            BasinModel2 bmodel = basinm.acquireModel();
            for (ZoneConfiguration bgel : bmodel.getZoneConfigurations()) {
                // Reach elements only.
                if (bgel.getElementType().equals(ElementType.REACH)) {
                    elementIds.add(bgel.getName());
                }
            }
            basinm.release();
        }

        Collections.sort(elementIds, DataUtil.nameComparator());
        elementIds.add(0, Messages.getString("ForeWiz_RoutingConfig_None"));
        DefaultComboBoxModel<String> comboModel = new DefaultComboBoxModel<String>(
        		elementIds);
        routingCombo.setModel(comboModel);

        if (selected != null) {
            // Allow re-selection after model is updated
            routingCombo.setSelectedItem(selected);
            routingCombo.selectValue(selected);
        }

        // Select default if there is no selection
        if (routingCombo.getSelectedItem() == null) {
            routingCombo.setSelectedIndex(0);
            // Put in select model to match
            routingCombo.selectValue(((String) routingCombo
                    .getSelectedItem()));
        }
    }

    /**
     * Collects snow (precipitation) configurations and updates the snow choice
     * combo-box.
     */
    final void populateSnowCombo() {
        // Unlike the other populate methods, this one has no null guard, so snowCombo must already
        // exist. String.valueOf turns a missing selection into the text "null", which means
        // selected is never null here.
        String selected = String.valueOf(snowCombo.getSelectedItem());

        Vector<String> elementIds = new Vector<String>();

        BasinModel3 basinm = null;

        if (basinId != null) {
            basinm = project.getBasinProxy(basinId);
            BasinModel2 bmodel = basinm.acquireModel();
            // The release call sits in finally, so the basin model is released even if reading
            // zone configurations throws. A NullPointerException is logged, and any names already
            // collected are kept.
            try {
                for (ZoneConfiguration bgel : bmodel.getZoneConfigurations()) {
                    // Subbasins only
                    if (bgel.getElementType().equals(ElementType.SUBBASIN)) {
                        elementIds.add(bgel.getName());
                    }
                }
            } catch (NullPointerException ex) {
                LOGGER.warning(ex::getMessage);
            } finally {
                basinm.release();
            }
        }

        // List.sort with the same comparator as the other combos, then the "none" label goes in at
        // index 0.
        elementIds.sort(DataUtil.nameComparator());
        elementIds.add(0, Messages.getString("ForeWiz_SnowConfig_None"));
        DefaultComboBoxModel<String> comboModel = new DefaultComboBoxModel<String>(
        		elementIds);
        snowCombo.setModel(comboModel);

        if (selected != null) {
            // Allow re-selection after model is updated
            snowCombo.setSelectedItem(selected);
            snowCombo.selectValue(selected);
        }

        // Select default if there is no selection
        if (snowCombo.getSelectedItem() == null) {
            snowCombo.setSelectedIndex(0);
            // Put in select model to match
            snowCombo.selectValue(snowCombo
                    .getSelectedValue());
        }
    }

    /**
     * Creates a list of allowed running time intervals.
     */
    final void populateIntervalCombo() {
        // The 18 labels here must match exactly the labels parseMinutes recognises; a label added
        // here but not there would convert to 0 minutes.
        Vector<String> elementIds = new Vector<String>();

        elementIds.add(Messages.getString("ForecastAlt_1min"));
        elementIds.add(Messages.getString("ForecastAlt_2min"));
        elementIds.add(Messages.getString("ForecastAlt_3min"));
        elementIds.add(Messages.getString("ForecastAlt_4min"));
        elementIds.add(Messages.getString("ForecastAlt_5min"));
        elementIds.add(Messages.getString("ForecastAlt_6min"));
        elementIds.add(Messages.getString("ForecastAlt_10min"));
        elementIds.add(Messages.getString("ForecastAlt_15min"));
        elementIds.add(Messages.getString("ForecastAlt_20min"));
        elementIds.add(Messages.getString("ForecastAlt_30min"));
        elementIds.add(Messages.getString("ForecastAlt_1hr"));
        elementIds.add(Messages.getString("ForecastAlt_2hr"));
        elementIds.add(Messages.getString("ForecastAlt_3hr"));
        elementIds.add(Messages.getString("ForecastAlt_4hr"));
        elementIds.add(Messages.getString("ForecastAlt_6hr"));
        elementIds.add(Messages.getString("ForecastAlt_8hr"));
        elementIds.add(Messages.getString("ForecastAlt_12hr"));
        elementIds.add(Messages.getString("ForecastAlt_24hr"));
        DefaultComboBoxModel<String> comboModel = new DefaultComboBoxModel<String>(
        		elementIds);
        intervalCombo.setModel(comboModel);

        // The default interval is the 15-minute label, set in both the Swing selection and
        // selectValue.
        intervalCombo.setSelectedItem(Messages
                .getString("ForecastAlt_15min"));
        intervalCombo.selectValue(Messages.getString("ForecastAlt_15min"));
    }

    /**
     * Converts an interval label into its length in minutes; 0 if unknown.
     */
    private int parseMinutes(String interval) {
        // Compares the label against each localized message in turn and returns the first match.
        // For example, the text of "ForecastAlt_2hr" gives 120 and "ForecastAlt_24hr" gives 1440.
        // An unrecognised label returns 0, and a null label throws on the first compareTo.
        int minutes = 0;
        if (interval.compareTo(Messages.getString("ForecastAlt_1min")) == 0) {
            minutes = 1;
        } else if (interval.compareTo(Messages.getString("ForecastAlt_2min")) == 0) {
            minutes = 2;
        } else if (interval.compareTo(Messages.getString("ForecastAlt_3min")) == 0) {
            minutes = 3;
        } else if (interval.compareTo(Messages.getString("ForecastAlt_4min")) == 0) {
            minutes = 4;
        } else if (interval.compareTo(Messages.getString("ForecastAlt_5min")) == 0) {
            minutes = 5;
        } else if (interval.compareTo(Messages.getString("ForecastAlt_6min")) == 0) {
            minutes = 6;
        } else if (interval.compareTo(Messages.getString("ForecastAlt_10min")) == 0) {
            minutes = 10;
        } else if (interval.compareTo(Messages.getString("ForecastAlt_15min")) == 0) {
            minutes = 15;
        } else if (interval.compareTo(Messages.getString("ForecastAlt_20min")) == 0) {
            minutes = 20;
        } else if (interval.compareTo(Messages.getString("ForecastAlt_30min")) == 0) {
            minutes = 30;
        } else if (interval.compareTo(Messages.getString("ForecastAlt_1hr")) == 0) {
            minutes = 60;
        } else if (interval.compareTo(Messages.getString("ForecastAlt_2hr")) == 0) {
            minutes = 120;
        } else if (interval.compareTo(Messages.getString("ForecastAlt_3hr")) == 0) {
            minutes = 180;
        } else if (interval.compareTo(Messages.getString("ForecastAlt_4hr")) == 0) {
            minutes = 240;
        } else if (interval.compareTo(Messages.getString("ForecastAlt_6hr")) == 0) {
            minutes = 360;
        } else if (interval.compareTo(Messages.getString("ForecastAlt_8hr")) == 0) {
            minutes = 480;
        } else if (interval.compareTo(Messages.getString("ForecastAlt_12hr")) == 0) {
            minutes = 720;
        } else if (interval.compareTo(Messages.getString("ForecastAlt_24hr")) == 0) {
            minutes = 1440;
        }
        return minutes;
    }

    /**
     * Moves the wizard backwards one step.
     */
    final void goBack() {
        // The step is decremented before the checks, so each block below describes the step being
        // entered. Leaving step 3 lands in the step 2 block.
        step--;
        if (step == 0) {
            // Step 0 is the first card, so Back is disabled there.
            backButton.setEnabled(false);
            nextButton.setEnabled(true);
            this.setTitle(Messages.getString("ForeWizNameTitle"));
        }
        if (step == 1) {
            backButton.setEnabled(true);
            nextButton.setEnabled(true);
            this.setTitle(Messages.getString("ForeWizBasinTitle"));
        }
        if (step == 2) {
            backButton.setEnabled(true);
            nextButton.setEnabled(true);
            this.setTitle(Messages.getString("ForeWizMetTitle"));
        }
        // Whatever step is entered, the button reverts from the Finish label set on step 3 to
        // Next.
        nextButton.setText(Messages.getString("ForeWizNext"));
        nextButton.setToolTipText(Messages
                .getString("ForeWizNextTT"));
        // previous shows the card before the current one in container order, so the cards must be
        // added in step order, 0 to 3.
        cardLayout.previous(contentPane);
    }

    /**
     * Moves the wizard forward one step.
     */
    final void goNext() {
        // Leaving the basin or met step needs a selected row in its table.
        if ((step == 1 && basinTable.getSelectedRow() < 0) || (step == 2 && metTable.getSelectedRow() < 0)) {
            return;
        }
        // On step 3, pressing next builds and posts the task, and saveForecast closes the window.
        if (step == 3) {
            // Last step: create the forecast
            saveForecast();
        }
        // The step is incremented before the checks, so the blocks below set up the step being
        // entered.
        step++;
        if (step == 3) {
            this.setTitle(Messages.getString("ForeWizMiscTitle"));
            // The last step relabels Next as Finish, which goBack undoes.
            nextButton.setText(Messages.getString("ForeWizFinish"));
            nextButton.setToolTipText(Messages
                    .getString("ForeWizFinishTT"));
        }
        if (step == 2) {
            this.setTitle(Messages.getString("ForeWizMetTitle"));
            Object[] oparray = new Object[1];
            // The guard above ensures a basin row is selected when leaving step 1, so brow is at
            // least 0. The basin name is read from column 0.
            int brow = basinTable.getSelectedRow();
            oparray[0] = (String) basinTable.getModel().getValueAt(brow, 0);
            // The basin name fills the first placeholder of the meteorology info message shown in
            // infoArea.
            String infostr = MessageFormat.format(Messages
                    .getString("ForeWizMetInfo"), oparray);
            infoArea.setText(infostr);
            // basinId must be set before the populate calls below, because each of them reads it
            // to find the basin's elements.
            basinId = (String) oparray[0];
            // The combos are rebuilt each time step 2 is entered, so changing the basin on step 1
            // refreshes the lists, while selections that still exist are kept.
            populateLossCombo();
            populateTransformCombo();
            populateBaseflowCombo();
            populateRoutingCombo();
            populateSnowCombo();
        }
        if (step == 1) {
            this.setTitle(Messages.getString("ForeWizBasinTitle"));
        }
        // Back is enabled after every forward move, because any step after 0 can go back.
        backButton.setEnabled(true);
        cardLayout.next(contentPane);
    }

    /**
     * Closes the dialog and disposes the resources.
     */
    @Override
    public void releaseResources() {
        // The dialog manager is told first, so it is notified even if detaching fails.
        Hms.hmsDialogManager().forecastWizardClosed();
        try {
            // If the controller is already null, the NullPointerException is caught and ignored,
            // so a second call does nothing more.
            wizardController.detach();
            wizardController = null;
        } catch (NullPointerException npex) { // disposed
        }
    }

    /**
     * Creates a forecast and its components.
     */
    private void saveForecast() {
        // The task is constructed with the text of the name field.
        ForecastCreateTask task = new ForecastCreateTask(nameField.getText());
        int row;

        // The row indexes come from the tables' current selections; goNext checked both when
        // leaving steps 1 and 2.
        row = basinTable.getSelectedRow();
        // Column 0 of the selected basin row is passed to setName, and column 0 of the selected
        // meteorology row to setDescription.
        task.setName((String) basinTable.getModel().getValueAt(row, 0));
        row = metTable.getSelectedRow();
        task.setDescription((String) metTable.getModel().getValueAt(row, 0));
        // The interval label is converted to minutes for setDuration. An unknown label would give
        // 0.
        task.setDuration(parseMinutes((String) intervalCombo.getSelectedItem()));
        String partName = (String) this.lossCombo.getSelectedItem();
        // Each configuration setter is called only when its combo is not on its own "none" label.
        // Loss goes to setSourceId, transform to setModelPath, baseflow to setScenario and routing
        // to setDataFile.
        if (partName.compareTo(Messages
                .getString("ForeWiz_LossConfig_None")) != 0) {
            task.setSourceId(partName);
        }
        partName = (String) transformCombo.getSelectedItem();
        if (partName.compareTo(Messages
                .getString("ForeWiz_TransformConfig_None")) != 0) {
            task.setModelPath(partName);
        }
        partName = (String) baseflowCombo.getSelectedItem();
        if (partName.compareTo(Messages
                .getString("ForeWiz_BaseflowConfig_None")) != 0) {
            task.setScenario(partName);
        }
        partName = (String) routingCombo.getSelectedItem();
        if (partName.compareTo(Messages
                .getString("ForeWiz_RoutingConfig_None")) != 0) {
            task.setDataFile(partName);
        }
        // The snow selection goes through String.valueOf, as in populateSnowCombo, and anything
        // other than the "none" label is passed to setComment.
        partName = String.valueOf(snowCombo.getSelectedItem());
        if (partName.compareTo(Messages
                .getString("ForeWiz_SnowConfig_None")) != 0) {
            task.setComment(partName);
        }
        // The task is handed to the event bus and then the dialog closes, so the task receives the
        // values read above.
        EventBus.post(task);
        closeWindow();
    }
}
