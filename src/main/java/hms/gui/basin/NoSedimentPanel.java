package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;

import javax.swing.JLabel;

/**
 * Sediment editor of a reach without a sediment method: it shows the basin and reach names only,
 * and has nothing to write.
 */
public class NoSedimentPanel extends BasinRegionPanelBase {

    protected JLabel elementNameLabel;

    public NoSedimentPanel(BasinModel reach, BasinModel2 basin) {
        super(reach, basin);
        buildLayout();
    }

    @Override
    public boolean needsSave(NodeType nodeType) {
        return false;
    }

    @Override
    public boolean apply() {
        return true;
    }

    @Override
    public void reload() {
        elementNameLabel.setText(basinRegion.getName());
    }

    @Override
    public void dispose() {
        super.dispose();
        disposed = true;
    }

    /**
     * Places the basin name row and the reach name row.
     */
    private void buildLayout() {
        buildLabels();

        JLabel nameTitle = createNameTitle();
        elementNameLabel = createBoldLabel(basinRegion.getName());

        setLayout(createFormLayout(2));

        add(titleLabel);
        add(nameLabel);
        add(hiddenButton);
        add(nameTitle);
        add(elementNameLabel);
        add(createHiddenButton());
    }
}
