/*
 * Nothing on this tab is editable, so needsSave is false for every node type and apply succeeds
 * without writing anything; saving never waits on this tab. reload only refreshes the name label
 * from the model manager.
 */
package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;

import javax.swing.JLabel;

/**
 * Routing editor of a reach without a routing method: it shows the basin and reach names only,
 * and has nothing to write.
 */
public class RouteNonePanel extends BasinEditorPanel2 {

    protected JLabel nameLabel;

    public RouteNonePanel(BasinModel reach, BasinModel2 basin) {
        super(reach, basin);
        buildComponents();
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
        nameLabel.setText(modelManager.getName());
    }

    @Override
    public void showStatus(String status) {
    }

    @Override
    public void buildComponents() {
        super.buildComponents();

        JLabel nameTitle = createNameTitle();
        nameLabel = createBoldLabel(modelManager.getName());

        // The two rows match the two groups of three components added below: the three headers,
        // then the name title, the name and a hidden button.
        setLayout(createFormLayout(2));

        add(headerOne);
        add(headerTwo);
        add(headerThree);
        add(nameTitle);
        add(nameLabel);
        add(createHiddenButton());
    }
}
