/*
 * Lists a total storm depth row for every gage in the met model's data context, plus an index
 * depth row per gage when the weighted gages method has indexing on. ParameterRows holds the rows
 * and tracks their changes; this panel builds it once in buildLayout and forwards needsSave, apply
 * and reload to it. Edited text is written into each gage through ModelParameter.parseValue.
 */
package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.model.ModelParameter;
import hms.model.data.DataSeriesModel;
import hms.model.met.MetModel;
import hms.model.met.gridded.WeightedGagesMethod;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * The total storm tab of a meteorologic model with weighted gages: the total storm depth of each
 * gage, and its index depth when the method indexes gage depths.
 */
public class WeightedGagesStormPanel extends BasePanel {

    private MetModel metModel;

    JLabel nameLabel;
    ParameterRows rows;

    public WeightedGagesStormPanel(MetModel metModel) {
        this.metModel = metModel;
        buildLayout();
    }

    @Override
    public boolean needsSave(NodeType nodeType) {
        return nodeType.equals(NodeType.MET) && rows.isModified();
    }

    @Override
    public boolean apply() {
        int status = rows.apply();
        reload();
        // This reports success only when rows.apply returned 0; the reload queued just before
        // refreshes the rows from the gages either way.
        return status == 0;
    }

    @Override
    public void reload() {
        SwingUtilities.invokeLater(() -> {
            if (!disposed) {
                rows.reload();
            }
        });
    }

    @Override
    public void dispose() {
        metModel = null;
        disposed = true;
    }

    public void buildLayout() {
        JLabel nameTitle = createBoldLabel(Messages.getString("Met_Name_L"));
        nameTitle.setToolTipText(Messages.getString("Met_Name_TT"));
        nameLabel = createBoldLabel(metModel.name());

        // Indexing is read only here, and reload only refreshes the existing rows, so turning
        // indexing on or off later does not add or remove index rows in this panel.
        boolean indexing = ((WeightedGagesMethod) metModel.getPrecipMethod()).isUseIndexing();
        String total = Messages.getString("Gages_Gage_Total_L");
        String index = Messages.getString("Gages_Gage_Index_L");
        rows = new ParameterRows(metModel.getUnitSystem());
        for (DataSeriesModel gage : metModel.getDataContext().getGages()) {
            rows.add(gage.getName() + " " + total, total, gage::getTotal,
                v -> gage.setTotal(ModelParameter.parseValue(v)));
            if (indexing) {
                rows.add(gage.getName() + " " + index, index, gage::getIndex,
                    v -> gage.setIndex(ModelParameter.parseValue(v)));
            }
        }
        rows.setEnabled(metModel.savePermitted());

        // There is one name row plus one per parameter row; for example, 3 gages with indexing on
        // give 1 + 6 = 7 rows.
        setLayout(createFormLayout(1 + rows.size()));
        add(nameTitle);
        add(nameLabel);
        add(createHiddenButton());
        rows.addTo(this, this);
    }
}
