package hms.gui.basin;

import hms.NodeType;
import hms.model.basin.BasinModel2;
import hms.model.basin.Diversion;

import javax.swing.JLabel;

/**
 * Sediment editor of a diversion without a sediment method: it shows the basin and diversion
 * names only, and has nothing to write.
 */
public class NoSedimentDivertPanel extends AbstractBasinPanel {

    protected JLabel elementNameLabel;

    public NoSedimentDivertPanel(Diversion diversion, BasinModel2 basin) {
        super(diversion, basin);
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
        elementNameLabel.setText(basinElement.getName());
    }

    @Override
    public void onNameChanged(String eventName) {
        setNameText(eventName);
    }

    @Override
    public void dispose() {
        super.dispose();
        disposed = true;
    }

    /**
     * Places the basin name row and the diversion name row.
     */
    private void buildLayout() {
        buildLabels();

        JLabel nameTitle = createNameTitle();
        elementNameLabel = createBoldLabel(basinElement.getName());

        setLayout(createFormLayout(2));

        add(titleLabel);
        add(nameLabel);
        add(hiddenButton);
        add(nameTitle);
        add(elementNameLabel);
        add(createHiddenButton());
    }
}
