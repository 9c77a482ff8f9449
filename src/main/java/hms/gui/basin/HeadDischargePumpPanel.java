/*
 * Swing editor panel for a pump diversion that uses the head-discharge method. It edits the pump's
 * unit count, elevations, run and rest times and equipment loss, plus three stage-flow table
 * choices stored on the diverter and the pump. The constructor takes the PumpDiverter from the
 * element, attaches listener objects that are given this panel, and builds a fixed header block
 * and then the pump-specific rows. Reloads read values from the model on the calling thread and
 * post Swing tasks that write them into the controls; apply() writes the control values back and
 * returns false if any setter reports a nonzero status. The pump-specific controls exist only
 * after buildHdControls runs, and methods such as reload, apply, rebuildLayout and
 * setFieldsEnabled check headDischargePump for null before touching them.
 */
package hms.gui.basin;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.NodeType;
import hms.model.basin.Diversion;
import hms.model.basin.BasinModel2;
import hms.model.basin.diverter.PumpDiverter;
import hms.model.basin.hydraulics.AbstractPump;
import hms.model.basin.hydraulics.HeadDischargePump;
import hms.model.basin.hydraulics.StructureType;
import hms.model.data.DataFormats;
import hms.model.data.DataObserver;
import hms.model.data.DataStore;
import hms.model.data.PairedDataType;
import hms.model.data.DataUtil;
import hms.gui.ChooserDialog;
import hms.gui.PairedDataDialog2;
import hms.gui.explorer.ExplorerPanel;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.SpinnerEditorWidget;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The editor panel for pump diversion elements computed using the head
 * discharge pump method.
 * 
 */
public class HeadDischargePumpPanel extends BasinEditorPanel
		implements ActionListener {

	/** The diversion type for the element being viewed or edited. */
	private PumpDiverter pumpDiverter;

	/**
	 * The head discharge pump of the element being viewed or edited.
	 */
	protected HeadDischargePump headDischargePump = null;

	/**
	 * Shows the element name in bold, taken from the element once when the components are built.
	 */
	protected JLabel elementNameLabel;

	/**
	 * Holds a single method entry and is disabled in every path of setFieldsEnabled, so it
	 * displays the method rather than offering a choice.
	 */
	protected ComboBox<String> pumpMethodBox;

	/**
	 * This label and the controls declared after it up to tailwaterButton are created only by
	 * buildHdControls, so they stay null when the element has no head-discharge pump.
	 */
	protected FormLabel numberUnitsLabel;

	/**
	 * Its model is limited to 1 through 10 in steps of 1, and apply reads its Integer value as the
	 * pump's unit count.
	 */
	protected SpinnerEditorWidget numberUnitsSpinner;

	protected FormLabel intakeElevLabel;

	/**
	 * Each ValueField below starts with the model value's text, or with an empty string when that
	 * value is not set.
	 */
	protected ValueField intakeElevField;

	protected FormLabel outletElevLabel;

	protected ValueField outletElevField;

	protected FormLabel onElevLabel;

	protected ValueField onElevField;

	protected FormLabel offElevLabel;

	protected ValueField offElevField;

	protected FormLabel minRestLabel;

	protected ValueField minRestField;

	protected FormLabel minRunLabel;

	protected ValueField minRunField;

	protected FormLabel equipLossLabel;

	protected ValueField equipLossField;

	protected FormLabel headCurveLabel;

	/**
	 * Entry zero is the DHD_Curve_None placeholder, followed by the sorted names of the stage-flow
	 * tables; apply stores the placeholder as an empty head curve name.
	 */
	protected ComboBox<String> headCurveBox;

	protected JButton headCurveButton;

	protected FormLabel ratingLabel;

	/**
	 * Its selection is written to the diverter's table name, not to the pump.
	 */
	protected ComboBox<String> ratingBox;

	protected JButton ratingButton;

	protected FormLabel tailwaterLabel;

	/**
	 * Its selection is written to the diverter's tailwater table name.
	 */
	protected ComboBox<String> tailwaterBox;

	protected JButton tailwaterButton;

	/** The listener for the element. */
	private BasinListener2 elementEditor;

	/** The listener for the pump diverter. */
	private CurveEditor curveEditor;

	/** The listener for the data store. */
	private TableEditor tableEditor;

	/**
	 * The listener for the head discharge pump.
	 */
	private PumpEditor pumpEditor;

	/**
	 * Constructor.
	 * 
	 * @param element
	 *            The object containing data to display and edit.
	 * @param model
	 *            The model the data represents.
	 */
	public HeadDischargePumpPanel(Diversion element, BasinModel2 model) {
		// The superclass constructor sets element, which the following lines read.
		super(element, model);
		// The cast requires the element's diverter to be a PumpDiverter; any other diverter type
		// throws ClassCastException here.
		pumpDiverter = (PumpDiverter) element.getDiverter();
		elementEditor = new BasinListener2(this, this, element);
		curveEditor = new CurveEditor(this, this, pumpDiverter);
		// This listener is attached to the shared paired-data container rather than to this
		// element.
		tableEditor = new TableEditor(this, this, DataStore.getPairedDataContainer());
		// Replacing an undefined pump type before refreshPumpEditor runs lets the next step find a
		// head-discharge pump for a diversion that had no pump type yet.
		if (pumpDiverter.readPumpType().equals(StructureType.UNDEFINED_PUMP)) {
			pumpDiverter.setPumpType(StructureType.HEAD_DISCHARGE_PUMP);
		}
		// Must run before initComponents, because initComponents decides from headDischargePump
		// whether to build the pump controls at all.
		refreshPumpEditor();
		initComponents();
	}

	/**
	 * Check the editors for changes in the data.
	 * 
	 * @param node
	 *            The workspace node type to check.
	 * @return true if the editors have modifications.
	 */
	@Override
	public boolean needsSave(NodeType node) {
		// Only the basin node is tracked, so any other node type reports no changes.
		boolean result = false;
		if (node.equals(NodeType.BASIN)) {
			// A single control whose isModified is true makes the whole panel need saving; the
			// select methods set each box's original value so a freshly loaded selection is the
			// baseline.
			result = headCurveBox.isModified()
					|| equipLossField.isModified()
					|| intakeElevField.isModified()
					|| minRestField.isModified()
					|| minRunField.isModified()
					|| numberUnitsSpinner.isModified()
					|| offElevField.isModified()
					|| onElevField.isModified()
					|| outletElevField.isModified()
					|| ratingBox.isModified()
					|| tailwaterBox.isModified()
					|| pumpMethodBox.isModified();
		}
		return result;
	}

	/**
	 * Use this method to cleanly dispose panel resources. It also clears the
	 * instance variable references to the diverter and the pump.
	 */
	@Override
	public void dispose() {
		// Each listener is released and its field nulled, so a second dispose call skips them
		// instead of releasing them twice.
		super.dispose();
		if (elementEditor != null) {
			elementEditor.detach();
			elementEditor = null;
		}
		if (curveEditor != null) {
			curveEditor.dispose();
			curveEditor = null;
		}
		if (tableEditor != null) {
			tableEditor.dispose();
			tableEditor = null;
		}
		if (pumpEditor != null) {
			pumpEditor.dispose();
			pumpEditor = null;
		}
		// The model references are cleared after the listeners are gone, and the superclass flag
		// is set last.
		pumpDiverter = null;
		headDischargePump = null;
		disposed = true;
	}

	/**
	 * Releases any previous PumpEditor before deciding whether to create a new one, so at most one
	 * is attached from this panel. If the diverter's pump is not head-discharge, pumpEditor stays
	 * null and headDischargePump keeps whatever value it had before.
	 */
	final void refreshPumpEditor() {
		if (pumpEditor != null) {
			pumpEditor.dispose();
			pumpEditor = null;
		}
		AbstractPump pump = pumpDiverter.readPump();
		if (pump.getStructureType().equals(StructureType.HEAD_DISCHARGE_PUMP)) {
			headDischargePump = (HeadDischargePump) pump;
			pumpEditor = new PumpEditor(this, this, headDischargePump);
		}
	}

	@Override
	public void initComponents() {
		// The bold font keeps the system font's name and size and only changes the style.
		super.initComponents();
		Font systemFont = getFont();
		Font boldFont = new Font(systemFont.getName(), Font.BOLD,
				systemFont.getSize());

		JLabel elemNameLabel = new JLabel(Messages.getString("Element_Name_L"));
		elemNameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		elemNameLabel.setToolTipText(Messages.getString("Element_Name_TT"));
		elemNameLabel.setFont(boldFont);
		elementNameLabel = new JLabel(element.getName());
		elementNameLabel.setHorizontalAlignment(SwingConstants.LEADING);
		elementNameLabel.setFont(boldFont);

		// The invisible buttons fill the third cell of rows that have no real button, keeping each
		// row at three components so the three-column layout stays aligned.
		JButton export = new JButton();

		export.setVisible(false);

		JButton load = new JButton();

		load.setVisible(false);

		FormLabel pumpMethodLabel = new FormLabel(Messages.getString("DPU_Method_L"),
				false);
		pumpMethodLabel.setToolTipText(Messages.getString("DPU_Method_TT"));
		// The list holds exactly one method, so the sort leaves it unchanged.
		Vector<String> availableMethods = new Vector<String>();
		availableMethods.add(Messages.getString("DPU_Method_HD"));
		Collections.sort(availableMethods, DataUtil.getComparator());
		pumpMethodBox = new ComboBox<String>(DataFormats.NAME.getFormat());
		pumpMethodBox.setModel(new DefaultComboBoxModel<String>(
				availableMethods));
		// The selection and original value are set and the pump controls built before
		// rebuildLayout appends them; without a pump only the header rows appear.
		if (headDischargePump != null) {
			pumpMethodBox.setSelectedItem(Messages.getString("DPU_Method_HD"));
			pumpMethodBox.setOriginalValue(Messages.getString("DPU_Method_HD"));
			buildHdControls();
		}
		// The listener is added after the initial selection, so building the panel does not
		// trigger the pump_method action.
		pumpMethodBox.setEnabled(false);
		pumpMethodBox.setActionCommand("pump_method");
		pumpMethodBox.addActionListener(this);

		JButton helpButton = new JButton();
		helpButton.setVisible(false);

		// Fourteen rows are three fixed rows (header, element name, method) plus eleven pump rows:
		// rating, tailwater, units, intake, outlet, on, off, minimum rest, minimum run, equipment
		// loss and head curve.
		TableLayout layout = new TableLayout(14, 3);
		layout.setColumnSize(0, .75);
		layout.setColumnSize(1, .50);
		layout.setColumnSize(2, 1.0);
		layout.setColumnStyle(0, TableLayout.LABEL_COLUMN);
		layout.setColumnStyle(1, TableLayout.FIELD_COLUMN);
		layout.setColumnStyle(2, TableLayout.BUTTON_COLUMN);
		layout.setRowStyle(0, TableLayout.DEFAULT_ROW);
		layout.setRowStyle(1, TableLayout.DEFAULT_ROW);
		layout.setRowStyle(2, TableLayout.DEFAULT_ROW);
		layout.setRowStyle(3, TableLayout.DEFAULT_ROW);
		layout.setRowStyle(4, TableLayout.DEFAULT_ROW);
		layout.setRowStyle(5, TableLayout.DEFAULT_ROW);
		layout.setRowStyle(6, TableLayout.DEFAULT_ROW);
		layout.setRowStyle(7, TableLayout.DEFAULT_ROW);
		layout.setRowStyle(8, TableLayout.DEFAULT_ROW);
		layout.setRowStyle(9, TableLayout.DEFAULT_ROW);
		layout.setRowStyle(10, TableLayout.DEFAULT_ROW);
		layout.setRowStyle(11, TableLayout.DEFAULT_ROW);
		layout.setRowStyle(12, TableLayout.DEFAULT_ROW);
		layout.setRowStyle(13, TableLayout.DEFAULT_ROW);
		layout.setInsets(12, 4, 4, 4);
		layout.setHorizontalGap(2);
		layout.setVerticalGap(4);
		layout.setCellStyle(0, 0, TableLayout.DEFAULT_CELL);
		layout.setCellStyle(1, 0, TableLayout.DEFAULT_CELL);
		layout.setCellStyle(2, 0, TableLayout.DEFAULT_CELL);
		layout.setCellStyle(3, 0, TableLayout.DEFAULT_CELL);
		layout.setCellStyle(4, 0, TableLayout.DEFAULT_CELL);
		layout.setCellStyle(5, 0, TableLayout.DEFAULT_CELL);
		layout.setCellStyle(6, 0, TableLayout.DEFAULT_CELL);
		layout.setCellStyle(7, 0, TableLayout.DEFAULT_CELL);
		layout.setCellStyle(8, 0, TableLayout.DEFAULT_CELL);
		layout.setCellStyle(9, 0, TableLayout.DEFAULT_CELL);
		layout.setCellStyle(10, 0, TableLayout.DEFAULT_CELL);
		layout.setCellStyle(11, 0, TableLayout.DEFAULT_CELL);
		layout.setCellStyle(12, 0, TableLayout.DEFAULT_CELL);
		layout.setCellStyle(13, 0, TableLayout.DEFAULT_CELL);
		layout.setColumnCellStyle(0, 0, TableLayout.DEFAULT_CELL);

		// Only the field column takes extra width; the label and button columns keep their own
		// sizes.
		layout.setColumnWeight(0, 0.0);
		layout.setColumnWeight(1, 1.0);
		layout.setColumnWeight(2, 0.0);
		setLayout(layout);

		// The order of these first nine adds is what rebuildLayout relies on when it strips
		// everything from index 9 onward.
		add(headerLabel);
		add(headerValue);
		add(headerButton);
		add(elemNameLabel);
		add(elementNameLabel);
		add(load);
		add(pumpMethodLabel);
		add(pumpMethodBox);
		add(helpButton);
		// Runs on the current thread so the panel is complete and its enabled state set before the
		// constructor returns.
		rebuildLayout(true);
	}

	/**
	 * Enable the editor controls when saving is permitted, otherwise disable
	 * them.
	 * 
	 * @param asEnabled
	 *            true updates the controls now, false posts the update to the
	 *            event thread.
	 */
	public void setFieldsEnabled(boolean asEnabled) {
		// The save permission is read on the calling thread even when the update is deferred, and
		// that value is passed to the posted task.
		boolean assave = basinModel.savePermitted();
		if (asEnabled) {
			if (assave) {
				pumpMethodBox.setEnabled(false);
				if (headDischargePump != null) {
					// A box with fewer than two entries holds only the none placeholder, so it and
					// its chooser button are disabled; for example, with no stage-flow tables the
					// model size is 1 and both stay off.
					if (ratingBox.getModel().getSize() < 2) {
						ratingBox.setEnabled(false);
						ratingButton.setEnabled(false);
					} else {
						ratingBox.setEnabled(true);
						ratingButton.setEnabled(true);
					}
					if (tailwaterBox.getModel().getSize() < 2) {
						tailwaterBox.setEnabled(false);
						tailwaterButton.setEnabled(false);
					} else {
						tailwaterBox.setEnabled(true);
						tailwaterButton.setEnabled(true);
					}
					numberUnitsSpinner.setEnabled(true);
					intakeElevField.setEnabled(true);
					outletElevField.setEnabled(true);
					onElevField.setEnabled(true);
					offElevField.setEnabled(true);
					minRestField.setEnabled(true);
					minRunField.setEnabled(true);
					equipLossField.setEnabled(true);
					// The head curve box follows the same rule as the rating and tailwater boxes.
					if (headCurveBox.getModel().getSize() < 2) {
						headCurveBox.setEnabled(false);
						headCurveButton.setEnabled(false);
					} else {
						headCurveBox.setEnabled(true);
						headCurveButton.setEnabled(true);
					}
				}
			} else {
				// Without save permission every pump control is disabled, whatever the list sizes.
				pumpMethodBox.setEnabled(false);
				if (headDischargePump != null) {
					ratingBox.setEnabled(false);
					ratingButton.setEnabled(false);
					tailwaterBox.setEnabled(false);
					tailwaterButton.setEnabled(false);
					numberUnitsSpinner.setEnabled(false);
					intakeElevField.setEnabled(false);
					outletElevField.setEnabled(false);
					onElevField.setEnabled(false);
					offElevField.setEnabled(false);
					minRestField.setEnabled(false);
					minRunField.setEnabled(false);
					equipLossField.setEnabled(false);
					headCurveBox.setEnabled(false);
					headCurveButton.setEnabled(false);
				}
			}
		} else {
			// With false, the update is posted to the event thread instead of touching the
			// controls from the calling thread.
			SwingUtilities.invokeLater(new PumpFieldsEnabledTask(this, assave));
		}
	}

	void rebuildLayout(boolean asNow) {
		if (asNow) {
			// Components 0..8 are the fixed rows added by buildUi (three header cells, element
			// name row, method row), so everything from index 9 onward is the pump-specific block
			// that gets removed and re-added on each rebuild.
			int next = 9;
			int ncmp = getComponentCount();
			if (ncmp > next) {
				// Always removes at index 9 because each removal shifts the following components
				// down; the loop runs once per component beyond the fixed nine.
				for (int i = ncmp; i > next; i--) {
					remove(next);
				}
			}
			// Appends eleven rows of three cells, 33 components in row order; rows whose third
			// cell has no real button get a new invisible filler each time.
			if (headDischargePump != null) {
				add(ratingLabel);
				add(ratingBox);
				add(ratingButton);
				add(tailwaterLabel);
				add(tailwaterBox);
				add(tailwaterButton);
				add(numberUnitsLabel);
				add(numberUnitsSpinner);
				JButton fillerButton = new JButton();
				fillerButton.setVisible(false);
				add(fillerButton);
				add(intakeElevLabel);
				add(intakeElevField);
				JButton fillerButton2 = new JButton();
				fillerButton2.setVisible(false);
				add(fillerButton2);
				add(outletElevLabel);
				add(outletElevField);
				JButton fillerButton3 = new JButton();
				fillerButton3.setVisible(false);
				add(fillerButton3);
				add(onElevLabel);
				add(onElevField);
				JButton fillerButton4 = new JButton();
				fillerButton4.setVisible(false);
				add(fillerButton4);
				add(offElevLabel);
				add(offElevField);
				JButton fillerButton5 = new JButton();
				fillerButton5.setVisible(false);
				add(fillerButton5);
				add(minRestLabel);
				add(minRestField);
				JButton fillerButton6 = new JButton();
				fillerButton6.setVisible(false);
				add(fillerButton6);
				add(minRunLabel);
				add(minRunField);
				JButton fillerButton7 = new JButton();
				fillerButton7.setVisible(false);
				add(fillerButton7);
				add(equipLossLabel);
				add(equipLossField);
				JButton fillerButton8 = new JButton();
				fillerButton8.setVisible(false);
				add(fillerButton8);
				add(headCurveLabel);
				add(headCurveBox);
				add(headCurveButton);
			}
			// The enabled state is applied again because newly added controls would not otherwise
			// reflect the save permission or the list sizes.
			setFieldsEnabled(true);
			// Invalidate, validate and repaint make the table layout recompute positions for the
			// changed component list.
			invalidate();
			validate();
			repaint();
		} else {
			// The deferred form posts a task so the rebuild happens on the event thread.
			SwingUtilities.invokeLater(new RebuildLayoutTask(this));
		}
	}

	/**
	 * Creates new instances of every pump-specific control from headDischargePump's current
	 * values, which must be non-null; old instances are dropped from the panel only when
	 * rebuildLayout removes everything past the fixed block.
	 */
	private void buildHdControls() {
		ratingLabel = new FormLabel(Messages
				.getString("DHD_Rating_L"), true);
		ratingLabel.setToolTipText(Messages.getString("DHD_Rating_TT"));
		ratingBox = new ComboBox<String>(DataFormats.NAME.getFormat());
		// Formed the Rating Button
		ratingButton = new JButton(IconStore.getIcon("DIALOG_PairedDataChooser"));

		// The chooser button is sized as a square whose side equals the combo box height for each
		// of maximum, minimum and preferred size; a preferred combo height of 24 gives a 24 by 24
		// preferred button.
		int ratBoxMax = (int) ratingBox.getMaximumSize().getHeight();
		int ratBoxMin = (int) ratingBox.getMinimumSize().getHeight();
		int ratBoxPre = (int) ratingBox.getPreferredSize().getHeight();

		ratingButton.setMaximumSize(new Dimension(ratBoxMax,ratBoxMax));
		ratingButton.setMinimumSize(new Dimension(ratBoxMin,ratBoxMin));
		ratingButton.setPreferredSize(new Dimension(ratBoxPre,ratBoxPre));

		int ratingBoxHeight = (int) ratingBox.getSize().getHeight();
		ratingButton.setSize(ratingBoxHeight, ratingBoxHeight);
		ratingButton.setToolTipText(Messages.getString("DHD_RatingChooser"));
		ratingButton.setActionCommand("select_hd_rating");
		ratingButton.addActionListener(this);
		// The list is loaded before the selection because selectRating falls back to the none
		// entry when the stored name is not among the loaded items.
		loadRatingCurves();
		selectRating(true);

		tailwaterLabel = new FormLabel(
				Messages.getString("DHD_Tailwater_L"), false);
		tailwaterLabel.setToolTipText(Messages.getString("DHD_Tailwater_TT"));
		tailwaterBox = new ComboBox<String>(DataFormats.NAME.getFormat());
		// Formed the tailwaterButton
		tailwaterButton = new JButton(IconStore.getIcon("DIALOG_PairedDataChooser"));
		
		int TBoxMax = (int) tailwaterBox.getMaximumSize().getHeight();
		int TBoxMin = (int) tailwaterBox.getMinimumSize().getHeight();
		int TBoxPre = (int) tailwaterBox.getPreferredSize().getHeight();

		tailwaterButton.setMaximumSize(new Dimension(TBoxMax,TBoxMax));
		tailwaterButton.setMinimumSize(new Dimension(TBoxMin,TBoxMin));
		tailwaterButton.setPreferredSize(new Dimension(TBoxPre,TBoxPre));

		int tailwaterBoxHeight = (int) tailwaterBox.getSize().getHeight();
		tailwaterButton.setSize(tailwaterBoxHeight, tailwaterBoxHeight);
		tailwaterButton.setToolTipText(Messages
				.getString("DHD_TailwaterChooser"));
		tailwaterButton.setActionCommand("select_hd_tailwater");
		tailwaterButton.addActionListener(this);
		loadTailwaterCurves();
		// Tailwater follows the same load-then-select order as rating.
		selectTailwater(true);

		numberUnitsLabel = new FormLabel(
				Messages.getString("DHD_NumberUnits_L"), false);
		numberUnitsLabel.setToolTipText(Messages
				.getString("DHD_NumberUnits_TT"));
		// A set count of 2 or more is shown as is; a count of 1, zero or a negative value shows 1,
		// as does an unset count. The value must also be at most 10, since SpinnerNumberModel
		// rejects an initial value outside its range.
		if (headDischargePump.getNumberOfUnits().hasValue()) {
			int initVal = 1;
			if (headDischargePump.getNumberOfUnits().getIntValue() > 1) {
				initVal = headDischargePump.getNumberOfUnits().getIntValue();
			}
			numberUnitsSpinner = new SpinnerEditorWidget(
					new SpinnerNumberModel(initVal, 1, 10, 1));
		} else {
			numberUnitsSpinner = new SpinnerEditorWidget(
					new SpinnerNumberModel(1, 1, 10, 1));
		}

		// The label is the message text followed by the value's units in parentheses, so units ft
		// would give "<label> (ft)".
		String labelString = Messages.getString("DHD_IntakeElev_L")
				.concat(" (" + headDischargePump.getIntakeElevation().getUnits() + ")");
		intakeElevLabel = new FormLabel(labelString, true);
		intakeElevLabel.setToolTipText(Messages
				.getString("DHD_IntakeElev_TT"));
		// An unset value leaves the field empty, and apply later passes that empty text to the
		// matching setter.
		if (headDischargePump.getIntakeElevation().hasValue()) {
			intakeElevField = new ValueField(headDischargePump.getIntakeElevation()
					.toString(), DataFormats.NUMBER.getFormat());
		} else {
			intakeElevField = new ValueField("", DataFormats.NUMBER.getFormat());
		}

		labelString = Messages.getString("DHD_OutletElev_L").concat(" (" +
					headDischargePump.getOutletElevation().getUnits() + ")");
		outletElevLabel = new FormLabel(labelString, true);
		outletElevLabel.setToolTipText(Messages.getString("DHD_OutletElev_TT"));
		if (headDischargePump.getOutletElevation().hasValue()) {
			outletElevField = new ValueField(headDischargePump.getOutletElevation()
					.toString(), DataFormats.NUMBER.getFormat());
		} else {
			outletElevField = new ValueField("", DataFormats.NUMBER.getFormat());
		}

		labelString = Messages.getString("DHD_OnElev_L").concat(" (" +
				 headDischargePump.getOnElevation().getUnits() + ")");
		onElevLabel = new FormLabel(labelString, true);
		onElevLabel.setToolTipText(Messages.getString("DHD_OnElev_TT"));
		if (headDischargePump.getOnElevation().hasValue()) {
			onElevField = new ValueField(headDischargePump.getOnElevation().toString(),
					DataFormats.NUMBER.getFormat());
		} else {
			onElevField = new ValueField("", DataFormats.NUMBER.getFormat());
		}

		labelString = Messages.getString("DHD_OffElev_L").concat(" (" +
				 headDischargePump.getOnElevation().getUnits() + ")");
		offElevLabel = new FormLabel(labelString, true);
		offElevLabel.setToolTipText(Messages.getString("DHD_OffElev_TT"));
		if (headDischargePump.getOffElevation().hasValue()) {
			offElevField = new ValueField(headDischargePump.getOffElevation().toString(),
					DataFormats.NUMBER.getFormat());
		} else {
			offElevField = new ValueField("", DataFormats.NUMBER.getFormat());
		}

		labelString = Messages.getString("DHD_MinRest_L").concat(" (" +
				 headDischargePump.getMinRestTime().getUnits() + ")");
		minRestLabel = new FormLabel(labelString, false);
		minRestLabel.setToolTipText(Messages.getString("DHD_MinRest_TT"));
		if (headDischargePump.getMinRestTime().hasValue()) {
			minRestField = new ValueField(headDischargePump.getMinRestTime().toString(),
					DataFormats.NUMBER.getFormat());
		} else {
			minRestField = new ValueField("", DataFormats.NUMBER.getFormat());
		}

		labelString = Messages.getString("DHD_MinRun_L").concat(" (" +
				 headDischargePump.getMinRunTime().getUnits() + ")");
		minRunLabel = new FormLabel(labelString, false);
		minRunLabel.setToolTipText(Messages.getString("DHD_MinRun_TT"));
		if (headDischargePump.getMinRunTime().hasValue()) {
			minRunField = new ValueField(headDischargePump.getMinRunTime().toString(),
					DataFormats.NUMBER.getFormat());
		} else {
			minRunField = new ValueField("", DataFormats.NUMBER.getFormat());
		}

		labelString = Messages.getString("DHD_EquipLoss_L").concat(" (" +
				 headDischargePump.getEquipmentLoss().getUnits() + ")");
		equipLossLabel = new FormLabel(labelString, true);
		equipLossLabel.setToolTipText(Messages.getString("DHD_EquipLoss_TT"));
		if (headDischargePump.getEquipmentLoss().hasValue()) {
			equipLossField = new ValueField(headDischargePump.getEquipmentLoss()
					.toString(), DataFormats.NUMBER.getFormat());
		} else {
			equipLossField = new ValueField("", DataFormats.NUMBER.getFormat());
		}

		// The head curve row is built last, matching its position as the last row the layout adds.
		headCurveLabel = new FormLabel(Messages
				.getString("DHD_HeadCurve_L"), true);
		headCurveLabel.setToolTipText(Messages
				.getString("DHD_HeadCurve_TT"));
		headCurveBox = new ComboBox<String>(DataFormats.NAME.getFormat());
		// Formed the HeadCurveButton
		headCurveButton = new JButton(IconStore.getIcon("DIALOG_PairedDataChooser"));

		int BoxMax = (int) headCurveBox.getMaximumSize().getHeight();
		int BoxMin = (int) headCurveBox.getMinimumSize().getHeight();
		int BoxPre = (int) headCurveBox.getPreferredSize().getHeight();

		headCurveButton.setMaximumSize(new Dimension(BoxMax,BoxMax));
		headCurveButton.setMinimumSize(new Dimension(BoxMin,BoxMin));
		headCurveButton.setPreferredSize(new Dimension(BoxPre,BoxPre));

		int headCurveBoxHeight = (int) headCurveBox.getSize().getHeight();
		headCurveButton.setSize(headCurveBoxHeight,headCurveBoxHeight);
		headCurveButton.setToolTipText(Messages
				.getString("DHD_HeadCurve_Button_TT"));
		headCurveButton.setActionCommand("select_hd_headdischargecurve");
		headCurveButton.addActionListener(this);
		// Loading before selecting lets selectHeadCurve compare the stored name against the
		// current table list.
		loadHeadCurves();
		selectHeadCurve(true);
	}

	/**
	 * Builds the list from every stage-flow table in the paired-data container, sorts the names,
	 * then inserts the none placeholder at index 0 so it stays first; tables B and A give [None,
	 * A, B].
	 */
	void loadHeadCurves() {
		try {
			java.util.List names = DataStore.getPairedDataContainer().listElements(
					PairedDataType.STAGE_FLOW_TABLE);
			Vector<String> elementVector = new Vector<String>(names.size());
			for (int i = 0; i < names.size(); i++) {
				elementVector
						.add(((DataObserver) names.get(i)).getName());
			}
			Collections.sort(elementVector, DataUtil
					.getComparator());
			elementVector.add(0, Messages
					.getString("DHD_Curve_None"));
			// A new DefaultComboBoxModel selects its first item, so the box shows the none entry
			// until a select method runs.
			headCurveBox.setModel(new DefaultComboBoxModel(elementVector));
		} catch (NullPointerException npx) {
			// leaves the curve list unchanged
		}
	}

	/**
	 * With true the selection is applied now; with false the current head curve name is read now
	 * and a task applies it later on the event thread.
	 */
	final void selectHeadCurve(boolean asDirect) {
		if (asDirect){
			String headUsed = headDischargePump.getHeadCurveName();
			if (headUsed != null && headUsed.length() > 0) {
				// The stored name is selected and also recorded as the original value, so a loaded
				// choice does not count as a modification.
				headCurveBox.setSelectedItem(headUsed);
				headCurveBox.setOriginalValue(headUsed);
				// A null selection means the box could not select the stored name; the none entry
				// is then selected and recorded instead.
				if (headCurveBox.getSelectedItem() == null) {
					headCurveBox.setSelectedItem(Messages
							.getString("DHD_Curve_None"));
					headCurveBox.setOriginalValue(Messages
							.getString("DHD_Curve_None"));
				}
			} else {
				// A null or empty stored name maps to the none entry, mirroring apply, which
				// stores the none entry as an empty name.
				headCurveBox.setSelectedItem(Messages
						.getString("DHD_Curve_None"));
				headCurveBox.setOriginalValue(Messages
						.getString("DHD_Curve_None"));
			}
		} else {
			String headUsed = headDischargePump.getHeadCurveName();
			SwingUtilities.invokeLater(new PumpHeadCurveTask(this,
					headUsed));

		}
	}

	final void refresh() {
		// All refresh work is posted, so this can be called from a thread other than the event
		// thread.
		SwingUtilities.invokeLater(new PumpRefreshTask(this));

	}

	void loadTailwaterCurves() {
		// The null check skips loading when the pump controls have not been built.
		if(tailwaterBox != null){
			java.util.List names =
				DataStore.getPairedDataContainer().listElements(PairedDataType.STAGE_FLOW_TABLE);
			Vector<String> elementVector = new Vector<String>(names.size());
			for (int i = 0; i < names.size(); i++) {
				elementVector.add(((DataObserver) names.get(i)).getName());
			}
			Collections.sort(elementVector, DataUtil.getComparator());
			elementVector.add(0, Messages.getString("DHD_Curve_None"));
			tailwaterBox.setModel(new DefaultComboBoxModel(elementVector));
		}
	}

	void loadRatingCurves () {
		// Same list-building steps as the tailwater loader, applied to the rating box.
		if (ratingBox != null) {
			java.util.List names =
				DataStore.getPairedDataContainer().listElements(PairedDataType.STAGE_FLOW_TABLE);
			Vector<String> elementVector = new Vector<String>(names.size());
			for (int i = 0; i < names.size(); i++) {
				elementVector.add(((DataObserver) names.get(i)).getName());
			}
			Collections.sort(elementVector, DataUtil.getComparator());
			elementVector.add(0, Messages.getString("DHD_Curve_None"));
			ratingBox.setModel(new DefaultComboBoxModel(elementVector));
		}
	}

	final void selectTailwater(boolean asDirect){
		if(asDirect){
			// The tailwater choice is read from the diverter, not from the pump.
			String tailwaterUsed = pumpDiverter.getTailwaterTableName();
			if (tailwaterUsed != null && tailwaterUsed.length() > 0) {
				tailwaterBox.setSelectedItem(tailwaterUsed);
				tailwaterBox.setOriginalValue(tailwaterUsed);
				// Falls back to the none entry when the stored tailwater name cannot be selected.
				if (tailwaterBox.getSelectedItem() == null) {
					tailwaterBox.setSelectedItem(Messages
							.getString("DHD_Curve_None"));
					tailwaterBox.setOriginalValue(Messages
							.getString("DHD_Curve_None"));
				}
			} else {
				tailwaterBox.setSelectedItem(Messages
						.getString("DHD_Curve_None"));
				tailwaterBox.setOriginalValue(Messages
						.getString("DHD_Curve_None"));
			}
		} else {
			String tailwaterUsed = pumpDiverter.getTailwaterTableName();
			SwingUtilities.invokeLater(new SelectTailwaterTask(this, tailwaterUsed));

		}
	}

	final void selectRating(boolean asDirect){
		if(asDirect){
			// The rating choice is the diverter's table name; apply writes the rating selection
			// back to the same property.
			String ratingUsed = pumpDiverter.getDiverterTableName();
			if (ratingUsed != null && ratingUsed.length() > 0) {
				ratingBox.setSelectedItem(ratingUsed);
				ratingBox.setOriginalValue(ratingUsed);
				if (ratingBox.getSelectedItem() == null) {
					ratingBox.setSelectedItem(Messages.getString("DHD_Curve_None"));
					ratingBox.setOriginalValue(Messages.getString("DHD_Curve_None"));
				}
			} else {
				ratingBox.setSelectedItem(Messages.getString("DHD_Curve_None"));
				ratingBox.setOriginalValue(Messages.getString("DHD_Curve_None"));
			}
		} else {
			String ratingUsed = pumpDiverter.getDiverterTableName();
			SwingUtilities.invokeLater(new SelectRatingTask(this, ratingUsed));

		}
	}

	final void onTableChanged() {
		// Posting the work lets the listener that calls this run on any thread while the task
		// touches the controls on the event thread.
		SwingUtilities.invokeLater (new TableChangedTask(this));
	}

	final void onCurveChanged() {
		SwingUtilities.invokeLater (new CurveChangedTask(this));
	}

	private void reloadPump() {
		// Switches the diverter to a head-discharge pump and keeps the pump it returns; the cast
		// requires setPumpType to return a HeadDischargePump for this type.
		headDischargePump = (HeadDischargePump) pumpDiverter.setPumpType(StructureType.HEAD_DISCHARGE_PUMP);
	}

	/**
	 * Load data from the current element in the workspace.
	 */
	@Override
	public void reload() {
		// The method name is selected first; the fields and layout are refreshed only when a pump
		// exists, because the controls are built only in that case.
		selectPumpName();
		if (headDischargePump != null) {
			refreshFields();
			// The rebuild is posted after the field tasks queued by refreshFields, and invokeLater
			// runs tasks in posting order, so the controls receive their values before the layout
			// is rebuilt.
			rebuildLayout(false);
		}
	}

	private void selectPumpName() {
		// The method box changes only when the diverter's pump is head-discharge; otherwise it
		// keeps its current selection.
		if (pumpDiverter.readPump().getStructureType().equals(
				StructureType.HEAD_DISCHARGE_PUMP)) {
			pumpMethodBox.setSelectedItem(Messages.getString("DHD_Name"));
			pumpMethodBox.setOriginalValue(Messages.getString("DHD_Name"));
		}
	}

	private void refreshFields() {
		// Every step here reads the model now and posts a task, so the values applied are those
		// present when reload ran.
		selectRating(false);
		selectTailwater(false);
		refreshUnits();
		refreshIntakeElev();
		refreshOutletElev();
		refreshOnElev();
		refreshOffElev();
		refreshMinRest();
		refreshMinRun();
		refreshEquipLoss();
		selectHeadCurve(false);
	}

	// Update methods for pump elements
	final void refreshUnits(){
		// The count is read on the calling thread and boxed so the task can apply it to the
		// spinner later.
		Integer applyUints = new Integer(headDischargePump.getNumberOfUnits().getIntValue());
		SwingUtilities.invokeLater(new PumpUnitsTask(this, applyUints));
	}

	final void refreshIntakeElev() {
		// An empty string is used when the value is unset, so the task clears the field rather
		// than keeping old text.
		String useElev = "";
		if (headDischargePump.getIntakeElevation().hasValue()) {
			useElev = headDischargePump.getIntakeElevation().toString();
		}
		SwingUtilities.invokeLater(new SetIntakeElevTask(this, useElev));
	}

	final void refreshOutletElev() {
		// Same pattern as the intake elevation: capture text now, apply it on the event thread.
		String useElev = "";
		if (headDischargePump.getOutletElevation().hasValue()) {
			useElev = headDischargePump.getOutletElevation().toString();
		}
		SwingUtilities.invokeLater(new SetOutletElevTask(this, useElev));
	}

	final void refreshOnElev(){
		String useElev = "";
		if (headDischargePump.getOnElevation().hasValue()) {
			useElev = headDischargePump.getOnElevation().toString();
		}
		SwingUtilities.invokeLater(new SetOnElevTask(this, useElev));
	}

	final void refreshOffElev(){
		String useElev = "";
		if (headDischargePump.getOffElevation().hasValue()) {
			useElev = headDischargePump.getOffElevation().toString();
		}
		SwingUtilities.invokeLater(new SetOffElevTask(this, useElev));
	}

	final void refreshMinRest(){
		// Minimum rest, minimum run and equipment loss follow the same unset-to-empty rule as the
		// elevations.
		String useMinRest = "";
		if(headDischargePump.getMinRestTime().hasValue()){
			useMinRest = headDischargePump.getMinRestTime().toString();
		}
		SwingUtilities.invokeLater(new SetMinRestTask(this, useMinRest));
	}

	final void refreshMinRun(){
		String useMinRun = "";
		if(headDischargePump.getMinRunTime().hasValue()){
			useMinRun = headDischargePump.getMinRunTime().toString();
		}
		SwingUtilities.invokeLater(new SetMinRunTask(this, useMinRun));
	}

	final void refreshEquipLoss(){
		String useEquipLoss = "";
		if(headDischargePump.getEquipmentLoss().hasValue()){
			useEquipLoss = headDischargePump.getEquipmentLoss().toString();
		}
		SwingUtilities.invokeLater(new SetEquipLossTask(this, useEquipLoss));
	}

	/**
	 * Set the status to the specified text.
	 * 
	 * @param str
	 *            String containing the status descriptor.
	 */
	@Override
	public void showStatus(final String str) {
		// Status text is applied on the event thread regardless of the calling thread.
		SwingUtilities.invokeLater(new ShowStatusTask(this, str));
	}

	/**
	 * Update the pump model element with the edited data.
	 * 
	 * @return false if any of the values could not be set.
	 */
	@Override
	public boolean apply() {
		// The curve and pump editors are disposed before any values are written and new ones are
		// created at the end, so neither editor from this panel is active while the setters run.
		if (curveEditor != null) {
			curveEditor.dispose();
			curveEditor = null;
		}
		if (pumpEditor != null) {
			pumpEditor.dispose();
			pumpEditor = null;
		}
		boolean result = true;
		if (headDischargePump != null) {
			try {
				// commitEdit turns the spinner's typed text into its value; a ParseException is
				// ignored, so the spinner's last valid value is used.
				numberUnitsSpinner.commitEdit();
			} catch (java.text.ParseException px) {
				;
			}
			Integer numElements = (Integer) numberUnitsSpinner.getValue();
			// Each setter returns an int status where nonzero means the text was not accepted; all
			// eight setters are called even after a failure, so one bad field does not stop the
			// rest from being attempted.
			int serr0 =
					headDischargePump.setNumberOfUnits(numElements
					.toString());
			int serr1 =
					headDischargePump.setIntakeElevation(intakeElevField
					.getText());
			int serr2 =
					headDischargePump.setOutletElevation(outletElevField.getText());
			int serr3 =
					headDischargePump.setOnElevation(onElevField
					.getText());
			int serr4 =
					headDischargePump.setOffElevation(offElevField.getText());
			int serr5 =
					headDischargePump.setMinRestTime(minRestField.getText());
			int serr6 =
					headDischargePump.setMinRunTime(minRunField.getText());
			int serr7 =
					headDischargePump.setEquipmentLoss(equipLossField.getText());
			// The none placeholder is stored as an empty name, which the select methods map back
			// to the none entry on the next load.
			String hdused = (String) headCurveBox.getSelectedItem();
			if (hdused.compareTo(Messages.getString("DHD_Curve_None")) == 0) {
				headDischargePump.setHeadCurveName("");
			} else {
				headDischargePump.setHeadCurveName(hdused);
			}
			String rating = (String) ratingBox.getSelectedItem();
			if (rating.compareTo(Messages.getString("DHD_Curve_None")) == 0) {
				pumpDiverter.setDiverterTableName("");
			} else {
				pumpDiverter.setDiverterTableName(rating);
			}
			String tailwater = (String) tailwaterBox.getSelectedItem();
			if(tailwater.compareTo(Messages.getString("DHD_Curve_None")) == 0){
				pumpDiverter.setTailwaterTableName("");
			} else {
				pumpDiverter.setTailwaterTableName(tailwater);
			}
			// One nonzero status is enough to return false; for example, intake text that fails to
			// parse makes its status nonzero and apply reports false.
			if (serr0 != 0 || serr1 != 0 || serr2 != 0 || serr3 != 0
					|| serr4 != 0 || serr5 != 0 || serr6 !=0 || serr7 != 0) {
				result = false;
			}
		}
		// The pump editor is created on the pump read back from the diverter and only when a
		// head-discharge pump exists.
		curveEditor = new CurveEditor(this, this, pumpDiverter);
		if (headDischargePump != null) {
			pumpEditor = new PumpEditor(this, this,
					(HeadDischargePump) this.pumpDiverter.readPump());
		}
		return result;
	}

	/**
	 * Override the ActionListener interface to receive action commands from a
	 * Component.
	 * 
	 * @param evt
	 *            The ActionEvent.
	 */
	public void actionPerformed(ActionEvent evt) {
		String cmd = evt.getActionCommand();
		// Only the head-discharge entry triggers work: the diverter is switched, the pump editor
		// replaced, new controls built and the layout rebuilt at once.
		if (cmd.compareTo("pump_method") == 0) {
			if (((String) pumpMethodBox.getSelectedItem())
					.compareTo(Messages.getString("DPU_Method_HD")) == 0) {
				reloadPump();
				refreshPumpEditor();
				buildHdControls();
				rebuildLayout(true);
			}
		} else if (cmd.compareTo("select_hd_headdischargecurve") == 0) {
			// The map is keyed by table name in comparator order with the description as value;
			// the loop starts at index 1 to skip the none placeholder, and each name is looked up
			// as a stage-flow table in the data store.
			TreeMap listElements = new TreeMap(DataUtil.getComparator());
			for (int i = 1; i < headCurveBox.getModel().getSize(); i++) {
				DataObserver elem = DataStore
						.getTypedElement(
						headCurveBox.getModel().getElementAt(i),
						PairedDataType.STAGE_FLOW_TABLE);
				listElements.put(elem.getName(), elem.getDescription());
			}
			PairedDataDialog2 dialog = null;
			// The ancestor four levels up decides the dialog's owner: the application frame for an
			// explorer panel, or a frame three levels further up when that ancestor is another
			// JPanel; with neither, no dialog opens.
			Component c = this.getParent().getParent().getParent()
					.getParent();
			if (c instanceof ExplorerPanel) {
				dialog = new PairedDataDialog2(Hms.hmsFrame(),
						ChooserDialog.PAIRED_DATA, headCurveBox, listElements,
						PairedDataType.STAGE_FLOW_TABLE);
			} else if (c instanceof JPanel) {
				// frame is 3 levels up
				Frame frame = (Frame) c.getParent().getParent()
						.getParent();
				dialog = new PairedDataDialog2(frame,
						ChooserDialog.PAIRED_DATA, headCurveBox, listElements,
						PairedDataType.STAGE_FLOW_TABLE);
			}
			if (dialog != null) {
				dialog.open();
			}
		} else if (cmd.compareTo("select_hd_rating") == 0) {
			// The rating chooser follows the same steps as the head curve chooser, using the
			// rating box's list and the rating box as target.
			TreeMap listElements = new TreeMap(DataUtil.getComparator());
			for (int i = 1; i < ratingBox.getModel().getSize(); i++){
				DataObserver elem = DataStore
						.getTypedElement(
						ratingBox.getModel().getElementAt(i),
						PairedDataType.STAGE_FLOW_TABLE);
				listElements.put(elem.getName(), elem.getDescription());
			}
			PairedDataDialog2 dialog = null;
			Component c = this.getParent().getParent().getParent()
					.getParent();
			if (c instanceof ExplorerPanel) {
				dialog = new PairedDataDialog2(Hms.hmsFrame(),
						ChooserDialog.PAIRED_DATA, ratingBox, listElements,
						PairedDataType.STAGE_FLOW_TABLE);
			} else if (c instanceof JPanel) {
				// frame is 3 levels up
				Frame frame = (Frame) c.getParent().getParent()
						.getParent();
				dialog = new PairedDataDialog2(frame,
						ChooserDialog.PAIRED_DATA, ratingBox, listElements,
						PairedDataType.STAGE_FLOW_TABLE);
			}
			if (dialog != null) {
				dialog.open();
			}
		} else if (cmd.compareTo("select_hd_tailwater") == 0) {
			// The tailwater chooser repeats the same steps for the tailwater box.
			TreeMap listElements = new TreeMap(DataUtil.getComparator());
			for (int i = 1; i < tailwaterBox.getModel().getSize(); i++){
				DataObserver elem = DataStore
						.getTypedElement(
						tailwaterBox.getModel().getElementAt(i),
						PairedDataType.STAGE_FLOW_TABLE);
				listElements.put(elem.getName(), elem.getDescription());
			}
			PairedDataDialog2 dialog = null;
			Component c = this.getParent().getParent().getParent()
					.getParent();
			// Owner selection uses the same ancestor checks as the other two choosers.
			if(c instanceof ExplorerPanel) {
				dialog = new PairedDataDialog2(Hms.hmsFrame(),
						ChooserDialog.PAIRED_DATA, tailwaterBox, listElements,
						PairedDataType.STAGE_FLOW_TABLE);
			} else if (c instanceof JPanel){
				// frame is 3 levels up
				Frame frame = (Frame) c.getParent().getParent().getParent();
				dialog = new PairedDataDialog2(frame,
						ChooserDialog.PAIRED_DATA, tailwaterBox, listElements,
						PairedDataType.STAGE_FLOW_TABLE);
			}
			if (dialog != null) {
				dialog.open();
			}
		}
	}
}
