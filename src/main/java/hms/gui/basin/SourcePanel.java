package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.gui.dsspath.ComboBox;
import hms.model.basin.BasinModel2;
import hms.model.basin.FlowMethod;
import hms.model.basin.SourceBasin;
import hms.model.data.DataFormats;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;

/**
 * Editor tab of a source element: the base rows (basin, name, description, downstream) and the
 * method by which the source supplies its flow.
 */
public class SourcePanel extends ElementEditorPanel {

    protected ComboBox<String> flowMethodBox;

    public SourcePanel(SourceBasin element, BasinModel2 basin) {
        super(element, basin);
        initialize();
    }

    /**
     * The flow method counts as an edit besides the base rows.
     */
    @Override
    public boolean needsSave(NodeType type) {
        if (type.equals(NodeType.BASIN) && flowMethodBox.isModified()) {
            return true;
        }
        return super.needsSave(type);
    }

    /**
     * Writes the base rows, then selects the chosen flow method on the source.
     */
    @Override
    public boolean saveChanges(boolean closeAfterSave) {
        boolean success = super.saveChanges(false);
        if (success) {
            applyFlowMethod();
        }
        if (closeAfterSave) {
            reload();
        }
        return success;
    }

    /**
     * Selects the chosen flow method on the source; the explorer's inflow tab and the source's
     * nodes follow it.
     */
    void applyFlowMethod() {
        SourceBasin source = (SourceBasin) element;
        FlowMethod chosen = methodFor((String) flowMethodBox.getSelectedItem());
        if (chosen != null && !chosen.equals(source.getFlowMethodType())) {
            source.selectFlowMethod(chosen);
            hms.Hms.hmsFrame().getExplorer().scheduleSourceUpdate(getBasinName(), source.getName());
            flowMethodBox.setOriginalValue((String) flowMethodBox.getSelectedItem());
        }
    }

    /**
     * A flow method chosen is taken at once, as a diversion's method is.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        super.actionPerformed(event);
        if ("flow".equals(event.getActionCommand())) {
            applyFlowMethod();
        }
    }

    @Override
    public void reload() {
        super.reload();
        String name = nameFor(((SourceBasin) element).getFlowMethodType());
        flowMethodBox.setSelectedItem(name);
        flowMethodBox.setOriginalValue(name);
    }

    @Override
    public void updateEnabled(boolean flag) {
        super.updateEnabled(flag);
        if (flag) {
            flowMethodBox.setEnabled(basin.savePermitted());
        }
    }

    /**
     * Creates the base rows and the method row and lays them out as label, field and button.
     */
    @Override
    public void buildComponents(boolean isInit) {
        JLabel methodLabel = new JLabel(Messages.getText("ElementSource_Method_L"));
        methodLabel.setHorizontalTextPosition(JLabel.RIGHT);
        methodLabel.setToolTipText(Messages.getText("ElementSource_Method_TT"));

        Vector<String> names = new Vector<>();
        names.add(nameFor(FlowMethod.CONSTANT_FLOW));
        names.add(nameFor(FlowMethod.GAGE_FLOW));
        names.add(nameFor(FlowMethod.ZERO_FLOW));
        flowMethodBox = new ComboBox<String>(DataFormats.mediumBlock.getSize());
        flowMethodBox.setModel(new DefaultComboBoxModel<>(names));
        String current = nameFor(((SourceBasin) element).getFlowMethodType());
        flowMethodBox.setSelectedItem(current);
        flowMethodBox.setOriginalValue(current);
        flowMethodBox.setActionCommand("flow");
        flowMethodBox.addActionListener(this);

        JButton methodButton = new JButton();
        methodButton.setVisible(false);

        // The base rows are built after the method box exists, since their enabled state is set
        // at the end and updateEnabled also sets the method box.
        super.buildComponents(isInit);

        setLayout(createFormLayout(5));

        add(basinNameLabel);
        add(basinNameValue);
        add(basinNameButton);
        add(elementNameLabel);
        add(elementNameValue);
        add(elementNameButton);
        add(descriptionLabel);
        add(descriptionField);
        add(descriptionButton);
        add(downstreamLabel);
        add(downstreamCombo);
        add(downstreamButton);
        add(methodLabel);
        add(flowMethodBox);
        add(methodButton);
    }

    /**
     * The display name of a flow method: the same names that title the source's inflow tab.
     */
    static String nameFor(FlowMethod method) {
        switch (method) {
            case CONSTANT_FLOW:
                return Messages.getText("SFC_Name");
            case GAGE_FLOW:
                return Messages.getText("SFG_Name");
            case ZERO_FLOW:
                return Messages.getText("SFZ_Name");
            default:
                return "";
        }
    }

    /**
     * The flow method with the given display name, or null for none.
     */
    static FlowMethod methodFor(String name) {
        for (FlowMethod method : FlowMethod.values()) {
            if (nameFor(method).equals(name) && !name.isEmpty()) {
                return method;
            }
        }
        return null;
    }
}
