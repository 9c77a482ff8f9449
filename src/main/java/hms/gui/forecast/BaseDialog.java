package hms.gui.forecast;

import hms.Messages;
import hms.gui.BusyDialog;
import hms.model.ModelMethod;
import hms.model.blend.Forecast;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Base of the dialog editing one method's parameters in one forecast run (ForecastPanelBase):
 * it builds the Apply / Reset / Close buttons and the panel naming the method's zones, and
 * applies the edits. The subclass answers reset and close and knows the edits not yet applied.
 */
public abstract class BaseDialog extends BusyDialog implements ActionListener
{
    abstract Forecast getSimulation();

    public abstract ModelMethod getParamKey();

    /** Writes the edits into the forecast. */
    abstract void applyChanges();

    /**
     * The number of edited tables whose edits are not applied yet; none here.
     */
    protected int getCloseCount() {
        return 0;
    }

    /** The panel naming the zone configuration of the method. */
    ParamPanel createParamPanel() {
        return new ParamPanel(getSimulation(), getParamKey());
    }

    /** Apply, Reset and Close, all reporting to this dialog by their action commands. */
    JPanel createButtonPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        panel.add(createButton("ForeParam_Apply", "apply"));
        panel.add(createButton("ForeCombined_Reset", "reset"));
        panel.add(createButton("ForeParam_Close", "close"));
        return panel;
    }

    private JButton createButton(String key, String command) {
        JButton button = new JButton(Messages.getText(key + "_L"));
        button.setToolTipText(Messages.getText(key + "_TT"));
        button.setActionCommand(command);
        button.addActionListener(this);
        return button;
    }

    /**
     * Drops the content built for the dialog, so the released panels are not kept by the window
     * after it is disposed.
     */
    protected void cleanup() {
        getContentPane().removeAll();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().compareTo("apply") == 0) {
            applyChanges();
        }
    }
}
