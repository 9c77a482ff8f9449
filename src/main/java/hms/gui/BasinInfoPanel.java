package hms.gui;

import hms.model.basin.BasinModel3;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Names the basin model a table shows, at the bottom of the table panel.
 */
public class BasinInfoPanel extends JPanel {

    private BasinModel3 basin;

    public BasinInfoPanel(BasinModel3 basin) {
        super(new FlowLayout(FlowLayout.LEADING));
        this.basin = basin;
        add(new JLabel(basin.name()));
    }

    /**
     * Drops the labels and the basin; the panel is not used afterwards.
     */
    public void dispose() {
        removeAll();
        basin = null;
    }
}
