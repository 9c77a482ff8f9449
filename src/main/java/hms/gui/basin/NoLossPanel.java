/*
 * Shows the basin header and the reach's name in a two-row form with no editable fields, so
 * needsSave always returns false and apply always succeeds. Name changes reach the label only
 * through a task queued on the event dispatch thread.
 */
package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Channel loss editor of a reach without a loss method: it shows the basin and reach names only,
 * and has nothing to write.
 */
public class NoLossPanel extends BasinDataPanelBase {

    protected JLabel elementNameLabel;

    public NoLossPanel(BasinModel reach, BasinModel2 basin) {
        super(reach, basin);
        initComponents();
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
        // The name is read now but shown later, through setElementName.
        setElementName(element.getName());
    }

    @Override
    public void setElementName(String name) {
        SwingUtilities.invokeLater(() -> {
            // A task queued before dispose sees disposed set when it runs and leaves the label
            // alone.
            if (!disposed) {
                elementNameLabel.setText(name);
            }
        });
    }

    @Override
    public void dispose() {
        super.dispose();
        // disposed is set after super.dispose, so name tasks that run later skip the label.
        disposed = true;
    }

    @Override
    public void initComponents() {
        super.initComponents();

        JLabel nameTitle = createNameTitle();
        elementNameLabel = createBoldLabel(element.getName());

        setLayout(createFormLayout(2));

        add(titleLabel);
        add(nameValue);
        add(createHiddenButton());
        add(nameTitle);
        add(elementNameLabel);
        add(createHiddenButton());
    }
}
