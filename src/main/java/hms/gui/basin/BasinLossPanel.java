/*
 * Edits the debris flow erosion parameters of a subbasin's sediment method through a Swing form.
 * buildUi creates every label and field, fills each from the erosion object, loads the grade curve
 * choices from the project's diameter-percent tables, and then lays out the rows that match the
 * selected fire factor type. While the panel is open, BasinPanelListener2 forwards model changes
 * to the refresh methods, which read the model and post the field update to the event thread.
 * apply writes the field text back through the erosion setters with that listener detached.
 * dispose releases all four listeners and sets the disposed flag that queued updates check.
 */
package hms.gui.basin;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.NodeType;
import hms.gui.ChooserDialog;
import hms.gui.PairedDataDialog;
import hms.gui.explorer.ExplorerPanel;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;
import hms.model.basin.sediment.DispersionMethod;
import hms.model.basin.sediment.LosAngelesDebrisFlow2T5;
import hms.model.data.DataFormats;
import hms.model.data.PairedDataType;
import hms.model.data.DataObserver;
import hms.model.data.DataUtil;
import hms.model.data.PairedData;
import hms.model.data.ProjectDataRegistry;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Editor panel for the debris flow erosion parameters of a subbasin.
 */
@SuppressWarnings("serial")
public class BasinLossPanel extends BasinPanel3 {

	static Logger log = Logger.getLogger(BasinLossPanel.class.getName());
	
	/**
	 * Field initializers run right after the superclass constructor returns, so basin must already
	 * be set by then. The cast fails if the basin's sediment method is of a different type.
	 */
	private transient LosAngelesDebrisFlow2T5 erosion = (LosAngelesDebrisFlow2T5) basin.getSediment();
	private JLabel nameLabel2;
	private JLabel statusLabel;
	private FormLabel transpositionLabel;
	private ValueField transpositionField;
	private FormLabel reliefRatioLabel;
	private ValueField reliefRatioField;

	private FormLabel fireFactorTypeLabel;
	private ComboBox<String> fireFactorCombo;
	private FormLabel fireFactorLabel;
	private ValueField fireFactorField;
	private FormLabel burnDateLabel;
	private ValueField burnDateField;
	private FormLabel burnPercentLabel;
	private ValueField burnPercentField;
	private FormLabel flowThresholdLabel;
	private ValueField flowThresholdField;
	private FormLabel concExponentLabel;
	private ValueField concExponentField;
	
	private FormLabel gradeCurveLabel;
	private ComboBox<String> gradeCurveCombo;
	private JButton gradeCurveButton;

	/**
	 * These listeners are created before buildUi runs, so model changes can reach the refresh
	 * methods as soon as the panel exists.
	 */
	private transient BasinPanelListener elementListener
			= new BasinPanelListener(this, this, basin);
	private transient BasinPanelListener2 panelListener
			= new BasinPanelListener2(this, erosion);
	private transient ModelListener modelListener;
	
	private transient HistoryListener historyListener
			= new HistoryListener(this,erosion.getTransport());

	public BasinLossPanel(Subbasin e, BasinModel2 m) {
		super(e, m);
		// This listener is created in the constructor body, after the field initializers, and it
		// watches the project's paired-data container.
		modelListener = new ModelListener(this, ProjectDataRegistry.getPairedDataContainer());
		buildUi();
	}

	@Override
	public boolean needsSave(NodeType t){
		// Only the basin node type can have unsaved edits here; every other type reports false.
		if (!t.equals(NodeType.BASIN))
			return false;
		// The fire factor and burn fields are checked even when the current layout hides them, so
		// an edit made before switching the type still counts.
		return transpositionField.isModified() || burnDateField.isModified()
				|| burnPercentField.isModified() || reliefRatioField.isModified()
				|| fireFactorField.isModified() || fireFactorCombo.isModified()
				|| flowThresholdField.isModified()
				|| concExponentField.isModified() || gradeCurveCombo.isModified();
	}

	@Override
	public void dispose() {
		// Each listener reference is cleared after it is released, so a second dispose skips the
		// releases.
		super.dispose();
		if (elementListener != null) {
			elementListener.dispose();
			elementListener = null;
		}
		if (panelListener != null) {
			panelListener.detach();
			panelListener = null;
		}
		if (modelListener != null) {
			modelListener.dispose();
			modelListener = null;
		}
		if (historyListener != null) {
			historyListener.dispose();
			historyListener = null;
		}
		erosion = null;

		// Tasks already queued on the event thread test this flag and skip their writes once it is
		// set.
		disposed = true;
	}

	@Override
	public void buildUi() {
		super.buildUi();

		Font font = getFont();
		// Uses the panel's font family and size, bold, for both name labels.
		Font boldFont = new Font(font.getName(),Font.BOLD,font.getSize());

		String nameLabel2String = Messages.getString("Element_Name_L");
		nameLabel2 = new JLabel(nameLabel2String);
		nameLabel2.setHorizontalTextPosition(SwingConstants.RIGHT);
		String nameLabel2StringTT = Messages.getString("Element_Name_TT");
		nameLabel2.setToolTipText(nameLabel2StringTT);
		nameLabel2.setFont(boldFont);

		// Starts with the basin name; updateName later replaces the text.
		statusLabel = new JLabel(basin.getName());
		statusLabel.setHorizontalAlignment(SwingConstants.LEADING);
		statusLabel.setFont(boldFont);

		String transpositionLabelString = Messages.getString("ELA2T5_Transposition_L");
		transpositionLabel = new FormLabel(transpositionLabelString,true);
		transpositionLabel.setToolTipText(Messages.getString("ELA2T5_Transposition_TT"));
		// A parameter that is not set gives an empty field rather than placeholder text; the other
		// fields below follow the same rule.
		if(erosion.isErosionActive().isSet()){
			transpositionField = new ValueField(erosion.isErosionActive().toString(), DataFormats.DateTextFilter.getFilter());
		}
		else{
			transpositionField = new ValueField("",DataFormats.DateTextFilter.getFilter());
		}

		String reliefRatioLabelString = Messages.getString("ELA2T5_ReliefRatio_L")
				.concat(" ("+erosion.getReliefRatio().getUnits()+")");
		reliefRatioLabel = new FormLabel(reliefRatioLabelString,true);
		reliefRatioLabel.setToolTipText(Messages.getString("ELA2T5_ReliefRatio_TT"));
		if(erosion.getReliefRatio().isSet()){
			reliefRatioField = new ValueField(erosion.getReliefRatio().toString(),DataFormats.DateTextFilter.getFilter());
		}
		else{
			reliefRatioField = new ValueField("",DataFormats.DateTextFilter.getFilter());
		}

		String fireFactorTypeLabelString = Messages.getString("ELA2T5_FireFactorType_L");
		fireFactorTypeLabel = new FormLabel(fireFactorTypeLabelString,true);
		fireFactorTypeLabel.setToolTipText(Messages.getString("ELA2T5_FireFactorType_TT"));
		// The two entries are localized strings. updateFireFactorLayout and apply pick their
		// branch by comparing the selected item with these same messages, so the text must match
		// exactly.
		List<String> fireFactorType = new ArrayList<>();
		String fireFactorTypeUSString = Messages.getString("ELA2T5_FireFactor_US_value");
		fireFactorType.add(fireFactorTypeUSString);
		String fireFactorTypePakString = Messages.getString("ELA2T5_FireFactor_Pak&Lee");
		fireFactorType.add(fireFactorTypePakString);
		fireFactorCombo = new ComboBox<>(DataFormats.DateFormat.getFormat());
		fireFactorCombo.setModel(new DefaultComboBoxModel<>(new Vector<>(fireFactorType)));
		// The selection is set before the action listener is added, so this initial choice does
		// not trigger a row rebuild before the layout exists.
		updateFireFactorSelection(true);
		fireFactorCombo.addActionListener(e -> updateFireFactorLayout(true));

		String fireFactorLabelString = Messages.getString("ELA2T5_FireFactor_L");
		fireFactorLabel = new FormLabel(fireFactorLabelString,true);
		fireFactorLabel.setToolTipText(Messages.getString("ELA2T5_FireFactor_US_TT"));
		
		// Only the user-specified type shows a stored fire factor; for Pak and Lee the field
		// starts empty because that method uses burn date and percent instead.
		if (erosion.getFireFactorType() == DispersionMethod.USER_SPECIFIED) {
			fireFactorField = new ValueField(erosion.getFireFactor().toString(), DataFormats.DateTextFilter.getFilter());
		}
		else {
			fireFactorField = new ValueField("", DataFormats.DateTextFilter.getFilter());
		}

		String burnDateLabelString = Messages.getString("ELA2T5_BurnDate_L");
		String burnPercentLabelString = Messages.getString("ELA2T5_BurnPercent_L");
		burnDateLabel = new FormLabel(burnDateLabelString,true);
		burnDateLabel.setToolTipText(Messages.getString("ELA2T5_BurnDate_TT"));

		if(erosion.getBurnDate().isDefined()){
			burnDateField = new ValueField(DataUtil.formatDate(erosion.getBurnDate()),DataFormats.DateTextFilter.getFilter());
		}
		else{
			burnDateField = new ValueField("",DataFormats.DateTextFilter.getFilter());
		}
		burnPercentLabel = new FormLabel(burnPercentLabelString,true);
		burnPercentLabel.setToolTipText(Messages.getString("ELA2T5_BurnPercent_TT"));
		if(erosion.getPercentBurn().isSet()){
			burnPercentField = new ValueField(erosion.getPercentBurn().toString(),DataFormats.DateTextFilter.getFilter());
		}
		else{
			burnPercentField = new ValueField("",DataFormats.DateTextFilter.getFilter());
		}

		String flowThresholdLabelString = Messages.getString("ELA2T5_FlowThreshold_L")
				.concat(" ("+erosion.getFlowRateThreshold().getUnits()+")");
		flowThresholdLabel = new FormLabel(flowThresholdLabelString,true);
		flowThresholdLabel.setToolTipText(Messages.getString("ELA2T5_FlowThreshold_TT"));
		if(erosion.getFlowRateThreshold().isSet()){
			flowThresholdField = new ValueField(erosion.getFlowRateThreshold().toString(),DataFormats.DateTextFilter.getFilter());
		}
		else {
			flowThresholdField = new ValueField("",DataFormats.DateTextFilter.getFilter());
		}

		String concExponentLabelString = Messages.getString("ELA2T5_ConcExponent_L");
		concExponentLabel = new FormLabel(concExponentLabelString,true);
		concExponentLabel.setToolTipText(Messages.getString("ELA2T5_ConcExponent_TT"));
		// The concentration exponent field is filled from computeDefault() rather than from a
		// stored getter.
		if(erosion.computeDefault().isSet()){
			concExponentField = new ValueField(erosion.computeDefault().toString(),DataFormats.DateTextFilter.getFilter());
		}
		else {
			concExponentField = new ValueField("",DataFormats.DateTextFilter.getFilter());
		}
		
		String gradeCurveLabelString = Messages.getString("ELA2T5_GradeCurve_L");
		gradeCurveLabel = new FormLabel(gradeCurveLabelString,false);
		gradeCurveLabel.setToolTipText(Messages.getString("ELA2T5_GradeCurve_TT"));
		gradeCurveCombo = new ComboBox<>(DataFormats.DateFormat.getFormat());
		gradeCurveButton = new JButton(IconStore.getIcon("DIALOG_PairedDataChooser"));
		// The button is sized as a square whose side matches the combo's maximum, minimum and
		// preferred heights, so it lines up with the combo's row.
		int height1 = (int) gradeCurveCombo.getMaximumSize().getHeight();
		int height2 = (int) gradeCurveCombo.getMinimumSize().getHeight();
		int height3 = (int) gradeCurveCombo.getPreferredSize().getHeight();
		gradeCurveButton.setMaximumSize(new Dimension(height1, height1));
		gradeCurveButton.setMinimumSize(new Dimension(height2, height2));
		gradeCurveButton.setPreferredSize(new Dimension(height3, height3));
		int size = (int) gradeCurveCombo.getSize().getHeight();
		gradeCurveButton.setSize(size, size);
		gradeCurveButton.setToolTipText(Messages.getString("ELA2T5_GradeCurve_Button_TT"));
		// The model must be filled before selectGradeCurve, because a stored label can only be
		// selected if it is in the list. All fields must also exist before this call, because
		// populateGradeCurves calls setInputsEnabled, which touches every input.
		populateGradeCurves();

		selectGradeCurve(true);

		// The chooser receives a map from pattern name to table label, sorted with DataUtil's
		// comparator. Names that do not resolve to a diameter-percent table are left out of the
		// map.
		gradeCurveButton.addActionListener(e -> {
			Component parent;
			TreeMap piList =
					new TreeMap<>(DataUtil.comparator());
			// index 0 is the "none" entry
			for (int i = 1; i < gradeCurveCombo.getModel().getSize(); i++) {
				PairedData table = ProjectDataRegistry.getTypedElement(gradeCurveCombo.getModel().getElementAt(i), PairedDataType.DIAMETER_PERCENT_TABLE);
				if (table != null) {
					piList.put(table.getPatternName(),
							table.getLabel());
				}
			}

			// The fourth ancestor decides the dialog's owner. Inside an ExplorerPanel the main
			// application frame is used; inside any other JPanel, three more ancestors up are
			// taken as the Frame. In any other case no dialog is shown.
			parent = getParent().getParent().getParent().getParent();
			ChooserDialog dialog = null;
			if (parent instanceof ExplorerPanel) {
				dialog = new ChooserDialog(Hms.hmsFrame(), ChooserDialog.PAIRED_DATA_MODE, gradeCurveCombo,
						piList);
			} else if (parent instanceof JPanel) {
				Frame frameParent;
				frameParent = (Frame) parent.getParent().getParent().getParent();
				dialog = new ChooserDialog(frameParent, ChooserDialog.PAIRED_DATA_MODE, gradeCurveCombo,
						piList);
			}
			if (dialog != null) {
				dialog.showDialog();
			}
		});

		// Ten rows of two columns fit the larger layout: the user-specified layout fills nine
		// label/component rows and the Pak and Lee layout fills ten.
		int rows = 10;
		TableLayout layout = new TableLayout(rows, 2);

		layout.setRowWeight(0, .75);
		layout.setRowWeight(1, .5);
		layout.setColumnAlignment(0, TableLayout.LEFT);
		layout.setColumnAlignment(1, TableLayout.RIGHT);
		layout.setRowAlignment(0,TableLayout.TOP);
		layout.setRowAlignment(1,TableLayout.TOP);
		layout.setRowAlignment(2,TableLayout.TOP);
		layout.setRowAlignment(3,TableLayout.TOP);
		layout.setRowAlignment(4,TableLayout.TOP);
		layout.setRowAlignment(5,TableLayout.TOP);
		layout.setRowAlignment(6,TableLayout.TOP);
		layout.setRowAlignment(7,TableLayout.TOP);
		layout.setRowAlignment(8,TableLayout.TOP);
		layout.setRowAlignment(9,TableLayout.TOP);
		layout.setCellPadding(12,4,4,4);
		layout.setRowGap(2);
		layout.setColumnGap(4);
		// Every label in column 0 is centered in its cell, while column 1 takes all the extra
		// width because its weight is 1 and column 0's weight is 0.
		layout.setCellAlignment(0, 0, TableLayout.CENTER);
		layout.setCellAlignment(1, 0, TableLayout.CENTER);
		layout.setCellAlignment(2, 0, TableLayout.CENTER);
		layout.setCellAlignment(3, 0, TableLayout.CENTER);
		layout.setCellAlignment(4, 0, TableLayout.CENTER);
		layout.setCellAlignment(5, 0, TableLayout.CENTER);
		layout.setCellAlignment(6, 0, TableLayout.CENTER);
		layout.setCellAlignment(7, 0, TableLayout.CENTER);
		layout.setCellAlignment(8, 0, TableLayout.CENTER);
		layout.setCellAlignment(9, 0, TableLayout.CENTER);
		layout.setCellFill(0, 0, TableLayout.CENTER);
		layout.setColumnWeight(0,0.);
		layout.setColumnWeight(1,1.);

		setLayout(layout);
	
		// This first pass adds the rows for the fire factor type selected above.
		updateFireFactorLayout(true);

		setInputsEnabled(true);
	}

	/**
	 * Rebuilds the panel rows for the selected fire factor type.
	 *
	 * @param clear whether the rows are rebuilt before revalidating
	 */
	public void updateFireFactorLayout(boolean clear){
		String str;

		// With clear false, the children are left as they are and the panel is only revalidated
		// and repainted.
		if(clear){
			// Children from index 9 onward are removed and the first nine stay. Container.add
			// moves a component that is already a child to the end, so re-adding the full list
			// gives exactly the order written. Example: switching from user-specified (18
			// children) to Pak and Lee removes nine, then adds twenty, ending with twenty children
			// in the Pak and Lee order.
			while(getComponentCount() > 9) {
				remove(9);
			}

			str = String.valueOf(fireFactorCombo.getSelectedItem());
			// If the selection matches neither entry, nothing is re-added and only the nine kept
			// children remain.
			if(str.equals(Messages.getString("ELA2T5_FireFactor_US_value"))){
				add(nameLabel);
				add(nameValueLabel);
				add(nameLabel2);
				add(statusLabel);
				add(transpositionLabel);
				add(transpositionField);
				add(reliefRatioLabel);
				add(reliefRatioField);
				add(fireFactorTypeLabel);
				add(fireFactorCombo);
				add(fireFactorLabel);
				add(fireFactorField);
				add(flowThresholdLabel);
				add(flowThresholdField);
				add(concExponentLabel);
				add(concExponentField);
				add(gradeCurveLabel);
				add(gradeCurveCombo);
			}
			else if(str.compareTo( Messages.getString("ELA2T5_FireFactor_Pak&Lee"))  == 0){
				add(nameLabel);
				add(nameValueLabel);
				add(nameLabel2);
				add(statusLabel);
				add(transpositionLabel);
				add(transpositionField);
				add(reliefRatioLabel);
				add(reliefRatioField);
				add(fireFactorTypeLabel);
				add(fireFactorCombo);
				add(burnDateLabel);
				add(burnDateField);
				add(burnPercentLabel);
				add(burnPercentField);
				add(flowThresholdLabel);
				add(flowThresholdField);
				add(concExponentLabel);
				add(concExponentField);
				add(gradeCurveLabel);
				add(gradeCurveCombo);
			}
		}
		this.revalidate();
		this.repaint();
	}

	/**
	 * Enables or disables the inputs depending on whether saving is permitted.
	 *
	 * @param b true to apply immediately, false to apply on the event thread
	 */
	public void setInputsEnabled(boolean b) {
		// isSaved is true when the element does not permit saving; in that case every input is
		// disabled.
		boolean isSaved = !element.savePermitted();

		// With true, the enabled states are set on the calling thread; with false, the same rules
		// run later on the event thread.
		if(b) {
			if(isSaved) {
				transpositionField.setEnabled(false);
				reliefRatioField.setEnabled(false);
				fireFactorCombo.setEnabled(false);
				fireFactorField.setEnabled(false);
				burnDateField.setEnabled(false);
				burnPercentField.setEnabled(false);
				flowThresholdField.setEnabled(false);
				concExponentField.setEnabled(false);
				gradeCurveCombo.setEnabled(false);
				gradeCurveButton.setEnabled(false);
			} else {
				transpositionField.setEnabled(true);
				reliefRatioField.setEnabled(true);
				fireFactorCombo.setEnabled(true);
				fireFactorField.setEnabled(true);
				burnDateField.setEnabled(true);
				burnPercentField.setEnabled(true);
				flowThresholdField.setEnabled(true);
				concExponentField.setEnabled(true);

				// A model size below 2 means only the "none" entry exists, so there is no curve to
				// pick and both the combo and the chooser button are disabled.
				if(gradeCurveCombo.getModel().getSize() < 2) {
					gradeCurveCombo.setEnabled(false);
					gradeCurveButton.setEnabled(false);
				} else {
					gradeCurveCombo.setEnabled(true);
					gradeCurveButton.setEnabled(true);
				}
			}
		} else {
			SwingUtilities.invokeLater(() -> {
				if (isSaved) {
					transpositionField.setEnabled(false);
					reliefRatioField.setEnabled(false);
					fireFactorCombo.setEnabled(false);
					fireFactorField.setEnabled(false);
					burnDateField.setEnabled(false);
					burnPercentField.setEnabled(false);
					flowThresholdField.setEnabled(false);
					concExponentField.setEnabled(false);
					gradeCurveCombo.setEnabled(false);
					gradeCurveButton.setEnabled(false);
				} else {
					transpositionField.setEnabled(true);
					reliefRatioField.setEnabled(true);
					fireFactorCombo.setEnabled(true);
					fireFactorField.setEnabled(true);
					burnDateField.setEnabled(true);
					burnPercentField.setEnabled(true);
					flowThresholdField.setEnabled(true);
					concExponentField.setEnabled(true);

					if (gradeCurveCombo.getModel().getSize() < 2) {
						gradeCurveCombo.setEnabled(false);
						gradeCurveButton.setEnabled(false);
					} else {
						gradeCurveCombo.setEnabled(true);
						gradeCurveButton.setEnabled(true);
					}
				}
			});
		}
	}


	@Override
	public void updateName(String n) {
		// The label is written on the event thread, and the write is skipped if the panel has been
		// disposed in the meantime.
		SwingUtilities.invokeLater(() -> {
			if (disposed) return;
			statusLabel.setText(n);
		});
	}

	/**
	 * Refreshes the transposition field. Every refresh method below reads
	 * the model on the calling thread and only writes the field on the event thread, skipping the
	 * write once the panel is disposed.
	 */
	final void refreshTransposition() {
		String txt;
		if(erosion.isErosionActive().isSet()){
			txt = erosion.isErosionActive().toString();
		}
		else {
			txt = "";
		}

		SwingUtilities.invokeLater(() -> {
			if (disposed) return;
			transpositionField.setValueText(txt);
		});
	}

	final void refreshReliefRatio() {
		String txt;
		if (erosion.getReliefRatio().isSet()) {
			txt = erosion.getReliefRatio().toString();
		} else {
			txt = "";
		}

		SwingUtilities.invokeLater(() -> {
			if (disposed) return;
			reliefRatioField.setValueText(txt);
		});
	}

	final void refreshFireFactor() {
		String txt;
		if(erosion.getFireFactor().isSet()){
			txt = erosion.getFireFactor().toString();
		}
		else {
			txt = "";
		}
		SwingUtilities.invokeLater(() -> {
			if (disposed) return;
			fireFactorField.setValueText(txt);
		});
	}

	final void refreshBurnPercent() {
		String txt;
		if(erosion.getPercentBurn().isSet()){
			txt = erosion.getPercentBurn().toString();
		}
		else {
			txt = "";
		}
		SwingUtilities.invokeLater(() -> {
			if (disposed) return;
			burnPercentField.setValueText(txt);
		});
	}

	final void refreshBurnDate() {
		String txt;
		if(erosion.getBurnDate().isDefined()){
			txt = erosion.getBurnDate().toString();
		}
		else {
			txt = "";
		}
		SwingUtilities.invokeLater(() -> {
			if (disposed) return;
			burnDateField.setValueText(txt);
		});
	}

	final void refreshFlowThreshold() {
		String txt;
		if (erosion.getFlowRateThreshold().isSet()) {
			txt = erosion.getFlowRateThreshold().toString();
		} else {
			txt = "";
		}
		SwingUtilities.invokeLater(() -> {
			if (disposed) return;
			flowThresholdField.setValueText(txt);
		});
	}

	final void refreshConcExponent() {
		String txt;
		// The shown value comes from computeDefault(), matching how buildUi filled this field.
		if (erosion.computeDefault().isSet()) {
			txt = erosion.computeDefault().toString();
		} else {
			txt = "";
		}
		SwingUtilities.invokeLater(() -> {
			if (disposed) return;
			concExponentField.setValueText(txt);
		});
	}
	
	@Override
	public void reload(){
		// The fire factor type selection is posted before the value refreshes. Any action event
		// the posted selection fires reaches the combo listener from buildUi, which rebuilds the
		// rows; the false call at the end only revalidates.
		refreshTransposition();
		refreshReliefRatio();
		updateFireFactorSelection(false);
		refreshFireFactor();
		refreshBurnPercent();
		refreshBurnDate();
		refreshFlowThreshold();
		refreshConcExponent();
		selectGradeCurve(false);
		updateFireFactorLayout(false);
	}


	protected void refreshGradeCurveChoices() {
		String none = Messages.getString("ELA2T5_GradeCurve_None");
		// The current selection and original value are read on the event thread, so they reflect
		// the combo as the user left it before the model is replaced.
		SwingUtilities.invokeLater(() -> {
			if (disposed) return;
			String label = (String) gradeCurveCombo.getSelectedItem();
			String pendingValue = gradeCurveCombo.getOriginalValue();

			List<? extends DataObserver> pdl =
					ProjectDataRegistry.getSettings().listElements(
							PairedDataType.DIAMETER_PERCENT_TABLE);

			List<String> l = new ArrayList<>(pdl.size());
			for (DataObserver aPdl : pdl) {
				l.add(((PairedData) aPdl).getPatternName());
			}
			l.sort(DataUtil.comparator());

			// "None" always sits at index 0, ahead of the sorted names; the chooser loop and the
			// size check below depend on this position.
			l.add(0, none);
			gradeCurveCombo.setModel(new DefaultComboBoxModel<>(new Vector<>(l)));

			if (label != null && label.length() > 0) {
				gradeCurveCombo.setSelectedItem(label);
				// If the previous label is no longer among the tables, the combo falls back to
				// "none" and marks "none" as the original value.
				if (gradeCurveCombo.getSelectedItem() == null) {
					gradeCurveCombo.setSelectedItem(none);
					gradeCurveCombo.setOriginalValue(none);
				}
			} else {
				gradeCurveCombo.setSelectedItem(none);
				gradeCurveCombo.setOriginalValue(none);
			}

			// The original value from before the refresh is put back. Example: original "A" and
			// selection "B" before the refresh stay "A" and "B" afterward, as long as "B" still
			// exists.
			if (pendingValue != null && pendingValue.length() > 0) {
				gradeCurveCombo.setOriginalValue(pendingValue);
			}

			if (gradeCurveCombo.getModel().getSize() < 2) {
				gradeCurveCombo.setEnabled(false);
				gradeCurveButton.setEnabled(false);
			} else {
				gradeCurveCombo.setEnabled(true);
				gradeCurveButton.setEnabled(true);
			}
		});
	}
	protected void populateGradeCurves() {
		String none = Messages.getString("ELA2T5_GradeCurve_None");
		// If a null is met while listing tables, the error is logged and the combo keeps its
		// previous model.
		try {
			List<? extends DataObserver> pdl =
					ProjectDataRegistry.getSettings().listElements(
							PairedDataType.DIAMETER_PERCENT_TABLE);

			List<String> l = new ArrayList<>(pdl.size());
			for (DataObserver aPdl : pdl) {
				l.add(aPdl.getPatternName());
			}
			l.sort(DataUtil.comparator());

			l.add(0, none);
			gradeCurveCombo.setModel(new DefaultComboBoxModel<>(new Vector<>(l)));

			setInputsEnabled(true);
		} catch (NullPointerException e) {
			log.log(Level.SEVERE, e, e::getMessage);
		}
	}

	protected void selectGradeCurve(boolean now) {
		String none = Messages.getString("ELA2T5_GradeCurve_None");

		if(now){
			// The stored grade curve is the transport's label; a null or empty label means "none".
			// Setting the original value as well marks the selection as unchanged.
			String gr = erosion.getTransport().getLabel();
			if(gr != null && gr.length() > 0){
				gradeCurveCombo.setSelectedItem(gr);
				gradeCurveCombo.setOriginalValue(gr);
				if (gradeCurveCombo.getSelectedItem() == null) {
					gradeCurveCombo.setSelectedItem(none);
					gradeCurveCombo.setOriginalValue(none);
				}
			}
			else {
				gradeCurveCombo.setSelectedItem(none);
				gradeCurveCombo.setOriginalValue(none);
			}
		}
		else{
			// The label is read on the calling thread, while the combo is updated later on the
			// event thread and skipped after dispose.
			String gr = erosion.getTransport().getLabel();
			SwingUtilities.invokeLater(() -> {
				if (disposed) return;
				if (gr != null && gr.length() > 0) {
					gradeCurveCombo.setSelectedItem(gr);
					gradeCurveCombo.setOriginalValue(gr);
					if (gradeCurveCombo.getSelectedItem() == null) {
						gradeCurveCombo.setSelectedItem(none);
						gradeCurveCombo.setOriginalValue(none);
					}
				} else {
					gradeCurveCombo.setSelectedItem(none);
					gradeCurveCombo.setOriginalValue(none);
				}
			});
		}
	}

	/**
	 * Writes the edited values back to the erosion method.
	 *
	 * @return true if every value was accepted
	 */
	@Override
	public boolean apply() {
		// The panel listener is detached while the setters run, so the change notifications they
		// raise do not trigger refresh calls that overwrite fields still being read.
		if (panelListener != null) {
			panelListener.detach();
			panelListener = null;
		}

		if(historyListener != null){
			historyListener.dispose();
			historyListener = null;
		}

		String txt;
		// Each setter returns an int, and a non-zero result marks that value as rejected. df stays
		// 0 on the user-specified path because that path has no burn date.
		int tf = 0, rr = 0, ff = 0, ft = 0, kf = 0, df = 0;
		boolean isDone = true;

		// If the selection matches neither entry, no setter runs, every code stays 0 and apply
		// returns true.
		txt = String.valueOf(fireFactorCombo.getSelectedItem());
		if(txt.equals(Messages.getString("ELA2T5_FireFactor_US_value"))){
			// The combo's text color is reset to the default label foreground.
			fireFactorCombo.setForeground(new JLabel().getForeground());
			// The dispersion method is set before the parameters are written.
			erosion.computeErosion(DispersionMethod.USER_SPECIFIED);
			tf = erosion.setTranspositionFactor(transpositionField.getText());
			rr = erosion.setReliefRatio(reliefRatioField.getText());
			ff = erosion.setFireFactor(fireFactorField.getText());
			ft = erosion.setFlowRateThreshold(flowThresholdField.getText());
			kf = erosion.setConcentrationExponent(concExponentField.getText());
			txt = String.valueOf(gradeCurveCombo.getSelectedItem());
			// Choosing "none" stores an empty label, which selectGradeCurve reads back as "none".
			if(txt.equals(Messages.getString("ELA2T5_GradeCurve_None"))){
				erosion.getTransport().setLabel("");
			}
			else {
				erosion.getTransport().setLabel(txt);
			}
		}
		else if(txt.compareTo(Messages.getString("ELA2T5_FireFactor_Pak&Lee")) == 0){
			fireFactorCombo.setForeground(new JLabel().getForeground());
			burnDateField.setValueText(burnDateField.getText());
			erosion.computeErosion(DispersionMethod.PAK_LEE);
			tf = erosion.setTranspositionFactor(transpositionField.getText());
			rr = erosion.setReliefRatio(reliefRatioField.getText());
			df = erosion.setBurnDate(burnDateField.getText());
			// On this path ff holds the percent-burn result, since there is no fire factor field
			// to write.
			ff = erosion.setPercentBurn(burnPercentField.getText());
			ft = erosion.setFlowRateThreshold(flowThresholdField.getText());
			kf = erosion.setConcentrationExponent(concExponentField.getText());
			txt = String.valueOf(gradeCurveCombo.getSelectedItem());
			if(txt.equals(Messages.getString("ELA2T5_GradeCurve_None"))){
				erosion.getTransport().setLabel("");
			}
			else {
				erosion.getTransport().setLabel(txt);
			}
		}

		// New listeners are attached whether or not every value was accepted, so later model
		// changes reach the panel again.
		panelListener = new BasinPanelListener2(this, erosion);

		historyListener = new HistoryListener(this, erosion.getTransport());

		// Example: if only setReliefRatio returns non-zero, the other values are still written but
		// apply returns false.
		if (tf != 0 || rr != 0 || ff != 0 || ft != 0 || kf != 0 || df != 0) {
			return !isDone;
		}

		return isDone;
	}

	final void updateFireFactorSelection (boolean now) {
		// Maps the stored dispersion method to its combo entry and marks it as the original value.
		// Any other method leaves the combo unchanged; with now false, the model is read later on
		// the event thread.
		if(now){
			if(erosion.getFireFactorType().equals(DispersionMethod.USER_SPECIFIED)) {
				fireFactorCombo.setSelectedItem(Messages.getString("ELA2T5_FireFactor_US_value"));
				fireFactorCombo.setOriginalValue(Messages.getString("ELA2T5_FireFactor_US_value"));
			}
			else if(erosion.getFireFactorType().equals(DispersionMethod.PAK_LEE)) {
				fireFactorCombo.setSelectedItem(Messages.getString("ELA2T5_FireFactor_Pak&Lee"));
				fireFactorCombo.setOriginalValue(Messages.getString("ELA2T5_FireFactor_Pak&Lee"));
			}
		} else{
			SwingUtilities.invokeLater(() -> {
				if (disposed) return;
				if (erosion.getFireFactorType().equals(DispersionMethod.USER_SPECIFIED)) {
					fireFactorCombo.setSelectedItem(Messages.getString("ELA2T5_FireFactor_US_value"));
					fireFactorCombo.setOriginalValue(Messages.getString("ELA2T5_FireFactor_US_value"));
				} else if (erosion.getFireFactorType().equals(DispersionMethod.PAK_LEE)) {
					fireFactorCombo.setSelectedItem(Messages.getString("ELA2T5_FireFactor_Pak&Lee"));
					fireFactorCombo.setOriginalValue(Messages.getString("ELA2T5_FireFactor_Pak&Lee"));
				}
			});
		}
	}
}
