package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.TableLayout;
import hms.gui.dsspath.ValueField;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;
import hms.model.basin.routing.StraddleStaggerRoute;
import hms.model.basin.routing.VariableType;
import hms.model.data.DataFormats;

import java.awt.Font;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Editor of a reach's straddle stagger routing: initial condition, initial outflow, lag and span.
 */
public class StraddleStaggerPanel extends BasinEditorPanel2 {

    protected StraddleStaggerRoute route;

    protected JLabel nameLabel;
    protected ComboBox<String> initialBox;
    protected ValueField initialOutflowField;
    protected ValueField lagField;
    protected ValueField spanField;
    protected JLabel statusLabel;

    public StraddleStaggerPanel(BasinModel reach, BasinModel2 basin) {
        super(reach, basin);
        // The cast assumes the reach routes by straddle stagger, as the explorer checks before.
        route = (StraddleStaggerRoute) reach.getRoute();
        buildComponents();
    }

    @Override
    public boolean needsSave(NodeType type) {
        if (!type.equals(NodeType.BASIN)) {
            return false;
        }
        return initialBox.isModified() || initialOutflowField.isModified() || lagField.isModified()
            || spanField.isModified();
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
        // The route takes lag and span text through lagIndexOf and spanIndexOf.
        status |= route.lagIndexOf(lagField.getText());
        status |= route.spanIndexOf(spanField.getText());
        reload();
        return status == 0;
    }

    @Override
    public void reload() {
        String initial = route.getInitialVariable().getDisplayString();
        initialBox.setSelectedItem(initial);
        initialBox.setOriginalValue(initial);
        initialOutflowField.resetText(MuskingumPanel.text(route.getElementValues()));
        // The route hands its lag out through notifyChannelTypeChanged.
        lagField.resetText(MuskingumPanel.text(route.notifyChannelTypeChanged()));
        spanField.resetText(MuskingumPanel.text(route.getSpan()));
    }

    @Override
    public void showStatus(String status) {
        statusLabel.setText(status);
    }

    @Override
    public void dispose() {
        super.dispose();
        route = null;
    }

    @Override
    public void buildComponents() {
        super.buildComponents();
        Font font = getFont();
        Font boldFont = new Font(font.getName(), Font.BOLD, font.getSize());

        JLabel nameTitle = new JLabel(Messages.getText("Element_Name_L"));
        nameTitle.setHorizontalTextPosition(SwingConstants.RIGHT);
        nameTitle.setToolTipText(Messages.getText("Element_Name_TT"));
        nameTitle.setFont(boldFont);
        nameLabel = new JLabel(modelManager.getName());
        nameLabel.setFont(boldFont);

        FormLabel initialLabel = new FormLabel(Messages.getText("HSS_Init_L"), false);
        initialLabel.setToolTipText(Messages.getText("HSS_Init_TT"));
        Vector<String> initial = new Vector<>();
        initial.add(VariableType.COMBINED_INFLOW.getDisplayString());
        initial.add(VariableType.SPECIFIED_OUTFLOW.getDisplayString());
        initialBox = new ComboBox<String>(DataFormats.mediumBlock.getSize());
        initialBox.setModel(new DefaultComboBoxModel<>(initial));

        FormLabel initialOutflowLabel = new FormLabel(Messages.getText("HSS_InitDischarge_L")
            .concat(" (" + route.getElementValues().getUnits() + ")"), true);
        initialOutflowLabel.setToolTipText(Messages.getText("HSS_InitDischarge_TT"));
        initialOutflowField = new ValueField("", DataFormats.minimalBlock.getSize());

        FormLabel lagLabel = new FormLabel(Messages.getText("HSS_Lag_L")
            .concat(" (" + route.notifyChannelTypeChanged().getUnits() + ")"), true);
        lagLabel.setToolTipText(Messages.getText("HSS_Lag_TT"));
        lagField = new ValueField("", DataFormats.minimalBlock.getSize());

        FormLabel spanLabel = new FormLabel(Messages.getText("HSS_Span_L")
            .concat(" (" + route.getSpan().getUnits() + ")"), true);
        spanLabel.setToolTipText(Messages.getText("HSS_Span_TT"));
        spanField = new ValueField("", DataFormats.minimalBlock.getSize());

        statusLabel = new JLabel("");

        reload();
        boolean editable = basin.savePermitted();
        initialBox.setEnabled(editable);
        initialOutflowField.setEnabled(editable);
        lagField.setEnabled(editable);
        spanField.setEnabled(editable);

        TableLayout layout = new TableLayout(7, 3);
        layout.setColumnAlignment(0, TableLayout.RIGHT);
        layout.setColumnAlignment(1, TableLayout.FILL);
        layout.setColumnAlignment(2, TableLayout.LEFT);
        layout.setMargins(12, 4, 4, 4);
        layout.setHorizontalGap(2);
        layout.setVerticalGap(4);
        layout.setColumnWeight(0, 0.0);
        layout.setColumnWeight(1, 1.0);
        layout.setColumnWeight(2, 0.0);
        setLayout(layout);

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
        add(spanLabel);
        add(spanField);
        add(createHiddenButton());
        add(new JLabel(""));
        add(statusLabel);
        add(createHiddenButton());
    }
}
