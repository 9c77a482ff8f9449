package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.model.basin.BasinModel2;
import hms.model.basin.ChannelShape;
import hms.model.basin.Subbasin;
import hms.model.basin.transform.ChannelSegment;
import hms.model.basin.transform.KinematicWave;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Editor of one channel segment of a subbasin's kinematic wave transform: 1 the subcollector, 2
 * the collector, 3 the main channel. It edits the shape, length, slope, Manning's n, contributing
 * area, width, side slope and number of subreaches.
 */
public class BasinEditorBase2 extends BasinEditorBase {

    protected final int number;
    protected ChannelSegment segment;

    ComboBox shapeCombo;
    JLabel label;
    protected ParameterRows rows;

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
        return nodeType.equals(NodeType.BASIN) && (shapeCombo.isModified() || rows.isModified());
    }

    @Override
    public boolean apply() {
        if (segment == null) {
            return true;
        }
        ChannelShape shape = shapeFor((String) shapeCombo.getSelectedItem());
        if (shape != null) {
            segment.setShape(shape);
        }
        int status = rows.apply();
        reload();
        return status == 0;
    }

    @Override
    public void reload() {
        if (segment == null) {
            return;
        }
        SwingUtilities.invokeLater(new SelectShapeTask(this, segment.getShape(), false));
        SwingUtilities.invokeLater(() -> {
            if (!disposed) {
                rows.reload();
            }
        });
    }

    @Override
    public void onNameChanged(String name) {
        SwingUtilities.invokeLater(() -> {
            if (!disposed) {
                label.setText(name);
            }
        });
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

    @Override
    public void buildUi() {
        super.buildUi();
        JLabel nameTitle = createNameTitle();
        label = createBoldLabel(subbasin.getName());

        new PopulateShapeComboTask(this).run();
        FormLabel shapeLabel = new FormLabel(Messages.getText("TKW_Collect_Shape_L"), true);
        shapeLabel.setToolTipText(Messages.getText("TKW_Collect_Shape_TT"));

        rows = new ParameterRows();
        ChannelSegment s = segment;
        if (s != null) {
            rows.add("TKW_Collect_Length", s::getLength, s::setLength);
            rows.add("TKW_Collect_Slope", s::getSlope, s::setSlope);
            rows.add("TKW_Collect_Mannings", s::getManningsN, s::setManningsN);
            rows.add("TKW_Collect_Area", s::getArea, s::setArea);
            rows.add("TKW_Collect_Width", s::getWidth, s::setWidth);
            rows.add("TKW_Collect_Side", s::getSideSlope, s::setSideSlope);
            rows.add("TKW_Collect_Steps", s::getSubReaches, s::setSubReaches);
            new SelectShapeTask(this, s.getShape(), false).run();
        }
        boolean editable = s != null && basinModel.savePermitted();
        shapeCombo.setEnabled(editable);
        rows.setEnabled(editable);

        setLayout(createFormLayout(3 + rows.size()));
        add(headerLabel);
        add(statusLabel);
        add(createHiddenButton());
        add(nameTitle);
        add(label);
        add(createHiddenButton());
        add(shapeLabel);
        add(shapeCombo);
        add(createHiddenButton());
        rows.addTo(this, this);
    }
}
