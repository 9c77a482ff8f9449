// Stand-in for rma.swing.WindowUtilities (outside library, not served): brings a window (or internal frame) to the front, restoring it when iconified.
package rma.swing;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.beans.PropertyVetoException;

import javax.swing.JInternalFrame;

public final class WindowUtilities {
    private WindowUtilities() {
    }

    public static void toFront(Component c) {
        if (c instanceof Frame f && (f.getExtendedState() & Frame.ICONIFIED) != 0) {
            f.setExtendedState(f.getExtendedState() & ~Frame.ICONIFIED);
        }
        if (c instanceof Window w) {
            w.setVisible(true);
            w.toFront();
            w.requestFocus();
        } else if (c instanceof JInternalFrame f) {
            f.setVisible(true);
            try {
                f.setIcon(false);
                f.setSelected(true);
            } catch (PropertyVetoException e) {
                // the frame refused; it is still moved to the front
            }
            f.toFront();
        } else if (c != null) {
            c.setVisible(true);
            c.requestFocus();
        }
    }
}
