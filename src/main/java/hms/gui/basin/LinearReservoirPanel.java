package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.TriState;
import hms.model.ModelParameter;
import hms.model.basin.BasinModel2;
import hms.model.basin.ComponentEventAdapter;
import hms.model.basin.Subbasin;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.recession.BaseflowParameters;
import hms.model.basin.recession.LinearReservoirMethod;
import hms.model.basin.recession.RecessionHost;
import hms.model.basin.transform.TransformMethod;
import hms.model.data.DataFormats;
import hms.model.data.DataUtil;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.SpinnerEditorWidget;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Collections;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The main panel for linear reservoir properties.
 * 
 */
public class LinearReservoirPanel extends BasinEditorBase implements ActionListener, ChangeListener
{

	/**
	 * The linear reservoir object to be modified.
	 */
	protected RecessionHost element;

	/**
	 * A label that shows the name of the element.
	 */
	protected JLabel elementName;

	/**
	 * Widget for number of layers in the element.
	 */
	protected SpinnerEditorWidget layerCount;

	/**
	 * Widget for the type of initial value (flow per area or flow).
	 */
	protected ComboBox<String> initialTypeBox;

	/**
	 * Widget for layer 1 type (baseflow or interflow).
	 */
	protected ComboBox<String> layer1TypeBox;

	/**
	 * Label for layer 1 type widget.
	 */
	protected FormLabel layer1TypeLabel;

	/**
	 * Text widget for the layer 1 initial flow or flow per area.
	 */
	protected ValueField layer1Initial;

	/**
	 * Label for the layer 1 initial value.
	 */
	protected FormLabel layer1InitialLabel;

	/**
	 * Text widget for the layer 1 fraction.
	 */
	protected ValueField layer1Fraction;

	/**
	 * Label of the layer 1 fraction.
	 */
	protected FormLabel layer1FractionLabel;

	/**
	 * Text widget for the layer 1 coefficient.
	 */
	protected ValueField layer1Coefficient;

	/**
	 * Label for the layer 1 coefficient widget.
	 */
	protected FormLabel layer1CoefficientLabel;

	/**
	 * Spinner for the layer 1 number of steps.
	 */
	protected SpinnerEditorWidget layer1Steps;

	/**
	 * Label for the layer 1 number of steps.
	 */
	protected FormLabel layer1StepsLabel;

	/**
	 * Widget for layer 2 type (baseflow or interflow).
	 */
	protected ComboBox<String> layer2TypeBox;

	/**
	 * Label for layer 2 type widget.
	 */
	protected FormLabel layer2TypeLabel;

	/**
	 * Text widget for the layer 2 initial flow or flow per area.
	 */
	protected ValueField layer2Initial;

	/**
	 * Label for the layer 2 initial value.
	 */
	protected FormLabel layer2InitialLabel;

	/**
	 * Text widget for the layer 2 fraction.
	 */
	protected ValueField layer2Fraction;

	/**
	 * Label of the layer 2 fraction.
	 */
	protected FormLabel layer2FractionLabel;

	/**
	 * Text widget for the layer 2 coefficient.
	 */
	protected ValueField layer2Coefficient;

	/**
	 * Label for the layer 2 coefficient widget.
	 */
	protected FormLabel layer2CoefficientLabel;

	/**
	 * Spinner for the layer 2 number of steps.
	 */
	protected SpinnerEditorWidget layer2Steps;

	/**
	 * Label for the layer 2 number of steps.
	 */
	protected FormLabel layer2StepsLabel;

	/**
	 * Widget for layer 3 type (baseflow or interflow).
	 */
	protected ComboBox<String> layer3TypeBox;

	/**
	 * Label for layer 3 type widget.
	 */
	protected FormLabel layer3TypeLabel;

	/**
	 * Text widget for the layer 3 initial flow or flow per area.
	 */
	protected ValueField layer3Initial;

	/**
	 * Label for the layer 3 initial value.
	 */
	protected FormLabel layer3InitialLabel;

	/**
	 * Text widget for the layer 3 fraction.
	 */
	protected ValueField layer3Fraction;

	/**
	 * Label of the layer 3 fraction.
	 */
	protected FormLabel layer3FractionLabel;

	/**
	 * Text widget for the layer 3 coefficient.
	 */
	protected ValueField layer3Coefficient;

	/**
	 * Label for the layer 3 coefficient widget.
	 */
	protected FormLabel layer3CoefficientLabel;

	/**
	 * Spinner for the layer 3 number of steps.
	 */
	protected SpinnerEditorWidget layer3Steps;

	/**
	 * Label for the layer 3 number of steps.
	 */
	protected FormLabel layer3StepsLabel;

	/**
	 * Presentation adapter.
	 */
	private ElementAdapter presenter = new ElementAdapter(this, this, subbasin);

	/**
	 * Listener on the element; removed while edits are applied.
	 */
	LayerRunListener modelObserver;

	/**
	 * To respond to changes in element state.
	 */
	private ComponentEventAdapter eventAdapter;

	/**
	 * Constructor.
	 * @param subbasin The subbasin object being opened for editing.
	 * @param basinModel The basin model containing the subbasin.
	 */
	public LinearReservoirPanel(Subbasin subbasin, BasinModel2 basinModel)
	{
		super(subbasin, basinModel);
		// The baseflow object is used as the RecessionHost only for the linear reservoir and MESH
		// linear reservoir interflow methods.
		BaseflowMethod baseMethod = this.subbasin.getBaseflow().getMethodType();
		if (baseMethod.equals(BaseflowMethod.LINEAR_RESERVOIR)
				|| baseMethod.equals(BaseflowMethod.MESH_LINEAR_RESERVOIR_INTERFLOW))
			this.element = (RecessionHost) this.subbasin.getBaseflow();
		this.modelObserver = new LayerRunListener(this, this.element);
		this.eventAdapter = new LayerChangeListener(this, this.subbasin);
		// buildUi runs last because it reads the element and the layer count from it.
		this.buildUi();
	}

	/**
	 * Checks whether any of the panel's fields have been modified.
	 */
	@Override
	public boolean needsSave(NodeType nt)
	{
		// Only the basin node type is checked. All layer fields are compared, including those of
		// layers hidden by the current count.
		if (nt.equals(NodeType.BASIN))
		{
			// has any field of this panel been changed?
			if (layerCount.isModified() || initialTypeBox.isModified() || layer1TypeBox.isModified()
					|| layer1Initial.isModified() || layer1Fraction.isModified()
					|| layer1Coefficient.isModified() || layer1Steps.isModified()
					|| layer2TypeBox.isModified() || layer2Initial.isModified()
					|| layer2Fraction.isModified() || layer2Coefficient.isModified()
					|| layer2Steps.isModified() || layer3TypeBox.isModified()
					|| layer3Initial.isModified() || layer3Fraction.isModified()
					|| layer3Coefficient.isModified() || layer3Steps.isModified())
				return true;
		}
		return false;
	}

	/**
	 * Disposes of the panel contents.  The parent container should remove the panel after calling
	 * this function. 
	 */
	@Override
	public void dispose()
	{
		// Each listener is disposed once and its field cleared, so a repeated call skips it.
		super.dispose();
		// remove the listeners
		if (this.presenter != null)
		{
			this.presenter.dispose();
			this.presenter = null;
		}
		if (this.modelObserver != null)
		{
			this.modelObserver.detach();
			this.modelObserver = null;
		}
		if (this.eventAdapter != null)
		{
			this.eventAdapter.dispose();
			this.eventAdapter = null;
		}
		this.element = null;
		this.disposed = true;
	}

	/**
	 * Called during object initialization to layout the graphical elements.  Overrides the method
	 * of the base class.
	 */
	@Override
	public void buildUi()
	{
		super.buildUi();

		// build component UI objects
		Font font = this.getFont();
		Font labelFont = new Font(font.getName(), Font.BOLD, font.getSize());
		JLabel label = new JLabel(Messages.getText("Element_Name_L")); //$NON-NLS-1$
		label.setHorizontalTextPosition(SwingConstants.RIGHT);
		label.setToolTipText(Messages.getText("Element_Name_TT")); //$NON-NLS-1$
		label.setFont(labelFont);
		// get the name from the element
		this.elementName = new JLabel(this.subbasin.getName());
		this.elementName.setHorizontalAlignment(SwingConstants.LEADING);
		this.elementName.setFont(labelFont);

		// setup the number of layers widget
		FormLabel layerCnt = new FormLabel(Messages.getText("BLR_NumberLayers_L"), false); //$NON-NLS-1$
		layerCnt.setToolTipText(Messages.getText("BLR_NumberLayers_TT")); //$NON-NLS-1$
		this.layerCount = new SpinnerEditorWidget(new SpinnerNumberModel(1, 1, 3, 1));
		// The spinner allows one to three layers and starts at the element's count.
		int currCnt = this.element.getCount();
		this.layerCount.setValue(currCnt);
		this.layerCount.setInitialValue(currCnt);
		this.layerCount.addChangeListener(this);

		// The type lists are sorted with the collator, so item order depends on the locale. Items
		// in this class are always selected by their text, never by index.
		this.layer1TypeBox = new ComboBox<String>(DataFormats.DateFormat.getFormat());
		Vector list = new Vector();
		list.add(Messages.getText("BLR_LayerType_Baseflow_L")); //$NON-NLS-1$
		list.add(Messages.getText("BLR_LayerType_Interflow_L")); //$NON-NLS-1$
		Collections.sort(list, DataUtil.getCollator());
		this.layer1TypeBox.setModel(new DefaultComboBoxModel<String>(list));
		// updateLayerType needs the layer count spinner built above. It returns for layers beyond
		// the count, so those boxes keep the first sorted item.
		this.updateLayerType(1, true);
		this.layer1TypeBox.setActionCommand("layer1_type"); //$NON-NLS-1$
		this.layer1TypeBox.addActionListener(this);
		this.layer1TypeLabel = new FormLabel(Messages.getText("BLR_Layer1Type"), true); //$NON-NLS-1$

		this.layer2TypeBox = new ComboBox<String>(DataFormats.DateFormat.getFormat());
		this.layer2TypeBox.setModel(new DefaultComboBoxModel<String>(list));
		this.updateLayerType(2, true);
		this.layer2TypeBox.setActionCommand("layer2_type"); //$NON-NLS-1$
		this.layer2TypeBox.addActionListener(this);
		this.layer2TypeLabel = new FormLabel(Messages.getText("BLR_Layer2Type"), true); //$NON-NLS-1$

		this.layer3TypeBox = new ComboBox<String>(DataFormats.DateFormat.getFormat());
		this.layer3TypeBox.setModel(new DefaultComboBoxModel<String>(list));
		this.updateLayerType(3, true);
		this.layer3TypeBox.setActionCommand("layer3_type"); //$NON-NLS-1$
		this.layer3TypeBox.addActionListener(this);
		this.layer3TypeLabel = new FormLabel(Messages.getText("BLR_Layer3Type"), true); //$NON-NLS-1$

		// setup the initial type widget
		FormLabel initTypeLabel = new FormLabel(Messages.getText("BLR_InitialType_L")); //$NON-NLS-1$
		initTypeLabel.setToolTipText(Messages.getText("BLR_InitialType_TT")); //$NON-NLS-1$
		this.initialTypeBox = new ComboBox<String>(DataFormats.DateFormat.getFormat());
		// A new Vector is made here instead of clearing the old one, because DefaultComboBoxModel
		// keeps the Vector it is given. The three layer type boxes share that one list, so
		// clearing it would empty all three.
		list = new Vector();
		list.add(Messages.getText("BLR_InitialType_FlowPerArea_L")); //$NON-NLS-1$
		list.add(Messages.getText("BLR_InitialType_Flow_L")); //$NON-NLS-1$
		Collections.sort(list, DataUtil.getCollator());
		this.initialTypeBox.setModel(new DefaultComboBoxModel<String>(list));
		// The selection is set before this panel becomes the action listener, so actionPerformed
		// does not run now. It would reach the initial-value labels and fields, which are only
		// created further down.
		this.updateInitialType(true);
		this.initialTypeBox.setActionCommand("initial_type"); //$NON-NLS-1$
		this.initialTypeBox.addActionListener(this);

		// setup the initial layer widgets
		this.layer1Initial = new ValueField("", DataFormats.DateTextFilter.getFormat()); //$NON-NLS-1$
		this.layer2Initial = new ValueField("", DataFormats.DateTextFilter.getFormat()); //$NON-NLS-1$
		this.layer3Initial = new ValueField("", DataFormats.DateTextFilter.getFormat()); //$NON-NLS-1$
		int layerCount = this.getLayerCount();
		String initType = this.getInitialType();
		// The unit in the labels follows the initial type that updateInitialType selected above.
		if (initType.compareTo(Messages.getText("BLR_InitialType_FlowPerArea_L")) == 0) //$NON-NLS-1$
		{
			ModelParameter param = (ModelParameter) LinearReservoirMethod.getParameter(
					"GW-1 Initial Flow/Area Ratio", this.subbasin.getUnitSystem()); //$NON-NLS-1$
			StringBuilder paramUnit = new StringBuilder(" ("); //$NON-NLS-1$
			if (this.subbasin.getUnitSystem() == 2)
				paramUnit.append(param.getParams().getOptions());
			else
				paramUnit.append(param.getParams().getAlternateUnits());
			paramUnit.append(")"); //$NON-NLS-1$
			this.layer1InitialLabel = new FormLabel(
					Messages.getText("BLR_Layer1Initial_L") + paramUnit.toString(), true); //$NON-NLS-1$
			this.layer2InitialLabel = new FormLabel(
					Messages.getText("BLR_Layer2Initial_L") + paramUnit.toString(), true); //$NON-NLS-1$
			this.layer3InitialLabel = new FormLabel(
					Messages.getText("BLR_Layer3Initial_L") + paramUnit.toString(), true); //$NON-NLS-1$
			for (int i = 1; i <= layerCount; i++)
			{
				this.updateFlowPerAreaInitial(i, true);
			}
		}
		else if (initType.compareTo(Messages.getText("BLR_InitialType_Flow_L")) == 0) //$NON-NLS-1$
		{
			ModelParameter param = (ModelParameter) LinearReservoirMethod.getParameter(
					"GW-1 Initial Baseflow", this.subbasin.getUnitSystem()); //$NON-NLS-1$
			StringBuilder paramUnit = new StringBuilder(" ("); //$NON-NLS-1$
			if (this.subbasin.getUnitSystem() == 2)
				paramUnit.append(param.getParams().getOptions());
			else
				paramUnit.append(param.getParams().getAlternateUnits());
			paramUnit.append(")"); //$NON-NLS-1$
			this.layer1InitialLabel = new FormLabel(
					Messages.getText("BLR_Layer1Initial_L") + paramUnit.toString(), true); //$NON-NLS-1$
			this.layer2InitialLabel = new FormLabel(
					Messages.getText("BLR_Layer2Initial_L") + paramUnit.toString(), true); //$NON-NLS-1$
			this.layer3InitialLabel = new FormLabel(
					Messages.getText("BLR_Layer3Initial_L") + paramUnit.toString(), true); //$NON-NLS-1$
			for (int i = 1; i <= layerCount; i++)
			{
				this.updateBaseflowInitial(i, true);
			}
		}
		this.layer1InitialLabel.setToolTipText(Messages.getText("BLR_Layer1Initial_TT")); //$NON-NLS-1$
		this.layer2InitialLabel.setToolTipText(Messages.getText("BLR_Layer2Initial_TT")); //$NON-NLS-1$
		this.layer3InitialLabel.setToolTipText(Messages.getText("BLR_Layer3Initial_TT")); //$NON-NLS-1$

		// setup the fraction, coefficient and steps widgets
		this.layer1FractionLabel = new FormLabel(Messages.getText("BLR_Layer1Fraction_L"), true); //$NON-NLS-1$
		this.layer1FractionLabel.setToolTipText(Messages.getText("BLR_Layer1Fraction_TT")); //$NON-NLS-1$
		this.layer1Fraction = new ValueField("", DataFormats.DateTextFilter.getFormat()); //$NON-NLS-1$
		// Each field is created just before its update call, which writes into it.
		this.updateFractionField(1, true);
		this.layer1CoefficientLabel = new FormLabel(Messages.getText("BLR_Layer1Coefficient_L"), true); //$NON-NLS-1$
		this.layer1CoefficientLabel.setToolTipText(Messages.getText("BLR_Layer1Coefficient_TT")); //$NON-NLS-1$
		this.layer1Coefficient = new ValueField("", DataFormats.DateTextFilter.getFormat()); //$NON-NLS-1$
		this.updateCoefficientField(1, true);
		this.layer1StepsLabel = new FormLabel(Messages.getText("BLR_Layer1Steps_L"), true); //$NON-NLS-1$
		this.layer1StepsLabel.setToolTipText(Messages.getText("BLR_Layer1Steps_TT")); //$NON-NLS-1$
		this.layer1Steps = new SpinnerEditorWidget(new SpinnerNumberModel(1, 1, 99, 1));
		this.updateStepsField(1, true);
		this.layer2FractionLabel = new FormLabel(Messages.getText("BLR_Layer2Fraction_L"), true); //$NON-NLS-1$
		this.layer2FractionLabel.setToolTipText(Messages.getText("BLR_Layer2Fraction_TT")); //$NON-NLS-1$
		this.layer2Fraction = new ValueField("", DataFormats.DateTextFilter.getFormat()); //$NON-NLS-1$
		this.updateFractionField(2, true);
		this.layer2CoefficientLabel = new FormLabel(Messages.getText("BLR_Layer2Coefficient_L"), true); //$NON-NLS-1$
		this.layer2CoefficientLabel.setToolTipText(Messages.getText("BLR_Layer2Coefficient_TT")); //$NON-NLS-1$
		this.layer2Coefficient = new ValueField("", DataFormats.DateTextFilter.getFormat()); //$NON-NLS-1$
		this.updateCoefficientField(2, true);
		this.layer2StepsLabel = new FormLabel(Messages.getText("BLR_Layer2Steps_L"), true); //$NON-NLS-1$
		this.layer2StepsLabel.setToolTipText(Messages.getText("BLR_Layer2Steps_TT")); //$NON-NLS-1$
		this.layer2Steps = new SpinnerEditorWidget(new SpinnerNumberModel(1, 1, 99, 1));
		this.updateStepsField(2, true);
		this.layer3FractionLabel = new FormLabel(Messages.getText("BLR_Layer3Fraction_L"), true); //$NON-NLS-1$
		this.layer3FractionLabel.setToolTipText(Messages.getText("BLR_Layer3Fraction_TT")); //$NON-NLS-1$
		this.layer3Fraction = new ValueField("", DataFormats.DateTextFilter.getFormat()); //$NON-NLS-1$
		this.updateFractionField(3, true);
		this.layer3CoefficientLabel = new FormLabel(Messages.getText("BLR_Layer3Coefficient_L"), true); //$NON-NLS-1$
		this.layer3CoefficientLabel.setToolTipText(Messages.getText("BLR_Layer3Coefficient_TT")); //$NON-NLS-1$
		this.layer3Coefficient = new ValueField("", DataFormats.DateTextFilter.getFormat()); //$NON-NLS-1$
		this.updateCoefficientField(3, true);
		this.layer3StepsLabel = new FormLabel(Messages.getText("BLR_Layer3Steps_L"), true); //$NON-NLS-1$
		this.layer3StepsLabel.setToolTipText(Messages.getText("BLR_Layer3Steps_TT")); //$NON-NLS-1$
		this.layer3Steps = new SpinnerEditorWidget(new SpinnerNumberModel(1, 1, 99, 1));
		this.updateStepsField(3, true);

		// setup layout
		TableLayout tl = new TableLayout(19, 2);
		tl.setColumnFraction(0, .75);
		tl.setColumnFraction(1, .5);
		tl.setColumnAlignment(0, TableLayout.LEFT);
		tl.setColumnAlignment(1, TableLayout.FILL);
		tl.setRowAlignment(0, TableLayout.CENTER);
		tl.setRowAlignment(1, TableLayout.CENTER);
		tl.setRowAlignment(2, TableLayout.CENTER);
		tl.setRowAlignment(3, TableLayout.CENTER);
		tl.setRowAlignment(4, TableLayout.CENTER);
		tl.setRowAlignment(5, TableLayout.CENTER);
		tl.setRowAlignment(6, TableLayout.CENTER);
		tl.setRowAlignment(7, TableLayout.CENTER);
		tl.setRowAlignment(8, TableLayout.CENTER);
		tl.setRowAlignment(9, TableLayout.CENTER);
		tl.setRowAlignment(10, TableLayout.CENTER);
		tl.setRowAlignment(11, TableLayout.CENTER);
		tl.setRowAlignment(12, TableLayout.CENTER);
		tl.setRowAlignment(13, TableLayout.CENTER);
		tl.setRowAlignment(14, TableLayout.CENTER);
		tl.setRowAlignment(15, TableLayout.CENTER);
		tl.setRowAlignment(16, TableLayout.CENTER);
		tl.setRowAlignment(17, TableLayout.CENTER);
		tl.setRowAlignment(18, TableLayout.CENTER);
		tl.setInsets(12, 4, 4, 4);
		tl.setRowGap(2);
		tl.setColumnGap(4);
		tl.setCellAlignment(0, 0, TableLayout.STRETCH);
		tl.setCellAlignment(1, 0, TableLayout.STRETCH);
		tl.setCellAlignment(2, 0, TableLayout.STRETCH);
		tl.setCellAlignment(3, 0, TableLayout.STRETCH);
		tl.setCellAlignment(4, 0, TableLayout.STRETCH);
		tl.setCellAlignment(5, 0, TableLayout.STRETCH);
		tl.setCellAlignment(6, 0, TableLayout.STRETCH);
		tl.setCellAlignment(7, 0, TableLayout.STRETCH);
		tl.setCellAlignment(8, 0, TableLayout.STRETCH);
		tl.setCellAlignment(9, 0, TableLayout.STRETCH);
		tl.setCellAlignment(10, 0, TableLayout.STRETCH);
		tl.setCellAlignment(11, 0, TableLayout.STRETCH);
		tl.setCellAlignment(12, 0, TableLayout.STRETCH);
		tl.setCellAlignment(13, 0, TableLayout.STRETCH);
		tl.setCellAlignment(14, 0, TableLayout.STRETCH);
		tl.setCellAlignment(15, 0, TableLayout.STRETCH);
		tl.setCellAlignment(16, 0, TableLayout.STRETCH);
		tl.setCellAlignment(17, 0, TableLayout.STRETCH);
		tl.setCellAlignment(18, 0, TableLayout.STRETCH);
		// the second column takes up the extra width
		tl.setCellFill(0, 0, TableLayout.STRETCH);
		// Weight 0 keeps the label column at its preferred width, and column 1 takes all the extra
		// width.
		tl.setColumnWeight(0, 0.0);
		tl.setColumnWeight(1, 1.0);
		this.setLayout(tl);
		this.add(this.headerLabel);
		this.add(this.statusLabel);
		this.add(label);
		this.add(this.elementName);
		this.add(layerCnt);
		this.add(this.layerCount);
		this.add(initTypeLabel);
		this.add(this.initialTypeBox);
		this.refreshLayout(true);
		this.setEditable(true);
	}

	/**
	 * Adds or removes UI elements to match the number of layers, then applies
	 * the edits.
	 * @param notifyPresenter True to update now, false to queue the update on
	 *            the event dispatching thread.
	 */
	private void refreshLayout(boolean notifyPresenter)
	{
		if (notifyPresenter)
		{
			// Components from index 10 on are removed and re-added in layer order, so the table
			// cells fill top to bottom. Each layer adds ten components, which is five two-column
			// rows.
			while (this.getComponentCount() > 10)
				this.remove(10);
			int layers = this.getLayerCount();
			if (layers >= 1)
			{
				this.add(this.layer1TypeLabel);
				this.add(this.layer1TypeBox);
				this.add(this.layer1InitialLabel);
				this.add(this.layer1Initial);
				this.add(this.layer1FractionLabel);
				this.add(this.layer1Fraction);
				this.add(this.layer1CoefficientLabel);
				this.add(this.layer1Coefficient);
				this.add(this.layer1StepsLabel);
				this.add(this.layer1Steps);
			}
			if (layers >= 2)
			{
				this.add(this.layer2TypeLabel);
				this.add(this.layer2TypeBox);
				this.add(this.layer2InitialLabel);
				this.add(this.layer2Initial);
				this.add(this.layer2FractionLabel);
				this.add(this.layer2Fraction);
				this.add(this.layer2CoefficientLabel);
				this.add(this.layer2Coefficient);
				this.add(this.layer2StepsLabel);
				this.add(this.layer2Steps);
			}
			if (layers >= 3)
			{
				this.add(this.layer3TypeLabel);
				this.add(this.layer3TypeBox);
				this.add(this.layer3InitialLabel);
				this.add(this.layer3Initial);
				this.add(this.layer3FractionLabel);
				this.add(this.layer3Fraction);
				this.add(this.layer3CoefficientLabel);
				this.add(this.layer3Coefficient);
				this.add(this.layer3StepsLabel);
				this.add(this.layer3Steps);
			}
			// validate changes in layout
			this.invalidate();
			this.validate();
			this.repaint();
			// Every layout refresh ends by applying all field values to the element. A change of
			// the layer count therefore also writes the initial, fraction, coefficient and step
			// fields.
			this.apply();
		}
		else
		{
			// queue this UI operation on the event dispatching thread
			SwingUtilities.invokeLater(new RebuildLayerPanel(this));
		}
	}

	/**
	 * Loads all widgets of a layer from the element.
	 * @param layerId The layer number (1 to 3).
	 */
	private void loadLayerWidgets(int layerId)
	{
		this.updateLayerType(layerId, true);
		this.updateBaseflowInitial(layerId, true);
		this.updateFlowPerAreaInitial(layerId, true);
		this.updateFractionField(layerId, true);
		this.updateCoefficientField(layerId, true);
		this.updateStepsField(layerId, true);
	}

	/**
	 * Gets the number of layers in the element.
	 * @return The number of layers in the element.
	 */
	final int getLayerCount()
	{
		return ((Integer) this.layerCount.getValue()).intValue();
	}

	/**
	 * Gets the current initial type.
	 * @return The current initial type.
	 */
	final String getInitialType()
	{
		return (String) this.initialTypeBox.getSelectedItem();
	}

	/**
	 * Gets the current layer 1 type.
	 * @return The current layer 1 type.
	 */
	final String getLayer1Type()
	{
		return (String) this.layer1TypeBox.getSelectedItem();
	}

	/**
	 * Gets the current layer 2 type.
	 * @return The current layer 2 type.
	 */
	final String getLayer2Type()
	{
		return (String) this.layer2TypeBox.getSelectedItem();
	}

	/**
	 * Gets the current layer 3 type.
	 * @return The current layer 3 type.
	 */
	final String getLayer3Type()
	{
		return (String) this.layer3TypeBox.getSelectedItem();
	}

	/**
	 * Updates the layer count widget from the element, then refreshes the
	 * layout and the editability.
	 * @param notifyPresenter True to update now, false to queue the update on
	 *            the event dispatching thread.
	 */
	final void updateLayerCount(boolean notifyPresenter)
	{
		if (notifyPresenter)
		{
			// The change listener is removed while the spinner is set from the element, so
			// setValue does not re-enter stateChanged. It is added back only after the layout
			// refresh and the edit apply have run.
			this.layerCount.removeChangeListener(this);
			// update the layer count UI
			int count = this.element.getCount();
			int shown = this.getLayerCount();
			if (shown != count)
				this.layerCount.setValue(count);
			// layers newly shown are loaded from the element before the refresh applies them
			for (int i = shown + 1; i <= count; i++)
				this.loadLayerWidgets(i);
			try
			{
				// An IllegalArgumentException from setInitialValue is ignored, so the layout and
				// editability are still refreshed.
				this.layerCount.setInitialValue(count);
			}
			catch (IllegalArgumentException ex)
			{
			}
			this.refreshLayout(true);
			this.setEditable(true);
			this.layerCount.addChangeListener(this);
		}
		else
		{
			LinearReservoirPanel panel = this;
			int count = this.element.getCount();
			SwingUtilities.invokeLater(new LayerCountTask(this, panel, count));
		}
	}

	/**
	 * Updates the initial type widget from the mode of the element.
	 * @param notifyPresenter True to update now, false to queue the update on
	 *            the event dispatching thread.
	 */
	final void updateInitialType(boolean notifyPresenter)
	{
		if (notifyPresenter)
		{
			String initType = this.getInitialType();
			// Only TriState.YES selects flow per area; NO and any other state select flow.
			if (this.element.getMode().hasSameValue(TriState.YES))
			{
				if (!initType.equals(Messages.getText("BLR_InitialType_FlowPerArea_L"))) //$NON-NLS-1$
					this.initialTypeBox.setSelectedItem(Messages
							.getText("BLR_InitialType_FlowPerArea_L")); //$NON-NLS-1$
				this.initialTypeBox.setOriginalValue(Messages
						.getText("BLR_InitialType_FlowPerArea_L")); //$NON-NLS-1$
			}
			else
			{
				if (!initType.equals(Messages.getText("BLR_InitialType_Flow_L"))) //$NON-NLS-1$
					this.initialTypeBox.setSelectedItem(Messages
							.getText("BLR_InitialType_Flow_L")); //$NON-NLS-1$
				this.initialTypeBox.setOriginalValue(Messages.getText("BLR_InitialType_Flow_L")); //$NON-NLS-1$
			}
		}
		else
		{
			TriState mode = this.element.getMode();
			SwingUtilities.invokeLater(new UpdateInitialTypeSelection(this, mode));
		}
	}

	/**
	 * Updates the initial labels based on the current initial type and the
	 * parameter units.
	 * @param notifyPresenter True to update now, false to queue the update on
	 *            the event dispatching thread.
	 */
	final void updateInitialLabels(boolean notifyPresenter)
	{
		if (notifyPresenter)
		{
			// get the current initial type
			String initType = this.getInitialType();
			// If the selection matches neither text, the labels keep their current text.
			if (initType.equals(Messages.getText("BLR_InitialType_Flow_L"))) //$NON-NLS-1$
			{
				ModelParameter param = (ModelParameter) LinearReservoirMethod.getParameter(
						"GW-1 Initial Baseflow", this.subbasin.getUnitSystem()); //$NON-NLS-1$
				StringBuilder paramUnit = new StringBuilder(" ("); //$NON-NLS-1$
				// Unit system 2 takes the unit text from getOptions, and any other system takes it
				// from getAlternateUnits. Each label reads as its message text followed by " (",
				// the unit and ")".
				if (this.subbasin.getUnitSystem() == 2)
					paramUnit.append(param.getParams().getOptions());
				else
					paramUnit.append(param.getParams().getAlternateUnits());
				paramUnit.append(")"); //$NON-NLS-1$
				this.layer1InitialLabel.setLabelText(Messages.getText("BLR_Layer1Initial_L") //$NON-NLS-1$
						+ paramUnit.toString());
				this.layer2InitialLabel.setLabelText(Messages.getText("BLR_Layer2Initial_L") //$NON-NLS-1$
						+ paramUnit.toString());
				this.layer3InitialLabel.setLabelText(Messages.getText("BLR_Layer3Initial_L") //$NON-NLS-1$
						+ paramUnit.toString());
			}
			else if (initType.equals(Messages.getText("BLR_InitialType_FlowPerArea_L"))) //$NON-NLS-1$
			{
				ModelParameter param = (ModelParameter) LinearReservoirMethod.getParameter(
						"GW-1 Initial Flow/Area Ratio", this.subbasin.getUnitSystem()); //$NON-NLS-1$
				StringBuilder paramUnit = new StringBuilder(" ("); //$NON-NLS-1$
				if (this.subbasin.getUnitSystem() == 2)
					paramUnit.append(param.getParams().getOptions());
				else
					paramUnit.append(param.getParams().getAlternateUnits());
				paramUnit.append(")"); //$NON-NLS-1$
				this.layer1InitialLabel.setLabelText(Messages.getText("BLR_Layer1Initial_L") //$NON-NLS-1$
						+ paramUnit.toString());
				this.layer2InitialLabel.setLabelText(Messages.getText("BLR_Layer2Initial_L") //$NON-NLS-1$
						+ paramUnit.toString());
				this.layer3InitialLabel.setLabelText(Messages.getText("BLR_Layer3Initial_L") //$NON-NLS-1$
						+ paramUnit.toString());
			}
		}
		else
		{
			SwingUtilities.invokeLater(new UpdateInitialBaseflowLabels(this));
		}
	}

	/**
	 * Updates the layer type combo box of a layer.
	 * @param layerId The layer number (1 to 3).
	 * @param notifyPresenter True to update now, false to queue the update on
	 *            the event dispatching thread.
	 */
	final void updateLayerType(int layerId, boolean notifyPresenter)
	{
		if (notifyPresenter)
		{
			// Layers above the current count are skipped, so getLayer is only asked for layers the
			// element holds.
			if (layerId > this.getLayerCount())
				return;
			BaseflowParameters layer = this.element.getLayer(layerId);
			if (layerId == 1)
			{
				// A defined layer is shown as interflow and an undefined one as baseflow. The
				// selection is changed only when it differs, but the original value is set in both
				// cases.
				if (layer.isDefined())
				{
					if (!(this.getLayer1Type().equals(Messages
							.getText("BLR_LayerType_Interflow_L")))) //$NON-NLS-1$
						this.layer1TypeBox.setSelectedItem(Messages
								.getText("BLR_LayerType_Interflow_L")); //$NON-NLS-1$
					this.layer1TypeBox.setOriginalValue(Messages
							.getText("BLR_LayerType_Interflow_L")); //$NON-NLS-1$
				}
				else
				{
					if (!(this.getLayer1Type().equals(Messages
							.getText("BLR_LayerType_Baseflow_L")))) //$NON-NLS-1$
						this.layer1TypeBox.setSelectedItem(Messages
								.getText("BLR_LayerType_Baseflow_L")); //$NON-NLS-1$
					this.layer1TypeBox.setOriginalValue(Messages
							.getText("BLR_LayerType_Baseflow_L")); //$NON-NLS-1$
				}
			}
			else if (layerId == 2)
			{
				if (layer.isDefined())
				{
					if (!(this.getLayer2Type().equals(Messages
							.getText("BLR_LayerType_Interflow_L")))) //$NON-NLS-1$
						this.layer2TypeBox.setSelectedItem(Messages
								.getText("BLR_LayerType_Interflow_L")); //$NON-NLS-1$
					this.layer2TypeBox.setOriginalValue(Messages
							.getText("BLR_LayerType_Interflow_L")); //$NON-NLS-1$
				}
				else
				{
					if (!(this.getLayer2Type().equals(Messages
							.getText("BLR_LayerType_Baseflow_L")))) //$NON-NLS-1$
						this.layer2TypeBox.setSelectedItem(Messages
								.getText("BLR_LayerType_Baseflow_L")); //$NON-NLS-1$
					this.layer2TypeBox.setOriginalValue(Messages
							.getText("BLR_LayerType_Baseflow_L")); //$NON-NLS-1$
				}
			}
			else if (layerId == 3)
			{
				if (layer.isDefined())
				{
					if (!(this.getLayer3Type().equals(Messages
							.getText("BLR_LayerType_Interflow_L")))) //$NON-NLS-1$
						this.layer3TypeBox.setSelectedItem(Messages
								.getText("BLR_LayerType_Interflow_L")); //$NON-NLS-1$
					this.layer3TypeBox.setOriginalValue(Messages
							.getText("BLR_LayerType_Interflow_L")); //$NON-NLS-1$
				}
				else
				{
					if (!(this.getLayer3Type().equals(Messages
							.getText("BLR_LayerType_Baseflow_L")))) //$NON-NLS-1$
						this.layer3TypeBox.setSelectedItem(Messages
								.getText("BLR_LayerType_Baseflow_L")); //$NON-NLS-1$
					this.layer3TypeBox.setOriginalValue(Messages
							.getText("BLR_LayerType_Baseflow_L")); //$NON-NLS-1$
				}
			}
		}
		else
		{
			SwingUtilities.invokeLater(new UpdateLayerTypeSelection(this, layerId));
		}
	}

	/**
	 * Updates the initial baseflow widget of a layer when the initial type is
	 * flow.
	 * @param layerId The layer number (1 to 3).
	 * @param notifyPresenter True to update now, false to queue the update on
	 *            the event dispatching thread.
	 */
	final void updateBaseflowInitial(int layerId, boolean notifyPresenter)
	{
		if (notifyPresenter)
		{
			if (layerId > this.getLayerCount())
				return;
			// Returns unless flow is selected. This and updateFlowPerAreaInitial can both be
			// called for a layer, and only the one matching the type writes the shared initial
			// field.
			if (!this.getInitialType().equals(Messages.getText("BLR_InitialType_Flow_L"))) //$NON-NLS-1$
				return;
			BaseflowParameters layer = this.element.getLayer(layerId);
			if (layerId == 1)
			{
				// A parameter with no value is shown as an empty field.
				if (layer.getInitialBaseflow().hasValue())
					this.layer1Initial.resetText(layer.getInitialBaseflow().toString());
				else
					this.layer1Initial.resetText(""); //$NON-NLS-1$
			}
			else if (layerId == 2)
			{
				if (layer.getInitialBaseflow().hasValue())
					this.layer2Initial.resetText(layer.getInitialBaseflow().toString());
				else
					this.layer2Initial.resetText(""); //$NON-NLS-1$
			}
			else if (layerId == 3)
			{
				if (layer.getInitialBaseflow().hasValue())
					this.layer3Initial.resetText(layer.getInitialBaseflow().toString());
				else
					this.layer3Initial.resetText(""); //$NON-NLS-1$
			}
		}
		else
		{
			SwingUtilities.invokeLater(new BaseflowInitialTask(this, layerId));
		}
	}

	/**
	 * Updates the initial flow/area ratio widget of a layer when the initial
	 * type is flow per area.
	 * @param layerId The layer number (1 to 3).
	 * @param notifyPresenter True to update now, false to queue the update on
	 *            the event dispatching thread.
	 */
	final void updateFlowPerAreaInitial(int layerId, boolean notifyPresenter)
	{
		if (notifyPresenter)
		{
			if (layerId > this.getLayerCount())
				return;
			// Returns unless flow per area is selected, the counterpart of the check in
			// updateBaseflowInitial.
			if (!this.getInitialType().equals(Messages.getText("BLR_InitialType_FlowPerArea_L"))) //$NON-NLS-1$
				return;
			BaseflowParameters layer = this.element.getLayer(layerId);
			if (layerId == 1)
			{
				if (layer.getInitialFlowRatio().hasValue())
					this.layer1Initial.resetText(layer.getInitialFlowRatio().toString());
				else
					this.layer1Initial.resetText(""); //$NON-NLS-1$
			}
			else if (layerId == 2)
			{
				if (layer.getInitialFlowRatio().hasValue())
					this.layer2Initial.resetText(layer.getInitialFlowRatio().toString());
				else
					this.layer2Initial.resetText(""); //$NON-NLS-1$
			}
			else if (layerId == 3)
			{
				if (layer.getInitialFlowRatio().hasValue())
					this.layer3Initial.resetText(layer.getInitialFlowRatio().toString());
				else
					this.layer3Initial.resetText(""); //$NON-NLS-1$
			}
		}
		else
		{
			SwingUtilities.invokeLater(new FlowPerAreaInitialTask(this, layerId));
		}
	}

	/**
	 * Updates the fraction widget of a layer.
	 * @param layerId The layer number (1 to 3).
	 * @param notifyPresenter True to update now, false to queue the update on
	 *            the event dispatching thread.
	 */
	final void updateFractionField(int layerId, boolean notifyPresenter)
	{
		if (notifyPresenter)
		{
			if (layerId > this.getLayerCount())
				return;
			BaseflowParameters layer = this.element.getLayer(layerId);
			if (layerId == 1)
			{
				if (layer.getThresholdFlow().hasValue())
					this.layer1Fraction.resetText(layer.getThresholdFlow().toString());
				else
					this.layer1Fraction.resetText(""); //$NON-NLS-1$
			}
			else if (layerId == 2)
			{
				if (layer.getThresholdFlow().hasValue())
					this.layer2Fraction.resetText(layer.getThresholdFlow().toString());
				else
					this.layer2Fraction.resetText(""); //$NON-NLS-1$
			}
			else if (layerId == 3)
			{
				if (layer.getThresholdFlow().hasValue())
					this.layer3Fraction.resetText(layer.getThresholdFlow().toString());
				else
					this.layer3Fraction.resetText(""); //$NON-NLS-1$
			}
		}
		else
		{
			SwingUtilities.invokeLater(new UpdateLayerCellValues(this, layerId));
		}
	}

	/**
	 * Updates the coefficient widget of a layer.
	 * @param layerId The layer number (1 to 3).
	 * @param notifyPresenter True to update now, false to queue the update on
	 *            the event dispatching thread.
	 */
	final void updateCoefficientField(int layerId, boolean notifyPresenter)
	{
		if (notifyPresenter)
		{
			if (layerId > this.getLayerCount())
				return;
			BaseflowParameters layer = this.element.getLayer(layerId);
			if (layerId == 1)
			{
				if (layer.getThresholdFlowToPeakRatio().hasValue())
					this.layer1Coefficient.resetText(layer.getThresholdFlowToPeakRatio().toString());
				else
					this.layer1Coefficient.resetText(""); //$NON-NLS-1$
			}
			else if (layerId == 2)
			{
				if (layer.getThresholdFlowToPeakRatio().hasValue())
					this.layer2Coefficient.resetText(layer.getThresholdFlowToPeakRatio().toString());
				else
					this.layer2Coefficient.resetText(""); //$NON-NLS-1$
			}
			else if (layerId == 3)
			{
				if (layer.getThresholdFlowToPeakRatio().hasValue())
					this.layer3Coefficient.resetText(layer.getThresholdFlowToPeakRatio().toString());
				else
					this.layer3Coefficient.resetText(""); //$NON-NLS-1$
			}
		}
		else
		{
			SwingUtilities.invokeLater(new UpdateLayerValueTexts(this, layerId));
		}
	}

	/**
	 * Updates the number of steps widget of a layer.
	 * @param layerId The layer number (1 to 3).
	 * @param notifyPresenter True to update now, false to queue the update on
	 *            the event dispatching thread.
	 */
	final void updateStepsField(int layerId, boolean notifyPresenter)
	{
		if (notifyPresenter)
		{
			if (layerId > this.getLayerCount())
				return;
			BaseflowParameters layer = this.element.getLayer(layerId);
			if (layerId == 1)
			{
				Integer val = (int) layer.getRecessionFactor().value();
				this.layer1Steps.setValue(val);
				try
				{
					layer1Steps.setInitialValue(val.intValue());
				}
				catch (IllegalArgumentException ex)
				{
				}
			}
			else if (layerId == 2)
			{
				Integer val = (int) layer.getRecessionFactor().value();
				this.layer2Steps.setValue(val);
				try
				{
					layer2Steps.setInitialValue(val.intValue());
				}
				catch (IllegalArgumentException ex)
				{
				}
			}
			else if (layerId == 3)
			{
				Integer val = (int) layer.getRecessionFactor().value();
				this.layer3Steps.setValue(val);
				try
				{
					layer3Steps.setInitialValue(val.intValue());
				}
				catch (IllegalArgumentException ex)
				{
				}
			}
		}
		else
		{
			SwingUtilities.invokeLater(new SetLayerSpinnerValues(this, layerId));
		}
	}

	/**
	 * Queues showing a message on the event dispatching thread.
	 */
	@Override
	public void onNameChanged(String msg)
	{
		SwingUtilities.invokeLater(new SetNameText(this, msg));
	}

	/**
	 * Refreshes all widgets from the element. The updates are queued on the
	 * event dispatching thread.
	 */
	@Override
	public void reload()
	{
		// Each call queues a task, and invokeLater runs them in the order queued, so the initial
		// type task comes before the per-layer ones and the count task runs last. Both initial
		// updaters are queued for every layer. Each one returns unless its own type is selected
		// when it runs.
		this.updateInitialType(false);
		this.updateBaseflowInitial(1, false);
		this.updateFlowPerAreaInitial(1, false);
		this.updateBaseflowInitial(2, false);
		this.updateFlowPerAreaInitial(2, false);
		this.updateBaseflowInitial(3, false);
		this.updateFlowPerAreaInitial(3, false);
		this.updateLayerType(1, false);
		this.updateFractionField(1, false);
		this.updateCoefficientField(1, false);
		this.updateStepsField(1, false);
		this.updateLayerType(2, false);
		this.updateFractionField(2, false);
		this.updateCoefficientField(2, false);
		this.updateStepsField(2, false);
		this.updateLayerType(3, false);
		this.updateFractionField(3, false);
		this.updateCoefficientField(3, false);
		this.updateStepsField(3, false);
		this.updateLayerCount(false);
	}

	/**
	 * Applies the values of the UI controls to the element.
	 * @return True if every value was accepted, otherwise false.
	 */
	@Override
	public boolean apply()
	{
		// remove the listener while editing
		if (this.modelObserver != null)
		{
			// The observer is disposed while the fields are written, so the element changes made
			// below are not reported back through it. It is rebuilt on the current element before
			// returning.
			this.modelObserver.detach();
			this.modelObserver = null;
		}
		// were all updates successful?
		boolean noErrors = true;

		// apply the number of layers
		int layerCnt = this.getLayerCount();
		int elementCnt = this.element.getCount();
		if (layerCnt != elementCnt)
		{
			// Example: the element holds 3 layers and the spinner shows 1. getLayerIndex is called
			// with 3, then with 2, leaving elementCnt at 1. Going from 1 to 3 instead calls
			// getLayerState with 2, then with 3.
			if (elementCnt > layerCnt)
			{
				// delete the layers above the new level
				do
				{
					this.element.getLayerIndex(elementCnt);
					--elementCnt;
				}
				while (elementCnt > layerCnt);
			}
			else
			{
				// add the layers up to the new level
				do
				{
					++elementCnt;
					this.element.getLayerState(elementCnt);
				}
				while (layerCnt > elementCnt);
			}
		}
		// update the initial type option
		String initType = this.getInitialType();
		// A result stays 0 for every layer beyond the count, so fields of hidden layers never mark
		// the apply as failed.
		int result1 = 0;
		int result2 = 0;
		int result3 = 0;
		// Flow maps to TriState.NO and flow per area to YES, the same mapping updateInitialType
		// reads back through getMode. Only layers within the count are written.
		if (initType.equals(Messages.getText("BLR_InitialType_Flow_L"))) //$NON-NLS-1$
		{
			if (layerCnt >= 1)
			{
				BaseflowParameters layer = this.element.getLayer(1);
				layer.setOptions(TriState.NO);
				result1 = layer.indexOfName(this.layer1Initial.getText());
			}
			if (layerCnt >= 2)
			{
				BaseflowParameters layer = this.element.getLayer(2);
				layer.setOptions(TriState.NO);
				result2 = layer.indexOfName(this.layer2Initial.getText());
			}
			if (layerCnt >= 3)
			{
				BaseflowParameters layer = this.element.getLayer(3);
				layer.setOptions(TriState.NO);
				result3 = layer.indexOfName(this.layer3Initial.getText());
			}
		}
		else if (initType.equals(Messages.getText("BLR_InitialType_FlowPerArea_L"))) //$NON-NLS-1$
		{
			if (layerCnt >= 1)
			{
				BaseflowParameters layer = this.element.getLayer(1);
				layer.setOptions(TriState.YES);
				result1 = layer.indexOfKey(this.layer1Initial.getText());
			}
			if (layerCnt >= 2)
			{
				BaseflowParameters layer = this.element.getLayer(2);
				layer.setOptions(TriState.YES);
				result2 = layer.indexOfKey(this.layer2Initial.getText());
			}
			if (layerCnt >= 3)
			{
				BaseflowParameters layer = this.element.getLayer(3);
				layer.setOptions(TriState.YES);
				result3 = layer.indexOfKey(this.layer3Initial.getText());
			}
		}
		// if using 2D Diffusion Wave Transform, layer types can be changed. Set
		// the original value to the new value
		if (TransformMethod.TWO_D_DIFFUSION_WAVE.equals(this.subbasin.getTransformMethod()))
		{
			this.layer1TypeLabel.setToolTipText(Messages.getText("BLR_LayerType_TT")); //$NON-NLS-1$
			this.layer2TypeLabel.setToolTipText(Messages.getText("BLR_LayerType_TT")); //$NON-NLS-1$
			this.layer3TypeLabel.setToolTipText(Messages.getText("BLR_LayerType_TT")); //$NON-NLS-1$
			this.layer1TypeBox.setOriginalValue(String.valueOf(this.layer1TypeBox
					.getSelectedItem()));
			this.layer2TypeBox.setOriginalValue(String.valueOf(this.layer2TypeBox
					.getSelectedItem()));
			this.layer3TypeBox.setOriginalValue(String.valueOf(this.layer3TypeBox
					.getSelectedItem()));
		}
		// otherwise, revert the layer types back to baseflow
		else
		{
			this.layer1TypeLabel.setToolTipText(Messages.getText("BLR_LayerType_TT2")); //$NON-NLS-1$
			this.layer2TypeLabel.setToolTipText(Messages.getText("BLR_LayerType_TT2")); //$NON-NLS-1$
			this.layer3TypeLabel.setToolTipText(Messages.getText("BLR_LayerType_TT2")); //$NON-NLS-1$
			this.layer1TypeBox.setOriginalValue(Messages.getText("BLR_LayerType_Baseflow_L")); //$NON-NLS-1$
			this.layer2TypeBox.setOriginalValue(Messages.getText("BLR_LayerType_Baseflow_L")); //$NON-NLS-1$
			this.layer3TypeBox.setOriginalValue(Messages.getText("BLR_LayerType_Baseflow_L")); //$NON-NLS-1$
		}
		int result4 = 0;
		int result5 = 0;
		int result6 = 0;
		int result7 = 0;
		int result8 = 0;
		int result9 = 0;
		int result10 = 0;
		int result11 = 0;
		int result12 = 0;
		// apply the layers
		if (layerCnt >= 1)
		{
			BaseflowParameters layer = this.element.getLayer(1);
			// setActive reads the type box's original value, not its current selection, so the
			// original values must be set by the step above before the layers are applied. Outside
			// 2D Diffusion Wave that original is always baseflow, so every layer is set inactive.
			layer.setActive(this.layer1TypeBox.getOriginalValue().equals(
					Messages.getText("BLR_LayerType_Interflow_L"))); //$NON-NLS-1$
			result4 = layer.indexOfUnits(this.layer1Fraction.getText());
			result5 = layer.indexOfDisplay(this.layer1Coefficient.getText());
			try
			{
				// Typed spinner text is committed first so that getValue sees it. A ParseException
				// is ignored, and whatever value the spinner then holds is written.
				this.layer1Steps.commitEdit();
			}
			catch (ParseException parseEx)
			{
			}
			result6 = layer.indexOfDescription(((Integer) this.layer1Steps.getValue()).toString());
		}
		if (layerCnt >= 2)
		{
			BaseflowParameters layer = this.element.getLayer(2);
			layer.setActive(this.layer2TypeBox.getOriginalValue().equals(
					Messages.getText("BLR_LayerType_Interflow_L"))); //$NON-NLS-1$
			result7 = layer.indexOfUnits(this.layer2Fraction.getText());
			result8 = layer.indexOfDisplay(this.layer2Coefficient.getText());
			try
			{
				this.layer2Steps.commitEdit();
			}
			catch (ParseException parseEx)
			{
			}
			result9 = layer.indexOfDescription(((Integer) this.layer2Steps.getValue()).toString());
		}
		if (layerCnt >= 3)
		{
			BaseflowParameters layer = this.element.getLayer(3);
			layer.setActive(this.layer3TypeBox.getOriginalValue().equals(
					Messages.getText("BLR_LayerType_Interflow_L"))); //$NON-NLS-1$
			result10 = layer.indexOfUnits(this.layer3Fraction.getText());
			result11 = layer.indexOfDisplay(this.layer3Coefficient.getText());
			try
			{
				this.layer3Steps.commitEdit();
			}
			catch (ParseException parseEx)
			{
			}
			result12 = layer.indexOfDescription(((Integer) this.layer3Steps.getValue()).toString());
		}
		// add back the listener
		this.modelObserver = new LayerRunListener(this, this.element);
		// Any non-zero result returns false, but nothing written before is undone here. Example:
		// with two layers and a rejected layer 2 fraction, result7 is non-zero and false is
		// returned, while layer 1 keeps its new values.
		if (result1 != 0 || result2 != 0 || result3 != 0 || result4 != 0 || result5 != 0
				|| result6 != 0 || result7 != 0 || result8 != 0 || result9 != 0 || result10 != 0
				|| result11 != 0 || result12 != 0)
			noErrors = false;
		return noErrors;
	}

	/**
	 * Responds when the value of the initial type widget changes.
	 * @param e The ActionEvent that was generated with the widget.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals("initial_type")) //$NON-NLS-1$
		{
			// Switching the type relabels the units and reloads all three initial fields from the
			// element for the new type, replacing text typed under the old type. The layer type
			// commands are set on their boxes but are not handled here.
			this.updateInitialLabels(true);
			this.updateBaseflowInitial(1, true);
			this.updateBaseflowInitial(2, true);
			this.updateBaseflowInitial(3, true);
			this.updateFlowPerAreaInitial(1, true);
			this.updateFlowPerAreaInitial(2, true);
			this.updateFlowPerAreaInitial(3, true);
		}
	}

	/**
	 * Responds when the number of layers widget changes.
	 * @param e The ChangeEvent that was generated with the widget.
	 */
	@Override
	public void stateChanged(ChangeEvent e)
	{
		int elementCnt = this.element.getCount();
		int layerCnt = this.getLayerCount();
		// update the number of layers before allowing the rest of the screen to
		// update
		if (elementCnt != layerCnt)
		{
			// The element changes layer by layer until it matches the spinner. Going down removes
			// the last layers; going up adds each layer after it and loads its widgets.
			if (elementCnt > layerCnt)
			{
				while (elementCnt > layerCnt)
					((LinearReservoirMethod) this.element).removeLayer(elementCnt--);
			}
			else
			{
				while (elementCnt < layerCnt)
				{
					((LinearReservoirMethod) this.element).addLayer(++elementCnt);
					this.loadLayerWidgets(elementCnt);
				}
			}
		}
		// This re-reads the element count, sets the spinner to it and, through refreshLayout,
		// applies all fields to the element.
		this.updateLayerCount(true);
	}

	/**
	 * Sets the view editability according to the save permission.
	 * @param notifyPresenter True to update now, false to queue the update on
	 *            the event dispatching thread.
	 */
	public void setEditable(boolean notifyPresenter)
	{
		// The permission is read on the calling thread in both branches; the queued task only
		// receives the resulting flag.
		boolean writePrivs = basinModel.savePermitted();
		if (notifyPresenter)
		{
			if (writePrivs)
			{
				// allow the fields to be edited
				this.layerCount.setEnabled(true);
				this.initialTypeBox.setEnabled(true);
				// if transform method is 2D Diffusion Wave, allow layers to be
				// editable
				if (TransformMethod.TWO_D_DIFFUSION_WAVE.equals(this.subbasin.getTransformMethod()))
				{
					this.layer1TypeBox.setEnabled(true);
					this.layer1TypeLabel.setToolTipText(Messages.getText("BLR_LayerType_TT")); //$NON-NLS-1$
					this.layer2TypeBox.setEnabled(true);
					this.layer2TypeLabel.setToolTipText(Messages.getText("BLR_LayerType_TT")); //$NON-NLS-1$
					this.layer3TypeBox.setEnabled(true);
					this.layer3TypeLabel.setToolTipText(Messages.getText("BLR_LayerType_TT")); //$NON-NLS-1$
				}
				else
				{
					// Outside 2D Diffusion Wave the layer type is fixed: each box is set to
					// baseflow and disabled.
					this.layer1TypeBox.setSelectedItem(Messages.getText("BLR_LayerType_Baseflow_L")); //$NON-NLS-1$
					this.layer1TypeBox.setEnabled(false);
					this.layer1TypeLabel.setToolTipText(Messages.getText("BLR_LayerType_TT2")); //$NON-NLS-1$
					this.layer2TypeBox.setSelectedItem(Messages.getText("BLR_LayerType_Baseflow_L")); //$NON-NLS-1$
					this.layer2TypeBox.setEnabled(false);
					this.layer2TypeLabel.setToolTipText(Messages.getText("BLR_LayerType_TT2")); //$NON-NLS-1$
					this.layer3TypeBox.setSelectedItem(Messages.getText("BLR_LayerType_Baseflow_L")); //$NON-NLS-1$
					this.layer3TypeBox.setEnabled(false);
					this.layer3TypeLabel.setToolTipText(Messages.getText("BLR_LayerType_TT2")); //$NON-NLS-1$
				}
				this.layer1Initial.setEnabled(true);
				this.layer2Initial.setEnabled(true);
				this.layer3Initial.setEnabled(true);
				this.layer1Fraction.setEnabled(true);
				this.layer1Coefficient.setEnabled(true);
				this.layer1Steps.setEnabled(true);
				this.layer2Fraction.setEnabled(true);
				this.layer2Coefficient.setEnabled(true);
				this.layer2Steps.setEnabled(true);
				this.layer3Fraction.setEnabled(true);
				this.layer3Coefficient.setEnabled(true);
				this.layer3Steps.setEnabled(true);
			}
			else
			{
				this.layerCount.setEnabled(false);
				this.initialTypeBox.setEnabled(false);
				this.layer1TypeBox.setEnabled(false);
				this.layer2TypeBox.setEnabled(false);
				this.layer3TypeBox.setEnabled(false);
				this.layer1Initial.setEnabled(false);
				this.layer2Initial.setEnabled(false);
				this.layer3Initial.setEnabled(false);
				this.layer1Fraction.setEnabled(false);
				this.layer1Coefficient.setEnabled(false);
				this.layer1Steps.setEnabled(false);
				this.layer2Fraction.setEnabled(false);
				this.layer2Coefficient.setEnabled(false);
				this.layer2Steps.setEnabled(false);
				this.layer3Fraction.setEnabled(false);
				this.layer3Coefficient.setEnabled(false);
				this.layer3Steps.setEnabled(false);
			}
		}
		else
		{
			final boolean editable = writePrivs;
			Runnable uiRunnable = new SetLayerControlsEnabled(this, editable);
			SwingUtilities.invokeLater(uiRunnable);
		}
	}

}
