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
    ValueField headerField;
    /** The slope. */
    ValueField chooserField;
    /** Manning's n. */
    ValueField pairedField;
    /** The area. */
    ValueField gradeCurveField;
    /** Titles the width row (a triangle's side slope). */
    FormLabel primaryLabel;
    /** The width (a triangle's side slope). */
    ValueField unitField;
    /** Titles the side slope row of a trapezoid. */
    FormLabel secondaryLabel;
    /** The side slope of a trapezoid. */
    ValueField lastLabel;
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
        return nodeType.equals(NodeType.BASIN) && (shapeCombo.isModified() || headerField.isModified()
            || chooserField.isModified() || pairedField.isModified() || gradeCurveField.isModified()
            || unitField.isModified() || lastLabel.isModified() || spinner.isModified());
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
        if (headerField.isModified()) {
            status |= segment.setLength(headerField.getText());
        }
        if (chooserField.isModified()) {
            status |= segment.setSlope(chooserField.getText());
        }
        if (pairedField.isModified()) {
            status |= segment.setManningsN(pairedField.getText());
        }
        if (gradeCurveField.isModified()) {
            status |= segment.setArea(gradeCurveField.getText());
        }
        if (unitField.isModified()) {
            status |= shape.equals(ChannelShape.TRIANGLE) ? segment.setSideSlope(unitField.getText())
                : segment.setWidth(unitField.getText());
        }
        if (lastLabel.isModified() && shape.equals(ChannelShape.TRAPEZOID)) {
            status |= segment.setSideSlope(lastLabel.getText());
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

        headerField = new ValueField("", DataFormats.minimalBlock.getSize());
        chooserField = new ValueField("", DataFormats.minimalBlock.getSize());
        pairedField = new ValueField("", DataFormats.minimalBlock.getSize());
        gradeCurveField = new ValueField("", DataFormats.minimalBlock.getSize());
        primaryLabel = new FormLabel("", true);
        unitField = new ValueField("", DataFormats.minimalBlock.getSize());
        secondaryLabel = new FormLabel("", true);
        lastLabel = new ValueField("", DataFormats.minimalBlock.getSize());
        FormLabel stepsLabel = new FormLabel(Messages.getText("TKW_Collect_Steps_L"), true);
        stepsLabel.setToolTipText(Messages.getText("TKW_Collect_Steps_TT"));
        spinner = new SpinnerEditorWidget(new SpinnerNumberModel(5, 1, 200, 1));

        boolean editable = segment != null && basinModel.savePermitted();
        shapeCombo.setEnabled(editable);
        headerField.setEnabled(editable);
        chooserField.setEnabled(editable);
        pairedField.setEnabled(editable);
        gradeCurveField.setEnabled(editable);
        unitField.setEnabled(editable);
        lastLabel.setEnabled(editable);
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
        addRow(createLabel("TKW_Collect_Length", s.getLength()), headerField);
        addRow(createLabel("TKW_Collect_Slope", s.getSlope()), chooserField);
        addRow(createLabel("TKW_Collect_Mannings", s.getManningsN()), pairedField);
        addRow(createLabel("TKW_Collect_Area", s.getArea()), gradeCurveField);
        addRow(primaryLabel, unitField);
        addRow(secondaryLabel, lastLabel);
        addRow(stepsLabel, spinner);
        reload();
        shapeCombo.addActionListener(e -> showShape(getShape()));
    }
}
