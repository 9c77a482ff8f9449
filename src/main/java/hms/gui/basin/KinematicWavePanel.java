/*
 * Edits a reach's kinematic wave route in a form. The constructor casts the reach's route and
 * builds a shape box, an index method box and a ParameterRows list bound to the route's getter and
 * setter pairs, then registers an observer. reload copies the route's values into the widgets and
 * marks them as the original values, so needsSave reports only edits made after that. apply writes
 * the shape, the index method and the rows back, then reloads. The observer queues a reload when
 * the route signals init, and dispose detaches it and drops the route.
 */
package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;
import hms.model.basin.ChannelShape;
import hms.model.basin.routing.IndexMethod;
import hms.model.basin.routing.KWaveOwner;
import hms.model.basin.routing.RouteObserver;
import hms.model.data.DataFormats;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;

/**
 * Editor of a reach's kinematic wave routing: channel shape, length, energy slope, Manning's n,
 * number of subreaches, base width, side slope, invert, and the index method with its index flow
 * or celerity.
 */
public class KinematicWavePanel extends BasinEditorPanel2 {

    /**
     * The shape box lists these five shapes in this order by toString, the same text reload
     * selects with and apply passes to setShape.
     */
    private static final ChannelShape[] SHAPES = {ChannelShape.CIRCULAR, ChannelShape.DEEP,
        ChannelShape.RECTANGLE, ChannelShape.TRAPEZOID, ChannelShape.TRIANGLE};

    protected KWaveOwner route;

    protected JLabel nameLabel;
    protected ComboBox<String> shapeBox;
    protected ComboBox<String> indexBox;
    protected ParameterRows rows;
    protected JLabel statusLabel;
    private RouteObserver observer;

    public KinematicWavePanel(BasinModel reach, BasinModel2 basin) {
        super(reach, basin);
        // The cast assumes the reach routes by kinematic wave, as the explorer checks before.
        route = (KWaveOwner) reach.getRoute();
        // Runs after the cast because the parameter rows bind to the route and reload reads from
        // it.
        buildComponents();
        // shows the values the Parameters > Routing > Kinematic Wave table applies, so an apply of
        // the tab (as File > Save does) does not write the old ones back; queued, so the tab's own
        // apply writes all its fields before they are shown again
        observer = new RouteObserver(route) {
            @Override
            public void onInit() {
                reloadLater();
            }
        };
    }

    @Override
    public boolean needsSave(NodeType type) {
        // Only the basin node type ever needs a save; each isModified compares against the
        // original value set by the last reload.
        return type.equals(NodeType.BASIN) && (shapeBox.isModified() || indexBox.isModified() || rows.isModified());
    }

    @Override
    public boolean apply() {
        // The shape status starts the result and rows.apply's status is ORed in, so a nonzero code
        // from either makes apply return false. The index method setter's result is not checked.
        int status = route.setShape((String) shapeBox.getSelectedItem());
        route.setIndexType(IndexMethod.fromDisplayName((String) indexBox.getSelectedItem()));
        status |= rows.apply();
        // Reloading after the writes shows what the route now holds and resets the original
        // values, so the modified flags clear.
        reload();
        return status == 0;
    }

    @Override
    public void reload() {
        String shape = route.getShape().toString();
        shapeBox.setSelectedItem(shape);
        // Setting the original right after the selection makes the box count as unmodified.
        shapeBox.setOriginalValue(shape);
        indexBox.setSelectedItem(route.getIndexType().getDisplayName());
        indexBox.setOriginalValue(route.getIndexType().getDisplayName());
        rows.reload();
    }

    @Override
    public void showStatus(String status) {
        statusLabel.setText(status);
    }

    @Override
    public void dispose() {
        super.dispose();
        observer.detach();
        route = null;
    }

    @Override
    public void buildComponents() {
        super.buildComponents();
        JLabel nameTitle = createNameTitle();
        nameLabel = createBoldLabel(modelManager.getName());

        FormLabel shapeLabel = new FormLabel(Messages.getText("HKW_Shape_L"), false);
        shapeLabel.setToolTipText(Messages.getText("HKW_Shape_TT"));
        Vector<String> shapes = new Vector<>();
        for (ChannelShape shape : SHAPES) {
            shapes.add(shape.toString());
        }
        shapeBox = new ComboBox<String>(DataFormats.mediumBlock.getSize());
        shapeBox.setModel(new DefaultComboBoxModel<>(shapes));

        FormLabel indexLabel = new FormLabel(Messages.getText("HMC_IndexMethod_L"), false);
        indexLabel.setToolTipText(Messages.getText("HMC_IndexMethod_TT"));
        indexBox = new ComboBox<String>(DataFormats.mediumBlock.getSize());
        indexBox.setModel(new DefaultComboBoxModel<>(new String[] {IndexMethod.INDEX_FLOW.getDisplayName(),
            IndexMethod.INDEX_CELERITY.getDisplayName()}));

        // Each method reference binds this route instance when it is built. For example, the
        // length row reads r.getLengthRange to display its value and calls r.setLengthFromString
        // on apply.
        KWaveOwner r = route;
        rows = new ParameterRows();
        rows.add("HKW_Length", r::getLengthRange, r::setLengthFromString);
        rows.add("HKW_Slope", r::getEnergySlopeRange, r::setEnergySlopeFromString);
        rows.add("HKW_Mannings", r::getManningsRange, r::setManningsNFromString);
        rows.add("HKW_Subreaches", r::getStepsRange, r::setStepsFromString);
        rows.add("HKW_Width", r::getWidthRange, r::setWidthFromString);
        rows.add("HKW_SideSlope", r::getSideSlopeRange, r::setSideSlopeFromString);
        rows.add("HKW_Invert", r::getInvertValue, r::setInvertFromString);
        rows.add("HMC_IndexFlow", r::getFlowValue, r::setFlowFromString);
        rows.add("HMC_IndexCelerity", r::copyCelerityValue, r::setCelerityFromString);
        statusLabel = new JLabel("");

        // Needs every widget created first, because reload fills all of them.
        reload();
        boolean editable = basin.savePermitted();
        shapeBox.setEnabled(editable);
        indexBox.setEnabled(editable);
        rows.setEnabled(editable);

        // Five fixed rows (headers, name, shape, index method, status) plus one per parameter row,
        // three cells each. The nine rows added above give 14.
        setLayout(createFormLayout(5 + rows.size()));
        add(headerOne);
        add(headerTwo);
        add(headerThree);
        add(nameTitle);
        add(nameLabel);
        add(createHiddenButton());
        add(shapeLabel);
        add(shapeBox);
        add(createHiddenButton());
        add(indexLabel);
        add(indexBox);
        add(createHiddenButton());
        // Places the parameter rows between the index method row and the status row.
        rows.addTo(this, this);
        add(new JLabel(""));
        add(statusLabel);
        add(createHiddenButton());
    }
}
