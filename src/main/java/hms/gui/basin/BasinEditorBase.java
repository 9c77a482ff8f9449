package hms.gui.basin;

import hms.Messages;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;

import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Base panel for the editors of one subbasin method. It holds the subbasin and its basin model,
 * builds the basin name row (headerLabel, statusLabel) that the editor adds first, and receives
 * the subbasin's new name through onNameChanged.
 */
public abstract class BasinEditorBase extends BasePanel {
    /**
     * The subbasin being edited.
     */
    protected Subbasin subbasin;
    /**
     * The basin model holding the subbasin.
     */
    protected BasinModel2 basinModel;

    protected JLabel headerLabel;
    protected JLabel statusLabel;

    public BasinEditorBase(Subbasin subbasin, BasinModel2 basinModel) {
        this.subbasin = subbasin;
        this.basinModel = basinModel;
    }

    /**
     * Called with the subbasin's new name after a rename.
     */
    public abstract void onNameChanged(String name);

    /**
     * Creates the basin name caption and value labels; subclasses call this first.
     */
    public void buildUi() {
        Font font = this.getFont();
        // Bold version of the panel's current font, keeping its face and size.
        Font boldFont = new Font(font.getName(), Font.BOLD, font.getSize());

        headerLabel = new JLabel(Messages.getString("Element_BasinName_L"));
        headerLabel.setHorizontalTextPosition(SwingConstants.RIGHT);
        headerLabel.setToolTipText(Messages.getString("Element_BasinName_TT"));
        headerLabel.setFont(boldFont);

        statusLabel = new JLabel(basinModel.name());
        statusLabel.setHorizontalAlignment(SwingConstants.LEADING);
        statusLabel.setFont(boldFont);
    }

    @Override
    public void dispose() {
        subbasin = null;
        basinModel = null;
        disposed = true;
    }
}
