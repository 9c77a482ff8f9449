package hms.gui.forecast;

import javax.swing.JDialog;

/**
 * Dialog for viewing a forecast alternative. The forecast windows close it by type when their parent closes;
 * nothing in the program creates one yet.
 */
public class ForecastViewerDialog extends JDialog {

    public void close() {
        setVisible(false);
        dispose();
    }
}
