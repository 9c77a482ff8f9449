/*
 * Edits a reach's straddle stagger route. A combo chooses combined inflow or specified outflow as
 * the initial condition, and text fields hold the initial outflow, lag and span, each labeled with
 * the route's units. The constructor builds the form and then attaches an adapter whose every
 * callback calls reload, so changes made to the route elsewhere reach the fields. apply writes the
 * combo and the three texts back, ORs their status codes and queues a reload. reload posts one
 * event-thread task per control, built from the route's current values. dispose detaches the
 * adapter before it drops the route.
 */
package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.ParameterValue;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.ValueField;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;
import hms.model.basin.routing.StraddleStaggerAdapter;
import hms.model.basin.routing.StraddleStaggerRoute;
import hms.model.basin.routing.VariableType;
import hms.model.data.DataFormats;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Editor of a reach's straddle stagger routing: initial condition, initial outflow, lag and span.
 */
public class StraddleStaggerPanel extends BasinEditorPanel2 {

    protected StraddleStaggerRoute route;

    protected JLabel nameLabel;
    protected ComboBox<String> initDischargeCombo;
    /** The initial outflow. */
    protected ValueField initialOutflowField;
    /** The lag. */
    protected ValueField lagField;
    /** The span. */
    protected ValueField spanField;
    protected JLabel statusLabel;
    private StraddleStaggerAdapter observer;

    public StraddleStaggerPanel(BasinModel reach, BasinModel2 basin) {
        super(reach, basin);
        // The cast assumes the reach routes by straddle stagger, as the explorer checks before.
        route = (StraddleStaggerRoute) reach.getRoute();
        // This must follow the route assignment, because buildComponents reads the route's units
        // and calls reload, which reads the route's values.
        buildComponents();
        // shows the values the Parameters > Routing > Straddle Stagger table applies, so an apply of
        // the tab (as File > Save does) does not write the old ones back; reload queues its updates
        observer = new StraddleStaggerAdapter(route) {
            @Override
            public void onTypeChange(VariableType type) {
                reload();
            }

            @Override
            public void onUpdate(ParameterValue value) {
                reload();
            }

            @Override
            public void setLag(ParameterValue value) {
                reload();
            }

            @Override
            public void setSpan(ParameterValue value) {
                reload();
            }
        };
    }

    @Override
    public boolean needsSave(NodeType type) {
        // Only the basin node type can be dirty.
        if (!type.equals(NodeType.BASIN)) {
            return false;
        }
        return initDischargeCombo.isModified() || initialOutflowField.isModified() || lagField.isModified()
            || spanField.isModified();
    }

    /**
     * Writes the fields to the route. A value the route refuses makes apply report failure; the
     * refused field is then shown again from the route.
     */
    @Override
    public boolean apply() {
        // The selected text is compared with the specified-discharge label, and any other
        // selection maps to COMBINED_INFLOW. For example, index 0, the discharge-equals-inflow
        // entry, gives COMBINED_INFLOW.
        route.setInitialVariable(Messages.getText("HSS_Init_SpecifiedDischarge").equals(initDischargeCombo.getSelectedItem())
            ? VariableType.SPECIFIED_OUTFLOW : VariableType.COMBINED_INFLOW);
        int status = 0;
        // The statuses are OR-ed rather than short-circuited, so every setter still runs and any
        // nonzero code survives. For example, 0 | 2 | 0 gives 2, and apply returns false.
        status |= route.updateValueFromString(initialOutflowField.getText());
        // The route takes lag and span text through lagIndexOf and spanIndexOf.
        status |= route.lagIndexOf(lagField.getText());
        status |= route.spanIndexOf(spanField.getText());
        // Reloading after the writes shows what the route actually holds, which replaces a refused
        // field with the route's value.
        reload();
        return status == 0;
    }

    @Override
    public void reload() {
        // Each task gets a value read from the route now, on the calling thread. The four tasks
        // run later, in this order, on the event thread.
        SwingUtilities.invokeLater(new InitDischargeUpdater2(this, route.getInitialVariable()));
        SwingUtilities.invokeLater(new SedimentTextUpdater(this, MuskingumPanel.text(route.getElementValues())));
        // The route hands its lag out through copyLagValue.
        SwingUtilities.invokeLater(new TerrainTextUpdater(this, MuskingumPanel.text(route.copyLagValue())));
        SwingUtilities.invokeLater(new UnregulatedTextUpdater(this, MuskingumPanel.text(route.getSpan())));
    }

    @Override
    public void showStatus(String status) {
        statusLabel.setText(status);
    }

    @Override
    public void dispose() {
        super.dispose();
        // A route callback that arrived after route became null would make reload throw, so the
        // adapter is detached first.
        observer.detach();
        route = null;
    }

    @Override
    public void buildComponents() {
        super.buildComponents();

        JLabel nameTitle = createNameTitle();
        nameLabel = createBoldLabel(modelManager.getName());

        FormLabel initialLabel = new FormLabel(Messages.getText("HSS_Init_L"), false);
        initialLabel.setToolTipText(Messages.getText("HSS_Init_TT"));
        Vector<String> initial = new Vector<>();
        initial.add(Messages.getText("HSS_Init_DischargeEqualInflow"));
        initial.add(Messages.getText("HSS_Init_SpecifiedDischarge"));
        // The entry order matters: index 0 is discharge equal to inflow and index 1 is specified
        // discharge.
        initDischargeCombo = new ComboBox<String>(DataFormats.mediumBlock.getSize());
        initDischargeCombo.setModel(new DefaultComboBoxModel<>(initial));

        // The unit text is read once here, and reload does not rebuild the labels.
        FormLabel initialOutflowLabel = new FormLabel(Messages.getText("HSS_InitDischarge_L")
            .concat(" (" + route.getElementValues().getUnits() + ")"), true);
        initialOutflowLabel.setToolTipText(Messages.getText("HSS_InitDischarge_TT"));
        initialOutflowField = new ValueField("", DataFormats.minimalBlock.getSize());

        FormLabel lagLabel = new FormLabel(Messages.getText("HSS_Lag_L")
            .concat(" (" + route.copyLagValue().getUnits() + ")"), true);
        lagLabel.setToolTipText(Messages.getText("HSS_Lag_TT"));
        lagField = new ValueField("", DataFormats.minimalBlock.getSize());

        FormLabel spanLabel = new FormLabel(Messages.getText("HSS_Span_L")
            .concat(" (" + route.getSpan().getUnits() + ")"), true);
        spanLabel.setToolTipText(Messages.getText("HSS_Span_TT"));
        spanField = new ValueField("", DataFormats.minimalBlock.getSize());

        statusLabel = new JLabel("");

        // The fields are created empty and filled by the tasks this reload queues.
        reload();
        boolean editable = basin.savePermitted();
        initDischargeCombo.setEnabled(editable);
        initialOutflowField.setEnabled(editable);
        lagField.setEnabled(editable);
        spanField.setEnabled(editable);

        // There are seven rows of three cells each: headers, name, initial condition, initial
        // outflow, lag, span and status.
        setLayout(createFormLayout(7));

        add(headerOne);
        add(headerTwo);
        add(headerThree);
        add(nameTitle);
        add(nameLabel);
        add(createHiddenButton());
        add(initialLabel);
        add(initDischargeCombo);
        add(createHiddenButton());
        add(initialOutflowLabel);
        add(initialOutflowField);
        add(createHiddenButton());
        add(lagLabel);
        add(lagField);
        add(createHiddenButton());
        add(spanLabel);
        add(spanField);
        add(createHiddenButton());
        // The empty label puts the status text in the middle column.
        add(new JLabel(""));
        add(statusLabel);
        add(createHiddenButton());
    }
}
