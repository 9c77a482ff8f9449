/*
 * Shows and edits the sediment parameters of one basin region: retention times for six grain
 * classes, initial gradation curve, erosion and deposition limits, temperature source, bed width
 * and depth, and active factor. buildLabels creates every control from the region's sediment data
 * and lays out the fixed top rows. updateComponents then adds the rows that depend on the current
 * choices. The refresh and update methods copy model values back into the controls on the Swing
 * event thread, and apply writes the controls into the model. A set of listeners, created in the
 * constructor and removed in dispose, ties the panel to the model objects it reads; apply detaches
 * three of them while it writes and then recreates them.
 */
package hms.gui.basin;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.NodeType;
import hms.gui.ChooserDialog;
import hms.gui.PairedDataChooserDialog;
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
import hms.model.basin.sediment.GradeScaleType;
import hms.model.basin.sediment.ReachParameterList;
import hms.model.data.DataFormats;
import hms.model.data.DataObserver;
import hms.model.data.DataUtil;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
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

public class ElementParamsPanel extends BasinRegionPanelBase implements ActionListener {	

	// Private data elements
	private DepositionContext basin5 = basinRegion.getSediment();
	
	/**
	 * Watches basin5 itself; detached and recreated by apply and detached by dispose, like
	 * siltListener and basinListener3.
	 */
	private SedimentParamsListener clayListener;
	
	/**
	 * Watches the retention list cast to ReachParameterList, the list whose indices 0 to 5 feed
	 * the six retention fields.
	 */
	private RetentionListListener siltListener;
	
	/**
	 * Watches the project's gage data, the source of the temperature gage choices; it stays
	 * attached through apply.
	 */
	private ParamsGageListener sandListener;
	
	/**
	 * Watches the project's paired data container, the source of the initial gradation curve
	 * choices; it stays attached through apply.
	 */
	private ElementStoreListener gravelListener;
	
	/**
	 * Watches the region's gradation curve, whose name selects the entry in initGradeCurveBox.
	 */
	private GradeCurveListener basinListener3;
	
	/**
	 * Built at field initialisation on the basin's sediment configuration, whose grade scale type
	 * decides in updateComponents whether the cobble and boulder rows appear. Unlike the other
	 * listeners, apply never detaches or recreates it.
	 */
	private ParamsScaleListener gradeCurveListener = new ParamsScaleListener(this, basin.getSedimentConfig() );
		
	// UI elements
	protected JLabel elementIcon;
	
	/**
	 * Retention fields map to retention list indices 0 clay, 1 silt, 2 sand, 3 gravel, 4 cobble, 5
	 * boulder, in buildLabels, the refresh methods and apply alike.
	 */
	protected ValueField clayRetentionField;
	
	protected ValueField siltRetentionField;
	
	protected ValueField sandRetentionField;
	
	protected ValueField gravelRetentionField;
	
	protected ValueField cobbleRetentionField;
	
	/**
	 * Kept as a field, unlike the clay to gravel labels, because updateComponents removes and
	 * re-adds this row whenever the layout is rebuilt.
	 */
	protected FormLabel cobbleLabel;
	
	protected ValueField boulderRetentionField;
	
	protected FormLabel boulderLabel;
	
	/**
	 * Holds "None" at index 0 and one limit choice after it.
	 */
	protected ComboBox<String> erosionLimitBox;
	
	protected FormLabel erosionLimitLabel;
	
	/**
	 * Selecting a different entry here fires actionPerformed with "deposition_limit", which
	 * rebuilds the rows below it.
	 */
	protected ComboBox<String> depositionLimitBox;
	
	protected FormLabel depositionLimitLabel;
	
	protected FormLabel tempMethodLabel;
	
	/**
	 * Only shown when the deposition limit is the effective depth entry; its selection picks
	 * whether the average field row or the gage row follows.
	 */
	protected ComboBox<String> tempMethodBox;
	
	protected FormLabel tempAverageLabel;
	
	protected ValueField tempAverageField;
	
	protected FormLabel tempGageLabel;
	
	/**
	 * Index 0 is the "None" entry and the remaining entries are temperature gage names; a model of
	 * size 1 means there are no gages to choose.
	 */
	protected ComboBox<String> tempGageBox;
	
	protected JButton tempGageButton;
	
	protected FormLabel bedWidthLabel;
	
	protected ValueField bedWidthField;
	
	protected FormLabel bedDepthLabel;
	
	protected ValueField bedDepthField;
	
	protected FormLabel activeFactorLabel;
	
	protected ValueField activeFactorField;
	
	/**
	 * Same layout as tempGageBox: "None" at index 0, then sorted names of diameter-percent paired
	 * data tables.
	 */
	protected ComboBox<String> initGradeCurveBox;	
	protected FormLabel initGradeCurveLabel;
	protected JButton initGradeCurveButton;
	
	// Public constructor
	public ElementParamsPanel(BasinModel basin, BasinModel2 region) {
		
		// Standard procedure
		super(basin, region);
		
		// Add listener
		clayListener = new SedimentParamsListener(this, this, basin5);
		
		// Add listener
		sandListener = new ParamsGageListener(this, this, ProjectDataRegistry.getGageData() );
		
		// Add listener
		gravelListener = new ElementStoreListener(this, this, ProjectDataRegistry.getPairedDataContainer() );
		
		// Add listener
		siltListener = new RetentionListListener(this, this, (ReachParameterList)basin5.getRetentionList() );
		
		// Add listener
		basinListener3 = new GradeCurveListener(this, this, basin5.getGradationCurve() );
		
		// Runs after all five listeners exist and after basin5 has been set by its field
		// initialiser, so buildLabels can read the sediment data it needs.
		buildLabels();

	}
	
	// Public interface overrides
	@Override
	public boolean needsSave(NodeType type) {
		
		// Only a BASIN node save is affected by this panel; for BASIN, any one of the fifteen
		// editable controls reporting a change makes a save necessary.
		if (type.equals(NodeType.BASIN) )
			if ( (activeFactorField.isModified() ) ||
				 (tempAverageField.isModified() ) ||
				 (bedDepthField.isModified() ) ||
				 (bedWidthField.isModified() ) ||
				 (boulderRetentionField.isModified() ) ||
				 (clayRetentionField.isModified() ) ||
				 (cobbleRetentionField.isModified() ) ||
				 (depositionLimitBox.isModified() ) ||
				 (erosionLimitBox.isModified() ) ||
				 (gravelRetentionField.isModified() ) ||
				 (initGradeCurveBox.isModified() ) ||
				 (sandRetentionField.isModified() ) ||
				 (siltRetentionField.isModified() ) ||
				 (tempGageBox.isModified() ) ||
				 (tempMethodBox.isModified() ) )
				 return true;
			else
				return false;
		else
			return false;

	}
	
	/**
	 * Releases the panel: every listener is detached and cleared so a repeated call skips it,
	 * basin5 is dropped, and disposed is set so that tasks already queued with invokeLater return
	 * without touching the controls.
	 */
	@Override
	public void dispose() {

		super.dispose();
		
		if (clayListener != null) {
			
			clayListener.detach();
			
			clayListener = null;
			
		}
		
		if (siltListener != null) {
			
			siltListener.detach();
			
			siltListener = null;
			
		}
		
		if (basinListener3 != null) {
			
			basinListener3.detach();

			basinListener3 = null;
			
		}
		
		if (sandListener != null) {
			
			sandListener.detach();

			sandListener = null;
			
		}
		
		if (gravelListener != null) {
			
			gravelListener.detach();
			
			gravelListener = null;
			
		}

		if (gradeCurveListener != null) {
			
			gradeCurveListener.detach();
			
			gradeCurveListener = null;
			
		}

		// Release
		basin5 = null;
		
		// Mark as disposed
		disposed = true;
		
	}
	
	
	/**
	 * Creates every label and control from the current sediment values and installs a 16-row,
	 * 3-column table layout. It adds only the first six rows itself, 18 components in all, and
	 * leaves the remaining rows to updateComponents. Each row holds exactly three components; rows
	 * without a third control get an invisible button, so the table keeps counting cells in step.
	 */
	@Override
	public void buildLabels() {
		
		// Standard procedure
		super.buildLabels(); 

		// Access a local font so that we can make some bold labels.
		Font defaultFont = getFont();
		
		// A bold copy of the panel font at the same size, used for the element name caption and
		// the element name.
		Font boldFont = new Font(defaultFont.getName(), Font.BOLD, defaultFont.getSize() );
		
		JLabel l20 = new JLabel(Messages.getString("Element_Name_L") );
		
		l20.setHorizontalTextPosition(JLabel.RIGHT);
		
		l20.setToolTipText(Messages.getString("Element_Name_TT") );
		
		l20.setFont(boldFont);
		
		// Shows the region's name as plain text next to the bold caption.
		elementIcon = new JLabel(basinRegion.getName() );
		
		elementIcon.setHorizontalAlignment(JLabel.LEADING);
		
		elementIcon.setFont(boldFont);
				
		// One lookup shared by the six retention blocks below; the cast assumes the sediment data
		// returns a ReachParameterList.
		ReachParameterList reference = (ReachParameterList)basin5.getRetentionList();
		
		// Retention fields
		//////////////////////////////////////////////////////////////////////////////////////
		
		String tagName = Messages.getString("HLR_ClayRetention_L");
		
		// Label text is the localised caption followed by the value's units in parentheses, for
		// example caption "Clay" with units "HR" gives "Clay (HR)".
		FormLabel clayLabel = new FormLabel(tagName.concat(" ("+reference.getRetentionTime(0).getUnits()+")"),true);
		
		clayLabel.setToolTipText(Messages.getString("HLR_ClayRetention_TT") );
		
		// A value that has not been set yet starts as an empty field rather than whatever toString
		// would give.
		if (reference.getRetentionTime(0).hasValue() )
			clayRetentionField = new ValueField(reference.getRetentionTime(0).toString(), DataFormats.DateTextFilter.instance() );
		else
			clayRetentionField = new ValueField("", DataFormats.DateTextFilter.instance() );

		tagName = Messages.getString("HLR_SiltRetention_L");

		FormLabel siltLabel = new FormLabel(tagName.concat(" ("+reference.getRetentionTime(1).getUnits()+")"),true);
		
		siltLabel.setToolTipText(Messages.getString("HLR_SiltRetention_TT") );
		
		if (reference.getRetentionTime(1).hasValue() )
			siltRetentionField = new ValueField(reference.getRetentionTime(1).toString(), DataFormats.DateTextFilter.instance() );
		else
			siltRetentionField = new ValueField("", DataFormats.DateTextFilter.instance() );
		
		tagName = Messages.getString("HLR_SandRetention_L");
		
		FormLabel sandLabel = new FormLabel(tagName.concat(" ("+reference.getRetentionTime(2).getUnits()+")"),true);
		
		sandLabel.setToolTipText(Messages.getString("HLR_SandRetention_TT") );
		
		if (reference.getRetentionTime(2).hasValue() )
			sandRetentionField = new ValueField(reference.getRetentionTime(2).toString(), DataFormats.DateTextFilter.instance() );
		else
			sandRetentionField = new ValueField("", DataFormats.DateTextFilter.instance() );
		
		tagName = Messages.getString("HLR_GravelRetention_L");

		FormLabel gravelLabel = new FormLabel(tagName.concat(" ("+reference.getRetentionTime(3).getUnits()+")"),true);
		
		gravelLabel.setToolTipText(Messages.getString("HLR_GravelRetention_TT") );
		
		if (reference.getRetentionTime(3).hasValue() )
			gravelRetentionField = new ValueField(reference.getRetentionTime(3).toString(), DataFormats.DateTextFilter.instance() );
		else
			gravelRetentionField = new ValueField("", DataFormats.DateTextFilter.instance() );

		tagName = Messages.getString("HLR_CobbleRetention_L");
		
		cobbleLabel = new FormLabel(tagName.concat(" ("+reference.getRetentionTime(4).getUnits()+")"),true);
		
		cobbleLabel.setToolTipText(Messages.getString("HLR_CobbleRetention_TT") );
		
		if (reference.getRetentionTime(4).hasValue() )
			cobbleRetentionField = new ValueField(reference.getRetentionTime(4).toString(), DataFormats.DateTextFilter.instance() );
		else
			cobbleRetentionField = new ValueField("", DataFormats.DateTextFilter.instance() );

		tagName = Messages.getString("HLR_BoulderRetention_L");
		
		boulderLabel = new FormLabel(tagName.concat(" ("+reference.getRetentionTime(5).getUnits()+")"),true);
		
		boulderLabel.setToolTipText(Messages.getString("HLR_BoulderRetention_TT") );
		
		if (reference.getRetentionTime(5).hasValue() )
			boulderRetentionField = new ValueField(reference.getRetentionTime(5).toString(), DataFormats.DateTextFilter.instance() );
		else
			boulderRetentionField = new ValueField("", DataFormats.DateTextFilter.instance() );

		// Initial grade curve code
		//////////////////////////////////////////////////////////////////////////////////////
		
		initGradeCurveLabel = new FormLabel(Messages.getString("HLR_InitGradeCurve_L"), true);
		
		initGradeCurveLabel.setToolTipText(Messages.getString("HLR_InitGradeCurve_TT") );
		
		// The button is created before loadGradeCurves runs, so the enabling step at the end of
		// that method reaches it.
		initGradeCurveBox = new ComboBox<String>(DataFormats.ChoiceFilter.instance() );

		initGradeCurveButton = new JButton(IconStore.getIcon("DIALOG_PairedDataChooser") );
		
		// Make the button square with the height of the box
		int temp1 = (int)initGradeCurveBox.getMaximumSize().getHeight();
		
		// The button copies the box's maximum, minimum and preferred heights as both width and
		// height, giving a square button of the box's height at every size the layout asks for.
		int temp2 = (int)initGradeCurveBox.getMinimumSize().getHeight();
		
		int temp3 = (int)initGradeCurveBox.getPreferredSize().getHeight();
		
		initGradeCurveButton.setMaximumSize(new Dimension(temp1,temp1) );
		
		initGradeCurveButton.setMinimumSize(new Dimension(temp2,temp2) );
		
		initGradeCurveButton.setPreferredSize(new Dimension(temp3,temp3) );
		
		// Matches the current size too; before the panel is laid out this height may still be
		// zero.
		temp1 = (int)initGradeCurveBox.getSize().getHeight();
		
		initGradeCurveButton.setSize(temp1,temp1);
		
		initGradeCurveButton.setToolTipText(Messages.getString("HLR_InitGradeCurve_Button_TT") );
		
		// First, we need to load up the box.
		loadGradeCurves();
		
		// Now, select the appropriate choice.
		updateInitGradeCurve(true);
		
		// Add an action command
		initGradeCurveButton.setActionCommand("init_grade_curve_browse");
		
		// Add our listener
		initGradeCurveButton.addActionListener(this);
		
		// Erosion limit code
		//////////////////////////////////////////////////////////////////////////////////////
		
		erosionLimitLabel = new FormLabel(Messages.getString("HLR_ErosionLimit_L"), false);
		
		erosionLimitLabel.setToolTipText(Messages.getString("HLR_ErosionLimit_TT") );
		
		erosionLimitBox = new ComboBox<String>(DataFormats.ChoiceFilter.instance() );
		
		// The single limit entry is sorted first and "None" is inserted at index 0 afterwards, so
		// "None" stays first whatever the name comparator does. The deposition, gage and grade
		// curve lists follow the same pattern.
		Vector<String> comboList = new Vector<String>();
		
		comboList.add(Messages.getString("HLR_ErosionLimit_LDRatio") );
		
		Collections.sort(comboList,DataUtil.getNameComparator() );
		
		comboList.add(0,Messages.getString("HLR_ErosionLimit_None") );
		
		erosionLimitBox.setModel(new DefaultComboBoxModel<String>(comboList)); 
		
		// Now, select the appropriate choice.
		updateErosionLimit(true);
		
		// Deposition limit code
		//////////////////////////////////////////////////////////////////////////////////////
		
		depositionLimitLabel = new FormLabel(Messages.getString("HLR_DepositionLimit_L"), false);
		
		depositionLimitLabel.setToolTipText(Messages.getString("HLR_DepositionLimit_TT") );
		
		depositionLimitBox = new ComboBox<String>(DataFormats.ChoiceFilter.instance() );
		
		Vector<String> comboList1 = new Vector<String>();
		
		comboList1.add(Messages.getString("HLR_DepositionLimit_EffDepth") );
		
		Collections.sort(comboList1,DataUtil.getNameComparator() );
		
		comboList1.add(0,Messages.getString("HLR_DepositionLimit_None") );
		
		// The box's action listener is added only after updateDepositionLimit has set the initial
		// selection, so building the panel does not trigger a layout rebuild through
		// actionPerformed before the fixed rows exist.
		depositionLimitBox.setModel(new DefaultComboBoxModel<String>(comboList1) ); 
		
		// Now, select the appropriate choice.
		updateDepositionLimit(true);
		
		// Add an action command
		depositionLimitBox.setActionCommand("deposition_limit");
		
		// Add our listener
		depositionLimitBox.addActionListener(this);
		
		// Temperature method code
		//////////////////////////////////////////////////////////////////////////////////////
		
		tempMethodLabel = new FormLabel(Messages.getString("HLR_TempMethod_L"), false);
		
		tempMethodLabel.setToolTipText(Messages.getString("HLR_TempMethod_TT") );
		
		tempMethodBox = new ComboBox<String>(DataFormats.ChoiceFilter.instance() );
		
		Vector<String> comboList2 = new Vector<String>();
		
		comboList2.add(Messages.getString("HLR_TempMethod_Average") );
		
		comboList2.add(Messages.getString("HLR_TempMethod_Gage") );
		
		// The temperature method list has no "None" entry; updateTempMethod always selects one of
		// its two entries.
		Collections.sort(comboList2, DataUtil.getNameComparator() );
		
		tempMethodBox.setModel(new DefaultComboBoxModel<String>(comboList2) ); 
		
		// Now, select the appropriate choice.
		updateTempMethod(true);
		
		// Add an action command
		tempMethodBox.setActionCommand("temperature_method");
		
		// Add our listener
		tempMethodBox.addActionListener(this);
		
		// Temperature gage code
		//////////////////////////////////////////////////////////////////////////////////////
		
		tempGageLabel = new FormLabel(Messages.getString("HLR_TempGage_L"), false);
		
		tempGageLabel.setToolTipText(Messages.getString("HLR_TempGage_TT") );
				
		// Created before loadGageChoices, which does nothing while this box is still null.
		tempGageBox = new ComboBox<String>(DataFormats.ChoiceFilter.instance() );
		
		// Load the combo box
		loadGageChoices();
		
		// Now, select the appropriate choice.
		updateTempGage(true);
		
		// The gage button is created after updateTempGage, unlike the grade curve button, because
		// only loadGradeCurves touches its button.
		tempGageButton = new JButton(IconStore.getIcon("DIALOG_GageChooser") );
		
		// Make the button square with the height of the box
		temp1 = (int)tempGageBox.getMaximumSize().getHeight();
		
		temp2 = (int)tempGageBox.getMinimumSize().getHeight();
		
		temp3 = (int)tempGageBox.getPreferredSize().getHeight();
		
		tempGageButton.setMaximumSize(new Dimension(temp1,temp1) );
		
		tempGageButton.setMinimumSize(new Dimension(temp2,temp2) );
		
		tempGageButton.setPreferredSize(new Dimension(temp3,temp3) );
		
		temp1 = (int)tempGageBox.getSize().getHeight();
		
		tempGageButton.setSize(temp1,temp1);
		
		tempGageButton.setToolTipText(Messages.getString("HLR_TempGage_Chooser_TT") );
		
		// Add an action command
		tempGageButton.setActionCommand("temperature_gage");
		
		// Add our listener
		tempGageButton.addActionListener(this);
		
		// Temperature average, bed and active factor code
		//////////////////////////////////////////////////////////////////////////////////////
		
		tagName = Messages.getString("HLR_TempAvg_L");
		
		// Average temperature and bed width and depth labels carry units the same way as the
		// retention labels; the active factor label below has none.
		tagName = tagName.concat(" ("+basin5.getAverageTemperature().getUnits()+")");
		
		tempAverageLabel = new FormLabel(tagName,true);
		
		tempAverageLabel.setToolTipText(Messages.getString("HLR_TempAvg_TT") );
		
		if (basin5.getAverageTemperature().hasValue() )
			tempAverageField = new ValueField(basin5.getAverageTemperature().toString(),DataFormats.DateTextFilter.instance() );
		else
			tempAverageField = new ValueField("",DataFormats.DateTextFilter.instance() );
		
		tagName = Messages.getString("HLR_BedWidth_L");
		
		tagName = tagName.concat(" ("+basin5.getBedWidth().getUnits()+")");
		
		bedWidthLabel = new FormLabel(tagName,true);
		
		bedWidthLabel.setToolTipText(Messages.getString("HLR_BedWidth_TT") );
		
		if (basin5.getBedWidth().hasValue() )
			bedWidthField = new ValueField(basin5.getBedWidth().toString(),DataFormats.DateTextFilter.instance() );
		else
			bedWidthField = new ValueField("",DataFormats.DateTextFilter.instance() );
		
		tagName = Messages.getString("HLR_BedDepth_L");
		
		tagName = tagName.concat(" ("+basin5.getBedDepth().getUnits()+")");
		
		bedDepthLabel = new FormLabel(tagName,true);
		
		bedDepthLabel.setToolTipText(Messages.getString("HLR_BedDepth_TT") );
		
		if (basin5.getBedDepth().hasValue() )
			bedDepthField = new ValueField(basin5.getBedDepth().toString(),DataFormats.DateTextFilter.instance() );
		else
			bedDepthField = new ValueField("",DataFormats.DateTextFilter.instance() );
		
		tagName = Messages.getString("HLR_ActiveFactor_L");
		
		activeFactorLabel = new FormLabel(tagName,true);
		
		activeFactorLabel.setToolTipText(Messages.getString("HLR_ActiveFactor_TT") );
		
		if (basin5.getActiveFactor().hasValue() )	
			activeFactorField = new ValueField(basin5.getActiveFactor().toString(),DataFormats.DateTextFilter.instance() );		
		else
			activeFactorField = new ValueField("",DataFormats.DateTextFilter.instance() );
		
		// Final layout code
		///////////
		

		TableLayout TL1 = new TableLayout(16,3);

		// Column 0 holds labels, column 1 the fill-aligned editors and column 2 the chooser
		// buttons or invisible fillers. Only column 1 has weight, so it takes any extra width.
		TL1.setColumnSize(0,0.75);
		TL1.setColumnSize(1,0.50);
		TL1.setColumnSize(2,1.0);
				
		TL1.setColumnAlignment(0,TableLayout.ALIGN_LEFT);
		TL1.setColumnAlignment(1,TableLayout.ALIGN_FILL);
		TL1.setColumnAlignment(2,TableLayout.ALIGN_CENTER);

		// Do it for all rows
		TL1.setRowAlignment(0,TableLayout.ALIGN_MIDDLE);
		TL1.setRowAlignment(1,TableLayout.ALIGN_MIDDLE);
		TL1.setRowAlignment(2,TableLayout.ALIGN_MIDDLE);
		TL1.setRowAlignment(3,TableLayout.ALIGN_MIDDLE);
		TL1.setRowAlignment(4,TableLayout.ALIGN_MIDDLE);
		TL1.setRowAlignment(5,TableLayout.ALIGN_MIDDLE);
		TL1.setRowAlignment(6,TableLayout.ALIGN_MIDDLE);
		TL1.setRowAlignment(7,TableLayout.ALIGN_MIDDLE);
		TL1.setRowAlignment(8,TableLayout.ALIGN_MIDDLE);
		TL1.setRowAlignment(9,TableLayout.ALIGN_MIDDLE);
		TL1.setRowAlignment(10,TableLayout.ALIGN_MIDDLE);
		TL1.setRowAlignment(11,TableLayout.ALIGN_MIDDLE);
		TL1.setRowAlignment(12,TableLayout.ALIGN_MIDDLE);
		TL1.setRowAlignment(13,TableLayout.ALIGN_MIDDLE);
		TL1.setRowAlignment(14,TableLayout.ALIGN_MIDDLE);
		TL1.setRowAlignment(15,TableLayout.ALIGN_MIDDLE);
		
		// The sixteen rows configured above are the most updateComponents can add: 6 fixed rows, 2
		// cobble and boulder rows, 3 limit and curve rows, 2 temperature rows and 3 bed and factor
		// rows.
		TL1.setInsets(12,4,4,4);
				
		TL1.setHorizontalGap(2);

		TL1.setVerticalGap(4);
				
		TL1.setRowCellMode(0,0,TableLayout.CELL_SINGLE);
		TL1.setRowCellMode(1,0,TableLayout.CELL_SINGLE);
		TL1.setRowCellMode(2,0,TableLayout.CELL_SINGLE);
		TL1.setRowCellMode(3,0,TableLayout.CELL_SINGLE);
		TL1.setRowCellMode(4,0,TableLayout.CELL_SINGLE);
		TL1.setRowCellMode(5,0,TableLayout.CELL_SINGLE);
		TL1.setRowCellMode(6,0,TableLayout.CELL_SINGLE);
		TL1.setRowCellMode(7,0,TableLayout.CELL_SINGLE);
		TL1.setRowCellMode(8,0,TableLayout.CELL_SINGLE);
		TL1.setRowCellMode(9,0,TableLayout.CELL_SINGLE);
		TL1.setRowCellMode(10,0,TableLayout.CELL_SINGLE);
		TL1.setRowCellMode(11,0,TableLayout.CELL_SINGLE);
		TL1.setRowCellMode(12,0,TableLayout.CELL_SINGLE);		
		TL1.setRowCellMode(13,0,TableLayout.CELL_SINGLE);
		TL1.setRowCellMode(14,0,TableLayout.CELL_SINGLE);
		TL1.setRowCellMode(15,0,TableLayout.CELL_SINGLE);
		
		TL1.setColumnCellMode(0,0,TableLayout.CELL_SINGLE);
						
		TL1.setColumnWeight(0,0.0);
		TL1.setColumnWeight(1,1.0);
		TL1.setColumnWeight(2,0.0);

		setLayout (TL1);
		
		// Row 0 is the title, the name and a hidden filler; row 1 is the element name caption, the
		// element name and another filler.
		add(titleLabel);
		
		add(nameLabel);
		
		JButton temp8 = new JButton();
		
		temp8.setVisible(false);
		
		add(temp8);
		
		add(l20);

		add(elementIcon);
		
		JButton J151 = new JButton();
		
		J151.setVisible(false);
		
		add(J151);
		
		// Rows 2 to 5 hold the clay, silt, sand and gravel retention fields; after row 5 the
		// component count is 18, which updateComponents keeps.
		add(clayLabel);
		
		add(clayRetentionField);
		
		JButton J152 = new JButton();
		
		J152.setVisible(false);
		
		add(J152);
		
		add(siltLabel);
		
		add(siltRetentionField);
		
		JButton J153 = new JButton();
		
		J153.setVisible(false);
		
		add(J153);
		
		add(sandLabel);
		
		add(sandRetentionField);
		
		JButton J154 = new JButton();
		
		J154.setVisible(false);
		
		add(J154);
		
		add(gravelLabel);
		
		add(gravelRetentionField);
		
		JButton J155 = new JButton();
		
		J155.setVisible(false);
		
		add(J155);
		
		// Adds the variable rows and then sets enabled states; both need every control created
		// above.
		updateComponents(true);
		
		updateEnabled(true);
				
	}
	
	/**
	 * Rebuilds the variable part of the layout. It keeps the first 18 components, the six fixed
	 * rows, and appends the rest in order: cobble and boulder rows only for an AGU_20 grade scale,
	 * then gradation curve, erosion and deposition rows, then the temperature method row and one
	 * temperature row only when the deposition limit is the effective depth entry, then bed width,
	 * bed depth and active factor. With AGU_20 and the gage method that is 16 rows, 48 components;
	 * with another scale and no deposition limit it is 12 rows. Passing false queues the same
	 * rebuild on the Swing event thread.
	 */
	final void updateComponents(boolean shouldRefresh) {
	
		if (shouldRefresh) {
						
			// A disposed panel no longer has basin5 or listeners, so the rebuild stops here.
			if (disposed) return;
			
			// Drop everything after the first six rows
			int componentCount = getComponentCount();
			
			if (componentCount > 18) {
				
				// Always removes index 18, so each pass drops the first component after the fixed
				// rows; for a count of 30 the loop runs 12 times and leaves 18.
				for (int i = componentCount; i > 18; i--)
					remove(18);
				
			}

			// The cobble and boulder fields exist and are checked by needsSave and apply even when
			// their rows are not shown.
			if (basin.getSedimentConfig().getGradeScale().getType().equals(GradeScaleType.AGU_20) ) {
				
				add(cobbleLabel);
				
				add(cobbleRetentionField);
				
				JButton temp1 = new JButton();
				
				temp1.setVisible(false);
				
				add(temp1);
				
				add(boulderLabel);
				
				add(boulderRetentionField);
				
				JButton temp2 = new JButton();
				
				temp2.setVisible(false);
				
				add(temp2);
				
			}
			
			add(initGradeCurveLabel);
			
			add(initGradeCurveBox);
			
			add(initGradeCurveButton);
			
			add(erosionLimitLabel);
			
			add(erosionLimitBox);
			
			JButton J157 = new JButton();
			
			J157.setVisible(false);
			
			add(J157);
			
			add(depositionLimitLabel);
			
			add(depositionLimitBox);
			
			JButton J158 = new JButton();
			
			J158.setVisible(false);
			
			add(J158);
			
			String temp0 = (String)depositionLimitBox.getSelectedItem();
			
			// Compares with the localised entry text, so the selection must come from the same
			// message strings used to fill the box.
			if (temp0.compareTo(Messages.getString("HLR_DepositionLimit_EffDepth") ) == 0) {
				
				add(tempMethodLabel);
					
				add(tempMethodBox);
					
				JButton J159 = new JButton();
					
				J159.setVisible(false);
					
				add(J159);	
					
				String temp = (String)tempMethodBox.getSelectedItem();

				// Exactly one of the two temperature rows is added; a selection matching neither
				// adds nothing.
				if (temp.compareTo(Messages.getString("HLR_TempMethod_Average") ) == 0) {
					
					add(tempAverageLabel);
						
					add(tempAverageField);
						
					JButton J160 = new JButton();
						
					J160.setVisible(false);
						
					add(J160);	
					
				} else if (temp.compareTo(Messages.getString("HLR_TempMethod_Gage") ) == 0) {
	
					add(tempGageLabel);
					
					add(tempGageBox);
					
					add(tempGageButton);
					
				}
				
			}
			
			add(bedWidthLabel);
			
			add(bedWidthField);
			
			JButton J161 = new JButton();
			
			J161.setVisible(false);
			
			add(J161);
			
			add(bedDepthLabel);
			
			add(bedDepthField);
			
			JButton J162 = new JButton();
			
			J162.setVisible(false);
			
			add(J162);
			
			add(activeFactorLabel);
			
			add(activeFactorField);
			
			JButton J163 = new JButton();
			
			J163.setVisible(false);
			
			add(J163);
					
			// Invalidate, validate and repaint make the table lay out and draw the changed
			// component list at once.
			invalidate();
			
			validate();
			
			repaint();
		
		
		} else
			SwingUtilities.invokeLater(() -> { if (!disposed) updateComponents(true); } );
		
		return;
		
	}
	
	/**
	 * Queues a full reload on the Swing event thread; the disposed check lets a late task return
	 * without doing anything.
	 */
	final void scheduleRefresh() {
		
		SwingUtilities.invokeLater(() -> { if (!disposed) reload(); } );
		
		return;
		
	}
	
	/**
	 * Refills the gage box with the names of all temperature gages in the project, sorted, behind
	 * "None". It does not restore the selection; updateTempGage does that.
	 */
	private void loadGageChoices() {
		
		if (tempGageBox != null) {
			
			Collection<DataEntry> collection = ProjectDataRegistry.getGageData().getGages(GageType.TEMPERATURE_GAGE);
		
			Iterator<DataEntry> iterator = collection.iterator();
			
			Vector<String> names = new Vector<String>();
			
			while (iterator.hasNext() )
				names.add(iterator.next().getName() );	
			
			Collections.sort(names,DataUtil.getNameComparator() );
			
			names.add(0,Messages.getString("HLR_TempGage_None") );
			
			tempGageBox.setModel(new DefaultComboBoxModel<String>(names) ); 
			
		}
		
		return;
		
	}
	
	/**
	 * Selects the gage named in the sediment data. An empty or null name selects "None", and so
	 * does a name that leaves no selection after setSelectedItem. Selection and original value are
	 * set together, so the box starts out matching the model. Passing false reruns the true branch
	 * later on the Swing event thread.
	 */
	final void updateTempGage(boolean updateComboBox) {

		if (updateComboBox) {
			
			String temp = basin5.getTemperatureGage();
			
			if ( (temp != null) && (temp.length() > 0) ) {
				
				tempGageBox.setSelectedItem(temp);
				
				tempGageBox.setOriginalValue(temp);
				
				if (tempGageBox.getSelectedItem() == null) {
					
					// Let's show none
					tempGageBox.setSelectedItem(Messages.getString("HLR_TempGage_None") );
					
					tempGageBox.setOriginalValue(Messages.getString("HLR_TempGage_None"));
					
				}
				
			} else {
				 
				// Reset everything
				tempGageBox.setSelectedItem(Messages.getString("HLR_TempGage_None") );
				
				tempGageBox.setOriginalValue(Messages.getString("HLR_TempGage_None"));
				
			}
			
		} else {
		
			// Get the info
			String name = basin5.getTemperatureGage();
			
			SwingUtilities.invokeLater(() -> { if (!disposed) updateTempGage(true); } );
			
		}
		
		return;
		
	}
	
	/**
	 * Enables every editor when the basin permits saving and disables them all otherwise. The
	 * gradation curve and gage controls are enabled only when their box holds more than the "None"
	 * entry; for example a project with no temperature gages has a model of size 1, so the gage
	 * box and button stay disabled. Passing false queues the same work on the Swing event thread.
	 */
	public void updateEnabled(boolean updateModel) {
		
		// Obtain this information
		boolean isEnabled = basin.savePermitted();
		
		if (updateModel) {
		
			if (isEnabled) {
				
				clayRetentionField.setEnabled(true);
				
				siltRetentionField.setEnabled(true);
				
				sandRetentionField.setEnabled(true);
				
				gravelRetentionField.setEnabled(true);
				
				cobbleRetentionField.setEnabled(true);
				
				boulderRetentionField.setEnabled(true);
				
				if (initGradeCurveBox.getModel().getSize() > 1) {
						
					initGradeCurveBox.setEnabled(true);
					initGradeCurveButton.setEnabled(true);
					
				} else {
					
					initGradeCurveBox.setEnabled(false);
					initGradeCurveButton.setEnabled(false);
					
				}
				
				erosionLimitBox.setEnabled(true);
				
				depositionLimitBox.setEnabled(true);
				
				tempMethodBox.setEnabled(true);
				
				if (tempGageBox.getModel().getSize() > 1) {
					
					tempGageBox.setEnabled(true);
					tempGageButton.setEnabled(true);
					
				} else {
					
					tempGageBox.setEnabled(false);
					tempGageButton.setEnabled(false);
					
				}
				
				tempAverageField.setEnabled(true);
				
				bedWidthField.setEnabled(true);
				
				bedDepthField.setEnabled(true);
				
				activeFactorField.setEnabled(true);
					
			} else {
				
				clayRetentionField.setEnabled(false);
				
				siltRetentionField.setEnabled(false);
				
				sandRetentionField.setEnabled(false);
				
				gravelRetentionField.setEnabled(false);
				
				cobbleRetentionField.setEnabled(false);
				
				boulderRetentionField.setEnabled(false);
				
				initGradeCurveBox.setEnabled(false);
				initGradeCurveButton.setEnabled(false);
				
				erosionLimitBox.setEnabled(false);
				
				depositionLimitBox.setEnabled(false);
				
				tempMethodBox.setEnabled(false);
				
				tempGageBox.setEnabled(false);
				tempGageButton.setEnabled(false);
				
				tempAverageField.setEnabled(false);
				
				bedWidthField.setEnabled(false);
				
				bedDepthField.setEnabled(false);
				
				activeFactorField.setEnabled(false);					
						
			}
			
		} else {
		
			SwingUtilities.invokeLater(() -> { if (!disposed) updateEnabled(true); } );
			
		}
		
		return;
		
	}	
	
	/**
	 * Selects "Gage" when the sediment data takes temperature from a gage and "Average" otherwise;
	 * false defers this to the Swing event thread.
	 */
	final void updateTempMethod(boolean updateModel) {
		
		if (updateModel) {

			if (basin5.isTemperatureFromGage() ) {
				
				tempMethodBox.setSelectedItem(Messages.getString("HLR_TempMethod_Gage") );
				
				tempMethodBox.setOriginalValue(Messages.getString("HLR_TempMethod_Gage") );
				
			} else {
				
				tempMethodBox.setSelectedItem(Messages.getString("HLR_TempMethod_Average") );
				
				tempMethodBox.setOriginalValue(Messages.getString("HLR_TempMethod_Average") );

			}
			
		} else {
			
			// Get the info
			boolean sig = basin5.isTemperatureFromGage();
				
			SwingUtilities.invokeLater(() -> { if (!disposed) updateTempMethod(true); } );
				
		}
		
		return;
		
	}
	
	/**
	 * Maps CHARACTERISTIC_LENGTH to the ratio entry and NONE to "None"; any other limit leaves the
	 * box unchanged. False defers the work to the Swing event thread.
	 */
	final void updateErosionLimit(boolean updateModel) {
		
		if (updateModel) {
			
			// Get the info
			ErosionLimit limit = basin5.getErosionLimit();
			
			if (limit.equals(ErosionLimit.CHARACTERISTIC_LENGTH) ) {
				
				erosionLimitBox.setSelectedItem(Messages.getString("HLR_ErosionLimit_LDRatio") );
				
				erosionLimitBox.setOriginalValue(Messages.getString("HLR_ErosionLimit_LDRatio") );
				
			} else if (limit.equals(ErosionLimit.NONE) ) {
				
				erosionLimitBox.setSelectedItem(Messages.getString("HLR_ErosionLimit_None") );
				
				erosionLimitBox.setOriginalValue(Messages.getString("HLR_ErosionLimit_None") );
				
			}
			
		} else {
		
			// Get the info
			ErosionLimit limit = basin5.getErosionLimit();
			
			SwingUtilities.invokeLater(() -> { if (!disposed) updateErosionLimit(true); } );
			
		}
		
		return;
		
	}	
		
	/**
	 * Maps FALL_VELOCITY to the effective depth entry and NONE to "None"; any other limit leaves
	 * the box unchanged. Selecting here goes through depositionLimitBox's action listener once it
	 * is installed, which rebuilds the rows.
	 */
	final void updateDepositionLimit(boolean updateModel) {
		
		if (updateModel) {
			
			// Get the info
			DepositionLimit limit = basin5.getDepositionLimit();
			
			if (limit.equals(DepositionLimit.FALL_VELOCITY) ) {
				
				depositionLimitBox.setSelectedItem(Messages.getString("HLR_DepositionLimit_EffDepth") );
				
				depositionLimitBox.setOriginalValue(Messages.getString("HLR_DepositionLimit_EffDepth") );
				
			} else if (limit.equals(DepositionLimit.NONE) ) {
				
				depositionLimitBox.setSelectedItem(Messages.getString("HLR_DepositionLimit_None") );
				
				depositionLimitBox.setOriginalValue(Messages.getString("HLR_DepositionLimit_None") );
				
			}
			
		} else {
		
			// Get the info
			DepositionLimit limit = basin5.getDepositionLimit();
			
			SwingUtilities.invokeLater(() -> { if (!disposed) updateDepositionLimit(true); } );
			
		}
		
		return;
		
	}	
	
	/**
	 * Reads the average temperature on the calling thread and resets the field text later on the
	 * Swing event thread; an unset value clears the field.
	 */
	final void refreshTempAverage() {
		
		String value = "";
		
				
		// Get the info
		if (basin5.getAverageTemperature().hasValue() )
			value = basin5.getAverageTemperature().toString();
		
		// Copied into an effectively final local so the lambda can capture it.
		final String text = value;
		SwingUtilities.invokeLater(() -> { if (!disposed) tempAverageField.resetText(text); } );
		
		return;
		
	}
	
	/**
	 * Same pattern as refreshTempAverage, but the deferred text update is done by a
	 * BedWidthUpdater built with this panel and the text.
	 */
	final void refreshBedWidth() {
				
		// Get the info
		String value = "";
		
		if (basin5.getBedWidth().hasValue() )
			value = basin5.getBedWidth().toString();
				
		SwingUtilities.invokeLater(new BedWidthUpdater(this,value) );
		
		return;
		
	}
	
	/**
	 * Same pattern as refreshBedWidth, with a BedDepthUpdater.
	 */
	final void refreshBedDepth() {
				
		// Get the info
		String value = "";
		
		if (basin5.getBedDepth().hasValue() )
			value = basin5.getBedDepth().toString();
		
				
		SwingUtilities.invokeLater(new BedDepthUpdater(this,value) );
		
		return;
		
	}
	
	
	/**
	 * Same pattern as refreshBedWidth, with an ActiveFactorUpdater.
	 */
	final void refreshActiveFactor() {
				
		// Get the info
		String value = "";
		
		if (basin5.getActiveFactor().hasValue() )
			value = basin5.getActiveFactor().toString();
		
				
		SwingUtilities.invokeLater(new ActiveFactorUpdater(this,value) );
		
		return;
		
	}
	
	/**
	 * Refreshes retention index 0; the five methods after it do the same for indices 1 to 5, each
	 * reading the value now and resetting its field later on the Swing event thread.
	 */
	final void refreshClayRetention() {
		
		ReachParameterList reference = (ReachParameterList)basin5.getRetentionList();
		
		String value = "";
		
		// Get the info
		if (reference.getRetentionTime(0).hasValue() )
			value = reference.getRetentionTime(0).toString();
		
		final String text = value;
		SwingUtilities.invokeLater(() -> { if (!disposed) clayRetentionField.resetText(text); } );
		
		return;
		
	}
	
	final void refreshSiltRetention() {
		
		ReachParameterList reference = (ReachParameterList)basin5.getRetentionList();
		
		String value = "";
		
		// Get the info
		if (reference.getRetentionTime(1).hasValue() )
			value = reference.getRetentionTime(1).toString();
		
		final String text = value;
		SwingUtilities.invokeLater(() -> { if (!disposed) siltRetentionField.resetText(text); } );
		
		return;
		
	}
	
	final void refreshSandRetention() {
		
		ReachParameterList reference = (ReachParameterList)basin5.getRetentionList();
		
		String value = "";
		
		// Get the info
		if (reference.getRetentionTime(2).hasValue() )
			value = reference.getRetentionTime(2).toString();
		
		final String text = value;
		SwingUtilities.invokeLater(() -> { if (!disposed) sandRetentionField.resetText(text); } );
		
		return;
		
	}
	
	final void refreshGravelRetention() {
		
		ReachParameterList reference = (ReachParameterList)basin5.getRetentionList();
		
		String value = "";
		
		// Get the info
		if (reference.getRetentionTime(3).hasValue() )
			value = reference.getRetentionTime(3).toString();
		
		final String text = value;
		SwingUtilities.invokeLater(() -> { if (!disposed) gravelRetentionField.resetText(text); } );
		
		return;
		
	}
	
	final void refreshCobbleRetention() {
		
		ReachParameterList reference = (ReachParameterList)basin5.getRetentionList();
		
		String value = "";
		
		// Get the info
		if (reference.getRetentionTime(4).hasValue() )
			value = reference.getRetentionTime(4).toString();
		
		final String text = value;
		SwingUtilities.invokeLater(() -> { if (!disposed) cobbleRetentionField.resetText(text); } );
		
		return;
		
	}
	
	final void refreshBoulderRetention() {
		
		ReachParameterList reference = (ReachParameterList)basin5.getRetentionList();
		
		String value = "";
		
		// Get the info
		if (reference.getRetentionTime(5).hasValue() )
			value = reference.getRetentionTime(5).toString();
		
		final String text = value;
		SwingUtilities.invokeLater(() -> { if (!disposed) boulderRetentionField.resetText(text); } );
		
		return;
		
	}
	
    /**
     * Rebuilds the gradation curve list from the project's diameter-percent paired data, sorted by
     * name behind "None", and enables the box and button only when at least one curve exists. A
     * null met anywhere along the way ends the method through the catch, leaving whatever part was
     * already done.
     */
    protected void loadGradeCurves() {
    	
    	try {    	
    		
    		List<?> curveList = ProjectDataRegistry.getPairedDataContainer().getElements(PairedDataType.DIAMETER_PERCENT_TABLE);
    		
    		Vector<String> temp = new Vector<String>(curveList.size() );
    		
    		// Each element is treated as a DataObserver just to read its name.
    		for (int i = 0; i < curveList.size(); i++) 		
    			temp.add( ((DataObserver)curveList.get(i)).getName() );    		
    		
    		// Sort it
    		Collections.sort(temp,DataUtil.getNameComparator() );
    		
    		temp.add(0,Messages.getString("HLR_InitGradeCurve_None") );
    		
    		initGradeCurveBox.setModel(new DefaultComboBoxModel<String>(temp) );
    		
    		// Only "None" available: nothing to choose
    		if (initGradeCurveBox.getModel().getSize() < 2) {
    			
    			initGradeCurveBox.setEnabled(false);
    			initGradeCurveButton.setEnabled(false);
    			
    		} else {

    			initGradeCurveBox.setEnabled(true);
    			initGradeCurveButton.setEnabled(true);
    		
    		}
    		 
    	
    	} catch (NullPointerException NPE) {
    		
    		// Leave the box as it is
    
    	}
    	
    	return;
    		
    }
	
	/**
	 * Queues a re-layout and repaint on the Swing event thread, skipped once the panel is
	 * disposed.
	 */
	protected void scheduleLayoutRefresh() {
		
		SwingUtilities.invokeLater(() -> { if (!disposed) { invalidate(); validate(); repaint(); } } );
		
	}
	
	/**
	 * Works like updateTempGage but uses the curve name held by the region's gradation curve.
	 * loadGradeCurves must have filled the box first, otherwise the name finds no entry and "None"
	 * is shown.
	 */
	protected void updateInitGradeCurve(boolean updateComboBox) {
		
		if (updateComboBox) {
			
			String temp = basin5.getGradationCurve().getCurveName();
			
			if ( (temp != null) && (temp.length() > 0) ) {
				
				initGradeCurveBox.setSelectedItem(temp);
				
				initGradeCurveBox.setOriginalValue(temp);
				
				if (initGradeCurveBox.getSelectedItem() == null) {
					
					// Let's show none
					initGradeCurveBox.setSelectedItem(Messages.getString("HLR_InitGradeCurve_None"));
					
					initGradeCurveBox.setOriginalValue(Messages.getString("HLR_InitGradeCurve_None"));
					
				}

			} else {
				 
				// Reset everything
				initGradeCurveBox.setSelectedItem(Messages.getString("HLR_InitGradeCurve_None"));
					
				initGradeCurveBox.setOriginalValue(Messages.getString("HLR_InitGradeCurve_None"));
					
			}
			
			
		} else {
		
			// Get the info
			String name = basin5.getGradationCurve().getCurveName();
			
			SwingUtilities.invokeLater(() -> { if (!disposed) updateInitGradeCurve(true); } );
			
		}
		
		return;
		
	}
	
	/**
	 * Copies every model value back into its control. Each call here defers its control update to
	 * the Swing event thread, so on return the controls have not yet changed.
	 */
	@Override
	public void reload() {

		refreshClayRetention();
		
		refreshSiltRetention();
		
		refreshSandRetention();
		
		refreshGravelRetention();
		
		refreshCobbleRetention();
		
		refreshBoulderRetention();
		
		// The combo box updates run in the same order buildLabels uses, with the deposition limit
		// before the temperature method.
		updateInitGradeCurve(false);
		
		updateErosionLimit(false);
		
		updateDepositionLimit(false);
		
		updateTempMethod(false);
		
		updateTempGage(false);
		
		refreshTempAverage();
		
		refreshBedWidth();
		
		refreshBedDepth();
		
		refreshActiveFactor();
				
	}
	
	/**
	 * Writes every control into the sediment data and returns true only when every setter that
	 * reports a code returns 0. All values are written even when some fail; for example bed depth
	 * text that its setter rejects with a non-zero code makes the result false while the other
	 * fields are still stored. The three model listeners are detached during the writes and
	 * recreated afterwards, so they receive no notifications about these writes.
	 */
	@Override
	public boolean apply() {
		
		if (clayListener != null) {
			
			clayListener.detach();
			
			clayListener = null;
			
		}
		
		if (siltListener != null) {
			
			siltListener.detach();
			
			siltListener = null;
			
		}
		
		if (basinListener3 != null) {
			
			basinListener3.detach();

			basinListener3 = null;
			
		}
		
		boolean isValid = true;
		
		// Result codes of the setters
		int temp3 = 0, temp4 = 0, temp5 = 0, temp6 = 0, temp7 = 0, temp8 = 0;
		
		// The temperature code stays 0 when the gage method is chosen, because setTemperature is
		// called only for the average method.
		int bedDepthCode = 0, bedWidthCode = 0, activeFactorCode = 0, temperatureCode = 0;
		
		//////////////////////////////////////////////////////////////////////////////////////
		
		ReachParameterList reference = (ReachParameterList)basin5.getRetentionList();
					
		// The retention fields are written by index, in the same index order buildLabels used to
		// read them.
		temp3 = reference.setRetention(0,clayRetentionField.getText() );
		
		temp4 = reference.setRetention(1,siltRetentionField.getText() );
		
		temp5 = reference.setRetention(2,sandRetentionField.getText() );
		
		temp6 = reference.setRetention(3,gravelRetentionField.getText() );
		
		temp7 = reference.setRetention(4,cobbleRetentionField.getText() );
		
		temp8 = reference.setRetention(5,boulderRetentionField.getText() );
		
		//////////////////////////////////////////////////////////////////////////////////////
		
		String selected = (String)initGradeCurveBox.getSelectedItem();
		
		// "None" is stored as an empty curve name, which updateInitGradeCurve turns back into
		// "None".
		if (selected.compareTo(Messages.getString("HLR_InitGradeCurve_None")) == 0)
			basin5.getGradationCurve().setCurveName("");
		else
			basin5.getGradationCurve().setCurveName(selected);
				
		//////////////////////////////////////////////////////////////////////////////////////

		selected = (String)erosionLimitBox.getSelectedItem();
		
		// A selection matching neither entry leaves the stored erosion limit as it was; the
		// deposition limit below follows the same rule.
		if (selected.compareTo(Messages.getString("HLR_ErosionLimit_None")) == 0)
			basin5.setErosionLimit(ErosionLimit.NONE);
		else if (selected.compareTo(Messages.getString("HLR_ErosionLimit_LDRatio")) == 0)
			basin5.setErosionLimit(ErosionLimit.CHARACTERISTIC_LENGTH);
		
		//////////////////////////////////////////////////////////////////////////////////////
				
		selected = (String)depositionLimitBox.getSelectedItem();
		
		if (selected.compareTo(Messages.getString("HLR_DepositionLimit_None")) == 0)
			basin5.setDepositionLimit(DepositionLimit.NONE);
		else if (selected.compareTo(Messages.getString("HLR_DepositionLimit_EffDepth")) == 0)
			basin5.setDepositionLimit(DepositionLimit.FALL_VELOCITY);

		//////////////////////////////////////////////////////////////////////////////////////
		
		bedDepthCode = basin5.setBedDepth(bedDepthField.getText() );
		
		bedWidthCode = basin5.setBedWidth(bedWidthField.getText() );
		
		activeFactorCode = basin5.setActiveFactor(activeFactorField.getText() );
		
		//////////////////////////////////////////////////////////////////////////////////////

		selected = (String)tempMethodBox.getSelectedItem();
		
		// Only the settings for the chosen method are written: the average text for "Average", the
		// gage name for "Gage"; the other control's value is not stored.
		if (selected.compareTo(Messages.getString("HLR_TempMethod_Average")) == 0) {
			
			basin5.setTemperatureFromGage(false);
			
			temperatureCode = basin5.setTemperature(tempAverageField.getText() );
			
		} else if (selected.compareTo(Messages.getString("HLR_TempMethod_Gage")) == 0) {
			
			basin5.setTemperatureFromGage(true);
			
			selected = (String)tempGageBox.getSelectedItem();
			
			// "None" is stored as an empty gage name, matching how updateTempGage reads it back.
			if (selected.compareTo(Messages.getString("HLR_TempGage_None") ) == 0)
				basin5.setTemperatureGage("");
			else
				basin5.setTemperatureGage(selected);
				
		} 
		
		//////////////////////////////////////////////////////////////////////////////////////
		
		// Listen again
		clayListener = new SedimentParamsListener(this, this, basin5);
		
		// New listeners are attached to the current retention list and gradation curve, read again
		// from basin5 at this point.
		siltListener = new RetentionListListener(this, this, (ReachParameterList)basin5.getRetentionList() );
		
		basinListener3 = new GradeCurveListener(this, this, basin5.getGradationCurve() );
		
		// Update isValid
		isValid = (bedDepthCode == 0) && (bedWidthCode == 0) && (activeFactorCode == 0) && (temperatureCode == 0);
		
		// Combines the six retention codes with the four other setter codes; 0 is the only code
		// treated as success.
		isValid = isValid && (temp3 == 0) && (temp4 == 0) && (temp5 == 0) && (temp6 == 0) && (temp7 == 0) && (temp8 == 0);

		//////////////////////////////////////////////////////////////////////////////////////
		
		return isValid;
			
	}
	
	/**
	 * Deposition limit and temperature method changes rebuild the variable rows. The two browse
	 * buttons open a chooser dialog over their combo box, passing a name-to-description map built
	 * from every entry after "None". The dialog's owner frame is found by walking four parents up:
	 * inside an ExplorerPanel the application frame is used; under any other JPanel the ancestor
	 * three levels further up is used as the Frame. With neither, no dialog opens.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		
		if (event.getActionCommand().compareTo("deposition_limit") == 0) {
			
			updateComponents(true);
				
		} else if (event.getActionCommand().compareTo("temperature_method") == 0) {
			
			updateComponents(true);
			
		} else if (event.getActionCommand().compareTo("temperature_gage") == 0) {
					
			// Compose the info
			TreeMap gageInfo = new TreeMap(DataUtil.getNameComparator() );
			
			String temp0 = null;
			
			DataEntry temp = null;
			
			// Skip the "None" entry
			int i = 1;
			
			// Starts at index 1 because index 0 is the "None" entry, which has no gage behind it.
			while (i < tempGageBox.getModel().getSize() ) {
				
				temp0 = tempGageBox.getModel().getElementAt(i);
				
				temp = ProjectDataRegistry.getGageData().getGage(temp0,GageType.TEMPERATURE_GAGE);
				
				// The TreeMap orders the names with the same comparator used to sort the box.
				gageInfo.put(temp.getName(), temp.getDescription() );
				
				i = i + 1;				
				
			}
			
			// Our dialog
			ChooserDialog ChooserDialog1 = null;
			
			// The container four levels up decides where the owner frame comes from.
			Component temp2 = getParent().getParent().getParent().getParent();
			
			if (temp2 instanceof ExplorerPanel) {
				
				ChooserDialog1 = new ChooserDialog(Hms.hmsFrame(),ChooserDialog.GAGE_CHOOSER,tempGageBox,gageInfo);
					
			} else if (temp2 instanceof JPanel) {
			
				// Acquire a parent
				Frame parentFrame = (Frame)temp2.getParent().getParent().getParent();
				
				ChooserDialog1 = new ChooserDialog(parentFrame,ChooserDialog.GAGE_CHOOSER,tempGageBox,gageInfo);
					
			}
			
			if (ChooserDialog1 != null)
				ChooserDialog1.open();
					
		} else if (event.getActionCommand().compareTo("init_grade_curve_browse") == 0) {
			
			// Compose the info
			TreeMap curveInfo = new TreeMap(DataUtil.getNameComparator() );
			
			DataObserver curve = null;
			
			// Skip the "None" entry
			int i = 1;
			
			// Index 0 is skipped for the same reason as in the gage loop; each remaining name is
			// looked up as a diameter-percent paired data table.
			while (i < initGradeCurveBox.getModel().getSize() ) {
				
				curve = ProjectDataRegistry.getTypedElement( initGradeCurveBox.getModel().getElementAt(i), PairedDataType.DIAMETER_PERCENT_TABLE);
				
				curveInfo.put(curve.getName(), curve.getDescription() );
				
				i = i + 1;				
				
			}
			
			// Our dialog
			PairedDataChooserDialog pairedDataDialog = null;
			
			Component temp = getParent().getParent().getParent().getParent();
			
			if (temp instanceof ExplorerPanel) {
				
				// Besides the box and the name map, the paired data dialog is told the table type
				// it deals with.
				pairedDataDialog = new PairedDataChooserDialog(Hms.hmsFrame(),ChooserDialog.PAIRED_DATA_CHOOSER,initGradeCurveBox,curveInfo, PairedDataType.DIAMETER_PERCENT_TABLE);
					
			} else if (temp instanceof JPanel) {
			
				// Acquire a parent
				Frame parentFrame = (Frame)temp.getParent().getParent().getParent();
				
				pairedDataDialog = new PairedDataChooserDialog(parentFrame,ChooserDialog.PAIRED_DATA_CHOOSER,initGradeCurveBox,curveInfo, PairedDataType.DIAMETER_PERCENT_TABLE);
					
			}
			
			// Remains null, and nothing opens, when the ancestor is neither an ExplorerPanel nor a
			// JPanel.
			if (pairedDataDialog != null)
				pairedDataDialog.open();
			
		}
		
	}	
	
}
