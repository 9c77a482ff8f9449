/*
 * Shows and edits the sediment settings of one basin element in a form: the initial grade curve,
 * the erosion and deposition limits, the temperature source, the bed width and depth, and the
 * active factor. The constructor takes the deposition context from the basin region and calls
 * buildLabels. buildLabels creates every control, fills its choices from the data store, selects
 * the current values and adds 15 fixed components, and then refreshComponents appends the rows
 * that depend on the current choices. The update and refresh methods copy model values into the
 * controls, either at once or by queuing work on the Swing event thread. apply writes the controls
 * back into the same context, and needsSave reports edits that are still pending. Changing the
 * deposition limit or the temperature method rebuilds the dependent rows, and the two browse
 * buttons open chooser dialogs bound to their combo boxes.
 */
package hms.gui.basin;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.NodeType;
import hms.gui.ChooserDialog;
import hms.gui.PairedDataDialog2;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.gui.explorer.ExplorerPanel;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;
import hms.model.basin.sediment.DepositionContext;
import hms.model.basin.sediment.DepositionLimit;
import hms.model.basin.sediment.ErosionLimit;
import hms.model.data.DataFormats;
import hms.model.data.DataObserver;
import hms.model.data.PairedData;
import hms.model.data.DataStore;
import hms.model.data.DataUtil;
import hms.model.data.PairedDataType;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The BasinSedimentPanel class displays sediment basins in a browser.
 */
public class BasinSedimentPanel extends BasinRegionPanelBase implements ActionListener {
	/**
	 * Deposition context that every update, refresh and apply step reads or writes; it is set in
	 * the constructor before buildLabels reads it, and nulled by dispose.
	 */
	private DepositionContext basin7;
	protected JLabel valueLabel;
	/**
	 * Each of these holds a "None" entry at index 0 followed by the one other limit option.
	 */
	protected ComboBox<String> erosionLimitBox,depositionLimitBox;
	/**
	 * The temperature method, average and gage controls are created once in buildLabels, but
	 * refreshComponents attaches them only while the deposition limit is the effective-depth
	 * entry.
	 */
	protected FormLabel tempMethodLabel;
	protected ComboBox<String> tempMethodBox;
	protected FormLabel tempAverageLabel;
	protected ValueField tempAverageField;
	protected FormLabel tempGageLabel;
	protected ComboBox<String> tempGageBox;
	protected JButton tempGageButton;
	/**
	 * The bed width, bed depth and active factor rows are always re-added at the end of
	 * refreshComponents.
	 */
	protected FormLabel bedWidthLabel;
	protected ValueField bedWidthField;
	protected FormLabel bedDepthLabel;
	protected ValueField bedDepthField;
	protected FormLabel activeFactorLabel;
	protected ValueField activeFactorField;
	/**
	 * Entry 0 is the "None" placeholder; the remaining entries are diameter-percent table names
	 * sorted by the collator.
	 */
	protected ComboBox<String> gradeCurveBox;
	protected JButton gradeCurveButton;

	/**
	 * basinListener4 is attached to basin7 and gradeCurveListener to its gradation curve; apply
	 * drops both before its writes and rebuilds them afterwards.
	 */
	private BasinEventAdapter2 basinListener4;
	/**
	 * These watch the gage store and the paired-data container and are released in dispose.
	 */
	private GageListenerAdapter gageTableListener;
	private TableListenerAdapter diameterTableListener;
	private BasinListenerAdapter gradeCurveListener;

	/**
	 * Construct the panel with the specified basin.
	 */
	public BasinSedimentPanel(BasinModel basin, BasinModel2 basinManager) {
		super(basin,basinManager);
		// This must be assigned before buildLabels runs, because buildLabels reads the average
		// temperature, bed sizes and active factor from it.
		basin7 = basinRegion.getDepositionContext();

		this.basinListener4 = new BasinEventAdapter2(this, basin7);
		this.gradeCurveListener = new BasinListenerAdapter(this, this, basin7.getGradationCurve());

		this.gageTableListener = new GageListenerAdapter(this, DataStore
				.getGageData());
		this.diameterTableListener = new TableListenerAdapter(this, DataStore
				.getPairedDataContainer());
		buildLabels();
	}

	/** Check for changes made to the form fields. */
	@Override
	public boolean needsSave(NodeType ntype) {
		// Only the BASIN node type is checked, and any other type reports nothing to save; for
		// BASIN, a single modified control among the nine is enough.
		if (ntype.equals(NodeType.BASIN)) {
			if (activeFactorField.isModified()
					|| tempAverageField.isModified()
					|| bedDepthField.isModified() || bedWidthField.isModified()
					|| depositionLimitBox.isModified()
					|| erosionLimitBox.isModified()
					|| gradeCurveBox.isModified() || tempGageBox.isModified()
					|| tempMethodBox.isModified()) {
				return true;
			}
			return false;
		}
		return false;
	}


	/** Dispose the panel. */
	@Override
	public void dispose() {
		// The superclass cleanup runs first; each listener is then released once and its field
		// nulled, so a second dispose call skips it.
		super.dispose();
		if (this.basinListener4 != null) {
			this.basinListener4.dispose();
			this.basinListener4 = null;
		}
		if(this.gageTableListener != null) {
			this.gageTableListener.detach();
			this.gageTableListener = null;
		}

		if(this.diameterTableListener != null) {
			this.diameterTableListener.refresh();
			this.diameterTableListener = null;
		}

		if(this.gradeCurveListener != null) {
			this.gradeCurveListener.detach();
			this.gradeCurveListener = null;
		}
		// Once disposed is set, any later refreshComponents call, including one already queued on
		// the event thread, returns without touching the controls.
		this.basin7 = null;
		this.disposed = true;
	}

	/** Build the labels used in the view. */
	@Override
    public void buildLabels() {
		super.buildLabels();
		Font f = getFont();
		// Bold variant of the panel font at the same size, used by the element name label and its
		// value.
		Font boldFont = new Font(f.getName(), Font.BOLD, f.getSize());

		JLabel elementNameLabel = new JLabel(Messages
				.getText("Element_Name_L"));
		elementNameLabel.setHorizontalTextPosition(JLabel.RIGHT);
		elementNameLabel.setToolTipText(Messages.getText("Element_Name_TT"));
		elementNameLabel.setFont(boldFont);

		// Shows the region name as plain text; it is not an editable field and needsSave does not
		// check it.
		valueLabel = new JLabel(basinRegion.getName());
		valueLabel.setHorizontalAlignment(JLabel.LEADING);
		valueLabel.setFont(boldFont);

		FormLabel gradeCurveLabel = new FormLabel(Messages
				.getText("HVR_InitGradeCurve_L"), true);
		gradeCurveLabel.setToolTipText(Messages
				.getText("HVR_InitGradeCurve_TT"));
		gradeCurveBox = new ComboBox<String>(DataFormats.SELECTION.getFormat());
		gradeCurveButton = new JButton(IconStore
				.getIcon("DIALOG_PairedDataChooser"));
		// The browse button is made square, with each dimension matched to the combo box's
		// maximum, minimum, preferred and current height so that it lines up with the box. For
		// example, a preferred box height of 24 gives the button a preferred size of 24 by 24.
		int maxHeight = (int) gradeCurveBox.getMaximumSize().getHeight();
		int minHeight = (int) gradeCurveBox.getMinimumSize().getHeight();
		int prefHeight = (int) gradeCurveBox.getPreferredSize().getHeight();
		gradeCurveButton.setMaximumSize(new Dimension(maxHeight, maxHeight));
		gradeCurveButton.setMinimumSize(new Dimension(minHeight, minHeight));
		gradeCurveButton.setPreferredSize(new Dimension(prefHeight, prefHeight));
		int sizeHeight = (int) gradeCurveBox.getSize().getHeight();
		gradeCurveButton.setSize(sizeHeight, sizeHeight);
		gradeCurveButton.setToolTipText(Messages
				.getText("HVR_InitGradeCurve_Button_TT"));
		// The model is loaded first so that updateGradeCurve can select the stored curve name in
		// it.
		loadGradeCurves();
		updateGradeCurve(true);
		
		gradeCurveButton.setActionCommand("init_grade_curve_browse");
		gradeCurveButton.addActionListener(this);

		FormLabel erosionLimitLabel = new FormLabel(Messages
				.getText("HVR_ErosionLimit_L"), false);
		erosionLimitLabel.setToolTipText(Messages
				.getText("HVR_ErosionLimit_TT"));
		erosionLimitBox = new ComboBox<String>(DataFormats.SELECTION.getFormat());

		// The list is sorted before "None" is inserted at index 0, so "None" stays first whatever
		// the collator order; every choice list in this method follows the same pattern.
		Vector<String> erosionLimits_v = new Vector<String>();
		erosionLimits_v.add(Messages.getText("HVR_ErosionLimit_LDRatio"));
		Collections.sort(erosionLimits_v, DataUtil.getCollator());
		erosionLimits_v.add(0, Messages.getText("HVR_ErosionLimit_None"));
		erosionLimitBox.setModel(new DefaultComboBoxModel<>(erosionLimits_v));
		// Choosing an erosion limit adds or removes no rows, and this box gets no action listener.
		this.updateErosionLimit(true);

		FormLabel depositionLimitLabel = new FormLabel(Messages
				.getText("HVR_DepositionLimit_L"), false);
		depositionLimitLabel.setToolTipText(Messages
				.getText("HVR_DepositionLimit_TT"));
		depositionLimitBox = new ComboBox<String>(DataFormats.SELECTION.getFormat());

		Vector<String> depositionLimits_v = new Vector<String>();
		depositionLimits_v.add(Messages
				.getText("HVR_DepositionLimit_EffDepth"));
		Collections.sort(depositionLimits_v, DataUtil.getCollator());
		depositionLimits_v.add(0, Messages.getText("HVR_DepositionLimit_None"));
		depositionLimitBox.setModel(new DefaultComboBoxModel<>(
				depositionLimits_v));
		// The current limit is selected before the action listener is attached. Otherwise the
		// selection would fire actionPerformed, whose refreshComponents reads tempMethodBox and
		// adds temperature and bed controls that do not exist yet.
		this.updateDepositionLimit(true);

		depositionLimitBox.setActionCommand("deposition_limit");
		depositionLimitBox.addActionListener(this);
		tempMethodLabel = new FormLabel(Messages.getText("HVR_TempMethod_L"),
				false);
		tempMethodLabel.setToolTipText(Messages.getText("HVR_TempMethod_TT"));
		tempMethodBox = new ComboBox<String>(DataFormats.SELECTION.getFormat());
		Vector<String> tempMethods_v = new Vector<String>();
		tempMethods_v.add(Messages.getText("HVR_TempMethod_Average"));
		tempMethods_v.add(Messages.getText("HVR_TempMethod_Gage"));
		// There are two entries and no "None" placeholder. The collator decides their order, and
		// refreshComponents and apply compare by text, so the order does not affect behaviour.
		Collections.sort(tempMethods_v, DataUtil.getCollator());
		tempMethodBox.setModel(new DefaultComboBoxModel<>(tempMethods_v));
		// The same order as the deposition box applies here: select the current method first, then
		// attach the listener.
		updateTemperatureMethod(true);

		tempMethodBox.setActionCommand("temperature_method");
		tempMethodBox.addActionListener(this);

		tempGageLabel = new FormLabel(Messages.getText("HVR_TempGage_L"), false);
		tempGageLabel.setToolTipText(Messages.getText("HVR_TempGage_TT"));
		this.tempGageBox = new ComboBox<>(DataFormats.SELECTION.getFormat());
		// The gages are loaded before updateTemperatureGage so that the stored gage name can be
		// matched against the loaded entries.
		loadTemperatureGages();
		updateTemperatureGage(true);

		// This button is sized square to the gage box's heights in the same way as the grade-curve
		// button.
		tempGageButton = new JButton(IconStore.getIcon("DIALOG_GageChooser"));
		int gMaxHeight = (int) this.tempGageBox.getMaximumSize().getHeight();
		int gMinHeight = (int) this.tempGageBox.getMinimumSize().getHeight();
		int gPrefHeight = (int) this.tempGageBox.getPreferredSize().getHeight();
		tempGageButton.setMaximumSize(new Dimension(gMaxHeight, gMaxHeight));
		tempGageButton.setMinimumSize(new Dimension(gMinHeight, gMinHeight));
		tempGageButton
				.setPreferredSize(new Dimension(gPrefHeight, gPrefHeight));
		int gSizeHeight = (int) this.tempGageBox.getSize().getHeight();
		tempGageButton.setSize(gSizeHeight, gSizeHeight);
		tempGageButton.setToolTipText(Messages
				.getText("HVR_TempGage_Chooser_TT"));
		tempGageButton.setActionCommand("temperature_gage");
		tempGageButton.addActionListener(this);

		String avgTempLabel = Messages.getText("HVR_TempAvg_L");
		// The unit is appended in parentheses, so a label text L with units U becomes "L (U)"; the
		// bed width and bed depth labels are built the same way.
		String unitLabel = " ("+basin7.getAverageTemperature().getUnitsLabel()+")";
		avgTempLabel = avgTempLabel.concat(unitLabel);
		this.tempAverageLabel = new FormLabel(avgTempLabel, true);
		this.tempAverageLabel.setToolTipText(Messages.getText("HVR_TempAvg_TT"));
		// When no value is set, the field starts empty instead of showing text from toString; the
		// other three value fields follow the same rule.
		if(basin7.getAverageTemperature().hasValue()) {
			String temp = basin7.getAverageTemperature().toString();
			this.tempAverageField = new ValueField(temp, DataFormats.VALUE.getFormat());
		} else {
			this.tempAverageField = new ValueField("", DataFormats.VALUE.getFormat());
		}

		String bedWidLabel = Messages.getText("HVR_BedWidth_L");
		String unitLabel2 = " ("+basin7.getBedWidth().getUnitsLabel()+")";
		bedWidLabel = bedWidLabel.concat(unitLabel2);
		this.bedWidthLabel = new FormLabel(bedWidLabel, true);
		this.bedWidthLabel.setToolTipText(Messages.getText("HVR_BedWidth_TT"));
		if(basin7.getBedWidth().hasValue()) {
			bedWidthField = new ValueField(basin7.getBedWidth().toString(), DataFormats.VALUE.getFormat());
		} else {
			bedWidthField = new ValueField("", DataFormats.VALUE.getFormat());
		}

		String bedHLabel = Messages.getText("HVR_BedDepth_L");
		String unitLabel3 = " ("+basin7.getBedDepth().getUnitsLabel()+")";
		bedHLabel = bedHLabel.concat(unitLabel3);
		bedDepthLabel = new FormLabel(bedHLabel, true);
		bedDepthLabel.setToolTipText(Messages.getText("HVR_BedDepth_TT"));
		if(basin7.getBedDepth().hasValue()) {
			bedDepthField = new ValueField(basin7.getBedDepth().toString(), DataFormats.VALUE.getFormat());
		} else {
			bedDepthField = new ValueField("", DataFormats.VALUE.getFormat());		
		}

		activeFactorLabel = new FormLabel(Messages
				.getText("HVR_ActiveFactor_L"), true);
		activeFactorLabel.setToolTipText(Messages
				.getText("HVR_ActiveFactor_TT"));
		if(basin7.getActiveFactor().hasValue()) {
			activeFactorField = new ValueField(basin7.getActiveFactor().toString(), DataFormats.VALUE.getFormat());
		} else {
			activeFactorField = new ValueField("", DataFormats.VALUE.getFormat());			
		}

		//Layout the components.
		TableLayout layout = new TableLayout(10, 3);
		// There are three columns: a label, a control, and then either a button or an invisible
		// placeholder. Only column 1 has a non-zero weight.
		layout.setColumnFraction(0, 0.75);
		layout.setColumnFraction(1, 0.5);
		layout.setColumnFraction(2, 1.0);

		layout.setColumnAlignment(0, TableLayout.LEFT);
		layout.setColumnAlignment(1, TableLayout.FILL);
		layout.setColumnAlignment(2, TableLayout.RIGHT);

		layout.setRowAlignment(0, TableLayout.CENTER);
		layout.setRowAlignment(1, TableLayout.CENTER);
		layout.setRowAlignment(2, TableLayout.CENTER);
		layout.setRowAlignment(3, TableLayout.CENTER);
		layout.setRowAlignment(4, TableLayout.CENTER);
		layout.setRowAlignment(5, TableLayout.CENTER);
		layout.setRowAlignment(6, TableLayout.CENTER);
		layout.setRowAlignment(7, TableLayout.CENTER);
		layout.setRowAlignment(8, TableLayout.CENTER);
		layout.setRowAlignment(9, TableLayout.CENTER);

		layout.setInsets(12, 4, 4, 4);
		layout.setHorizontalGap(2);
		layout.setVerticalGap(4);

		layout.setCellAlignment(0, 0, TableLayout.DEFAULT);
		layout.setCellAlignment(1, 0, TableLayout.DEFAULT);
		layout.setCellAlignment(2, 0, TableLayout.DEFAULT);
		layout.setCellAlignment(3, 0, TableLayout.DEFAULT);
		layout.setCellAlignment(4, 0, TableLayout.DEFAULT);
		layout.setCellAlignment(5, 0, TableLayout.DEFAULT);
		layout.setCellAlignment(6, 0, TableLayout.DEFAULT);
		layout.setCellAlignment(7, 0, TableLayout.DEFAULT);
		layout.setCellAlignment(8, 0, TableLayout.DEFAULT);
		layout.setCellAlignment(9, 0, TableLayout.DEFAULT);

		layout.setCellFill(0, 0, TableLayout.DEFAULT);

		layout.setColumnWeight(0, 0.0);
		layout.setColumnWeight(1, 1.0);
		layout.setColumnWeight(2, 0.0);

		setLayout(layout);
		// Fifteen components are added from here down, three per row with hidden buttons filling
		// unused third cells. refreshComponents depends on this count to keep these components and
		// remove only the ones after them.
		add(titleLabel);

		add(nameLabel);
		JButton jb = new JButton();
		jb.setVisible(false);
		add(jb);

		add(elementNameLabel);
		add(valueLabel);
		JButton jb1 = new JButton();
		jb1.setVisible(false);
		add(jb1);

		add(gradeCurveLabel);
		add(gradeCurveBox);
		add(gradeCurveButton);

		add(erosionLimitLabel);
		add(erosionLimitBox);
		JButton jb2 = new JButton();
		jb2.setVisible(false);
		add(jb2);
		add(depositionLimitLabel);
		add(depositionLimitBox);
		JButton jb3 = new JButton();
		jb3.setVisible(false);
		add(jb3);
		
		// The dependent rows are appended first. setFieldsEnabled then applies the save
		// permission, which can override the enabling done by loadGradeCurves.
		refreshComponents(true);
		setFieldsEnabled(true);
	}

	/**
	 * Refresh the components on the panel by removing and adding the
	 * appropriate components.
	 */
	final void refreshComponents(boolean thread) {
		// When thread is true the rebuild runs now on the caller's thread; when false, a
		// SedimentComponentsRefresher is queued on the Swing event thread.
		if (thread) {
			if(disposed) {
				return;
			}
			//Remove old components.
			int ncomponents = this.getComponentCount();
			if (ncomponents > 15) {
				for (int i = ncomponents; i > 15; i--) {
					remove(15);
				}
			}
			//Add the temperature components only for the effective depth
			// deposition limit.
			if (((String) depositionLimitBox.getSelectedItem()).compareTo(Messages.getText("HVR_DepositionLimit_EffDepth")) == 0) {
				add(tempMethodLabel);
				add(tempMethodBox);
				JButton jb = new JButton();
				jb.setVisible(false);
				add(jb);

				//Add the components of the selected temperature method.
				String method = (String) tempMethodBox.getSelectedItem();
				if (method.compareTo(Messages.getText("HVR_TempMethod_Average")) == 0) {
					add(tempAverageLabel);
					add(tempAverageField);
					JButton jb1 = new JButton();
					jb1.setVisible(false);
					add(jb1);
				} else if (method.compareTo(Messages.getText("HVR_TempMethod_Gage")) == 0) {
					add(tempGageLabel);
					add(tempGageBox);
					add(tempGageButton);
				}
			}
			// These three rows are always appended. The total is therefore 24 components with no
			// temperature rows, 30 with the method row plus one temperature row, and 27 if the
			// method matched neither entry.
			add(bedWidthLabel);
			add(bedWidthField);
			JButton jb2 = new JButton();
			jb2.setVisible(false);
			add(jb2);
			add(bedDepthLabel);
			add(bedDepthField);
			JButton jb3 = new JButton();
			jb3.setVisible(false);
			add(jb3);

			add(activeFactorLabel);
			add(activeFactorField);
			JButton jb4 = new JButton();
			jb4.setVisible(false);
			add(jb4);
			// The panel may already be on screen, so after changing its children it is
			// invalidated, revalidated and repainted.
			invalidate();
			validate();
			repaint();
		} else {
			SwingUtilities.invokeLater(new SedimentComponentsRefresher(this));
		}
	}

	final void refreshLater() {
		// Does no work directly; it only queues a PanelRefresher on the Swing event thread.
		SwingUtilities.invokeLater(new PanelRefresher(this));
	}

	/** Load combo box of temperature gages. */
	void loadTemperatureGages() {
		// Does nothing if it is called before buildLabels has created the box.
		if (tempGageBox != null) {
			// Only temperature gages are collected.
			Iterator<DataEntry> iter = DataStore.getGageData().getElements(
					GageType.TEMPERATURE_GAGE).iterator();
			Vector<String> gages_v = new Vector<String>();
			while (iter.hasNext()) {
				DataEntry de = iter.next();
				gages_v.add(de.getName());
			}
			Collections.sort(gages_v, DataUtil.getCollator());
			// "None" is placed first, and setFieldsEnabled treats a model size of 1 as having no
			// real gages.
			gages_v.add(0, Messages.getText("HVR_TempGage_None"));
			this.tempGageBox.setModel(new DefaultComboBoxModel<>(gages_v));
		}
	}

	/**
	 * Update the temperature gage name displayed on the browser from the
	 * corresponding basin property.
	 */
	final void updateTemperatureGage(boolean newthread) {
		// With newthread true the box is changed immediately; otherwise the name is read from
		// basin7 now and passed to a TemperatureGageUpdater queued on the Swing event thread.
		if (newthread) {
			String name = basin7.getTemperatureGage();
			// A null or empty stored name selects "None". A non-empty name is selected, and if the
			// box still reports no selected item afterwards, "None" is used for both the selection
			// and the original value.
			if (name != null && name.length() > 0) {
				tempGageBox.setSelectedItem(name);
				tempGageBox.setOriginalValue(name);
				if (tempGageBox.getSelectedItem() == null) {
					tempGageBox.setSelectedItem(Messages
							.getText("HVR_TempGage_None"));
					tempGageBox.setOriginalValue(Messages
							.getText("HVR_TempGage_None"));
				}
			} else {
				tempGageBox.setSelectedItem(Messages
						.getText("HVR_TempGage_None"));
				tempGageBox.setOriginalValue(Messages
						.getText("HVR_TempGage_None"));
			}
		} else {
			String name = basin7.getTemperatureGage();
			SwingUtilities.invokeLater(new TemperatureGageUpdater(this, name));
		}
	}

	/** Set buttons, gages & tables and check for write permission. */
	public void setFieldsEnabled(boolean newthread) {
		// Permission is read once, on the calling thread; in the deferred case the value is passed
		// to SedimentFieldsEnabler.
		boolean enabled = basin.savePermitted();
		if (newthread) {
			if (enabled) {
				// Only if I can load pairedData, enable the grade curve.
				if (this.gradeCurveBox.getModel().getSize() > 1) {
					this.gradeCurveBox.setEnabled(true);
					this.gradeCurveButton.setEnabled(true);
				} else {
					this.gradeCurveBox.setEnabled(false);
					this.gradeCurveButton.setEnabled(false);
				}
				this.erosionLimitBox.setEnabled(true);
				this.depositionLimitBox.setEnabled(true);
				this.tempMethodBox.setEnabled(true);
				
				//Only if I can load gages, enable the gages.
				if(this.tempGageBox.getModel().getSize() > 1) {
					this.tempGageBox.setEnabled(true);
					this.tempGageButton.setEnabled(true);
				} else {
					this.tempGageBox.setEnabled(false);
					this.tempGageButton.setEnabled(false);
				}
				// When saving is permitted, the value fields are enabled whether or not their rows
				// are currently on the panel.
				this.tempAverageField.setEnabled(true);
				this.bedWidthField.setEnabled(true);
				this.bedDepthField.setEnabled(true);
				this.activeFactorField.setEnabled(true);
			} else {
				// Without save permission, every control is disabled.
				this.gradeCurveBox.setEnabled(false);
				this.gradeCurveButton.setEnabled(false);
				this.erosionLimitBox.setEnabled(false);
				this.depositionLimitBox.setEnabled(false);
				this.tempMethodBox.setEnabled(false);
				this.tempGageBox.setEnabled(false);
				this.tempGageButton.setEnabled(false);
				this.tempAverageField.setEnabled(false);
				this.bedWidthField.setEnabled(false);
				this.bedDepthField.setEnabled(false);
				this.activeFactorField.setEnabled(false);
			}
		} else {
			SwingUtilities.invokeLater(new SedimentFieldsEnabler(this, enabled));
		}
	}

	/**
	 * Update the temperature method displayed in the browser from the
	 * corresponding basin property.
	 */
	final void updateTemperatureMethod(boolean newthread) {
		if (newthread) {
			// There are only two outcomes: the gage entry when basin7 uses a temperature gage, and
			// the average entry otherwise.
			if (basin7.usesTemperatureGage()) {
				tempMethodBox.setSelectedItem(Messages
						.getText("HVR_TempMethod_Gage"));
				tempMethodBox.setOriginalValue(Messages
						.getText("HVR_TempMethod_Gage"));
			} else {
				tempMethodBox.setSelectedItem(Messages
						.getText("HVR_TempMethod_Average"));
				tempMethodBox.setOriginalValue(Messages
						.getText("HVR_TempMethod_Average"));
			}
		} else {
			boolean usetempGage = basin7.usesTemperatureGage();
			SwingUtilities.invokeLater(new TemperatureMethodUpdater(this, usetempGage));
		}
	}

	/**
	 * Update the erosion limit displayed in the browser from the corresponding
	 * basin property.
	 */
	final void updateErosionLimit(boolean newthread) {
		if ( newthread) {
			// Only CHARACTERISTIC_LENGTH and NONE map to entries; any other value leaves the box
			// unchanged.
			ErosionLimit limit =  basin7.getErosionLimitParameter().getValue();
			if (limit.equals( ErosionLimit.CHARACTERISTIC_LENGTH )) {
				erosionLimitBox.setSelectedItem(Messages.getText("HVR_ErosionLimit_LDRatio"));
				erosionLimitBox.setOriginalValue(Messages.getText("HVR_ErosionLimit_LDRatio"));

			} else if (limit.equals( ErosionLimit.NONE )) {
				erosionLimitBox.setSelectedItem(Messages.getText("HVR_ErosionLimit_None"));
				erosionLimitBox.setOriginalValue(Messages.getText("HVR_ErosionLimit_None"));
			}
		} else {
			ErosionLimit limit =  basin7.getErosionLimitParameter().getValue();
			SwingUtilities.invokeLater(new ErosionLimitUpdater(this, limit));
		}
	}

	/**
	 * Update the deposition limit displayed in the browser from the
	 * corresponding basin property.
	 */
	final void updateDepositionLimit(boolean newthread) {
		if (newthread) {
			DepositionLimit limit = basin7.getDepositionLimitParameter().getValue();
			// FALL_VELOCITY maps to the effective-depth entry and NONE to "None"; any other value
			// leaves the box unchanged.
			if (limit.equals(DepositionLimit.FALL_VELOCITY)) {
				depositionLimitBox.setSelectedItem(Messages.getText("HVR_DepositionLimit_EffDepth"));
				depositionLimitBox.setOriginalValue(Messages.getText("HVR_DepositionLimit_EffDepth"));
			} else if (limit.equals(DepositionLimit.NONE)) {
				depositionLimitBox.setSelectedItem(Messages.getText("HVR_DepositionLimit_None"));
				depositionLimitBox.setOriginalValue(Messages.getText("HVR_DepositionLimit_None"));
			}
		} else {
			DepositionLimit limit = basin7.getDepositionLimitParameter().getValue();
			SwingUtilities.invokeLater(new DepositionLimitUpdater(this, limit));
		}
	}

	final void refreshTempAverage() {
		// An unset value becomes an empty string. The text is read now and applied to the field
		// later by a ValueApplier on the event thread; the next three methods follow the same
		// pattern with their own updaters.
		String value = "";
		if(basin7.getAverageTemperature().hasValue()) {
			value = basin7.getAverageTemperature().toString();
		}

		SwingUtilities.invokeLater(new ValueApplier(this, value));
	}

	final void refreshBedWidth() {
		String value = "";
		if( basin7.getBedWidth().hasValue() ) {
			value = basin7.getBedWidth().toString();
		}

		SwingUtilities.invokeLater(new BedWidthUpdater(this, value));
	}

	final void refreshBedDepth() {
		String value = "";
		if(basin7.getBedDepth().hasValue()) {
			value = basin7.getBedDepth().toString();
		}

		SwingUtilities.invokeLater(new BedDepthUpdater(this, value));
	}

	final void refreshActiveFactor() {
		String value = "";
		if( basin7.getActiveFactor().hasValue()) {
			value = basin7.getActiveFactor().toString();
		}

		SwingUtilities.invokeLater(new ActiveFactorUpdater(this, value));
	}

	/** Load combo box of grade curves. */
	protected void loadGradeCurves() {
		try {
			// Only diameter-percent tables are listed, and each is named by getPatternName after a
			// cast to DataObserver.
			List<PairedData> dataModels = DataStore.getPairedDataContainer()
					.getElements(PairedDataType.DIAMETER_PERCENT_TABLE);
			Vector<String> gcName = new Vector<String>(dataModels.size());
			for (int i = 0; i < dataModels.size(); i++) {
				gcName
						.add(((DataObserver) dataModels
								.get(i)).getPatternName());
			}
			Collections.sort(gcName, DataUtil.getCollator());
			gcName.add(0, Messages.getText("HVR_InitGradeCurve_None"));
			gradeCurveBox.setModel(new DefaultComboBoxModel<>(gcName));

			// Only if I can load pairedData, enable the grade curve.
			if (gradeCurveBox.getModel().getSize() < 2) {
				gradeCurveBox.setEnabled(false);
				gradeCurveButton.setEnabled(false);
			} else {
				gradeCurveBox.setEnabled(true);
				gradeCurveButton.setEnabled(true);
			}
		}catch(NullPointerException npe) {

		}
	}

	/** Refresh the sediment element panel. */
	protected void refreshDisplay() {
		// Only queues a DisplayRefresher on the Swing event thread.
		SwingUtilities.invokeLater(new DisplayRefresher(this));
	}

	/**
	 * Update the initial grade curve displayed in the browser from the
	 * corresponding basin property.
	 */
	protected void updateGradeCurve(boolean newthread) {
		if (newthread) {
			// Uses the same matching rule as updateTemperatureGage: a null or empty curve name, or
			// an unmatched name that leaves no selection, ends on the "None" entry.
			String name = basin7.getGradationCurve().getName();
			if (name != null && name.length() > 0) {
				gradeCurveBox.setSelectedItem(name);
				gradeCurveBox.setOriginalValue(name);
				if (gradeCurveBox.getSelectedItem() == null) {
					gradeCurveBox.setSelectedItem(Messages
							.getText("HVR_InitGradeCurve_None"));
					gradeCurveBox.setOriginalValue(Messages
							.getText("HVR_InitGradeCurve_None"));
				}
			} else {
				gradeCurveBox.setSelectedItem(Messages
						.getText("HVR_InitGradeCurve_None"));
				gradeCurveBox.setOriginalValue(Messages
						.getText("HVR_InitGradeCurve_None"));
			}
		} else {
			String name = basin7.getGradationCurve().getName();
			SwingUtilities.invokeLater(new SedimentGradeCurveUpdater(this, name));
		}
	}

	/** Refresh the display. */
	@Override
	public void reload() {
		// Each value is read from basin7 now, and the control changes are queued on the Swing
		// event thread, where they run in this order.
		updateGradeCurve(false);
		updateErosionLimit(false);
		updateDepositionLimit(false);
		updateTemperatureMethod(false);
		updateTemperatureGage(false);
		refreshTempAverage();
		refreshBedWidth();
		refreshBedDepth();
		refreshActiveFactor();
	}

	/** Apply the changes to the form fields to the live basin. */
	@Override
	public boolean apply() {
		// Both basin listeners are removed before any setter runs and are recreated once all
		// writes are done, so the writes below happen with neither listener attached.
		if (this.basinListener4 != null) {
			this.basinListener4.dispose();
			this.basinListener4 = null;
		}
		if (this.gradeCurveListener != null) {
			this.gradeCurveListener.detach();
			this.gradeCurveListener = null;
		}
		int temperature_result = 0;
		boolean isPropagated = true;
		//Get the Initial Grade Curve.
		String gName = (String) gradeCurveBox
				.getSelectedItem();
		// "None" is stored as an empty curve name, which updateGradeCurve later maps back to
		// "None".
		if (gName.compareTo(Messages.getText("HVR_InitGradeCurve_None")) == 0) {
			basin7.getGradationCurve().setName("");
		} else {
			basin7.getGradationCurve().setName(gName);
		}
		//Get Erosion Limit
		gName = (String) erosionLimitBox.getSelectedItem();
		// Text that matches neither entry leaves the stored limit unchanged; the deposition limit
		// below follows the same rule.
		if (gName.compareTo(Messages.getText("HVR_ErosionLimit_None")) == 0) {
			basin7.setErosionLimit( ErosionLimit.NONE );
		} else if (gName.compareTo(Messages.getText("HVR_ErosionLimit_LDRatio")) == 0) {
			basin7.setErosionLimit( ErosionLimit.CHARACTERISTIC_LENGTH );
		}
		gName = (String) depositionLimitBox.getSelectedItem();
		if (gName.compareTo(Messages.getText("HVR_DepositionLimit_None")) == 0) {
			basin7.setDepositionLimit( DepositionLimit.NONE );
		} else if (gName.compareTo(Messages.getText("HVR_DepositionLimit_EffDepth")) == 0) {
			basin7.setDepositionLimit( DepositionLimit.FALL_VELOCITY );
		}
		// Each numeric setter takes the raw field text and returns an int. A non-zero result makes
		// apply return false, but the remaining setters still run.
		int bedDepth_result = basin7.setBedDepth(bedDepthField.getText());
		int bedWidth_result = basin7.setBedWidth(bedWidthField.getText());
		int activeFactor_result = basin7.setActiveFactor(activeFactorField.getText());
		String gageName = (String) tempMethodBox.getSelectedItem();
		// The average method writes only the average temperature and checks its result. The gage
		// method writes only the gage name, with "None" stored as an empty name, and
		// temperature_result stays 0 in that case.
		if (gageName.compareTo(Messages.getText("HVR_TempMethod_Average")) == 0) {
			basin7.setUsesTemperatureGage(false);
			temperature_result = basin7.setAverageTemperature(tempAverageField.getText());
		} else if (gageName.compareTo(Messages.getText("HVR_TempMethod_Gage")) == 0) {
			basin7.setUsesTemperatureGage(true);
			String tempGageName = (String) this.tempGageBox
					.getSelectedItem();
			if (tempGageName.compareTo(Messages.getText("HVR_TempGage_None")) == 0) {
				basin7.setTemperatureGage("");
			} else {
				basin7.setTemperatureGage(tempGageName);
			}
		}
		
		this.basinListener4 = new BasinEventAdapter2(this, basin7);
		this.gradeCurveListener = new BasinListenerAdapter(this, this, basin7.getGradationCurve());
		// isPropagated stays true only when all four results are 0.
		if (bedDepth_result != 0 || bedWidth_result != 0
				|| activeFactor_result != 0 || temperature_result != 0) {
			isPropagated = false;
		}
		return isPropagated;
	}

	/**
	 * Action Events fired from the form fields such as temperature method and
	 * files to decide upon how the panel should render.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Changing the deposition limit or the temperature method rebuilds the dependent rows at
		// once.
		if (e.getActionCommand().compareTo("deposition_limit") == 0) {
			refreshComponents(true);
		} else if (e.getActionCommand().compareTo("temperature_method") == 0) {
			refreshComponents(true);
		} else if (e.getActionCommand().compareTo("temperature_gage") == 0) {
			// Maps each gage name to its description in collator order; index 0 is skipped because
			// it holds the "None" entry.
			TreeMap temperatureModels_ht = new TreeMap<>(
					DataUtil.getCollator());
			DataEntry tempGage = null;
			for (int i = 1; i < this.tempGageBox.getModel().getSize(); i++) {
				String name = this.tempGageBox.getModel()
						.getElementAt(i);
				tempGage = DataStore.getGageData().getElement(name,
						GageType.TEMPERATURE_GAGE);
				temperatureModels_ht.put(tempGage.getName(), tempGage.getDescription());
			}

			ChooserDialog chooser = null;
			// The component four parents up decides the dialog owner. An ExplorerPanel uses the
			// main application frame, a plain JPanel climbs three more levels and casts that
			// result to Frame, and anything else opens no dialog.
			Component parent = this.getParent().getParent().getParent()
					.getParent();

			if (parent instanceof ExplorerPanel) {

				chooser = new ChooserDialog(Hms.hmsFrame(),
						ChooserDialog.GAGE_TYPE, tempGageBox,
						temperatureModels_ht);
			}

			else if (parent instanceof JPanel) {

				Frame frame = (Frame) parent.getParent().getParent()
						.getParent();
				chooser = new ChooserDialog(frame,
						ChooserDialog.GAGE_TYPE, tempGageBox,
						temperatureModels_ht);
			}
			if (chooser != null) {
				// The chooser is given tempGageBox itself along with the name map; basin7 is
				// written only later, by apply.
				chooser.open();
			}
		} else if (e.getActionCommand().compareTo("init_grade_curve_browse") == 0) {
			// Maps each listed curve's pattern name to its label, looked up as a typed
			// diameter-percent element; index 0 is skipped as the "None" entry.
			TreeMap gradeCurveModels_ht = new TreeMap<>(
					DataUtil.getCollator());
			for (int i = 1; i < this.gradeCurveBox.getModel()
					.getSize(); i++) {
				DataObserver gradeCurve = DataStore
						.getTypedElement(gradeCurveBox.getModel().getElementAt(i),
								PairedDataType.DIAMETER_PERCENT_TABLE);
				gradeCurveModels_ht.put(gradeCurve.getPatternName(),
						gradeCurve.getLabel());
			}
			PairedDataDialog2 dialog = null;
			Component parent = this.getParent().getParent().getParent()
					.getParent();
			// The owner is chosen the same way as for the gage chooser, and no dialog opens when
			// the ancestor is neither type.
			if (parent instanceof ExplorerPanel) {
				dialog = new PairedDataDialog2(Hms.hmsFrame(),
						ChooserDialog.PD_TYPE, gradeCurveBox,
						gradeCurveModels_ht,
						PairedDataType.DIAMETER_PERCENT_TABLE);
			} else if (parent instanceof JPanel) {
				Frame frame = (Frame) parent.getParent().getParent()
						.getParent();
				dialog = new PairedDataDialog2(frame,
						ChooserDialog.PD_TYPE, gradeCurveBox,
						gradeCurveModels_ht,
						PairedDataType.DIAMETER_PERCENT_TABLE);
			}
			
			if (dialog != null) {
				dialog.open();
			}
		}
	}
}
