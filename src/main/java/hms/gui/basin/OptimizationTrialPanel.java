/*
 * Shows one optimization trial's settings from a TrialProject in an editable form and writes them
 * back to the model when apply is called. initComponents reads the model once to fill text fields
 * and combo boxes, places them in a TableLayout, and routes button clicks to actionPerformed by
 * action command. Each load or update method with now set to false reads the model on the calling
 * thread and queues a small task with SwingUtilities.invokeLater; with now set to true it sets the
 * widgets directly. apply detaches the model listener, copies every field into the model, and then
 * attaches a fresh listener. Editing is allowed only while the project's Monte Carlo manager
 * permits saving.
 */
package hms.gui.basin;

import hec.heclib.util.HecTime;

import hms.Hms;
import hms.NodeType;
import hms.gui.ChooserDialog;
import hms.gui.DescriptionDialog;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.ExtensionFileFilter;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.gui.explorer.ExplorerPanel;
import hms.gui.results.outputcontrols.OutputControlsDialog;
import hms.IconStore;
import hms.Messages;
import hms.model.Project;
import hms.model.basin.BasinModel3;
import hms.model.data.DataFormats;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.MetProxy;
import hms.model.optimization.TrialProject;
import hms.model.project.OutputControlMode;
import hms.util.FileUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * A panel for an optimization trial's name, description, output file, output
 * control, basin model, meteorologic model, time window and interval.
 */
public class OptimizationTrialPanel extends BasePanel implements
		ActionListener {

	/**
	 * Supplies the basin and met name lists, the proxy lists for the chooser dialogs and the
	 * save-permission check; dispose sets it to null.
	 */
	protected Project project;
	/**
	 * Read to fill the widgets and written by apply and by the output control item listener;
	 * dispose sets it to null.
	 */
	protected TrialProject trialModel;

	/**
	 * Holds the trial name, read once at construction; it is also the title passed to the
	 * description dialog.
	 */
	JLabel nameLabel;
	ValueField descriptionField;
	JButton descriptionButton;

    // BEGIN: Output Control Fields
	protected ComboBox<String> outputControlBox;	
    /**
     * Enabled only while saving is permitted and the output control box shows the SELECTED mode,
     * as set by updateCustomOutputButton.
     */
    protected JButton customOutputButton; 
    // END OUtput Control fields

    ComboBox<String> basinBox;
    /**
     * Opens the basin chooser; setFieldsEnabled keeps it disabled when the basin box holds only
     * the none entry.
     */
    JButton basinButton;

    /**
     * Its first entry is always the none label that populateMetList inserts at index 0.
     */
    ComboBox<String> metBox;
    JButton metButton;
    /**
     * Filled from the model or from the file chooser; apply copies its text to the model as it
     * stands.
     */
    ValueField outputFileField;
    JButton outputFileButton;

    /**
     * apply joins the start date and start time text as "date, time" and parses the result into
     * one HecTime.
     */
    ValueField startDateField;
    ValueField startTimeField;
    ValueField endDateField;
    ValueField endTimeField;
    /**
     * Holds eighteen fixed labels from one minute to twenty-four hours; each position must match
     * the index that loadInterval selects for the same minute count.
     */
    ComboBox<String> intervalBox;

	/**
	 * Created with this panel as both argument and listener; dispose releases it.
	 */
	private TrialProjectWatcher projectListener;

	/**
	 * Released at the start of apply and recreated at its end, and released again by dispose.
	 */
	private TrialModelListener modelListener;

	/**
	 * Constructor.
	 * 
	 * @param project
	 *            the project
	 * @param trialModel
	 *            the optimization trial shown in this panel
	 */
	public OptimizationTrialPanel(Project project, TrialProject trialModel) {

		this.project = project;
        projectListener = new TrialProjectWatcher(this, this.project, this);

		this.trialModel = trialModel;
		modelListener = new TrialModelListener(this, this.trialModel, this);

		// Runs last because it reads both project and trialModel to fill the widgets, so both
		// fields must already be set.
		initComponents();
	}

	/**
	 * Reports unsaved edits only for the OPTIMIZATION_TRIAL node type; any other type returns
	 * false even when fields have changed.
	 */
	@Override
	public boolean needsSave(NodeType nodeType) {
		if (nodeType.equals(NodeType.OPTIMIZATION_TRIAL)) 
		{
			// A single modified field or box is enough; nameLabel is not checked because the panel
			// offers no way to edit it.
			if (descriptionField.isModified() || outputFileField.isModified()
					|| basinBox.isModified() || metBox.isModified() ||
					startDateField.isModified() || startTimeField.isModified() || 
					endDateField.isModified() || endTimeField.isModified() ||
					intervalBox.isModified() || outputControlBox.isModified()) 
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public void dispose() {
		// Each listener is released and set to null, so a second call to dispose skips it.
		if (projectListener != null) {
			projectListener.dispose();
			projectListener = null;
		}
		if (modelListener != null) {
			modelListener.dispose();
			modelListener = null;
		}

		// Later callbacks that reach these references throw NullPointerException, which reload and
		// the list-populating methods catch.
		project = null;
		trialModel = null;

		disposed = true;
	}

	/**
	 * initComponents
	 */
	public void initComponents() {

		Font boldFont;
		// The bold font keeps the current font's name and size and changes only the style; it is
		// used for the name title and the name label.
		Font currentFont = getFont();

		boldFont = new Font(currentFont.getName(), Font.BOLD, currentFont
				.getSize());

		JLabel nameTitle = new JLabel(Messages.getString("OptimizationTrial_Name_L"));
		nameTitle.setHorizontalTextPosition(SwingConstants.RIGHT);
		nameTitle.setFont(boldFont);
		nameTitle.setToolTipText(Messages.getString("OptimizationTrial_Name_TT"));
	
		// The name is read only here, so reload does not refresh it.
		nameLabel = new JLabel(trialModel.getName());
		nameLabel.setHorizontalAlignment(SwingConstants.LEADING);
        nameLabel.setFont(boldFont);

		JLabel descriptionTitle = new JLabel(Messages.getString("OptimizationTrial_Desc_L"));
		descriptionTitle.setHorizontalTextPosition(SwingConstants.RIGHT);
		descriptionTitle.setToolTipText(Messages.getString("OptimizationTrial_Desc_TT"));
		// A null description and an empty one both produce an empty field.
		if (trialModel.getDescription() != null && trialModel.getDescription().length() > 0) {
			descriptionField = new ValueField(trialModel.getDescription(), DataFormats
					.DESCRIPTION.getFilter());
	    } else {
			descriptionField = new ValueField("", DataFormats
					.DESCRIPTION.getFilter());
		}
	
		descriptionButton = new JButton(IconStore
				.getIcon("DIALOG_OpenEditor"));
		// Each side button is made square, with its maximum, minimum and preferred sides equal to
		// the matching heights of the field beside it; the output file, output control, basin and
		// met buttons repeat this pattern.
		int newSize = (int) descriptionField.getMaximumSize().getHeight();
		int newMinSize = (int) descriptionField.getMinimumSize().getHeight();
		int newPreferredSize = (int) descriptionField.getPreferredSize()
				.getHeight();
		descriptionButton.setMaximumSize(new Dimension(newSize, newSize));
		descriptionButton.setMinimumSize(new Dimension(newMinSize, newMinSize));
		descriptionButton.setPreferredSize(new Dimension(newPreferredSize,
				newPreferredSize));
		int size = (int) descriptionField.getSize().getHeight();
		descriptionButton.setSize(size, size);
		descriptionButton.setToolTipText(Messages
				.getString("OptimizationTrial_Desc_Button_TT"));
		// actionPerformed routes this command to the branch that opens the description dialog.
		descriptionButton.setActionCommand("description");
		descriptionButton.addActionListener(this);
        
        
		JLabel outputTitle = new JLabel(Messages.getString("OptimizationTrial_Output_L"));
		outputTitle.setHorizontalTextPosition(SwingConstants.RIGHT);
		outputTitle.setToolTipText(Messages.getString("OptimizationTrial_Output_TT"));
		// A null or empty output file path leaves the field blank.
		if (trialModel.getOutputFile() != null && trialModel.getOutputFile().length() > 0) {
			outputFileField = new ValueField(trialModel.getOutputFile(),
					DataFormats.OUTPUT_FILE.getFilter());
		} else {
			outputFileField = new ValueField("", DataFormats
					.OUTPUT_FILE.getFilter());
		}
		outputFileButton = new JButton(IconStore
				.getIcon("DIALOG_OpenFile"));
		int outputMinSize = (int) outputFileField.getMinimumSize().getHeight();
		int outputSize = (int) outputFileField.getMaximumSize().getHeight();
		int outputPreferredSize = (int) outputFileField.getPreferredSize().getHeight();
		outputFileButton.setMinimumSize(new Dimension(outputMinSize,
				outputMinSize));
		outputFileButton.setMaximumSize(new Dimension(outputSize, outputSize));
		outputFileButton.setPreferredSize(new Dimension(outputPreferredSize,
				outputPreferredSize));
		int outputbuttonSize = (int) outputFileField.getSize().getHeight();
		outputFileButton.setSize(outputbuttonSize, outputbuttonSize);
		outputFileButton.setToolTipText(Messages
				.getString("OptimizationTrial_Output_Button_TT"));
		// This command opens a file chooser limited to files ending in .dss.
		outputFileButton.setActionCommand("DssFile");
		outputFileButton.addActionListener(this);

		// BEGIN Output Control Section
		JLabel outputControlTitle = new JLabel(Messages.getString("Run_OutputControl_L"));
		outputControlTitle.setHorizontalTextPosition(SwingConstants.RIGHT);
		outputControlTitle.setToolTipText(Messages.getString("Run_OutputControl_TT"));
		outputControlBox = new ComboBox<String>(3);
		
        // The three modes are added in the order MINIMUM, ALL, SELECTED, so index 0 used by
        // loadOutputControl for a null mode is MINIMUM.
        outputControlBox.addItem(OutputControlMode.MINIMUM.getDisplayName());
        outputControlBox.addItem(OutputControlMode.ALL.getDisplayName());
        outputControlBox.addItem(OutputControlMode.SELECTED.getDisplayName());
        
        // The selection is made before the item listener is added below, so this initial choice
        // does not write back to the model or call setFieldsEnabled.
        loadOutputControl(true);
        // Records the model's current mode as the box's original value; apply later compares
        // against it through isModified.
        outputControlBox.setOriginalValue(trialModel.getOutputControl().getDisplayName());
		customOutputButton = new JButton(IconStore
				.getIcon("DIALOG_CustomOutputControl"));
		int ctrlMinSize = (int) outputControlBox.getMinimumSize().getHeight();
		int ctrlMaxSize = (int) outputControlBox.getMaximumSize().getHeight();
		int ctrlPrferredSize = (int) outputControlBox.getPreferredSize().getHeight();
		customOutputButton.setMinimumSize(new Dimension(ctrlMinSize,
				ctrlMinSize));
		customOutputButton.setMaximumSize(new Dimension(ctrlMaxSize, ctrlMaxSize));
		customOutputButton.setPreferredSize(new Dimension(ctrlPrferredSize,
				ctrlPrferredSize));
		int ctrlSize = (int) outputControlBox.getSize().getHeight();
		customOutputButton.setSize(ctrlSize, ctrlSize);
		customOutputButton.setToolTipText(Messages
				.getString("Run_OutputControl_Button_TT"));
		// actionPerformed opens the custom output controls dialog for this command.
		customOutputButton.setActionCommand("customOutput");
		customOutputButton.addActionListener(this);

		// Any selection change made after this point, whether by the user or by code, reaches this
		// listener. A JComboBox fires one event for the deselected item and one for the selected
		// item, so the body runs twice per change, and both runs read the current selection.
		outputControlBox.addItemListener((ItemEvent e) -> {

			// Re-running setFieldsEnabled refreshes the custom output button, which is enabled
			// only for the SELECTED mode.
			setFieldsEnabled(true);
			
			String selectedMode = (String)outputControlBox.getSelectedItem();
	        // The mode is written to the model at once, before apply runs; apply sets it again
	        // from the same box.
	        trialModel.setOutputControl(OutputControlMode.fromDisplayName(selectedMode));	        
		});		
		// END Output Control Section

		FormLabel basinTitle = new FormLabel(Messages.getString("OptimizationTrial_Basin_L"), true);
		basinTitle.setToolTipText(Messages.getString("OptimizationTrial_Basin_TT"));
		basinBox = new ComboBox<String>(DataFormats.ITEM.getFilter());
		// The list must be built before loadBasin runs, because loadBasin selects the model's
		// basin name among these entries.
		populateBasinList();
		loadBasin(true);
		basinButton = new JButton(IconStore
				.getIcon("DIALOG_BasinChooser"));
		int basinMaxSize = (int) basinBox.getMaximumSize().getHeight();
		int basinMinSize = (int) basinBox.getMinimumSize().getHeight();
		int basinPreferredSize = (int) basinBox.getPreferredSize().getHeight();
		basinButton
				.setMaximumSize(new Dimension(basinMaxSize, basinMaxSize));
		basinButton
				.setMinimumSize(new Dimension(basinMinSize, basinMinSize));
		basinButton.setPreferredSize(new Dimension(basinPreferredSize,
				basinPreferredSize));
		int basinbuttonSize = (int) basinBox.getSize().getHeight();
		basinButton.setSize(basinbuttonSize, basinbuttonSize);
		basinButton.setToolTipText(Messages.getString("OptimizationTrial_Basin_Button_TT"));
		basinButton.setActionCommand("basin");
		basinButton.addActionListener(this);
        
		FormLabel metTitle = new FormLabel(Messages.getString("OptimizationTrial_Met_L"), true);
		metTitle.setToolTipText(Messages.getString("OptimizationTrial_Met_TT"));
		metBox = new ComboBox<String>(DataFormats.ITEM.getFilter());
		populateMetList();
		// The met list is built and then the model's met name is selected, in the same order as
		// for the basin box.
		loadMet(true);
		metButton = new JButton(IconStore
				.getIcon("DIALOG_MetChooser"));
		int metMaxSize = (int) metBox.getMaximumSize().getHeight();
		int metMinSize = (int) metBox.getMinimumSize().getHeight();
		int metPreferredSize = (int) metBox.getPreferredSize().getHeight();
		metButton.setMaximumSize(new Dimension(metMaxSize, metMaxSize));
		metButton.setMinimumSize(new Dimension(metMinSize, metMinSize));
		metButton.setPreferredSize(new Dimension(metPreferredSize,
				metPreferredSize));
		int metbuttonSize = (int) metBox.getSize().getHeight();
		metButton.setSize(metbuttonSize, metbuttonSize);
		metButton.setToolTipText(Messages.getString("OptimizationTrial_Met_Button_TT"));
		metButton.setActionCommand("met");
		metButton.addActionListener(this);
        
        // Date and time text come from the same HecTime; when it is not defined, both fields start
        // empty even if a formatter returns text.
        HecTime startTime = trialModel.getStartTime();
		String sDate = DataUtil.formatDate(startTime);
		String sTime = DataUtil.formatTime(startTime);
		FormLabel startDateTitle = new FormLabel(Messages.getString("OptimizationTrial_Start_Date_L"), true);
		startDateTitle.setToolTipText(Messages.getString("OptimizationTrial_Start_Date_TT"));
		if (startTime.isDefined() && sDate != null && sDate.length() > 0) {
			startDateField = new ValueField(sDate, DataFormats
					.DATE_TEXT.getFilter());
	    } else {
			startDateField = new ValueField("", DataFormats.DATE_TEXT.getFilter());
		}
        
		FormLabel startTimeTitle = new FormLabel(Messages.getString("OptimizationTrial_Start_Time_L"), true);
		startTimeTitle.setToolTipText(Messages.getString("OptimizationTrial_Start_Time_TT"));
		if (startTime.isDefined() && sTime != null && sTime.length() > 0) {
			startTimeField = new ValueField(sTime, DataFormats
					.DATE_TEXT.getFilter());
	    } else {
			startTimeField = new ValueField("", DataFormats.DATE_TEXT.getFilter());
		}
        
        // The end time follows the same rules as the start time: undefined, null or empty text
        // gives an empty field.
        HecTime endTime = trialModel.getEndTime();
		String fDate = DataUtil.formatDate(endTime);
		String fTime = DataUtil.formatTime(endTime);
		FormLabel endDateTitle = new FormLabel(Messages.getString("OptimizationTrial_End_Date_L"), true);
		endDateTitle.setToolTipText(Messages.getString("OptimizationTrial_End_Date_TT"));
		if (endTime.isDefined() && fDate != null && fDate.length() > 0) {
			endDateField = new ValueField(fDate, DataFormats.DATE_TEXT.getFilter());
	    } else {
			endDateField = new ValueField("", DataFormats.DATE_TEXT.getFilter());
		}
        
		FormLabel endTimeTitle = new FormLabel(Messages.getString("OptimizationTrial_End_Time_L"), true);
		endTimeTitle.setToolTipText(Messages.getString("OptimizationTrial_End_Time_TT"));
		if (endTime.isDefined() && fTime != null && fTime.length() > 0) {
			endTimeField = new ValueField(fTime, DataFormats.DATE_TEXT.getFilter());
	    } else {
			endTimeField = new ValueField("", DataFormats.DATE_TEXT.getFilter());
		}

		FormLabel intervalTitle = new FormLabel(Messages.getString("OptimizationTrial_Interval_L"), true);
		intervalTitle.setToolTipText(Messages.getString("OptimizationTrial_Interval_TT"));
		// The order of these labels fixes indexes 0 to 17; loadInterval selects by index and
		// intervalToMinutes matches by label, so adding or moving an entry needs matching changes
		// in both methods.
		Vector intervalNames = new Vector();
		intervalNames.add(Messages.getString("OptimizationTrial_1min"));
		intervalNames.add(Messages.getString("OptimizationTrial_2min"));
		intervalNames.add(Messages.getString("OptimizationTrial_3min"));
		intervalNames.add(Messages.getString("OptimizationTrial_4min"));
		intervalNames.add(Messages.getString("OptimizationTrial_5min"));
		intervalNames.add(Messages.getString("OptimizationTrial_6min"));
		intervalNames.add(Messages.getString("OptimizationTrial_10min"));
		intervalNames.add(Messages.getString("OptimizationTrial_15min"));
		intervalNames.add(Messages.getString("OptimizationTrial_20min"));
		intervalNames.add(Messages.getString("OptimizationTrial_30min"));
		intervalNames.add(Messages.getString("OptimizationTrial_1hr"));	
		intervalNames.add(Messages.getString("OptimizationTrial_2hr"));
		intervalNames.add(Messages.getString("OptimizationTrial_3hr"));
	    intervalNames.add(Messages.getString("OptimizationTrial_4hr"));
		intervalNames.add(Messages.getString("OptimizationTrial_6hr"));
		intervalNames.add(Messages.getString("OptimizationTrial_8hr"));
		intervalNames.add(Messages.getString("OptimizationTrial_12hr"));
		intervalNames.add(Messages.getString("OptimizationTrial_24hr"));

		intervalBox = new ComboBox<String>((DataFormats.ITEM.getFilter()));  
		// A DefaultComboBoxModel built from a non-empty Vector selects its first item, the
		// one-minute label, until loadInterval picks the model's interval.
		intervalBox.setModel(new javax.swing.DefaultComboBoxModel<String>(intervalNames));	
		// Load output Interval 
		loadInterval(true);
		// Selections reach actionPerformed under this command, whose branch does nothing, so the
		// chosen interval is read only in apply.
		intervalBox.setActionCommand("interval");
		intervalBox.addActionListener(this);

		/*
		 * Setup the table layout.
		 */

		TableLayout tableLayout = new TableLayout(11,3);
		
		// The add calls below supply eleven groups of three components, matching the 11 rows and 3
		// columns passed to TableLayout above; createFiller pads each row that has no button.
		tableLayout.setColumnWeight(0, .75D);
		tableLayout.setColumnWeight(1, .5D);
		tableLayout.setColumnWeight(2, 1.0D);
		tableLayout.setColumnAlignment(0, TableLayout.ANCHOR_EAST);
		tableLayout.setColumnAlignment(1, TableLayout.ANCHOR_WEST);
		tableLayout.setColumnAlignment(2, TableLayout.FILL_HORIZONTAL);

		tableLayout.setColumnAnchor(0, TableLayout.ROW_ANCHOR);
		tableLayout.setColumnAnchor(1, TableLayout.ROW_ANCHOR);
		tableLayout.setColumnAnchor(2, TableLayout.ROW_ANCHOR);
		tableLayout.setColumnAnchor(3, TableLayout.ROW_ANCHOR);
		tableLayout.setColumnAnchor(4, TableLayout.ROW_ANCHOR);
		tableLayout.setColumnAnchor(5, TableLayout.ROW_ANCHOR);
		tableLayout.setColumnAnchor(6, TableLayout.ROW_ANCHOR);
		tableLayout.setColumnAnchor(7, TableLayout.ROW_ANCHOR);
		tableLayout.setColumnAnchor(8, TableLayout.ROW_ANCHOR);
		tableLayout.setColumnAnchor(9, TableLayout.ROW_ANCHOR);
		tableLayout.setColumnAnchor(10, TableLayout.ROW_ANCHOR);
		
		// The padding and gaps are in pixels and hold for every cell.
		tableLayout.setPadding(12, 4, 4, 4);
		tableLayout.setHorizontalGap(2);
		tableLayout.setVerticalGap(4);

		tableLayout.setCellAnchor(0, 0, TableLayout.FILL_BOTH);
		tableLayout.setCellAnchor(1, 0, TableLayout.FILL_BOTH);
		tableLayout.setCellAnchor(2, 0, TableLayout.FILL_BOTH);
		tableLayout.setCellAnchor(3, 0, TableLayout.FILL_BOTH);
		tableLayout.setCellAnchor(4, 0, TableLayout.FILL_BOTH);
		tableLayout.setCellAnchor(5, 0, TableLayout.FILL_BOTH);
		tableLayout.setCellAnchor(6, 0, TableLayout.FILL_BOTH);
		tableLayout.setCellAnchor(7, 0, TableLayout.FILL_BOTH);
		tableLayout.setCellAnchor(8, 0, TableLayout.FILL_BOTH);
		tableLayout.setCellAnchor(9, 0, TableLayout.FILL_BOTH);
		tableLayout.setCellAnchor(10, 0, TableLayout.FILL_BOTH);
		
		tableLayout.setCellFill(0, 0, TableLayout.FILL_BOTH);

		tableLayout.setRowWeight(0, 0.0D);
		tableLayout.setRowWeight(1, 1.0D);
		tableLayout.setRowWeight(2, 0.0D);

		setLayout(tableLayout);

        // Add the components.

		add(nameTitle);
		add(nameLabel);

		// The name row has no button, so a filler takes its third cell.
		add(createFiller());

		add(descriptionTitle);
		add(descriptionField);
		add(descriptionButton);

		add(outputTitle);
		add(outputFileField);
		add(outputFileButton);
		
        //BEGIN Output Control
		add(outputControlTitle);
		add(outputControlBox);		
		add(customOutputButton); 
		//END Output Control

		add(basinTitle);
		add(basinBox);
		add(basinButton);
		
		add(metTitle);
		add(metBox);
		add(metButton);

		add(startDateTitle);
		add(startDateField);
		
		// The time and interval rows have no side button, so each gets a filler in its third cell
		// to keep three components per row.
		add(createFiller());	
		
		add(startTimeTitle);
		add(startTimeField);
		add(createFiller());	
		
		add(endDateTitle);
		add(endDateField);
		add(createFiller());	

		add(endTimeTitle);
		add(endTimeField);
		add(createFiller());	
	    add(intervalTitle);
		add(intervalBox);
		add(createFiller());	
		
		// Called last because it touches every widget created above; called earlier, it would hit
		// fields that are still null.
		setFieldsEnabled(true);
	}
	
	/** 
	 *  Enable the custom output button only when the selected output control mode is SELECTED.
	 */
	final void updateCustomOutputButton() {

		// A null selection never equals the display name, so it disables the button.
		customOutputButton.setEnabled(OutputControlMode.SELECTED.getDisplayName().equals(outputControlBox.getSelectedItem()));
	}

	/**
	 * Select the output control mode of the trial model in the combo box. 
	 * @param now true if the task should be executed now
	 */
	void loadOutputControl(boolean now) 
	{
		// With now true the box is set directly; with now false the work is queued as an
		// OutputControlUpdate to run later on the event dispatch thread.
		if (now) {
			// Set the combo box to values specified in the model.
			//
			OutputControlMode outputChoice = trialModel.getOutputControl();
			if (outputChoice != null) {
			    outputControlBox.setSelectedItem(outputChoice.getDisplayName());
			} else {
			    // A null mode in the model falls back to index 0, the MINIMUM entry.
			    outputControlBox.setSelectedIndex(0);
			}
		} else {
			SwingUtilities.invokeLater(new OutputControlUpdate(this));
		}

	} // end loadOutputControl()
	

	/**
	 * setFieldsEnabled		
	 * @param now true if the task should be executed now
	 */
	protected void setFieldsEnabled(boolean now) {

		if (now) {
			// The save permission decides the whole branch: either the fields are enabled
			// according to the rules below, or every field and button is disabled.
			if (project.getMonteCarloManager().savePermitted()) {
				try {
					descriptionField.setEnabled(true);
					descriptionButton.setEnabled(true);
					outputFileField.setEnabled(true);
					outputFileButton.setEnabled(true);			
					
					// A size of one means the list holds only the none label. For example, a
					// project with no basins gives a list of just the none entry, so the box and
					// its chooser button are disabled.
					if (basinBox.getModel().getSize() > 1) {
						basinBox.setEnabled(true);
						basinButton.setEnabled(true);
				    } else {
						basinBox.setEnabled(false);
						basinButton.setEnabled(false);
					}
						
					if (metBox.getModel().getSize() > 1) {
						metBox.setEnabled(true);
						metButton.setEnabled(true);
				    } else {
						metBox.setEnabled(false);  		
						metButton.setEnabled(false); 
					}

				    startDateField.setEnabled(true);
				    startTimeField.setEnabled(true);
				    endDateField.setEnabled(true);
				    endTimeField.setEnabled(true);
					intervalBox.setEnabled(true);
					
	                // The output control box is always enabled in this branch, and the custom
	                // button then follows the current selection.
	                outputControlBox.setEnabled(true);
	                updateCustomOutputButton();
				} catch (NullPointerException e) {
					// ignore
				}				
			} else {
				// Every widget is disabled regardless of list sizes or the selected mode,
				// including the custom output button.
				try {
					descriptionField.setEnabled(false);
					descriptionButton.setEnabled(false);
					outputFileField.setEnabled(false);
					outputFileButton.setEnabled(false);			
					basinBox.setEnabled(false);
					basinButton.setEnabled(false);
					metBox.setEnabled(false);
					metButton.setEnabled(false); 
				    startDateField.setEnabled(false);
				    startTimeField.setEnabled(false);
				    endDateField.setEnabled(false);
				    endTimeField.setEnabled(false);
					intervalBox.setEnabled(false);
		            outputControlBox.setEnabled(false);
		            customOutputButton.setEnabled(false); 
				} catch (NullPointerException e) {
					// ignore
				}
			}
		} else {
			// The permission is read on the calling thread, and only the resulting flag is passed
			// to SaveEnableUpdate for the later widget changes.
			boolean savePermitted = project.getMonteCarloManager()
					.savePermitted();
			SwingUtilities.invokeLater(new SaveEnableUpdate(this, savePermitted));
		}
	}

	/**
	 * Populate the Basin list in the combo box. 
	 */
	final void populateBasinList()
	{

		try {
			// The project's basin names are sorted with the shared name comparator before the none
			// label is inserted. Inserting at index 0 after sorting keeps none first, whatever its
			// sort position would be.
			List basinNameList = project.getBasinNameList();
			Collections.sort(basinNameList, DataUtil.nameComparator());
					
			String none = Messages.getString("OptimizationTrial_Basin_None");
			basinNameList.add(0, none);

			Vector<Object> comboList = new Vector<Object>(basinNameList);

			// Replacing the model discards the previous items and selection; the new model selects
			// its first item, the none label, until loadBasin runs.
			basinBox.setModel(new javax.swing.DefaultComboBoxModel(comboList));
		} catch (NullPointerException e) {
			// ignore; probably being disposed of
		}
	}

    /**
	 * Select the basin of the trial model in the combo box.
	 * @param now true if the task should be executed now
	 */
	void loadBasin(boolean now) {
		// With now true the selection and original value are set directly; with now false the name
		// is read at once and applied later by BasinSelectionUpdate.
		if (now) {
			String basinName = trialModel.getBasinName();
			// A null or empty basin name shows the none entry, the inverse of apply, which stores
			// an empty name when none is chosen.
			if (basinName != null && basinName.length() > 0) {
				basinBox.setSelectedItem(basinName);
				basinBox.setOriginalValue(basinName);
		    } else {
				basinBox.setSelectedIndex(0); 
				// The original value is set to whatever index 0 holds, normally the none label, so
				// an untouched box compares equal to it.
				basinBox.setOriginalValue((String)basinBox.getSelectedItem());
			}
		} else {
			String basinName = trialModel.getBasinName();
			SwingUtilities
					.invokeLater(new BasinSelectionUpdate(this, basinName));

		}
	}

	/**
	 * Refresh the view later on the event dispatch thread.
	 */
	protected void refreshView() {
		// Queues a TrialRefreshViewTask with this panel; the caller returns before the task runs.
		SwingUtilities.invokeLater(new TrialRefreshViewTask(this));
	}

	/**
	 * Populate the Met list in the combo box. 
	 */
	final void populateMetList()
	{
		
		try {
			// Builds the met list the same way as populateBasinList: sorts the names, inserts the
			// none label first and installs a new combo model.
			List metNameList = project.getMetNameList();
			Collections.sort(metNameList, DataUtil.nameComparator());

			String none = Messages.getString("OptimizationTrial_Met_None");
			metNameList.add(0, none);
		
		    Vector<Object> comboList = new Vector<Object>(metNameList);
		    metBox.setModel(new javax.swing.DefaultComboBoxModel(comboList));
		} catch (NullPointerException e) {
			// ignore; probably being disposed of
		}
	}

	/**
	 * Select the meteorologic model of the trial model in the combo box.
	 * @param now true if the task should be executed now
	 */
	final void loadMet(boolean now) {
		// Mirrors loadBasin for the met box; a null or empty met name shows the none entry.
		if (now) {
			String metName = trialModel.getMetName();
			if (metName != null && metName.length() > 0) { 
				metBox.setSelectedItem(metName);
				metBox.setOriginalValue(metName);
		    } else {
				metBox.setSelectedIndex(0);  
				metBox.setOriginalValue((String)metBox.getSelectedItem());
			}		
		} else {
			String metName = trialModel.getMetName();
			SwingUtilities.invokeLater(new MetSelectionUpdate(this, metName));

		}
	}

	/**
	 * Refresh the panel later on the event dispatch thread.
	 */
	protected void refreshPanel() {
		// Queues a TrialPanelRefreshTask with this panel on the event dispatch thread.
		SwingUtilities.invokeLater(new TrialPanelRefreshTask(this));
	}

	/**
	 * Apply the changes made.
	 */
	@Override
	public boolean apply() {
		
		// The model listener is released before any setter runs and recreated at the end, so it is
		// absent while the model changes below are made.
		if (modelListener != null) {
			modelListener.dispose();
			modelListener = null;
		}
		
		// Description and output file text are copied as they are, and an empty field stores an
		// empty string.
		trialModel.setDescription(descriptionField.getText());
		
		trialModel.setOutputFile(outputFileField.getText());

		// Need to check if "None" was selected.
		String basinStr = (String) basinBox.getSelectedItem();
		// The none label is stored as an empty basin name. The match is exact, so a basin whose
		// name equals the none label is also stored as empty.
		if (basinStr.compareTo(Messages.getString("OptimizationTrial_Basin_None")) == 0) {
			trialModel.setBasinName("");		
	    } else {
			trialModel.setBasinName(basinStr);   			
		}	
	
		// Need to check if "None" was selected.
		String metStr = (String) metBox.getSelectedItem();
		// The met name follows the same rule: the none label becomes an empty string and any other
		// selection is stored as it is.
		if (metStr.compareTo(Messages.getString("OptimizationTrial_Met_None")) == 0) {
			trialModel.setMetName("");		
		} else {
			trialModel.setMetName(metStr);      
		}

		// Start time
		String sDate = FileUtil.normalizeDate(startDateField.getText());
		
		// The normalized date and the time text are joined with a comma and a space, so a date
		// field and a time field of 08:00 become "<normalized date>, 08:00" before parsing.
		trialModel.setStartTime(DataUtil.parseDateTime(sDate + ", "	+ startTimeField.getText()));

		// End time
		String fDate = FileUtil.normalizeDate(endDateField.getText());
		// The end time is built from the end fields in the same way as the start time.
		trialModel.setEndTime(DataUtil.parseDateTime(fDate + ", " + endTimeField.getText()));

		// Set output interval to trial model.
		int iInterval = intervalToMinutes((String) intervalBox.getSelectedItem());
		// The selected label is turned back into minutes; for example, the one-hour label gives
		// 60, and an unrecognized label gives 0.
		trialModel.setInterval(iInterval);

		// Set outputControl to trial model. 
		if (outputControlBox.isModified()) {
			// The model's output control settings are marked dirty only when the box differs from
			// its original value.
			trialModel.getOutputControlSettings().setDirty(true);
		}
		String outputControl = (String) outputControlBox.getSelectedItem();
        trialModel.setOutputControl(OutputControlMode.fromDisplayName(outputControl));
        // Making the current selection the new original value means a later apply with no change
        // does not mark the settings dirty again.
        outputControlBox.setOriginalValue(outputControl);

        // Reset model listener.
		modelListener = new TrialModelListener(this, trialModel, this);
		
		// Each call that reaches this point returns true.
		return true;
	}

	/**
	 * loadValues
	 */
	@Override
	public void reload() 
	{	
		// Each step only queues work, so the widgets change after reload returns, in the same
		// order as the calls; a model released by dispose makes the getters throw, which these
		// catches absorb.
		try {
			setDescriptionText(trialModel.getDescription());
		} catch (NullPointerException e) {
			// ignore
		}

		try {
			setOutputFile(trialModel.getOutputFile());	
		} catch (NullPointerException e) {
			// ignore
		}
						
		// Load "None" if basin name isn't defined.
		loadBasin(false);

		// Load "None" if met name isn't defined
		loadMet(false);

		// Start time/date.
		updateStartTime();

		// End time/date.
		updateEndTime();

		// Output Interval.
		loadInterval(false);

		// Queued last, so the enabling rules run after the basin, met and interval tasks queued
		// before it.
		setFieldsEnabled(false);
	}

	/**
	 * Update start time.
	 */
	final void updateStartTime() {
		// Values are formatted on the calling thread, and only the resulting strings are passed to
		// StartTimeUpdate.
		HecTime startTime = trialModel.getStartTime();
		String sDate = DataUtil.formatDate(startTime);
		// An undefined time, or null or empty formatted text, becomes an empty string, so the
		// queued task clears the field.
		sDate = startTime.isDefined() && sDate != null && sDate.length() > 0 ? sDate : "";
		String sTime = DataUtil.formatTime(startTime);
		sTime = startTime.isDefined() && sTime != null && sTime.length() > 0 ? sTime : "";

		SwingUtilities.invokeLater(new StartTimeUpdate(this, sDate, sTime));
	}

	/**
	 * Update end time.
	 */
	final void updateEndTime() {
		// Works like updateStartTime for the end fields, passing the strings to EndTimeUpdate.
		HecTime endTime = trialModel.getEndTime();
		String fDate = DataUtil.formatDate(endTime);
		fDate =  endTime.isDefined() && fDate != null && fDate.length() > 0 ? fDate : "";
		String fTime = DataUtil.formatTime(endTime);
		fTime = endTime.isDefined() && fTime != null && fTime.length() > 0 ? fTime : "";

		SwingUtilities.invokeLater(new EndTimeUpdate(this, fDate, fTime));
	}

	/**
	 * Update the time text; the date argument is not used.
	 * @param date String.
	 * @param time String.
	 */
	public void updateTimeText(String date, String time) {
	   // Only the time string reaches TimeTask.
	   SwingUtilities.invokeLater(new TimeTask(this, time));
	}

	/**
	 * Set the description text. 
	 * @param description String.
	 */
	public void setDescriptionText(String description) {
		// The field changes later on the event dispatch thread, so reading descriptionField right
		// after this call still returns the old text.
		SwingUtilities.invokeLater(new DescriptionTask(this, description));
	}
	

	/** 
	 * Set the output file text.
	 * @param file String.
	 */
	public void setOutputFile(String file) {
		// The output file field is updated later by OutputFileTask, just as the description is.
		SwingUtilities.invokeLater(new OutputFileTask(this, file));
	}

	/** 
	 * Select the output interval of the trial model in the combo box.
	 * @param now true if the task should be executed now
	 */

	final void loadInterval(boolean now) {
		// With now true the box is set directly; with now false the clamped interval is passed to
		// IntervalTask.
		if (now) {
			// Set the combo box to values specified in the model.
			//
			int interval = trialModel.getInterval();		
			// A model interval below one minute, such as zero, is treated as 15 minutes.
			interval = interval < 1 ? 15: interval;
					
			// Each listed minute count selects the index of its label in the list built by
			// initComponents; for example, 60 selects index 10, the one-hour label, and 1440
			// selects index 17.
			if (interval == 1) {
				intervalBox.setSelectedIndex(0);
				intervalBox.setOriginalValue(Messages.getString("OptimizationTrial_1min"));
				} else
			if (interval == 2) {
				intervalBox.setSelectedIndex(1);
				intervalBox.setOriginalValue(Messages.getString("OptimizationTrial_2min"));
			    } else
			if (interval == 3) {
				intervalBox.setSelectedIndex(2);
				intervalBox.setOriginalValue(Messages.getString("OptimizationTrial_3min"));
			    } else
			if (interval == 4) {
				intervalBox.setSelectedIndex(3);
				intervalBox.setOriginalValue(Messages.getString("OptimizationTrial_4min"));
			    } else
			if (interval == 5) {
				intervalBox.setSelectedIndex(4);
				intervalBox.setOriginalValue(Messages.getString("OptimizationTrial_5min"));
			    } else
			if (interval == 6) {
				intervalBox.setSelectedIndex(5);
				intervalBox.setOriginalValue(Messages.getString("OptimizationTrial_6min"));
			    } else
		    if (interval == 10) {
				intervalBox.setSelectedIndex(6);
				intervalBox.setOriginalValue(Messages.getString("OptimizationTrial_10min"));
			} else
			if (interval == 15) {
				intervalBox.setSelectedIndex(7);
				intervalBox.setOriginalValue(Messages.getString("OptimizationTrial_15min"));
			    } else
			if (interval == 20) {
				intervalBox.setSelectedIndex(8);
				intervalBox.setOriginalValue(Messages.getString("OptimizationTrial_20min"));
		    } else
			if (interval == 30) {
				intervalBox.setSelectedIndex(9);
				intervalBox.setOriginalValue(Messages.getString("OptimizationTrial_30min"));
			} else
			if (interval == 60) {
				intervalBox.setSelectedIndex(10);
				intervalBox.setOriginalValue(Messages.getString("OptimizationTrial_1hr"));
			} else
		    if (interval == 120) {
				intervalBox.setSelectedIndex(11);
				intervalBox.setOriginalValue(Messages.getString("OptimizationTrial_2hr"));
			} else		    			    
		    if (interval == 180) {
				intervalBox.setSelectedIndex(12);
				intervalBox.setOriginalValue(Messages.getString("OptimizationTrial_3hr"));
			} else	    
			if (interval == 240) {
				intervalBox.setSelectedIndex(13);
				intervalBox.setOriginalValue(Messages.getString("OptimizationTrial_4hr"));
			    } else	    
			if (interval == 360) {
				intervalBox.setSelectedIndex(14);
				intervalBox.setOriginalValue(Messages.getString("OptimizationTrial_6hr"));
			    } else			    
			if (interval == 480) {
				intervalBox.setSelectedIndex(15);
				intervalBox.setOriginalValue(Messages.getString("OptimizationTrial_8hr"));
			    } else	 	    			
			if (interval == 720) {
				intervalBox.setSelectedIndex(16);
				intervalBox.setOriginalValue(Messages.getString("OptimizationTrial_12hr"));
			    } else	    
			if (interval == 1440) {
				intervalBox.setSelectedIndex(17);
				intervalBox.setOriginalValue(Messages.getString("OptimizationTrial_24hr"));
			}
			
			// A value not in the table leaves a selection that does not match the interval, so
			// the box falls back to 15 minutes.
			if (intervalToMinutes((String) intervalBox.getSelectedItem()) != interval) {
				// For example, a model interval of 45 matches no branch, so the selection stays
				// where it was, the first entry during initComponents; that label gives 1, not 45,
				// so index 7, the 15-minute entry, is selected instead.
				intervalBox.setSelectedIndex(7);
				intervalBox.setOriginalValue(Messages.getString("OptimizationTrial_15min"));
			}
		} else {
			int interval = trialModel.getInterval();
			// The same clamp as the direct path is applied before queuing, so IntervalTask never
			// receives a value below one.
			interval = interval < 1 ? 15: interval;
			
			SwingUtilities.invokeLater(new IntervalTask(this, interval));
		}
	}

	/**
	 * intervalToMinutes
	 * @param selectedInterval
	 * @return int - interval in minutes, 0 if not recognized
	 */
	private int intervalToMinutes(String selectedInterval) {
		// Each label is fetched from Messages on every call and compared exactly, so any other
		// text, including a label from another locale, returns 0.
		int interval = 0;
		if (selectedInterval.compareTo(Messages.getString("OptimizationTrial_1min")) == 0) {
			interval = 1;
	    } else
        if (selectedInterval.compareTo(Messages.getString("OptimizationTrial_2min")) == 0) {
		    interval = 2;
	    } else
        if (selectedInterval.compareTo(Messages.getString("OptimizationTrial_3min")) == 0) {
		    interval = 3;
	    } else
	    if (selectedInterval.compareTo(Messages.getString("OptimizationTrial_4min")) == 0) {
		    interval = 4;
	    } else
        if (selectedInterval.compareTo(Messages.getString("OptimizationTrial_5min")) == 0) {
		    interval = 5;
	    } else
        if (selectedInterval.compareTo(Messages.getString("OptimizationTrial_6min")) == 0) {
		    interval = 6;
	    } else
        if (selectedInterval.compareTo(Messages.getString("OptimizationTrial_10min")) == 0) {
		    interval = 10;
	    } else			
		if (selectedInterval.compareTo(Messages.getString("OptimizationTrial_15min")) == 0) {
			interval = 15;
		} else
        if (selectedInterval.compareTo(Messages.getString("OptimizationTrial_20min")) == 0) {
		    interval = 20;
	    } else
        if (selectedInterval.compareTo(Messages.getString("OptimizationTrial_30min")) == 0) {
		    interval = 30;
		} else
	    if (selectedInterval.compareTo(Messages.getString("OptimizationTrial_1hr")) == 0) {
		    interval = 60;
        } else
	    if (selectedInterval.compareTo(Messages.getString("OptimizationTrial_2hr")) == 0) {
		    interval = 120;
        } else
	    if (selectedInterval.compareTo(Messages.getString("OptimizationTrial_3hr")) == 0) {
		    interval = 180;
	    } else    	     
        if (selectedInterval.compareTo(Messages.getString("OptimizationTrial_4hr")) == 0) {
		    interval = 240;
	    } else    
        if (selectedInterval.compareTo(Messages.getString("OptimizationTrial_6hr")) == 0) {
		    interval = 360;
	    } else          
        if (selectedInterval.compareTo(Messages.getString("OptimizationTrial_8hr")) == 0) {
		    interval = 480;
	    } else    
        if (selectedInterval.compareTo(Messages.getString("OptimizationTrial_12hr")) == 0) {
		    interval = 720;
	    } else    
        if (selectedInterval.compareTo(Messages.getString("OptimizationTrial_24hr")) == 0) {
		    interval = 1440;           
	    }
		return interval;
	}

	
	/**
	 * Respond to Action events.
	 * @param event ActionEvent.
	 */
	@Override
	public void actionPerformed(ActionEvent event) 
	{
		// The action command set on each button or box selects the branch below.
		if (event.getActionCommand().equals("description")) {

            DescriptionDialog descriptionDialog = null;
            // The owner frame depends on the container four levels up: an ExplorerPanel means the
            // main frame owns the dialog, and otherwise the ancestor two levels above that is used
            // only if it is a Frame. This lookup needs the panel to sit at least four containers
            // deep, or six when it is not inside an explorer panel.
            Component component = this.getParent().getParent().getParent()
                    .getParent();
            if (component instanceof ExplorerPanel) {
                descriptionDialog = new DescriptionDialog(Hms
                        .hmsFrame(), descriptionField, nameLabel.getText(),
                		Messages.getString("OptimizationTrial_Desc"));
            } else {
                Frame dialogHost = null;
                Object parent = component.getParent().getParent();

                if (parent instanceof Frame) {
                    dialogHost = (Frame) parent;
 
                    descriptionDialog = new DescriptionDialog(dialogHost,
                            descriptionField, nameLabel.getText(), Messages.getString("OptimizationTrial_Desc"));
                }
            }
               try {   
            	    // When no owner frame was found the dialog is null, and the catch below means
            	    // nothing is shown.
            	    descriptionDialog.prepare();
                descriptionDialog.setDialogVisible(true);
	        } catch (java.lang.NullPointerException e) {
		        // ignore; no dialog was created
		    }

		} else if (event.getActionCommand().equals("DssFile")) {

		    // Put up the file chooser to allow the
            // user to select files.
			JFileChooser fc = new JFileChooser();
			// The filter accepts the dss extension, and its description appends "(*.dss)" to the
			// localized label.
			ExtensionFileFilter dssFileFilter = new ExtensionFileFilter();

			dssFileFilter.addExtension("dss");
			dssFileFilter.setDescription(Messages
					.getString("OptimizationTrial_DssFileChooser_Files") + " (*.dss)");
			fc.addChoosableFileFilter(dssFileFilter);
			fc.setFileFilter(dssFileFilter);
			fc.setDialogTitle(Messages.getString("OptimizationTrial_DssFileChooser_Title"));

			// The chooser starts in the default DSS directory only if that directory exists;
			// otherwise JFileChooser uses its own default.
			String currentDir = DataUtil.getDefaultDssDirectory();
			File dirFile = new File(currentDir);
			if (dirFile.exists()) {
				fc.setCurrentDirectory(dirFile);
			}

			int returnVal = fc.showDialog(this, Messages
					.getString("OptimizationTrial_DssFileChooser_Select"));
			// On approval the chosen file's parent directory is saved in the project data settings
			// and the full path goes into the field; a cancel leaves both unchanged.
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File outputFile = fc.getSelectedFile();
				ProjectDataRegistry.getSettings().setDirectory(outputFile.getParent());			
				outputFileField.setText(outputFile.getPath());
			}
		} else if (event.getActionCommand().equals("basin")) {

 			// The TreeMap uses the same comparator as the combo list, so the chooser gets names in
 			// the same order; names the comparator treats as equal keep the last description put.
 			java.util.Map basinMap = new TreeMap(DataUtil.nameComparator());
 	
			List list = project.getBasinProxyList();
			for (int i = 0; i < list.size(); i++) 
			{
				BasinModel3 basinModel = (BasinModel3) list.get(i);
				// Each entry is cast to BasinModel3, and its name and description are read through
				// the Sync getters.
				basinMap.put(basinModel.getNameSync(), basinModel.getDescriptionSync());
			}

 	        ChooserDialog chooserDialog = null;
            // The owner frame is found by the same ancestor walk as for the description dialog.
            Component component = this.getParent().getParent().getParent()
                    .getParent();
            if (component instanceof ExplorerPanel) {
                chooserDialog = new ChooserDialog(Hms
                        .hmsFrame(), ChooserDialog.BASIN_TYPE, basinBox, basinMap);
            } else {
                Frame dialogHost = null;
                Object parent = component.getParent().getParent();
                if (parent instanceof Frame) {
                    dialogHost = (Frame) parent;

                    chooserDialog = new ChooserDialog(dialogHost,
                            ChooserDialog.BASIN_TYPE, basinBox, basinMap);
                }
            }

	        // The chooser is shown only when an owner frame was found; otherwise the click does
	        // nothing.
	        if (chooserDialog != null) {
		        chooserDialog.display();
	        } 
		} else if (event.getActionCommand().equals("met")) {

 			// The met chooser data is built the same way from the met proxies, keyed by name with
 			// the name comparator.
 			java.util.Map metMap = new TreeMap(DataUtil.nameComparator());
 		
			List list = project.getMetProxyList();	
			for (int i = 0; i < list.size(); i++) 
			{
			    MetProxy metProxy = (MetProxy) list.get(i);
			    metMap.put(metProxy.getName(), metProxy.getDescription());
			}
        	
	        ChooserDialog chooserDialog = null;
		    // The same ancestor walk picks the frame that owns the met chooser.
		    Component component = this.getParent().getParent().getParent().getParent();
   
	        if (component instanceof ExplorerPanel) {
		        chooserDialog = new ChooserDialog(Hms
		          .hmsFrame(), ChooserDialog.MET_TYPE, metBox, metMap);
		        } else {
			    Frame dialogHost = null;
			    Object parent = component.getParent().getParent();
			    if (parent instanceof Frame) {
				    dialogHost = (Frame) parent;

				    chooserDialog = new ChooserDialog(dialogHost, ChooserDialog.MET_TYPE,
						metBox, metMap);
			    } 
			} 
	        // As with the basin chooser, nothing is shown when no owner frame was found.
	        if (chooserDialog != null) {
		       chooserDialog.display();
	        }	     
		} else if (event.getActionCommand().compareTo("interval") == 0) {		
		} else if (event.getActionCommand().equals("customOutput")) {
            // Show the custom output control dialog.
            new OutputControlsDialog(Hms.hmsFrame(), trialModel).display();
        }
	}

}
