/*
 * Menu action that delineates streams for the current basin's terrain. It reads the terrain name,
 * coordinate system and unit system, then asks for confirmation before replacing existing streams.
 * It next asks for a drainage-area threshold, offering a rounded default in square miles or square
 * kilometres. Finally it stores the accepted value on the terrain data and starts an
 * IdStreamsWorker behind a progress dialog.
 */
package hms.gui.actions2;

import hms.Hms;
import hms.IconStore;
import hms.Messages;
import hms.geo.MathUtil;
import hms.gui.dsspath.ProgressDialog;
import hms.map.MapPanel;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.layer.BasinExtent;
import hms.model.data.ProjectDataRegistry;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.measure.Quantity;
import javax.measure.Unit;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

class IdStreamsAction extends BasinActionBase {

    /**
     * Last parsed threshold. acceptThreshold writes it even for a rejected negative entry, but
     * actionPerformed passes it on only after acceptance. It keeps its value between invocations.
     */
    private double threshold = Double.NaN;

    IdStreamsAction() {
        super(Messages.getString("GS_IdStreams_L"), IconStore.getIcon("EX_Basin"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        BasinModel3 mBm3 = ProjectDataRegistry.getBasinRecord();
        BasinModel2 basinModel = mBm3.acquireModel();
        String basinName, elementSet;
        int units;
        try {
            BasinExtent bExt = basinModel.getExtent();
            basinName = bExt.getTerrainName();
            elementSet = bExt.getCoordinateSystem();
            units = basinModel.getUnitSystem();
        } finally {
            mBm3.release();
        }
        MathUtil dataSelection = ProjectDataRegistry.getSelection(basinName);
        if (dataSelection == null) {
            throw new NullPointerException("Terrain Data is null");
        }
        if (dataSelection.hasStreamsFile(elementSet)) {
            String message = Messages.getString("GS_IdStreams_Message");
            String title = Messages.getString("GS_IdStreams_Title");
            Object[] ops = new Object[2];
            ops[0] = Messages.getString("GS_IdStreams_Continue");
            ops[1] = Messages.getString("GS_IdStreams_Cancel");
            // The dialog returns the index of the chosen option, with Cancel focused by default.
            // Cancel is index 1, which equals NO_OPTION, and closing the window gives
            // CLOSED_OPTION, so both abort before the layer cache is cleared.
            int reply = JOptionPane.showOptionDialog(Hms.hmsFrame(), message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, ops, ops[ops.length - 1]);
            if (reply == JOptionPane.CLOSED_OPTION || reply == JOptionPane.NO_OPTION)
                return;
            MapPanel mapPanel = Hms.hmsFrame().getMapPanel();
            mapPanel.clearLayerCache();
        }
        // Until a threshold is set, the estimate from the flow accumulation is offered.
        Quantity flowArea1 = dataSelection.hasStreamThreshold() ? dataSelection.getStreamThreshold() : dataSelection.estimateStreamThreshold();
        Unit unit;
        // Unit system 1 selects the US prompt and square miles; any other value selects the SI
        // prompt and square kilometres.
        String question = (units == 1) ? Messages.getString("IdStreams_QuestionUS") : Messages.getString("IdStreams_QuestionSI");
        if (units == 1) {
            unit = MathUtil.SQUARE_MILE;
        } else {
            unit = MathUtil.SQUARE_KILOMETRE;
        }
        // The default is rounded to a whole number in that unit; for example, 12.6 becomes "13"
        // and 0.4 becomes "0".
        String flow_value = String.valueOf(Math.round(flowArea1.to(unit).getValue().doubleValue()));
        String response = promptThreshold(question, flow_value);
        if (response == null) {
            return;
        }
        // Invalid entries trigger a new prompt with the same default until one is accepted.
        // Cancelling any prompt yields null and ends the action without storing a threshold.
        while (!acceptThreshold(response)) {
            response = promptThreshold(question, flow_value);
            if (response == null)
                return;
        }
        MathUtil projectData = dataSelection;
        // The value is stored in the unit the prompt used, so a typed 5 means 5 square miles in
        // the US system.
        projectData.setStreamThresholdValue(threshold, unit);
        ProgressDialog myProgress = new ProgressDialog();
        myProgress.setTitle(Messages.getString("IdStreams_Process_Title") + " [" + basinName + "]");
        myProgress.setMessage(Messages.getString("IdStreams_Process_Message"));
        myProgress.setLocationRelativeTo(Hms.hmsFrame());
        myProgress.setVisible(true);

        // Delineate streams
        SwingWorker<Void, Void> worker = new IdStreamsWorker(this, dataSelection, elementSet, basinName, myProgress);
        worker.execute();

    }

    /**
     * Accepts any text that Double.parseDouble reads and that is not negative. For example, "abc"
     * fails to parse and "-5" is negative, so each shows an error and returns false, while "0" and
     * "2.5" return true.
     */
    private boolean acceptThreshold(String value) {
        try {
            threshold = Double.parseDouble(value);
        } catch (NumberFormatException e) {
            showInvalidMessage(value);
            return false;
        }
        if (threshold < 0) {
            showInvalidMessage(value);
            return false;
        }
        return true;
    }

    private String promptThreshold(String message, String flow_value) {
        String title = Messages.getString("IdStreams_QuestionTitle");
        return (String) JOptionPane.showInputDialog(Hms.hmsFrame(), message, title, JOptionPane.QUESTION_MESSAGE, null, null, flow_value);
    }

    private void showInvalidMessage(String badValue) {
        String message = Messages.getString("IdStreams_InvalidMessage");
        String title = Messages.getString("IdStreams_InvalidTitle");
        // The rejected text fills argument 0 of the message pattern.
        message = MessageFormat.format(message, badValue);
        JOptionPane.showMessageDialog(Hms.hmsFrame(), message, title, JOptionPane.ERROR_MESSAGE);
    }
}
