/*
 * Edits a reach's Muskingum route through a combo and four text fields, and keeps them in step
 * with the route. buildComponents creates the widgets and calls reload, which copies the route's
 * values in; apply writes every widget to the route and then reloads. A ReachAdapter, created
 * after the widgets exist, calls reloadLater on each route event and is detached in dispose.
 * needsSave reports edits only for the basin node type, and widgets are enabled only when the
 * basin permits saving.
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
import hms.model.basin.routing.MuskingumRoute;
import hms.model.basin.routing.ReachAdapter;
import hms.model.basin.routing.VariableType;
import hms.model.data.DataFormats;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;

/**
 * Editor of a reach's Muskingum routing: initial condition, initial outflow, K, X and the number
 * of subreaches.
 */
public class MuskingumPanel extends BasinEditorPanel2 {

    protected MuskingumRoute route;

    protected JLabel nameLabel;
    protected ComboBox<String> initialBox;
    protected ValueField initialOutflowField;
    protected ValueField kField;
    protected ValueField xField;
    protected ValueField stepsField;
    protected JLabel statusLabel;
    /**
     * Created in the constructor after buildComponents and detached in dispose; each of its
     * callbacks only queues a reload.
     */
    private ReachAdapter observer;

    public MuskingumPanel(BasinModel reach, BasinModel2 basin) {
        super(reach, basin);
        // The cast assumes the reach routes by Muskingum, as the explorer checks before.
        route = (MuskingumRoute) reach.getRoute();
        // route must be assigned first, as buildComponents reads its units and values.
        buildComponents();
        // shows the values the Parameters > Routing > Muskingum table applies, so an apply of the
        // tab (as File > Save does) does not write the old ones back; queued, so the tab's own apply
        // writes all its fields before they are shown again
        observer = new ReachAdapter(route) {
            @Override
            public void onTypeChange(VariableType type) {
                reloadLater();
            }

            @Override
            public void onUpdate(ParameterValue value) {
                reloadLater();
            }

            @Override
            public void onEventSteps(ParameterValue value) {
                reloadLater();
            }

            @Override
            public void onEventMuskK(ParameterValue value) {
                reloadLater();
            }

            @Override
            public void onEventMuskX(ParameterValue value) {
                reloadLater();
            }
        };
    }

    @Override
    public boolean needsSave(NodeType type) {
        if (!type.equals(NodeType.BASIN)) {
            return false;
        }
        return initialBox.isModified() || initialOutflowField.isModified() || kField.isModified()
            || xField.isModified() || stepsField.isModified();
    }

    /**
     * Writes the fields to the route. A value the route refuses makes apply report failure; the
     * refused field is then shown again from the route.
     */
    @Override
    public boolean apply() {
        // The initial condition is written without a status; only the four text setters take part
        // in the result.
        route.setInitialVariable(VariableType.fromDisplayString((String) initialBox.getSelectedItem()));
        // The statuses are OR-ed, so no setter is skipped and any non-zero one survives. If K
        // returns 1 and the rest return 0, status ends at 1 and apply returns false, yet X and
        // steps are still written.
        int status = 0;
        status |= route.updateValueFromString(initialOutflowField.getText());
        status |= route.setKText(kField.getText());
        status |= route.setXText(xField.getText());
        status |= route.setStepsText(stepsField.getText());
        // Reloading replaces every field with the route's value, so a refused text shows the
        // route's own value again.
        reload();
        return status == 0;
    }

    @Override
    public void reload() {
        String initial = route.getInitialVariable().getDisplayString();
        // The combo's value is also recorded as its original value.
        initialBox.setSelectedItem(initial);
        initialBox.setOriginalValue(initial);
        // Each field goes through text, so a value that has none shows as an empty field.
        initialOutflowField.resetText(text(route.getElementValues()));
        // The route hands its K out through copyKValue.
        kField.resetText(text(route.copyKValue()));
        xField.resetText(text(route.getXData()));
        stepsField.resetText(text(route.getStepsData()));
    }

    @Override
    public void showStatus(String status) {
        statusLabel.setText(status);
    }

    @Override
    public void dispose() {
        super.dispose();
        // super.dispose runs first, and the observer is detached before the route is cleared.
        observer.detach();
        route = null;
    }

    @Override
    public void buildComponents() {
        super.buildComponents();

        JLabel nameTitle = createNameTitle();
        nameLabel = createBoldLabel(modelManager.getName());

        FormLabel initialLabel = new FormLabel(Messages.getText("HMU_Init_L"), false);
        initialLabel.setToolTipText(Messages.getText("HMU_Init_TT"));
        Vector<String> initial = new Vector<>();
        initial.add(VariableType.COMBINED_INFLOW.getDisplayString());
        initial.add(VariableType.SPECIFIED_OUTFLOW.getDisplayString());
        initialBox = new ComboBox<String>(DataFormats.mediumBlock.getSize());
        initialBox.setModel(new DefaultComboBoxModel<>(initial));

        // The units in the labels are read from the route once, when the form is built, and reload
        // does not refresh them.
        FormLabel initialOutflowLabel = new FormLabel(Messages.getText("HMU_InitDischarge_L")
            .concat(" (" + route.getElementValues().getUnits() + ")"), true);
        initialOutflowLabel.setToolTipText(Messages.getText("HMU_InitDischarge_TT"));
        initialOutflowField = new ValueField("", DataFormats.minimalBlock.getSize());

        FormLabel kLabel = new FormLabel(Messages.getText("HMU_K_L")
            .concat(" (" + route.copyKValue().getUnits() + ")"), true);
        kLabel.setToolTipText(Messages.getText("HMU_K_TT"));
        kField = new ValueField("", DataFormats.minimalBlock.getSize());

        FormLabel xLabel = new FormLabel(Messages.getText("HMU_X_L"), true);
        xLabel.setToolTipText(Messages.getText("HMU_X_TT"));
        xField = new ValueField("", DataFormats.minimalBlock.getSize());

        FormLabel stepsLabel = new FormLabel(Messages.getText("HMU_Steps_L"), true);
        stepsLabel.setToolTipText(Messages.getText("HMU_Steps_TT"));
        stepsField = new ValueField("", DataFormats.minimalBlock.getSize());

        statusLabel = new JLabel("");

        // reload fills the fields only once they all exist; until then they hold empty text.
        reload();
        boolean editable = basin.savePermitted();
        initialBox.setEnabled(editable);
        initialOutflowField.setEnabled(editable);
        kField.setEnabled(editable);
        xField.setEnabled(editable);
        stepsField.setEnabled(editable);

        // Eight rows: header, name, initial condition, initial outflow, K, X, steps and status,
        // each of three components.
        setLayout(createFormLayout(8));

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
        add(kLabel);
        add(kField);
        add(createHiddenButton());
        add(xLabel);
        add(xField);
        add(createHiddenButton());
        add(stepsLabel);
        add(stepsField);
        add(createHiddenButton());
        add(new JLabel(""));
        add(statusLabel);
        add(createHiddenButton());
    }

    /**
     * The value as text, or empty when it has none.
     */
    static String text(ParameterValue value) {
        // Whether a value counts as empty is decided by hasValue, not by its text.
        return value.hasValue() ? value.toString() : "";
    }
}
