package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.ParameterValue;
import hms.gui.dsspath.FormLabel;
import hms.gui.dsspath.ValueField;
import hms.model.ModelParameter;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;
import hms.model.basin.loss.ContinuingLoss;
import hms.model.basin.loss.DeficitConstantMethod;
import hms.model.basin.loss.HydrologyEvent;
import hms.model.basin.loss.LossMethod;
import hms.model.data.DataFormats;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Editor of a subbasin's deficit and constant loss: initial deficit, maximum deficit, constant
 * rate and percent impervious area. Mode 1 edits the subbasin's loss, mode 2 its second loss
 * (plane 2 of a kinematic wave subbasin).
 */
public class DeficitConstantPanel extends ElementPanel {

    protected DeficitConstantMethod element;
    protected int mode;

    protected JLabel elementNameLabel;
    protected ValueField initialField;
    protected ValueField maximumField;
    protected ValueField rateField;
    protected ValueField imperviousField;
    private ContinuingLoss observer;

    public DeficitConstantPanel(Subbasin subbasin, int mode, BasinModel2 basin) {
        super(subbasin, basin);
        this.mode = mode;
        this.element = lossOf(subbasin);
        buildComponents();
        observer = observe(element);
    }

    /**
     * Reloads on the loss's changes, so the tab shows the values the Parameters > Loss Rate >
     * Deficit and Constant table applies and File > Save, which applies the open tabs, does not
     * write the old ones back.
     */
    private ContinuingLoss observe(DeficitConstantMethod loss) {
        return loss == null ? null : new ContinuingLoss(loss) {
            @Override
            public void setInitialDeficit(ParameterValue value) {
                reload();
            }

            @Override
            public void setMaximumDeficit(ParameterValue value) {
                reload();
            }

            @Override
            public void setPercolationRate(ParameterValue value) {
                reload();
            }

            @Override
            public void setPercentImpervious(ParameterValue value) {
                reload();
            }
        };
    }

    /**
     * The deficit and constant loss of the subbasin for this panel's mode, or null when it has
     * another method.
     */
    private DeficitConstantMethod lossOf(Subbasin subbasin) {
        HydrologyEvent loss = (mode == 2) ? subbasin.getLossRate2() : subbasin.getLossRate();
        return (loss instanceof DeficitConstantMethod) ? (DeficitConstantMethod) loss : null;
    }

    @Override
    public LossMethod getLossRateType() {
        return LossMethod.DEFICIT_CONSTANT;
    }

    @Override
    public boolean needsSave(NodeType nodeType) {
        if (!nodeType.equals(NodeType.BASIN)) {
            return false;
        }
        return initialField.isModified() || maximumField.isModified() || rateField.isModified()
            || imperviousField.isModified();
    }

    /**
     * Writes the values typed to the loss. A percent impervious the loss refuses makes apply
     * report failure; the fields then show the loss's values again.
     */
    @Override
    public boolean apply() {
        if (element == null) {
            return true;
        }
        // Only the fields typed into are written, as on the SCS tab.
        if (initialField.isModified()) element.setInitialDeficit(ModelParameter.parseValue(initialField.getText()));
        if (maximumField.isModified()) element.setMaximumDeficit(ModelParameter.parseValue(maximumField.getText()));
        if (rateField.isModified()) element.setPercolationRate(ModelParameter.parseValue(rateField.getText()));
        // The loss takes its percent impervious text through findIndex.
        int status = imperviousField.isModified() ? element.findIndex(imperviousField.getText()) : 0;
        reload();
        return status == 0;
    }

    @Override
    public void reload() {
        String initial = element == null ? "" : ScsLossPanel.text(element.getInitialDeficit());
        String maximum = element == null ? "" : ScsLossPanel.text(element.getMaximumDeficit());
        String rate = element == null ? "" : ScsLossPanel.text(element.getPercolationRate());
        String impervious = element == null ? "" : ScsLossPanel.text(element.getPercentImperviousArea());
        SwingUtilities.invokeLater(() -> {
            if (disposed) {
                return;
            }
            initialField.resetText(initial);
            maximumField.resetText(maximum);
            rateField.resetText(rate);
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

        FormLabel initialLabel = new FormLabel(Messages.getText("LDC_InitialDeficit_L")
            .concat(" (" + (element == null ? "" : element.getInitialDeficit().getUnits()) + ")"), true);
        initialLabel.setToolTipText(Messages.getText("LDC_InitialDeficit_TT"));
        initialField = new ValueField(element == null ? "" : ScsLossPanel.text(element.getInitialDeficit()),
            DataFormats.minimalBlock.getSize());

        FormLabel maximumLabel = new FormLabel(Messages.getText("LDC_MaximumDeficit_L")
            .concat(" (" + (element == null ? "" : element.getMaximumDeficit().getUnits()) + ")"), true);
        maximumLabel.setToolTipText(Messages.getText("LDC_MaximumDeficit_TT"));
        maximumField = new ValueField(element == null ? "" : ScsLossPanel.text(element.getMaximumDeficit()),
            DataFormats.minimalBlock.getSize());

        FormLabel rateLabel = new FormLabel(Messages.getText("LDC_ConstantRate_L")
            .concat(" (" + (element == null ? "" : element.getPercolationRate().getUnits()) + ")"), true);
        rateLabel.setToolTipText(Messages.getText("LDC_ConstantRate_TT"));
        rateField = new ValueField(element == null ? "" : ScsLossPanel.text(element.getPercolationRate()),
            DataFormats.minimalBlock.getSize());

        FormLabel imperviousLabel = new FormLabel(Messages.getText("LDC_Imperv_L")
            .concat(" (" + (element == null ? "" : element.getPercentImperviousArea().getUnits()) + ")"), true);
        imperviousLabel.setToolTipText(Messages.getText("LDC_Imperv_TT"));
        imperviousField = new ValueField(element == null ? "" : ScsLossPanel.text(element.getPercentImperviousArea()),
            DataFormats.minimalBlock.getSize());

        // Fields are editable only when a loss exists, is available and the basin may be saved.
        boolean editable = element != null && element.isAvailable() && basin.savePermitted();
        initialField.setEnabled(editable);
        maximumField.setEnabled(editable);
        rateField.setEnabled(editable);
        imperviousField.setEnabled(editable);

        setLayout(createFormLayout(6));

        add(nameTitleLabel);
        add(nameValueLabel);
        add(hiddenButton);
        add(nameTitle);
        add(elementNameLabel);
        add(createHiddenButton());
        add(initialLabel);
        add(initialField);
        add(createHiddenButton());
        add(maximumLabel);
        add(maximumField);
        add(createHiddenButton());
        add(rateLabel);
        add(rateField);
        add(createHiddenButton());
        add(imperviousLabel);
        add(imperviousField);
        add(createHiddenButton());
    }
}
