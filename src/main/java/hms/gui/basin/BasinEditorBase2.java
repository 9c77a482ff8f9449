package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.ParameterValue;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.SpinnerEditorWidget;
import hms.gui.dsspath.ValueField;
import hms.model.basin.BasinModel2;
import hms.model.basin.ChannelShape;
import hms.model.basin.Subbasin;
import hms.model.basin.transform.ChannelSegment;
import hms.model.basin.transform.KinematicWave;
import hms.model.data.DataFormats;

import javax.swing.JLabel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

/**
 * Editor of one channel segment of a subbasin's kinematic wave transform: 1 the subcollector, 2
 * the collector, 3 the main channel. It edits the shape, length, slope, Manning's n, contributing
 * area, width, side slope and number of subreaches. The width row is titled by the shape (diameter,
 * width, bottom width; a triangle's side slope), and the side slope row shows for a trapezoid only.
 */
public class BasinEditorBase2 extends BasinEditorBase {

    protected final int number;
    protected ChannelSegment segment;

    ComboBox shapeCombo;
    JLabel label;
    /** The length. */
    ValueField lengthField;
    /** The slope. */
    ValueField slopeField;
    /** Manning's n. */
    ValueField manningsNField;
    /** The area. */
    ValueField areaField;
    /** Titles the width row (a triangle's side slope). */
    FormLabel widthLabel;
    /** The width (a triangle's side slope). */
    ValueField widthField;
    /** Titles the side slope row of a trapezoid. */
    FormLabel sideSlopeLabel;
    /** The side slope of a trapezoid. */
    ValueField sideSlopeField;
    /** The number of subreaches. */
    SpinnerEditorWidget spinner;

    public BasinEditorBase2(Subbasin subbasin, int number, BasinModel2 basinModel) {
        super(subbasin, basinModel);
        this.number = number;
        if (subbasin.getTransform() instanceof KinematicWave) {
            segment = ((KinematicWave) subbasin.getTransform()).getChannel(number);
        }
        buildUi();
    }

    @Override
    public boolean needsSave(NodeType nodeType) {
        return nodeType.equals(NodeType.BASIN) && (shapeCombo.isModified() || lengthField.isModified()
            || slopeField.isModified() || manningsNField.isModified() || areaField.isModified()
            || widthField.isModified() || sideSlopeField.isModified() || spinner.isModified());
    }

    /**
     * Writes the shape and the edited values to the segment; a value the segment refuses makes
     * apply report failure and the fields show the segment's values again.
     */
    @Override
    public boolean apply() {
        if (segment == null) {
            return true;
        }
        ChannelShape shape = getShape();
        segment.setShape(shape);
        int status = 0;
        if (lengthField.isModified()) {
            status |= segment.setLength(lengthField.getText());
        }
        if (slopeField.isModified()) {
            status |= segment.setSlope(slopeField.getText());
        }
        if (manningsNField.isModified()) {
            status |= segment.setManningsN(manningsNField.getText());
        }
        if (areaField.isModified()) {
            status |= segment.setArea(areaField.getText());
        }
        if (widthField.isModified()) {
            status |= shape.equals(ChannelShape.TRIANGLE) ? segment.setSideSlope(widthField.getText())
                : segment.setWidth(widthField.getText());
        }
        if (sideSlopeField.isModified() && shape.equals(ChannelShape.TRAPEZOID)) {
            status |= segment.setSideSlope(sideSlopeField.getText());
        }
        if (spinner.isModified()) {
            status |= segment.setSubReaches(String.valueOf(spinner.getIntValue()));
        }
        reload();
        return status == 0;
    }

    @Override
    public void reload() {
        if (segment == null) {
            return;
        }
        SwingUtilities.invokeLater(new SelectShapeTask(this, segment.getShape(), false));
        SwingUtilities.invokeLater(new SetHeaderTextTask(this, ParameterRows.text(segment.getLength())));
        SwingUtilities.invokeLater(new SetChooserTask(this, ParameterRows.text(segment.getSlope())));
        SwingUtilities.invokeLater(new SetPairedTask(this, ParameterRows.text(segment.getManningsN())));
        SwingUtilities.invokeLater(new SetGradeCurveTask2(this, ParameterRows.text(segment.getArea())));
        SwingUtilities.invokeLater(new SetLastLabelTask(this, ParameterRows.text(segment.getSideSlope())));
        // A count the spinner refuses, or none, shows as 5.
        ParameterValue steps = segment.getSubReaches();
        SwingUtilities.invokeLater(
            new SetSpinnerValueWithDefaultTask(this, steps.isDefined() ? steps.intValue() : 0));
        showShape(segment.getShape());
    }

    /**
     * Shows the rows and titles of the shape, and the segment's value of its width row.
     */
    void showShape(ChannelShape shape) {
        SwingUtilities.invokeLater(new ShapeFieldsUpdater(this, shape));
        SwingUtilities.invokeLater(new RefreshLabelsTask(this));
        String width = ParameterRows.text(segment.getWidth());
        if (shape.equals(ChannelShape.CIRCULAR)) {
            SwingUtilities.invokeLater(new SetFirstUnitTask(this, width));
        } else if (shape.equals(ChannelShape.RECTANGLE) || shape.equals(ChannelShape.DEEP)) {
            SwingUtilities.invokeLater(new SetSecondUnitTask(this, width));
        } else if (shape.equals(ChannelShape.TRAPEZOID)) {
            SwingUtilities.invokeLater(new SetThirdUnitTask(this, width));
        } else if (shape.equals(ChannelShape.TRIANGLE)) {
            SwingUtilities.invokeLater(new SetFourthUnitTask(this, ParameterRows.text(segment.getSideSlope())));
        }
    }

    /** The shape chosen in the shape list, else the segment's. */
    ChannelShape getShape() {
        ChannelShape shape = shapeFor((String) shapeCombo.getSelectedItem());
        return shape != null ? shape : segment.getShape();
    }

    @Override
    public void onNameChanged(String name) {
        SwingUtilities.invokeLater(new SetLabelTextTask3(this, name));
    }

    /** The shape a label of the shape list names, or null. */
    static ChannelShape shapeFor(String item) {
        if (item == null) {
            return null;
        } else if (item.equals(Messages.getText("TKW_Collect_Circle_L"))) {
            return ChannelShape.CIRCULAR;
        } else if (item.equals(Messages.getText("TKW_Collect_Rect_L"))) {
            return ChannelShape.RECTANGLE;
        } else if (item.equals(Messages.getText("TKW_Collect_Trap_L"))) {
            return ChannelShape.TRAPEZOID;
        } else if (item.equals(Messages.getText("TKW_Collect_Trian_L"))) {
            return ChannelShape.TRIANGLE;
        } else if (item.equals(Messages.getText("TKW_Collect_Deep_L"))) {
            return ChannelShape.DEEP;
        }
        return null;
    }

    /** A label titled by the key's text with the value's units in the subbasin's unit system, and its tooltip. */
    private FormLabel createLabel(String key, ParameterValue value) {
        String units = value.getUnitsLabel(subbasin.getUnitSystem());
        FormLabel label = new FormLabel(units == null || units.isEmpty() ? Messages.getText(key + "_L")
            : Messages.getText(key + "_L").concat(" (" + units + ")"), true);
        label.setToolTipText(Messages.getText(key + "_TT"));
        return label;
    }

    private void addRow(JLabel label, java.awt.Component field) {
        add(label);
        add(field);
        add(createHiddenButton());
    }

    @Override
    public void buildUi() {
        super.buildUi();
        JLabel nameTitle = createNameTitle();
        label = createBoldLabel(subbasin.getName());

        new PopulateShapeComboTask(this).run();
        FormLabel shapeLabel = new FormLabel(Messages.getText("TKW_Collect_Shape_L"), true);
        shapeLabel.setToolTipText(Messages.getText("TKW_Collect_Shape_TT"));

        lengthField = new ValueField("", DataFormats.minimalBlock.getSize());
        slopeField = new ValueField("", DataFormats.minimalBlock.getSize());
        manningsNField = new ValueField("", DataFormats.minimalBlock.getSize());
        areaField = new ValueField("", DataFormats.minimalBlock.getSize());
        widthLabel = new FormLabel("", true);
        widthField = new ValueField("", DataFormats.minimalBlock.getSize());
        sideSlopeLabel = new FormLabel("", true);
        sideSlopeField = new ValueField("", DataFormats.minimalBlock.getSize());
        FormLabel stepsLabel = new FormLabel(Messages.getText("TKW_Collect_Steps_L"), true);
        stepsLabel.setToolTipText(Messages.getText("TKW_Collect_Steps_TT"));
        spinner = new SpinnerEditorWidget(new SpinnerNumberModel(5, 1, 200, 1));

        boolean editable = segment != null && basinModel.savePermitted();
        shapeCombo.setEnabled(editable);
        lengthField.setEnabled(editable);
        slopeField.setEnabled(editable);
        manningsNField.setEnabled(editable);
        areaField.setEnabled(editable);
        widthField.setEnabled(editable);
        sideSlopeField.setEnabled(editable);
        spinner.setEnabled(editable);

        setLayout(createFormLayout(segment == null ? 3 : 10));
        add(headerLabel);
        add(statusLabel);
        add(createHiddenButton());
        addRow(nameTitle, label);
        addRow(shapeLabel, shapeCombo);
        ChannelSegment s = segment;
        if (s == null) {
            return;
        }
        addRow(createLabel("TKW_Collect_Length", s.getLength()), lengthField);
        addRow(createLabel("TKW_Collect_Slope", s.getSlope()), slopeField);
        addRow(createLabel("TKW_Collect_Mannings", s.getManningsN()), manningsNField);
        addRow(createLabel("TKW_Collect_Area", s.getArea()), areaField);
        addRow(widthLabel, widthField);
        addRow(sideSlopeLabel, sideSlopeField);
        addRow(stepsLabel, spinner);
        reload();
        shapeCombo.addActionListener(e -> showShape(getShape()));
    }
}
