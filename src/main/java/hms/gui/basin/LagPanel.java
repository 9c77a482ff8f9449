package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.ParameterValue;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.ValueField;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;
import hms.model.basin.routing.LagRoute;
import hms.model.basin.routing.RouteListener;
import hms.model.basin.routing.VariableType;
import hms.model.data.DataFormats;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Editor of a reach's lag routing: initial condition, initial outflow and lag.
 */
public class LagPanel extends BasinEditorPanel2 {

    protected LagRoute route;

    protected JLabel nameLabel;
    protected ComboBox<String> initialBox;
    protected ValueField initialOutflowField;
    /** The lag. */
    protected ValueField lagField;
    protected JLabel statusLabel;
    private RouteListener observer;

    public LagPanel(BasinModel reach, BasinModel2 basin) {
        super(reach, basin);
        // The cast assumes the reach routes by lag, as the explorer checks before.
        route = (LagRoute) reach.getRoute();
        buildComponents();
        // shows the values the Parameters > Routing > Lag table applies, so an apply of the tab (as
        // File > Save does) does not write the old ones back; queued, so the tab's own apply
        // writes all its fields before they are shown again
        observer = new RouteListener(route) {
            @Override
            public void onLagTimeChanged(ParameterValue lag) {
                reloadLater();
            }

            @Override
            public void onInitialTypeChanged(VariableType type) {
                reloadLater();
            }

            @Override
            public void onInitialOutflowChanged(ParameterValue value) {
                reloadLater();
            }
        };
    }

    @Override
    public boolean needsSave(NodeType type) {
        if (!type.equals(NodeType.BASIN)) {
            return false;
        }
        return initialBox.isModified() || initialOutflowField.isModified() || lagField.isModified();
    }

    /**
     * Writes the fields to the route. A value the route refuses makes apply report failure; the
     * refused field is then shown again from the route.
     */
    @Override
    public boolean apply() {
        route.setInitialVariable(VariableType.fromDisplayString((String) initialBox.getSelectedItem()));
        int status = 0;
        status |= route.updateValueFromString(initialOutflowField.getText());
        status |= route.setLagFromText(lagField.getText());
        reload();
        return status == 0;
    }

    @Override
    public void reload() {
        String initial = route.getInitialVariable().getDisplayString();
        initialBox.setSelectedItem(initial);
        initialBox.setOriginalValue(initial);
        initialOutflowField.resetText(MuskingumPanel.text(route.getElementValues()));
        // The route hands its lag out through copyLagValue.
        SwingUtilities.invokeLater(new SetSummaryTextTask(this, MuskingumPanel.text(route.copyLagValue())));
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

        FormLabel initialLabel = new FormLabel(Messages.getText("HLG_Init_L"), false);
        initialLabel.setToolTipText(Messages.getText("HLG_Init_TT"));
        Vector<String> initial = new Vector<>();
        initial.add(VariableType.COMBINED_INFLOW.getDisplayString());
        initial.add(VariableType.SPECIFIED_OUTFLOW.getDisplayString());
        initialBox = new ComboBox<String>(DataFormats.mediumBlock.getSize());
        initialBox.setModel(new DefaultComboBoxModel<>(initial));

        FormLabel initialOutflowLabel = new FormLabel(Messages.getText("HLG_InitDischarge_L")
            .concat(" (" + route.getElementValues().getUnits() + ")"), true);
        initialOutflowLabel.setToolTipText(Messages.getText("HLG_InitDischarge_TT"));
        initialOutflowField = new ValueField("", DataFormats.minimalBlock.getSize());

        FormLabel lagLabel = new FormLabel(Messages.getText("HLG_Lag_L")
            .concat(" (" + route.copyLagValue().getUnits() + ")"), true);
        lagLabel.setToolTipText(Messages.getText("HLG_Lag_TT"));
        lagField = new ValueField("", DataFormats.minimalBlock.getSize());

        statusLabel = new JLabel("");

        reload();
        boolean editable = basin.savePermitted();
        initialBox.setEnabled(editable);
        initialOutflowField.setEnabled(editable);
        lagField.setEnabled(editable);

        setLayout(createFormLayout(6));

        add(headerOne);
        add(headerTwo);
        add(headerThree);
        add(nameTitle);
        add(nameLabel);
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
        add(new JLabel(""));
        add(statusLabel);
        add(createHiddenButton());
    }
}
