/*
 * Shows a subbasin's recession baseflow in a seven-row form and writes edits back to it. The
 * constructor takes the baseflow only when the subbasin's baseflow is a RecessionBaseflow. It then
 * builds the form and hooks an observer whose notifications reload the fields. With no such
 * baseflow every field is empty and disabled, and apply does nothing. Each type box decides which
 * of two values its field shows and sets, so showValues, showInitial, showThreshold and apply all
 * branch on the same index test. Refreshes from reload run later on the event thread and are
 * skipped once dispose has set the disposed flag.
 */
package hms.gui.basin;

import hms.FlowMode;
import hms.Messages;
import hms.NodeType;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.ValueField;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;
import hms.model.basin.recession.BaseflowState;
import hms.model.basin.recession.ComponentBase;
import hms.model.basin.recession.RecessionBaseflow;
import hms.model.data.DataFormats;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Editor of a subbasin's recession baseflow: the initial baseflow (a discharge or a discharge per
 * area), the recession constant and the threshold (a discharge or a ratio to peak).
 */
public class RecessionPanel extends BasinEditorBase implements ActionListener {

    /**
     * Null when the subbasin's baseflow is another method, and again after dispose; each method
     * here that reads it tests for null first.
     */
    protected RecessionBaseflow element;

    protected JLabel elementNameLabel;
    protected ComboBox<String> initialTypeBox;
    protected FormLabel initialLabel;
    protected ValueField initialField;
    protected ValueField recessionField;
    protected ComboBox<String> thresholdTypeBox;
    protected FormLabel thresholdLabel;
    protected ValueField thresholdField;
    /**
     * Null when there is no recession baseflow, which is why dispose tests it before detaching.
     */
    private ComponentBase observer;

    public RecessionPanel(Subbasin subbasin, BasinModel2 basin) {
        super(subbasin, basin);
        // The baseflow must be found before buildUi, since buildUi fills the fields from it and
        // enables them only when it is non-null.
        element = baseflowOf(subbasin);
        buildUi();
        // shows the values the Parameters > Baseflow > Recession table applies to the baseflow
        observer = element == null ? null : new ComponentBase(element) {
            @Override
            public void onNotify() {
                reload();
            }
        };
    }

    /**
     * The recession baseflow of the subbasin, or null when it has another method.
     */
    private static RecessionBaseflow baseflowOf(Subbasin subbasin) {
        BaseflowState baseflow = subbasin.getBaseflow();
        return (baseflow instanceof RecessionBaseflow) ? (RecessionBaseflow) baseflow : null;
    }

    /**
     * Only basin saves concern this panel; for any other node type it reports nothing to save,
     * even with edited fields.
     */
    @Override
    public boolean needsSave(NodeType nodeType) {
        if (!nodeType.equals(NodeType.BASIN)) {
            return false;
        }
        return initialTypeBox.isModified() || initialField.isModified() || recessionField.isModified()
            || thresholdTypeBox.isModified() || thresholdField.isModified();
    }

    /**
     * Writes the values to the baseflow; the chosen types decide which value each field sets.
     * A value the baseflow refuses makes apply report failure.
     */
    @Override
    public boolean apply() {
        // With no recession baseflow there is nothing to write, so apply counts as successful.
        if (element == null) {
            return true;
        }
        // The loaders' results are combined with bitwise OR, so one nonzero result from any of the
        // four calls leaves status nonzero. For example, results 0, 2, 0, 0 give 2 and apply
        // returns false. Every value is still offered to the baseflow after an earlier one fails.
        int status = 0;
        if (isRatio(initialTypeBox)) {
            status |= element.loadInitialFlowRatio(initialField.getText());
        } else {
            status |= element.loadInitialBaseflow(initialField.getText());
        }
        status |= element.loadRecessionFactor(recessionField.getText());
        if (isRatio(thresholdTypeBox)) {
            status |= element.loadThresholdFlowToPeak(thresholdField.getText());
        } else {
            status |= element.loadThresholdFlow(thresholdField.getText());
        }
        // Reloading afterwards replaces the typed text with what the baseflow now holds and clears
        // the modified marks, refused values included.
        reload();
        return status == 0;
    }

    @Override
    public void reload() {
        // The refresh runs later on the event thread, so it may run after dispose; the disposed
        // check keeps it from touching the fields then.
        SwingUtilities.invokeLater(() -> {
            if (!disposed) {
                showValues();
            }
        });
    }

    @Override
    public void onNameChanged(String name) {
        SwingUtilities.invokeLater(() -> {
            if (!disposed) {
                elementNameLabel.setText(name);
            }
        });
    }

    @Override
    public void dispose() {
        // disposed is set last; a queued reload or name change that runs afterwards sees it and
        // does nothing.
        super.dispose();
        if (observer != null) {
            observer.detach();
        }
        element = null;
        disposed = true;
    }

    /**
     * A change of either type shows the value that type uses.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        // The type boxes are disabled without a baseflow, but this guard also covers events that
        // arrive after dispose has cleared element.
        if (element == null) {
            return;
        }
        // The commands compared here are the ones buildUi gives the two boxes. Switching type
        // replaces the field's text with the baseflow's stored value of the new type, so unapplied
        // text in that field is lost.
        if ("initial_type".equals(event.getActionCommand())) {
            showInitial(isRatio(initialTypeBox));
        } else if ("threshold_type".equals(event.getActionCommand())) {
            showThreshold(isRatio(thresholdTypeBox));
        }
    }

    /**
     * Index 1 is the ratio entry because buildUi adds the flow choice first and the ratio choice
     * second; reordering those lists changes what every caller reads.
     */
    private static boolean isRatio(ComboBox<String> box) {
        return box.getSelectedIndex() == 1;
    }

    /**
     * Shows the baseflow's types and values and clears the modified marks.
     */
    final void showValues() {
        // Without a baseflow both boxes fall back to index 0, the flow choices, and all fields are
        // left empty.
        boolean initialRatio = element != null && element.getInitialFlowMode().is(FlowMode.RATIO);
        boolean thresholdRatio = element != null && element.getPeakFlowMode().is(FlowMode.RATIO);
        initialTypeBox.setSelectedIndex(initialRatio ? 1 : 0);
        // Recording the selection as the original value right after setting it keeps needsSave
        // from counting the reload as an edit.
        initialTypeBox.setOriginalValue(initialTypeBox.getSelectedItem());
        thresholdTypeBox.setSelectedIndex(thresholdRatio ? 1 : 0);
        thresholdTypeBox.setOriginalValue(thresholdTypeBox.getSelectedItem());
        showInitial(initialRatio);
        recessionField.resetText(element == null ? "" : ScsLossPanel.text(element.getRecessionFactorSpec()));
        showThreshold(thresholdRatio);
    }

    private void showInitial(boolean ratio) {
        if (element == null) {
            initialField.resetText("");
            return;
        }
        hms.ParameterValue value = ratio ? element.getInitialFlowRatioSpec() : element.getInitialBaseflowSpec();
        // The label carries the value's units, so it changes along with the type; the ratio choice
        // shows the ratio label followed by the ratio's units in parentheses.
        initialLabel.setText((ratio ? Messages.getText("BRE_InitialRatio_L") : Messages.getText("BRE_InitialFlow_L"))
            .concat(" (" + value.getUnits() + ")"));
        initialField.resetText(ScsLossPanel.text(value));
    }

    private void showThreshold(boolean ratio) {
        if (element == null) {
            thresholdField.resetText("");
            return;
        }
        hms.ParameterValue value = ratio ? element.getThresholdFlowToPeakSpec() : element.getThresholdFlowSpec();
        thresholdLabel.setText((ratio ? Messages.getText("BRE_ThresholdRatio_L") : Messages.getText("BRE_ThresholdFlow_L"))
            .concat(" (" + value.getUnits() + ")"));
        thresholdField.resetText(ScsLossPanel.text(value));
    }

    @Override
    public void buildUi() {
        super.buildUi();

        JLabel nameTitle = createNameTitle();
        elementNameLabel = createBoldLabel(subbasin.getName());

        FormLabel initialTypeLabel = new FormLabel(Messages.getText("BRE_InitialType_L"), false);
        initialTypeLabel.setToolTipText(Messages.getText("BRE_InitialType_TT"));
        Vector<String> initialTypes = new Vector<>();
        initialTypes.add(Messages.getText("BRE_InitialType_Flow"));
        initialTypes.add(Messages.getText("BRE_InitialType_Ratio"));
        initialTypeBox = new ComboBox<String>(DataFormats.mediumBlock.getSize());
        initialTypeBox.setModel(new DefaultComboBoxModel<>(initialTypes));

        initialLabel = new FormLabel(Messages.getText("BRE_InitialFlow_L"), true);
        initialLabel.setToolTipText(Messages.getText("BRE_Initial_TT"));
        initialField = new ValueField("", DataFormats.minimalBlock.getSize());

        FormLabel recessionLabel = new FormLabel(Messages.getText("BRE_Recession_L"), true);
        recessionLabel.setToolTipText(Messages.getText("BRE_Recession_TT"));
        recessionField = new ValueField("", DataFormats.minimalBlock.getSize());

        FormLabel thresholdTypeLabel = new FormLabel(Messages.getText("BRE_ThresholdType_L"), false);
        thresholdTypeLabel.setToolTipText(Messages.getText("BRE_ThresholdType_TT"));
        Vector<String> thresholdTypes = new Vector<>();
        thresholdTypes.add(Messages.getText("BRE_ThresholdType_Flow"));
        thresholdTypes.add(Messages.getText("BRE_ThresholdType_Ratio"));
        thresholdTypeBox = new ComboBox<String>(DataFormats.mediumBlock.getSize());
        thresholdTypeBox.setModel(new DefaultComboBoxModel<>(thresholdTypes));

        thresholdLabel = new FormLabel(Messages.getText("BRE_ThresholdFlow_L"), true);
        thresholdLabel.setToolTipText(Messages.getText("BRE_Threshold_TT"));
        thresholdField = new ValueField("", DataFormats.minimalBlock.getSize());

        // The values are shown before the listener is attached, so filling the boxes fires no
        // type change.
        showValues();
        initialTypeBox.setActionCommand("initial_type");
        initialTypeBox.addActionListener(this);
        thresholdTypeBox.setActionCommand("threshold_type");
        thresholdTypeBox.addActionListener(this);

        // Fields are editable only when a recession baseflow exists and the basin may be saved.
        boolean editable = element != null && basinModel.savePermitted();
        initialTypeBox.setEnabled(editable);
        initialField.setEnabled(editable);
        recessionField.setEnabled(editable);
        thresholdTypeBox.setEnabled(editable);
        thresholdField.setEnabled(editable);

        // Seven rows of three cells. Each group of three adds below is one row, with a hidden
        // button filling the third cell.
        setLayout(createFormLayout(7));

        add(headerLabel);
        add(statusLabel);
        add(createHiddenButton());
        add(nameTitle);
        add(elementNameLabel);
        add(createHiddenButton());
        add(initialTypeLabel);
        add(initialTypeBox);
        add(createHiddenButton());
        add(initialLabel);
        add(initialField);
        add(createHiddenButton());
        add(recessionLabel);
        add(recessionField);
        add(createHiddenButton());
        add(thresholdTypeLabel);
        add(thresholdTypeBox);
        add(createHiddenButton());
        add(thresholdLabel);
        add(thresholdField);
        add(createHiddenButton());
    }
}
