package hms.gui.basin;

import hms.Messages;
import hms.model.basin.BasinModel;
import hms.model.basin.BasinModel2;

import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Base of the routing method editors of a reach element. It holds the reach and its basin model
 * and builds the basin name row that heads every routing editor.
 */
public abstract class BasinEditorPanel2 extends BasePanel {

    /**
     * The reach whose routing method is edited.
     */
    protected BasinModel modelManager;

    /**
     * The basin model holding the reach.
     */
    protected BasinModel2 basin;

    /** Basin name title, basin name and a hidden third cell. */
    protected JLabel headerOne;
    protected JLabel headerTwo;
    protected JButton headerThree;

    public BasinEditorPanel2(BasinModel reach, BasinModel2 basin) {
        this.modelManager = reach;
        this.basin = basin;
    }

    /**
     * @return the name of the basin model holding the reach
     */
    public String getSourceName() {
        return basin.name();
    }

    /**
     * Creates the basin name row. Subclasses add it first to their layout.
     */
    public void buildComponents() {
        Font font = getFont();
        Font boldFont = new Font(font.getName(), Font.BOLD, font.getSize());

        headerOne = new JLabel(Messages.getText("Element_BasinName_L"));
        headerOne.setHorizontalTextPosition(SwingConstants.RIGHT);
        headerOne.setToolTipText(Messages.getText("Element_BasinName_TT"));
        headerOne.setFont(boldFont);

        headerTwo = new JLabel(basin.name());
        headerTwo.setHorizontalAlignment(SwingConstants.LEADING);
        headerTwo.setFont(boldFont);

        headerThree = createHiddenButton();
    }

    /**
     * Reloads once the events queued now have run, so the tab's own apply writes all its fields
     * before a change it makes in the route shows them again.
     */
    protected void reloadLater() {
        SwingUtilities.invokeLater(() -> {
            if (!disposed) {
                reload();
            }
        });
    }

    /**
     * Shows a status text from the routing method.
     */
    public abstract void showStatus(String status);

    @Override
    public void dispose() {
        disposed = true;
    }
}
