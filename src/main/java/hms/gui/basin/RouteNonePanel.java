package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.gui.dsspath.TableLayout;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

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
        Font font = getFont();
        Font boldFont = new Font(font.getName(), Font.BOLD, font.getSize());

        JLabel nameTitle = new JLabel(Messages.getText("Element_Name_L"));
        nameTitle.setHorizontalTextPosition(SwingConstants.RIGHT);
        nameTitle.setToolTipText(Messages.getText("Element_Name_TT"));
        nameTitle.setFont(boldFont);
        nameLabel = new JLabel(modelManager.getName());
        nameLabel.setFont(boldFont);

        TableLayout layout = new TableLayout(2, 3);
        layout.setColumnAlignment(0, TableLayout.RIGHT);
        layout.setColumnAlignment(1, TableLayout.FILL);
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
    }
}
