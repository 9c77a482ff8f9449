// Stand-in for rma.swing.RmaJMenuLabel (outside library, not served): a non-selectable heading inside a menu.
package rma.swing;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

public class RmaJMenuLabel extends JLabel {

    public RmaJMenuLabel(String text) {
        super(text);
        setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
    }
}
