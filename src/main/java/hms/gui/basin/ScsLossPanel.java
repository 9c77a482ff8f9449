package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.ParameterValue;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.ValueField;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;
import hms.model.basin.loss.HydrologyEvent;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.loss.ScsLoss2;
import hms.model.basin.loss.ScsLossListener;
import hms.model.data.DataFormats;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Editor of a subbasin's SCS curve number loss: initial abstraction, curve number and percent
 * impervious area. Mode 1 edits the subbasin's loss, mode 2 its second loss (plane 2 of a
 * kinematic wave subbasin).
 */
public class ScsLossPanel extends ElementPanel {

    protected ScsLoss2 element;
    protected int mode;

    protected JLabel elementNameLabel;
    protected ValueField abstractionField;
    protected ValueField curveNumberField;
    protected ValueField imperviousField;
    private ScsLossListener observer;

    public ScsLossPanel(Subbasin subbasin, int mode, BasinModel2 basin) {
        super(subbasin, basin);
        this.mode = mode;
        this.element = lossOf(subbasin);
        buildComponents();
        observer = observe(element);
    }

    /**
     * Reloads on the loss's changes, so the tab shows the values the Parameters > Loss Rate > SCS
     * Curve Number table applies.
     */
    private ScsLossListener observe(ScsLoss2 loss) {
        return loss == null ? null : new ScsLossListener(loss) {
            @Override
            public void curveNumberChanged(ParameterValue value) {
                reload();
            }

            @Override
            public void initialAbstractionChanged(ParameterValue value) {
                reload();
            }

            @Override
            public void percentImperviousChanged(ParameterValue value) {
                reload();
            }
        };
    }

    /**
     * The SCS loss of the subbasin for this panel's mode, or null when it has another method.
     */
    private ScsLoss2 lossOf(Subbasin subbasin) {
        HydrologyEvent loss = (mode == 2) ? subbasin.getLossRate2() : subbasin.getLossRate();
        return (loss instanceof ScsLoss2) ? (ScsLoss2) loss : null;
    }

    @Override
    public LossMethod getLossRateType() {
        return LossMethod.SCS_LOSS;
    }

    @Override
    public boolean needsSave(NodeType nodeType) {
        if (!nodeType.equals(NodeType.BASIN)) {
            return false;
        }
        return abstractionField.isModified() || curveNumberField.isModified()
            || imperviousField.isModified();
    }

    /**
     * Writes the values typed to the loss. A value the loss refuses makes apply report failure;
     * the fields then show the loss's values again.
     */
    @Override
    public boolean apply() {
        if (element == null) {
            return true;
        }
        // Only the fields typed into are written, so values set meanwhile elsewhere (the loss
        // table) are not put back to the ones the tab still shows.
        int status = 0;
        status |= abstractionField.isModified() ? element.setInitialAbstraction(abstractionField.getText()) : 0;
        status |= curveNumberField.isModified() ? element.setCurveNumber(curveNumberField.getText()) : 0;
        // The loss takes its percent impervious text through findIndex.
        status |= imperviousField.isModified() ? element.findIndex(imperviousField.getText()) : 0;
        reload();
        return status == 0;
    }

    @Override
    public void reload() {
        String abstraction = element == null ? "" : text(element.getInitialAbstraction());
        String curveNumber = element == null ? "" : text(element.getCurveNumber());
        String impervious = element == null ? "" : text(element.getPercentImperviousArea());
        SwingUtilities.invokeLater(() -> {
            if (disposed) {
                return;
            }
            abstractionField.resetText(abstraction);
            curveNumberField.resetText(curveNumber);
            imperviousField.resetText(impervious);
        });
    }

    /**
     * The element observer reports a new loss for the subbasin: the panel follows it.
     */
    @Override
    protected void loadBasin(Subbasin model) {
        element = lossOf(model);
        if (observer != null) {
            observer.detach();
        }
        observer = observe(element);
        reload();
    }

    @Override
    public void setNameText(String str) {
        updateNameLater(str);
    }

    @Override
    public void dispose() {
        super.dispose();
        if (observer != null) {
            observer.detach();
        }
        element = null;
        disposed = true;
    }

    @Override
    public void buildComponents() {
        super.buildComponents();

        JLabel nameTitle = createNameTitle();
        elementNameLabel = createBoldLabel(basinModel.getName());

        FormLabel abstractionLabel = new FormLabel(Messages.getText("LSC_InitialAbstraction_L")
            .concat(" (" + (element == null ? "" : element.getInitialAbstraction().getUnits()) + ")"), true);
        abstractionLabel.setToolTipText(Messages.getText("LSC_InitialAbstraction_TT"));
        abstractionField = new ValueField(element == null ? "" : text(element.getInitialAbstraction()),
            DataFormats.minimalBlock.getSize());

        FormLabel curveNumberLabel = new FormLabel(Messages.getText("LSC_CurveNumber_L"), true);
        curveNumberLabel.setToolTipText(Messages.getText("LSC_CurveNumber_TT"));
        curveNumberField = new ValueField(element == null ? "" : text(element.getCurveNumber()),
            DataFormats.minimalBlock.getSize());

        FormLabel imperviousLabel = new FormLabel(Messages.getText("LSC_Imperv_L")
            .concat(" (" + (element == null ? "" : element.getPercentImperviousArea().getUnits()) + ")"), true);
        imperviousLabel.setToolTipText(Messages.getText("LSC_Imperv_TT"));
        imperviousField = new ValueField(element == null ? "" : text(element.getPercentImperviousArea()),
            DataFormats.minimalBlock.getSize());

        // Fields are editable only when a loss exists, is available and the basin may be saved.
        boolean editable = element != null && element.isAvailable() && basin.savePermitted();
        abstractionField.setEnabled(editable);
        curveNumberField.setEnabled(editable);
        imperviousField.setEnabled(editable);

        setLayout(createFormLayout(5));

        add(nameTitleLabel);
        add(nameValueLabel);
        add(hiddenButton);
        add(nameTitle);
        add(elementNameLabel);
        add(createHiddenButton());
        add(abstractionLabel);
        add(abstractionField);
        add(createHiddenButton());
        add(curveNumberLabel);
        add(curveNumberField);
        add(createHiddenButton());
        add(imperviousLabel);
        add(imperviousField);
        add(createHiddenButton());
    }

    /**
     * The value as text, or empty when it has none.
     */
    static String text(ParameterValue value) {
        return value.hasValue() ? value.toString() : "";
    }
}
