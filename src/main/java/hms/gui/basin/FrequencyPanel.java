/*
 * Edits a met model's frequency-based hypothetical storm. Choice boxes for storm duration,
 * intensity interval, peak position, depth-area reduction, storm area, uniform depths and
 * re-sorting sit above a table that holds a depth and an area reduction table name for each
 * standard duration. buildLayout fills every control from the FrequencyHypotheticalMethod once,
 * reload later re-reads it with each GUI change queued on the event thread, and apply writes all
 * controls and editable cells back. updateTableEditability decides which cells may be edited from
 * the duration, intensity, reduction and uniform choices, and refreshLayout adds or drops the
 * storm area rows; actionPerformed and the uniform box's listener call them whenever a choice
 * changes. Most deferred work checks the inherited disposed flag, so it leaves the components
 * alone once dispose has released the listeners and data.
 */
package hms.gui.basin;

import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;

import hms.IconStore;
import hms.Messages;
import hms.NodeType;
import hms.ParameterValue;
import hms.gui.choice.AreaReductionComboBox;
import hms.gui.choice.YesNoBox;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.gui.table.editor.AlignedCellRenderer;
import hms.gui.table.editor.AlignedTextField;
import hms.gui.table.editor.CachedTableModel;
import hms.gui.table.editor.ComponentCellEditor;
import hms.gui.table.editor.HeaderRenderer;
import hms.gui.table.editor.ResultsTable;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.DataFormats;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.MetModel;
import hms.model.met.gridded.DepthAreaMethod;
import hms.model.met.gridded.DepthAreaMethodType;
import hms.model.met.gridded.FrequencyHypotheticalMethod;
import hms.model.met.gridded.UserDepthAreaReduction;
import hms.model.project.ElementType;
import hms.util.NumberUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The panel is itself the ActionListener for the duration, intensity, reduction, storm area choice
 * and re-sort boxes, and actionPerformed tells them apart by action command. needsSave, apply,
 * reload, setText and dispose are the overridden editor hooks that the rest of the program drives.
 */
public class FrequencyPanel extends BasePanel implements Editable, ActionListener  {

	static final Logger log = Logger.getLogger(FrequencyPanel.class.getName());

	/**
	 * Supplies the displayed name, the save permission and the precipitation method. dispose sets
	 * it to null, so methods that read it, such as applySavePermission or applyEnabledState, must
	 * not run after dispose.
	 */
	private transient MetModel metModel;
	/**
	 * Cast from the met model's precipitation method in the constructor, so that method must be a
	 * FrequencyHypotheticalMethod or construction fails with a ClassCastException. Every update
	 * method reads its values from here and apply writes them back here.
	 */
	transient FrequencyHypotheticalMethod frequencyData;

	/**
	 * Shows the met model name; setText changes it later on the event thread.
	 */
	private JLabel nameLabel;

	/**
	 * Holds the form as a flat list of children, three per row. The first twelve children are the
	 * fixed name, duration, intensity and center rows, and refreshLayout rebuilds everything after
	 * them.
	 */
	private JPanel controlPanel;

	/**
	 * These boxes hold translated texts. Every conversion to minutes or percent in apply and the
	 * update methods compares the selection against Messages.getText with the same keys, so a key
	 * changed in one place must be changed in all of them.
	 */
	private ComboBox<String> durationCombo;
	private ComboBox<String> intensityCombo;
	private ComboBox<String> centerCombo;

	private ComboBox<String> areaReductionCombo;
	private FormLabel areaReductionLabel;

	/**
	 * Package-visible title of the storm area field. Its text carries the storm size units that
	 * buildLayout reads once.
	 */
	FormLabel areaLabel;
	private ComboBox<String> stormAreaCombo;
	private FormLabel stormAreaLabel;
	/**
	 * Storm size as typed; apply passes this text to the data object as entered.
	 */
	private ValueField areaText;

	private FormLabel uniformLabel;
	private ComboBox<String> uniformCombo;

	private FormLabel resortLabel;
	/**
	 * apply compares its selection by reference with YesNoBox.yesLabel.
	 */
	private YesNoBox resortCombo;

	/**
	 * Has one row per entry of FrequencyHypotheticalMethod.DURATIONS_MINUTES, in that order.
	 * Column 0 is the duration label, column 1 the depth text and column 2 the area reduction
	 * table name.
	 */
	private ResultsTable frequencyTable;
	private JScrollPane tableScroll;

	/**
	 * The constructor creates these three helpers over this panel and the model or data. dispose
	 * releases all three, and apply also replaces resultsTracker.
	 */
	private transient MetNameListener tableController;
	private transient ResultsTracker resultsTracker;
	transient AreaTitleListener paramListener;

	/**
	 * Row titles, index-aligned with DURATIONS_MINUTES: getDepthLabel returns the entry at the
	 * duration's position, so the two arrays must have the same length and order. The array is
	 * static, so the texts are looked up once when the class loads.
	 */
	static final String[] depthLabels = {
			Messages.getText("Frequency_Depth_5min"), 
			Messages.getText("Frequency_Depth_10min"), 
			Messages.getText("Frequency_Depth_15min"), 
			Messages.getText("Frequency_Depth_30min"), 
			Messages.getText("Frequency_Depth_1hr"), 
			Messages.getText("Frequency_Depth_2hr"), 
			Messages.getText("Frequency_Depth_3hr"), 
			Messages.getText("Frequency_Depth_6hr"), 
			Messages.getText("Frequency_Depth_12hr"), 
			Messages.getText("Frequency_Depth_1day"), 
			Messages.getText("Frequency_Depth_2day"), 
			Messages.getText("Frequency_Depth_3day"), 
			Messages.getText("Frequency_Depth_4day"), 
			Messages.getText("Frequency_Depth_7day"), 
			Messages.getText("Frequency_Depth_10day")
	};


	public FrequencyPanel(MetModel model) {
		metModel = model;
		paramListener = new AreaTitleListener(this, metModel);
		// A met model whose precipitation method is of another type fails here, before any control
		// exists.
		frequencyData = (FrequencyHypotheticalMethod) metModel.getPrecipMethod();
		resultsTracker = new ResultsTracker(this, frequencyData);
		tableController = new MetNameListener(this, metModel);
		// buildLayout runs last because it reads both metModel and frequencyData, which are
		// assigned above.
		buildLayout();
	}


	/**
	 * Determine if data has changed since the last "save"-ed state.
	 * 
	 * @return true if data has changed since the last "save"-ed state
	 */
	@Override
	public boolean needsSave(final NodeType type) {
		// Only the MET node type is tracked; for any other type the result is false. Otherwise a
		// single modified table cell or control makes the panel dirty, and the || chain stops at
		// the first one it finds.
		boolean state = false;

		if (type.equals(NodeType.MET)) {
			state = ((CachedTableModel) frequencyTable.getModel()).isCellModified()
					|| durationCombo.isModified()
					|| intensityCombo.isModified()
					|| centerCombo.isModified()
					|| areaReductionCombo.isModified()
					|| stormAreaCombo.isModified()
					|| areaText.isModified()
					|| uniformCombo.isModified()
					|| resortCombo.isModified();
		}
		return state;
	}


	/**
	 * Cleanup.
	 */
	@Override
	public void dispose() {
		// Each helper is released at most once: its field is set to null after release, so a
		// second dispose call skips it.
		if (tableController != null) {
			tableController.detach();
			tableController = null;
		}

		if (paramListener != null) {
			paramListener.detach();
			paramListener = null;
		}

		if (resultsTracker != null) {
			resultsTracker.dispose();
			resultsTracker = null;
		}

		// After these are set to null, methods that read them, such as apply, cannot run. The
		// deferred GUI tasks that touch components check disposed first.
		metModel = null;
		frequencyData = null;
		disposed = true;
	}


	/**
	 * Build the panel's controls, the depth table and the layout.
	 */
	public void buildLayout() {
		Font font = getFont();
		// Bold variant of the panel font, shared by the name caption and the name value.
		Font boldFont = new Font(font.getName(), Font.BOLD, font.getSize());

		/*
		 * Name
		 */
		JLabel label = new JLabel(Messages.getText("Met_Name_L"));
		label.setHorizontalTextPosition(SwingConstants.RIGHT);
		label.setToolTipText(Messages.getText("Met_Name_TT"));
		label.setFont(boldFont);
		// Shows the name as it is now; later renames arrive through setText.
		nameLabel = new JLabel(metModel.name());
		nameLabel.setHorizontalAlignment(SwingConstants.LEADING);
		nameLabel.setFont(boldFont);

		/*
		 * Storm Duration
		 */
		FormLabel stormDurationLabel = new FormLabel(Messages.getText("Frequency_StormDuration_L"),
				false);
		stormDurationLabel.setToolTipText(Messages.getText("Frequency_StormDuration_TT"));
		// The order here is only the display order. apply and updateTableEditability find the
		// minutes of a selection by comparing its text.
		List durationChoiceList = new ArrayList();
		durationChoiceList.add(Messages.getText("Frequency_Duration_1hr"));
		durationChoiceList.add(Messages.getText("Frequency_Duration_2hr"));
		durationChoiceList.add(Messages.getText("Frequency_Duration_3hr"));
		durationChoiceList.add(Messages.getText("Frequency_Duration_6hr"));
		durationChoiceList.add(Messages.getText("Frequency_Duration_12hr"));
		durationChoiceList.add(Messages.getText("Frequency_Duration_1day"));
		durationChoiceList.add(Messages.getText("Frequency_Duration_2day"));
		durationChoiceList.add(Messages.getText("Frequency_Duration_3day"));
		durationChoiceList.add(Messages.getText("Frequency_Duration_4day"));
		durationChoiceList.add(Messages.getText("Frequency_Duration_7day"));
		durationChoiceList.add(Messages.getText("Frequency_Duration_10day"));
		durationCombo = new ComboBox<>(DataFormats.TEXT.create());
		durationCombo.setModel(new DefaultComboBoxModel(new Vector(durationChoiceList)));
		// Sets the initial selection before the listener is attached, so the selection cannot
		// reach actionPerformed while frequencyTable and the dynamic rows do not yet exist. The
		// intensity, reduction, storm area and uniform boxes below keep the same order.
		updateStormDuration(true);
		durationCombo.setActionCommand("storm_duration");
		durationCombo.addActionListener(this);

		/*
		 * Intensity Duration
		 */
		FormLabel intensityDurationLabel = new FormLabel(
				Messages.getText("Frequency_IntensityDuration_L"), false);
		intensityDurationLabel.setToolTipText(Messages.getText("Frequency_IntensityDuration_TT"));
		// The intensity choices run from 5 minutes to 6 hours. These eight positions match table
		// rows 0 to 7, and updateTableEditability maps them to exactly those rows.
		List intensityChoiceList = new ArrayList();
		intensityChoiceList.add(Messages.getText("Frequency_Duration_5min"));
		intensityChoiceList.add(Messages.getText("Frequency_Duration_10min"));
		intensityChoiceList.add(Messages.getText("Frequency_Duration_15min"));
		intensityChoiceList.add(Messages.getText("Frequency_Duration_30min"));
		intensityChoiceList.add(Messages.getText("Frequency_Duration_1hr"));
		intensityChoiceList.add(Messages.getText("Frequency_Duration_2hr"));
		intensityChoiceList.add(Messages.getText("Frequency_Duration_3hr"));
		intensityChoiceList.add(Messages.getText("Frequency_Duration_6hr"));
		intensityCombo = new ComboBox<>(DataFormats.TEXT.create());
		intensityCombo.setModel(new DefaultComboBoxModel(new Vector(intensityChoiceList)));
		updateIntensityDuration(true);
		intensityCombo.setActionCommand("intensity_duration");
		intensityCombo.addActionListener(this);

		/*
		 * Peak Center
		 */
		FormLabel centerLabel = new FormLabel(Messages.getText("Frequency_Center_L"), false);
		centerLabel.setToolTipText(Messages.getText("Frequency_Center_TT"));
		// In apply each center choice becomes a percent of the storm before the peak: 25, 33, 50,
		// 67 or 75.
		List centerChoiceList = new ArrayList();
		centerChoiceList.add(Messages.getText("Frequency_Center_25"));
		centerChoiceList.add(Messages.getText("Frequency_Center_33"));
		centerChoiceList.add(Messages.getText("Frequency_Center_50"));
		centerChoiceList.add(Messages.getText("Frequency_Center_67"));
		centerChoiceList.add(Messages.getText("Frequency_Center_75"));
		centerCombo = new ComboBox<>(DataFormats.TEXT.create());
		centerCombo.setModel(new DefaultComboBoxModel(new Vector(centerChoiceList)));
		// No listener is attached here. A center change alters neither the form rows nor cell
		// editability; only apply and needsSave read it.
		updateCenterChoice(true);

		/*
		 * Depth-Area Reduction
		 */
		areaReductionLabel = new FormLabel(Messages.getText("Frequency_AreaReduction_L"), false);
		areaReductionLabel.setToolTipText(Messages.getText("Frequency_AreaReduction_TT"));
		List reductionChoiceList = new ArrayList();
		reductionChoiceList.add(Messages.getText("Frequency_AreaReduction_TP40TP49"));
		reductionChoiceList.add(Messages.getText("Frequency_AreaReduction_User"));
		// Only the two method names are sorted with the locale collator. None is inserted
		// afterwards at index 0, so it stays first whatever the translation.
		reductionChoiceList.sort(DataUtil.getCollator());
		reductionChoiceList.add(0, Messages.getText("Frequency_AreaReduction_None"));
		areaReductionCombo = new ComboBox<>(DataFormats.TEXT.create());
		areaReductionCombo.setModel(new DefaultComboBoxModel(new Vector(reductionChoiceList)));
		updateAreaReduction(true);
		areaReductionCombo.setActionCommand("area_reduction");
		areaReductionCombo.addActionListener(this);

		/*
		 * Storm Area Choice
		 */
		stormAreaLabel = new FormLabel(Messages.getText("Frequency_StormAreaChoice_L"), false);
		stormAreaLabel.setToolTipText(Messages.getText("Frequency_StormAreaChoice_TT"));
		List stormAreaChoiceList = new ArrayList();
		// In refreshLayout the Basin choice hides areaText and the User choice shows it.
		stormAreaChoiceList.add(Messages.getText("Frequency_StormAreaChoice_Basin"));
		stormAreaChoiceList.add(Messages.getText("Frequency_StormAreaChoice_User"));
		stormAreaCombo = new ComboBox<>(DataFormats.TEXT.create());
		stormAreaCombo.setModel(new DefaultComboBoxModel(new Vector(stormAreaChoiceList)));
		updateStormAreaChoice(true);
		stormAreaCombo.setActionCommand("storm_area_choice");
		stormAreaCombo.addActionListener(this);

		/*
		 * Storm Area
		 */
		String tempTitle = Messages.getText("Frequency_Area_L");
		// Builds a suffix made of a space and the units in parentheses, which is then appended to
		// the translated title.
		String units = "".concat(" (" + frequencyData.getStormSize().getUnits() + ")");
		tempTitle = tempTitle.concat(units);
		areaLabel = new FormLabel(tempTitle, true);
		areaLabel.setToolTipText(Messages.getText("Frequency_Area_TT"));
		// Starts empty; refreshAreaLabel fills it later on the event thread.
		areaText = new ValueField("", DataFormats.NUMBER.create());
		// Runs after stormAreaCombo has its selection, because it reads that choice to decide
		// whether to show the stored storm size.
		refreshAreaLabel();

		/*
		 * Uniform Precipitation Depth-Duration in All Subbasins
		 */
		uniformLabel = new FormLabel(Messages.getText("Frequency_Uniform_L"), false);
		uniformLabel.setToolTipText(Messages.getText("Frequency_Uniform_TT"));
		List uniformChoiceList = new ArrayList();
		uniformChoiceList.add(Messages.getText("Frequency_Uniform_Yes"));
		uniformChoiceList.add(Messages.getText("Frequency_Uniform_No"));
		uniformCombo = new ComboBox<>(DataFormats.TEXT.create());
		uniformCombo.setModel(new DefaultComboBoxModel(new Vector(uniformChoiceList)));
		updateUniform(true);
		// The uniform box has no action command and uses this listener instead. It refills or
		// clears the depth column and then recomputes editability, because choosing No locks every
		// depth cell.
		uniformCombo.addActionListener((ActionEvent e) -> {
			refreshUniformValues();
			updateTableEditability(frequencyTable);
		});

		/*
		 * Re-sort Storm After Computing Sub Basin Frequency Depths
		 */
		resortLabel = new FormLabel(Messages.getText("Frequency_Resort_Storm_L"), false);
		resortLabel.setToolTipText(Messages.getText("Frequency_Resort_Storm_TT"));
		resortCombo = new YesNoBox();
		// Called with false, so the re-sort selection is applied only when the event queue runs,
		// after this method has finished. apply, needsSave and applyEnabledState are the only
		// readers of this box.
		updateStormOption(false);
		resortCombo.addActionListener(this);

		/*
		 * Create a panel containing a form of input/display fields and labels.
		 */
		TableLayout layout = new TableLayout(12, 3);
		// Row Weights
		layout.setRowWeight(0, 0.75);
		layout.setRowWeight(1, 0.5);
		layout.setRowWeight(2, 1.0);
		// Column Alignments
		layout.setColumnAlignment(0, TableLayout.LEFT);
		layout.setColumnAlignment(1, TableLayout.CENTER);
		layout.setColumnAlignment(2, TableLayout.RIGHT);
		// Row Alignments
		layout.setRowAlignment(0, TableLayout.FILL);
		// Alignment is set for rows 0 to 8, the nine rows the form can show at most: four fixed
		// rows plus reduction, storm area choice, storm area, uniform and re-sort.
		layout.setRowAlignment(1, TableLayout.FILL);
		layout.setRowAlignment(2, TableLayout.FILL);
		layout.setRowAlignment(3, TableLayout.FILL);
		layout.setRowAlignment(4, TableLayout.FILL);
		layout.setRowAlignment(5, TableLayout.FILL);
		layout.setRowAlignment(6, TableLayout.FILL);
		layout.setRowAlignment(7, TableLayout.FILL);
		layout.setRowAlignment(8, TableLayout.FILL);
		// Padding
		layout.setPadding(12, 4, 4, 4);
		// Gaps
		layout.setRowGap(2);
		layout.setColumnGap(4);
		// Cell Alignments
		layout.setCellAlignment(0, 0, TableLayout.CENTERED);
		layout.setCellAlignment(1, 0, TableLayout.CENTERED);
		layout.setCellAlignment(2, 0, TableLayout.CENTERED);
		layout.setCellAlignment(3, 0, TableLayout.CENTERED);
		layout.setCellAlignment(4, 0, TableLayout.CENTERED);
		layout.setCellAlignment(5, 0, TableLayout.CENTERED);
		layout.setCellAlignment(6, 0, TableLayout.CENTERED);
		layout.setCellAlignment(7, 0, TableLayout.CENTERED);
		layout.setCellAlignment(8, 0, TableLayout.CENTERED);
		// Cell Fill
		layout.setCellFill(0, 0, TableLayout.CENTERED);
		// Column Weights
		layout.setColumnWeight(0, 0.0);
		layout.setColumnWeight(1, 1.0);
		layout.setColumnWeight(2, 0.0);
		// Create the panel
		controlPanel = new JPanel();
		controlPanel.setLayout(layout);

		// Row sequence:
		controlPanel.add(label); // Name
		controlPanel.add(nameLabel);
		// Each row is added as label, control and hidden button, three children in all.
		// refreshLayout's index arithmetic depends on this count.
		controlPanel.add(createHiddenButton());

		controlPanel.add(stormDurationLabel); // Storm Duration
		controlPanel.add(durationCombo);
		controlPanel.add(createHiddenButton());

		controlPanel.add(intensityDurationLabel); // Intensity Duration
		controlPanel.add(intensityCombo);
		controlPanel.add(createHiddenButton());

		controlPanel.add(centerLabel); // Center
		controlPanel.add(centerCombo);
		controlPanel.add(createHiddenButton());

		/*
		 * Create the table of results
		 */
		CachedTableModel model = new CachedTableModel(buildTableData(), buildColumnHeaders());

		// Built after the four fixed rows but before refreshLayout, because refreshLayout calls
		// updateTableEditability, which needs the table.
		frequencyTable = new ResultsTable(model);
		configureColumns(frequencyTable);
		configureTable(frequencyTable);
		// Column-level editability from the save permission is set first, and then
		// updateTableEditability sets its per-cell rules on top.
		applySavePermission(frequencyTable);
		updateTableEditability(frequencyTable);
		frequencyTable.stopEditing(true);

		int depthDuration;
		// Fills the area reduction name only in rows whose column 2 is already editable, which is
		// why editability is computed above first. With a 1 hour storm, a 5 minute interval and
		// user reduction, updateTableEditability opens rows 0 to 4, and only those rows receive a
		// name or the none placeholder.
		for (int row = 0; row < FrequencyHypotheticalMethod.DURATIONS_MINUTES.length; row++) {
			depthDuration = FrequencyHypotheticalMethod.DURATIONS_MINUTES[row];
			if (model.isCellEditable(row, 2)) {
				updateStormAreaValue(true, depthDuration);
			}
		}

		tableScroll = new JScrollPane(frequencyTable);
		// No horizontal bar is ever shown. With AUTO_RESIZE_ALL_COLUMNS set in configureTable, the
		// columns share the viewport width instead.
		tableScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		tableScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		tableScroll.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

		/*
		 * Calculate button
		 */
		JPanel tablePanel = new JPanel(new BorderLayout());

		JButton button = new JButton(IconStore.getIcon("Calculate_16"));
		button.setToolTipText(Messages.getText("Frequency_Calculate_TT"));
		button.setPreferredSize(new Dimension(24, 24));
		// apply runs first, so the calculator is built over data that already holds the on-screen
		// edits. The calculator object is not kept.
		button.addActionListener((ActionEvent e) -> {
			apply();
			new FrequencyPrecipCalculator(frequencyData);
		});

		// See if we have subbasins in this model.
		button.setEnabled(
				frequencyData.getMetModel().getBasinNames().stream().anyMatch(basinName -> {
					// The button is enabled when any basin named by the met model contains a
					// subbasin element, and anyMatch stops at the first such basin. This check
					// runs only here, so the button keeps this state for the life of the panel.
					BasinModel3 basinModelProxy = ProjectDataRegistry.getProject()
							.getBasinProxy(basinName);
					BasinModel2 bm3 = basinModelProxy.acquireModel();
					try {
						return bm3.hasType(ElementType.SUBBASIN);
					} finally {
						// Each acquired model is released in finally, so the proxy is released
						// even when hasType throws.
						basinModelProxy.release();
					}
				}));

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		buttonPanel.add(button);

		tablePanel.add(tableScroll, BorderLayout.CENTER);
		// The calculate button sits to the right of the table.
		tablePanel.add(buttonPanel, BorderLayout.EAST);
		// End Calculate button

		
		/*
		 * Combine panels and finish up
		 */
		setLayout(new BorderLayout());
		add(controlPanel, BorderLayout.NORTH);
		add(tablePanel, BorderLayout.CENTER);

		// Arrange the panel contents.
		refreshLayout();

		// Enabled states are set once here from the save permission; nothing in this class changes
		// them later.
		applyEnabledState();
	}


	/**
	 * Build a two-dimensional array of table data
	 * 
	 * @return duration labels and depths, one row per duration
	 */
	private Object[][] buildTableData() {
		// Depths are read by row index, so the stored array must have at least as many elements as
		// DURATIONS_MINUTES. Column 2 stays null here; buildLayout fills it after editability is
		// known.
		HecDoubleArray data = frequencyData.getDepthArray();
		Object[][] dataArray = new Object[FrequencyHypotheticalMethod.DURATIONS_MINUTES.length][3];

		// Row labels and depths
		for (int row = 0; row < FrequencyHypotheticalMethod.DURATIONS_MINUTES.length; row++) {
			dataArray[row][0] = getDepthLabel(FrequencyHypotheticalMethod.DURATIONS_MINUTES[row]);
			dataArray[row][1] = NumberUtils.formatHecDouble(data.value(row));
		}

		return dataArray;
	}


	/**
	 * Get the depth label for a duration.
	 * 
	 * @param duration duration in minutes
	 * @return the matching label
	 */
	private String getDepthLabel(int duration) {
		// Arrays.binarySearch requires DURATIONS_MINUTES to be sorted ascending. For a duration
		// that is not in the array the result is negative, and the lookup below throws
		// ArrayIndexOutOfBoundsException. The only caller passes entries of that array, so the
		// search finds them.
		int rowIndex = Arrays.binarySearch(FrequencyHypotheticalMethod.DURATIONS_MINUTES, duration);
		return depthLabels[rowIndex];
	}


	/**
	 * Create an array of column header titles.
	 * 
	 * @return the column header titles
	 */
	private String[] buildColumnHeaders() {
		String[] headers = new String[3];
		// for header depth title get type from unitsystem
		headers[0] = Messages.getText("Frequency_DurationHeader");
		// Unit system code 1 selects the US-customary depth title; any other value selects SI. The
		// duration and reduction titles do not depend on units.
		if (frequencyData.getUnitSystem() == 1) {
			headers[1] = Messages.getText("Frequency_DepthHeader_US");
		} else {
			headers[1] = Messages.getText("Frequency_DepthHeader_SI");
		}
		headers[2] = Messages.getText("Frequency_DarHeader");

		return headers;
	}


	/**
	 * Update table column titles to reflect the current SI or US-customary unit settings.
	 */
	final void updateColumnHeaders() {
		// Titles are built on the calling thread from the current unit system and pushed into the
		// existing columns on the event thread. This expects the table to still have its three
		// columns.
		String[] headers = buildColumnHeaders();
		SwingUtilities.invokeLater(() -> {
			TableColumnModel columnModel = frequencyTable.getColumnModel();
			columnModel.getColumn(0).setHeaderValue(headers[0]);
			columnModel.getColumn(1).setHeaderValue(headers[1]);
			columnModel.getColumn(2).setHeaderValue(headers[2]);
			// Repaints the whole panel, table header included, so the new titles appear.
			repaint();
		});
	}


	/**
	 * Configure the table.
	 * 
	 * @param table 
	 */
	private void configureTable(ResultsTable table) {
		table.applySortMode(0);
		// All columns shrink or grow together to fill the width.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
	}


	/**
	 * Configure the table columns.
	 * 
	 * @param table 
	 */
	private void configureColumns(ResultsTable table) {
		// Column 0 gets leading alignment and the depth column trailing alignment, so the numbers
		// line up on the right. Column 2 is edited through an AreaReductionComboBox instead of
		// free text.
		TableColumnModel columnModel = table.getColumnModel();
		TableColumn column;

		// Column 1: Depth-Duration
		column = columnModel.getColumn(0);
		AlignedCellRenderer ar = new AlignedCellRenderer();
		ar.setHorizontalAlignment(SwingConstants.LEADING);
		ar.setEditableOnly(true);
		column.setCellRenderer(ar);
		column.setHeaderRenderer(new HeaderRenderer());
		AlignedTextField ate = new AlignedTextField();
		// Column 0 gets a text editor too, but applySavePermission makes that column read-only.
		column.setCellEditor(new ComponentCellEditor(ate));

		// Column 2: Precip (i.e., Depth)
		column = columnModel.getColumn(1);
		AlignedCellRenderer arn = new AlignedCellRenderer();
		arn.setHorizontalAlignment(SwingConstants.TRAILING);
		arn.setEditableOnly(true);
		column.setCellRenderer(arn);
		column.setHeaderRenderer(new HeaderRenderer());
		AlignedTextField ane = new AlignedTextField();
		column.setCellEditor(new ComponentCellEditor(ane));

		// Column 3: DAR reduction
		column = columnModel.getColumn(2);
		AlignedCellRenderer cb = new AlignedCellRenderer();
		cb.setHorizontalAlignment(SwingConstants.TRAILING);
		cb.setEditableOnly(true);
		column.setCellRenderer(cb);
		column.setHeaderRenderer(new HeaderRenderer());
		column.setCellEditor(new ComponentCellEditor(new AreaReductionComboBox()));
	}


	/**
	 * Honors the Save Permission
	 * 
	 * @param table 
	 */
	private void applySavePermission(ResultsTable table) {
		// Both branches forbid inserting, appending and deleting rows, so the table keeps exactly
		// one row per duration. Only the editability of columns 1 and 2 differs, and column 0 is
		// never editable.
		if (metModel.savePermitted()) {
			table.setCellSelectionEnabled(true);
			CachedTableModel model = (CachedTableModel) table.getModel();
			model.setColumnEditable(false, 0); // Duration Label
			model.setColumnEditable(true, 1);// Depth
			model.setColumnEditable(true, 2);// Area Reduction
			table.setInsertRowEnabled(false);
			table.setAppendRowEnabled(false);
			table.setDeleteRowEnabled(false);
		} else {
			// Without save permission every column is read-only at column level;
			// updateTableEditability later sets cell-level flags on top of this.
			table.setCellSelectionEnabled(true);
			CachedTableModel model = (CachedTableModel) table.getModel();
			model.setColumnEditable(false, 0);
			model.setColumnEditable(false, 1);
			model.setColumnEditable(false, 2);
			table.setInsertRowEnabled(false);
			table.setAppendRowEnabled(false);
			table.setDeleteRowEnabled(false);
		}
	}


	/**
	 * Update editability of combobox choices
	 * 
	 * @param table 
	 */
	private void updateTableEditability(ResultsTable table) {
		// Computes cell editability in three passes over row indices; the loop variable named
		// column holds a row. First, the storm duration gives the last row that fits the storm: 1
		// hour maps to row 4 (60 minutes) and 10 days to row 14. Rows up to that one get an
		// editable depth, and an editable table name only when the reduction is user-specified.
		// Later rows are locked in both columns.
		int column;
		String durationChoice = String.valueOf(durationCombo.getSelectedItem());
		// maximum stays 0 when the selected text matches no choice, which leaves only row 0 open
		// in the first pass.
		int maximum = 0;

		if (durationChoice.equals(Messages.getText("Frequency_Duration_1hr"))) {
			maximum = 4;// 1hr duration
		} else if (durationChoice.equals(Messages.getText("Frequency_Duration_2hr"))) {
			maximum = 5;// 2hr
		} else if (durationChoice.equals(Messages.getText("Frequency_Duration_3hr"))) {
			maximum = 6;// 3hr
		} else if (durationChoice.equals(Messages.getText("Frequency_Duration_6hr"))) {
			maximum = 7;// 6hr
		} else if (durationChoice.equals(Messages.getText("Frequency_Duration_12hr"))) {
			maximum = 8;// 12hr
		} else if (durationChoice.equals(Messages.getText("Frequency_Duration_1day"))) {
			maximum = 9;// 1d
		} else if (durationChoice.equals(Messages.getText("Frequency_Duration_2day"))) {
			maximum = 10;// 2d
		} else if (durationChoice.equals(Messages.getText("Frequency_Duration_3day"))) {
			maximum = 11;// 3d
		} else if (durationChoice.equals(Messages.getText("Frequency_Duration_4day"))) {
			maximum = 12;// 4d
		} else if (durationChoice.equals(Messages.getText("Frequency_Duration_7day"))) {
			maximum = 13;// 7d
		} else if (durationChoice.equals(Messages.getText("Frequency_Duration_10day"))) {
			maximum = 14;// 10d
		}

		CachedTableModel model = (CachedTableModel) table.getModel();
		String choice = String.valueOf(areaReductionCombo.getSelectedItem());

		// Set editable/un-editable depth for duration rows longer than selected
		// duration
		for (column = 0; column <= maximum; column++) {
			model.setCellEditable(true, column, 1); // Duration row
			model.setCellEditable(
					choice.equals(Messages.getText("Frequency_AreaReduction_User")),
					column, 2); // Area Reduction row
		}
		// Set non editable depth for durations row for greater then selected
		// duration
		for (column = maximum + 1; column <= 14; column++) {
			model.setCellEditable(false, column, 1);
			model.setCellEditable(false, column, 2);
		}

		// Check for DPDs that cannot be set due to Intensity interval
		durationChoice = String.valueOf(intensityCombo.getSelectedItem());

		if (durationChoice.equals(Messages.getText("Frequency_Duration_5min"))) {
			maximum = 0;// 5min duration
		} else if (durationChoice.equals(Messages.getText("Frequency_Duration_10min"))) {
			maximum = 1;// 10min
		} else if (durationChoice.equals(Messages.getText("Frequency_Duration_15min"))) {
			maximum = 2;// 15min
		} else if (durationChoice.equals(Messages.getText("Frequency_Duration_30min"))) {
			maximum = 3;// 30min
		} else if (durationChoice.equals(Messages.getText("Frequency_Duration_1hr"))) {
			maximum = 4;// 1hr
		} else if (durationChoice.equals(Messages.getText("Frequency_Duration_2hr"))) {
			maximum = 5;// 2hr
		} else if (durationChoice.equals(Messages.getText("Frequency_Duration_3hr"))) {
			maximum = 6;// 3hr
		} else if (durationChoice.equals(Messages.getText("Frequency_Duration_6hr"))) {
			maximum = 7;// 6hr
		}

		// The test uses <, so the row equal to the interval keeps what the first pass gave it.
		for (column = 0; column < maximum; column++) {
			model.setCellEditable(false, column, 1);
			model.setCellEditable(false, column, 2);
		}

		// Third pass: with uniform depths set to No, the whole depth column is locked, whatever
		// the durations. The table name column keeps what the first two passes set. apply then
		// stores the undefined marker for every depth.
		choice = String.valueOf(uniformCombo.getSelectedItem());
		if (choice.equals(Messages.getText("Frequency_Uniform_No"))) {
			for (column = 0; column < 15; column++) {
				model.setCellEditable(false, column, 1);
			}
		}
		
		// Repaints so the cells show their new editability at once.
		frequencyTable.repaint();
	}


	/**
	 * Set enabled/disabled state for controls based on the save permission.
	 */
	private void applyEnabledState() {
		// The save permission is read on each call. When saving is not permitted, every input
		// control is disabled.
		if (metModel.savePermitted()) {
			durationCombo.setEnabled(true);
			intensityCombo.setEnabled(true);
			centerCombo.setEnabled(true);
			stormAreaCombo.setEnabled(true);
			areaText.setEnabled(true);
			areaReductionCombo.setEnabled(true);
			uniformCombo.setEnabled(true);
			resortCombo.setEnabled(true);
		} else {
			durationCombo.setEnabled(false);
			intensityCombo.setEnabled(false);
			centerCombo.setEnabled(false);
			stormAreaCombo.setEnabled(false);
			areaText.setEnabled(false);
			areaReductionCombo.setEnabled(false);
			uniformCombo.setEnabled(false);
			resortCombo.setEnabled(false);
		}
	}


	/**
	 * Display the "dynamic" portion of the panel display.
	 * Will contain a sub-set of selected (visible) GUI components.
	 */
	private void refreshLayout() {
		// After dispose the data is gone, so nothing is rebuilt.
		if (disposed) {
			return;
		}

		// Keeps the first 13 children and removes the rest from index 13 on. On the first call
		// there are only the 12 children of the fixed rows, so nothing is removed. On later calls
		// child 12 is areaReductionLabel; adding it again below moves it to the end of the same
		// container, which is the same slot once the rest is gone.
		int size = controlPanel.getComponentCount();
		if (size > 13) {
			for (int row = size; row > 13; row--) {
				controlPanel.remove(13);
			}
		}

		// Continue with the remaining fields...
		controlPanel.add(areaReductionLabel);// Area Reduction
		controlPanel.add(areaReductionCombo);
		controlPanel.add(createHiddenButton());

		String choice = String.valueOf(areaReductionCombo.getSelectedItem());

		// The storm area choice row appears only when a reduction method is selected, and the area
		// field only when that choice is not Basin. With None both rows are dropped, so the form
		// shows seven rows instead of nine.
		if (!choice.equals(Messages.getText("Frequency_AreaReduction_None"))) {
			controlPanel.add(stormAreaLabel);// Storm Area Choice
			controlPanel.add(stormAreaCombo);
			controlPanel.add(createHiddenButton());

			choice = String.valueOf(stormAreaCombo.getSelectedItem());
			if (!choice.equals(Messages.getText("Frequency_StormAreaChoice_Basin"))) {
				controlPanel.add(areaLabel);// Storm Area
				controlPanel.add(areaText);
				controlPanel.add(createHiddenButton());
			}
		}

		controlPanel.add(uniformLabel);// Uniform depths
		controlPanel.add(uniformCombo);
		controlPanel.add(createHiddenButton());

		controlPanel.add(resortLabel);// Re-sort choice
		controlPanel.add(resortCombo);
		controlPanel.add(createHiddenButton());

		// Called here because a change of reduction method changes which table name cells may be
		// edited.
		updateTableEditability(frequencyTable);

		// Invalidating and then validating re-runs the layout for the changed children before the
		// repaint.
		invalidate();
		validate();
		repaint();
	}


	/**
	 * Persist data to the FrequencyHypothetical data object.
	 * 
	 * @return true
	 */
	@Override
	public boolean apply() {
		// The results tracker is disposed before the setters run, and a new one is created over
		// the same data at the end, so no tracker exists while the data object is rewritten.
		if (resultsTracker != null) {
			resultsTracker.dispose();
			resultsTracker = null;
		}

		String value;

		// Each text maps to minutes: 1 hour is 60, 1 day is 1440 and 10 days is 14400. A text that
		// matches no choice leaves the stored duration as it was.
		value = String.valueOf(durationCombo.getSelectedItem());
		if (value.equals(Messages.getText("Frequency_Duration_1hr"))) {
			frequencyData.setTotalDuration(new HecDouble(60., 0));// 1hr duration
		} else if (value.equals(Messages.getText("Frequency_Duration_2hr"))) {
			frequencyData.setTotalDuration(new HecDouble(120., 0));// 2hr
		} else if (value.equals(Messages.getText("Frequency_Duration_3hr"))) {
			frequencyData.setTotalDuration(new HecDouble(180., 0));// 3hr
		} else if (value.equals(Messages.getText("Frequency_Duration_6hr"))) {
			frequencyData.setTotalDuration(new HecDouble(360., 0));// 6hr
		} else if (value.equals(Messages.getText("Frequency_Duration_12hr"))) {
			frequencyData.setTotalDuration(new HecDouble(720., 0));// 12hr
		} else if (value.equals(Messages.getText("Frequency_Duration_1day"))) {
			frequencyData.setTotalDuration(new HecDouble(1440., 0));// 1d
		} else if (value.equals(Messages.getText("Frequency_Duration_2day"))) {
			frequencyData.setTotalDuration(new HecDouble(2880., 0));// 2d
		} else if (value.equals(Messages.getText("Frequency_Duration_3day"))) {
			frequencyData.setTotalDuration(new HecDouble(4320., 0));// 3d
		} else if (value.equals(Messages.getText("Frequency_Duration_4day"))) {
			frequencyData.setTotalDuration(new HecDouble(5760., 0));// 4d
		} else if (value.equals(Messages.getText("Frequency_Duration_7day"))) {
			frequencyData.setTotalDuration(new HecDouble(10080., 0));// 7d
		} else if (value.equals(Messages.getText("Frequency_Duration_10day"))) {
			frequencyData.setTotalDuration(new HecDouble(14400., 0));// 10d
		}

		// The interval choices also map to minutes, from 5 to 360. Again, unmatched text writes
		// nothing.
		value = String.valueOf(intensityCombo.getSelectedItem());
		if (value.equals(Messages.getText("Frequency_Duration_5min"))) {
			frequencyData.setTimeInterval(new HecDouble(5., 0));// 5min duration
		} else if (value.equals(Messages.getText("Frequency_Duration_10min"))) {
			frequencyData.setTimeInterval(new HecDouble(10., 0));// 10min
		} else if (value.equals(Messages.getText("Frequency_Duration_15min"))) {
			frequencyData.setTimeInterval(new HecDouble(15., 0));// 15min
		} else if (value.equals(Messages.getText("Frequency_Duration_30min"))) {
			frequencyData.setTimeInterval(new HecDouble(30., 0));// 30min
		} else if (value.equals(Messages.getText("Frequency_Duration_1hr"))) {
			frequencyData.setTimeInterval(new HecDouble(60., 0));// 1hr
		} else if (value.equals(Messages.getText("Frequency_Duration_2hr"))) {
			frequencyData.setTimeInterval(new HecDouble(120., 0));// 2hr
		} else if (value.equals(Messages.getText("Frequency_Duration_3hr"))) {
			frequencyData.setTimeInterval(new HecDouble(180., 0));// 3hr
		} else if (value.equals(Messages.getText("Frequency_Duration_6hr"))) {
			frequencyData.setTimeInterval(new HecDouble(360., 0));// 6hr
		}

		value = String.valueOf(centerCombo.getSelectedItem());
		// Holds the percent before the peak; it is passed to the data object only when a choice
		// matched.
		HecDouble beforePeak = new HecDouble();
		if (value.equals(Messages.getText("Frequency_Center_25"))) {
			beforePeak.set(25.);
			frequencyData.setPercentBeforePeak(beforePeak);
		} else if (value.equals(Messages.getText("Frequency_Center_33"))) {
			beforePeak.set(33.);
			frequencyData.setPercentBeforePeak(beforePeak);
		} else if (value.equals(Messages.getText("Frequency_Center_50"))) {
			beforePeak.set(50.);
			frequencyData.setPercentBeforePeak(beforePeak);
		} else if (value.equals(Messages.getText("Frequency_Center_67"))) {
			beforePeak.set(67.);
			frequencyData.setPercentBeforePeak(beforePeak);
		} else if (value.equals(Messages.getText("Frequency_Center_75"))) {
			beforePeak.set(75.);
			frequencyData.setPercentBeforePeak(beforePeak);
		}

		// The storm area flag is stored only together with a reduction method. With None it is
		// forced to false, whatever the box shows.
		String choice = String.valueOf(areaReductionCombo.getSelectedItem());
		boolean userSpecifiedArea = String.valueOf(stormAreaCombo.getSelectedItem())
				.equals(Messages.getText("Frequency_StormAreaChoice_User"));

		if (choice.equals(Messages.getText("Frequency_AreaReduction_TP40TP49"))) {
			frequencyData.setDepthAreaMethod(DepthAreaMethodType.TP_40_TP_49);
			frequencyData.setUserSpecifiedArea(userSpecifiedArea);
		} else if (choice
				.compareTo(Messages.getText("Frequency_AreaReduction_User")) == 0) {
			frequencyData.setDepthAreaMethod(DepthAreaMethodType.USER_SPECIFIED);// user specified
			frequencyData.setUserSpecifiedArea(userSpecifiedArea);
		} else {
			frequencyData.setDepthAreaMethod(DepthAreaMethodType.NONE); // none
			frequencyData.setUserSpecifiedArea(false);
		}

		ValueField field = areaText;
		// The area text is stored as entered, even when refreshLayout has hidden the field.
		frequencyData.setStormSize(field.getText());
		
		boolean isUniform = String.valueOf(uniformCombo.getSelectedItem())
				.equals(Messages.getText("Frequency_Uniform_Yes"));
		frequencyData.setUniformDepthDuration(isUniform);

		// Ends any open cell edit before the cells are read.
		frequencyTable.stopEditing(true);
		CachedTableModel model = (CachedTableModel) frequencyTable.getModel();
		int rows = model.getRowCount();
		HecDoubleArray newDepths = new HecDoubleArray(rows);
		String cell;
		ParameterValue pv = new ParameterValue();
		int precision = 0;
		// Every row starts at the undefined marker. Only an editable depth cell whose text
		// ParameterValue accepts as valid replaces it, so locked rows and rejected text both store
		// the marker.
		for (int row = 0; row < rows; row++) {
			newDepths.set(row, -3.4028234663852886e+38);// Undefined
			if (model.isCellEditable(row, 1)) { // Depth
				cell = (String) model.getValueAt(row, 1);        	
				// Parsing follows the decimal separator mode from the project settings, which is
				// read again for each cell.
				int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
				pv.parse(cell, separator);
				if (pv.isValid()) {
					newDepths.set(row, pv.getNumber().value());
					// Tracks the largest precision among the parsed depths. After the loop it is
					// set on the whole array, so all stored depths share it.
					if (pv.getNumber().precision() > precision) {
						precision = pv.getNumber().precision();						
					}    				
				}
			}

			// Read after setDepthAreaMethod above, so it reflects the method just chosen. In the
			// user case it is cast to UserDepthAreaReduction, so the method object must be of that
			// type.
			DepthAreaMethod dar = frequencyData.getDepthAreaMethod();
			if (model.isCellEditable(row, 2)) {// Area Reduction
				if (choice.compareTo(
						Messages.getText("Frequency_AreaReduction_User")) == 0) {
					// depth here holds this row's duration in minutes, the key under which table
					// names are stored.
					double depth = FrequencyHypotheticalMethod.DURATIONS_MINUTES[row];
					// getRowValue returns null only for a duration outside the fifteen listed in
					// it; in that case nothing is stored.
					cell = getRowValue(depth);
					if (cell != null) {
						((UserDepthAreaReduction) dar).setTableName(cell, depth); // backend
					}
				}
			} else if (!model.isCellEditable(row, 2)) {
				// A locked table name cell is blanked on screen. For the user method its stored
				// name is cleared too, so names for durations beyond the storm or below the
				// interval do not survive apply.
				double depth = FrequencyHypotheticalMethod.DURATIONS_MINUTES[row];
				setRowValue("", depth); // front end
				if (choice
						.compareTo(
								Messages.getText("Frequency_AreaReduction_User")) == 0) {
					((UserDepthAreaReduction) dar).setTableName("", depth); // backend
				}
			}
		}

		// Depths are stored by duration in minutes, pairing array index i with
		// DURATIONS_MINUTES[i].
		newDepths.setPrecision(precision);
		for (int duration = 0; duration < newDepths.numberElements(); duration++) {
			int depthMinutes = FrequencyHypotheticalMethod.DURATIONS_MINUTES[duration];
			frequencyData.setDepth(depthMinutes, newDepths.element(duration));
		}

		// This is a reference comparison. It is true only when the box holds the YesNoBox.yesLabel
		// instance itself, which is what updateStormOption sets.
		boolean onoff = (resortCombo.getSelectedItem() == YesNoBox.yesLabel);
		frequencyData.setResortSymmetric(onoff);

		resultsTracker = new ResultsTracker(this, frequencyData);
		
		// apply reports success in every case; depths that fail to parse are stored as undefined
		// rather than rejected.
		return true;
	}


	/**
	 * Use the specified text as the element's label in the GUI.
	 * 
	 * @param text 
	 */
	@Override
	public void setText(String text) {
		// Deferred to the event thread, and skipped if the panel is disposed before it runs.
		SwingUtilities.invokeLater(() -> {
			if (disposed) {
				// Already disposed, so don't touch GUI components!!!
				return;
			}
			nameLabel.setText(text);
		});
	}


	/**
	 * Perform an update using current data.
	 */
	@Override
	public void reload() {		
		// Each call below queues its component changes on the event thread in this order.
		// clearStormAreaValues therefore runs after the selections queued before it have been
		// applied, and updateColumnHeaders comes last, picking up the current unit system.
		updateStormDuration(false);		
		updateIntensityDuration(false);		
		updateCenterChoice(false);		
		refreshAreaLabel();		
		updateAreaReduction(false);		
		updateStormAreaChoice(false);		
		updateUniform(false);		
		updateStormOption(false);
		refreshUniformValues();
		clearStormAreaValues();
		updateColumnHeaders();
	}


	/**
	 * Refresh the area reduction table names of all editable rows from the data object.
	 */
	private void clearStormAreaValues() {
		// Each editable table name cell is reset from the stored method.
		// updateStormAreaValue(false, ...) queues its own task, so the writes land one event-queue
		// turn after this one.
		SwingUtilities.invokeLater(() -> {
			if (disposed) {
				// Already disposed, so don't touch GUI components!!!
				return;
			}
			
			frequencyTable.stopEditing(true);
			CachedTableModel model = (CachedTableModel) frequencyTable.getModel();

			double duration;
			for (int row = 0; row < FrequencyHypotheticalMethod.DURATIONS_MINUTES.length; row++) {
				duration = FrequencyHypotheticalMethod.DURATIONS_MINUTES[row];
				if (model.isCellEditable(row, 2)) {
					updateStormAreaValue(false, duration);
				}
			}
		});
	}


	/**
	 * Get the selected storm area choice as text.
	 */
	private String getStormAreaChoice() {
		return String.valueOf(stormAreaCombo.getSelectedItem());
	}


	/**
	 * Fill the depth column from the stored depths when uniform depths are selected, otherwise clear it.
	 */
	final void refreshUniformValues() {
		// The stored depths are read on the calling thread; the table is changed later on the
		// event thread.
		final HecDoubleArray stored = frequencyData.getDepthArray();
		SwingUtilities.invokeLater(() -> {
			if (disposed) {
				// Already disposed, so don't touch GUI components!!!
				return;
			}
			String uniformChoice = String.valueOf(uniformCombo.getSelectedItem());
			frequencyTable.stopEditing(true);
			CachedTableModel model = (CachedTableModel) frequencyTable.getModel();

			for (int duration = 0; duration < stored.numberElements(); duration++) {
				// A stored depth is shown only when uniform is Yes and the value is defined and
				// positive. Every other case, including zero, negatives and undefined values,
				// shows an empty cell. Switching to No therefore blanks the column on screen,
				// while the data object keeps its depths until apply runs.
				if (uniformChoice
						.equals(Messages.getText("Frequency_Uniform_Yes"))
						&& stored.element(duration).isDefined()
						&& (stored.element(duration).value() > 0)) {
					String value = NumberUtils
							.formatHecDouble(stored.element(duration));

					model.setValueAt(value, duration, 1);
					model.setCachedValue(value, duration, 1);
				} else {
					model.setValueAt("", duration, 1);
					model.setCachedValue("", duration, 1);
				}
			}
		});
	}


	/**
	 * Show the stored storm area when a user-specified area is selected, otherwise clear the field.
	 */
	final void refreshAreaLabel() {
		// The stored size is shown only when it is valid and User is the current storm area
		// choice; otherwise the field is emptied. The choice is read now, and resetText runs on
		// the event thread.
		final String label;
		if (frequencyData.getStormSize().isValid()
				&& getStormAreaChoice().equals(Messages.getText("Frequency_StormAreaChoice_User"))) {
			label = frequencyData.getStormSize().toString();
		} else {
			label = "";
		}
		SwingUtilities.invokeLater(() -> {
			if (disposed) {
				// Already disposed, so don't touch GUI components!!!
				return;
			}
			areaText.resetText(label);
		});
	}


	/**
	 * set area reduction value in table cell.
	 * 
	 * @param isLoad
	 * @param duration
	 */
	private void updateStormAreaValue(boolean isLoad, double duration) {
		// With isLoad the cell is written at once, and only for the user method; otherwise the
		// cell is left untouched. Without isLoad the name is looked up now and written later, and
		// a non-user method gives an empty name, so the none placeholder is written.
		if (isLoad) {// called from buildLayout
			DepthAreaMethod tableName = frequencyData.getDepthAreaMethod();
			if (tableName.getReduction()
					.equals(DepthAreaMethodType.USER_SPECIFIED)) {
				String name = ((UserDepthAreaReduction) tableName).getTableName(duration);
				// A null or empty name shows the translated none placeholder instead of a blank.
				if ((name == null) || (name.isEmpty())) {
					setRowValue(Messages.getText("Frequency_ARUser_None"), duration);
				} else {
					setRowValue(name, duration);
				}
			}
		} else { //event choice is used
			String name = "";
			final String tableName;

			DepthAreaMethod areaReductionTable = frequencyData.getDepthAreaMethod();
			if (areaReductionTable.getReduction()
					.equals(DepthAreaMethodType.USER_SPECIFIED)) {
				name = ((UserDepthAreaReduction) areaReductionTable).getTableName(duration);
			}

			// Copied into a final variable so the lambda can capture it.
			tableName = name;
			SwingUtilities.invokeLater(() -> {
				if (disposed) {
					// Already disposed, so don't touch GUI components!!!
					return;
				}
				if ((tableName == null) || (tableName.isEmpty())) {
					setRowValue(Messages.getText("Frequency_ARUser_None"), duration);
				} else {
					setRowValue(tableName, duration);
				}
			});
		}
	}


	/**
	 * Set the area reduction cell of the row for the given duration.
	 * 
	 * @param name
	 * @param duration duration in minutes
	 */
	private void setRowValue(String name, double duration) {
		// Maps a duration in minutes to its table row, for example 60 to row 4 and 14400 to row
		// 14. The value is truncated to int first, and a duration that is not listed changes
		// nothing. The cell and its cached copy get the same text.
		CachedTableModel model = (CachedTableModel) frequencyTable.getModel();
		switch ((int) duration) {
			case 5:
				model.setValueAt(name, 0, 2);
				model.setCachedValue(name, 0, 2);
				break;
			case 10:
				model.setValueAt(name, 1, 2);
				model.setCachedValue(name, 1, 2);
				break;
			case 15:// 15min
				model.setValueAt(name, 2, 2);
				model.setCachedValue(name, 2, 2);
				break;
			case 30:// 30min
				model.setValueAt(name, 3, 2);
				model.setCachedValue(name, 3, 2);
				break;
			case 60:// 1hr
				model.setValueAt(name, 4, 2);
				model.setCachedValue(name, 4, 2);
				break;
			case 120:// 2hr
				model.setValueAt(name, 5, 2);
				model.setCachedValue(name, 5, 2);
				break;
			case 180:// 3hr
				model.setValueAt(name, 6, 2);
				model.setCachedValue(name, 6, 2);
				break;
			case 360:// 6hr
				model.setValueAt(name, 7, 2);
				model.setCachedValue(name, 7, 2);
				break;
			case 720:// 12hr
				model.setValueAt(name, 8, 2);
				model.setCachedValue(name, 8, 2);
				break;
			case 1440:// 1d
				model.setValueAt(name, 9, 2);
				model.setCachedValue(name, 9, 2);
				break;
			case 2880:// 2d
				model.setValueAt(name, 10, 2);
				model.setCachedValue(name, 10, 2);
				break;
			case 4320:// 3d
				model.setValueAt(name, 11, 2);
				model.setCachedValue(name, 11, 2);
				break;
			case 5760:// 4d
				model.setValueAt(name, 12, 2);
				model.setCachedValue(name, 12, 2);
				break;
			case 10080:// 7d
				model.setValueAt(name, 13, 2);
				model.setCachedValue(name, 13, 2);
				break;
			case 14400:// 10d
				model.setValueAt(name, 14, 2);
				model.setCachedValue(name, 14, 2);
				break;
		}
	}


	/**
	 * Get the area reduction cell of the row for the given duration.
	 * 
	 * @param duration duration in minutes
	 * @return the cell text, or null for an unknown duration
	 */
	private String getRowValue(double duration) {
		// Uses the same duration-to-row mapping as setRowValue and reads the model value directly.
		// A duration that is not listed returns null.
		String name = null;
		switch ((int) duration) {
			case 5:
				name = (String) frequencyTable.getModel().getValueAt(0, 2);
				break;
			case 10:
				name = (String) frequencyTable.getModel().getValueAt(1, 2);
				break;
			case 15:// 15min
				name = (String) frequencyTable.getModel().getValueAt(2, 2);
				break;
			case 30:// 30min
				name = (String) frequencyTable.getModel().getValueAt(3, 2);
				break;
			case 60:// 1hr
				name = (String) frequencyTable.getModel().getValueAt(4, 2);
				break;
			case 120:// 2hr
				name = (String) frequencyTable.getModel().getValueAt(5, 2);
				break;
			case 180:// 3hr
				name = (String) frequencyTable.getModel().getValueAt(6, 2);
				break;
			case 360:// 6hr
				name = (String) frequencyTable.getModel().getValueAt(7, 2);
				break;
			case 720:// 12hr
				name = (String) frequencyTable.getModel().getValueAt(8, 2);
				break;
			case 1440:// 1d
				name = (String) frequencyTable.getModel().getValueAt(9, 2);
				break;
			case 2880:// 2d
				name = (String) frequencyTable.getModel().getValueAt(10, 2);
				break;
			case 4320:// 3d
				name = (String) frequencyTable.getModel().getValueAt(11, 2);
				break;
			case 5760:// 4d
				name = (String) frequencyTable.getModel().getValueAt(12, 2);
				break;
			case 10080:// 7d
				name = (String) frequencyTable.getModel().getValueAt(13, 2);
				break;
			case 14400:// 10d
				name = (String) frequencyTable.getModel().getValueAt(14, 2);
				break;
		}

		return name;
	}


	/**
	 * Set the combobox selection and original value to the current data object value for the area reduction method.
	 * 
	 * @param isLoad true to update immediately, false to update later on the event thread
	 */
	private void updateAreaReduction(boolean isLoad) {
		// Any type other than TP_40_TP_49 or USER_SPECIFIED selects None. The deferred branch
		// reads the type now and applies it on the event thread, unless the panel has been
		// disposed by then.
		if (isLoad) {
			DepthAreaMethodType method = frequencyData.getDepthAreaType();
			if (method.equals(DepthAreaMethodType.TP_40_TP_49)) {
				areaReductionCombo.setSelectedItem(Messages
						.getText("Frequency_AreaReduction_TP40TP49"));
				areaReductionCombo.setOriginalValue(Messages
						.getText("Frequency_AreaReduction_TP40TP49"));
			} else if (method.equals(DepthAreaMethodType.USER_SPECIFIED)) {
				areaReductionCombo.setSelectedItem(Messages
						.getText("Frequency_AreaReduction_User"));
				areaReductionCombo.setOriginalValue(Messages
						.getText("Frequency_AreaReduction_User"));
			} else {
				areaReductionCombo.setSelectedItem(Messages
						.getText("Frequency_AreaReduction_None"));
				areaReductionCombo.setOriginalValue(Messages
						.getText("Frequency_AreaReduction_None"));
			}
		} else {
			final DepthAreaMethodType method = frequencyData.getDepthAreaType();
			SwingUtilities.invokeLater(() -> {
				if (disposed) {
					// Already disposed, so don't touch GUI components!!!
					return;
				}

				if (method.equals(DepthAreaMethodType.TP_40_TP_49)) {
					areaReductionCombo.setSelectedItem(
							Messages.getText("Frequency_AreaReduction_TP40TP49"));
					areaReductionCombo.setOriginalValue(
							Messages.getText("Frequency_AreaReduction_TP40TP49"));
				} else if (method.equals(DepthAreaMethodType.USER_SPECIFIED)) {
					areaReductionCombo.setSelectedItem(
							Messages.getText("Frequency_AreaReduction_User"));
					areaReductionCombo.setOriginalValue(
							Messages.getText("Frequency_AreaReduction_User"));
				} else {
					areaReductionCombo.setSelectedItem(
							Messages.getText("Frequency_AreaReduction_None"));
					areaReductionCombo.setOriginalValue(
							Messages.getText("Frequency_AreaReduction_None"));
				}
			});
		}
	}


	/**
	 * Set the combobox selection and original value to the current data object value for the storm area choice.
	 * 
	 * @param isLoad
	 */
	private void updateStormAreaChoice(boolean isLoad) {
		if (isLoad) {
			// The stored flag alone decides: true selects User, false selects Basin.
			if (frequencyData.isUserSpecifiedArea()) {
				stormAreaCombo.setSelectedItem(Messages
						.getText("Frequency_StormAreaChoice_User"));
				stormAreaCombo.setOriginalValue(Messages
						.getText("Frequency_StormAreaChoice_User"));
			} else {
				stormAreaCombo.setSelectedItem(Messages
						.getText("Frequency_StormAreaChoice_Basin"));
				stormAreaCombo.setOriginalValue(Messages
						.getText("Frequency_StormAreaChoice_Basin"));
			}
		} else {
			// Reads the flag now and sets the box later on the event thread.
			final boolean isChecked = frequencyData.isUserSpecifiedArea();
			SwingUtilities.invokeLater(() -> {
				if (isChecked) {
					stormAreaCombo.setSelectedItem(Messages
							.getText("Frequency_StormAreaChoice_User"));
					stormAreaCombo.setOriginalValue(Messages
							.getText("Frequency_StormAreaChoice_User"));
				} else {
					stormAreaCombo.setSelectedItem(Messages
							.getText("Frequency_StormAreaChoice_Basin"));
					stormAreaCombo.setOriginalValue(Messages
							.getText("Frequency_StormAreaChoice_Basin"));
				}
			});
		}
	}


	/**
	 * Set the combobox selection and original value to the current data object value for the uniform flag.
	 * 
	 * @param isLoad 
	 */
	private void updateUniform(boolean isLoad) {
		if (isLoad) {
			// The uniform flag selects Yes when true and No otherwise.
			if (frequencyData.isUniformDepthDuration()) {
				uniformCombo.setSelectedItem(Messages.getText("Frequency_Uniform_Yes"));
				uniformCombo.setOriginalValue(Messages.getText("Frequency_Uniform_Yes"));
			} else {
				uniformCombo.setSelectedItem(Messages.getText("Frequency_Uniform_No"));
				uniformCombo.setOriginalValue(Messages.getText("Frequency_Uniform_No"));
			}
		} else {
			final boolean isChecked = frequencyData.isUniformDepthDuration();
			SwingUtilities.invokeLater(() -> {
				if (disposed) {
					// Already disposed, so don't touch GUI components!!!
					return;
				}
				if (isChecked) {
					uniformCombo.setSelectedItem(Messages.getText("Frequency_Uniform_Yes"));
					uniformCombo.setOriginalValue(Messages.getText("Frequency_Uniform_Yes"));
				} else {
					uniformCombo.setSelectedItem(Messages.getText("Frequency_Uniform_No"));
					uniformCombo.setOriginalValue(Messages.getText("Frequency_Uniform_No"));
				}
			});
		}
	}


	/**
	 * Set the combobox selection and original value to the current data object value for the re-sort symmetric method flag.
	 * 
	 * @param isLoad true to update immediately, false to update later on the event thread
	 */
	private void updateStormOption(boolean isLoad) {
		// One Runnable serves both paths. The label is chosen now from the stored flag, and with
		// isLoad false the Runnable runs later on the event thread.
		final String onoff = frequencyData.isResortSymmetric() ? YesNoBox.yesLabel : YesNoBox.noLabel;
		Runnable updateStorm = () -> {
			resortCombo.setSelectedItem(onoff);
			resortCombo.setOriginalValue(onoff);
		};
		if (isLoad) {
			updateStorm.run();
		} else {
			SwingUtilities.invokeLater(updateStorm);
		}
	}


	/**
	 * Set the combobox selection and original value to the current data object value for the storm duration choice.
	 * 
	 * @param isLoad 
	 */
	final void updateStormDuration(boolean isLoad) {

		if (isLoad) {
			// The stored total duration is truncated to whole minutes and must equal one of the
			// eleven choices exactly. For example, 1440 selects 1 day, while a value that is not
			// listed leaves the selection unchanged.
			int num = (int) frequencyData.getTotalDuration().value();

			if (num == 60) {
				durationCombo.setSelectedItem(Messages.getText("Frequency_Duration_1hr"));
				durationCombo.setOriginalValue(Messages.getText("Frequency_Duration_1hr"));
			} else if (num == 120) {
				durationCombo.setSelectedItem(Messages.getText("Frequency_Duration_2hr"));
				durationCombo.setOriginalValue(Messages.getText("Frequency_Duration_2hr"));
			} else if (num == 180) {
				durationCombo.setSelectedItem(Messages.getText("Frequency_Duration_3hr"));
				durationCombo.setOriginalValue(Messages.getText("Frequency_Duration_3hr"));
			} else if (num == 360) {
				durationCombo.setSelectedItem(Messages.getText("Frequency_Duration_6hr"));
				durationCombo.setOriginalValue(Messages.getText("Frequency_Duration_6hr"));
			} else if (num == 720) {
				durationCombo.setSelectedItem(Messages.getText("Frequency_Duration_12hr"));
				durationCombo.setOriginalValue(Messages.getText("Frequency_Duration_12hr"));
			} else if (num == 1440) {
				durationCombo.setSelectedItem(Messages.getText("Frequency_Duration_1day"));
				durationCombo.setOriginalValue(Messages.getText("Frequency_Duration_1day"));
			} else if (num == 2880) {
				durationCombo.setSelectedItem(Messages.getText("Frequency_Duration_2day"));
				durationCombo.setOriginalValue(Messages.getText("Frequency_Duration_2day"));
			} else if (num == 4320) {
				durationCombo.setSelectedItem(Messages.getText("Frequency_Duration_3day"));
				durationCombo.setOriginalValue(Messages.getText("Frequency_Duration_3day"));
			} else if (num == 5760) {
				durationCombo.setSelectedItem(Messages.getText("Frequency_Duration_4day"));
				durationCombo.setOriginalValue(Messages.getText("Frequency_Duration_4day"));
			} else if (num == 10080) {
				durationCombo.setSelectedItem(Messages.getText("Frequency_Duration_7day"));
				durationCombo.setOriginalValue(Messages.getText("Frequency_Duration_7day"));
			} else if (num == 14400) {
				durationCombo.setSelectedItem(Messages.getText("Frequency_Duration_10day"));
				durationCombo.setOriginalValue(Messages.getText("Frequency_Duration_10day"));
			}

		} else {
			// Read now and applied on the event thread, so the task uses the value as it was at
			// call time.
			final int num = (int) frequencyData.getTotalDuration().value();

			SwingUtilities.invokeLater(() -> {
				if (disposed) {
					// Already disposed, so don't touch GUI components!!!
					return;
				}

				if (num == 60) {
					durationCombo.setSelectedItem(Messages.getText("Frequency_Duration_1hr"));
					durationCombo.setOriginalValue(Messages.getText("Frequency_Duration_1hr"));
				} else if (num == 120) {
					durationCombo.setSelectedItem(Messages.getText("Frequency_Duration_2hr"));
					durationCombo.setOriginalValue(Messages.getText("Frequency_Duration_2hr"));
				} else if (num == 180) {
					durationCombo.setSelectedItem(Messages.getText("Frequency_Duration_3hr"));
					durationCombo.setOriginalValue(Messages.getText("Frequency_Duration_3hr"));
				} else if (num == 360) {
					durationCombo.setSelectedItem(Messages.getText("Frequency_Duration_6hr"));
					durationCombo.setOriginalValue(Messages.getText("Frequency_Duration_6hr"));
				} else if (num == 720) {
					durationCombo.setSelectedItem(Messages.getText("Frequency_Duration_12hr"));
					durationCombo.setOriginalValue(Messages.getText("Frequency_Duration_12hr"));
				} else if (num == 1440) {
					durationCombo.setSelectedItem(Messages.getText("Frequency_Duration_1day"));
					durationCombo.setOriginalValue(Messages.getText("Frequency_Duration_1day"));
				} else if (num == 2880) {
					durationCombo.setSelectedItem(Messages.getText("Frequency_Duration_2day"));
					durationCombo.setOriginalValue(Messages.getText("Frequency_Duration_2day"));
				} else if (num == 4320) {
					durationCombo.setSelectedItem(Messages.getText("Frequency_Duration_3day"));
					durationCombo.setOriginalValue(Messages.getText("Frequency_Duration_3day"));
				} else if (num == 5760) {
					durationCombo.setSelectedItem(Messages.getText("Frequency_Duration_4day"));
					durationCombo.setOriginalValue(Messages.getText("Frequency_Duration_4day"));
				} else if (num == 10080) {
					durationCombo.setSelectedItem(Messages.getText("Frequency_Duration_7day"));
					durationCombo.setOriginalValue(Messages.getText("Frequency_Duration_7day"));
				} else if (num == 14400) {
					durationCombo.setSelectedItem(Messages.getText("Frequency_Duration_10day"));
					durationCombo.setOriginalValue(Messages.getText("Frequency_Duration_10day"));
				}
			});
		}
	}


	/**
	 * Set the combobox selection and original value to the current data object value for the intensity duration choice.
	 * 
	 * @param isLoad 
	 */
	final void updateIntensityDuration(boolean isLoad) {
		if (isLoad) {
			// The interval follows the same exact-match rule over its eight choices, 5 to 360
			// minutes; any other value leaves the selection unchanged.
			int num = (int) frequencyData.getTimeInterval().value();

			if (num == 5) {
				intensityCombo.setSelectedItem(Messages.getText("Frequency_Duration_5min"));
				intensityCombo.setOriginalValue(Messages.getText("Frequency_Duration_5min"));
			} else if (num == 10) {
				intensityCombo.setSelectedItem(Messages.getText("Frequency_Duration_10min"));
				intensityCombo.setOriginalValue(Messages.getText("Frequency_Duration_10min"));
			} else if (num == 15) {
				intensityCombo.setSelectedItem(Messages.getText("Frequency_Duration_15min"));
				intensityCombo.setOriginalValue(Messages.getText("Frequency_Duration_15min"));
			} else if (num == 30) {
				intensityCombo.setSelectedItem(Messages.getText("Frequency_Duration_30min"));
				intensityCombo.setOriginalValue(Messages.getText("Frequency_Duration_30min"));
			} else if (num == 60) {
				intensityCombo.setSelectedItem(Messages.getText("Frequency_Duration_1hr"));
				intensityCombo.setOriginalValue(Messages.getText("Frequency_Duration_1hr"));
			} else if (num == 120) {
				intensityCombo.setSelectedItem(Messages.getText("Frequency_Duration_2hr"));
				intensityCombo.setOriginalValue(Messages.getText("Frequency_Duration_2hr"));
			} else if (num == 180) {
				intensityCombo.setSelectedItem(Messages.getText("Frequency_Duration_3hr"));
				intensityCombo.setOriginalValue(Messages.getText("Frequency_Duration_3hr"));
			} else if (num == 360) {
				intensityCombo.setSelectedItem(Messages.getText("Frequency_Duration_6hr"));
				intensityCombo.setOriginalValue(Messages.getText("Frequency_Duration_6hr"));
			}
		} else {
			final int num = (int) frequencyData.getTimeInterval().value();

			SwingUtilities.invokeLater(() -> {
				if (disposed) {
					// Already disposed, so don't touch GUI components!!!
					return;
				}
				if (num == 5) {
					intensityCombo.setSelectedItem(Messages.getText("Frequency_Duration_5min"));
					intensityCombo.setOriginalValue(Messages.getText("Frequency_Duration_5min"));
				} else if (num == 10) {
					intensityCombo.setSelectedItem(Messages.getText("Frequency_Duration_10min"));
					intensityCombo.setOriginalValue(Messages.getText("Frequency_Duration_10min"));
				} else if (num == 15) {
					intensityCombo.setSelectedItem(Messages.getText("Frequency_Duration_15min"));
					intensityCombo.setOriginalValue(Messages.getText("Frequency_Duration_15min"));
				} else if (num == 30) {
					intensityCombo.setSelectedItem(Messages.getText("Frequency_Duration_30min"));
					intensityCombo.setOriginalValue(Messages.getText("Frequency_Duration_30min"));
				} else if (num == 60) {
					intensityCombo.setSelectedItem(Messages.getText("Frequency_Duration_1hr"));
					intensityCombo.setOriginalValue(Messages.getText("Frequency_Duration_1hr"));
				} else if (num == 120) {
					intensityCombo.setSelectedItem(Messages.getText("Frequency_Duration_2hr"));
					intensityCombo.setOriginalValue(Messages.getText("Frequency_Duration_2hr"));
				} else if (num == 180) {
					intensityCombo.setSelectedItem(Messages.getText("Frequency_Duration_3hr"));
					intensityCombo.setOriginalValue(Messages.getText("Frequency_Duration_3hr"));
				} else if (num == 360) {
					intensityCombo.setSelectedItem(Messages.getText("Frequency_Duration_6hr"));
					intensityCombo.setOriginalValue(Messages.getText("Frequency_Duration_6hr"));
				}
			});
		}
	}


	/**
	 * Set the combobox selection and original value to the current data object value for the peak center choice.
	 * 
	 * @param isLoad 
	 */
	final void updateCenterChoice(boolean isLoad) {
		if (isLoad) {
			double percentBeforePeak;
			// An undefined percent is treated as 50.
			if (frequencyData.getPercentBeforePeak().isDefined()) {
				percentBeforePeak = frequencyData.getPercentBeforePeak().value();
			} else {
				percentBeforePeak = 50.0;
			}

			// Stored percents fall into bands rather than needing an exact match: above 74 gives
			// 75, above 66 gives 67, above 49 gives 50, above 32 gives 33, and anything else gives
			// 25. So 40 selects 33 and 70 selects 67, and apply later writes the band's value back
			// to the data.
			if (percentBeforePeak > 74) {
				centerCombo.setSelectedItem(Messages.getText("Frequency_Center_75"));
				centerCombo.setOriginalValue(Messages.getText("Frequency_Center_75"));
			} else if (percentBeforePeak > 66) {
				centerCombo.setSelectedItem(Messages.getText("Frequency_Center_67"));
				centerCombo.setOriginalValue(Messages.getText("Frequency_Center_67"));
			} else if (percentBeforePeak > 49) {
				centerCombo.setSelectedItem(Messages.getText("Frequency_Center_50"));
				centerCombo.setOriginalValue(Messages.getText("Frequency_Center_50"));
			} else if (percentBeforePeak > 32) {
				centerCombo.setSelectedItem(Messages.getText("Frequency_Center_33"));
				centerCombo.setOriginalValue(Messages.getText("Frequency_Center_33"));
			} else {
				centerCombo.setSelectedItem(Messages.getText("Frequency_Center_25"));
				centerCombo.setOriginalValue(Messages.getText("Frequency_Center_25"));
			}
		} else {
			// The percent is computed now, so the deferred task uses the value as it was at call
			// time.
			double percentBeforePeak;
			if (frequencyData.getPercentBeforePeak().isDefined()) {
				percentBeforePeak = frequencyData.getPercentBeforePeak().value();
			} else {
				percentBeforePeak = 50.0;
			}

			SwingUtilities.invokeLater(() -> {
				if (disposed) {
					// Already disposed, so don't touch GUI components!!!
					return;
				}

				if (percentBeforePeak > 74) {
					centerCombo.setSelectedItem(Messages.getText("Frequency_Center_75"));
					centerCombo.setOriginalValue(Messages.getText("Frequency_Center_75"));
				} else if (percentBeforePeak > 66) {
					centerCombo.setSelectedItem(Messages.getText("Frequency_Center_67"));
					centerCombo.setOriginalValue(Messages.getText("Frequency_Center_67"));
				} else if (percentBeforePeak > 49) {
					centerCombo.setSelectedItem(Messages.getText("Frequency_Center_50"));
					centerCombo.setOriginalValue(Messages.getText("Frequency_Center_50"));
				} else if (percentBeforePeak > 32) {
					centerCombo.setSelectedItem(Messages.getText("Frequency_Center_33"));
					centerCombo.setOriginalValue(Messages.getText("Frequency_Center_33"));
				} else {
					centerCombo.setSelectedItem(Messages.getText("Frequency_Center_25"));
					centerCombo.setOriginalValue(Messages.getText("Frequency_Center_25"));
				}
			});
		}
	}


	/**
	 * Rebuild the layout or the table editability when a choice changes.
	 * 
	 * @param event 
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		// Reduction and storm area changes alter which form rows exist, so the layout is rebuilt,
		// which also recomputes editability. Duration and interval changes only affect which cells
		// are editable. Any other command is ignored.
		switch (event.getActionCommand()) {
			case "area_reduction":
			case "storm_area_choice":
				refreshLayout();
				break;
			case "storm_duration":
			case "intensity_duration":
				updateTableEditability(frequencyTable);
				break;
			default:
				break;
		}
	}

}
