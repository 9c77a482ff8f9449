/*
 * Edits the nonlinear Boussinesq baseflow of one subbasin, which is editable only when its
 * baseflow method is a ModelContext. The constructor takes that model and builds the form, which
 * ends by queuing a reload. It then attaches an observer that reloads on every model notification.
 * Two combos pick flow or ratio form for the initial value and the threshold, and a ParameterRows
 * block binds seven value rows to the model's getters and setters. apply writes the combos, then
 * the rows, then reloads; dispose detaches the observer and drops the model.
 */
package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.gui.dsspath.ComboBox;
import hms.gui.dsspath.FormLabel;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;
import hms.model.basin.recession.ComponentBase;
import hms.model.basin.recession.ModelContext;
import hms.model.data.DataFormats;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Editor of a subbasin's nonlinear Boussinesq baseflow: initial baseflow (as a discharge or a
 * discharge per area), threshold (as a flow or a ratio to peak), characteristic length, hydraulic
 * conductivity and drainable porosity.
 */
public class BoussinesqPanel extends BasinEditorBase {

    protected ModelContext data;

    protected JLabel elementNameLabel;
    protected ComboBox<String> initialTypeCombo;
    protected ComboBox<String> thresholdTypeCombo;
    protected ParameterRows rows;
    private ComponentBase observer;

    public BoussinesqPanel(Subbasin subbasin, BasinModel2 basinModel) {
        super(subbasin, basinModel);
        // Any other baseflow method leaves data null: no rows are built, every control is
        // disabled, apply does nothing and returns true, and reload returns at once.
        if (subbasin.getBaseflow() instanceof ModelContext) {
            data = (ModelContext) subbasin.getBaseflow();
        }
        buildUi();
        // shows the values the Parameters > Baseflow > Nonlinear Boussinesq table applies
        observer = data == null ? null : new ComponentBase(data) {
            @Override
            public void onNotify() {
                reload();
            }
        };
    }

    @Override
    public boolean needsSave(NodeType nodeType) {
        // Only saves of the basin node count; the combos and rows each report a change against the
        // original value set on the last reload.
        return nodeType.equals(NodeType.BASIN)
            && (initialTypeCombo.isModified() || thresholdTypeCombo.isModified() || rows.isModified());
    }

    @Override
    public boolean apply() {
        if (data == null) {
            return true;
        }
        // Index 1 of each combo is the ratio entry, because typeCombo adds the flow label first
        // and the ratio label second.
        data.setRatioMode(initialTypeCombo.getSelectedIndex() == 1);
        data.setThresholdRatioMode(thresholdTypeCombo.getSelectedIndex() == 1);
        int status = rows.apply();
        reload();
        // True only when rows.apply returned 0; the reload runs either way, so the form is reset
        // from the model after every apply.
        return status == 0;
    }

    @Override
    public void reload() {
        if (data == null) {
            return;
        }
        // The mode flags are read on the calling thread, so the queued task never touches data,
        // which dispose may have set to null before the task runs.
        int initial = data.isRatioMode() ? 1 : 0;
        int threshold = data.isThresholdRatioMode() ? 1 : 0;
        SwingUtilities.invokeLater(() -> {
            if (disposed) {
                return;
            }
            initialTypeCombo.setSelectedIndex(initial);
            // Making the shown item the original value clears the combo's modified state, so
            // needsSave is false right after a reload.
            initialTypeCombo.setOriginalValue(initialTypeCombo.getSelectedItem());
            thresholdTypeCombo.setSelectedIndex(threshold);
            thresholdTypeCombo.setOriginalValue(thresholdTypeCombo.getSelectedItem());
            rows.reload();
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
        super.dispose();
        if (observer != null) {
            observer.detach();
        }
        data = null;
    }

    private ComboBox<String> typeCombo(String flowKey, String ratioKey) {
        Vector<String> types = new Vector<>();
        types.add(Messages.getText(flowKey));
        types.add(Messages.getText(ratioKey));
        ComboBox<String> combo = new ComboBox<>(DataFormats.mediumBlock.getSize());
        combo.setModel(new DefaultComboBoxModel<>(types));
        return combo;
    }

    @Override
    public void buildUi() {
        super.buildUi();
        JLabel nameTitle = createNameTitle();
        elementNameLabel = createBoldLabel(subbasin.getName());

        FormLabel initialTypeLabel = new FormLabel(Messages.getText("BRE_InitialType_L"), false);
        initialTypeLabel.setToolTipText(Messages.getText("BRE_InitialType_TT"));
        initialTypeCombo = typeCombo("BRE_InitialType_Flow", "BRE_InitialType_Ratio");
        FormLabel thresholdTypeLabel = new FormLabel(Messages.getText("BRE_ThresholdType_L"), false);
        thresholdTypeLabel.setToolTipText(Messages.getText("BRE_ThresholdType_TT"));
        thresholdTypeCombo = typeCombo("BRE_ThresholdType_Flow", "BRE_ThresholdType_Ratio");

        rows = new ParameterRows();
        ModelContext d = data;
        if (d != null) {
            rows.add("BLB_InitialFlow", d::getBaseflowValue, d::setBaseflow);
            rows.add("BLB_InitialRatio", d::getFlowRatioValue, d::setFlowRatio);
            rows.add("BLB_ThresholdFlow", d::getThresholdFlowValue, d::setThresholdFlow);
            rows.add("BLB_ThresholdRatio", d::getPeakRatioValue, d::setPeakRatio);
            rows.add("BLB_Length", d::getLengthValue, d::setLength);
            rows.add("BLB_Conductivity", d::getConductivityValue, d::setConductivity);
            rows.add("BLB_Porosity", d::getPorosityValue, d::setPorosity);
        }
        // Editing needs both a Boussinesq model and a basin model that permits saving.
        boolean editable = d != null && basinModel.savePermitted();
        initialTypeCombo.setEnabled(editable);
        thresholdTypeCombo.setEnabled(editable);
        rows.setEnabled(editable);

        // Four fixed rows (header, name, initial type, threshold type) plus one per parameter row,
        // each holding a label, a control and a hidden button; with a model the form has 4 + 7 =
        // 11 rows.
        setLayout(createFormLayout(4 + rows.size()));
        add(headerLabel);
        add(statusLabel);
        add(createHiddenButton());
        add(nameTitle);
        add(elementNameLabel);
        add(createHiddenButton());
        add(initialTypeLabel);
        add(initialTypeCombo);
        add(createHiddenButton());
        add(thresholdTypeLabel);
        add(thresholdTypeCombo);
        add(createHiddenButton());
        rows.addTo(this, this);
        reload();
    }
}
