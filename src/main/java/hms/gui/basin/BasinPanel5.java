package hms.gui.basin;

import hms.NodeType;
import hms.model.ModelParameter;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;
import hms.model.basin.loss.HydrologyEvent;
import hms.model.basin.loss.LayeredGreenAmpt;
import hms.model.basin.loss.LossMethod;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Editor of a subbasin's layered Green and Ampt loss: the contents and thickness of both soil
 * layers, wetting front suction, conductivity, seepage, percolation, dry duration and percent
 * impervious area. Mode 1 edits the subbasin's loss, mode 2 its second loss.
 */
public class BasinPanel5 extends ElementPanel {

    protected LayeredGreenAmpt element;
    protected int mode;

    protected JLabel elementNameLabel;
    protected ParameterRows rows;

    private BasinLayerListener lossListener;

    public BasinPanel5(Subbasin subbasin, int mode, BasinModel2 basin) {
        super(subbasin, basin);
        this.mode = mode;
        this.element = lossOf(subbasin);
        buildComponents();
        if (element != null) {
            lossListener = new BasinLayerListener(this, this, element);
        }
    }

    /**
     * The layered Green and Ampt loss of the subbasin for this panel's mode, or null.
     */
    private LayeredGreenAmpt lossOf(Subbasin subbasin) {
        HydrologyEvent loss = (mode == 2) ? subbasin.getLossRate2() : subbasin.getLossRate();
        return (loss instanceof LayeredGreenAmpt) ? (LayeredGreenAmpt) loss : null;
    }

    @Override
    public LossMethod getLossRateType() {
        return LossMethod.LAYERED_GREEN_AMPT;
    }

    @Override
    public boolean needsSave(NodeType nodeType) {
        return nodeType.equals(NodeType.BASIN) && rows.isModified();
    }

    @Override
    public boolean apply() {
        if (element == null) {
            return true;
        }
        int status = rows.apply();
        reload();
        return status == 0;
    }

    @Override
    public void reload() {
        SwingUtilities.invokeLater(() -> {
            if (!disposed && element != null) {
                rows.reload();
            }
        });
    }

    @Override
    protected void loadBasin(Subbasin model) {
        element = lossOf(model);
        reload();
    }

    @Override
    public void setNameText(String str) {
        updateNameLater(str);
    }

    @Override
    public void dispose() {
        if (lossListener != null) {
            lossListener.detach();
            lossListener = null;
        }
        super.dispose();
        element = null;
        disposed = true;
    }

    /** Shows the loss's value of row i again. */
    private void reloadRow(int i) {
        SwingUtilities.invokeLater(() -> {
            if (!disposed && element != null) {
                rows.reload(i);
            }
        });
    }

    // The loss tells its parameter changes under other names (LayeredGreenAmpt.notifyParameterChange).

    /** Layer 1 initial content changed in the loss. */
    void updateLayerOneInitialContent() {
        reloadRow(0);
    }

    /** Layer 1 saturated content changed in the loss. */
    void updateLayerOneSaturatedContent() {
        reloadRow(1);
    }

    /** Layer 1 field capacity changed in the loss. */
    void updateLayerOneFieldCapacity() {
        reloadRow(2);
    }

    /** Layer 1 wilting point changed in the loss. */
    void updateLayerOneWiltingPoint() {
        reloadRow(3);
    }

    /** Layer 1 thickness changed in the loss. */
    void updateLayerOneThickness() {
        reloadRow(4);
    }

    /** Layer 2 initial content changed in the loss. */
    void updateLayerTwoInitialContent() {
        reloadRow(5);
    }

    /** Layer 2 saturated content changed in the loss. */
    void updateLayerTwoSaturatedContent() {
        reloadRow(6);
    }

    /** Layer 2 field capacity changed in the loss. */
    void updateLayerTwoFieldCapacity() {
        reloadRow(7);
    }

    /** Layer 2 wilting point changed in the loss. */
    void updateLayerTwoWiltingPoint() {
        reloadRow(8);
    }

    /** Layer 2 thickness changed in the loss. */
    void updateLayerTwoThickness() {
        reloadRow(9);
    }

    /** Wetting front suction changed in the loss. */
    void updateWettingFrontSuction() {
        reloadRow(10);
    }

    /** Hydraulic conductivity changed in the loss. */
    void updateHydraulicConductivity() {
        reloadRow(11);
    }

    /** Maximum seepage changed in the loss. */
    void updateMaximumSeepage() {
        reloadRow(12);
    }

    /** Maximum percolation changed in the loss. */
    void updateMaximumPercolation() {
        reloadRow(13);
    }

    /** Minimum dry duration changed in the loss. */
    void updateMinimumDryDuration() {
        reloadRow(14);
    }

    /** Percent impervious area changed in the loss. */
    void updatePercentImpervious() {
        reloadRow(15);
    }

    @Override
    public void buildComponents() {
        super.buildComponents();
        JLabel nameTitle = createNameTitle();
        elementNameLabel = createBoldLabel(basinModel.getName());

        rows = new ParameterRows();
        LayeredGreenAmpt l = element;
        if (l != null) {
            rows.add("LGR_L1_InitialContent", l::getLayer1InitialValue, l::parseLayer1InitialContent);
            rows.add("LGR_L1_SatContent", l::getLayer1SaturatedValue, l::parseLayer1SaturatedContent);
            rows.add("LGR_L1_FieldCapacity", l::getLayer1FieldCapacityValue, l::parseLayer1FieldCapacity);
            rows.add("LGR_L1_WiltPoint", l::getLayer1WiltingValue, l::parseLayer1Wilting);
            rows.add("LGR_L1_Thickness", l::getLayer1ThicknessValue, l::parseLayer1Thickness);
            rows.add("LGR_L2_InitialContent", l::getLayer2InitialValue, l::parseLayer2InitialContent);
            rows.add("LGR_L2_SatContent", l::getLayer2SaturatedValue, l::parseLayer2SaturatedContent);
            rows.add("LGR_L2_FieldCapacity", l::getLayer2FieldCapacityValue, l::parseLayer2FieldCapacity);
            rows.add("LGR_L2_WiltPoint", l::getLayer2WiltingValue, l::parseLayer2Wilting);
            rows.add("LGR_L2_Thickness", l::getLayer2ThicknessValue, l::parseLayer2Thickness);
            rows.add("LGR_Wetting", l::getWettingFrontSuctionValue, l::parseWettingFrontSuction);
            rows.add("LGR_Cond", l::getHydraulicConductivityValue, l::parseHydraulicConductivity);
            rows.add("LGR_MaxSeepage", l::getMaxSeepageValue, l::parseMaxSeepage);
            rows.add("LGR_MaxPercolation", l::getMaxPercolationValue, l::parseMaxPercolation);
            rows.add("LGR_DryDuration", l::getMinDryDurationValue, l::parseMinDryDuration);
            rows.add("LGR_Imperv", l::getPercentImperviousValue,
                v -> l.setPercentImpervious(ModelParameter.parseValue(v)));
        }
        // Fields are editable only when a loss exists, is available and the basin may be saved.
        rows.setEnabled(l != null && l.isAvailable() && basin.savePermitted());

        setLayout(createFormLayout(2 + rows.size()));
        add(nameTitleLabel);
        add(nameValueLabel);
        add(hiddenButton);
        add(nameTitle);
        add(elementNameLabel);
        add(createHiddenButton());
        rows.addTo(this, this);
    }
}
