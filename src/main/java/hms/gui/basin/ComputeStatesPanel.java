package hms.gui.basin;

import hec.heclib.util.HecTime;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.NodeType;
import hms.gui.DescriptionDialog;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.gui.explorer.ExplorerPanel;
import hms.model.Project;
import hms.model.ProjectObserver;
import hms.model.blend.Forecast;
import hms.model.data.DataFormats;
import hms.model.data.DataUtil;
import hms.model.project.ComputeBase;
import hms.model.project.RunProject;
import hms.model.project.SaveStateRatioSettings;
import hms.model.project.SaveTiming;
import hms.model.project.Snapshot;
import hms.util.FileUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
   Panel to handle states configuration for a compute.
         
 */
public class ComputeStatesPanel extends BasePanel implements ActionListener {

    /** The project associated with this panel. */
    Project project;

    /** The compute associated with this panel. */
    private RunProject compute;

    /** The forecast alternative associated with this panel. */
    private Forecast forecast;
        
    /** The GUI label that contains the compute name. */
    JLabel nameLabel;

    /** Combo box for selecting the start state. */
    ComboBox<String> startCombo;

    /** Combo box for selecting whether to save a state. */
    ComboBox<String> saveCombo;

    /** Text field for the name information for the state. */
    ValueField nameField;
        
    /** Text field for the detailed description of a state. */
    ValueField descriptionField;

    /** Button to open the description in a dialog. */
    private JButton descriptionButton;

    /** Combo box for selecting the timing option for saving a state. */
    ComboBox<String> saveTimingCombo;

    /** Text field for the date at which the state corresponds to. */
    ValueField saveDateField;

    /** Text field for the optional time at which the state corresponds to. */
    ValueField saveTimeField;

    /** Listener on the compute or forecast. */
    private DetachableListener computeListener;

    /** Listener on the save state settings. */
    private SaveStateListener saveStateListener;

    /** Listener on the project's snapshot album. */
    private AlbumListener albumListener;

    /** Observer for project loads. */
    private ProjectObserver projectObserver;

    /**
       Constructor
             
       @param project the owning project
       @param compute Compute source of states information
    */
    public ComputeStatesPanel(Project project, RunProject compute) {
                
        // Exactly one of compute and forecast is non-null for the panel's life; every branch below
        // picks its settings by testing compute first, then forecast.
        this.project = project;
        this.compute = compute;
        // Listeners are created before buildUi so model changes that arrive during construction
        // are not missed; release() detaches all four.
        computeListener = new DetachableListener(this, this, compute);
        saveStateListener = new SaveStateListener(this, this, compute.getSaveStateSettings());
        forecast = null;
        albumListener = new AlbumListener(this, this, project.snapshotAlbum());
        createEngineListener();
        buildUi();
    }

    /**
       Constructor
             
       @param project the owning project.
       @param forecast Forecast source of states information
    */
    public ComputeStatesPanel(Project project, Forecast forecast) {
                
        this.project = project;
        this.forecast = forecast;
        computeListener = new DetachableListener(this, this, forecast);
        saveStateListener = new SaveStateListener(this, this, forecast.getSaveStateSettings());
        compute = null;
        albumListener = new AlbumListener(this, this, project.snapshotAlbum());
        createEngineListener();
        buildUi();
    }

    /** 
        Allows this panel to watch the engine for project loading.
        Used to release this panel when a project is opened.
    */
    private void createEngineListener() {
        // Any project load releases this panel, even a reload of the same project, because the
        // panel holds references into the old project.
        projectObserver = new ProjectChangeListener(this, 
                                        Hms.hmsEngine());
    }
        
    /**
       @param computeNode the NodeType to check.
       @return whether the type is a run or forecast alternative and any widget was modified.
    */
    @Override
    public boolean needsSave(NodeType computeNode) {

        // Only run and forecast alternative nodes can use this panel; for any other type it
        // reports unavailable even when widgets were edited.
        if ((!computeNode.equals(NodeType.RUN)) &&
            (!computeNode.equals(NodeType.FORECAST_ALTERNATIVE)))
            return false;

        // Unavailable also when no widget is modified, so an untouched panel never triggers an
        // apply.
        if (!startCombo.isModified() && 
            !saveCombo.isModified() && 
            !nameField.isModified() && 
            !descriptionField.isModified() && 
            !saveTimingCombo.isModified() && 
            !saveDateField.isModified() && 
            !saveTimeField.isModified())
            return false;

        return true;
    }

    /**
       Clean up.
    */
    @Override
        public void dispose() {
                
        // Each listener is nulled after detaching so a second release() call is harmless.
        if (computeListener != null) {
            computeListener.detach();
            computeListener = null;
        }

        if (saveStateListener != null) {
            saveStateListener.detach();
            saveStateListener = null;
        }

        if (albumListener != null) {
            albumListener.detach();
            albumListener = null;
        }

        if (projectObserver != null) {
            projectObserver.detach();
            projectObserver = null;
        }

        // After this the panel must not touch the project; queued tasks check disposed and return
        // without acting.
        project = null;
        compute = null;
        disposed = true;
    }
        
    /**
       Construct the user interface for this panel.
    */
        public void buildUi() {

        // Set font for some labels.
        Font origFont = getFont();
        Font boldFont = new Font(origFont.getName(), Font.BOLD, 
                                 origFont.getSize());

        // Compute name tag.
        JLabel lab = new JLabel(Messages.getString("ComputeStates_Name_L")); //$NON-NLS-1$
        lab.setHorizontalTextPosition(SwingConstants.RIGHT);
        lab.setFont(boldFont);
        lab.setToolTipText(Messages.getString("ComputeStates_Name_TT")); //$NON-NLS-1$
        // If both compute and forecast were null, nameLabel would stay null and the next line
        // would throw.
        if (compute != null)
            nameLabel = new JLabel(compute.getName());
        else if (forecast != null)
            nameLabel = new JLabel(forecast.getName());
        nameLabel.setHorizontalAlignment(SwingConstants.LEADING);
        nameLabel.setFont(boldFont);
                
        // Create the GUI widgets.
        SaveStateRatioSettings setting = null;
        // setting is dereferenced below without a null check, so one of the two sources must be
        // present.
        if (compute != null)
            setting = compute.getSaveStateSettings();
        else if (forecast != null)
            setting = forecast.getSaveStateSettings();

        FormLabel lab1 = new FormLabel(Messages.getString("ComputeStates_Start_L"), false); //$NON-NLS-1$
        lab1.setToolTipText(Messages.getString("ComputeStates_Start_TT")); //$NON-NLS-1$
        startCombo = new ComboBox<String>(DataFormats.DateFormat.create());
        // Options must be loaded before syncStartSelection, or the stored start state cannot be
        // matched and None is selected instead.
        loadStartOptions();
        syncStartSelection(true);
        FormLabel lab2 = new FormLabel(Messages.getString("ComputeStates_SaveChoice_L"), false); //$NON-NLS-1$
        lab2.setToolTipText(Messages.getString("ComputeStates_SaveChoice_TT")); //$NON-NLS-1$
        Vector<String> vec = new Vector<String>();
        vec.add(Messages.getString("ComputeStates_SaveChoice_Yes")); //$NON-NLS-1$
        vec.add(Messages.getString("ComputeStates_SaveChoice_No")); //$NON-NLS-1$
        saveCombo = new ComboBox<String>(DataFormats.DateFormat.create());
        saveCombo.setModel(new DefaultComboBoxModel<String>(vec));
        syncSaveChoice(true);
        saveCombo.setActionCommand("save_states_yes_no"); //$NON-NLS-1$
        saveCombo.addActionListener(this);
        FormLabel lab2a = new FormLabel(Messages.getString("ComputeStates_SaveName_L"), true); //$NON-NLS-1$
        lab2a.setToolTipText(Messages.getString("ComputeStates_SaveName_TT")); //$NON-NLS-1$
        // An empty or null stored name becomes an empty field rather than null text.
        if (setting.getSaveStateName() != null && 
            setting.getSaveStateName().length() > 0)
            nameField = new ValueField(setting.getSaveStateName(), 
                                       DataFormats.ForecastDefaults.create());
        else
            nameField = new ValueField("", 
                                       DataFormats.ForecastDefaults.create());
        FormLabel lab2b = new FormLabel(Messages.getString("ComputeStates_SaveDesc_L")); //$NON-NLS-1$
        lab2b.setToolTipText(Messages.getString("ComputeStates_SaveDesc_TT")); //$NON-NLS-1$
        if (setting.getSaveStateDescription() != null &&
            setting.getSaveStateDescription().length() > 0)
            descriptionField = new ValueField(setting.getSaveStateDescription(),
                                              DataFormats.DescriptionFilter.create());
        else
            descriptionField = new ValueField("",
                                              DataFormats.DescriptionFilter.create());

        // The button is sized to the description field's height so it sits square beside it on the
        // same row.
        descriptionButton = new JButton(IconStore.getIcon("DIALOG_OpenEditor"));
        int maxVfHeight = (int)descriptionField.getMaximumSize().getHeight();
        int minVfHeight = (int)descriptionField.getMinimumSize().getHeight();
        int prefVfHeight = (int)descriptionField.getPreferredSize().getHeight();
        descriptionButton.setMaximumSize(new Dimension(maxVfHeight, maxVfHeight));
        descriptionButton.setMinimumSize(new Dimension(minVfHeight, minVfHeight));
        descriptionButton.setPreferredSize(new Dimension(prefVfHeight, prefVfHeight));
        int vfHeight = (int)descriptionField.getSize().getHeight();
        descriptionButton.setSize(vfHeight, vfHeight);
        descriptionButton.setToolTipText(Messages.getString("ComputeStates_SaveDesc_Button_TT"));
        descriptionButton.setActionCommand("description");
        descriptionButton.addActionListener(this);

        FormLabel lab2c = new FormLabel(Messages.getString("ComputeStates_SaveTiming_L"), false); //$NON-NLS-1$
        lab2c.setToolTipText(Messages.getString("ComputeStates_SaveTiming_TT")); //$NON-NLS-1$
        vec = new Vector<String>();
        // A run offers two timing choices; a forecast adds the forecast time choice between them.
        // syncSaveTiming falls back to Specified when the stored timing has no entry in the list.
        if (compute != null) {
            vec.add(Messages.getString("ComputeStates_SaveTiming_Specified")); //$NON-NLS-1$
            vec.add(Messages.getString("ComputeStates_SaveTiming_EndTime")); //$NON-NLS-1$
        }
        else if (forecast != null) {
            vec.add(Messages.getString("ComputeStates_SaveTiming_Specified")); //$NON-NLS-1$
            vec.add(Messages.getString("ComputeStates_SaveTiming_ForecastTime")); //$NON-NLS-1$
            vec.add(Messages.getString("ComputeStates_SaveTiming_EndTime")); //$NON-NLS-1$
        }
        saveTimingCombo = new ComboBox<String>(DataFormats.DateFormat.create());
        saveTimingCombo.setModel(new DefaultComboBoxModel<String>(vec));
        syncSaveTiming(true);
        saveTimingCombo.setActionCommand("save_states_timing"); //$NON-NLS-1$
        saveTimingCombo.addActionListener(this);

        HecTime ht = setting.getSaveStateTime();

        String dateStr = null;
        String timeStr = null;
        // When no save time is stored, dateStr and timeStr stay null rather than empty; an
        // undefined time gives empty strings.
        if (ht != null) {
            if (ht.isDefined()) {
                dateStr = DataUtil.formatDate(ht);
                timeStr = DataUtil.formatTime(ht);
            }
            if (dateStr == null)
                dateStr = "";
            if (timeStr == null)
                timeStr = "";
        }

        FormLabel lab3 = new FormLabel(Messages.getString("ComputeStates_SaveDate_L"), false); //$NON-NLS-1$
        lab3.setToolTipText(Messages.getString("ComputeStates_SaveDate_TT")); //$NON-NLS-1$
        saveDateField = new ValueField(dateStr, 
                                       DataFormats.DateTextFilter.create()); 

        FormLabel lab4 = new FormLabel(Messages.getString("ComputeStates_SaveTime_L"), false); //$NON-NLS-1$
        lab4.setToolTipText(Messages.getString("ComputeStates_SaveTime_TT")); //$NON-NLS-1$
        saveTimeField = new ValueField(timeStr, 
                                       DataFormats.DateTextFilter.create());
                
        // Layout this panel.
        TableLayout tlAssembly = new TableLayout(8, 3);

        tlAssembly.setRowWeight(0, .75);
        tlAssembly.setRowWeight(1, .5);
        tlAssembly.setRowWeight(2, 1.0);

        tlAssembly.setColumnAlignment(0, TableLayout.ALIGN_RIGHT);
        tlAssembly.setColumnAlignment(1, TableLayout.ALIGN_CENTER);
        tlAssembly.setColumnAlignment(2, TableLayout.ALIGN_FILL);
        tlAssembly.setRowAlignment(0, TableLayout.ALIGN_LEFT);
        tlAssembly.setRowAlignment(1, TableLayout.ALIGN_LEFT);
        tlAssembly.setRowAlignment(2, TableLayout.ALIGN_LEFT);
        tlAssembly.setRowAlignment(3, TableLayout.ALIGN_LEFT);
        tlAssembly.setRowAlignment(4, TableLayout.ALIGN_LEFT);
        tlAssembly.setRowAlignment(5, TableLayout.ALIGN_LEFT);
        tlAssembly.setRowAlignment(6, TableLayout.ALIGN_LEFT);
        tlAssembly.setRowAlignment(7, TableLayout.ALIGN_LEFT);

        tlAssembly.setInsets(12, 4, 4, 4);
        tlAssembly.setRowGap(2);
        tlAssembly.setColumnGap(4);
            
        tlAssembly.setCellAlignment(0, 0, TableLayout.ALIGN_TOP);
        tlAssembly.setCellAlignment(1, 0, TableLayout.ALIGN_TOP);
        tlAssembly.setCellAlignment(2, 0, TableLayout.ALIGN_TOP);
        tlAssembly.setCellAlignment(3, 0, TableLayout.ALIGN_TOP);
        tlAssembly.setCellAlignment(4, 0, TableLayout.ALIGN_TOP);
        tlAssembly.setCellAlignment(5, 0, TableLayout.ALIGN_TOP);
        tlAssembly.setCellAlignment(6, 0, TableLayout.ALIGN_TOP);
        tlAssembly.setCellAlignment(7, 0, TableLayout.ALIGN_TOP);
        tlAssembly.setCellFill(0, 0, TableLayout.ALIGN_TOP);
        tlAssembly.setColumnWeight(0, 0.);
        tlAssembly.setColumnWeight(1, 1.);
        tlAssembly.setColumnWeight(2, 0.);
            
        setLayout(tlAssembly);
        add(lab);
        add(nameLabel);
        add(createFiller());
        add(lab1);
        add(startCombo);
        add(createFiller());
        add(lab2);
        add(saveCombo);
        add(createFiller());
        add(lab2a);
        add(nameField);
        add(createFiller());
        add(lab2b);
        add(descriptionField);
        add(descriptionButton);
        add(lab2c);
        add(saveTimingCombo);
        add(createFiller());
        add(lab3);
        add(saveDateField);
        add(createFiller());
        add(lab4);
        add(saveTimeField);
        add(createFiller());
                
        // Enabling runs last because it reads the selections made by the sync calls above.
        updateEnabledState(true);
    }

    /** 
        Set the enabled state of the widgets based on save states configuration.
        @param now true if updated state NOW; otherwise, asynchronous call to set state.
    */
    private void updateEnabledState(final boolean now) {

        // The synchronous path must run on the event thread; the other path reads the permission
        // now and defers the widget changes.
        if (now) {
            if (disposed)
                return;

            // With no run manager, or when saving is not permitted, every widget is disabled
            // whatever the selections are.
            if ((project.getRunManager() == null) || (!project.getRunManager().savePermitted())) {

                startCombo.setEnabled(false);
                saveCombo.setEnabled(false);
                nameField.setEnabled(false);
                descriptionField.setEnabled(false);
                saveTimingCombo.setEnabled(false);
                saveDateField.setEnabled(false);
                saveTimeField.setEnabled(false);

                return;
            }

            // Two entries are needed before a choice exists: the None entry plus at least one
            // snapshot.
            if (startCombo.getModel().getSize() < 2)
                startCombo.setEnabled(false);
            else
                startCombo.setEnabled(true);
            saveCombo.setEnabled(true);
            if (((String)saveCombo.getSelectedItem()).
                equals(Messages.getString("ComputeStates_SaveChoice_No"))) { //$NON-NLS-1$
                nameField.setEnabled(false);
                descriptionField.setEnabled(false);
                saveTimingCombo.setEnabled(false);
                saveDateField.setEnabled(false);
                saveTimeField.setEnabled(false);
            }
            else {
                nameField.setEnabled(true);
                descriptionField.setEnabled(true);
                saveTimingCombo.setEnabled(true);
                if (((String)saveTimingCombo.getSelectedItem()).
                    equals(Messages.getString("ComputeStates_SaveTiming_Specified"))) { //$NON-NLS-1$
                    saveDateField.setEnabled(true);
                    saveTimeField.setEnabled(true);
                }
                else {
                    saveDateField.setEnabled(false);
                    saveTimeField.setEnabled(false);
                }
            }
        }
        else {
            // As in the synchronous path, a missing run manager means saving is not permitted.
            boolean permitted = (project.getRunManager() != null) && project.getRunManager().savePermitted();
            SwingUtilities.invokeLater(new ApplyEnabledStateTask(this, permitted));
        }
    }

    /**
       Load the start state options for the project.
    */
    @SuppressWarnings("unchecked")
    private void loadStartOptions() {

        List<Snapshot> snaps = null;
        try {
            // A null album or snapshot list is swallowed, leaving the combo with its empty model
            // and no None entry.
            snaps = project.snapshotAlbum().getSnapshots();
            Vector<String> vec = new Vector<String>();
            for (Snapshot s : snaps) 
                vec.add(s.getName());
            // Names are sorted with the date comparator, then None is put at index 0 so it always
            // stays first.
            Collections.sort(vec, DataUtil.getCollator());
            vec.add(0, Messages.getString("ComputeStates_Start_None")); //$NON-NLS-1$
            startCombo.setModel(new DefaultComboBoxModel<String>(vec));
        } catch (NullPointerException ex) { }
    }

    /**
       Reloads the start state options from the project's snapshots on the
       AWT event thread.  If the selected start option is no longer one of
       the options, the drop-down is set back to the none option; it is
       then enabled when it offers a state.
    */
    final void refreshStartOptions() { 
        SwingUtilities.invokeLater(new RefreshStartOptionsTask(this));
        updateEnabledState(false);
    }

    /**
       Sync the start selection with the data in the compute.
       @param now true if updated state NOW; otherwise, asynchronous call to set state.
    */
    final void syncStartSelection(boolean now) { 
        if (now) {
            SaveStateRatioSettings setting = null;
            if (compute != null)
                setting = compute.getSaveStateSettings();
            else if (forecast != null)
                setting = forecast.getSaveStateSettings();
            boolean found = setting.hasStartState();
            String startState = setting.getStartStateName();
            if (found) {
                // The combo is set through both the standard selection and setOriginalValue; if the
                // stored name is no longer a snapshot, selection falls back to None.
                startCombo.setSelectedItem(startState);
                startCombo.setOriginalValue(startState);
                if (startCombo.getSelectedItem() == null) {
                    startCombo.setSelectedItem(Messages.getString("ComputeStates_Start_None"));
                    startCombo.setOriginalValue(Messages.getString("ComputeStates_Start_None"));
                }
            }
            else {
                startCombo.setSelectedItem(Messages.getString("ComputeStates_Start_None"));
                startCombo.setOriginalValue(Messages.getString("ComputeStates_Start_None"));
            }
        }
        else {
            SaveStateRatioSettings setting = null;
            if (compute != null)
                setting = compute.getSaveStateSettings();
            else if (forecast != null)
                setting = forecast.getSaveStateSettings();
            boolean found = setting.hasStartState();
            String startState = setting.getStartStateName();
            SwingUtilities.invokeLater(new SyncStartSelectionTask(this, found, startState));
        }
    }

    /**
       Sync the save choice with the data in the compute.
       @param now true if updated NOW; otherwise, asynchronous update.
    */
    final void syncSaveChoice(boolean now) { 
        if (now) {
            SaveStateRatioSettings setting = null;
            if (compute != null)
                setting = compute.getSaveStateSettings();
            else if (forecast != null)
                setting = forecast.getSaveStateSettings();
            SaveTiming saveTiming = setting.getSaveStateType();
            // UNSPECIFIED and NONE both show as No; every other timing shows as Yes.
            if (saveTiming.equals(SaveTiming.UNSPECIFIED) || 
                saveTiming.equals(SaveTiming.NONE)) {
                saveCombo.setSelectedItem(Messages.getString("ComputeStates_SaveChoice_No")); //$NON-NLS-1$
                saveCombo.setOriginalValue(Messages.getString("ComputeStates_SaveChoice_No")); //$NON-NLS-1$
            }
            else {
                saveCombo.setSelectedItem(Messages.getString("ComputeStates_SaveChoice_Yes")); //$NON-NLS-1$
                saveCombo.setOriginalValue(Messages.getString("ComputeStates_SaveChoice_Yes")); //$NON-NLS-1$
            }
        }
        else {
            SaveStateRatioSettings setting = null;
            if (compute != null)
                setting = compute.getSaveStateSettings();
            else if (forecast != null)
                setting = forecast.getSaveStateSettings();
            SaveTiming saveTiming = setting.getSaveStateType();
            SwingUtilities.invokeLater(new SyncSaveChoiceTask(this, saveTiming));
        }
    }

    /**
       Sync the save timing with the data in the compute.
       @param now true if updated NOW; otherwise, asynchronous update.
    */
    final void syncSaveTiming(boolean now) { 
        if (now) {
            SaveStateRatioSettings rs = null;
            if (compute != null)
                rs = compute.getSaveStateSettings();
            else if (forecast != null)
                rs = forecast.getSaveStateSettings();
            SaveTiming timing = rs.getSaveStateType();
            if (timing.equals(SaveTiming.AT_END_TIME)) {
                saveTimingCombo.setSelectedItem(Messages.getString("ComputeStates_SaveTiming_EndTime")); //$NON-NLS-1$
                saveTimingCombo.setOriginalValue(Messages.getString("ComputeStates_SaveTiming_EndTime")); //$NON-NLS-1$
            }
            else if (timing.equals(SaveTiming.AT_FORECAST_TIME)) {
                saveTimingCombo.setSelectedItem(Messages.getString("ComputeStates_SaveTiming_ForecastTime")); //$NON-NLS-1$
                saveTimingCombo.setOriginalValue(Messages.getString("ComputeStates_SaveTiming_ForecastTime")); //$NON-NLS-1$
            }
            else if (timing.equals(SaveTiming.AT_SPECIFIED_TIME)) {
                saveTimingCombo.setSelectedItem(Messages.getString("ComputeStates_SaveTiming_Specified")); //$NON-NLS-1$
                saveTimingCombo.setOriginalValue(Messages.getString("ComputeStates_SaveTiming_Specified")); //$NON-NLS-1$
            }
            // Specified is the default when the stored timing has no matching entry, for example a
            // forecast timing on a run.
            if (saveTimingCombo.getSelectedItem() == null) {
                saveTimingCombo.setSelectedItem(Messages.getString("ComputeStates_SaveTiming_Specified")); //$NON-NLS-1$
                saveTimingCombo.setOriginalValue(Messages.getString("ComputeStates_SaveTiming_Specified")); //$NON-NLS-1$
            }
        }
        else {
            SaveStateRatioSettings rs = null;
            if (compute != null)
                rs = compute.getSaveStateSettings();
            else if (forecast != null)
                rs = forecast.getSaveStateSettings();
            SaveTiming timing = rs.getSaveStateType();
            SwingUtilities.invokeLater(new TimingSelectionTask(this, timing));
        }
    }

    /**
       Update the state name field into the UI.
    */
    protected void updateNameField() {
                
        SaveStateRatioSettings setting = null;
        if (compute != null)
            setting = compute.getSaveStateSettings();
        else if (forecast != null)
            setting = forecast.getSaveStateSettings();
        String name = setting.getSaveStateName();
        // The name is read now; the field is set later on the event thread.
        SwingUtilities.invokeLater(new LabelUpdateTask2(this, name));
    }

    /**
       Update the description field into the UI.
    */
    protected void updateDescriptionField() {

        SaveStateRatioSettings setting = null;
        if (compute != null)
            setting = compute.getSaveStateSettings();
        else if (forecast != null)
            setting = forecast.getSaveStateSettings();
        String description = setting.getSaveStateDescription();
        SwingUtilities.invokeLater(new TitleUpdateTask(this, description));
    }

    /**
       Update the date and time fields into the UI.
    */
    protected void updateDateTimeFields() {
                
        SaveStateRatioSettings setting = null;
        if (compute != null)
            setting = compute.getSaveStateSettings();
        else if (forecast != null)
            setting = forecast.getSaveStateSettings();
        HecTime ht = setting.getSaveStateTime();

        String dateStr = null;
        String timeStr = null;
        // A null time passes null strings to the task, while an undefined time passes empty
        // strings.
        if (ht != null) {
            if (ht.isDefined()) {
                dateStr = DataUtil.formatDate(ht);
                timeStr = DataUtil.formatTime(ht);
            }
            if (dateStr == null)
                dateStr = "";
            if (timeStr == null)
                timeStr = "";
        }
        SwingUtilities.invokeLater(new PairUpdateTask(this, dateStr, timeStr));
    }

    /**
       Apply whatever changes are on the GUI immediately. 
       Call into the model to store the data.
             
       @return true if the change was acceptable
    */
    @SuppressWarnings("All")
    @Override
        public boolean apply() {
                
        // The settings listener is detached while the model is written so the writes do not echo
        // back as refreshes that overwrite the widgets; it is reattached before returning.
        if (saveStateListener != null) {
            saveStateListener.detach();
            saveStateListener = null;
        }
                
        ComputeBase basin;
        SaveStateRatioSettings rs;
        if (compute != null) {
            basin = compute;
            rs = compute.getSaveStateSettings();
        }
        else if (forecast != null) {
            basin = forecast;
            rs = forecast.getSaveStateSettings();
        }
        else
            return true; // Should have valid basin or forecast

        // The stored None value is an empty string, so it is mapped to the None label before
        // comparing.
        String state = rs.getStartStateName();
        if (state.length() == 0)
            state = Messages.getString("ComputeStates_Start_None"); //$NON-NLS-1$
        String newstate = String.valueOf(startCombo.getSelectedItem());
        if (!state.equals(newstate))
            basin.setModifiedNow();

        if (newstate.compareTo(Messages.getString("ComputeStates_Start_None")) == 0) { //$NON-NLS-1$
            rs.setStartStateName(""); //$NON-NLS-1$
        }
        else {
            rs.setStartStateName(newstate);
        }

        SaveTiming timing = rs.getSaveStateType();
        // Here the stored type, shown as its Yes/No label, and the other save widgets decide
        // whether the basin is marked modified.
        String ts = (timing.equals(SaveTiming.UNSPECIFIED) || timing.equals(SaveTiming.NONE)) ?
            Messages.getString("ComputeStates_SaveChoice_No") : //$NON-NLS-1$
            Messages.getString("ComputeStates_SaveChoice_Yes"); //$NON-NLS-1$
        String sit = String.valueOf(saveCombo.getSelectedItem());
        if (!ts.equals(sit) || saveTimingCombo.isModified() || nameField.isModified() ||
            descriptionField.isModified() || saveDateField.isModified() || saveTimeField.isModified())
            basin.setModifiedNow();
        // Choosing No keeps the stored name, description and time; only the type becomes NONE.
        if (sit.compareTo(Messages.getString("ComputeStates_SaveChoice_No")) == 0) { //$NON-NLS-1$
            rs.setSaveStateType(SaveTiming.NONE);
        }
        else {
            // First, need to adjust the save state type/timing.
            String current = String.valueOf(saveTimingCombo.getSelectedItem());
            if (current.equals(Messages.getString("ComputeStates_SaveTiming_EndTime"))) { //$NON-NLS-1$
                rs.setSaveStateType(SaveTiming.AT_END_TIME);
            }
            else if (current.equals(Messages.getString("ComputeStates_SaveTiming_ForecastTime"))) { //$NON-NLS-1$
                rs.setSaveStateType(SaveTiming.AT_FORECAST_TIME);
            }
            else if (current.equals(Messages.getString("ComputeStates_SaveTiming_Specified"))) { //$NON-NLS-1$
                rs.setSaveStateType(SaveTiming.AT_SPECIFIED_TIME);
                // The date and time text are joined as "date, time" before parsing; the time is
                // written only for the Specified choice.
                String text = FileUtil.normalize(saveDateField.getText()) + ", " + //$NON-NLS-1$
                    saveTimeField.getText();
                rs.setSaveStateTime(DataUtil.parseDateTime(text));
            }

            // Now, continue with other settings.
            rs.setSaveStateName(nameField.getText());
            rs.setSaveStateDescription(descriptionField.getText());
        }
                
        // A new listener is attached to the settings object that was just written.
        saveStateListener = new SaveStateListener(this, this, rs);
                
        return true;
    }
        
    /**
       Set the text of the label that shows the compute name.

       @param text the text to be set in the label over the 
       compute's name.
    */
    public void setLabelText(final String text) {
        SwingUtilities.invokeLater(new SetLabelTextTask2(this, text));
    }
        
    /**
       Force reloading of the content for this screen item.
    */
    @Override
    public void reload() {

        // Each step reads the model now and queues its widget update, so the updates run in this
        // order on the event thread.
        syncStartSelection(false);
        syncSaveChoice(false);
        updateNameField();
        updateDescriptionField();
        syncSaveTiming(false);
        updateDateTimeFields();
    }

    /**
       Handles actions driven by this panel.
       @param e the action event.
    */
    @Override
    public void actionPerformed(ActionEvent e) {

        String command = e.getActionCommand();

        // Both combo changes only recompute which widgets are enabled; the model changes only on
        // apply().
        if (command.compareTo("save_states_yes_no") == 0) { //$NON-NLS-1$
            updateEnabledState(true);
        }
        else if (command.compareTo("save_states_timing") == 0) { //$NON-NLS-1$
            updateEnabledState(true);
        }
        else if (command.compareTo("description") == 0) { //$NON-NLS-1$

            DescriptionDialog dlg = null;
            // The panel sits four levels below either the explorer panel or a standalone JPanel;
            // the dialog parent depends on which one it is.
            Component comp = getParent().getParent().getParent().getParent();
            String compName = "";
            if (compute != null)
                compName = compute.getName();
            else if (forecast != null)
                compName = forecast.getName();
            if (comp instanceof ExplorerPanel) {
                dlg = new DescriptionDialog(Hms.hmsFrame(),
                                            descriptionField, compName, 
                                            Messages.getString("ComputeStates_SaveDesc_Title"));
            }
            else if (comp instanceof JPanel) {
                // In the standalone case the frame is taken to be three levels above that panel.
                Frame frame = (Frame)comp.getParent().getParent().getParent();
                dlg = new DescriptionDialog(frame, descriptionField, 
                                            compName, 
                                            Messages.getString("ComputeStates_SaveDesc_Title"));
            }
            // If neither container matched, dlg is null and the dialog is skipped without any
            // message.
            try {
                dlg.build();
                dlg.display(true);
            } catch (NullPointerException npe) { }
        }
    }
}
