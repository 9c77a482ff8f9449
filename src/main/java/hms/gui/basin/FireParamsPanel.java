/*
 * Builds and maintains the editor panel for a subbasin's debris-flow parameters. A fire-factor
 * type combo decides whether the panel shows a single user-specified fire-factor row or burn date
 * and burn percent rows. buildUi fills every control once from the debris model. The refresh
 * methods, reload and reloadGradeCurves later push model and data-store values back onto the
 * controls through invokeLater, and those tasks do nothing once dispose has set the disposed flag.
 * apply writes only the chosen type's fields back to the model and reports whether every setter
 * succeeded. actionPerformed rebuilds the rows when the type changes and opens a grade-curve
 * chooser.
 */
package hms.gui.basin;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.NodeType;
import hms.gui.ChooserDialog;
import hms.gui.PairedDataChooser;
import hms.gui.explorer.ExplorerPanel;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;
import hms.model.basin.sediment.DispersionMethod;
import hms.model.basin.sediment.MsdpmDebrisFlow;
import hms.model.data.DataObserver;
import hms.model.data.DataStore;
import hms.model.data.DataUtil;
import hms.model.data.DataFormats;
import hms.model.data.PairedData;
import hms.model.data.PairedDataType;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
 * The panel is its own ActionListener; the type combo and the browse button are told apart in
 * actionPerformed by their action commands.
 */
public class FireParamsPanel extends BasinPanel3 implements ActionListener {
	static Logger logger = Logger.getLogger(FireParamsPanel.class.getName());
	/**
	 * Field initializers run after the BasinPanel3 constructor returns, so basin is read here only
	 * after super has run. The field is package-visible because FireFactorSync reads its type, and
	 * dispose sets it to null.
	 */
	transient MsdpmDebrisFlow basinElement = (MsdpmDebrisFlow)basin.getDebrisModel();
	private JLabel nameLabel3;
	private JLabel infoLabel;
	
	private FormLabel transpositionLabel;
	private ValueField transpositionField;
	
	private FormLabel reliefRatioLabel;
	private ValueField reliefRatioField;

	private FormLabel rainfallIntensityLabel;
	private ValueField rainfallIntensityField;

	private FormLabel minimumRainfallLabel;
	private ValueField minimumRainfallField;
	
	private FormLabel fireFactorTypeLabel;
    /**
     * Package-visible because FireFactorSync selects items on it directly. Its two entries are the
     * message strings under the US_value and Pak&Lee keys, and every branch on the fire-factor
     * type compares against those same strings.
     */
    ComboBox <String> fireFactorTypeCombo;
    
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
	 * Each of these is created together with the panel. dispose detaches and nulls each one, and
	 * apply replaces the two model observers around its writes.
	 */
	private transient BasinPanelListener modelListener = new BasinPanelListener(this, this, basin);
	private transient FireParamsObserver fireParamsObserver = new FireParamsObserver(this, basinElement);
	private transient FireParamsValidator fireParamsValidator;
	private transient GradeCurveObserver gradeCurveObserver = new GradeCurveObserver(this, basinElement.getGradeCurve());
    
	public FireParamsPanel (Subbasin element, BasinModel2 basin) {
		super(element, basin);
		this.fireParamsValidator = new FireParamsValidator(this, DataStore.getPairedDataContainer());
		// buildUi runs last, so every field initializer, basinElement included, is already set
		// when the controls are filled from the model.
		this.buildUi();
	}
	
	@Override
	public boolean needsSave(NodeType nodeType) {
		// Only basin saves are affected. All eleven editable controls are checked, including the
		// fire-factor field and the burn fields of whichever layout is hidden, so an edit left in
		// a hidden field still asks for a save.
		return nodeType.equals(NodeType.BASIN) && 
			   (this.concExponentField.isModified() ||
			    this.burnDateField.isModified() ||
			    this.burnPercentField.isModified() ||
			    this.transpositionField.isModified() ||
			    this.reliefRatioField.isModified() ||
			    this.rainfallIntensityField.isModified() ||
			    this.minimumRainfallField.isModified() ||
			    this.fireFactorField.isModified() ||
			    this.fireFactorTypeCombo.isModified() ||
			    this.flowThresholdField.isModified() ||
			    this.gradeCurveCombo.isModified());
	}
	
	@Override
	public void dispose() {
		// Superclass cleanup runs first. Each listener is then detached and nulled, so a second
		// call skips it. Setting disposed last makes the queued tasks that test it return without
		// touching the cleared model.
		super.dispose();
		if (modelListener != null) { modelListener.detach(); modelListener = null; }
	    if (fireParamsObserver != null) { fireParamsObserver.detach(); fireParamsObserver = null; }
	    if (this.fireParamsValidator != null) { this.fireParamsValidator.detach(); this.fireParamsValidator = null; }
	    if (this.gradeCurveObserver != null) { this.gradeCurveObserver.detach(); this.gradeCurveObserver = null; }
	    this.basinElement = null;
	    this.disposed = true;
	}

	@Override
	public void buildUi() {
		super.buildUi();

		// Bold version of the panel font, used for the element-name row.
		Font font = getFont();
		Font font1 = new Font(font.getName(), Font.BOLD, font.getSize());
		
		this.nameLabel3 = new JLabel(Messages.getString("Element_Name_L"));
		this.nameLabel3.setHorizontalTextPosition(SwingConstants.RIGHT);
		this.nameLabel3.setToolTipText(Messages.getString("Element_Name_TT"));
		this.nameLabel3.setFont(font1);
		this.infoLabel = new JLabel(this.basin.getName());
		this.infoLabel.setHorizontalAlignment(SwingConstants.LEADING);
		this.infoLabel.setFont(font1);
		
		// Every value field starts from the model's current value, or from empty text when the
		// model holds none, so an unset value never shows as text.
		this.transpositionLabel = new FormLabel(Messages.getString("EMSDPM_Transposition_L"), true);
		this.transpositionLabel.setToolTipText(Messages.getString("EMSDPM_Transposition_TT"));
		if (this.basinElement.getTransposition().hasValue())
			this.transpositionField = new ValueField(this.basinElement.getTransposition().toString(), DataFormats.TEXT.get());
		else
			this.transpositionField = new ValueField("", DataFormats.TEXT.get());
		
		// The caption is the message text, a space, and the units label in parentheses; for
		// example caption "Relief" with units "u" gives "Relief (u)".
		String reliefRatioLabelText = Messages.getString("EMSDPM_ReliefRatio_L").concat(" (" + this.basinElement.getReliefRatio().getUnitsLabel() + ")");
		this.reliefRatioLabel = new FormLabel(reliefRatioLabelText, true);
		this.reliefRatioLabel.setToolTipText(Messages.getString("EMSDPM_ReliefRatio_TT"));
		if (this.basinElement.getReliefRatio().hasValue())
			this.reliefRatioField = new ValueField(this.basinElement.getReliefRatio().toString(), DataFormats.TEXT.get());
		else
			this.reliefRatioField = new ValueField("", DataFormats.TEXT.get());
		
		String rainfallIntensityLabelText = Messages.getString("EMSDPM_RainfallIntensity_L").concat(" (" + this.basinElement.getRainfallIntensity().getUnitsLabel() + ")");
		this.rainfallIntensityLabel = new FormLabel(rainfallIntensityLabelText, true);
		this.rainfallIntensityLabel.setToolTipText(Messages.getString("EMSDPM_RainfallIntensity_TT"));
		if (this.basinElement.getRainfallIntensity().hasValue())
			this.rainfallIntensityField = new ValueField(this.basinElement.getRainfallIntensity().toString(), DataFormats.TEXT.get());
		else
			this.rainfallIntensityField = new ValueField("", DataFormats.TEXT.get());
		
		String minimumRainfallLabelText = Messages.getString("EMSDPM_MinimumRainfall_L").concat(" (" + this.basinElement.getMinimumRainfall().getUnitsLabel() + ")");
		this.minimumRainfallLabel = new FormLabel(minimumRainfallLabelText, true);
		this.minimumRainfallLabel.setToolTipText(Messages.getString("EMSDPM_MinimumRainfall_TT"));
		if (this.basinElement.getMinimumRainfall().hasValue())
			this.minimumRainfallField = new ValueField(this.basinElement.getMinimumRainfall().toString(), DataFormats.TEXT.get());
		else
			this.minimumRainfallField = new ValueField("", DataFormats.TEXT.get());
	
		this.fireFactorTypeLabel = new FormLabel(Messages.getString("EMSDPM_FireFactorType_L"), true);
		this.fireFactorTypeLabel.setToolTipText(Messages.getString("EMSDPM_FireFactorType_TT"));
		List <String> fireFactorTypeList = new ArrayList <String> ();
		fireFactorTypeList.add(Messages.getString("EMSDPM_FireFactor_US_value"));
		fireFactorTypeList.add(Messages.getString("EMSDPM_FireFactor_Pak&Lee"));
		// The combo gets its two entries before syncFireFactorType(true) selects the one that
		// matches the model. The listener is added only afterwards, so this first selection cannot
		// reach updateLayout before the remaining fields exist.
		this.fireFactorTypeCombo = new ComboBox <> (DataFormats.CHOICE.get());
		this.fireFactorTypeCombo.setModel(new DefaultComboBoxModel <String> (new Vector<>(fireFactorTypeList)));
		this.syncFireFactorType(true);
		this.fireFactorTypeCombo.setActionCommand("fireFactorType");
		this.fireFactorTypeCombo.addActionListener(this);
	    
	    this.fireFactorLabel = new FormLabel(Messages.getString("EMSDPM_FireFactor_L"), true);
		// The tooltip uses the user-specified text because this row appears only in the
		// user-specified layout.
		this.fireFactorLabel.setToolTipText(Messages.getString("EMSDPM_FireFactor_US_TT"));
		// The stored fire factor is shown only when the type is user-specified and a value is set.
		// Otherwise the field starts empty.
		if (this.basinElement.getFireFactorType() == DispersionMethod.USER_SPECIFIED && this.basinElement.getFireFactor().hasValue())
			this.fireFactorField = new ValueField(this.basinElement.getFireFactor().toString(), DataFormats.TEXT.get());
		else
			this.fireFactorField = new ValueField("", DataFormats.TEXT.get());
		
		// Burn captions carry no units suffix, unlike the rainfall and flow captions.
		String burnDateLabelText = Messages.getString("EMSDPM_BurnDate_L");
		String burnPercentLabelText = Messages.getString("EMSDPM_BurnPercent_L");
		
		this.burnDateLabel = new FormLabel(burnDateLabelText, true);
		this.burnDateLabel.setToolTipText(Messages.getString("EMSDPM_BurnDate_TT"));
		// The burn date is checked with isDefined rather than hasValue and is shown through
		// DataUtil.formatDate.
		if (this.basinElement.getBurnDate().isDefined())
			this.burnDateField = new ValueField(DataUtil.formatDate(this.basinElement.getBurnDate()),DataFormats.TEXT.get());
		else
			this.burnDateField = new ValueField("", DataFormats.TEXT.get());
		
		this.burnPercentLabel = new FormLabel(burnPercentLabelText, true);
		this.burnPercentLabel.setToolTipText(Messages.getString("EMSDPM_BurnPercent_TT"));
		if (this.basinElement.getPercentBurn().hasValue())
			this.burnPercentField = new ValueField(this.basinElement.getPercentBurn().toString(), DataFormats.TEXT.get());
		else
			this.burnPercentField = new ValueField("", DataFormats.TEXT.get());
		
		// The flow-threshold caption gets the same units suffix as the rainfall captions.
		String flowThresholdLabelText = Messages.getString("EMSDPM_FlowThreshold_L").concat(" (" + this.basinElement.getFlowRateThreshold().getUnitsLabel() +")");
		this.flowThresholdLabel = new FormLabel(flowThresholdLabelText,true);
		this.flowThresholdLabel.setToolTipText(Messages.getString("EMSDPM_FlowThreshold_TT"));
		if (this.basinElement.getFlowRateThreshold().hasValue())
			this.flowThresholdField = new ValueField(this.basinElement.getFlowRateThreshold().toString(), DataFormats.TEXT.get());
        else
        	this.flowThresholdField = new ValueField("", DataFormats.TEXT.get());
        	
		this.concExponentLabel = new FormLabel(Messages.getString("EMSDPM_ConcExponent_L"),true);
		this.concExponentLabel.setToolTipText(Messages.getString("EMSDPM_ConcExponent_TT"));
		if (this.basinElement.getConcExponent().hasValue())
			this.concExponentField = new ValueField(this.basinElement.getConcExponent().toString(), DataFormats.TEXT.get());
		else
			this.concExponentField = new ValueField("", DataFormats.TEXT.get());
		
		this.gradeCurveLabel = new FormLabel(Messages.getString("EMSDPM_GradeCurve_L"),false);
        this.gradeCurveLabel.setToolTipText(Messages.getString("EMSDPM_GradeCurve_TT"));
        this.gradeCurveCombo = new ComboBox<>(DataFormats.CHOICE.get());
        this.gradeCurveButton = new JButton(IconStore.getIcon("DIALOG_PairedDataChooser"));
        // The browse button is made square, matching the combo's maximum, minimum and preferred
        // heights. A combo that has never been laid out has a zero size, so the setSize call gives
        // the button a zero size until layout sets one.
        int size = (int) this.gradeCurveCombo.getMaximumSize().getHeight();
        int minSize = (int) this.gradeCurveCombo.getMinimumSize().getHeight();
        int prefSize = (int) this.gradeCurveCombo.getPreferredSize().getHeight();
        this.gradeCurveButton.setMaximumSize(new Dimension(size, size));
        this.gradeCurveButton.setMinimumSize(new Dimension(minSize, minSize));
        this.gradeCurveButton.setPreferredSize(new Dimension(prefSize, prefSize));
        int defSize = (int) this.gradeCurveCombo.getSize().getHeight();
        this.gradeCurveButton.setSize(defSize, defSize);
        this.gradeCurveButton.setToolTipText(Messages.getString("EMSDPM_GradeCurve_Button_TT"));
        // Must come after every field exists, because loadGradeCurves calls setFieldsEnabled,
        // which touches all of them. selectGradeCurve then picks the model's curve, or the none
        // entry.
        this.loadGradeCurves();
        this.selectGradeCurve(true);
        this.gradeCurveButton.setActionCommand("grade_curve_browse");
        this.gradeCurveButton.addActionListener(this);
		
		// Twelve rows by two columns fit the longer Pak&Lee layout of twelve label/field pairs;
		// the user-specified layout fills eleven. Column 0 holds the labels and gets no extra
		// width (weight 0), while column 1 takes all of it.
		TableLayout layout = new TableLayout(12, 2);	
		layout.setColumnFraction(0, .75);
		layout.setColumnFraction(1, .50);
		layout.setColumnAlignment(0, TableLayout.LABEL_COLUMN);
		layout.setColumnAlignment(1, TableLayout.FIELD_COLUMN);
		layout.setRowAlignment(0, TableLayout.ROW_DEFAULT); 
		layout.setRowAlignment(1, TableLayout.ROW_DEFAULT); 
		layout.setRowAlignment(2, TableLayout.ROW_DEFAULT); 
		layout.setRowAlignment(3, TableLayout.ROW_DEFAULT); 
		layout.setRowAlignment(4, TableLayout.ROW_DEFAULT); 
		layout.setRowAlignment(5, TableLayout.ROW_DEFAULT); 
		layout.setRowAlignment(6, TableLayout.ROW_DEFAULT); 
		layout.setRowAlignment(7, TableLayout.ROW_DEFAULT); 
		layout.setRowAlignment(8, TableLayout.ROW_DEFAULT); 
		layout.setRowAlignment(9, TableLayout.ROW_DEFAULT); 
		layout.setRowAlignment(10,TableLayout.ROW_DEFAULT);
		layout.setRowAlignment(11,TableLayout.ROW_DEFAULT);
		layout.setInsets(12, 4, 4, 4);	
		layout.setHorizontalGap(2);
		layout.setVerticalGap(4);
		layout.setCellAlignment(0, 0, TableLayout.LABEL_CELL);
		layout.setCellAlignment(1, 0, TableLayout.LABEL_CELL);
		layout.setCellAlignment(2, 0, TableLayout.LABEL_CELL);
		layout.setCellAlignment(3, 0, TableLayout.LABEL_CELL);
		layout.setCellAlignment(4, 0, TableLayout.LABEL_CELL);
		layout.setCellAlignment(5, 0, TableLayout.LABEL_CELL);
		layout.setCellAlignment(6, 0, TableLayout.LABEL_CELL);
		layout.setCellAlignment(7, 0, TableLayout.LABEL_CELL);
		layout.setCellAlignment(8, 0, TableLayout.LABEL_CELL);
		layout.setCellAlignment(9, 0, TableLayout.LABEL_CELL);
		layout.setCellAlignment(10,0, TableLayout.LABEL_CELL);
		layout.setCellAlignment(11,0, TableLayout.LABEL_CELL);
		layout.setCellFill(0, 0, TableLayout.LABEL_CELL);
		layout.setColumnWeight(0, 0.0);
		layout.setColumnWeight(1, 1.0);
		setLayout(layout); 
		// updateLayout(true) adds the rows for the selected type, so it has to follow
		// syncFireFactorType. setFieldsEnabled(true) then applies the permission state at once.
		this.updateLayout(true);
		this.setFieldsEnabled(true);
	}
	
	/**
	 * With repackage set, swaps in the rows for the current type. Without it, the method only
	 * revalidates and repaints.
	 */
	public void updateLayout(boolean repackage) {
		String selectedItem;
		
		if (repackage) {
			// Removes every component from index 11 on and then appends the rows again, leaving
			// the first eleven in place. If the selection matches neither type string, no rows are
			// added back.
			while (getComponentCount() > 11)
				remove(11);
			selectedItem = String.valueOf(this.fireFactorTypeCombo.getSelectedItem());
			// The two layouts match except right after the type combo: here a single fire-factor
			// row, for Pak&Lee burn date and burn percent rows.
			if (selectedItem.equals(Messages.getString("EMSDPM_FireFactor_US_value"))) {
				add(this.nameLabel);
			    add(this.nameValueLabel);
			    add(this.nameLabel3);
				add(this.infoLabel);
			    add(this.transpositionLabel);
			    add(this.transpositionField);
				add(this.reliefRatioLabel);
			    add(this.reliefRatioField);
			    add(this.rainfallIntensityLabel);
			    add(this.rainfallIntensityField);
			    add(this.minimumRainfallLabel);
			    add(this.minimumRainfallField);
			    add(this.fireFactorTypeLabel);
			    add(this.fireFactorTypeCombo);
			    add(this.fireFactorLabel);
			    add(this.fireFactorField);
			    add(this.flowThresholdLabel);
			    add(this.flowThresholdField);
			    add(this.concExponentLabel);
			    add(this.concExponentField);
				add(this.gradeCurveLabel);
				add(this.gradeCurveCombo);
			} else if (selectedItem.compareTo(Messages.getString("EMSDPM_FireFactor_Pak&Lee")) == 0) {
				add(this.nameLabel);
			    add(this.nameValueLabel);
			    add(this.nameLabel3);
				add(this.infoLabel);
			    add(this.transpositionLabel);
			    add(this.transpositionField);
				add(this.reliefRatioLabel);
			    add(this.reliefRatioField);
			    add(this.rainfallIntensityLabel);
			    add(this.rainfallIntensityField);
			    add(this.minimumRainfallLabel);
			    add(this.minimumRainfallField);
			    add(this.fireFactorTypeLabel);
			    add(this.fireFactorTypeCombo);
				add(this.burnDateLabel);
			    add(this.burnDateField);
				add(this.burnPercentLabel);
			    add(this.burnPercentField);
			    add(this.flowThresholdLabel);
			    add(this.flowThresholdField);
			    add(this.concExponentLabel);
			    add(this.concExponentField);
				add(this.gradeCurveLabel);
				add(this.gradeCurveCombo);
			}
		}
	    
		// Runs even when repackage is false; reload uses that to refresh the display without
		// swapping rows.
		revalidate();
		repaint();
	}

	public void setFieldsEnabled(boolean flag) {
	    // Permission is read once here, before any deferral. The flag only sets the timing: true
	    // applies the state now, false posts the same decisions to the event thread. In both paths
	    // the enabled state depends on savePermitted alone.
	    boolean isPermitted = this.element.savePermitted();
	    if (flag) {
	      if (isPermitted) {
	    	this.transpositionField.setEnabled(true);
	    	this.reliefRatioField.setEnabled(true);
	    	this.rainfallIntensityField.setEnabled(true);
	    	this.minimumRainfallField.setEnabled(true);
	    	this.fireFactorTypeCombo.setEnabled(true);
	    	this.fireFactorField.setEnabled(true);
	    	this.burnDateField.setEnabled(true);
	    	this.burnPercentField.setEnabled(true);
	    	this.flowThresholdField.setEnabled(true);
	    	this.concExponentField.setEnabled(true);
	        // Models built in this class put the none entry first, so fewer than two items means
	        // no table is listed. With zero tables, for example, the size is 1 and both the combo
	        // and the button are disabled.
	        if (this.gradeCurveCombo.getModel().getSize() < 2) {
	        	this.gradeCurveCombo.setEnabled(false);
	        	this.gradeCurveButton.setEnabled(false);
	        } else {
	        	this.gradeCurveCombo.setEnabled(true);
	        	this.gradeCurveButton.setEnabled(true);
	        }
	      } else {
	    	  this.transpositionField.setEnabled(false);
	    	  this.reliefRatioField.setEnabled(false);
	    	  this.rainfallIntensityField.setEnabled(false);
	    	  this.minimumRainfallField.setEnabled(false);
	    	  this.fireFactorTypeCombo.setEnabled(false);
	    	  this.fireFactorField.setEnabled(false);
	    	  this.burnDateField.setEnabled(false);
	    	  this.burnPercentField.setEnabled(false);
	    	  this.flowThresholdField.setEnabled(false);
	    	  this.concExponentField.setEnabled(false);
	    	  this.gradeCurveCombo.setEnabled(false);
	    	  this.gradeCurveButton.setEnabled(false);
	      }
	    }
	    else {
	      // Same decisions as the branch above, run later on the event thread with the permission
	      // value captured earlier.
	      SwingUtilities.invokeLater(()-> {		
	    	  if (isPermitted) {
	    		this.transpositionField.setEnabled(true);
		    	this.reliefRatioField.setEnabled(true);
		    	this.rainfallIntensityField.setEnabled(true);
		    	this.minimumRainfallField.setEnabled(true);
		    	this.fireFactorTypeCombo.setEnabled(true);
		    	this.fireFactorField.setEnabled(true);
		    	this.burnDateField.setEnabled(true);
		    	this.burnPercentField.setEnabled(true);
		    	this.flowThresholdField.setEnabled(true);
		    	this.concExponentField.setEnabled(true);
		        if (this.gradeCurveCombo.getModel().getSize() < 2) {
		        	this.gradeCurveCombo.setEnabled(false);
		        	this.gradeCurveButton.setEnabled(false);
		        } else {
		        	this.gradeCurveCombo.setEnabled(true);
		        	this.gradeCurveButton.setEnabled(true);
		        }
	    	  } else {
		    	  this.transpositionField.setEnabled(false);
		    	  this.reliefRatioField.setEnabled(false);
		    	  this.rainfallIntensityField.setEnabled(false);
		    	  this.minimumRainfallField.setEnabled(false);
		    	  this.fireFactorTypeCombo.setEnabled(false);
		    	  this.fireFactorField.setEnabled(false);
		    	  this.burnDateField.setEnabled(false);
		    	  this.burnPercentField.setEnabled(false);
		    	  this.flowThresholdField.setEnabled(false);
		    	  this.concExponentField.setEnabled(false);
		    	  this.gradeCurveCombo.setEnabled(false);
		    	  this.gradeCurveButton.setEnabled(false);
	    	  }
	      });
	    }
	}

	@Override
	public void updateName(final String strName) {
		// Runs on the event thread; the disposed check stops a late call from writing to a
		// disposed panel.
		SwingUtilities.invokeLater(()-> {
			if (this.disposed) return;
			this.infoLabel.setText(strName);
		});
	}
	
	final void refreshTransposition() {
		// The model is read on the calling thread, and only the resulting string is handed to the
		// event thread; an unset value clears the field. The refresh methods below follow the same
		// pattern, one field each.
		String dateStr = "";
		if (this.basinElement.getTransposition().hasValue())
			dateStr = this.basinElement.getTransposition().toString();
		final String newTransposition = dateStr;
		SwingUtilities.invokeLater(()-> {
			if (this.disposed) return;
			this.transpositionField.setValue(newTransposition);
		});
	}
	
	final void refreshReliefRatio() {
		String rrStr = "";
		if (this.basinElement.getReliefRatio().hasValue())
			rrStr = this.basinElement.getReliefRatio().toString();
		final String newRR = rrStr;
		SwingUtilities.invokeLater(()-> {
			if (this.disposed) return;
			this.reliefRatioField.setValue(newRR);
		});
	}
	
	final void refreshRainfallIntensity() {
		String rfStr = "";
		if (this.basinElement.getRainfallIntensity().hasValue())
			rfStr = this.basinElement.getRainfallIntensity().toString();
		final String newRF = rfStr;
		SwingUtilities.invokeLater(()-> {
			if (this.disposed) return;
			this.rainfallIntensityField.setValue(newRF);
		});
	}
	
	final void refreshMinimumRainfall() {
		String minRainfallStr = "";
		if (this.basinElement.getMinimumRainfall().hasValue())
			minRainfallStr = this.basinElement.getMinimumRainfall().toString();
		final String newMinRainfall = minRainfallStr;
		SwingUtilities.invokeLater(()-> {
			if (this.disposed) return;
			this.minimumRainfallField.setValue(newMinRainfall);
		});
	}
	
	final void refreshUserFireFactor() {
		// Fills the field whatever the current type, unlike buildUi, which leaves it empty unless
		// the type is user-specified.
		String userFireFactorStr = "";
		if (this.basinElement.getFireFactor().hasValue())
			userFireFactorStr = this.basinElement.getFireFactor().toString();
		final String strUserFireFactor = userFireFactorStr;
		SwingUtilities.invokeLater(()-> {
			if (this.disposed) return;
			this.fireFactorField.setValue(strUserFireFactor);
		});
	}
	
	void refreshBurnPercent() {
		String burnPercentStr = "";
		if (this.basinElement.getPercentBurn().hasValue())
			burnPercentStr = this.basinElement.getPercentBurn().toString();
		
		final String newBurnPercent = burnPercentStr;
		SwingUtilities.invokeLater(()-> {
			if (this.disposed) return;
			this.burnPercentField.setValue(newBurnPercent);
		});
	}
	
	final void refreshFlowThreshold() {
		String flowTrStr = "";
		if (this.basinElement.getFlowRateThreshold().hasValue())
			flowTrStr = this.basinElement.getFlowRateThreshold().toString();
		final String newFlowTr = flowTrStr;
		SwingUtilities.invokeLater(()-> {
			if (this.disposed)return;
			this.flowThresholdField.setValue(newFlowTr);
		});
	}
	
	final void refreshConcExponent() {
		String concExpoentStr = "";
		if(this.basinElement.getConcExponent().hasValue())
			concExpoentStr = this.basinElement.getConcExponent().toString();
		final String newConcExponent = concExpoentStr;
		SwingUtilities.invokeLater(()-> {
			if (this.disposed) return;
			this.concExponentField.setValue(newConcExponent);
		});
	}
	
	@Override
	public void reload() {
		// Each refresh and both selection syncs queue their writes through invokeLater, so those
		// writes land in this order after the current event. updateLayout(false) runs at once,
		// before them, and neither swaps rows nor reads the model.
		refreshTransposition();
		refreshReliefRatio();
		refreshRainfallIntensity();
		refreshMinimumRainfall();
		this.syncFireFactorType(false);
		refreshUserFireFactor();
		refreshBurnPercent();
		refreshFlowThreshold();
		refreshConcExponent();
		this.selectGradeCurve(false);
		this.updateLayout(false);
	}
	
	protected void reloadGradeCurves() {
		// Rebuilds the grade-curve list from the data store on the event thread. It keeps the
		// user's current selection and the original value that the modified check compares
		// against.
		SwingUtilities.invokeLater(()-> {
			if (this.disposed) return;
			// Both values are captured before setModel replaces the model and its selection.
			String selection = (String) this.gradeCurveCombo.getSelectedItem();
			String oldSelection = this.gradeCurveCombo.getOriginalValue();
			List<PairedData> data = DataStore.getPairedDataContainer().listElements(PairedDataType.DIAMETER_PERCENT_TABLE);
			List<String> dataList = new ArrayList<String>(data.size());
			for(PairedData pd : data)
				dataList.add(pd.getPatternName());
			// Names are sorted with the shared name comparator, and the none entry is inserted at
			// index 0 after sorting so it always stays first.
			dataList.sort(DataUtil.nameComparator());
			dataList.add(0, Messages.getString("EMSDPM_GradeCurve_None"));
			this.gradeCurveCombo.setModel(new DefaultComboBoxModel<String>(new Vector<>(dataList)));
			// An empty or missing selection resets to none and marks none as original. A selection
			// the combo reports as null after reselecting also falls back to none.
			if (selection != null && selection.length() > 0) {
				this.gradeCurveCombo.setSelectedItem(selection);
				if (this.gradeCurveCombo.getSelectedItem() == null) {
					this.gradeCurveCombo.setSelectedItem(Messages.getString("EMSDPM_GradeCurve_None"));
					this.gradeCurveCombo.setOriginalValue(Messages.getString("EMSDPM_GradeCurve_None"));
				}
			} else {
				this.gradeCurveCombo.setSelectedItem(Messages.getString("EMSDPM_GradeCurve_None"));
				this.gradeCurveCombo.setOriginalValue(Messages.getString("EMSDPM_GradeCurve_None"));
			}
			// A non-empty earlier original value overrides the none written above. For example,
			// original "A" and selection "B" stay "A" and "B" if "B" is still listed, so an
			// unapplied choice still counts as modified.
			if (oldSelection!=null && oldSelection.length() > 0)
				this.gradeCurveCombo.setOriginalValue(oldSelection);
			// The enabled state depends only on whether any table is listed beyond the none entry.
			if (this.gradeCurveCombo.getModel().getSize() < 2) {
				this.gradeCurveCombo.setEnabled(false);
				this.gradeCurveButton.setEnabled(false);
			} else {
				this.gradeCurveCombo.setEnabled(true);
				this.gradeCurveButton.setEnabled(true);
			}
		});
	}
	
	/**
	 * Builds the same sorted list synchronously, as buildUi needs, without keeping any prior
	 * selection. A NullPointerException during the build is logged at SEVERE instead of
	 * propagating, so buildUi continues; if it is thrown before setModel, the combo keeps its
	 * earlier model.
	 */
	protected void loadGradeCurves() {
		try {
            List<PairedData> list = DataStore.getPairedDataContainer().listElements(PairedDataType.DIAMETER_PERCENT_TABLE);
            List<String> list2 = new ArrayList<>(list.size());
            for (PairedData pd : list) {
                list2.add(pd.getPatternName());
            }
            list2.sort(DataUtil.nameComparator());
            list2.add(0, Messages.getString("EMSDPM_GradeCurve_None"));
            this.gradeCurveCombo.setModel(new DefaultComboBoxModel<>(new Vector<>(list2)));
            // Re-applies the enable rules now that the combo's item count is known.
            this.setFieldsEnabled(true);
          } catch (NullPointerException e) {
            logger.log(Level.SEVERE, e, e::getMessage);
          }
	}
	   	
	/**
	 * With immediate set, selects on the calling thread, as buildUi needs. Otherwise the curve
	 * name is read now and the selection is posted to the event thread.
	 */
	protected void selectGradeCurve(boolean immediate) {
	    if (immediate) {
	      String name = this.basinElement.getGradeCurve().getCurveName();
	      if (name != null && name.length() > 0) {
	        this.gradeCurveCombo.setSelectedItem(name);
	        this.gradeCurveCombo.setOriginalValue(name);
	        // If the combo does not end up on the name, for instance because that table is not in
	        // its list, none is selected and marked original. For example, model name "C" with
	        // only "A" and "B" listed ends on none.
	        if (!name.equals(this.gradeCurveCombo.getSelectedItem())) {
	        	this.gradeCurveCombo.setSelectedItem(Messages.getString("EMSDPM_GradeCurve_None"));
	        	this.gradeCurveCombo.setOriginalValue(Messages.getString("EMSDPM_GradeCurve_None"));
	        }
	      } else {
	        this.gradeCurveCombo.setSelectedItem(Messages.getString("EMSDPM_GradeCurve_None"));
	        this.gradeCurveCombo.setOriginalValue(Messages.getString("EMSDPM_GradeCurve_None"));
	      }
	    } else {
	      final String final_name = this.basinElement.getGradeCurve().getCurveName();
	      SwingUtilities.invokeLater( () -> {
	    	  if (this.disposed) return;
	    	  if (final_name != null && final_name.length() > 0) {
		          this.gradeCurveCombo.setSelectedItem(final_name);
		          this.gradeCurveCombo.setOriginalValue(final_name);
		          if (!final_name.equals(this.gradeCurveCombo.getSelectedItem())) {
		        	  this.gradeCurveCombo.setSelectedItem(Messages.getString("EMSDPM_GradeCurve_None"));
		        	  this.gradeCurveCombo.setOriginalValue(Messages.getString("EMSDPM_GradeCurve_None"));
		          }
		        } else {
		        	this.gradeCurveCombo.setSelectedItem(Messages.getString("EMSDPM_GradeCurve_None"));
		        	this.gradeCurveCombo.setOriginalValue(Messages.getString("EMSDPM_GradeCurve_None"));
		        }
	      });
	    }
	}

	@Override
	public boolean apply() {
		// The model observers are detached before the setters write to the model, and new ones on
		// the same model are created at the end whether or not a setter failed.
		if (this.fireParamsObserver != null) {this.fireParamsObserver.detach(); this.fireParamsObserver = null;}
		if (this.gradeCurveObserver != null) {this.gradeCurveObserver.detach(); this.gradeCurveObserver = null;}
		
		int transpositionResult = 0;
		int reliefRatioResult = 0;
		int rainfallIntensityResult = 0;
		int minimumRainfallResult = 0;
		int fireFactorResult = 0;
		int flowTresholdResult = 0;
		int concExponentResult = 0;
		int burnDateResult = 0;
		int burnPercentResult = 0;
		boolean rtnValue = true;
		
		// Only the chosen type's fields are written: user-specified stores the fire factor,
		// Pak&Lee stores burn date and burn percent, and the other type's fields are not stored. A
		// selection that matches neither writes nothing, so apply returns true.
		String selection = String.valueOf(this.fireFactorTypeCombo.getSelectedItem());
		if (selection.equals(Messages.getString("EMSDPM_FireFactor_US_value"))) {
			this.fireFactorTypeCombo.setForeground(new JLabel().getForeground());
			this.basinElement.setFireFactorType(DispersionMethod.USER_SPECIFIED);
			// Every setter runs even after an earlier one fails, and each result is kept for the
			// check at the end.
			transpositionResult = this.basinElement.setTransposition(this.transpositionField.getText());
			reliefRatioResult = this.basinElement.setReliefRatio(this.reliefRatioField.getText());
			rainfallIntensityResult = this.basinElement.setRainfallIntensity(this.rainfallIntensityField.getText());
			minimumRainfallResult = this.basinElement.setMinimumRainfall(this.minimumRainfallField.getText());
			fireFactorResult = this.basinElement.setFireFactor(this.fireFactorField.getText());
			flowTresholdResult = this.basinElement.setFlowRateThreshold(this.flowThresholdField.getText());
			concExponentResult = this.basinElement.setConcExponent(this.concExponentField.getText());
			String gc = String.valueOf(this.gradeCurveCombo.getSelectedItem());
			// The none entry is stored as an empty curve name, which selectGradeCurve reads back
			// as none.
			if (gc.equals(Messages.getString("EMSDPM_GradeCurve_None")))
				this.basinElement.getGradeCurve().setCurveName("");
			else
				this.basinElement.getGradeCurve().setCurveName(gc);
		} else if (selection.equals(Messages.getString("EMSDPM_FireFactor_Pak&Lee"))) {
			this.fireFactorTypeCombo.setForeground(new JLabel().getForeground());
			this.burnDateField.setValue(burnDateField.getText());
			this.basinElement.setFireFactorType(DispersionMethod.PAK_LEE);
			transpositionResult = this.basinElement.setTransposition(this.transpositionField.getText());
			reliefRatioResult = this.basinElement.setReliefRatio(this.reliefRatioField.getText());
			rainfallIntensityResult = this.basinElement.setRainfallIntensity(this.rainfallIntensityField.getText());
			minimumRainfallResult = this.basinElement.setMinimumRainfall(this.minimumRainfallField.getText());
			burnDateResult = this.basinElement.setBurnDate(this.burnDateField.getText());
			burnPercentResult = this.basinElement.setPercentBurn(this.burnPercentField.getText());
			flowTresholdResult = this.basinElement.setFlowRateThreshold(this.flowThresholdField.getText());
			concExponentResult = this.basinElement.setConcExponent(this.concExponentField.getText());
			String gc = String.valueOf(this.gradeCurveCombo.getSelectedItem());
			if (gc.equals(Messages.getString("EMSDPM_GradeCurve_None")))
				this.basinElement.getGradeCurve().setCurveName("");
			else
				this.basinElement.getGradeCurve().setCurveName(gc);
		}
		
		this.fireParamsObserver = new FireParamsObserver(this, this.basinElement);
		this.gradeCurveObserver = new GradeCurveObserver(this, this.basinElement.getGradeCurve());
		// Any non-zero result counts as a failure. For example, a relief-ratio result of 1 with
		// all others 0 makes rtnValue true, so apply returns false. Results for the type not
		// chosen stay at their starting 0.
		rtnValue = (transpositionResult != 0 || reliefRatioResult != 0 || 
					rainfallIntensityResult != 0 || minimumRainfallResult != 0 || 
					fireFactorResult != 0 || burnDateResult != 0 || flowTresholdResult != 0 || 
					concExponentResult != 0 || burnPercentResult != 0);
		return !rtnValue;
	}
	
	/**
	 * Immediate mode selects on the calling thread, as buildUi needs. Otherwise FireFactorSync
	 * does the same work later on the event thread. A type that matches neither constant leaves
	 * the combo unchanged.
	 */
	void syncFireFactorType(boolean isImmediate) {
	    if (isImmediate) {
	      if (this.basinElement.getFireFactorType().equals(DispersionMethod.USER_SPECIFIED)) {
	    	  this.fireFactorTypeCombo.setSelectedItem(Messages.getString("EMSDPM_FireFactor_US_value"));
	    	  this.fireFactorTypeCombo.setOriginalValue(Messages.getString("EMSDPM_FireFactor_US_value"));
	      } else if (this.basinElement.getFireFactorType().equals(DispersionMethod.PAK_LEE)) {
	    	  this.fireFactorTypeCombo.setSelectedItem(Messages.getString("EMSDPM_FireFactor_Pak&Lee"));
	    	  this.fireFactorTypeCombo.setOriginalValue(Messages.getString("EMSDPM_FireFactor_Pak&Lee"));
	      }
	    } else
	      SwingUtilities.invokeLater(new FireFactorSync(this));
	}

	@Override
	public void actionPerformed(ActionEvent event) {
        String command = event.getActionCommand();
        // A change of fire-factor type rebuilds the rows so the fire-factor row or the burn rows
        // appear. Both command checks run, so a command that matches neither does nothing.
        if (command.compareTo("fireFactorType") == 0) {
          this.updateLayout(true);
        }
        if (command.compareTo("grade_curve_browse") == 0) {
            int i;
            // Maps the name of every listed table to its description, starting at index 1 to skip
            // the none entry. The TreeMap keeps the entries in name-comparator order for the
            // chooser.
            TreeMap gradeCurves = new TreeMap<>(DataUtil.nameComparator());
            for (i = 1; i < this.gradeCurveCombo.getModel().getSize(); i++) {
              String item = this.gradeCurveCombo.getModel().getElementAt(i);
              DataObserver pdobs = DataStore.getObserver(item, PairedDataType.DIAMETER_PERCENT_TABLE);
              if (item != null) {
            	gradeCurves.put(pdobs.getName(), pdobs.getDescription());
              }
            }
            PairedDataChooser cd = null;
            // The dialog owner is found by walking up the container tree. If the ancestor four
            // levels up is an ExplorerPanel, the main frame is used; if it is another JPanel, the
            // container three levels above that is cast to a Frame. Any other ancestor leaves cd
            // null, and no dialog opens.
            Component p = this.getParent().getParent().getParent().getParent();
            if (p instanceof ExplorerPanel) {
            	// The chooser gets the combo itself along with the map and the table type.
            	cd = new PairedDataChooser(Hms.hmsFrame(), ChooserDialog.SELECT, this.gradeCurveCombo, gradeCurves, PairedDataType.DIAMETER_PERCENT_TABLE);
            } else if (p instanceof JPanel) {
            	Frame fr = (Frame) p.getParent().getParent().getParent();
            	cd = new PairedDataChooser(fr, ChooserDialog.SELECT, this.gradeCurveCombo, gradeCurves, PairedDataType.DIAMETER_PERCENT_TABLE);
            }
            if (cd != null) cd.open();
        }
    }
}
