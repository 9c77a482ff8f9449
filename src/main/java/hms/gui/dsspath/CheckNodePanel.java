/*
 * Lays out one tree row as a check box on the left and a label filling the rest;
 * CheckNodeTreeRenderer reuses a single instance for every row.
 */
package hms.gui.dsspath;

import java.awt.BorderLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

class CheckNodePanel extends JPanel
{

    JLabel label;
    JCheckBox checkBox;

    CheckNodePanel()
    {
        super();
        label = new JLabel();
        checkBox = new JCheckBox();
        // A zero margin removes the box's default padding around the tick.
        checkBox.setMargin(new Insets(0,0,0,0));
        this.setLayout(new BorderLayout());
        this.add( label, BorderLayout.CENTER );
        this.add( checkBox, BorderLayout.WEST );
    }

}
