/*
 * Shows the basin header and the diversion's name in a two-row form. With no editable fields,
 * needsSave always returns false and apply always succeeds.
 */
package hms.gui.basin;

import hms.NodeType;
import hms.model.basin.BasinModel2;
import hms.model.basin.Diversion;

import javax.swing.JLabel;

/**
 * Divert editor of a diversion without a diversion method: it shows the basin and diversion names
 * only, and has nothing to write.
 */
public class NoDiversionPanel extends BasinEditorPanel {

    protected JLabel nameLabel;

    public NoDiversionPanel(Diversion diversion, BasinModel2 basinModel) {
        super(diversion, basinModel);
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
        // Both reload and setNameLabel set the label directly on the calling thread.
        nameLabel.setText(element.getName());
    }

    @Override
    public void setNameLabel(String name) {
        nameLabel.setText(name);
    }

    @Override
    public void initComponents() {
        super.initComponents();
        JLabel nameTitle = createNameTitle();
        nameLabel = createBoldLabel(element.getName());

        // Two rows of three components each: the header row and the name row.
        setLayout(createFormLayout(2));
        add(headerLabel);
        add(headerValue);
        add(headerButton);
        add(nameTitle);
        add(nameLabel);
        add(createHiddenButton());
    }
}
