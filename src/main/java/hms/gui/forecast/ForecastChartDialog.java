/*
 * Shows a read-only table of a forecast's initial flows, one row for each subbasin and reach
 * model. The three constructors differ only in the owner window: the main frame, a given frame or
 * a given dialog. display fills the table and shows the window. close, reached by the close box
 * too, hides the window, tells the dialog manager to forget it and disposes it.
 */
package hms.gui.forecast;

import hms.Hms;
import hms.Messages;
import hms.model.blend.Forecast;
import hms.model.blend.InitialBaseflow;
import hms.model.blend.InitialReachOutflow;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Overview of the initial flows of a forecast alternative: for each subbasin and reach, its flow
 * gage and its minimum, maximum, default and adjusted initial flow.
 */
public class ForecastChartDialog extends JDialog {

    final Forecast forecast;

    public ForecastChartDialog(Forecast forecast) {
        // Owned by the main application frame, so display places the dialog relative to it.
        super((Frame) Hms.hmsFrame());
        this.forecast = forecast;
    }

    public ForecastChartDialog(Frame owner, Forecast forecast) {
        super(owner);
        this.forecast = forecast;
    }

    public ForecastChartDialog(Dialog owner, Forecast forecast) {
        super(owner);
        this.forecast = forecast;
    }

    public void display() {
        DefaultTableModel model = new DefaultTableModel(new Object[] {
                Messages.getText("ForecastChart_Element"), Messages.getText("ForecastChart_Gage"),
                Messages.getText("ForecastChart_Minimum"), Messages.getText("ForecastChart_Maximum"),
                Messages.getText("ForecastChart_Default"), Messages.getText("ForecastChart_Adjusted") }, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                // No cell can be edited, because the table only shows the forecast's values.
                return false;
            }
        };
        // Subbasin rows come first, then reach rows, each group in the iteration order of its
        // map's values; both fill the same six columns.
        for (InitialBaseflow b : forecast.getSubbasinModels().values()) {
            model.addRow(new Object[] { b.getElementName(), b.getFlowGageName(), b.getMinimumValue(),
                    b.getMaximumValue(), b.getDefaultValue(), b.getAdjustedValue() });
        }
        for (InitialReachOutflow r : forecast.getReachModels().values()) {
            model.addRow(new Object[] { r.getReachName(), r.getFlowGageName(), r.getMinimumValue(),
                    r.getMaximumValue(), r.getDefaultValue(), r.getAdjustedValue() });
        }
        setTitle(Messages.getText("ForecastChart_Title").concat(" [" + forecast.getName() + "]"));
        JScrollPane scroll = new JScrollPane(new JTable(model));
        scroll.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        getContentPane().add(scroll);
        setSize(620, 320);
        setLocationRelativeTo(getOwner());
        // JDialog's default close only hides the window, so the close box is routed through close,
        // so that the dialog manager forgets it and it is disposed.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                close();
            }
        });
        setVisible(true);
    }

    public void close() {
        setVisible(false);
        Hms.hmsDialogManager().forgetChartDialog();
        dispose();
    }
}
