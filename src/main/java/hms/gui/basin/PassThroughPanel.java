package hms.gui.basin;

import hms.NodeType;
import hms.model.basin.BasinModel2;
import hms.model.basin.Reservoir;

import javax.swing.JLabel;

/**
 * Sediment editor of a reservoir whose sediment passes through (or is zero): it shows the basin
 * and reservoir names only, and has nothing to write.
 */
public class PassThroughPanel extends AbstractElementEditor {

    protected JLabel nameLabel;

    public PassThroughPanel(Reservoir reservoir, BasinModel2 basinModel) {
        super(reservoir, basinModel);
        initComponents();
    }

    @Override
    public boolean needsSave(NodeType type) {
        return false;
    }

    @Override
    public boolean apply() {
        return true;
    }

    @Override
    public void reload() {
        nameLabel.setText(reservoir.getName());
    }

    @Override
    public void setElementName(String name) {
        nameLabel.setText(name);
    }

    @Override
    public void initComponents() {
        super.initComponents();
        JLabel nameTitle = createNameTitle();
        nameLabel = createBoldLabel(reservoir.getName());

        setLayout(createFormLayout(2));
        add(headerLeft);
        add(headerCenter);
        add(headerRight);
        add(nameTitle);
        add(nameLabel);
        add(createHiddenButton());
    }
}
