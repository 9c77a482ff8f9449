package hms.gui.dsspath;

import java.awt.CardLayout;
import java.awt.Component;

import javax.swing.JPanel;

/**
 * Panel container designed to enable visibility to be turned on or off.
 * <p>
 * <em>This class is not thread safe. Objects of this class are mutable;
 * synchronization should be enforced by calling code if shared by
 * multiple threads.</em></p>
 *
 */
public class ToggleablePanel extends JPanel {

    private final CardLayout layout;

    private final String VISIBLE = "visible";

    private final String INVISIBLE = "invisible";

    public ToggleablePanel(Component component) {
        super();
        layout = new CardLayout();
        // CardLayout sizes the panel to its largest card, so hiding the content keeps its space
        // and the surrounding layout does not shift.
        setLayout(layout);
        add(component, VISIBLE);
        // Empty card shown while the content is hidden.
        add(new JPanel(), INVISIBLE);
        setContentVisible(true);
    }

    public void setContentVisible(boolean visible) {
        if (visible) {
            layout.show(this, VISIBLE);
        } else {
            layout.show(this, INVISIBLE);
        }
    }
}
