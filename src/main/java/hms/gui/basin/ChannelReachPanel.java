/*
 * Builds and runs a Swing form for editing a normal-depth channel route: initial condition,
 * length, slope, Manning's n, index flow, invert elevation, and a channel shape with its
 * shape-specific fields. The constructor takes the route from modelManager and creates the helper
 * binder and presenters, then buildComponents creates every control, lays them out in a 13-row,
 * 3-column table and calls reload. reload and the refresh methods read the current route and queue
 * updater objects on the Swing event thread with SwingUtilities.invokeLater. apply writes the
 * controls back into the route. actionPerformed reacts to the shape box, the initial-condition box
 * and the cross-section chooser button, and updateLayout rebuilds the rows below the fixed top
 * three whenever the visible set changes.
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
import hms.model.basin.RouteMethod;
import hms.model.basin.routing.BasinElement;
import hms.model.basin.routing.ChannelShape;
import hms.model.basin.routing.CircularSection;
import hms.model.basin.routing.EightPointCrossSection;
import hms.model.basin.routing.NormalDepthRoute;
import hms.model.basin.routing.RectangularChannel;
import hms.model.basin.routing.TrapezoidSection;
import hms.model.basin.routing.TriangularSection;
import hms.model.basin.routing.VariableType;
import hms.model.data.DataFormats;
import hms.model.data.DataObserver;
import hms.model.data.DataStore;
import hms.model.data.DataUtil;
import hms.model.data.PairedData;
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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Editor panel for a NormalDepthRoute. It listens to its own combo boxes and chooser button, so
 * all three action commands ("shape", "initial", "cross_section_chooser") arrive in
 * actionPerformed.
 */
public class ChannelReachPanel extends BasinEditorPanel2 implements ActionListener {

	// MEMBER VARIABLES

	protected NormalDepthRoute element;

	/**
	 * Shows the element's name from modelManager in bold. It is set once in buildComponents and is
	 * not refreshed by reload.
	 */
	protected JLabel descriptionLabel;
	/**
	 * Holds the two localized initial-condition choices. Selection is matched by text, never by
	 * index, because the list is sorted by collator and its order depends on the language.
	 */
	protected ComboBox<String> initialConditionBox;
	protected FormLabel initialDischargeLabel;
	/**
	 * Placed in the layout only while the specified-discharge choice is selected, but it is always
	 * checked by needsSave and always read by apply in that case.
	 */
	protected ValueField initialDischargeField;
	protected FormLabel lengthLabel;
	protected ValueField lengthField;
	protected FormLabel slopeLabel;
	protected ValueField slopeField;
	protected FormLabel manningLabel;
	protected ValueField manningField;
	protected FormLabel invertLabel;
	protected ValueField invertField;
	protected FormLabel indexFlowLabel;
	protected ValueField indexFlowField;
	protected FormLabel shapeLabel;
	/**
	 * Offers five localized shape names sorted by collator. Every branch that reads it compares
	 * the selected text against Messages keys, so the labels must stay unique.
	 */
	protected ComboBox<String> shapeBox;
	/**
	 * The fields from here down to the cross-section controls are all created in buildComponents.
	 * updateLayout adds only the ones that match the selected shape; the rest stay built but
	 * detached.
	 */
	protected FormLabel diameterLabel;
	protected ValueField diameterField;
	protected FormLabel bottomWidthLabel;
	protected ValueField bottomWidthField;
	protected FormLabel sideOneLabel;
	protected ValueField sideOneField;
	protected FormLabel sideTwoLabel;
	protected ValueField sideTwoField;
	protected FormLabel widthLabel;
	protected ValueField widthField;
	protected FormLabel leftLabel;
	protected ValueField leftField;
	protected FormLabel rightLabel;
	protected ValueField rightField;
	protected FormLabel crossSectionLabel;
	/**
	 * First entry is always the localized "None" item, followed by the distance-elevation table
	 * names. actionPerformed and updateEnabledState both depend on that position.
	 */
	protected ComboBox<String> crossSectionBox;
	/**
	 * Square icon button sized from the cross-section box's heights. It opens the paired-data
	 * chooser for the cross-section box.
	 */
	protected JButton crossSectionButton;

	/* Helper variables */
	protected ElementBinder elementBinder = null;
	/**
	 * Rebuilt by apply after the route has been written. It is null between its dispose and its
	 * recreation, and after dispose.
	 */
	protected ElementPresenter elementPresenter = null;
	protected DataPresenter dataPresenter = null;
	/**
	 * Exists only while the route's channel is an eight-point cross section. Otherwise it stays
	 * null.
	 */
	protected EightPointPresenter eightPointPresenter = null;

	// CONSTRUCTORS

	public ChannelReachPanel(BasinModel basin, BasinModel2 model) {
		// The superclass is constructed first because modelManager and basin, used below, are
		// inherited from it.
		super(basin, model);
		// The cast assumes the manager's current routing is a NormalDepthRoute. Any other routing
		// type throws ClassCastException here.
		element = (NormalDepthRoute) modelManager.getRouting();
		elementBinder = new ElementBinder(this, this, modelManager);
		elementPresenter = new ElementPresenter(this, this, element);
		// The presenters are created before buildComponents. Every control is therefore built
		// after all helpers already exist.
		dataPresenter = new DataPresenter(this, this,
				DataStore.getPairedDataContainer());
		// Must run before buildComponents. It tolerates a null channel, which buildComponents
		// later replaces with a trapezoid default.
		createEightPointPresenter();
		buildComponents();
	}

	// ACCESSOR METHODS

	/* Returns true when any of the fields of this panel has changed */
	@Override
	public boolean needsSave(NodeType type) {
		// Only the BASIN node type is tracked. Any other type reports no unsaved change even if
		// controls were edited.
		if (type.equals(NodeType.BASIN)) {
			// Checks all sixteen editable controls, including shape fields that are not currently
			// shown. An edit left in a hidden field still counts as unsaved.
			if (initialConditionBox.isModified()
					|| initialDischargeField.isModified()
					|| lengthField.isModified() || slopeField.isModified()
					|| indexFlowField.isModified() || invertField.isModified()
					|| manningField.isModified() || shapeBox.isModified()
					|| diameterField.isModified()
					|| bottomWidthField.isModified()
					|| sideOneField.isModified() || sideTwoField.isModified()
					|| widthField.isModified() || leftField.isModified()
					|| rightField.isModified() || crossSectionBox.isModified()) {
				return true;
			} else
				return false;
		}
		return false;
	}

	/* PRE: the object is ready for de-allocation */
	@Override
	public void dispose() {
		// The superclass is disposed first. Then each helper is disposed and nulled, so a second
		// dispose call skips them.
		super.dispose();
		if (elementBinder != null) {
			elementBinder.dispose();
			elementBinder = null;
		}
		if (elementPresenter != null) {
			elementPresenter.dispose();
			elementPresenter = null;
		}
		if (dataPresenter != null) {
			dataPresenter.dispose();
			dataPresenter = null;
		}
		if (eightPointPresenter != null) {
			eightPointPresenter.dispose();
			eightPointPresenter = null;
		}
		element = null;
		// Marks the panel as disposed after every reference is released.
		this.disposed = true;
	}

	/**
	 * Replaces any existing eight-point presenter. It creates a new one only when the route's
	 * channel exists and its shape is EIGHT_POINT; otherwise the field is left null.
	 */
	final void createEightPointPresenter() {
		if (eightPointPresenter != null) {
			eightPointPresenter.dispose();
			eightPointPresenter = null;
		}
		BasinElement e = this.element.getChannel();
		// A null channel skips creation, which avoids calling getShape on null.
		if ((e != null) && e.getShape().equals(ChannelShape.EIGHT_POINT)) {
			eightPointPresenter = new EightPointPresenter(this, this,
					(EightPointCrossSection) e);
		}
	}

	// GRAPHICAL OBJECT CONSTRUCTOR

	/* PRE: All data dependent variables have been initialized */
	@Override
	public void buildComponents() {

		// The superclass builds the components added first below, such as headerOne, headerTwo and
		// headerThree.
		super.buildComponents();

		BasinElement tmp = element.getChannel();
		// A route without a channel is given a TRAPEZOID channel. This means tmp, and every later
		// getChannel call that dereferences its result, sees a non-null section.
		if (tmp == null) {
			element.setChannelType(ChannelShape.TRAPEZOID);
			tmp = element.getChannel();
		}

		Font f = this.getFont();
		// Bold version of the panel's own font, used for the name row so it stands out from the
		// form labels.
		Font elementFont = new Font(f.getName(), Font.BOLD, f.getSize());

		// top text
		JLabel nameLabel = new JLabel(Messages.getText("Element_Name_L"));
		nameLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
		nameLabel.setToolTipText(Messages.getText("Element_Name_TT"));
		nameLabel.setFont(elementFont);
		descriptionLabel = new JLabel(modelManager.getName());
		descriptionLabel.setHorizontalAlignment(SwingConstants.LEADING);
		descriptionLabel.setFont(elementFont);
		FormLabel initLabel = new FormLabel(Messages.getText("HND_Init_L"),
				false);
		initLabel.setToolTipText(Messages.getText("HND_Init_TT"));
		initialConditionBox = new ComboBox<String>(
				DataFormats.mediumBlock.getSize());
		Vector<String> initial = new Vector<String>();
		initial.add(Messages.getText("HND_Init_SpecifiedDischarge"));
		initial.add(Messages.getText("HND_Init_DischargeEqualInflow"));
		// Sorting by collator puts the two choices in locale order, so their order in the box can
		// differ between languages.
		Collections.sort(initial, DataUtil.getCollator());
		initialConditionBox.setModel(new DefaultComboBoxModel<String>(initial));
		// Runs synchronously here because layout and enabled-state code below read the box's
		// selection right away.
		updateInitialCondition(true);
		initialConditionBox.setActionCommand("initial");
		initialConditionBox.addActionListener(this);

		// initialDischarge text fields
		String initialDischargeDescription = Messages
				.getText("HND_InitDischarge_L").concat(
						" (" + element.getInitialDischarge().getUnitsLabel() + ")");
		initialDischargeLabel = new FormLabel(initialDischargeDescription, true);
		initialDischargeLabel.setToolTipText(Messages
				.getText("HND_InitDischarge_TT"));
		// An unset quantity produces an empty field instead of the quantity's text. The same
		// pattern is used for each field below.
		if (element.getInitialDischarge().getQuantity().hasValue()) {
			initialDischargeField = new ValueField(element.getInitialDischarge()
					.getQuantity().toString(), DataFormats.minimalBlock.getSize());
		} else {
			initialDischargeField = new ValueField("",
					DataFormats.minimalBlock.getSize());
		}
		// length text fields
		String lengthDescription = Messages.getText("HND_Length_L").concat(
				" (" + tmp.getLengthValue().getUnits() + ")");
		lengthLabel = new FormLabel(lengthDescription, true);
		lengthLabel.setToolTipText(Messages.getText("HND_Length_TT"));
		if (tmp.getLengthValue().hasValue()) {
			lengthField = new ValueField(tmp.getLengthValue().toString(),
					DataFormats.minimalBlock.getSize());
		} else {
			lengthField = new ValueField("", DataFormats.minimalBlock.getSize());
		}
		// slope text fields
		String slopeDescription = Messages.getText("HND_Slope_L").concat(
				" (" + tmp.getSlopeValue().getUnits() + ")");
		slopeLabel = new FormLabel(slopeDescription, true);
		slopeLabel.setToolTipText(Messages.getText("HND_Slope_TT"));
		if (tmp.getSlopeValue().hasValue()) {
			slopeField = new ValueField(tmp.getSlopeValue().toString(),
					DataFormats.minimalBlock.getSize());
		} else {
			slopeField = new ValueField("", DataFormats.minimalBlock.getSize());
		}
		// Manning's coeff text fields
		manningLabel = new FormLabel(Messages.getText("HND_Manning_L"), true);
		manningLabel.setToolTipText(Messages.getText("HND_Manning_TT"));
		if (tmp.getManningsNQuantity().hasValue()) {
			this.manningField = new ValueField(tmp.getManningsNQuantity().toString(),
					DataFormats.minimalBlock.getSize());
		} else {
			this.manningField = new ValueField("",
					DataFormats.minimalBlock.getSize());
		}
		// indexFlow text box
		String indexFlowDescription = Messages.getText("HND_IndexFlow_L")
				.concat(" (" + element.getIndexFlowValue().getUnits() + ")");
		indexFlowLabel = new FormLabel(indexFlowDescription, true);
		indexFlowLabel.setToolTipText(Messages.getText("HND_IndexFlow_TT"));
		if (element.getIndexFlowValue().hasValue()) {
			indexFlowField = new ValueField(element.getIndexFlowValue()
					.toString(), DataFormats.minimalBlock.getSize());
		} else {
			indexFlowField = new ValueField("",
					DataFormats.minimalBlock.getSize());
		}
		// invertElevation text boxes
		String invertElevDescription = Messages.getText("HND_Invert_L")
				.concat(" (" + element.getInvertElevValue().getUnits() + ")");
		invertLabel = new FormLabel(invertElevDescription, false);
		invertLabel.setToolTipText(Messages.getText("HND_Invert_TT"));
		if (element.getInvertElevValue().hasValue()) {
			invertField = new ValueField(element.getInvertElevValue()
					.toString(), DataFormats.minimalBlock.getSize());
		} else {
			invertField = new ValueField("",
					DataFormats.minimalBlock.getSize());
		}
		// shape
		shapeLabel = new FormLabel(Messages.getText("HND_Shape_L"), false);
		shapeLabel.setToolTipText(Messages.getText("HND_Shape_TT"));
		Vector<String> shapes = new Vector<String>();
		shapes.add(Messages.getText("HND_Circle_L"));
		shapes.add(Messages.getText("HND_Trap_L"));
		shapes.add(Messages.getText("HND_Rect_L"));
		shapes.add(Messages.getText("HND_Trian_L"));
		shapes.add(Messages.getText("HND_8pt_L"));
		Collections.sort(shapes, DataUtil.getCollator());
		shapeBox = new ComboBox<String>(DataFormats.mediumBlock.getSize());
		shapeBox.setModel(new DefaultComboBoxModel<String>(shapes));
		shapeBox.setActionCommand("shape");
		shapeBox.addActionListener(this);
		// diameter
		diameterLabel = new FormLabel(Messages.getText("HND_Diameter_L"), true);
		diameterLabel.setToolTipText(Messages.getText("HND_Diameter_TT"));
		// Shape-specific fields start empty. Their text and unit labels are filled by the refresh
		// methods that reload queues.
		this.diameterField = new ValueField("",
				DataFormats.minimalBlock.getSize());
		// bottomWidth
		bottomWidthLabel = new FormLabel(Messages.getText("HND_Bwidth_L"), true);
		bottomWidthLabel.setToolTipText(Messages.getText("HND_Bwidth_TT"));
		bottomWidthField = new ValueField("", DataFormats.minimalBlock.getSize());
		// sideSlope
		sideOneLabel = new FormLabel(Messages.getText("HND_Side_L"), true);
		sideOneLabel.setToolTipText(Messages.getText("HND_Side_TT"));
		sideOneField = new ValueField("", DataFormats.minimalBlock.getSize());
		// sideSlopeTwo
		sideTwoLabel = new FormLabel(Messages.getText("HND_Side_L"), true);
		sideTwoLabel.setToolTipText(Messages.getText("HND_Side_TT"));
		sideTwoField = new ValueField("", DataFormats.minimalBlock.getSize());
		// width
		widthLabel = new FormLabel(Messages.getText("HND_Width_L"), true);
		widthLabel.setToolTipText(Messages.getText("HND_Width_TT"));
		widthField = new ValueField("", DataFormats.minimalBlock.getSize());
		// leftManning's
		leftLabel = new FormLabel(Messages.getText("HND_Left_L"), true);
		leftLabel.setToolTipText((Messages.getText("HND_Left_TT")));
		leftField = new ValueField("", DataFormats.minimalBlock.getSize());
		// rightManning's
		rightLabel = new FormLabel(Messages.getText("HND_Right_L"), true);
		rightLabel.setToolTipText((Messages.getText("HND_Right_TT")));
		rightField = new ValueField("", DataFormats.minimalBlock.getSize());
		// cross section
		crossSectionLabel = new FormLabel(Messages.getText("HND_Xsect_L"), true);
		crossSectionLabel.setToolTipText(Messages.getText("HND_Xsect_TT"));
		crossSectionBox = new ComboBox<String>(DataFormats.mediumBlock.getSize());
		crossSectionButton = new JButton(IconStore
				.getIcon("DIALOG_PairedDataChooser"));
		// Matching the button's maximum, minimum and preferred sizes to the box's heights keeps it
		// square and the same height as the box in its row.
		int h = (int) (crossSectionBox.getMaximumSize().getHeight());
		int h1 = (int) (crossSectionBox.getMinimumSize().getHeight());
		int h2 = (int) (crossSectionBox.getPreferredSize().getHeight());
		crossSectionButton.setMaximumSize(new Dimension(h, h));
		crossSectionButton.setMinimumSize(new Dimension(h1, h1));
		crossSectionButton.setPreferredSize(new Dimension(h2, h2));
		h = (int) (crossSectionBox.getSize().getHeight());
		crossSectionButton.setSize(h, h);
		crossSectionButton.setToolTipText(Messages
				.getText("HND_Xsect_Button_TT"));
		crossSectionButton.setActionCommand("cross_section_chooser");
		crossSectionButton.addActionListener(this);
		// Must run before updateEnabledState, which enables the box only when this list holds more
		// than the "None" entry.
		populateCrossSections();

		// table layout
		TableLayout table = new TableLayout(13, 3);
		table.setColumnWeight(0, 0.75);
		table.setColumnWeight(1, 0.5);
		table.setColumnWeight(2, 1.0);
		table.setColumnAlignment(0, TableLayout.LEFT);
		table.setColumnAlignment(1, TableLayout.CENTER);
		table.setColumnAlignment(2, TableLayout.RIGHT);
		table.setRowAlignment(0, TableLayout.FILL);
		table.setRowAlignment(1, TableLayout.FILL);
		table.setRowAlignment(2, TableLayout.FILL);
		table.setRowAlignment(3, TableLayout.FILL);
		table.setRowAlignment(4, TableLayout.FILL);
		table.setRowAlignment(5, TableLayout.FILL);
		table.setRowAlignment(6, TableLayout.FILL);
		table.setRowAlignment(7, TableLayout.FILL);
		table.setRowAlignment(8, TableLayout.FILL);
		table.setRowAlignment(9, TableLayout.FILL);
		table.setRowAlignment(10, TableLayout.FILL);
		table.setRowAlignment(11, TableLayout.FILL);
		table.setRowAlignment(12, TableLayout.FILL);
		// Row 12 is the bottom row and is only filled for an eight-point shape. Its padding
		// separates the cross-section row from the panel edge.
		table.setRowPadding(12, 4, 4, 4);
		table.setVerticalGap(2);
		table.setHorizontalGap(4);
		table.setCellAlignment(0, 0, TableLayout.CENTER_VERTICAL);
		table.setCellAlignment(1, 0, TableLayout.CENTER_VERTICAL);
		table.setCellAlignment(2, 0, TableLayout.CENTER_VERTICAL);
		table.setCellAlignment(3, 0, TableLayout.CENTER_VERTICAL);
		table.setCellAlignment(4, 0, TableLayout.CENTER_VERTICAL);
		table.setCellAlignment(5, 0, TableLayout.CENTER_VERTICAL);
		table.setCellAlignment(6, 0, TableLayout.CENTER_VERTICAL);
		table.setCellAlignment(7, 0, TableLayout.CENTER_VERTICAL);
		table.setCellAlignment(8, 0, TableLayout.CENTER_VERTICAL);
		table.setCellAlignment(9, 0, TableLayout.CENTER_VERTICAL);
		table.setCellAlignment(10, 0, TableLayout.CENTER_VERTICAL);
		table.setCellAlignment(11, 0, TableLayout.CENTER_VERTICAL);
		table.setCellAlignment(12, 0, TableLayout.CENTER_VERTICAL);
		table.setCellFill(0, 0, TableLayout.CENTER_VERTICAL);
		// Only the first three rows get explicit weights. Row 1 carries weight 1.0, so that row
		// takes the spare vertical space.
		table.setRowWeight(0, 0.0);
		table.setRowWeight(1, 1.0);
		table.setRowWeight(2, 0.0);
		setLayout(table);

		// add components
		add(headerOne);
		add(headerTwo);
		add(headerThree);
		add(nameLabel);
		add(descriptionLabel);
		add(createHiddenButton());
		add(initLabel);
		add(initialConditionBox);
		add(createHiddenButton());

		// Update the panel's layout
		updateShapeSelection(true);
		updateLayout(true);
		updateEnabledState(true);
		reload();
	}

	// OPERATOR METHODS

	final void updateLayout(boolean now) {
		if (now) {
			int count = this.getComponentCount();
			if (count > 9) {
				// Removes index 9 repeatedly until only the fixed nine remain. For example, with
				// 30 components the loop runs from 30 down to 10 and removes 21 of them.
				for (int i = count; i > 9; i--) {
					remove(9);
				}
			}
			// The initial-discharge row appears only when the specified-discharge choice is
			// selected. That shifts every following row down by one.
			if (((String) initialConditionBox.getSelectedItem()).compareTo(Messages
					.getText("HND_Init_SpecifiedDischarge")) == 0) {
				add(initialDischargeLabel);
				add(initialDischargeField);
				add(createHiddenButton());
			}
			add(lengthLabel);
			add(lengthField);
			add(createHiddenButton());
			add(slopeLabel);
			add(slopeField);
			add(createHiddenButton());
			add(manningLabel);
			add(manningField);
			add(createHiddenButton());
			add(indexFlowLabel);
			add(indexFlowField);
			add(createHiddenButton());
			add(invertLabel);
			add(invertField);
			add(createHiddenButton());
			add(shapeLabel);
			add(shapeBox);
			add(createHiddenButton());

			// Each shape adds its own rows of three cells. A hidden button fills the third column,
			// except in the cross-section row, where the chooser button does. For example, the
			// trapezoid adds bottom width and side slope, six components in two rows.
			String item = (String) shapeBox.getSelectedItem();
			if (item.compareTo(Messages.getText("HND_Circle_L")) == 0) {
				add(diameterLabel);
				add(diameterField);
				add(createHiddenButton());
			} else if (item.compareTo(Messages.getText("HND_Trap_L")) == 0) {
				add(bottomWidthLabel);
				add(bottomWidthField);
				add(createHiddenButton());
				add(sideOneLabel);
				add(sideOneField);
				add(createHiddenButton());
			} else if (item.compareTo(Messages.getText("HND_Trian_L")) == 0) {
				add(sideTwoLabel);
				add(sideTwoField);
				add(createHiddenButton());
			} else if (item.compareTo(Messages.getText("HND_Rect_L")) == 0) {
				add(widthLabel);
				add(widthField);
				add(createHiddenButton());
			} else if (item.compareTo(Messages.getText("HND_8pt_L")) == 0) {
				add(leftLabel);
				add(leftField);
				add(createHiddenButton());
				add(rightLabel);
				add(rightField);
				add(createHiddenButton());
				add(crossSectionLabel);
				add(crossSectionBox);
				add(crossSectionButton);
			}
			// invalidate, validate and repaint are needed after adding and removing children, or
			// the table would keep its old sizes until the next layout pass.
			invalidate();
			validate();
			repaint();
		} else {
			SwingUtilities.invokeLater(new LayoutUpdater(this));
		}
	}

	/**
	 * Moves the shape box to the label matching the route's channel shape and records that label
	 * as the box's original value. When called with now false, it reads the shape on the calling
	 * thread and queues a ShapeUpdater.
	 */
	void updateShapeSelection(boolean now) {
		if (now) {
			ChannelShape shape = element.getChannel().getShape();
			String current = (String) shapeBox.getSelectedItem();
			if (shape.equals(ChannelShape.CIRCULAR)) {
				// The selection is set only when the box shows a different label. The original
				// value is recorded in both cases.
				if (current.compareTo(Messages.getText("HND_Circle_L")) != 0) {
					shapeBox.setSelectedItem((Messages.getText("HND_Circle_L")));
				}
				shapeBox.setOriginalValue(Messages.getText("HND_Circle_L"));
			} else if (shape.equals(ChannelShape.RECTANGULAR)) {
				if (current.compareTo(Messages.getText("HND_Rect_L")) != 0) {
					shapeBox.setSelectedItem((Messages.getText("HND_Rect_L")));
				}
				shapeBox.setOriginalValue(Messages.getText("HND_Rect_L"));
			} else if (shape.equals(ChannelShape.TRIANGULAR)) {
				if (current.compareTo(Messages.getText("HND_Trian_L")) != 0) {
					shapeBox.setSelectedItem((Messages.getText("HND_Trian_L")));
				}
				shapeBox.setOriginalValue(Messages.getText("HND_Trian_L"));
			} else if (shape.equals(ChannelShape.TRAPEZOID)) {
				if (current.compareTo(Messages.getText("HND_Trap_L")) != 0) {
					shapeBox.setSelectedItem((Messages.getText("HND_Trap_L")));
				}
				shapeBox.setOriginalValue(Messages.getText("HND_Trap_L"));
			} else if (shape.equals(ChannelShape.EIGHT_POINT)) {
				if (current.compareTo(Messages.getText("HND_8pt_L")) != 0) {
					shapeBox.setSelectedItem((Messages.getText("HND_8pt_L")));
				}
				shapeBox.setOriginalValue(Messages.getText("HND_8pt_L"));
			}
			// Once the shape is known, enabled state is recomputed, because the Manning field's
			// state depends on the selected shape text.
			updateEnabledState(true);
		} else {
			ChannelShape shape = element.getChannel().getShape();
			SwingUtilities.invokeLater(new ShapeUpdater(this, shape));
		}
	}

	/**
	 * Rebuilds the cross-section list from every distance-elevation paired data set: names are
	 * sorted by collator, then "None" is inserted at index 0 so it stays first whatever the locale
	 * order.
	 */
	protected void populateCrossSections() {
		try {
			List<?> pairedDatas = DataStore.getPairedDataContainer()
					.listElements(PairedDataType.DISTANCE_ELEVATION_TABLE);
			Vector<String> names = new Vector<String>();
			int size = pairedDatas.size();
			for (int i = 0; i < size; i++) {
				PairedData pd = (PairedData) pairedDatas.get(i);
				names.add(pd.getPatternName());
			}
			Collections.sort(names, DataUtil.getCollator());
			names.add(0, Messages.getText("HND_Xsect_None"));
			crossSectionBox.setModel(new DefaultComboBoxModel<String>(names));
		} catch (NullPointerException e) {
			/* the list stays unchanged */
		}
	}

	/**
	 * Selects the route's stored cross-section name, or "None" when the channel is not eight-point
	 * or has no name. With now false, the name is read here and a CrossSectionUpdater is queued
	 * with it.
	 */
	protected void updateCrossSectionSelection(boolean now) {
		if (now) {
			String presentCrossSection = "";
			// Only an eight-point channel has a cross-section name. Every other shape leaves the
			// name empty, and the else branch then selects "None".
			if (element.getChannelType().equals(ChannelShape.EIGHT_POINT)) {
				presentCrossSection = ((EightPointCrossSection) element
						.getChannel()).getCrossSectionName();
			}
			if ((presentCrossSection != null)
					&& (presentCrossSection.length() > 0)) {
				crossSectionBox.setSelectedItem(presentCrossSection);
				crossSectionBox.setOriginalValue(presentCrossSection);
				// When the box does not select the stored name, "None" is selected as a fallback.
				if (!presentCrossSection.equals(crossSectionBox.getSelectedItem())) {
					crossSectionBox.setSelectedItem(Messages
							.getText("HND_Xsect_None"));
					crossSectionBox.setOriginalValue(Messages
							.getText("HND_Xsect_None"));
				}
			} else {
				crossSectionBox.setSelectedItem(Messages
						.getText("HND_Xsect_None"));
				crossSectionBox.setOriginalValue(Messages
						.getText("HND_Xsect_None"));
			}
		} else {
			String presentCrossSection = "";
			if (element.getChannelType().equals(ChannelShape.EIGHT_POINT)) {
				presentCrossSection = ((EightPointCrossSection) element
						.getChannel()).getCrossSectionName();
			}
			SwingUtilities.invokeLater(new CrossSectionUpdater(this,
					presentCrossSection));
		}
	}

	/**
	 * Queues a FieldRefresher on the event thread without reading any model values first.
	 */
	protected void refreshFields() {
		SwingUtilities.invokeLater(new FieldRefresher(this));
	}

	/**
	 * Enables all editable controls when the basin permits saving, and disables all of them
	 * otherwise. Permission is read before the branch, so the queued SaveStateUpdater2 receives
	 * the value as it was at call time.
	 */
	public void updateEnabledState(boolean now) {
		boolean permission = basin.savePermitted();
		if (now) {
			if (permission) {
				initialConditionBox.setEnabled(true);
				initialDischargeField.setEnabled(true);
				lengthField.setEnabled(true);
				slopeField.setEnabled(true);
				// The Manning field is disabled only when the selected shape text equals the
				// "HND_Tabular_L" message. Any other shape leaves it enabled.
				if (((String) shapeBox.getSelectedItem()).equals(Messages
						.getText("HND_Tabular_L"))) {
					manningField.setEnabled(false);
				} else {
					manningField.setEnabled(true);
				}
				indexFlowField.setEnabled(true);
				invertField.setEnabled(true);
				shapeBox.setEnabled(true);
				diameterField.setEnabled(true);
				bottomWidthField.setEnabled(true);
				sideOneField.setEnabled(true);
				sideTwoField.setEnabled(true);
				widthField.setEnabled(true);
				leftField.setEnabled(true);
				rightField.setEnabled(true);
				// The box's model always has "None" at index 0, so a size of 1 means no tables
				// exist. Box and button are disabled together in that case.
				if (crossSectionBox.getModel().getSize() > 1) {
					crossSectionBox.setEnabled(true);
					crossSectionButton.setEnabled(true);
				} else {
					crossSectionBox.setEnabled(false);
					crossSectionButton.setEnabled(false);
				}
			} else {
				initialConditionBox.setEnabled(false);
				initialDischargeField.setEnabled(false);
				lengthField.setEnabled(false);
				slopeField.setEnabled(false);
				manningField.setEnabled(false);
				indexFlowField.setEnabled(false);
				invertField.setEnabled(false);
				shapeBox.setEnabled(false);
				diameterField.setEnabled(false);
				bottomWidthField.setEnabled(false);
				sideOneField.setEnabled(false);
				sideTwoField.setEnabled(false);
				widthField.setEnabled(false);
				leftField.setEnabled(false);
				rightField.setEnabled(false);
				crossSectionBox.setEnabled(false);
				crossSectionButton.setEnabled(false);
			}
		} else {
			SwingUtilities.invokeLater(new SaveStateUpdater2(this, permission));
		}
	}

	/*
	 * PRE: an element of the proper class is displayed POST: the element has
	 * been updated
	 */
	@Override
	public boolean apply() {
		// The presenter is disposed before the route is written and rebuilt on the updated route
		// at the end, so it is absent while the setters below run.
		if (elementPresenter != null) {
			elementPresenter.dispose();
			elementPresenter = null;
		}
		// The initial discharge is written only for the specified-discharge choice. For the inflow
		// choice the field's text is ignored and only the type is set.
		if (((String) initialConditionBox.getSelectedItem())
				.compareTo(Messages.getText("HND_Init_SpecifiedDischarge")) == 0) {
			element.setInitialType(VariableType.SPECIFIED_OUTFLOW);
			element.setInitialOutflow(initialDischargeField.getText());
		} else {
			element.setInitialType(VariableType.COMBINED_INFLOW);
		}
		// Invert elevation and index flow are passed as raw text to the route's find methods, for
		// every shape alike.
		element.findInvertElevIndex(invertField.getText());
		element.findIndexFlowIndex(indexFlowField.getText());
		String item = (String) shapeBox.getSelectedItem();
		// Each branch sets the route's shape, then casts its channel to the matching section
		// class. The cast depends on setShape having created that class.
		if (item.compareTo(Messages.getText("HND_Circle_L")) == 0) {
			element.setChannelType(ChannelShape.CIRCULAR);
			CircularSection section = (CircularSection) element
					.getChannel();
			section.setLength(lengthField.getText());
			section.setSlope(slopeField.getText());
			section.setManningsN(manningField.getText());
			section.setDiameterByName(diameterField.getText());
		} else if (item.compareTo(Messages.getText("HND_Trap_L")) == 0) {
			element.setChannelType(ChannelShape.TRAPEZOID);
			TrapezoidSection section = (TrapezoidSection) element
					.getChannel();
			section.setLength(lengthField.getText());
			section.setSlope(slopeField.getText());
			section.setManningsN(manningField.getText());
			section.setBottomWidth(bottomWidthField.getText());
			section.setSideSlope(sideOneField.getText());
		} else if (item.compareTo(Messages.getText("HND_Rect_L")) == 0) {
			element.setChannelType(ChannelShape.RECTANGULAR);
			RectangularChannel section = (RectangularChannel) element
					.getChannel();
			section.setLength(lengthField.getText());
			section.setSlope(slopeField.getText());
			section.setManningsN(manningField.getText());
			section.setBottomWidth(widthField.getText());
		} else if (item.compareTo(Messages.getText("HND_Trian_L")) == 0) {
			element.setChannelType(ChannelShape.TRIANGULAR);
			TriangularSection section = (TriangularSection) element
					.getChannel();
			section.setLength(lengthField.getText());
			section.setSlope(slopeField.getText());
			section.setManningsN(manningField.getText());
			section.setSideSlope(sideTwoField.getText());
		} else if (item.compareTo(Messages.getText("HND_8pt_L")) == 0) {
			element.setChannelType(ChannelShape.EIGHT_POINT);
			EightPointCrossSection section = (EightPointCrossSection) element
					.getChannel();
			section.setLength(lengthField.getText());
			section.setSlope(slopeField.getText());
			section.setMainManningsN(manningField.getText());
			section.setLeftManningsN(leftField.getText());
			section.setRightManningsN(rightField.getText());
			// item is reused for the cross-section selection. The "None" entry is stored as an
			// empty table name, and any other entry is stored as its text.
			item = (String) crossSectionBox.getSelectedItem();
			if (item.compareTo(Messages.getText("HND_Xsect_None")) == 0) {
				section.setTableName("");
			} else {
				section.setTableName(item);
			}
		}
		elementPresenter = new ElementPresenter(this, this, element);
		// Always reports success; every input is handed over as text, and no value is rejected
		// here.
		return true;
	}

	@Override
	public void showStatus(String status) {
		// The status text is handed to a StatusUpdater on the event thread, so this may be called
		// from any thread.
		SwingUtilities.invokeLater(new StatusUpdater(this, status));
	}

	@Override
	public void reload() {
		// The route is fetched again because actionPerformed can replace it with a new route
		// object, so every refresh below reads the manager's current routing.
		element = (NormalDepthRoute) modelManager.getRouting();
		refreshIndexFlowText();
		// Each step reads the model now and queues its update. The queued updaters therefore run
		// on the event thread in this order, after the current event finishes.
		updateInitialCondition(false);
		refreshInitialDischargeText();
		refreshLengthText();
		refreshSlopeText();
		refreshManningText();
		refreshInvertText();
		updateShapeSelection(false);
		refreshDiameterText();
		refreshBottomWidthText();
		refreshSideOneText();
		refreshTriangleSideText();
		refreshWidthText();
		refreshLeftManningsNText();
		refreshRightManningsNText();
		updateCrossSectionSelection(false);
	}

	/**
	 * Selects the initial-condition label for the route's type and records it as the original
	 * value. Any type other than SPECIFIED_OUTFLOW maps to the discharge-equals-inflow choice.
	 * With now false, the type is captured here and passed to a ChannelInitialConditionUpdater.
	 */
	final void updateInitialCondition(boolean now) {
		if (now) {
			if (element.getInitialType().equals(
					VariableType.SPECIFIED_OUTFLOW)) {
				initialConditionBox.setSelectedItem(Messages
						.getText("HND_Init_SpecifiedDischarge"));
				initialConditionBox.setOriginalValue(Messages
						.getText("HND_Init_SpecifiedDischarge"));
			} else {
				initialConditionBox.setSelectedItem(Messages
						.getText("HND_Init_DischargeEqualInflow"));
				initialConditionBox.setOriginalValue(Messages
						.getText("HND_Init_DischargeEqualInflow"));
			}
		} else {
			VariableType condition = element.getInitialType();
			SwingUtilities
					.invokeLater(new ChannelInitialConditionUpdater(this, condition));
		}
	}

	/**
	 * The initial-discharge text is read on the calling thread, as an empty string when the
	 * quantity has no value, and then passed to an InitDischargeUpdater.
	 */
	final void refreshInitialDischargeText() {
		String initialDischarge = "";
		if (element.getInitialDischarge().getQuantity().hasValue()) {
			initialDischarge = element.getInitialDischarge().getQuantity().toString();
		}
		SwingUtilities.invokeLater(new InitDischargeUpdater(this,
				initialDischarge));
	}

	/**
	 * Length, slope and Manning's n belong to the channel section, not the route, so these
	 * refreshes go through getChannel.
	 */
	final void refreshLengthText() {
		BasinElement tmp = element.getChannel();
		String lengthString = "";
		if (tmp.getLengthValue().hasValue()) {
			lengthString = tmp.getLengthValue().toString();
		}
		SwingUtilities.invokeLater(new LengthTextUpdater(this, lengthString));
	}

	final void refreshIndexFlowText() {
		String indexFlow = "";
		if (element.getIndexFlowValue().hasValue()) {
			indexFlow = element.getIndexFlowValue().toString();
		}
		SwingUtilities.invokeLater(new ChannelIndexFlowUpdater(this, indexFlow));
	}

	final void refreshInvertText() {
		String invert = "";
		if (element.getInvertElevValue().hasValue()) {
			invert = element.getInvertElevValue().toString();
		}
		SwingUtilities.invokeLater(new ChannelInvertUpdater(this, invert));
	}

	final void refreshSlopeText() {
		BasinElement tmp = element.getChannel();
		String slopeString = "";
		if (tmp.getSlopeValue().hasValue()) {
			slopeString = tmp.getSlopeValue().toString();
		}
		SwingUtilities.invokeLater(new ChannelSlopeUpdater(this, slopeString));
	}

	final void refreshManningText() {
		BasinElement tmp = element.getChannel();
		String manningString = "";
		if (tmp.getManningsNQuantity().hasValue()) {
			manningString = tmp.getManningsNQuantity().toString();
		}
		SwingUtilities.invokeLater(new ChannelManningUpdater(this, manningString));
	}

	/**
	 * The label gets units only for a circular channel, for example the diameter message followed
	 * by " (" plus the units plus ")". For other shapes the updater receives the bare message and
	 * an empty value.
	 */
	final void refreshDiameterText() {
		String d = "";
		String label = Messages.getText("HND_Diameter_L");
		if (element.getChannelType().equals(ChannelShape.CIRCULAR)) {
			CircularSection tmp = (CircularSection) element.getChannel();
			if (tmp.getDiameterValue().hasValue()) {
				d = tmp.getDiameterValue().toString();
			}
			label = label.concat(" (" + tmp.getDiameterValue().getUnits() + ")");
		}
		SwingUtilities.invokeLater(new DiameterTextUpdater(this, label, d));
	}

	/**
	 * The bottom-width field belongs to the trapezoid. Rectangular width is refreshed separately
	 * by refreshWidthText from its own section class.
	 */
	final void refreshBottomWidthText() {
		String b = "";
		String label = Messages.getText("HND_Bwidth_L");
		if (element.getChannelType().equals(ChannelShape.TRAPEZOID)) {
			TrapezoidSection tmp = (TrapezoidSection) element.getChannel();
			if (tmp.getBottomWidthQuantity().hasValue()) {
				b = tmp.getBottomWidthQuantity().toString();
			}
			label = label.concat(" (" + tmp.getBottomWidthQuantity().getUnits() + ")");
		}
		SwingUtilities.invokeLater(new BottomWidthTextUpdater(this, label, b));
	}

	/**
	 * Side slope is read only for the trapezoid. refreshTriangleSideText reads the triangular
	 * section's side slope into the other field.
	 */
	final void refreshSideOneText() {
		String side = "";
		String label = Messages.getText("HND_Side_L");
		if (element.getChannelType().equals(ChannelShape.TRAPEZOID)) {
			TrapezoidSection tmp = (TrapezoidSection) element.getChannel();
			if (tmp.getSideSlopeQuantity().hasValue()) {
				side = tmp.getSideSlopeQuantity().toString();
			}
			label = label.concat(" (" + tmp.getSideSlopeQuantity().getUnits() + ")");
		}
		SwingUtilities.invokeLater(new SideOneTextUpdater(this, label, side));
	}

	final void refreshTriangleSideText() {
		String side = "";
		String label = Messages.getText("HND_Side_L");
		if (element.getChannelType().equals(ChannelShape.TRIANGULAR)) {
			TriangularSection tmp = (TriangularSection) element
					.getChannel();
			if (tmp.getSideSlopeQuantity().hasValue()) {
				side = tmp.getSideSlopeQuantity().toString();
			}
			label = label.concat(" (" + tmp.getSideSlopeQuantity().getUnits() + ")");
		}
		SwingUtilities.invokeLater(new TriangleSideTextUpdater(this, label, side));
	}

	final void refreshWidthText() {
		String w = "";
		String label = Messages.getText("HND_Width_L");
		if (element.getChannelType().equals(ChannelShape.RECTANGULAR)) {
			RectangularChannel tmp = (RectangularChannel) element
					.getChannel();
			if (tmp.getBottomWidthQuantity().hasValue()) {
				w = tmp.getBottomWidthQuantity().toString();
			}
			label = label.concat(" (" + tmp.getBottomWidthQuantity().getUnits() + ")");
		}
		SwingUtilities.invokeLater(new WidthTextUpdater(this, label, w));
	}

	/**
	 * Left Manning's n is read only for an eight-point channel and is queued with an
	 * EightPointOffsetUpdater. Other shapes pass an empty string.
	 */
	final void refreshLeftManningsNText() {
		String leftManningsN = "";
		if (element.getChannelType().equals(ChannelShape.EIGHT_POINT)) {
			EightPointCrossSection tmp = (EightPointCrossSection) element
					.getChannel();
			if (tmp.getLeftManningsNValue().hasValue()) {
				leftManningsN = tmp.getLeftManningsNValue().toString();
			}
		}
		SwingUtilities
				.invokeLater(new EightPointOffsetUpdater(this, leftManningsN));
	}

	/**
	 * Right Manning's n follows the same rule and is queued with an EightPointDepthUpdater.
	 */
	final void refreshRightManningsNText() {
		String rightManningsN = "";
		if (element.getChannelType().equals(ChannelShape.EIGHT_POINT)) {
			EightPointCrossSection tmp = (EightPointCrossSection) element
					.getChannel();
			if (tmp.getRightManningsNValue().hasValue()) {
				rightManningsN = tmp.getRightManningsNValue().toString();
			}
		}
		SwingUtilities.invokeLater(new EightPointDepthUpdater(this, rightManningsN));
	}

	// EVENT METHODS

	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		// Each recognized shape asks the manager for a new normal-depth route and sets its channel
		// type. The panel's element then points at that new route, and later reload and apply
		// calls act on it.
		if (cmd.compareTo("shape") == 0) {
			String item = (String) shapeBox.getSelectedItem();
			if (item.compareTo(Messages.getText("HND_Circle_L")) == 0) {
				element = (NormalDepthRoute) modelManager
						.createRoute(RouteMethod.NORMAL_DEPTH);
				element.setChannelType(ChannelShape.CIRCULAR);
			} else if (item.compareTo(Messages.getText("HND_Trap_L")) == 0) {
				element = (NormalDepthRoute) modelManager
						.createRoute(RouteMethod.NORMAL_DEPTH);
				element.setChannelType(ChannelShape.TRAPEZOID);
			} else if (item.compareTo(Messages.getText("HND_Rect_L")) == 0) {
				element = (NormalDepthRoute) modelManager
						.createRoute(RouteMethod.NORMAL_DEPTH);
				element.setChannelType(ChannelShape.RECTANGULAR);
			} else if (item.compareTo(Messages.getText("HND_Trian_L")) == 0) {
				element = (NormalDepthRoute) modelManager
						.createRoute(RouteMethod.NORMAL_DEPTH);
				element.setChannelType(ChannelShape.TRIANGULAR);
			} else if (item.compareTo(Messages.getText("HND_8pt_L")) == 0) {
				element = (NormalDepthRoute) modelManager
						.createRoute(RouteMethod.NORMAL_DEPTH);
				element.setChannelType(ChannelShape.EIGHT_POINT);
			}
		} else if (cmd.compareTo("cross_section_chooser") == 0) {
			// The chooser map is keyed by pattern name in collator order. The loop starts at 1 to
			// skip the "None" entry, and each name is looked up as a distance-elevation table in
			// DataStore.
			TreeMap<String, String> items = new TreeMap<String, String>(DataUtil.getCollator());
			for (int i = 1; i < crossSectionBox.getModel().getSize(); i++) {
				DataObserver pd = DataStore.getTypedElement(
						crossSectionBox.getModel().getElementAt(i),
						PairedDataType.DISTANCE_ELEVATION_TABLE);
				items.put(pd.getPatternName(), pd.getLabel());
			}
			PairedDataDialog2 pdd = null;
			// The dialog's owner depends on where the panel sits: four levels up. Inside an
			// ExplorerPanel the application frame is used. Inside a plain JPanel the component
			// three levels above it is cast to Frame. For any other container no dialog is
			// created.
			Component parent = this.getParent().getParent().getParent().getParent();
			if (parent instanceof ExplorerPanel) {
				pdd = new PairedDataDialog2(Hms.hmsFrame(), ChooserDialog.PD_TYPE,
						crossSectionBox, items, PairedDataType.DISTANCE_ELEVATION_TABLE);
			} else if (parent instanceof JPanel) {
				Frame owner = (Frame)parent.getParent().getParent().getParent();
				pdd = new PairedDataDialog2(owner, ChooserDialog.PD_TYPE,
						crossSectionBox, items, PairedDataType.DISTANCE_ELEVATION_TABLE);
			}
			if (pdd != null) {
				pdd.show();
			}
		} else if (cmd.compareTo("initial") == 0) {
			// A change of initial condition adds or removes the initial-discharge row, so the
			// table is rebuilt right away.
			updateLayout(true);
		}
	}
}
