/*
 * Edits a reach's constant lag and K route: the initial condition, the initial outflow, the lag
 * and K. The constructor casts the reach's route, builds the widgets and then wraps the route in
 * an anonymous LagAndKRouteBase whose four setter overrides only queue a reload. reload copies the
 * route's values into the box and fields and marks them as original, so needsSave sees only later
 * edits. apply writes every widget back, ORs the setters' status codes and reloads. dispose
 * releases that observer and drops the route reference.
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
import hms.model.basin.routing.LagAndKRoute;
import hms.model.basin.routing.LagAndKRouteBase;
import hms.model.basin.routing.VariableType;
import hms.model.data.DataFormats;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;

/**
 * Routing tab of a reach with the constant lag and K method: initial condition, initial outflow,
 * lag and attenuation K.
 */
public class LagAndKPanel extends BasinEditorPanel2 {

    protected LagAndKRoute route;

    protected JLabel nameLabel;
    protected ComboBox<String> initialBox;
    protected ValueField initialOutflowField;
    protected ValueField lagField;
    protected ValueField kField;
    protected JLabel statusLabel;
    private LagAndKRouteBase observer;

    public LagAndKPanel(BasinModel reach, BasinModel2 basin) {
        super(reach, basin);
        // The cast assumes the reach routes by lag and K, as the callers check before.
        route = (LagAndKRoute) reach.getRoute();
        // Called only after the cast, because the unit labels and reload read from the route.
        buildComponents();
        // shows the values the Parameters > Routing > Lag and K table applies, so an apply of the
        // tab (as File > Save does) does not write the old ones back; queued, so the tab's own
        // apply writes all its fields before they are shown again
        observer = new LagAndKRouteBase(route) {
            @Override
            public void setInitialType(VariableType type) {
                reloadLater();
            }

            @Override
            public void setInitialOutflow(ParameterValue value) {
                reloadLater();
            }

            @Override
            public void setConstantLag(ParameterValue value) {
                reloadLater();
            }

            @Override
            public void setConstantK(ParameterValue value) {
                reloadLater();
            }
        };
    }

    @Override
    public boolean needsSave(NodeType type) {
        // Other node types never report unsaved edits from this tab.
        if (!type.equals(NodeType.BASIN)) {
            return false;
        }
        return initialBox.isModified() || initialOutflowField.isModified() || lagField.isModified()
                || kField.isModified();
    }

    @Override
    public boolean apply() {
        // The initial variable is written first and its result is not counted. Each text setter
        // then runs in its own statement, so a refused value does not skip the rest. For example,
        // if setLagText returns 1 and the others return 0, K is still written, status ends at 1
        // and apply returns false.
        route.setInitialVariable(VariableType.fromDisplayString((String) initialBox.getSelectedItem()));
        int status = 0;
        status |= route.updateValueFromString(initialOutflowField.getText());
        status |= route.setLagText(lagField.getText());
        status |= route.setKText(kField.getText());
        // Shows the route's accepted values again and resets the originals, so the modified flags
        // clear.
        reload();
        return status == 0;
    }

    @Override
    public void reload() {
        String initial = route.getInitialVariable().getDisplayString();
        initialBox.setSelectedItem(initial);
        initialBox.setOriginalValue(initial);
        // MuskingumPanel.text formats each route value the same way the Muskingum tab does.
        initialOutflowField.resetText(MuskingumPanel.text(route.getElementValues()));
        lagField.resetText(MuskingumPanel.text(route.getLag()));
        kField.resetText(MuskingumPanel.text(route.getK()));
    }

    @Override
    public void showStatus(String status) {
        statusLabel.setText(status);
    }

    @Override
    public void dispose() {
        super.dispose();
        observer.dispose();
        route = null;
    }

    @Override
    public void buildComponents() {
        super.buildComponents();

        JLabel nameTitle = createNameTitle();
        nameLabel = createBoldLabel(modelManager.getName());

        FormLabel initialLabel = new FormLabel(Messages.getText("HLG_Init_L"), false);
        initialLabel.setToolTipText(Messages.getText("HLG_Init_TT"));
        Vector<String> initial = new Vector<>();
        initial.add(VariableType.COMBINED_INFLOW.getDisplayString());
        initial.add(VariableType.SPECIFIED_OUTFLOW.getDisplayString());
        initialBox = new ComboBox<String>(DataFormats.mediumBlock.getSize());
        initialBox.setModel(new DefaultComboBoxModel<>(initial));

        // The units are read once while building, so reload refreshes the values but never these
        // labels.
        FormLabel initialOutflowLabel = new FormLabel(Messages.getText("HLK_InitDischarge_L")
            .concat(" (" + route.getElementValues().getUnits() + ")"), true);
        initialOutflowField = new ValueField("", DataFormats.minimalBlock.getSize());

        FormLabel lagLabel = new FormLabel(Messages.getText("HLK_Lag_L")
            .concat(" (" + route.getLag().getUnits() + ")"), true);
        lagField = new ValueField("", DataFormats.minimalBlock.getSize());

        FormLabel kLabel = new FormLabel(Messages.getText("HLK_K_L")
            .concat(" (" + route.getK().getUnits() + ")"), true);
        kField = new ValueField("", DataFormats.minimalBlock.getSize());

        statusLabel = new JLabel("");

        // Fills every widget before enabling, so they start with the route's values.
        reload();
        boolean editable = basin.savePermitted();
        initialBox.setEnabled(editable);
        initialOutflowField.setEnabled(editable);
        lagField.setEnabled(editable);
        kField.setEnabled(editable);

        // Seven rows: headers, name, initial condition, initial outflow, lag, K and status. At
        // three cells each, that matches the 21 add calls below.
        setLayout(createFormLayout(7));

        add(headerOne);
        add(headerTwo);
        add(headerThree);
        add(nameTitle);
        add(nameLabel);
        // The hidden button fills the third column so each row keeps three cells.
        add(createHiddenButton());
        add(initialLabel);
        add(initialBox);
        add(createHiddenButton());
        add(initialOutflowLabel);
        add(initialOutflowField);
        add(createHiddenButton());
        add(lagLabel);
        add(lagField);
        add(createHiddenButton());
        add(kLabel);
        add(kField);
        add(createHiddenButton());
        // An empty first cell puts the status text in the value column.
        add(new JLabel(""));
        add(statusLabel);
        add(createHiddenButton());
    }
}
