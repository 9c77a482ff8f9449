/*
 * Window listener that makes a FrequencyPrecipCalculator save its basin and grid selections:
 * windowClosing, sent when the user closes the dialog's frame, and windowClosed, sent after
 * dispose, both call saveSettings.
 */
package hms.gui.basin;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CalculatorWindowListener extends WindowAdapter {
    final FrequencyPrecipCalculator calculator;

    CalculatorWindowListener(final FrequencyPrecipCalculator calculator) {
        super();
        this.calculator = calculator;
    }

    @Override
    public void windowClosed(final WindowEvent e) {
        this.calculator.saveSettings();
    }

    @Override
    public void windowClosing(final WindowEvent e) {
        this.calculator.saveSettings();
    }
}
