package hms.gui.basin;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.NodeType;
import hms.gui.ChooserDialog;
import hms.gui.PairedDataDialog2;
import hms.gui.explorer.ExplorerPanel;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.basin.BasinModel2;
import hms.model.basin.SourceBasin;
import hms.model.basin.flowmethod.AnnualSedimentLoadMethod;
import hms.model.data.DataFormats;
import hms.model.data.DataObserver;
import hms.model.data.DataStore;
import hms.model.data.DataUtil;
import hms.model.data.PairedDataType;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Editor for a source basin's annual sediment load method: the annual load, the concentration
 * exponent and the grade curve. A change to any of the three marks the basin as needing a save.
 */
public class BasinSoilPanel 
extends SfcEditorPanel
implements ActionListener {

	/* Variable instances that may need release or disposal if not null. */
	private SoilGradeCurveListener shapeUpdater;
	/**
	 * Field initializers run after super(...) returns, so element here is whatever the superclass
	 * constructor left in it.
	 */
	private UiHandler autoSaver = new UiHandler(this, this, basinModel);
	private SoilLoadListener modelUpdater;
	private SoilGradeTableListener dataUpdater;
	
	/* Variable instances this class uses to get element data and display and edit it. */
	private AnnualSedimentLoadMethod basinData;
	protected ValueField diameterField;
	protected ValueField exponentField;
	protected ComboBox<String> gradeCurveCombo;
	protected JLabel valueLabel;
	protected JButton chooserButton;
	
	/* Creates the listeners on the sediment method, its context and the data store,
	 * then builds the layout. */
	public BasinSoilPanel(SourceBasin modelElement, BasinModel2 basinModel) {
		super(modelElement, basinModel);
		// Throws ClassCastException if the sediment method is not an AnnualSedimentLoadMethod.
		// basinData must be set before initLayout, which reads it.
		basinData = (AnnualSedimentLoadMethod)modelElement.getSedimentMethod();
		modelUpdater = new SoilLoadListener(this, this, basinData);
		shapeUpdater = new SoilGradeCurveListener(this, this, basinData.getContext());
		dataUpdater = new SoilGradeTableListener(this, this, DataStore.getPairedDataContainer());
		initComponents();
	}
	
	/** Override from BaseElementPanel, returns true for a basin save if the
	 * values in the load, exponent or grade curve inputs have changed. 
	 */
	@Override
	public boolean needsSave(NodeType typeNeedingSave) {
		// Only basin saves are affected; any other node type always gets false.
		if (typeNeedingSave.equals(NodeType.BASIN)) {
			if (diameterField.isModified() || exponentField.isModified() || gradeCurveCombo.isModified()) {
				return true;
			}
		}
		return false;
	}
	
	/** dispose
	 * An override of the same method in BaseElementPanel.  First checks to 
	 * make sure that the instances of class used in this BasinElementPanel 
	 * are not null and if not then release them.  Then lastly sets the variable 
	 * containing the data of this BasinElementPanel to null. 
	 */
	@Override
	public void dispose() {
		if (autoSaver != null) {
			autoSaver.release();
			autoSaver = null;
		}
		if (modelUpdater != null) {
			modelUpdater.release();
			modelUpdater = null;
		}
		if (shapeUpdater != null) {
			shapeUpdater.release();
			shapeUpdater = null;
		}
		if (dataUpdater != null) {
			dataUpdater.release();
			dataUpdater = null;
		}
		
		basinData = null;
		// Set after every listener is released. Tasks that check this flag return without touching
		// the inputs.
		disposed = true;
	}
	
	/** initLayout
	 * An override of the same method in BaseElementPanel.  First it calls 
	 * super.initLayout() and then continues to set all of the GUI fields of 
	 * the panel. 
	 */
	@Override
	public void initComponents() {
		super.initComponents();
		Font f = getFont();
		Font headerFont = new Font(f.getName(), Font.BOLD, f.getSize());
		
		JLabel nameLabel = new JLabel(Messages.getText("Element_Name_L"));
		nameLabel.setHorizontalTextPosition(JLabel.RIGHT);
		nameLabel.setToolTipText(Messages.getText("Element_Name_TT"));
		nameLabel.setFont(headerFont);
		
		valueLabel = new JLabel(basinModel.getName());
		valueLabel.setHorizontalAlignment(JLabel.LEADING);
		valueLabel.setFont(headerFont);
		
		// Invisible buttons fill the third column on rows whose input has no trailing button.
		JButton buttonSpace1 = new JButton();
		buttonSpace1.setVisible(false);
		
		// The caption ends with the load's units in parentheses.
		String dummyCaption = Messages.getText("SSA_Load_L").concat(" (" + this.basinData.getAnnualLoad().getUnits() + ")");
		FormLabel width3 = new FormLabel(dummyCaption, true);
		width3.setToolTipText(Messages.getText("SSA_Load_TT"));
		// A load with no value shows as an empty field.
		if (this.basinData.getAnnualLoad().hasValue()) {
			diameterField = new ValueField(this.basinData.getAnnualLoad().toString(), DataFormats.minimalBlock.getSize());
		} else {
			diameterField = new ValueField("", DataFormats.minimalBlock.getSize());
		}
		
		JButton buttonSpace2 = new JButton();
		buttonSpace2.setVisible(false);

		FormLabel exponentLabel = new FormLabel(Messages.getText("SSA_ConcExponent_L"), true);
		exponentLabel.setToolTipText(Messages.getText("SSA_ConcExponent_TT"));
		if (this.basinData.finishSetup().hasValue()) {
			exponentField = new ValueField(this.basinData.finishSetup().toString(), DataFormats.minimalBlock.getSize());
		} else {
			exponentField = new ValueField("", DataFormats.minimalBlock.getSize());
		}
		
		JButton buttonSpace3 = new JButton();
		buttonSpace3.setVisible(false);
		
		FormLabel gradeCurveLabel = new FormLabel(Messages.getText("SSA_GradeCurve_L"), false);
		gradeCurveLabel.setToolTipText(Messages.getText("SSA_GradeCurve_TT"));
		gradeCurveCombo = new ComboBox<String>(DataFormats.mediumBlock.getSize());
		chooserButton = new JButton(IconStore.getIcon("DIALOG_PairedDataChooser"));
		// The button is made square at the combo box's heights. For example, a preferred combo
		// height of 24 gives a 24 by 24 button.
		int maximumHeight = (int)gradeCurveCombo.getMaximumSize().getHeight();
		int minimumHeight = (int)gradeCurveCombo.getMinimumSize().getHeight();
		int preferredHeight = (int)gradeCurveCombo.getPreferredSize().getHeight();
		chooserButton.setMaximumSize(new Dimension(maximumHeight, maximumHeight));
		chooserButton.setMinimumSize(new Dimension(minimumHeight, minimumHeight));
		chooserButton.setPreferredSize(new Dimension(preferredHeight, preferredHeight));
		int gradeCurveSize = (int)gradeCurveCombo.getSize().getHeight();
		chooserButton.setSize(gradeCurveSize, gradeCurveSize);
		chooserButton.setToolTipText(Messages.getText("SSA_GradeCurve_Button_TT"));
		// Must come after both value fields and the chooser button are created, because
		// populateGradeCurves calls setInputsEnabled, which touches them. Must also come before
		// loadGradeCurve, so the stored name can match a listed curve.
		populateGradeCurves();
		loadGradeCurve(true);
		chooserButton.setActionCommand("select_grade");
		chooserButton.addActionListener(this);
		
		TableLayout tbl = new TableLayout(5, 3);
		tbl.setRowWeight(0, 0.75);
		tbl.setRowWeight(1, 0.5);
		tbl.setRowWeight(2, 1.0);
		tbl.setColumnAlignment(0, TableLayout.LEFT);
		tbl.setColumnAlignment(1, TableLayout.CENTER);
		tbl.setColumnAlignment(2, TableLayout.RIGHT);
		tbl.setRowAlignment(0, TableLayout.FULL);
		tbl.setRowAlignment(1, TableLayout.FULL);
		tbl.setRowAlignment(2, TableLayout.FULL); 
		tbl.setRowAlignment(3, TableLayout.FULL);
		tbl.setRowAlignment(4, TableLayout.FULL);
		tbl.setInsets(12, 4, 4, 4);
		tbl.setTableSpacing(2);
		tbl.setColumnSpacing(4);
		tbl.setCellAlignment(0, 0, TableLayout.MIDDLE);
		tbl.setCellAlignment(1, 0, TableLayout.MIDDLE);
		tbl.setCellAlignment(2, 0, TableLayout.MIDDLE);
		tbl.setCellAlignment(3, 0, TableLayout.MIDDLE);
		tbl.setCellAlignment(4, 0, TableLayout.MIDDLE);
		tbl.setBlockAlignment(0, 0, TableLayout.MIDDLE);
		tbl.setColumnWeight(0, 0.0);
		tbl.setColumnWeight(1, 1.0);
		tbl.setColumnWeight(2, 0.0);
		setLayout(tbl);
		
		add(nameCaption);
		add(this.nameLabel);
		add(hiddenButton);
		
		add(nameLabel);
		add(valueLabel);
		add(buttonSpace1);
		add(width3);
		add(diameterField);
		add(buttonSpace2);
		add(exponentLabel);
		add(exponentField);
		add(buttonSpace3);
		add(gradeCurveLabel);
		add(gradeCurveCombo);
		add(chooserButton);
		setInputsEnabled(true);
	}
	
	/** setInputsEnabled
	 * Enables the inputs when the owner permits saving and disables them otherwise.
	 * The grade curve inputs stay disabled while there is no curve to choose.
	 * 
	 * @param enable - True to update the inputs now, false to update them later on the event thread.
	 */
	protected void setInputsEnabled(boolean enable) {
		// The permission is read now, even when the update is deferred. The deferred task gets
		// this value and does not re-check it.
		boolean canSave = basin.savePermitted();
		if (enable) {
			// If the model is in a state where its constraints will allow changes...
			if (canSave) {
				diameterField.setEnabled(true);
				exponentField.setEnabled(true);
				// Index 0 is always the none entry, so fewer than two items means there is no
				// curve to choose.
				if (gradeCurveCombo.getModel().getSize() < 2) {
					gradeCurveCombo.setEnabled(false);
					chooserButton.setEnabled(false);
				} else {
					gradeCurveCombo.setEnabled(true);
					chooserButton.setEnabled(true);
				}
			} else { // Otherwise if the model is not in a state where its constraints will allow changes...
				diameterField.setEnabled(false);
				exponentField.setEnabled(false);
				gradeCurveCombo.setEnabled(false);
				chooserButton.setEnabled(false);
			}
		} else {
			// Deferred to the event thread with the permission read above.
			SwingUtilities.invokeLater(new SoilInputsEnabler(this, canSave));
		}
	}

	/** setSummaryText
	 * Sets the summary text later on the event thread. 
	 */
	@Override
	public void applyValue(String s) {
		SwingUtilities.invokeLater(new SoilNameUpdater(this, s));
	}
	
	/** populateGradeCurves
	 * Uses the DataStore from the study to list all of the paired tables 
	 * in the study which will then during the initLayout method be used as 
	 * items in the gradeCurve combo box.  If it is empty then the button 
	 * to select a curve is disabled.
	 */
	protected void populateGradeCurves() {
		try {
			// An empty list yields a model with only the none entry, which leaves the grade curve
			// inputs disabled.
			List l = DataStore.getPairedDataContainer().listElements(PairedDataType.DIAMETER_PERCENT_TABLE);
			Vector v = new Vector(l.size());
			for (int i = 0; i < l.size(); i++) {
				v.add(((DataObserver)l.get(i)).getPatternName());
			}
			Collections.sort(v, DataUtil.getCollator());
			// None is inserted after the sort so it stays first under any collation.
			// actionPerformed skips index 0 on that basis.
			v.add(0, Messages.getText("SSA_GradeCurve_None"));
			gradeCurveCombo.setModel(new DefaultComboBoxModel(v));
			setInputsEnabled(true);
		} catch (NullPointerException mpe) {
			/* do nothing */
		}
	}

	/** loadGradeCurve
	 * Selects the grade curve named in the element's data in the combo box.
	 * If there is no name, or no such curve, the combo box is set to none.
	 * 
	 * @param isInitializing - If true does it immediately, otherwise later on the event thread.
	 */
	protected void loadGradeCurve(boolean isInitializing) {
		if (isInitializing) {
			String s = basinData.getContext().getGradeCurveName();
			// A null name and an empty name both select none.
			if ((s != null) && (s.length() > 0)) {
				gradeCurveCombo.setSelectedItem(s);
				gradeCurveCombo.setOriginalValue(s);
				// If nothing is selected after trying the stored name, none is used instead, and
				// the original value follows it.
				if (gradeCurveCombo.getSelectedItem() == null) {
					gradeCurveCombo.setSelectedItem(Messages.getText("SSA_GradeCurve_None"));
					gradeCurveCombo.setOriginalValue(Messages.getText("SSA_GradeCurve_None"));
				}
			} else {
				gradeCurveCombo.setSelectedItem(Messages.getText("SSA_GradeCurve_None"));
				gradeCurveCombo.setOriginalValue(Messages.getText("SSA_GradeCurve_None"));
			}
		} else {
			// The name is read now and applied later on the event thread.
			String gradeCurveName = basinData.getContext().getGradeCurveName();
			SwingUtilities.invokeLater(new SoilGradeCurveSelector(this, gradeCurveName));
		}
	}

	/** refreshDiameterLater
	 * Schedules a ConduitListener task on the event thread. 
	 */
	protected void refreshDiameterLater() {
		SwingUtilities.invokeLater(new SoilGradeCurveReloader(this));
	}
	
	/** updateAnnualLoadField
	 * Gets the annual load stored in the data and resets the GUI 
	 * field to its text. 
	 */
	final void updateAnnualLoadField() {
		// The load is read now on the calling thread. It shows as empty text when it has no value.
		String s;
		if (basinData.getAnnualLoad().hasValue()) {
			s = basinData.getAnnualLoad().toString();
		} else {
			s = "";
		}
		SwingUtilities.invokeLater(new SoilLoadTextUpdater(this, s));	
	}
	
	/** updateExponentField
	 * Gets the exponent stored in the data and resets the GUI 
	 * field to its text. 
	 */
	final void updateExponentField() {
		// The exponent is read now on the calling thread. It shows as empty text when it has no
		// value.
		String s;
		if (basinData.finishSetup().hasValue()) {
			s = basinData.finishSetup().toString();
		} else {
			s = "";
		}
		SwingUtilities.invokeLater(new SoilExponentTextUpdater(this, s));
	}
	
	/** reload
	 * Refreshes the load, exponent and grade curve inputs from the element's data. 
	 */
	@Override
	public void reload() {
		updateAnnualLoadField();
		updateExponentField();
		loadGradeCurve(false);
	}

	/** apply
	 * Writes the load, the exponent and the selected grade curve to the sediment 
	 * method and returns true if both values were accepted.
	 */
	@Override
	public boolean apply() {
		// Both listeners are detached while this method writes to basinData and its context, and
		// are recreated at the end. Recreating them earlier would leave them attached during the
		// writes.
		if (modelUpdater != null) {
			modelUpdater.release();
			modelUpdater = null;
		}
		if (shapeUpdater != null) {
			shapeUpdater.release();
			shapeUpdater = null;
		}

		boolean b = true;
		// Any non-zero code from either setter makes the result false. The grade curve name is
		// written either way.
		int diameterNumber = basinData.setAnnualLoad(diameterField.getText());
		int exponentNumber = basinData.setConcentrationExponent(exponentField.getText());
		
		String selLabel = (String) gradeCurveCombo.getSelectedItem();
		// None maps to an empty name, which loadGradeCurve reads back as none.
		if (selLabel.compareTo(Messages.getText("SSA_GradeCurve_None")) == 0) {
			basinData.getContext().setGradeCurveName("");
		} else {
			basinData.getContext().setGradeCurveName(selLabel);
		}
		if ((diameterNumber != 0) || (exponentNumber != 0)) {
			b = false;
		}
		
		modelUpdater = new SoilLoadListener(this, this, basinData);
		shapeUpdater = new SoilGradeCurveListener(this, this, basinData.getContext());
		return b;
	}

	/**
	 * Opens a dialog listing the available grade curves so that one can be 
	 * chosen for the grade curve combo box.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		if (event.getActionCommand().compareTo("select_grade") == 0) {
			TreeMap m = new TreeMap(DataUtil.getCollator());
			// Starts at 1 to skip the none entry at index 0. The map is sorted with the same
			// collator as the combo list.
			for (int i = 1; i < gradeCurveCombo.getModel().getSize(); i++) {
				DataObserver dr = DataStore
						.getTypedElement(
								gradeCurveCombo.getModel()
										.getElementAt(i),
								PairedDataType.DIAMETER_PERCENT_TABLE);
				m.put(dr.getPatternName(), dr.getLabel());
			}

			PairedDataDialog2 c = null;
			// The dialog owner depends on how deeply the panel is nested. If the ancestor four
			// levels up is neither an ExplorerPanel nor a JPanel, no dialog opens.
			Component cmp = getParent().getParent().getParent().getParent();
			if (cmp instanceof ExplorerPanel) {
				c = new PairedDataDialog2(Hms.hmsFrame(), ChooserDialog.PD_TYPE, gradeCurveCombo, m,
						PairedDataType.DIAMETER_PERCENT_TABLE);
			} else if (cmp instanceof JPanel) {
				// Throws ClassCastException if this ancestor is not a Frame.
				Frame frame = (Frame) cmp.getParent().getParent().getParent();
				c = new PairedDataDialog2(frame, ChooserDialog.PD_TYPE, gradeCurveCombo, m,
						PairedDataType.DIAMETER_PERCENT_TABLE);
			}
			if (c != null) {
				c.showDialog();
			}

		}
	}
}
