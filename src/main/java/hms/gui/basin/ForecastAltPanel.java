/*
 * Shows and edits a forecast alternative in a three-column form of label, control and button rows.
 * The form covers the description, DSS output file, output-control mode, basin and met model,
 * three date/time pairs, time step, five zone-configuration choices, and spatial results with
 * their grid interval. The constructor registers three listeners and calls buildUi, which loads
 * the forecast into the controls and records each control's original value for needsSave. apply
 * copies the controls back into the forecast. reload and the deferred sync and refresh paths queue
 * their control updates with SwingUtilities.invokeLater, and dispose releases the listeners and
 * clears the project and forecast references.
 */
package hms.gui.basin;

import hec.heclib.util.HecTime;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.NodeType;
import hms.gui.DescriptionDialog;
import hms.gui.ChooserDialog;
import hms.gui.choice.GridIntervalCombo;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.ExtensionFileFilter;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.gui.explorer.ExplorerPanel;
import hms.gui.results.outputcontrols.OutputControlsDialog;
import hms.model.MethodCategory;
import hms.model.Project;
import hms.model.basin.BasinModel3;
import hms.model.basin.ZoneConfiguration;
import hms.model.blend.Forecast;
import hms.model.data.DataFormats;
import hms.model.data.DataStore;
import hms.model.data.DataUtil;
import hms.model.met.MetProxy;
import hms.model.project.ElementType;
import hms.model.project.OutputControlMode;
import hms.model.project.Project2;
import hms.util.FileUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Properties panel for a forecast alternative
 */

public class ForecastAltPanel extends BasePanel implements ActionListener {

    /**
     * Used by apply to log a failed deletion of the spatial results database file as a warning.
     */
    static final Logger LOGGER = Logger.getLogger(ForecastAltPanel.class.getName());
	/**
	 * Supplies the basin and met name lists, the proxy lists for the chooser dialogs and the save
	 * permission read by updateEnabled; dispose sets it to null.
	 */
	private Project project;
    /**
     * The alternative being edited. It is read when the controls are built and synced. apply
     * writes it, and so does the output-control listener, which stores the mode at once. buildUi
     * also writes it when it turns spatial results off.
     */
    Forecast forecast;
	/**
	 * Holds the forecast name in bold and also supplies the title text passed to the description
	 * dialog.
	 */
	JLabel nameValueLabel;
	/**
	 * Holds the text loaded from getControlName and written back with setControlName in apply; the
	 * description dialog edits this field directly.
	 */
	ValueField descriptionField;
	JButton descriptionButton;
	/**
	 * Lists the three OutputControlMode display names; the custom output button is enabled only
	 * while SELECTED is chosen.
	 */
	ComboBox<String> outputControlBox;
	JButton customOutputButton;
	/**
	 * Index 0 is always the "none" placeholder, which apply turns into an empty basin name.
	 */
	ComboBox<String> basinBox;
	JButton basinButton;
	ComboBox<String> metBox;
	JButton metButton;
	/**
	 * Holds a DSS file path typed in or picked with the file chooser; the forecast is only updated
	 * when apply runs.
	 */
	ValueField outputField;
	JButton outputFileButton;
    /**
     * The six date and time fields form three pairs (start, forecast, end); apply joins each pair
     * into one string and parses it into a time.
     */
    ValueField startDateField;
	ValueField startTimeField;
	ValueField forecastDateField;
	ValueField forecastTimeField;
	ValueField endDateField;
	ValueField endTimeField;
    /**
     * Its eighteen entries are interval labels whose order is relied on by the index mapping in
     * syncInterval.
     */
    ComboBox<String> intervalBox;
    /**
     * A Yes/No choice that is enabled only when the selected basin has subbasins; its selection
     * turns gridIntervalBox on or off.
     */
    private ComboBox<String> spatialResultsBox;
    /**
     * Each of the five zone-configuration boxes holds a "none" placeholder at index 0 followed by
     * the configuration names sorted with the collator.
     */
    ComboBox<String> lossConfigBox;
	ComboBox<String> transformConfigBox;
	ComboBox<String> baseflowConfigBox;
	ComboBox<String> routingConfigBox;
	ComboBox<String> snowConfigBox;
    /**
     * The three listeners are created in the constructor and released in dispose; apply replaces
     * alternativeListener while it writes.
     */
    private ProjectListener3 projectListener;
	private AlternativeListener alternativeListener;
	private DataListener dataListener;
	/**
	 * Its base interval is the forecast interval while spatial results are Yes and 0 while they
	 * are No.
	 */
	private GridIntervalCombo gridIntervalBox;

	/**
	 * Class constructor
	 *
	 * @param forecast  the forecast alternative to be shown
	 */
	public ForecastAltPanel(Forecast forecast, Project project) {
		// The project and forecast fields are set before the listeners are built and before
		// buildUi runs, because buildUi reads both of them.
		super();
		this.project = project;
		projectListener = new ProjectListener3(this,this.project,this);
		this.forecast = forecast;
        alternativeListener = new AlternativeListener(this, forecast, this);
		// Listens to the shared settings returned by DataStore.getSettings, not to this forecast.
		dataListener = new DataListener(this, DataStore.getSettings(), this);
		buildUi();
	}

	/**
	 * Determine whether the forecast alternative has changed since the view was built
	 *
	 * @param category  the directory category
	 *
	 * @return 	boolean indicating whether the alternative has changed since the
	 * 		view was built
	 */
	@Override
	public boolean needsSave(NodeType category) {
		// Only the FORECAST_ALTERNATIVE category can report a change; any other category returns
		// false.
		boolean result = false;
		if (category.equals(NodeType.FORECAST_ALTERNATIVE)) {
			// Each control is compared with the original value recorded through setOriginalValue
			// when it was loaded or applied. One modified control out of the nineteen listed is
			// enough to need a save.
			if (descriptionField.isModified() || basinBox.isModified() ||
					spatialResultsBox.isModified() || gridIntervalBox.isModified() ||
					metBox.isModified() || outputField.isModified() ||
					startDateField.isModified() ||
					startTimeField.isModified() ||
					forecastDateField.isModified() ||
					forecastTimeField.isModified() ||
					endDateField.isModified() ||
					endTimeField.isModified() ||
					intervalBox.isModified() ||
					lossConfigBox.isModified() ||
					transformConfigBox.isModified() ||
					baseflowConfigBox.isModified() ||
					routingConfigBox.isModified() ||
					snowConfigBox.isModified() ||
					outputControlBox.isModified()){
				result = true;
			}
		}
		return result;
	}

	/**
	 * Free any resources used by the view
	 */
	@Override
	public void dispose() {
		// Each listener is disposed and set to null, so a second call to dispose skips it.
		if (projectListener != null) {
			projectListener.dispose();
			projectListener = null;
		}
		if (alternativeListener != null) {
			alternativeListener.dispose();
			alternativeListener = null;
		}
		if (dataListener != null) {
			dataListener.dispose();
			dataListener = null;
		}
		// Setting the disposed flag makes the queued snow lambdas return without touching the
		// cleared forecast.
		project = null;
		forecast = null;
		disposed = true;
	}

	/**
	 * Build the view
	 */
	public void buildUi() {
		// The bold font keeps the name and size of the panel font and is used only for the name
		// label and its value.
		Font font = getFont();
		Font boldFont = new Font(font.getName(), Font.BOLD, font.getSize());
		JLabel nameLabel = new JLabel(Messages.getText("ForecastAlt_Name_L"));
		nameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		nameLabel.setFont(boldFont);
		nameLabel.setToolTipText(Messages.getText("ForecastAlt_Name_TT"));
		nameValueLabel = new JLabel(forecast.getName());
		nameValueLabel.setHorizontalAlignment(SwingConstants.LEADING);
		nameValueLabel.setFont(boldFont);
		// Hidden buttons fill the third column in rows that have no button, so every row adds
		// exactly three components and the add sequence below lines up with the three columns.
		JButton hiddenButton = new JButton();
		hiddenButton.setVisible(false);
		JLabel descLabel = new JLabel(Messages.getText("ForecastAlt_Desc_L"));
		descLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		descLabel.setToolTipText(Messages.getText("ForecastAlt_Desc_TT"));
		// A null or empty value from getControlName gives an empty field.
		if (forecast.getControlName() != null &&
				forecast.getControlName().length() > 0) {
			this.descriptionField = new ValueField(forecast.getControlName(),
					DataFormats.fullBlock.getSize());
		} else {
			this.descriptionField = new ValueField("",
					DataFormats.fullBlock.getSize());
		}
		descriptionButton = new JButton(IconStore.getIcon("DIALOG_OpenEditor"));
		// The button is made square, using the field's height for its maximum, minimum, preferred
		// and current size, so it matches the row height; the same sizing is repeated for the
		// other row buttons.
		int h = (int)this.descriptionField.getMaximumSize().getHeight();
		descriptionButton.setMaximumSize(new Dimension(h, h));
		h = (int)this.descriptionField.getMinimumSize().getHeight();
		descriptionButton.setMinimumSize(new Dimension(h, h));
		h = (int)this.descriptionField.getPreferredSize().getHeight();
		descriptionButton.setPreferredSize(new Dimension(h, h));
		h = (int)this.descriptionField.getSize().getHeight();
		descriptionButton.setSize(h, h);
		descriptionButton.setToolTipText(Messages.getText(
				"ForecastAlt_Desc_Button_TT"));
		descriptionButton.setActionCommand("description");
		descriptionButton.addActionListener(this);
		JLabel outputLabel = new JLabel(Messages.getText("ForecastAlt_Output_L"));
		outputLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		outputLabel.setToolTipText(Messages.getText("ForecastAlt_Output_TT"));
		// The output field is backed by the forecast's DSS file. apply writes it back with
		// setDssFileName.
		if (forecast.getDssFileName() != null &&
				forecast.getDssFileName().length() > 0) {
			outputField = new ValueField(forecast.getDssFileName(),
					DataFormats.pageBlock.getSize());
		} else {
			outputField = new ValueField("", DataFormats.pageBlock.getSize());
		}
		outputFileButton = new JButton(IconStore.getIcon("DIALOG_OpenFile"));
		Dimension ds = outputField.getMinimumSize();
		h = (int)ds.getHeight();
		outputFileButton.setMinimumSize(new Dimension(h, h));
		ds = outputField.getMaximumSize();
		h = (int)ds.getHeight();
		outputFileButton.setMaximumSize(new Dimension(h, h));
		ds = outputField.getPreferredSize();
		h = (int)ds.getHeight();
		outputFileButton.setPreferredSize(new Dimension(h, h));
		ds = outputField.getSize();
		h = (int)ds.getHeight();
		outputFileButton.setSize(h, h);
		outputFileButton.setToolTipText(Messages.getText(
				"ForecastAlt_Output_Button_TT"));
		outputFileButton.setActionCommand("DssFile");
		outputFileButton.addActionListener(this);
		JLabel outputControlLabel = new JLabel(Messages.getText("Run_OutputControl_L"));
		outputControlLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		outputControlLabel.setToolTipText(Messages.getText("Run_OutputControl_TT"));
		// The modes are added in the order MINIMUM, ALL, SELECTED, so index 0, which
		// syncOutputControl falls back to when no mode is stored, is MINIMUM.
		outputControlBox = new ComboBox<>(3);
		outputControlBox.addItem(OutputControlMode.MINIMUM.getDisplayName());
		outputControlBox.addItem(OutputControlMode.ALL.getDisplayName());
		outputControlBox.addItem(OutputControlMode.SELECTED.getDisplayName());
		syncOutputControl(true);
		// The original value is recorded after syncing, so loading the stored mode does not count
		// as an edit.
		outputControlBox.setOriginalValue(outputControlBox.getSelectedItem());
		customOutputButton = new JButton(IconStore.getIcon("DIALOG_CustomOutputControl"));
		h = (int)outputControlBox.getMaximumSize().getHeight();
		customOutputButton.setMaximumSize(new Dimension(h, h));
		h = (int)outputControlBox.getMinimumSize().getHeight();
		customOutputButton.setMinimumSize(new Dimension(h, h));
		h = (int)outputControlBox.getPreferredSize().getHeight();
		customOutputButton.setPreferredSize(new Dimension(h, h));
		h = (int)outputControlBox.getSize().getHeight();
		customOutputButton.setSize(h, h);
		customOutputButton.setToolTipText(Messages.getText(
				"Run_OutputControl_Button_TT"));
		customOutputButton.setActionCommand("customOutput");
		customOutputButton.addActionListener(this);
		// This listener is attached only after the initial selection, so building the panel does
		// not write to the forecast. Each later change re-runs updateEnabled, which also toggles
		// the custom button, and stores the mode in the forecast right away through setUnits,
		// before any apply. An item listener fires for both the deselected and the selected item,
		// but both calls read the current selection and give the same result.
		outputControlBox.addItemListener(ie -> {
			updateEnabled(true);
			String item = (String) outputControlBox.getSelectedItem();
			forecast.setUnits(OutputControlMode.fromDisplayName(item));
		});
		JLabel basinLabel = new JLabel(Messages.getText("ForecastAlt_Basin_L"));
		basinLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		basinLabel.setToolTipText(Messages.getText("ForecastAlt_Basin_TT"));
		// The box is populated before it is synced, because syncBasin selects by name from the
		// items that are already in the model.
		basinBox = new ComboBox<>(DataFormats.mediumBlock.getSize());
		populateBasinBox();
		syncBasin(true);
		basinButton = new JButton(IconStore.getIcon("DIALOG_BasinChooser"));
		h = (int)basinBox.getMaximumSize().getHeight();
		basinButton.setMaximumSize(new Dimension(h, h));
		h = (int)basinBox.getMinimumSize().getHeight();
		basinButton.setMinimumSize(new Dimension(h, h));
		h = (int)basinBox.getPreferredSize().getHeight();
		basinButton.setPreferredSize(new Dimension(h, h));
		h = (int)basinBox.getSize().getHeight();
		basinButton.setSize(h, h);
		basinButton.setToolTipText(Messages.getText(
				"ForecastAlt_Basin_Button_TT"));
		basinButton.setActionCommand("basin");
		basinButton.addActionListener(this);
		JLabel metLabel = new JLabel(Messages.getText("ForecastAlt_Met_L"));
		metLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		metLabel.setToolTipText(Messages.getText("ForecastAlt_Met_TT"));
		metBox = new ComboBox<>(DataFormats.mediumBlock.getSize());
		populateMetBox();
		syncMet(true);
		metButton = new JButton(IconStore.getIcon("DIALOG_MetChooser"));
		h = (int)metBox.getMaximumSize().getHeight();
		metButton.setMaximumSize(new Dimension(h, h));
		h = (int)metBox.getMinimumSize().getHeight();
		metButton.setMinimumSize(new Dimension(h, h));
		h = (int)metBox.getPreferredSize().getHeight();
		metButton.setPreferredSize(new Dimension(h, h));
		h = (int)metBox.getSize().getHeight();
		metButton.setSize(h, h);
		metButton.setToolTipText(Messages.getText(
				"ForecastAlt_Met_Button_TT"));
		metButton.setActionCommand("met");
		metButton.addActionListener(this);
		// The start fields come from getCurrentTime. An undefined time, or empty formatted text,
		// leaves the field blank.
		HecTime currentTime = forecast.getCurrentTime();
		String dateString = DataUtil.formatDate(currentTime);
		String timeString = DataUtil.formatTime(currentTime);
		FormLabel startDateLabel = new FormLabel(Messages.getText(
				"ForecastAlt_Start_Date_L"), true);
		startDateLabel.setToolTipText(Messages.getText("ForecastAlt_Start_Date_TT"));
		if (currentTime.isDefined() && dateString != null &&
				dateString.length() > 0) {
			startDateField = new ValueField(dateString,
					DataFormats.minimalBlock.getSize());
		} else {
			startDateField = new ValueField("", DataFormats.minimalBlock.getSize());
		}
		JButton hiddenButton1 = new JButton();
		hiddenButton1.setVisible(false);
		FormLabel startTimeLabel = new FormLabel(Messages.getText(
				"ForecastAlt_Start_Time_L"), true);
		startTimeLabel.setToolTipText(Messages.getText("ForecastAlt_Start_Time_TT"));
		if (currentTime.isDefined() && timeString != null &&
				timeString.length() > 0) {
			startTimeField = new ValueField(timeString,
					DataFormats.minimalBlock.getSize());
		} else {
			startTimeField = new ValueField("", DataFormats.minimalBlock.getSize());
		}
		JButton hiddenButton2 = new JButton();
		hiddenButton2.setVisible(false);
		// The forecast date and time fields come from getStoredTime, with the same blank fallback.
		HecTime forecastTime = forecast.getStoredTime();
		dateString = DataUtil.formatDate(forecastTime);
		timeString = DataUtil.formatTime(forecastTime);
		FormLabel forecastDateLabel = new FormLabel(Messages.getText(
				"ForecastAlt_Forecast_Date_L"), true);
		forecastDateLabel.setToolTipText(Messages.getText("ForecastAlt_Forecast_Date_TT"));
		if (forecastTime.isDefined() && dateString != null &&
				dateString.length() > 0) {
			forecastDateField = new ValueField(dateString,
					DataFormats.minimalBlock.getSize());
		} else {
			forecastDateField = new ValueField("",
					DataFormats.minimalBlock.getSize());
		}
		JButton hiddenButton3 = new JButton();
		hiddenButton3.setVisible(false);
		FormLabel forecastTimeLabel = new FormLabel(Messages.getText(
				"ForecastAlt_Forecast_Time_L"), true);
		forecastTimeLabel.setToolTipText(Messages.getText("ForecastAlt_Forecast_Time_TT"));
		if (forecastTime.isDefined() && timeString != null &&
				timeString.length() > 0) {
			forecastTimeField = new ValueField(timeString,
					DataFormats.minimalBlock.getSize());
		} else {
			forecastTimeField = new ValueField("",
					DataFormats.minimalBlock.getSize());
		}
		JButton hiddenButton4 = new JButton();
		hiddenButton4.setVisible(false);
		// The end fields come from getEndTime, with the same blank fallback.
		HecTime endTime = forecast.getEndTime();
		dateString = DataUtil.formatDate(endTime);
		timeString = DataUtil.formatTime(endTime);
		FormLabel endDateLabel = new FormLabel(Messages.getText(
				"ForecastAlt_End_Date_L"), true);
		endDateLabel.setToolTipText(Messages.getText(
				"ForecastAlt_End_Date_TT"));
		if (endTime.isDefined() && dateString != null && dateString.length() > 0) {
			endDateField = new ValueField(dateString,
					DataFormats.minimalBlock.getSize());
		} else {
			endDateField = new ValueField("", DataFormats.minimalBlock.getSize());
		}
		JButton hiddenButton5 = new JButton();
		hiddenButton5.setVisible(false);
		FormLabel endTimeLabel = new FormLabel(Messages.getText(
				"ForecastAlt_End_Time_L"), true);
		endTimeLabel.setToolTipText(Messages.getText("ForecastAlt_End_Time_TT"));
		if (endTime.isDefined() && timeString != null && timeString.length() > 0) {
			endTimeField = new ValueField(timeString,
					DataFormats.minimalBlock.getSize());
		} else {
			endTimeField = new ValueField("", DataFormats.minimalBlock.getSize());
		}
		JButton hiddenButton6 = new JButton();
		hiddenButton6.setVisible(false);
		FormLabel intervalLabel = new FormLabel(Messages.getText(
				"ForecastAlt_Interval_L"), false);
		intervalLabel.setToolTipText(Messages.getText("ForecastAlt_Interval_TT"));
		// The list order fixes the index of each label: 0 is one minute, 7 is fifteen minutes, 10
		// is one hour and 17 is twenty-four hours. syncInterval selects by these indices and
		// parseInterval maps the labels back to minutes.
		Vector<String> items = new Vector<>();
		items.add(Messages.getText("ForecastAlt_1min"));
		items.add(Messages.getText("ForecastAlt_2min"));
		items.add(Messages.getText("ForecastAlt_3min"));
		items.add(Messages.getText("ForecastAlt_4min"));
		items.add(Messages.getText("ForecastAlt_5min"));
		items.add(Messages.getText("ForecastAlt_6min"));
		items.add(Messages.getText("ForecastAlt_10min"));
		items.add(Messages.getText("ForecastAlt_15min"));
		items.add(Messages.getText("ForecastAlt_20min"));
		items.add(Messages.getText("ForecastAlt_30min"));
		items.add(Messages.getText("ForecastAlt_1hr"));
		items.add(Messages.getText("ForecastAlt_2hr"));
		items.add(Messages.getText("ForecastAlt_3hr"));
		items.add(Messages.getText("ForecastAlt_4hr"));
		items.add(Messages.getText("ForecastAlt_6hr"));
		items.add(Messages.getText("ForecastAlt_8hr"));
		items.add(Messages.getText("ForecastAlt_12hr"));
		items.add(Messages.getText("ForecastAlt_24hr"));
		intervalBox = new ComboBox<>(DataFormats.mediumBlock.getSize());
		DefaultComboBoxModel<String> dcm = new DefaultComboBoxModel<>(items);
		intervalBox.setModel(dcm);
		syncInterval(true);
		JButton hiddenButton7 = new JButton();
		hiddenButton7.setVisible(false);
		intervalBox.setActionCommand("interval");
		intervalBox.addActionListener(this);
		JLabel spatialLabel = new JLabel(Messages.getText("Run_SpatialResults_L"));
		spatialLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		spatialLabel.setToolTipText(Messages.getText("Run_SpatialResults_TT"));
		JButton hiddenButton8 = new JButton();
		hiddenButton8.setVisible(false);
		JButton hiddenButton9 = new JButton();
		hiddenButton9.setVisible(false);
		// The basin model is acquired through its proxy only to test for subbasins and then
		// released. With no basin name, hasSubbasins stays false.
		boolean hasSubbasins = false;
		String basinName = forecast.getBasinName();
		if (basinName != null && !basinName.isEmpty() ) {
			BasinModel3 basinProxy = DataStore.getProject().getBasinProxy(forecast.getBasinName());
			hasSubbasins = basinProxy.acquireModel().hasElementType(ElementType.SUBBASIN);
			basinProxy.release();
		}
		String[] strings = new String[2];
		strings[0] = Messages.getText("Run_SpatialResults_Yes");
		strings[1] = Messages.getText("Run_SpatialResults_No");
		spatialResultsBox = new ComboBox<>();
		spatialResultsBox.setModel(new DefaultComboBoxModel<>(strings));
		// Yes is shown only when the forecast has spatial results on and the basin has subbasins.
		// For example, if the flag is on but the basin has no subbasin, the forecast flag is
		// switched off here in the model itself and the box shows No.
		if (forecast.isSpatialResults() && hasSubbasins) {
			spatialResultsBox.setSelectedItem(Messages.getText("Run_SpatialResults_Yes"));
			spatialResultsBox.setOriginalValue(Messages.getText("Run_SpatialResults_Yes"));
		} else {
			forecast.setSpatialResults(false);
			spatialResultsBox.setSelectedItem(Messages.getText("Run_SpatialResults_No"));
			spatialResultsBox.setOriginalValue(Messages.getText("Run_SpatialResults_No"));
			spatialResultsBox.setEnabled(false);
		}
		spatialResultsBox.setEnabled(hasSubbasins);
		// On a later user change, Yes gives the grid box the forecast interval as its base and
		// enables it, and No resets the base to 0 and disables it. The box is created a few lines
		// below, before any such change can happen.
		spatialResultsBox.addActionListener(ie -> {
			String test = String.valueOf(spatialResultsBox.getSelectedItem());
			if (test.equals(Messages.getText("Run_SpatialResults_Yes"))) {
				gridIntervalBox.setBaseInterval(forecast.getInterval());
				gridIntervalBox.setEnabled(true);
			} else {
				gridIntervalBox.setBaseInterval(0);
				gridIntervalBox.setEnabled(false);
			}
		});
		FormLabel gridIntervalLabel = new FormLabel(Messages.getText("Control_GridInterval_L"), false);
		gridIntervalLabel.setToolTipText(Messages.getText("Control_GridInterval_TT"));
		// If spatial results are Yes, the stored grid interval is selected and recorded as the
		// original value. Otherwise the base is reset to 0 and the box stays disabled with no
		// original value recorded.
		gridIntervalBox = new GridIntervalCombo();
		gridIntervalBox.setBaseInterval(forecast.getInterval());
		if (String.valueOf(spatialResultsBox.getSelectedItem()).equals(Messages.getText("Run_SpatialResults_Yes"))) {
			gridIntervalBox.setInterval(forecast.getGridInterval());
			gridIntervalBox.setOriginalValue(String.valueOf(gridIntervalBox.getSelectedItem()));
			gridIntervalBox.setEnabled(true);
		} else {
			gridIntervalBox.setBaseInterval(0);
			gridIntervalBox.setEnabled(false);
		}
		JLabel lossLabel = new JLabel(Messages.getText("ForecastAlt_LossConfig_L"));
		lossLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		lossLabel.setToolTipText(Messages.getText("ForecastAlt_LossConfig_TT"));
		// For each of the five configuration boxes, populate builds the model from the forecast's
		// zone configurations for one method category, then sync selects the stored name.
		lossConfigBox = new ComboBox<>(DataFormats.mediumBlock.getSize());
		populateLossConfigBox();
		syncLossConfigBox(true);
		JButton hiddenButton10 = new JButton();
		hiddenButton10.setVisible(false);
		JLabel transformLabel = new JLabel(Messages.getText("ForecastAlt_TransformConfig_L"));
		transformLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		transformLabel.setToolTipText(Messages.getText("ForecastAlt_TransformConfig_TT"));
		transformConfigBox = new ComboBox<>(DataFormats.mediumBlock.getSize());
		populateTransformConfigBox();
		syncTransformConfigBox(true);
		JButton hiddenButton11 = new JButton();
		hiddenButton11.setVisible(false);
		JLabel baseflowLabel = new JLabel(Messages.getText("ForecastAlt_BaseflowConfig_L"));
		baseflowLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		baseflowLabel.setToolTipText(Messages.getText("ForecastAlt_BaseflowConfig_TT"));
		baseflowConfigBox = new ComboBox<>(DataFormats.mediumBlock.getSize());
		populateBaseflowConfigBox();
		syncBaseflowConfigBox(true);
		JButton hiddenButton12 = new JButton();
		hiddenButton12.setVisible(false);
		JLabel routingLabel = new JLabel(Messages.getText("ForecastAlt_RoutingConfig_L"));
		routingLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		routingLabel.setToolTipText(Messages.getText("ForecastAlt_RoutingConfig_TT"));
		routingConfigBox = new ComboBox<>(DataFormats.mediumBlock.getSize());
		populateRoutingConfigBox();
		syncRoutingConfigBox(true);
		JButton hiddenButton13 = new JButton();
		hiddenButton13.setVisible(false);
		JLabel snowLabel = new JLabel(Messages.getText("ForecastAlt_SnowConfig_L"));
		snowLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		snowLabel.setToolTipText(Messages.getText("ForecastAlt_SnowConfig_TT"));
		snowConfigBox = new ComboBox<>(DataFormats.mediumBlock.getSize());
		populateSnowConfigBox();
		syncSnowConfigBox(true);
		JButton hiddenButton14 = new JButton();
		hiddenButton14.setVisible(false);
		// The first column holds the labels, left-aligned with weight 0. The second column fills
		// its cell and takes all extra width with weight 1. The third column centres the buttons
		// with weight 0.
		TableLayout tableLayout = new TableLayout(21, 3);
		tableLayout.setColumnFraction(0, 0.75);
		tableLayout.setColumnFraction(1, 0.5);
		tableLayout.setColumnFraction(2, 1.0);
		tableLayout.setColumnAlignment(0, TableLayout.LEFT);
		tableLayout.setColumnAlignment(1, TableLayout.FILL);
		tableLayout.setColumnAlignment(2, TableLayout.CENTER);
		tableLayout.setRowAlignment(0, TableLayout.MIDDLE);
		tableLayout.setRowAlignment(1, TableLayout.MIDDLE);
		tableLayout.setRowAlignment(2, TableLayout.MIDDLE);
		tableLayout.setRowAlignment(3, TableLayout.MIDDLE);
		tableLayout.setRowAlignment(4, TableLayout.MIDDLE);
		tableLayout.setRowAlignment(5, TableLayout.MIDDLE);
		tableLayout.setRowAlignment(6, TableLayout.MIDDLE);
		tableLayout.setRowAlignment(7, TableLayout.MIDDLE);
		tableLayout.setRowAlignment(8, TableLayout.MIDDLE);
		tableLayout.setRowAlignment(9, TableLayout.MIDDLE);
		tableLayout.setRowAlignment(10, TableLayout.MIDDLE);
		tableLayout.setRowAlignment(11, TableLayout.MIDDLE);
		tableLayout.setRowAlignment(12, TableLayout.MIDDLE);
 		tableLayout.setRowAlignment(13, TableLayout.MIDDLE);
		tableLayout.setRowAlignment(14, TableLayout.MIDDLE);
 		tableLayout.setRowAlignment(15, TableLayout.MIDDLE);
		tableLayout.setRowAlignment(16, TableLayout.MIDDLE);
		tableLayout.setRowAlignment(17, TableLayout.MIDDLE);
		tableLayout.setRowAlignment(18, TableLayout.MIDDLE);
		tableLayout.setRowAlignment(19, TableLayout.MIDDLE);
		tableLayout.setRowAlignment(20, TableLayout.MIDDLE);
		tableLayout.setInsets(12, 4, 4, 4);
		tableLayout.setHorizontalGap(2);
		tableLayout.setVerticalGap(4);
		// Every row is aligned to START in its first column, and the first cell is also aligned to
		// START vertically.
		tableLayout.setCellHorizontalAlignment(0, 0, TableLayout.START);
		tableLayout.setCellHorizontalAlignment(1, 0, TableLayout.START);
		tableLayout.setCellHorizontalAlignment(2, 0, TableLayout.START);
		tableLayout.setCellHorizontalAlignment(3, 0, TableLayout.START);
		tableLayout.setCellHorizontalAlignment(4, 0, TableLayout.START);
		tableLayout.setCellHorizontalAlignment(5, 0, TableLayout.START);
		tableLayout.setCellHorizontalAlignment(6, 0, TableLayout.START);
		tableLayout.setCellHorizontalAlignment(7, 0, TableLayout.START);
		tableLayout.setCellHorizontalAlignment(8, 0, TableLayout.START);
		tableLayout.setCellHorizontalAlignment(9, 0, TableLayout.START);
		tableLayout.setCellHorizontalAlignment(10, 0, TableLayout.START);
		tableLayout.setCellHorizontalAlignment(11, 0, TableLayout.START);
		tableLayout.setCellHorizontalAlignment(12, 0, TableLayout.START);
 		tableLayout.setCellHorizontalAlignment(13, 0, TableLayout.START);
		tableLayout.setCellHorizontalAlignment(14, 0, TableLayout.START);
		tableLayout.setCellHorizontalAlignment(15, 0, TableLayout.START);
		tableLayout.setCellHorizontalAlignment(16, 0, TableLayout.START);
		tableLayout.setCellHorizontalAlignment(17, 0, TableLayout.START);
		tableLayout.setCellHorizontalAlignment(18, 0, TableLayout.START);
		tableLayout.setCellHorizontalAlignment(19, 0, TableLayout.START);
		tableLayout.setCellHorizontalAlignment(20, 0, TableLayout.START);
		tableLayout.setCellVerticalAlignment(0, 0, TableLayout.START);
		tableLayout.setColumnWeight(0, 0.0);
		tableLayout.setColumnWeight(1, 1.0);
		tableLayout.setColumnWeight(2, 0.0);
		setLayout(tableLayout);
		// Components go in row by row, in label, control, button order, and the table layout
		// places them by this order.
		add(nameLabel);        	// row 0
		add(nameValueLabel);
		add(hiddenButton);
		add(descLabel);        	// row 1
		add(descriptionField);
		add(descriptionButton);
		add(outputLabel);		// row 2
		add(outputField);
		add(outputFileButton);
		add(outputControlLabel);		// row 3
		add(outputControlBox);
		add(customOutputButton);
		add(basinLabel);		// row 4
		add(basinBox);
		add(basinButton);
		add(metLabel);			// row 5
		add(metBox);
		add(metButton);
		add(startDateLabel);	// rows 6-7
		add(startDateField);
		add(hiddenButton1);
		add(startTimeLabel);
		add(startTimeField);
		add(hiddenButton2);
		add(forecastDateLabel);	// rows 8-9
		add(forecastDateField);
		add(hiddenButton3);
		add(forecastTimeLabel);
		add(forecastTimeField);
		add(hiddenButton4);
		add(endDateLabel);		// rows 10-11
		add(endDateField);
		add(hiddenButton5);
		add(endTimeLabel);
		add(endTimeField);
		add(hiddenButton6);
		add(intervalLabel);		// row 12
		add(intervalBox);
		add(hiddenButton7);
		add(lossLabel);     			// row 13
		add(lossConfigBox);
		add(hiddenButton10);
		add(transformLabel);     		// row 14
		add(transformConfigBox);
		add(hiddenButton11);
		add(baseflowLabel);     		// row 15
		add(baseflowConfigBox);
		add(hiddenButton12);
		add(routingLabel);     		// row 16
		add(routingConfigBox);
		add(hiddenButton13);
		add(snowLabel);     			// row 17
		add(snowConfigBox);
		add(hiddenButton14);
		add(spatialLabel);     		// rows 18-19
		add(spatialResultsBox);
		add(hiddenButton8);
		add(gridIntervalLabel);
		add(gridIntervalBox);
		add(hiddenButton9);
		// Run last so that the save permission and the item counts are applied once every control
		// exists.
		updateEnabled(true);
	}
	/**
	 * When immediate, this selects the stored mode by its display name, or index 0 (MINIMUM) when
	 * the forecast has no mode. Otherwise it hands the work to SelectProjectRunnable on the event
	 * thread.
	 */
	private void syncOutputControl(boolean immediate){
		if (immediate){
			OutputControlMode oc = forecast.getUnits();
			if (oc != null){
				outputControlBox.setSelectedItem(oc.getDisplayName());
			}else{
				outputControlBox.setSelectedIndex(0);
			}
		}else{
			SwingUtilities.invokeLater(new SelectProjectRunnable(this));
		}
	}

	/**
	 * When saving is permitted, fields and the interval and output-control boxes are enabled. The
	 * basin, met and configuration boxes are enabled only if they hold more than one entry,
	 * because index 0 is always the "none" placeholder. For example, a project with no met models
	 * gives a model of size 1, so the met box and button are disabled. When saving is not
	 * permitted, everything is disabled.
	 */
	protected void updateEnabled(boolean immediate){
		if (immediate){
			if (project.getForecastManager().savePermitted()) {
				try {
					descriptionField.setEnabled(true);
					descriptionButton.setEnabled(true);
					outputField.setEnabled(true);
					outputFileButton.setEnabled(true);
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
					forecastDateField.setEnabled(true);
					forecastTimeField.setEnabled(true);
					endDateField.setEnabled(true);
					endTimeField.setEnabled(true);
                    intervalBox.setEnabled(true);
                    if (lossConfigBox.getModel().getSize() > 1) {
                        lossConfigBox.setEnabled(true);
                    } else {
                        lossConfigBox.setEnabled(false);
                    }
					if (transformConfigBox.getModel().getSize() > 1) {
						transformConfigBox.setEnabled(true);
					} else {
						transformConfigBox.setEnabled(false);
					}
					if (baseflowConfigBox.getModel().getSize() > 1) {
						baseflowConfigBox.setEnabled(true);
					} else {
						baseflowConfigBox.setEnabled(false);
					}
					if (routingConfigBox.getModel().getSize() > 1) {
						routingConfigBox.setEnabled(true);
					} else {
						routingConfigBox.setEnabled(false);
					}
					if (snowConfigBox.getModel().getSize() > 1) {
						snowConfigBox.setEnabled(true);
					} else {
						snowConfigBox.setEnabled(false);
					}
					outputControlBox.setEnabled(true);
					// The custom button follows the selected mode instead of the save permission
					// alone.
					updateCustomButton();
				} catch (NullPointerException e) {
					// ignore
				}
			}else {
				// A NullPointerException from a control that does not exist yet ends the remaining
				// updates without an error.
				try {
					descriptionField.setEnabled(false);
					descriptionButton.setEnabled(false);
					outputField.setEnabled(false);
					outputFileButton.setEnabled(false);
					basinBox.setEnabled(false);
					basinButton.setEnabled(false);
					metBox.setEnabled(false);
					metButton.setEnabled(false);
					startDateField.setEnabled(false);
					startTimeField.setEnabled(false);
					forecastDateField.setEnabled(false);
					forecastTimeField.setEnabled(false);
					endDateField.setEnabled(false);
					endTimeField.setEnabled(false);
					intervalBox.setEnabled(false);
					lossConfigBox.setEnabled(false);
					transformConfigBox.setEnabled(false);
					baseflowConfigBox.setEnabled(false);
					routingConfigBox.setEnabled(false);
					snowConfigBox.setEnabled(false);
					outputControlBox.setEnabled(false);
					customOutputButton.setEnabled(false);
				} catch (NullPointerException e) {
					// ignore
				}
			}
		}else{
			// The permission is read on the calling thread, and only applying it to the controls
			// is queued on the event thread.
			boolean savePermitted = project.getForecastManager().savePermitted();
			SwingUtilities.invokeLater(new UpdateEnabledTask(this, savePermitted));
		}
	}

	final void updateCustomButton() {
		// Enabled only when the selected display name equals SELECTED's; calling equals on the
		// constant's name also handles a null selection, which gives false.
		customOutputButton.setEnabled(OutputControlMode.SELECTED.getDisplayName().equals(outputControlBox.getSelectedItem()));
	}

    /**
	 * Populate the basin combo box
	 */
	final void populateBasinBox() {
		try {
			// The returned list is sorted with the collator and the placeholder is inserted at
			// index 0 afterwards, so it stays first whatever the names are. If a
			// NullPointerException occurs, for example from a null list, the old model is kept.
			List<String> basinList = project.
					getBasinNameList();
			Collections.sort(basinList, DataUtil.getCollator());
			basinList.add(0, Messages.getText("ForecastAlt_Basin_None"));
			Vector<String> basins = new Vector<>(basinList);
			basinBox.setModel(new
					DefaultComboBoxModel<>(basins));
		}catch(NullPointerException e){
			// ignore
		}
	}
	/**
	 * Synchronize the basin combo box with the data model
	 *
	 * @param immediate  true to update the combo box at once, false to
	 *                   defer the update to the AWT event thread
	 */
	final void syncBasin(boolean immediate) {
		// An empty or null basin name selects index 0, the placeholder. Recording that placeholder
		// as the original value means an untouched box is not reported as modified.
		if (immediate) {
			String basin = forecast.getBasinName();
			if (basin != null && basin.length() > 0) {
				basinBox.setSelectedItem(basin);
				basinBox.setOriginalValue(basin);
			} else {
				basinBox.setSelectedIndex(0);
				String seln = (String)basinBox.getSelectedItem();
				basinBox.setOriginalValue(seln);
			}
		} else {
			// The name is read now, and SyncBasinTask receives it to apply later on the event
			// thread.
			String basin = forecast.getBasinName();
			SwingUtilities.invokeLater(new SyncBasinTask(this, basin));
		}
	}

	/**
	 * Refresh the basin combo box
	 */
	protected void refreshBasinList() {
		// Always deferred; the rebuild and reselection are left to RefreshBasinListTask.
		SwingUtilities.invokeLater(new RefreshBasinListTask(this));
	}

	/**
	 * Populate the met combo box
	 */
	final void populateMetBox() {
		try {
			// Same steps as populateBasinBox: collator sort, placeholder at index 0, and a
			// NullPointerException keeps the previous model.
			List<String> metList = project.getMetNameList();
			Collections.sort(metList, DataUtil.getCollator());
			metList.add(0, Messages.getText("ForecastAlt_Met_None"));
			Vector<String> met = new Vector<>(metList);
			metBox.setModel(new DefaultComboBoxModel<>(met));
		}catch(NullPointerException e){
			// ignore
		}
	}
	/**
	 * Synchronize the met combo box with the data model
	 *
	 * @param immediate  true to update the combo box at once, false to
	 *                   defer the update to the AWT event thread
	 */
	final void syncMet(boolean immediate) {
		// An empty or null met name selects the placeholder at index 0 and records it as the
		// original value.
		if (immediate) {
			String met = forecast.getMetName();
			if (met != null && met.length() > 0) {
				metBox.setSelectedItem(met);
				metBox.setOriginalValue(met);
			} else {
				metBox.setSelectedIndex(0);
				String seln = (String)metBox.getSelectedItem();
				metBox.setOriginalValue(seln);
			}
		} else {
			// The name is read now, and SyncMetTask applies it later on the event thread.
			String met = forecast.getMetName();
			SwingUtilities.invokeLater(new SyncMetTask(this, met));
		}
	}

	/**
	 * Refresh the met combo box
	 */
	protected void refreshMetList() {
		// Always deferred to RefreshMetListTask.
		SwingUtilities.invokeLater(new RefreshMetListTask(this));
	}

	/**
	 * Populate the loss rate config combo box
	 */
	final void populateLossConfigBox() {
		try {
			// The raw list holds ZoneConfiguration objects whose names are collected. For example,
			// configurations "B" and "A" give a model of the placeholder, then "A", then "B".
			List list = forecast.getZoneConfigurations(MethodCategory.LOSS_RATE);
			Vector<String> items = new Vector<>(list.size());
			for (int i = 0; i < list.size(); i++) {
				ZoneConfiguration config = (ZoneConfiguration)list.get(i);
				items.add(config.getName());
			}
			Collections.sort(items, DataUtil.getCollator());
			items.add(0, Messages.
					getText("ForecastAlt_LossConfig_None"));
			lossConfigBox.setModel(new DefaultComboBoxModel<>(items));
		}catch (NullPointerException e){
			// ignore
		}
	}

	/**
	 * Synchronize the loss rate combo box with the data model
	 *
	 * @param immediate  true to update the combo box at once, false to
	 *                   defer the update to the AWT event thread
	 */
	final void syncLossConfigBox(boolean immediate) {
		// An empty or null configuration name selects the placeholder; apply later turns the
		// placeholder back into an empty name.
		if (immediate) {
			String configName = forecast.getLossConfigName();
			if (configName != null && configName.length() > 0) {
				lossConfigBox.setSelectedItem(configName);
				lossConfigBox.setOriginalValue(configName);
			} else {
				lossConfigBox.setSelectedIndex(0);
				String seln = (String)lossConfigBox.getSelectedItem();
				lossConfigBox.setOriginalValue(seln);
			}
		} else {
			// The name is captured now, and SyncLossConfigTask applies it on the event thread.
			String configName = forecast.getLossConfigName();
			SwingUtilities.invokeLater(new SyncLossConfigTask(this,
					configName));
		}
	}

	/**
	 * Refresh the loss rate combo box
	 */
	protected void refreshLossConfigList() {
		// Always deferred to RefreshLossConfigListTask.
		SwingUtilities.invokeLater(new RefreshLossConfigListTask(this));
	}

	/**
	 * Populate the transform config combo box
	 */
	final void populateTransformConfigBox() {
		try {
			// Same build as the loss box, but for the TRANSFORM category.
			List list = forecast.getZoneConfigurations(MethodCategory.TRANSFORM);
			Vector<String> items = new Vector<>(list.size());
			for (int i = 0; i < list.size(); i++) {
				ZoneConfiguration config = (ZoneConfiguration)list.get(i);
				items.add(config.getName());
			}
			Collections.sort(items, DataUtil.getCollator());
			items.add(0, Messages.
					getText("ForecastAlt_TransformConfig_None"));
			transformConfigBox.setModel(new DefaultComboBoxModel<>(items));
		}catch(NullPointerException e){
			// ignore
		}
	}

	/**
	 * Synchronize the transform combo box with the data model
	 *
	 * @param immediate  true to update the combo box at once, false to
	 *                   defer the update to the AWT event thread
	 */
	final void syncTransformConfigBox(boolean immediate) {
		// An empty or null name falls back to the placeholder at index 0, and that becomes the
		// original value.
		if (immediate) {
			String configName = forecast.getTransformConfigName();
			if (configName != null && configName.length() > 0) {
				transformConfigBox.setSelectedItem(configName);
				transformConfigBox.setOriginalValue(configName);
			} else {
				transformConfigBox.setSelectedIndex(0);
				String seln = (String)transformConfigBox.getSelectedItem();
				transformConfigBox.setOriginalValue(seln);
			}
		} else {
			// The name is captured on the calling thread before the task is queued.
			String configName = forecast.getTransformConfigName();
			SwingUtilities.invokeLater(new SyncTransformConfigTask(this,
					configName));
		}
	}

	/**
	 * Refresh the transform combo box
	 */
	protected void refreshTransformConfigList() {
		// Always deferred; the work is done by SelectCurrentItemRunnable.
		SwingUtilities.invokeLater(new SelectCurrentItemRunnable(this));
	}

	/**
	 * Populate the baseflow config combo box
	 */
	final void populateBaseflowConfigBox() {
		try {
			// Same build as the loss box, but for the BASEFLOW category.
			List list = forecast.getZoneConfigurations(MethodCategory.BASEFLOW);
			Vector<String> items = new Vector<>(list.size());
			for (int i = 0; i < list.size(); i++) {
				ZoneConfiguration config = (ZoneConfiguration)list.get(i);
				items.add(config.getName());
			}
			Collections.sort(items, DataUtil.getCollator());
			items.add(0, Messages.
					getText("ForecastAlt_BaseflowConfig_None"));
			baseflowConfigBox.setModel(new DefaultComboBoxModel<>(items));
		}catch(NullPointerException e){
			// ignore
		}
	}

	/**
	 * Synchronize the baseflow combo box with the data model
	 *
	 * @param immediate  true to update the combo box at once, false to
	 *                   defer the update to the AWT event thread
	 */
	final void syncBaseflowConfigBox(boolean immediate) {
		// An empty or null name falls back to the placeholder at index 0, and that becomes the
		// original value.
		if (immediate) {
			String configName = forecast.getBaseflowConfigName();
			if (configName != null && configName.length() > 0) {
				baseflowConfigBox.setSelectedItem(configName);
				baseflowConfigBox.setOriginalValue(configName);
			} else {
				baseflowConfigBox.setSelectedIndex(0);
				String seln = (String)baseflowConfigBox.getSelectedItem();
				baseflowConfigBox.setOriginalValue(seln);
			}
		} else {
			// The name is captured now and passed to SetItemRunnable, which runs on the event
			// thread.
			String configName = forecast.getBaseflowConfigName();
			SwingUtilities.invokeLater(new SetItemRunnable(this,
					configName));
		}
	}

	/**
	 * Refresh the baseflow combo box
	 */
	protected void refreshBaseflowConfigList() {
		// Always deferred to RefreshSelectionRunnable.
		SwingUtilities.invokeLater(new RefreshSelectionRunnable(this));
	}

	/**
	 * Populate the routing config combo box
	 */
	final void populateRoutingConfigBox() {
		try {
			// Same build as the loss box, but for the CHANNEL_ROUTE category.
			List list = forecast.getZoneConfigurations(MethodCategory.CHANNEL_ROUTE);
			Vector<String> items = new Vector<>(list.size());
			for (int i = 0; i < list.size(); i++) {
				ZoneConfiguration config = (ZoneConfiguration)list.get(i);
				items.add(config.getName());
			}
			Collections.sort(items, DataUtil.getCollator());
			items.add(0, Messages.
					getText("ForecastAlt_RoutingConfig_None"));
			routingConfigBox.setModel(new DefaultComboBoxModel<>(items));
		}catch(NullPointerException e){
			// ignore
		}
	}

	/**
	 * Synchronize the routing combo box with the data model
	 *
	 * @param immediate  true to update the combo box at once, false to
	 *                   defer the update to the AWT event thread
	 */
	final void syncRoutingConfigBox(boolean immediate) {
		// An empty or null name falls back to the placeholder at index 0, and that becomes the
		// original value.
		if (immediate) {
			String configName = forecast.getRoutingConfigName();
			if (configName != null && configName.length() > 0) {
				routingConfigBox.setSelectedItem(configName);
				routingConfigBox.setOriginalValue(configName);
			} else {
				routingConfigBox.setSelectedIndex(0);
				String seln = (String)routingConfigBox.getSelectedItem();
				routingConfigBox.setOriginalValue(seln);
			}
		} else {
			// The name is captured now and passed to SetSecondItemRunnable.
			String configName = forecast.getRoutingConfigName();
			SwingUtilities.invokeLater(new SetSecondItemRunnable(this,
					configName));
		}
	}

	/**
	 * Refresh the routing combo box
	 */
	protected void refreshRoutingConfigList() {
		// Always deferred to RefreshSecondSelectionRunnable.
		SwingUtilities.invokeLater(new RefreshSecondSelectionRunnable(this));
	}

	/**
	 * Populate the snow config combo box
	 */
	private void populateSnowConfigBox() {
		try {
			// Same build as the other configuration boxes, but for the SNOW category, written with
			// a for-each loop.
			List list = forecast.getZoneConfigurations(MethodCategory.SNOW);
			Vector<String> items = new Vector<>(list.size());
			for (Object object : list) {
				ZoneConfiguration config = (ZoneConfiguration) object;
				items.add(config.getName());
			}
			Collections.sort(items, DataUtil.getCollator());
			items.add(0, Messages.
					getText("ForecastAlt_SnowConfig_None"));
			snowConfigBox.setModel(new DefaultComboBoxModel<>(items));
		}catch(NullPointerException e){
			// ignore
		}
	}

	/**
	 * Synchronize the snow method combo box with the data model
	 *
	 * @param immediate  true to update the combo box at once, false to
	 *                   defer the update to the AWT event thread
	 */
	final void syncSnowConfigBox(boolean immediate) {
		// The name is read before the branch, so the deferred lambda uses the value from the time
		// of the call and not from when it runs.
		String configName = forecast.getSnowConfigName();
		if (immediate) {
			if (configName != null && configName.length() > 0) {
				snowConfigBox.setSelectedItem(configName);
				snowConfigBox.setOriginalValue(configName);
			} else {
				snowConfigBox.setSelectedIndex(0);
				Object seln = snowConfigBox.getSelectedItem();
				snowConfigBox.setOriginalValue(seln);
			}

		} else {
			SwingUtilities.invokeLater(() -> {
				// The lambda can run after dispose, when the forecast reference is null, so it
				// checks the disposed flag first.
				if (disposed) return;
				if (configName != null && configName.length() > 0) {
					snowConfigBox.setSelectedItem(configName);
					snowConfigBox.setOriginalValue(configName);
				} else {
					snowConfigBox.setSelectedIndex(0);
					Object seln = snowConfigBox.getSelectedItem();
					snowConfigBox.setOriginalValue(seln);
				}
			});
		}
	}

	/**
	 * Refresh the snow combo box
	 */
	protected void refreshSnowConfigList() {
		// The current selection is read inside the queued lambda, so it is the selection on the
		// event thread and not at the time of the call.
		SwingUtilities.invokeLater(() -> {
			if (disposed) return;
			String currentSelection = (String)snowConfigBox.getSelectedItem();
			populateSnowConfigBox();
			// After the rebuild, the old selection is reselected. If it survived, it becomes the
			// new original value. If the name is gone (for example the selected configuration was
			// deleted), the equality check fails and the placeholder at index 0 is selected and
			// recorded instead.
			snowConfigBox.setSelectedItem(currentSelection);
			if (currentSelection != null && currentSelection.equals(snowConfigBox.getSelectedItem()))
				snowConfigBox.setOriginalValue(currentSelection);
			else {
			    snowConfigBox.setSelectedIndex(0);
			    Object seln = snowConfigBox.getSelectedItem();
				snowConfigBox.setOriginalValue(seln);
			}
		});
	}

    /**
	 * Write any changes made to the alternative
	 *
	 * @return 	always true
	 */
	@Override
	public boolean apply(){
		// While the setters below run, no AlternativeListener for this panel is registered. A new
		// one is created just before returning.
		if (alternativeListener != null) {
			alternativeListener.dispose();
			alternativeListener = null;
		}
		String string = descriptionField.getText();
		forecast.setControlName(string);
		string = outputField.getText();
		forecast.setDssFileName(string);
		// A selection equal to the localized "none" text is stored as an empty basin name; any
		// other selection is stored as it is.
		string = (String)basinBox.getSelectedItem();
		if (string.compareTo(Messages.getText("ForecastAlt_Basin_None")) == 0) {
			forecast.setBasinName("");
		} else {
			forecast.setBasinName(string);
		}
		string = (String)metBox.getSelectedItem();
		if (string.compareTo(Messages.getText("ForecastAlt_Met_None")) == 0) {
			forecast.setMetName("");
		} else {
			forecast.setMetName(string);
		}
		// The date text goes through FileUtil.removeSpaces, then ", " and the time text are
		// appended, and the combined string is parsed with DataUtil.parseDateTime. The same steps
		// are done for the forecast and end times.
		string = startDateField.getText();
		string = FileUtil.removeSpaces(string);
		string = string + ", " + startTimeField.getText();
		HecTime time = DataUtil.parseDateTime(string);
		forecast.setCurrentTime(time);
		string = forecastDateField.getText();
		string = FileUtil.removeSpaces(string);
		string = string + ", " + forecastTimeField.getText();
		time = DataUtil.parseDateTime(string);
		forecast.setStoredTime(time);
		string = endDateField.getText();
		string = FileUtil.removeSpaces(string);
		string = string + ", " + endTimeField.getText();
		time = DataUtil.parseDateTime(string);
		forecast.setEndTime(time);
		// The label is converted to minutes by parseInterval, so the one-hour label becomes 60 and
		// a label it does not recognise becomes 0.
		string = (String)intervalBox.getSelectedItem();
        int interval = parseInterval(string);
        forecast.setIntervalMinutes(interval);
		// If either spatial setting changed, open results are closed when this forecast is the
		// current compute spec, and then the spatial results file at getFilePath(true) is deleted
		// if it exists. A failed delete is logged and apply continues.
		if (spatialResultsBox.isModified() || gridIntervalBox.isModified()) {
			if (DataStore.getComputeSpec().getName().equals(forecast.getName())) {
				Hms.hmsFrame().getResultsManager().closeAll();
			}
			Path dbFile = Paths.get(forecast.getOrCreateSpatialResults((Project2) null).getFilePath(true));
			if (Files.exists(dbFile)) {
				try {
					Files.delete(dbFile);
				} catch (IOException e) {
					LOGGER.log(Level.WARNING, e, e::getMessage);
				}
			}
		}
		// The spatial flag is true only when the selection equals the localized Yes text.
		// Recording it as the original value clears its modified state.
		string = String.valueOf(spatialResultsBox.getSelectedItem());
		forecast.setSpatialResults(string.equals(Messages.getText("Run_SpatialResults_Yes")));
		spatialResultsBox.setOriginalValue(string);
		// The grid interval is stored only while spatial results are on. Otherwise the forecast
		// keeps its earlier grid interval.
		if (forecast.isSpatialResults()) {
			interval = gridIntervalBox.getInterval();
			forecast.setGridInterval(interval);
			string = String.valueOf(gridIntervalBox.getSelectedItem());
			gridIntervalBox.setOriginalValue(string);
		}
		// For each of the five configuration boxes, the placeholder is stored as an empty name and
		// any other selection is stored as it is.
		string = (String)lossConfigBox.getSelectedItem();
		if (string.compareTo(Messages.getText("ForecastAlt_LossConfig_None")) ==
				0) {
			forecast.setLossConfigName("");
		} else {
			forecast.setLossConfigName(string);
		}
		string = (String)transformConfigBox.getSelectedItem();
		if (string.compareTo(Messages.
				getText("ForecastAlt_TransformConfig_None")) == 0) {
			forecast.setTransformConfigName("");
		} else {
			forecast.setTransformConfigName(string);
		}
		string = (String)baseflowConfigBox.getSelectedItem();
		if (string.compareTo(Messages.
				getText("ForecastAlt_BaseflowConfig_None")) == 0) {
			forecast.setBaseflowConfigName("");
		} else {
			forecast.setBaseflowConfigName(string);
		}
		string = (String)routingConfigBox.getSelectedItem();
		if (string.compareTo(Messages.
				getText("ForecastAlt_RoutingConfig_None")) == 0) {
			forecast.setRoutingConfigName("");
		} else {
			forecast.setRoutingConfigName(string);
		}
		// String.valueOf turns a null snow selection into the text "null" instead of throwing.
		string = String.valueOf(snowConfigBox.getSelectedItem());
		if (string.compareTo(Messages.getText("ForecastAlt_SnowConfig_None")) == 0) {
			forecast.setSnowConfigName("");
		} else {
			forecast.setSnowConfigName(string);
		}
		// The parameters are marked modified before setOriginalValue below, which resets
		// outputControlBox's modified state.
		if (outputControlBox.isModified()){
			forecast.getParameters().setModified(true);
		}
		string = (String)outputControlBox.getSelectedItem();
		forecast.setUnits(OutputControlMode.fromDisplayName(string));
		outputControlBox.setOriginalValue(string);
		alternativeListener = new AlternativeListener(this, forecast, this);
		// Always returns true; no value is checked before it is written.
		return true;
	}

	/**
	 * Reload the view from the model
	 */
	@Override
	public void reload() {
		// Each call captures values from the forecast on the calling thread and queues the actual
		// control updates on the event thread. The first two calls drop any NullPointerException.
		try { showOutputPath(forecast.getControlName());}catch(NullPointerException e){}
		try { showBasin(forecast.getDssFileName());}catch(NullPointerException e){}
		syncBasin(false);
		syncMet(false);
		updateStartFields();
		updateForecastFields();
		updateEndFields();
		syncInterval(false);
		syncLossConfigBox(false);
		syncTransformConfigBox(false);
		syncBaseflowConfigBox(false);
		syncRoutingConfigBox(false);
		syncSnowConfigBox(false);
		updateEnabled(false);
	}

	/**
	 * Update the start time fields from the model
	 */
	final void updateStartFields() {
		// Formats getCurrentTime into date and time text, using an empty string when the time is
		// undefined or the formatted text is null or empty, then queues SetTextsRunnable with both
		// texts.
		HecTime startTime = forecast.getCurrentTime();
		String startDateText = null;
		String startDate = DataUtil.formatDate(startTime);
		if (startTime.isDefined() && startDate != null &&
                startDate.length() > 0) {
			startDateText = startDate;
		} else {
			startDateText = "";
		}
		startDate = startDateText;
		String startTimeText = null;
		String startTime1 = DataUtil.formatTime(startTime);
		if (startTime.isDefined() && startTime1 != null &&
                startTime1.length() > 0) {
			startTimeText = startTime1;
		} else {
			startTimeText = "";
		}
		startTime1 = startTimeText;
		SwingUtilities.invokeLater(new SetTextsRunnable(this, startDate,
				startTime1));
	}

	/**
	 * Update the forecast time fields from the model
	 */
	final void updateForecastFields() {
		// The same steps as updateStartFields, but for getStoredTime, with the texts queued on
		// SetNamesRunnable.
		HecTime forecastTime = forecast.getStoredTime();
		String dateText = null;
		String dateString = DataUtil.formatDate(forecastTime);
		if (forecastTime.isDefined() && dateString != null &&
				dateString.length() > 0) {
			dateText = dateString;
		} else {
			dateText = "";
		}
		dateString = dateText;
		String timeText = null;
		String timeString = DataUtil.formatTime(forecastTime);
		if (forecastTime.isDefined() && timeString != null &&
				timeString.length() > 0) {
			timeText = timeString;
		} else {
			timeText = "";
		}
		timeString = timeText;
		SwingUtilities.invokeLater(new SetNamesRunnable(this, dateString,
				timeString));
	}

	/**
	 * Update the end time fields from the model
	 */
	final void updateEndFields() {
		// The same steps as updateStartFields, but for getEndTime; the local names say start even
		// though they hold the end time. The texts are queued on ShowEndDateTask.
		HecTime startTime = forecast.getEndTime();
		String startDate = DataUtil.formatDate(startTime);
		String startDateText = null;
		if (startTime.isDefined() && startDate != null &&
				startDate.length() > 0) {
			startDateText = startDate;
		} else {
			startDateText = "";
		}
		startDate = startDateText;
		String startTime1 = DataUtil.formatTime(startTime);
		String startTimeText = null;
		if (startTime.isDefined() && startTime1 != null &&
				startTime1.length() > 0) {
			startTimeText = startTime1;
		} else {
			startTimeText = "";
		}
		startTime1 = startTimeText;
		SwingUtilities.invokeLater(new ShowEndDateTask(this,
				startDate, startTime1));
	}

	/**
	 * Show the description
	 *
	 * @param description   the description to be shown
	 */
	public void showDescription(String description) {
		// Queues the description text on the event thread through ShowDescriptionTask.
		SwingUtilities.invokeLater(new ShowDescriptionTask(this, description));
	}

	/**
	 * Show the output path
	 *
	 * @param outputPath	the path to show
	 */
	public void showOutputPath(String outputPath) {
		// Queues the path on the event thread through ShowOutputPathTask.
		SwingUtilities.invokeLater(new ShowOutputPathTask(this, outputPath));
	}

	/**
	 * Show the basin
	 *
	 * @param basin	the basin to be shown
	 */
	public void showBasin(String basin) {
		// Queues the basin name on the event thread through ShowBasinTask.
		SwingUtilities.invokeLater(new ShowBasinTask(this, basin));
	}

	/**
	 * Synchronize the interval combo box with the data model
	 *
     * @param immediate  true to update the combo box at once, false to
     *                   defer the update to the AWT event thread
	 */
	final void syncInterval(boolean immediate) {
		// An interval below 1 minute, including 0, is treated as 15. Each supported count of
		// minutes selects its index in the list built in buildUi; for example, 60 selects index 10
		// and records the one-hour label as the original value.
		if (immediate) {
			int interval = forecast.getIntervalMinutes();
			if (interval < 1) {
				interval = 15;
			}
			if (interval == 1) {
				intervalBox.setSelectedIndex(0);
				intervalBox.setOriginalValue(Messages.
						getText("ForecastAlt_1min"));
			} else if (interval == 2) {
				intervalBox.setSelectedIndex(1);
				intervalBox.setOriginalValue(Messages.
						getText("ForecastAlt_2min"));
			} else if (interval == 3) {
				intervalBox.setSelectedIndex(2);
				intervalBox.setOriginalValue(Messages.
						getText("ForecastAlt_3min"));
			} else if (interval == 4) {
				intervalBox.setSelectedIndex(3);
				intervalBox.setOriginalValue(Messages.
						getText("ForecastAlt_4min"));
			} else if (interval == 5) {
				intervalBox.setSelectedIndex(4);
				intervalBox.setOriginalValue(Messages.
						getText("ForecastAlt_5min"));
			} else if (interval == 6) {
				intervalBox.setSelectedIndex(5);
				intervalBox.setOriginalValue(Messages.
						getText("ForecastAlt_6min"));
			} else if (interval == 10) {
				intervalBox.setSelectedIndex(6);
				intervalBox.setOriginalValue(Messages.
						getText("ForecastAlt_10min"));
			} else if (interval == 15) {
				intervalBox.setSelectedIndex(7);
				intervalBox.setOriginalValue(Messages.
						getText("ForecastAlt_15min"));
			} else if (interval == 20) {
				intervalBox.setSelectedIndex(8);
				intervalBox.setOriginalValue(Messages.
						getText("ForecastAlt_20min"));
			} else if (interval == 30) {
				intervalBox.setSelectedIndex(9);
				intervalBox.setOriginalValue(Messages.
						getText("ForecastAlt_30min"));
			} else if (interval == 60) {
				intervalBox.setSelectedIndex(10);
				intervalBox.setOriginalValue(Messages.
						getText("ForecastAlt_1hr"));
			} else if (interval == 120) {
				intervalBox.setSelectedIndex(11);
				intervalBox.setOriginalValue(Messages.
						getText("ForecastAlt_2hr"));
			} else if (interval == 180) {
				intervalBox.setSelectedIndex(12);
				intervalBox.setOriginalValue(Messages.
						getText("ForecastAlt_3hr"));
			} else if (interval == 240) {
				intervalBox.setSelectedIndex(13);
				intervalBox.setOriginalValue(Messages.
						getText("ForecastAlt_4hr"));
			} else if (interval == 360) {
				intervalBox.setSelectedIndex(14);
				intervalBox.setOriginalValue(Messages.
						getText("ForecastAlt_6hr"));
			} else if (interval == 480) {
				intervalBox.setSelectedIndex(15);
				intervalBox.setOriginalValue(Messages.
						getText("ForecastAlt_8hr"));
			} else if (interval == 720) {
				intervalBox.setSelectedIndex(16);
				intervalBox.setOriginalValue(Messages.
						getText("ForecastAlt_12hr"));
			} else if (interval == 1440) {
				intervalBox.setSelectedIndex(17);
				intervalBox.setOriginalValue(Messages.
						getText("ForecastAlt_24hr"));
			}
			// The fifteen-minute entry at index 7 is used only when nothing is selected at all.
			if (intervalBox.getSelectedIndex() < 0) {
				intervalBox.setSelectedIndex(7);
				intervalBox.setOriginalValue(Messages.
						getText("ForecastAlt_15min"));
			}
		} else {
			// The below-1 fallback to 15 is applied before the value is handed to
			// SyncIntervalTask.
			int interval = forecast.getIntervalMinutes();
			if (interval < 1) {
				interval = 15;
			}
			SwingUtilities.invokeLater(new SyncIntervalTask(this, interval));
		}
	}

	/**
	 * Converts an interval label back to minutes by comparing it with the same localized texts
	 * used to fill the box, so both must come from the same Messages keys. Text that matches none
	 * of them returns 0.
	 */
	private int parseInterval(String intervalString) {
        int interval = 0;
        if (intervalString.compareTo(Messages.getText("ForecastAlt_1min")) == 0) {
            interval = 1;
        } else if (intervalString.compareTo(Messages.
                getText("ForecastAlt_2min")) == 0) {
            interval = 2;
        } else if (intervalString.compareTo(Messages.
                getText("ForecastAlt_3min")) == 0) {
            interval = 3;
        } else if (intervalString.compareTo(Messages.
                getText("ForecastAlt_4min")) == 0) {
            interval = 4;
        } else if (intervalString.compareTo(Messages.
                getText("ForecastAlt_5min")) == 0) {
            interval = 5;
        } else if (intervalString.compareTo(Messages.
                getText("ForecastAlt_6min")) == 0) {
            interval = 6;
        } else if (intervalString.compareTo(Messages.
                getText("ForecastAlt_10min")) == 0) {
            interval = 10;
        } else if (intervalString.compareTo(Messages.
                getText("ForecastAlt_15min")) == 0) {
            interval = 15;
        } else if (intervalString.compareTo(Messages.
                getText("ForecastAlt_20min")) == 0) {
            interval = 20;
        } else if (intervalString.compareTo(Messages.
                getText("ForecastAlt_30min")) == 0) {
            interval = 30;
        } else if (intervalString.compareTo(Messages.
                getText("ForecastAlt_1hr")) == 0) {
            interval = 60;
        } else if (intervalString.compareTo(Messages.
                getText("ForecastAlt_2hr")) == 0) {
            interval = 120;
        } else if (intervalString.compareTo(Messages.
                getText("ForecastAlt_3hr")) == 0) {
            interval = 180;
        } else if (intervalString.compareTo(Messages.
                getText("ForecastAlt_4hr")) == 0) {
            interval = 240;
        } else if (intervalString.compareTo(Messages.
                getText("ForecastAlt_6hr")) == 0) {
            interval = 360;
        } else if (intervalString.compareTo(Messages.
                getText("ForecastAlt_8hr")) == 0) {
            interval = 480;
        } else if (intervalString.compareTo(Messages.
                getText("ForecastAlt_12hr")) == 0) {
            interval = 720;
        } else if (intervalString.compareTo(Messages.
                getText("ForecastAlt_24hr")) == 0){
			interval = 1440;
		}
        return interval;
    }

	/**
	 * Method to process action events
	 *
	 * @param e		the action event
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Dispatches on the action command strings set in buildUi. For the description command,
		// the fourth parent up decides the dialog's owner. If it is an ExplorerPanel (checked
		// first), the main frame owns the dialog. If it is any other JPanel, the component three
		// levels above it is cast to Frame.
		if (e.getActionCommand().equals("description")) {		// edit description
			DescriptionDialog dialog = null;
			Component c = getParent().getParent().getParent().getParent();
			if (c instanceof ExplorerPanel) {
				dialog = new DescriptionDialog(Hms.hmsFrame(),
						descriptionField, nameValueLabel.getText(),
						Messages.getText("ForecastAlt_Desc"));
			} else if (c instanceof JPanel) {
				Frame frame = (Frame)c.getParent().getParent().getParent();
				dialog = new DescriptionDialog(frame, descriptionField,
						nameValueLabel.getText(),
						Messages.getText("ForecastAlt_Desc"));
			}
			// If neither ancestor type matched, dialog stays null and the NullPointerException is
			// caught, so no dialog is shown.
			try {
				dialog.build();
				dialog.display(true);
			} catch (NullPointerException ex) {
				// ignore
			}
		} else if (e.getActionCommand().equals("DssFile")) {     // DSS file chooser
			// The chooser offers only .dss files and opens in the working directory when that
			// directory exists. Approving stores the file's parent as the new working directory
			// and puts the path in outputField; the forecast changes only when apply runs.
			JFileChooser fileChooser = new JFileChooser();
			ExtensionFileFilter filter = new ExtensionFileFilter();
			filter.addExtension("dss");
			String description = Messages.
					getText("ForecastAlt_DssFileChooser_Files") +
					" (*.dss)";
			filter.setDescription(description);
			fileChooser.addChoosableFileFilter(filter);
			fileChooser.setFileFilter(filter);
			fileChooser.setDialogTitle(Messages.
					getText("ForecastAlt_DssFileChooser_Title"));
			String dir = DataUtil.getWorkingDir();
			File file = new File(dir);
			if (file.exists()) {
				fileChooser.setCurrentDirectory(file);
			}
			int result = fileChooser.showDialog(this,
					Messages.getText("ForecastAlt_DssFileChooser_Select"));
			if (result == JFileChooser.APPROVE_OPTION) {
				file = fileChooser.getSelectedFile();
				dir = file.getParent();
				DataStore.getSettings().setWorkingDir(dir);
				String string = file.getPath();
				outputField.setText(string);
			}
		} else if (e.getActionCommand().equals("basin")) {
			// Basin names map to their descriptions in a collator-ordered TreeMap, so the chooser
			// sees them sorted. Names that the collator treats as equal collapse into one entry,
			// holding the last description.
			TreeMap<String, String> map = new TreeMap<>(DataUtil.
					getCollator());
			List list = project.getBasinProxyList();
			for (int i = 0; i < list.size(); i++) {
				BasinModel3 bm = (BasinModel3)list.get(i);
				String name = bm.getNameSync();
				String description = bm.getDescriptionSync();
				map.put(name, description);
			}
			// The dialog receives basinBox itself, and the same ancestor rule as the description
			// dialog picks its owner. If no ancestor matches, no dialog is shown.
			ChooserDialog basinDialog = null;
			Component c = getParent().getParent().getParent().getParent();
			if (c instanceof ExplorerPanel) {
				basinDialog = new ChooserDialog(Hms.hmsFrame(),
						ChooserDialog.BASIN_TYPE, basinBox, map);
			} else if (c instanceof JPanel) {
				Frame frame = (Frame)c.getParent().getParent().getParent();
				basinDialog = new ChooserDialog(frame,
						ChooserDialog.BASIN_TYPE, basinBox, map);
			}
			if(basinDialog != null) {
				basinDialog.showDialog();
			}
		} else if (e.getActionCommand().equals("met")) {
			// Built the same way as the basin chooser, but from the met proxies' names and
			// descriptions, and passed to metBox.
			TreeMap<String, String> map = new TreeMap<>(DataUtil.
					getCollator());
			List list = project.getMetProxyList();
			for (int i = 0; i < list.size(); i++) {
				MetProxy mm = (MetProxy)list.get(i);
				String name = mm.getName();
				String description = mm.getDescription();
				map.put(name, description);
			}
			ChooserDialog metDialog = null;
			Component c = getParent().getParent().getParent().getParent();
			if (c instanceof ExplorerPanel) {
				metDialog = new ChooserDialog(Hms.hmsFrame(),
						ChooserDialog.MET_TYPE, metBox, map);
			} else if (c instanceof JPanel) {
				Frame frame = (Frame)c.getParent().getParent().getParent();
				metDialog = new ChooserDialog(frame,
						ChooserDialog.MET_TYPE, metBox, map);
			}
			if(metDialog != null) {
				metDialog.showDialog();
			}
		} else if (e.getActionCommand().equals("customOutput")) {
			// Opens the output controls dialog for this forecast, owned by the main frame.
			new OutputControlsDialog(Hms.hmsFrame(), forecast).showDialog();
		}
	}
}
