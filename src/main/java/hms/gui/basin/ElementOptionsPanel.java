package hms.gui.basin;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.NodeType;
import hms.gui.ChooserDialog;
import hms.gui.PairedDataDialog2;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.gui.explorer.ExplorerPanel;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.Reservoir;
import hms.model.basin.SourceBasin;
import hms.model.basin.Subbasin;
import hms.model.basin.flowmethod.FlowMethod;
import hms.model.basin.reservoir.ReservoirEvent;
import hms.model.data.DataFormats;
import hms.model.data.DataObserver;
import hms.model.data.DataUtil;
import hms.model.data.PairedData;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.GageType;
import hms.model.project.ElementType;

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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
*     ElementOptionsPanel lists the basin name and element name as read-only text,
*     and provides combo boxes for observed gages and the EDF table, and fields for
*     flow ratio and reference flow.
*/
public class ElementOptionsPanel extends BasePanel implements ActionListener {
	// Members
	BasinElement2 element;
	/**
	 * Basin that holds the element; its sediment-routing and flow-ratio switches decide which
	 * optional rows rebuildPanel adds, and savePermitted decides whether the controls are
	 * editable.
	 */
	BasinModel2 basin;

	//Basin Name Row
	JLabel basinNameValue;
    private JLabel basinNameLabel;
    private JButton basinNameButton;

	//Sub-basin or Reach Row
	JLabel elementNameValue;
    private JLabel elementNameLabel;
    private JButton elementNameButton;

	//Observed Streamflow Gage Station Row
	ComboBox<String> observedFlowBox;
    private JLabel observedFlowLabel;
    JButton observedFlowButton;

	//Stage-based Gage Station Row
	ComboBox<String> observedStageBox;
	private JLabel observedStageLabel;
	JButton observedStageButton;

	//Reservoir Pool Elevation Gage Station Row
	ComboBox<String> observedPoolBox;
	JLabel observedPoolLabel;
	JButton observedPoolButton;

    //Snow Data Row
	JLabel sweLabel;
    ComboBox<String> sweBox;
    JButton sweButton;

	//Sediment Data Row
	JLabel sedimentLabel;
	ComboBox<String> sedimentBox;
	JButton sedimentButton;

	//Stage elevation/discharge data table Row
	ComboBox<String> edfBox;
	JLabel edfLabel;
	JButton edfButton;

	//Flow Ratio Row
	ValueField ratioField;
	JLabel ratioLabel;
	JButton ratioButton;

	//Reference flow Row
	ValueField referenceQField;
	JLabel referenceQLabel;
	JButton referenceQButton;

	//Reference L Row
	ValueField referenceLField;
	JLabel referenceLLabel;
	JButton referenceLButton;

	/**
	 * These four watchers are created in the constructor for every element type; the last three of
	 * them, and basinWatcher, stay attached through apply.
	 */
	private ElementWatcher    elementWatcher;
	private BasinWatcher      basinWatcher;
	private FlowGageWatcher   flowGageWatcher;
	private TableWatcher     tableWatcher;

	/**
	 * These stay null unless the element type needs them: sourceWatcher and sourceDataWatcher for
	 * SOURCE, subbasinWatcher for SUBBASIN, reservoirWatcher for RESERVOIR; dispose and apply
	 * check for null before releasing them.
	 */
	private     SourceWatcher   sourceWatcher  = null;
	private   SubbasinWatcher subbasinWatcher  = null;
	private ReservoirWatcher reservoirWatcher  = null;
	private SourceDataWatcher sourceDataWatcher= null;


	/**
	 * Constructs an ElementOptionsPanel from a basin element.
	 * @param m_En The basin element to link the dialog to.
	 * @param m_Basin The basin that contains the element.
	 */
	public ElementOptionsPanel( BasinElement2 m_En, BasinModel2 m_Basin )
	{
		// The fields must be set before the watchers and buildControls run, because both read
		// element and basin.
		element = m_En;
		basin = m_Basin;
		basinWatcher=new BasinWatcher(this,this,basin);
		elementWatcher=new ElementWatcher(this,this,element);
		flowGageWatcher=new FlowGageWatcher(this,this,ProjectDataRegistry.getGageData());
		tableWatcher=new TableWatcher(this,this,ProjectDataRegistry.getPairedDataContainer());
		// The element is cast to the subclass that matches its type, so a SOURCE-typed element
		// must be a SourceBasin, and likewise Subbasin and Reservoir, or the cast throws.
		if(element.getElementType().equals(ElementType.SOURCE)){
			SourceBasin sb = (SourceBasin)element;
			sourceWatcher=new SourceWatcher(this,this,sb);
		    sourceDataWatcher=new SourceDataWatcher(this,this,sb.getFlowMethod());
		}else if(element.getElementType().equals(ElementType.SUBBASIN)){
			Subbasin sb = (Subbasin)element;
			subbasinWatcher=new SubbasinWatcher(this,this,sb);
		}else if(element.getElementType().equals(ElementType.RESERVOIR)){
			Reservoir rv = (Reservoir) element;
			// For a reservoir the watcher observes the reservoir's routing object from
			// getRouteElement, the same object apply later gives the observed pool gage to.
			reservoirWatcher=new ReservoirWatcher(this,this,rv.getRouteElement());
		}
		// Runs last so every watcher already exists when the controls are first filled.
		buildControls();       // Make sure controls match model values
	}


	/**
	 * Get value for needs Save
	 * @param event A node type event.
	 * @return boolean The field modified status
	 */
	@Override
	public boolean needsSave( NodeType event ) {
		// Only a BASIN node event can report unsaved edits; any other node type returns false,
		// even when controls have changed.
		if (event.equals(NodeType.BASIN)) {
			boolean modified = false;
			if (edfBox.isModified() || observedFlowBox.isModified() ||
					sedimentBox.isModified() || observedStageBox.isModified() ||
					referenceQField.isModified() || referenceLField.isModified())
				modified = true;
			// The snow box exists only for subbasins and the pool box only for reservoirs, so each
			// is read only under its type check; the ratio field exists for every type but counts
			// only for subbasins and sources.
			if (element.getElementType().equals(ElementType.SUBBASIN))
				if (sweBox.isModified() || ratioField.isModified())
					modified = true;
			if (element.getElementType().equals(ElementType.RESERVOIR))
				if (observedPoolBox.isModified())
					modified = true;
			if (element.getElementType().equals(ElementType.SOURCE))
				if (ratioField.isModified())
					modified = true;
			return modified;
		} else {
			return false;
		}
	}


	@Override
	public void dispose(){
		// Each watcher is disposed once and then nulled, so a second dispose call skips it.
		if(basinWatcher!=null){
			basinWatcher.dispose();
			basinWatcher=null;
		}
		if(elementWatcher!=null){
			elementWatcher.dispose();
			elementWatcher=null;
		}
		if(flowGageWatcher!=null){
			flowGageWatcher.dispose();
			flowGageWatcher=null;
		}
		if(tableWatcher!=null){
			tableWatcher.dispose();
			tableWatcher=null;
		}
		if(sourceWatcher!=null){
			sourceWatcher.dispose();
			sourceWatcher=null;
		}
		if(sourceDataWatcher!=null){
			sourceDataWatcher.dispose();
			sourceDataWatcher=null;
		}
		if(subbasinWatcher!=null){
			subbasinWatcher.dispose();
			subbasinWatcher=null;
		}
		if(reservoirWatcher!=null){
			reservoirWatcher.dispose();
			reservoirWatcher=null;
		}
		// After this, the methods that read element or basin must not run; rebuildPanel checks the
		// disposed flag for that reason.
		element=null;
		basin=null;
		disposed = true;
	}

	
	/**
	 * Recreates the source data watcher after the source element has changed.
	 */
	final void refreshSourceWatcher(){
		// The old data watcher is released before a new one is made, so only one is ever attached
		// to the source's flow method.
		if(sourceDataWatcher!=null){
			sourceDataWatcher.dispose();
			sourceDataWatcher=null;
		}
		// A new watcher is created only for SOURCE elements and is bound to the object
		// getFlowMethod returns at this moment.
		if(element.getElementType().equals(ElementType.SOURCE)) {
			SourceBasin sb = (SourceBasin) element;
			sourceDataWatcher = new SourceDataWatcher(this,this,sb.getFlowMethod());
		}
		
	}
	
	/**
	 * Returns the name of the basin that contains this element.
	 * @return The name of the containing basin.
	 */
	public String getBasinName() { return this.basin.name(); }

	/**
	 * Build controls called by ElementOptionsPanel's constructor. This will include the set of controls for
	 * this element. Each setting and button for this element is one row in the table layout.
	 */
	public void buildControls() {
		// The bold font comes from the panel's own font and is used only for the two read-only
		// name rows.
		Font myFont = getFont();
		Font bFont = new Font(myFont.getName(), Font.BOLD, myFont.getSize());

		// basin name field is read-only
		basinNameLabel = new JLabel(Messages.getText("Element_BasinName_L"));
		basinNameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		basinNameLabel.setToolTipText(Messages.getText("Element_BasinName_TT"));
		basinNameLabel.setFont(bFont);
		// The basin name is read once here; afterwards setBasinNameLater changes it.
		basinNameValue = new JLabel(basin.name());
		basinNameValue.setHorizontalAlignment(SwingConstants.LEADING);
		basinNameValue.setFont(bFont);
		// Hidden buttons fill the third cell of rows that have no chooser, so every row adds three
		// components and the fixed part of the panel stays at twelve.
		basinNameButton = new JButton();
		basinNameButton.setVisible(false);

		// Name field is read-only
		elementNameLabel = new JLabel(Messages.getText("ElementOptions_Name_L"));
		elementNameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		elementNameLabel.setToolTipText(Messages.getText("ElementOptions_Name_TT"));
		elementNameLabel.setFont(bFont);
		elementNameValue = new JLabel(element.getName());
		elementNameValue.setHorizontalAlignment(SwingConstants.LEADING);
		elementNameValue.setFont(bFont);
		elementNameButton = new JButton();
		elementNameButton.setVisible(false);

		//Observed flow row
		ElementType type = element.getElementType();
		// Reservoirs get their own label and tooltip for the flow and stage rows, but the combo
		// boxes are filled the same way for every element type.
		if (type.equals(ElementType.RESERVOIR)) {
			observedFlowLabel = new JLabel(Messages.getText("ElementOptions_ObservedOutFlow_L"));
			observedFlowLabel.setToolTipText(Messages.getText("ElementOptions_ObservedOutFlow_TT"));
		}
		else {
			observedFlowLabel = new JLabel(Messages.getText("ElementOptions_ObservedFlow_L"));
			observedFlowLabel.setToolTipText(Messages.getText("ElementOptions_ObservedFlow_TT"));
		}
		observedFlowLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		observedFlowBox = new ComboBox<String>(DataFormats.mediumBlock.getSize());
		populateFlowGages();
		// The list must be filled before the load, because loadFlowGage picks its selection from
		// the entries populateFlowGages has just placed in the box.
		loadFlowGage(true);

		observedFlowButton = new JButton(IconStore.getIcon("DIALOG_GageChooser"));

        // Each chooser button is made square using the combo box's height for its maximum, minimum
        // and preferred sizes, so a preferred height of 22 gives a 22 by 22 button.
        int maxHt = (int)observedFlowBox.getMaximumSize().getHeight();
		int minHt = (int)observedFlowBox.getMinimumSize().getHeight();
		int prefHt = (int)observedFlowBox.getPreferredSize().getHeight();
		observedFlowButton.setMaximumSize(new Dimension(maxHt, maxHt));
		observedFlowButton.setMinimumSize(new Dimension(minHt, minHt));
		observedFlowButton.setPreferredSize(new Dimension(prefHt, prefHt));
        int iHt = (int)observedFlowBox.getSize().getHeight();
		observedFlowButton.setSize(iHt, iHt);

		observedFlowButton.setToolTipText(Messages.getText("ElementOptions_ObservedFlow_Button_TT"));
		// The action command is the string actionPerformed compares against to decide which
		// chooser to open.
		observedFlowButton.setActionCommand("observed_flow");
		observedFlowButton.addActionListener(this);

		//Observed stage row
		if (type.equals(ElementType.RESERVOIR)) {
			observedStageLabel = new JLabel(Messages.getText("ElementOptions_ReservoirObservedStage_L"));
			observedStageLabel.setToolTipText(Messages.getText("ElementOptions_ReservoirObservedStage_TT"));
		}
		else {
			observedStageLabel = new JLabel(Messages.getText("ElementOptions_ObservedStage_L"));
			observedStageLabel.setToolTipText(Messages.getText("ElementOptions_ObservedStage_TT"));
		}
		observedStageLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		observedStageBox = new ComboBox<String>(DataFormats.mediumBlock.getSize());
		populateStageGages();
		loadStageGage(true);

		observedStageButton = new JButton(IconStore.getIcon("DIALOG_GageChooser"));
		maxHt = (int)observedStageBox.getMaximumSize().getHeight();
		minHt = (int)observedStageBox.getMinimumSize().getHeight();
		prefHt = (int)observedStageBox.getPreferredSize().getHeight();
		observedStageButton.setMaximumSize(new Dimension(maxHt, maxHt));
		observedStageButton.setMinimumSize(new Dimension(minHt, minHt));
		observedStageButton.setPreferredSize(new Dimension(prefHt, prefHt));
		iHt = (int)observedStageBox.getSize().getHeight();
		observedStageButton.setSize(iHt, iHt);
		observedStageButton.setToolTipText(Messages.getText("ElementOptions_ObservedStage_Button_TT"));
		observedStageButton.setActionCommand("observed_stage");
		observedStageButton.addActionListener(this);

		//Observed reservoir pool elevation row
		if (type.equals(ElementType.RESERVOIR)) {
			// The pool row is built only for reservoirs; for other types its three fields are set
			// to null, which is why setControlsEnabled and loadPoolGage check for null.
			observedPoolLabel = new JLabel(Messages.getText("ElementOptions_ObservedPool_L"));
			observedPoolLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
			observedPoolLabel.setToolTipText(Messages.getText("ElementOptions_ObservedPool_TT"));
			observedPoolBox = new ComboBox<String>(DataFormats.mediumBlock.getSize());
			populatePoolGages();
			loadPoolGage(true);

			observedPoolButton = new JButton(IconStore.getIcon("DIALOG_GageChooser"));
			maxHt = (int)observedPoolBox.getMaximumSize().getHeight();
			minHt = (int)observedPoolBox.getMinimumSize().getHeight();
			prefHt = (int)observedPoolBox.getPreferredSize().getHeight();
			observedPoolButton.setMaximumSize(new Dimension(maxHt, maxHt));
			observedPoolButton.setMinimumSize(new Dimension(minHt, minHt));
			observedPoolButton.setPreferredSize(new Dimension(prefHt, prefHt));
			iHt = (int)observedPoolBox.getSize().getHeight();
			observedPoolButton.setSize(iHt, iHt);
			observedPoolButton.setToolTipText(Messages.getText("ElementOptions_ObservedPe_Button_TT"));
			observedPoolButton.setActionCommand("observed_pool_elev");
			observedPoolButton.addActionListener(this);
		}
		else {
			observedPoolLabel = null;
			observedPoolBox =  null;
			observedPoolButton = null;
		}

		// The snow row is built only for subbasins and, like the pool row, is nulled for every
		// other type.
		if (type.equals(ElementType.SUBBASIN)) {
			//Observed SWE row
			sweLabel = new JLabel(Messages.getText("ElementOptions_ObservedSwe_L"));
			sweLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
			sweLabel.setToolTipText(Messages.getText("ElementOptions_ObservedSwe_TT"));
			sweBox = new ComboBox<String>(DataFormats.mediumBlock.getSize());
			populateSweGages();
			loadSweGage(true);

			sweButton = new JButton(IconStore.getIcon("DIALOG_GageChooser"));
			maxHt = (int)sweBox.getMaximumSize().getHeight();
			minHt = (int)sweBox.getMinimumSize().getHeight();
			prefHt = (int)sweBox.getPreferredSize().getHeight();
			sweButton.setMaximumSize(new Dimension(maxHt, maxHt));
			sweButton.setMinimumSize(new Dimension(minHt, minHt));
			sweButton.setPreferredSize(new Dimension(prefHt, prefHt));
			iHt = (int)sweBox.getSize().getHeight();
			sweButton.setSize(iHt, iHt);
			sweButton.setToolTipText(Messages.getText("ElementOptions_ObservedSwe_Button_TT"));
			sweButton.setActionCommand("observed_swe");
			sweButton.addActionListener(this);
		}
		else {
			sweLabel = null;
			sweBox = null;
			sweButton = null;
		}

		//Observed sediment row
		sedimentLabel = new JLabel(Messages.getText("ElementOptions_ObservedSediment_L"));
		sedimentLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		sedimentLabel.setToolTipText(Messages.getText("ElementOptions_ObservedSediment_TT"));
		// The sediment row is always built, even when sediment routing is off, because
		// setControlsEnabled and needsSave use its box without a null check; rebuildPanel decides
		// whether it is shown.
		sedimentBox = new ComboBox<String>(DataFormats.mediumBlock.getSize());
		populateSedimentGages();
		loadSedimentGage(true);

		sedimentButton = new JButton(IconStore.getIcon("DIALOG_GageChooser"));

		maxHt = (int)sedimentBox.getMaximumSize().getHeight();
		minHt = (int)sedimentBox.getMinimumSize().getHeight();
		prefHt = (int)sedimentBox.getPreferredSize().getHeight();
		sedimentButton.setMaximumSize(new Dimension(maxHt, maxHt));
		sedimentButton.setMinimumSize(new Dimension(minHt, minHt));
		sedimentButton.setPreferredSize(new Dimension(prefHt, prefHt));
		iHt = (int)sedimentBox.getSize().getHeight();
		sedimentButton.setSize(iHt, iHt);
		sedimentButton.setToolTipText(Messages.getText("ElementOptions_ObservedSediment_Button_TT"));
		sedimentButton.setActionCommand("observed_sediment");
		sedimentButton.addActionListener(this);

		//EDF row (stage elevation/flow)
		if (type.equals(ElementType.RESERVOIR)) {
			edfLabel = new JLabel(Messages.getText("ElementOptions_TailwaterEDF_L"));
			edfLabel.setToolTipText(Messages.getText("ElementOptions_TailwaterEDF_TT"));
		}
		else {
			edfLabel = new JLabel(Messages.getText("ElementOptions_EDF_L"));
			edfLabel.setToolTipText(Messages.getText("ElementOptions_EDF_TT"));
		}
		edfLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		edfBox = new ComboBox<String>(DataFormats.mediumBlock.getSize());
		// edfNamesRefresh fills the table list first so that loadEdfTable can select the element's
		// stage-flow table from it.
		edfNamesRefresh();
		loadEdfTable(true);

		// This button uses the paired-data chooser icon; in actionPerformed its command opens
		// PairedDataDialog2 instead of the gage chooser.
		edfButton = new JButton(IconStore.getIcon("DIALOG_PairedDataChooser"));
		maxHt = (int)edfBox.getMaximumSize().getHeight();
		minHt = (int)edfBox.getMinimumSize().getHeight();
		prefHt = (int)edfBox.getPreferredSize().getHeight();
		edfButton.setMaximumSize(new Dimension(maxHt, maxHt));
		edfButton.setMinimumSize(new Dimension(minHt, minHt));
		edfButton.setPreferredSize(new Dimension(prefHt, prefHt));
		iHt = (int)edfBox.getSize().getHeight();
		edfButton.setSize(iHt, iHt);
		edfButton.setToolTipText(Messages.getText("ElementOptions_EDF_Button_TT"));
		edfButton.setActionCommand("stage_table");
		edfButton.addActionListener(this);

		//Ratio row
		ratioLabel = new JLabel(Messages.getText("ElementOptions_Ratio_L"));
		ratioLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		ratioLabel.setToolTipText(Messages.getText("ElementOptions_Ratio_TT"));
		// The ratio comes from the subbasin itself, or from a source's flow method; an undefined
		// ratio, or any other element type, starts as an empty field.
		if (type.equals(ElementType.SUBBASIN)) {
			Subbasin s = (Subbasin)element;
			if (s.getFlowRatio().isDefined()) {
				ratioField = new ValueField(s.getFlowRatio().toString(), DataFormats.minimalBlock.getSize());
			}
			else {
				ratioField = new ValueField("", DataFormats.minimalBlock.getSize());
			}
		}
		else
			if (type.equals(ElementType.SOURCE)) {
				SourceBasin s = (SourceBasin)element;
				FlowMethod fm = s.getFlowMethod();
				if (fm.getRatio().isDefined()) {
					ratioField = new ValueField(fm.getRatio().toString(), DataFormats.minimalBlock.getSize());
				}
				else {
					ratioField = new ValueField("", DataFormats.minimalBlock.getSize());
				}
			}
			else {
				ratioField = new ValueField("", DataFormats.minimalBlock.getSize());
			}


		// The ratio field is always built, but rebuildPanel adds it only for subbasins and sources
		// when the basin has flow ratios enabled.
		ratioButton = new JButton();
		ratioButton.setVisible(false);

		//Reference flow row
		String qLabel = Messages.getText("ElementOptions_RefQ_L").concat(" (" +
				element.getReferenceFlow().getUnits()+")");
		// The label text gets the reference flow's units in parentheses, so a units string of X
		// gives the message text followed by " (X)".
		referenceQLabel = new JLabel(qLabel);
		referenceQLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		referenceQLabel.setToolTipText(Messages.getText("ElementOptions_RefQ_TT"));
		if (element.getReferenceFlow().isDefined()) {
			referenceQField = new ValueField(element.getReferenceFlow().toString(),
					DataFormats.minimalBlock.getSize());
		}
		else {
			referenceQField = new ValueField("", DataFormats.minimalBlock.getSize());
		}

		referenceQButton = new JButton();
		referenceQButton.setVisible(false);

		//Reference label row
		referenceLLabel = new JLabel(Messages.getText("ElementOptions_RefL_L"));
		referenceLLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		referenceLLabel.setToolTipText(Messages.getText("ElementOptions_RefL_TT"));
		// The reference label field starts with the element's stored label text, and its width
		// uses the full block size, where the numeric fields use the minimal one.
		referenceLField = new ValueField(element.getReferenceFlowLabel(), DataFormats.fullBlock.getSize());

		referenceLButton = new JButton();
		referenceLButton.setVisible(false);

		// Configure table layout constraints and stretch weights
		TableLayout layout = new TableLayout(11,3);
		// The table has three columns, for label, field and button; the eleven rows are more than
		// any element type fills, since the most is ten (four fixed rows plus sediment, snow,
		// table, ratio, reference flow and reference label for a subbasin).
		layout.setColumnRatio(0, 0.75);     // column 1 ratio
		layout.setColumnRatio(1, 0.50);     // column 2 ratio
		layout.setColumnRatio(2, 1.00);     // column 3 ratio
		layout.setColumnAlignment(0, TableLayout.LABEL_COLUMN);
		layout.setColumnAlignment(1, TableLayout.FIELD_COLUMN);
		layout.setColumnAlignment(2, TableLayout.BUTTON_COLUMN);
		layout.setRowAlignment(0, TableLayout.DEFAULT_ROW);
		layout.setRowAlignment(1, TableLayout.DEFAULT_ROW);
		layout.setRowAlignment(2, TableLayout.DEFAULT_ROW);
		layout.setRowAlignment(3, TableLayout.DEFAULT_ROW);
		layout.setRowAlignment(4, TableLayout.DEFAULT_ROW);
		layout.setRowAlignment(5, TableLayout.DEFAULT_ROW);
		layout.setRowAlignment(6, TableLayout.DEFAULT_ROW);
		layout.setRowAlignment(7, TableLayout.DEFAULT_ROW);
		layout.setRowAlignment(8, TableLayout.DEFAULT_ROW);
		layout.setRowAlignment(9, TableLayout.DEFAULT_ROW);
		layout.setRowAlignment(10, TableLayout.DEFAULT_ROW);
		layout.setMargins(12, 4, 4, 4);
		layout.setHorizontalGap(2);
		layout.setVerticalGap(4);

		layout.setCellAlignment(0, 0, TableLayout.DEFAULT_CELL);
		layout.setCellAlignment(1, 0, TableLayout.DEFAULT_CELL);
		layout.setCellAlignment(2, 0, TableLayout.DEFAULT_CELL);

		layout.setCellAlignment(3, 0, TableLayout.DEFAULT_CELL);
		layout.setCellAlignment(4, 0, TableLayout.DEFAULT_CELL);
		layout.setCellAlignment(5, 0, TableLayout.DEFAULT_CELL);

		layout.setCellAlignment(6, 0, TableLayout.DEFAULT_CELL);

		layout.setCellAlignment(7, 0, TableLayout.DEFAULT_CELL);

		layout.setCellAlignment(8, 0, TableLayout.DEFAULT_CELL);
		layout.setCellAlignment(9, 0, TableLayout.DEFAULT_CELL);
		layout.setCellAlignment(10, 0, TableLayout.DEFAULT_CELL);

		layout.setCellFill(0, 0, TableLayout.DEFAULT_CELL);

		// Only the field column gets a non-zero weight, so extra width goes to the combo boxes and
		// text fields while labels and buttons stay at their own size.
		layout.setColumnWeight(0, 0.0);  // column 1 weight
		layout.setColumnWeight(1, 1.0);  // column 2 weight
		layout.setColumnWeight(2, 0.0);  // column 3 weight

		setLayout(layout);

		// Now add controls to the panel

		//Basin name row
		add(basinNameLabel);
		// These four rows, twelve components in all, are the fixed part of the panel; rebuildPanel
		// keeps components 0 to 11 and rebuilds everything after them.
		add(basinNameValue );
		add(basinNameButton);

		//Element name row
		add(elementNameLabel);
		add(elementNameValue);
		add(elementNameButton);

		//Observed flow row
		add(observedFlowLabel);
		add(observedFlowBox);
		add(observedFlowButton);

		//Observed stage row
		add(observedStageLabel);
		add(observedStageBox);
		add(observedStageButton);

		// The rebuild runs right away here, not through a posted task, so the panel is complete
		// before the controls are enabled.
		rebuildPanel(true);
		//## rebuild panel determines which rows will be added

		setControlsEnabled(true);
		// Set initial control state

	}

	/**
	 * Removes the optional rows and adds back the rows that apply to the element type
	 * and the basin settings.
	 * 
	 * @param m_Invalidate True to rebuild the panel now;
	 * false to post the rebuild to the event dispatch thread.
	 */
	void rebuildPanel(boolean m_Invalidate) {
		// With true the rows are rebuilt on the calling thread; with false an OptionsLayoutTask is
		// posted to the event dispatch thread.
		if (m_Invalidate) {
			// A disposed panel has null element and basin, so it returns here before either is
			// read.
			if (disposed) {
				return;
			}
			int cnt = getComponentCount();
			// Removing index 12 again and again drops every optional component; for example 27
			// components lead to 15 removals, which leaves the 12 fixed ones.
			if (cnt > 12) {
				for (int i=cnt; i>12; i--) { remove(12); }
			}
			// The order of these blocks fixes the row order: sediment, pool or snow, table, ratio,
			// then the two reference rows.
			if (basin.isSedimentRoutingEnabled()) {
				add(sedimentLabel);
				add(sedimentBox);
				add(sedimentButton);
			}
			if (element.getElementType().equals(ElementType.RESERVOIR)) {
				add(observedPoolLabel);
				add(observedPoolBox);
				add(observedPoolButton);
			}
			if (element.getElementType().equals(ElementType.SUBBASIN)) {
				add(sweLabel);
				add(sweBox);
				add(sweButton);
			}
			add(edfLabel);
			add(edfBox);
			add(edfButton);
			// The ratio row is added only when the element is a subbasin or a source and the basin
			// has flow ratios enabled; other types never show it.
			if (element.getElementType().equals(ElementType.SUBBASIN) ||
					element.getElementType().equals(ElementType.SOURCE)) {
				if (basin.isFlowRatioEnabled()) {
					add(ratioLabel);
					add(ratioField);
					add(ratioButton);
				}
			}
			add(referenceQLabel);
			add(referenceQField);
			add(referenceQButton);
			add(referenceLLabel);
			add(referenceLField);
			add(referenceLButton);
			// Changing the children needs a new layout pass and a repaint before the new rows
			// appear.
			invalidate();
			validate();
			repaint();
		} else {
			SwingUtilities.invokeLater( new OptionsLayoutTask(this));
		}
	}
	

	/**
	 * Apply method reassigns values to the element. Returns false if any value was rejected.
	 * @return The status of the modifications.
	 */
	@Override
	public boolean apply() {
		// The element, source, subbasin and reservoir watchers are released before any value is
		// written and rebuilt at the end, so none of them exist while this method changes the
		// element.
		if (elementWatcher != null) {elementWatcher.dispose(); elementWatcher=null;}
		if (sourceWatcher!=null) {sourceWatcher.dispose(); sourceWatcher=null;}
		if (subbasinWatcher!=null) {subbasinWatcher.dispose(); subbasinWatcher=null;}
		if (reservoirWatcher!=null) {reservoirWatcher.dispose(); reservoirWatcher=null;}

		//Watcher should be disposed above.
		int flowRetVal = 0;
		// Each setter returns an int, and the code treats 0 as accepted; every other value makes
		// apply return false.
		int qRefRetVal = 0;
		int lRefRetVal = 0;
		int sedRetVal = 0;
		boolean retVal = true;

		//Observed flow
		String value = (String)observedFlowBox.getSelectedItem();
		// Choosing the "no observed" entry is stored as an empty gage name, not as that display
		// text.
		if (value.compareTo(Messages.getText("ElementOptions_No_Observed_Name"))==0) {
			flowRetVal = element.setObservedFlowGage("");
		}
		else {
			flowRetVal = element.setObservedFlowGage(value);
		}

		//Observed stage
		value = (String)observedStageBox.getSelectedItem();
		int stageRetVal = 0;
		if (value.compareTo(Messages.getText("ElementOptions_No_Observed_Name"))==0) {
			stageRetVal = element.setObservedStageGage("");
		}
		else {
			stageRetVal = element.setObservedStageGage(value);
		}

		//Observed sediment
		if (basin.isSedimentRoutingEnabled()) {
			// The sediment gage is written only when sediment routing is enabled, which matches
			// the rule rebuildPanel uses to show the row.
			value = (String)sedimentBox.getSelectedItem();
			if (value.compareTo(Messages.getText("ElementOptions_No_Observed_Name"))==0) {
				sedRetVal = element.setObservedSedimentGage("");
			} else {
				sedRetVal = element.setObservedSedimentGage(value);
			}
		}

		//Observed pool (elevation)
		ElementType type = element.getElementType();
		int poolRetVal = 0;
		// The pool gage is stored on the reservoir's routing object, not on the element, and is
		// written only for reservoirs, the only type whose pool box exists.
		if (type.equals(ElementType.RESERVOIR)) {
			value = (String)observedPoolBox.getSelectedItem();
			ReservoirEvent routing = ((Reservoir)element).getRouteElement();
			if (value.compareTo(Messages.getText("ElementOptions_No_Observed_Name"))==0) {
				poolRetVal = routing.setObservedGage("");
			}
			else {
				poolRetVal = routing.setObservedGage(value);
			}
		}
		//Observed SWE
		int sweRetVal = 0;
		// Only subbasins have the snow box and the setObservedSweGage method, so this block is
		// guarded by type.
		if (type.equals(ElementType.SUBBASIN)) {
			value = (String)sweBox.getSelectedItem();
			if (value.compareTo(Messages.getText("ElementOptions_No_Observed_Name"))==0) {
				sweRetVal = ((Subbasin)element).setObservedSweGage("");
			}
			else {
				sweRetVal = ((Subbasin)element).setObservedSweGage(value);
			}
		}

		//EDF
		value = (String)edfBox.getSelectedItem();
		// The stage-flow table setter's return value is not checked, so this write never makes
		// apply return false.
		if (value.compareTo(Messages.getText("ElementOptions_No_EDF_Name"))==0) {
			element.setStageFlowTableName("");
		}
		else {
			element.setStageFlowTableName((String)edfBox.getSelectedItem());
		}

		//Flow ratio
		int ratioRetVal = 0;
		// A ratio is written only when flow ratios are enabled, to the subbasin directly or to a
		// source's flow method; for other types ratioRetVal stays 0.
		if (basin.isFlowRatioEnabled()) {
			if (type.equals(ElementType.SUBBASIN)) {
				Subbasin basinElement = (Subbasin)element;
				ratioRetVal = basinElement.setFlowRatio(ratioField.getText());
			}
			else
				if (type.equals(ElementType.SOURCE)) {
					SourceBasin sourceElement = (SourceBasin)element;
					FlowMethod fMeth = sourceElement.getFlowMethod();
					ratioRetVal = fMeth.setRatioString(ratioField.getText());
				}
		}

		//Reference flow
		qRefRetVal = element.setReferenceFlow(referenceQField.getText());
		//Reference label
		lRefRetVal = element.setReferenceFlowLabel(referenceLField.getText());

		// A rejected value does not stop the others: every setter has already run, so a bad ratio
		// string still lets the gage and reference values be written.
		if (flowRetVal!=0 || stageRetVal!=0 || ratioRetVal!=0 || qRefRetVal!=0 ||
				lRefRetVal!=0 || sweRetVal!=0 ) {
			retVal = false;
		}
		if (poolRetVal!=0 || sedRetVal!=0) {
			retVal = false;
		}

		// The watchers released at the top are rebuilt in the same way the constructor makes them,
		// for the same element type.
		elementWatcher = new ElementWatcher(this,this,element);
		if(element.getElementType().equals(ElementType.SOURCE)){
			SourceBasin sb2 = (SourceBasin)element;
			sourceWatcher = new SourceWatcher(this,this,sb2);
		}else if (element.getElementType().equals(ElementType.SUBBASIN)){
			Subbasin sb2 = (Subbasin) element;
			subbasinWatcher = new SubbasinWatcher(this,this,sb2);
		}else if (element.getElementType().equals(ElementType.RESERVOIR)){
			Reservoir rv2 = (Reservoir) element;
			reservoirWatcher = new ReservoirWatcher(this,this,rv2.getRouteElement());
		}


		// True only if all the checked setters returned 0.
		return retVal;
	}


	/**
	 * Enables or disables the GUI controls depending on whether the basin may be saved.
	 * When m_Active is false the update is posted to the event dispatch thread.
	 * @param m_Active True to update the controls immediately.
	 */
	public void setControlsEnabled(boolean m_Active) {
		// Whether saving is allowed is read on the calling thread even when the update is posted,
		// so the posted task applies the value as it was at the time of the call.
		boolean enabled = basin.savePermitted();
		if (m_Active) {
			if (enabled) {
				if (ratioField !=null) {ratioField.setEnabled(true);}
				referenceQField.setEnabled(true);
				referenceLField.setEnabled(true);
				// Every combo box holds the "no observed" or "no table" entry at index 0, so a
				// size of 1 means no real choice exists; the box and its chooser button are then
				// disabled even when editing is allowed.
				if (observedFlowBox.getModel().getSize()>1) {
					observedFlowBox.setEnabled(true);
					observedFlowButton.setEnabled(true);
				}
				else {
					observedFlowBox.setEnabled(false);
					observedFlowButton.setEnabled(false);
				}
				if (observedStageBox.getModel().getSize()>1) {
					observedStageBox.setEnabled(true);
					observedStageButton.setEnabled(true);
				}
				else {
					observedStageBox.setEnabled(false);
					observedStageButton.setEnabled(false);
				}
				if (sedimentBox.getModel().getSize()>1) {
					sedimentBox.setEnabled(true);
					sedimentButton.setEnabled(true);
				}
				else {
					sedimentBox.setEnabled(false);
					sedimentButton.setEnabled(false);
				}
				if (observedPoolBox!= null) {
					if (observedPoolBox.getModel().getSize()>1) {
						observedPoolBox.setEnabled(true);
						observedPoolButton.setEnabled(true);
					}
					else {
						observedPoolBox.setEnabled(false);
						observedPoolButton.setEnabled(false);
					}
				}
				if (sweBox!= null) {
					if (sweBox.getModel().getSize()>1) {
						sweBox.setEnabled(true);
						sweButton.setEnabled(true);
					}
					else {
						sweBox.setEnabled(false);
						sweButton.setEnabled(false);
					}
				}
				if (edfBox.getModel().getSize()>1) {
					edfBox.setEnabled(true);
					edfButton.setEnabled(true);
				}
				else {
					edfBox.setEnabled(false);
					edfButton.setEnabled(false);
				}
			} else {
				// When saving is not allowed, every control is disabled, whatever its list holds.
				if (ratioField  != null) {ratioField.setEnabled(false);}
				referenceQField.setEnabled(false);
				referenceLField.setEnabled(false);
				observedFlowBox.setEnabled(false);
				observedFlowButton.setEnabled(false);
				observedStageBox.setEnabled(false);
				observedStageButton.setEnabled(false);
				sedimentBox.setEnabled(false);
				sedimentButton.setEnabled(false);
				if (observedPoolBox != null) {
					observedPoolBox.setEnabled(false);
					observedPoolButton.setEnabled(false);
				}
				if (sweBox != null) {
					sweBox.setEnabled(false);
					sweButton.setEnabled(false);
				}
				edfBox.setEnabled(false);
				edfButton.setEnabled(false);
			}
		} else {
			// Posts the update to the event dispatch thread when the caller asks for deferred
			// work.
			SwingUtilities.invokeLater(new SetControlsEnabledTask(this,enabled));
		}
	}

	/**
	 * Reload method refreshes all GUI components.
	 */
	@Override
	public void reload( ) {
		// Each load and refresh here reads the model on the calling thread and posts the change to
		// the event dispatch thread, so reload can be called off that thread.
		loadFlowGage(false);
		loadStageGage(false);
		loadSedimentGage(false);
		loadPoolGage(false);
		loadSweGage(false);
		loadEdfTable(false);
		refreshRatioText();
		refreshReferenceLater();
	}

	/**
	 * Posts an update of the basin name to the event dispatch thread.
	 * @param sbn The name of the basin.
	 */
	void setBasinNameLater( String sbn ) { SwingUtilities.invokeLater( new SetBasinNameTask(this, sbn ) ); }
	
	/**
	 * Posts an update of the GUI to the event dispatch thread to indicate a change in a basin element's properties.
	 * @param n A string 
	 */
	protected void runLater(String n){
		// Posts a RunLaterTask carrying the given string to the event dispatch thread.
		SwingUtilities.invokeLater(new RunLaterTask(this,n));
	}

	/**
	 * Reads the ratio from the subbasin or the source's flow method; an undefined ratio, or any
	 * other element type, gives an empty string, and the text field is set by a posted task.
	 */
	final void refreshRatioText() {
		ElementType type = element.getElementType();
		String s = "";
		if (type.equals(ElementType.SUBBASIN)) {
			Subbasin sb = (Subbasin)element;
			s = sb.getFlowRatio().isDefined() ? sb.getFlowRatio().toString() : "";
		}
		else
			if (type.equals(ElementType.SOURCE)) {
				SourceBasin sourceBasin = (SourceBasin)element;
				FlowMethod fm = sourceBasin.getFlowMethod();
				s = fm.getRatio().isDefined() ? fm.getRatio().toString() : "";
			}
		SwingUtilities.invokeLater(new RefreshRatioTextTask(this, s));
	}

	/**
	 * The gage list is rebuilt from the project registry each time this runs, and the box gets a
	 * new model.
	 */
	void populateFlowGages() {
		if( observedFlowBox != null ) {
			// Only gages of the flow type are listed; the other populate methods follow the same
			// steps with their own gage type.
			Iterator<?> keys = ProjectDataRegistry.getGageData().getGages(GageType.FLOW_GAGE).iterator();
			Vector<String> v = new Vector<String>();
			while (keys.hasNext()) {
				DataEntry gage = (DataEntry)keys.next();
				v.add(gage.getName());
			}
			// The names are sorted with the project's collator before the "no observed" entry is
			// added.
			Collections.sort(v, DataUtil.getCollator());
			// The "no observed" entry is inserted at index 0 after sorting, so it always comes
			// first; actionPerformed and setControlsEnabled depend on that position.
			v.add(0, Messages.getText("ElementOptions_No_Observed_Name"));
			observedFlowBox.setModel(new DefaultComboBoxModel<String>(v));
		}
	}

	void populateStageGages() {
		if( observedStageBox != null) {
			Iterator<?> keys = ProjectDataRegistry.getGageData().getGages(GageType.STAGE_GAGE).iterator();
			Vector<String> v = new Vector<String>();
			while (keys.hasNext()) {
				DataEntry gage = (DataEntry)keys.next();
				v.add(gage.getName());
			}
			Collections.sort(v,DataUtil.getCollator());
			v.add(0, Messages.getText("ElementOptions_No_Observed_Name"));
			observedStageBox.setModel(new DefaultComboBoxModel<String>(v));
		}
	}

	void populateSedimentGages() {
		if( sedimentBox != null) {
			Iterator<?> keys = ProjectDataRegistry.getGageData().getGages(GageType.SEDIMENT_LOAD).iterator();
			Vector<String> v = new Vector<String>();
			while (keys.hasNext()) {
				DataEntry gage = (DataEntry)keys.next();
				v.add(gage.getName());
			}
			Collections.sort(v,DataUtil.getCollator());
			v.add(0, Messages.getText("ElementOptions_No_Observed_Name"));
			sedimentBox.setModel(new DefaultComboBoxModel<String>(v));
		}
	}

	void populatePoolGages() {
		if( observedPoolBox != null) {
			// The pool list uses stage gages, the same type as the observed stage list.
			Iterator<?> keys = ProjectDataRegistry.getGageData().getGages(GageType.STAGE_GAGE).iterator();
			Vector<String> v = new Vector<String>();
			while (keys.hasNext()) {
				DataEntry gage = (DataEntry)keys.next();
				v.add(gage.getName());
			}
			Collections.sort(v,DataUtil.getCollator());
			v.add(0, Messages.getText("ElementOptions_No_Observed_Name"));
			observedPoolBox.setModel(new DefaultComboBoxModel<String>(v));
		}
	}

	void populateSweGages() {
		if( sweBox != null) {
			Iterator<?> keys = ProjectDataRegistry.getGageData().getGages(GageType.SWE_GAGE).iterator();
			Vector<String> v = new Vector<String>();
			while (keys.hasNext()) {
				DataEntry gage = (DataEntry)keys.next();
				v.add(gage.getName());
			}
			Collections.sort(v,DataUtil.getCollator());
			v.add(0, Messages.getText("ElementOptions_No_Observed_Name"));
			sweBox.setModel(new DefaultComboBoxModel<String>(v));
		}
	}

	/**
	 * Selects the element's observed flow gage in the combo box.
	 * When synch is false the update is posted to the event dispatch thread.
	 * @param synch True for the operation to proceed synchronously.
	 */
	final void loadFlowGage(boolean synch) {
		// With true the selection happens now; with false the gage name is read here and a
		// LoadFlowGageTask is posted with it.
		if (synch) {
			String gageName = element.getObservedHydrographGageName();
			// A null or empty stored name selects the "no observed" entry; setOriginalValue stores
			// the same value as the selection in each branch.
			if (gageName!=null && gageName.length()>0) {
				observedFlowBox.setSelectedItem(gageName);
				observedFlowBox.setOriginalValue(gageName);
				// If the stored name gives no selection, the box falls back to the "no observed"
				// entry.
				if (observedFlowBox.getSelectedItem()==null) {
					observedFlowBox.setSelectedItem(Messages.getText("ElementOptions_No_Observed_Name"));
					observedFlowBox.setOriginalValue(Messages.getText("ElementOptions_No_Observed_Name"));
				}
			}
			else {
				observedFlowBox.setSelectedItem(Messages.getText("ElementOptions_No_Observed_Name"));
				observedFlowBox.setOriginalValue(Messages.getText("ElementOptions_No_Observed_Name"));
			}
		} else {
			String gageName = element.getObservedHydrographGageName();
			SwingUtilities.invokeLater( new LoadFlowGageTask(this, gageName));
		}
	}

	final void loadStageGage(boolean synch) {
		if (synch) {
			String gageName = element.getObservedStageGageName();
			if (gageName!=null && gageName.length()>0) {
				observedStageBox.setSelectedItem(gageName);
				observedStageBox.setOriginalValue(gageName);
				if (observedStageBox.getSelectedItem()==null) {
					observedStageBox.setSelectedItem(Messages.getText("ElementOptions_No_Observed_Name"));
					observedStageBox.setOriginalValue(Messages.getText("ElementOptions_No_Observed_Name"));
				}
			}
			else {
				observedStageBox.setSelectedItem(Messages.getText("ElementOptions_No_Observed_Name"));
				observedStageBox.setOriginalValue(Messages.getText("ElementOptions_No_Observed_Name"));
			}
		} else {
			String gageName = element.getObservedStageGageName();
			SwingUtilities.invokeLater(new LoadStageGageTask(this, gageName));
		}
	}

	final void loadSedimentGage(boolean synch) {
		if (synch) {
			String gageName = element.getObservedSedimentGageName();
			if (gageName!=null && gageName.length()>0) {
				sedimentBox.setSelectedItem(gageName);
				sedimentBox.setOriginalValue(gageName);
				if (sedimentBox.getSelectedItem()==null) {
					sedimentBox.setSelectedItem(Messages.getText("ElementOptions_No_Observed_Name"));
					sedimentBox.setOriginalValue(Messages.getText("ElementOptions_No_Observed_Name"));
				}
			}
			else {
				sedimentBox.setSelectedItem(Messages.getText("ElementOptions_No_Observed_Name"));
				sedimentBox.setOriginalValue(Messages.getText("ElementOptions_No_Observed_Name"));
			}
		} else {
			String gageName = element.getObservedSedimentGageName();
			SwingUtilities.invokeLater(new LoadSedimentGageTask(this, gageName));
		}
	}

	final void loadPoolGage(boolean synch) {
		// Only reservoirs have a pool box, so for every other type this returns before the element
		// is cast to Reservoir.
		if (observedPoolBox==null) {
			return;
		}
		if (synch) {
			String gageName = ((Reservoir)element).getRouteElement().getObservedGageName();
			if (gageName!=null && gageName.length()>0) {
				observedPoolBox.setSelectedItem(gageName);
				observedPoolBox.setOriginalValue(gageName);
				if (observedPoolBox.getSelectedItem()==null) {
					observedPoolBox.setSelectedItem(Messages.getText("ElementOptions_No_Observed_Name"));
					observedPoolBox.setOriginalValue(Messages.getText("ElementOptions_No_Observed_Name"));
				}
			}
			else {
				observedPoolBox.setSelectedItem(Messages.getText("ElementOptions_No_Observed_Name"));
				observedPoolBox.setOriginalValue(Messages.getText("ElementOptions_No_Observed_Name"));
			}
		} else {
			String gageName = ((Reservoir)element).getRouteElement().getObservedGageName();
			SwingUtilities.invokeLater(new LoadPoolGageTask(this, gageName));
		}
	}

	final void loadSweGage(boolean synch) {
		// Only subbasins have a snow box, so for every other type this returns before the element
		// is cast to Subbasin.
		if (sweBox == null) {
			return;
		}
		if (synch) {
			String gageName = ((Subbasin)element).getSweGage();
			if (gageName!=null && gageName.length()>0) {
				sweBox.setSelectedItem(gageName);
				sweBox.setOriginalValue(gageName);
				if (sweBox.getSelectedItem()==null) {
					sweBox.setSelectedItem(Messages.getText("ElementOptions_No_Observed_Name"));
					sweBox.setOriginalValue(Messages.getText("ElementOptions_No_Observed_Name"));
				}
			}
			else {
				sweBox.setSelectedItem(Messages.getText("ElementOptions_No_Observed_Name"));
				sweBox.setOriginalValue(Messages.getText("ElementOptions_No_Observed_Name"));
			}
		} else {
			String gageName = ((Subbasin)element).getSweGage();
			SwingUtilities.invokeLater(new LoadSweGageTask(this, gageName));
		}
	}

	/**
	 * Each flush method only posts its task to the event dispatch thread; the work is done by that
	 * task.
	 */
	final void flushFlowGage() {
		SwingUtilities.invokeLater(new FlushFlowGageTask(this));
	}
	final void flushStageGage() {
		SwingUtilities.invokeLater(new FlushStageGageTask(this));
	}
	final void flushPoolGage() {
		SwingUtilities.invokeLater(new FlushPoolGageTask(this));
	}
	final void flushSweGage() {
		SwingUtilities.invokeLater(new FlushSweGageTask(this));
	}

	final void flushSedimentGage() {
		SwingUtilities.invokeLater(new FlushSedimentGageTask(this));
	}

	/**
	 * Fills the table list from stage-flow paired data, using each entry's pattern name as its
	 * text and putting the "no table" entry first.
	 */
	void edfNamesRefresh() {
		if( edfBox != null) {
			List<PairedData> v = ProjectDataRegistry.getPairedDataContainer().getPairedDataOfType(PairedDataType.STAGE_FLOW_TABLE);
			Vector<String> store = new Vector<String>(v.size());
			for (int i=0; i<v.size(); i++) {
				// Each paired-data entry is cast to DataObserver to get its pattern name.
				DataObserver d = (DataObserver)v.get(i);
				store.add(d.getPatternName());
			}
			Collections.sort(store, DataUtil.getCollator());
			store.add(0, Messages.getText("ElementOptions_No_EDF_Name"));
			edfBox.setModel(new DefaultComboBoxModel<String>(store));
		}
	}

	/**
	 * Works the same way as loadFlowGage, but for the stage-flow table name and the "no table"
	 * entry.
	 */
	final void loadEdfTable(boolean synch) {
		if (synch) {
			String tableName = element.getStageFlowTableName();
			if (tableName!=null && tableName.length()>0) {
				edfBox.setSelectedItem(tableName);
				edfBox.setOriginalValue(tableName);
				if (edfBox.getSelectedItem()==null) {
					edfBox.setSelectedItem(Messages.getText("ElementOptions_No_EDF_Name"));
					edfBox.setOriginalValue(Messages.getText("ElementOptions_No_EDF_Name"));
				}
			}
			else {
				edfBox.setSelectedItem(Messages.getText("ElementOptions_No_EDF_Name"));
				edfBox.setOriginalValue(Messages.getText("ElementOptions_No_EDF_Name"));
			}
		} else {
			String tableName = element.getStageFlowTableName();
			SwingUtilities.invokeLater(new LoadEdfTableTask(this, tableName));
		}
	}

	final void flushEdfTable() {
		SwingUtilities.invokeLater(new FlushEdfTableTask(this));
	}

	/**
	 * The label, whether a flow is defined and the flow text are all read on the calling thread,
	 * so the posted task gets one consistent set of values.
	 */
	final void refreshReferenceLater() {
		String label = element.getReferenceFlowLabel();
		boolean isDef = element.getReferenceFlow().isDefined();
		String value = element.getReferenceFlow().toString();
		SwingUtilities.invokeLater(new RefreshReferenceTask(this, label, isDef, value));
	}

	/**
	 * Opens the chooser dialog for the button that was pressed.
	 * @param e The ActionEvent triggered by a button.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Component container;
		String cmd = e.getActionCommand();

		// Each branch matches one action command set in buildControls, opens the matching chooser
		// and returns.
		if (cmd.compareTo("observed_flow") == 0) {
			TreeMap<String, String> v = new TreeMap<String,String>(DataUtil.getCollator());
			// The loop starts at 1 to skip the "no observed" entry; each gage name is looked up in
			// the registry and mapped to its B part in a map sorted by the collator.
			for (int i=1; i<observedFlowBox.getModel().getSize(); i++) {
				String boxObjName = observedFlowBox.getModel().getElementAt(i);
				DataEntry f = ProjectDataRegistry.getGageData().getGage(boxObjName, GageType.FLOW_GAGE);
				v.put(f.getName(), f.getBPart());
			}
			ChooserDialog cd = null;
			// The component four parents up decides which window owns the dialog: the main
			// application frame for an ExplorerPanel, or a frame three more parents up for any
			// other JPanel.
			container = this.getParent().getParent().getParent().getParent();
			if (container instanceof ExplorerPanel) {
				cd = new ChooserDialog(Hms.hmsFrame(), ChooserDialog.GAGE_TYPE, observedFlowBox, v);
			}
			else if (container instanceof JPanel) {
				// Three more parents up from the container is cast to Frame, so that component has
				// to be a Frame.
				Frame f = (Frame)container.getParent().getParent().getParent();
				cd = new ChooserDialog(f, ChooserDialog.GAGE_TYPE, observedFlowBox, v);
			}
			// If the container is neither an ExplorerPanel nor a JPanel, no dialog is made and the
			// click does nothing.
			if( cd != null ) cd.show();
			return;
		}

		if (cmd.compareTo("observed_stage") == 0) {
			TreeMap<String, String> v = new TreeMap<String,String>(DataUtil.getCollator());
			for (int i=1; i<observedStageBox.getModel().getSize(); i++) {
				String bObjName = observedStageBox.getModel().getElementAt(i);
				DataEntry f = ProjectDataRegistry.getGageData().getGage(bObjName, GageType.STAGE_GAGE);
				v.put(f.getName(), f.getBPart());
			}
			ChooserDialog cd = null;
			container = this.getParent().getParent().getParent().getParent();
			if (container instanceof ExplorerPanel) {
				cd = new ChooserDialog(Hms.hmsFrame(), ChooserDialog.GAGE_TYPE, observedStageBox, v);
			}
			else if (container instanceof JPanel) {
				Frame f = (Frame)container.getParent().getParent().getParent();
				cd = new ChooserDialog(f, ChooserDialog.GAGE_TYPE, observedStageBox, v);
			}
			if( cd != null ) cd.show();
			return;
		}

		if (cmd.compareTo("observed_sediment") == 0) {
			TreeMap<String, String> v = new TreeMap<String,String>(DataUtil.getCollator());
			for (int i=1; i<sedimentBox.getModel().getSize(); i++) {
				String bObjName = sedimentBox.getModel().getElementAt(i);
				DataEntry f = ProjectDataRegistry.getGageData().getGage(bObjName, GageType.SEDIMENT_LOAD);
				v.put(f.getName(), f.getBPart());
			}
			ChooserDialog cd = null;
			container = this.getParent().getParent().getParent().getParent();
			if (container instanceof ExplorerPanel) {
				cd = new ChooserDialog(Hms.hmsFrame(), ChooserDialog.GAGE_TYPE, sedimentBox, v);
			}
			else if (container instanceof JPanel) {
				Frame f = (Frame)container.getParent().getParent().getParent();
				cd = new ChooserDialog(f, ChooserDialog.GAGE_TYPE, sedimentBox, v);
			}
			if( cd != null ) cd.show();
			return;
		}

		if (cmd.compareTo("observed_pool_elev") == 0) {
			TreeMap<String, String> v = new TreeMap<String,String>(DataUtil.getCollator());
			// The pool chooser looks names up as stage gages, matching the list populatePoolGages
			// built.
			for (int i=1; i<observedPoolBox.getModel().getSize(); i++) {
				String bObjName = observedPoolBox.getModel().getElementAt(i);
				DataEntry f = ProjectDataRegistry.getGageData().getGage(bObjName, GageType.STAGE_GAGE);
				v.put(f.getName(), f.getBPart());
			}
			ChooserDialog cd = null;
			container = this.getParent().getParent().getParent().getParent();
			if (container instanceof ExplorerPanel) {
				cd = new ChooserDialog(Hms.hmsFrame(), ChooserDialog.GAGE_TYPE, observedPoolBox, v);
			}
			else if (container instanceof JPanel) {
				Frame f = (Frame)container.getParent().getParent().getParent();
				cd = new ChooserDialog(f, ChooserDialog.GAGE_TYPE, observedPoolBox, v);
			}
			if( cd != null ) cd.show();
			return;
		}

		if (cmd.compareTo("observed_swe") == 0) {
			TreeMap<String, String> v = new TreeMap<String,String>(DataUtil.getCollator());
			for (int i=1; i<sweBox.getModel().getSize(); i++) {
				String bobjName = sweBox.getModel().getElementAt(i);
				DataEntry f = ProjectDataRegistry.getGageData().getGage(bobjName, GageType.SWE_GAGE);
				v.put(f.getName(), f.getBPart());
			}
			ChooserDialog cd = null;
			container = this.getParent().getParent().getParent().getParent();
			if (container instanceof ExplorerPanel) {
				cd = new ChooserDialog(Hms.hmsFrame(), ChooserDialog.GAGE_TYPE, sweBox, v);
			}
			else if (container instanceof JPanel) {
				Frame f = (Frame)container.getParent().getParent().getParent();
				cd = new ChooserDialog(f, ChooserDialog.GAGE_TYPE, sweBox, v);
			}
			if( cd != null ) cd.show();
			return;
		}

		if (cmd.compareTo("stage_table") == 0) {
			TreeMap<String, String> v = new TreeMap<String,String>(DataUtil.getCollator());
			for (int i=1; i<edfBox.getModel().getSize(); i++) {
				String bObjName = edfBox.getModel().getElementAt(i);
				// Each table name is looked up as a stage-flow paired-data object, and its pattern
				// name is mapped to its label.
				DataObserver element = ProjectDataRegistry.getTypedElement(bObjName, PairedDataType.STAGE_FLOW_TABLE);
				v.put(element.getPatternName(), element.getLabel());
			}

			// The table chooser is a PairedDataDialog2 created with the paired-data chooser type
			// and the stage-flow table type.
			PairedDataDialog2 pdd = null;
			container = this.getParent().getParent().getParent().getParent();
			if (container instanceof ExplorerPanel) {
				pdd = new PairedDataDialog2(Hms.hmsFrame(), ChooserDialog.PD_TYPE, edfBox, v, PairedDataType.STAGE_FLOW_TABLE);
			}
			else if (container instanceof JPanel) {
				Frame f = (Frame)container.getParent().getParent().getParent();
				pdd = new PairedDataDialog2(f, ChooserDialog.PD_TYPE, edfBox, v, PairedDataType.STAGE_FLOW_TABLE);
			}
			if( pdd != null ) pdd.show();
			return;
		}
	}
	

}
