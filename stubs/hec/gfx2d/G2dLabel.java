// Stand-in for hec.gfx2d.G2dLabel (outside library, not served): a text label of a plot (legend items) whose colour may be given as "r,g,b" text.
package hec.gfx2d;

import javax.swing.Icon;
import javax.swing.JLabel;

public class G2dLabel extends JLabel {

    public G2dLabel(String text, Icon icon) {
        super(text, icon, LEFT);
    }

    public void setForeground(String color) {
        setForeground(G2dColors.parse(color, getForeground()));
    }
}
