/*
 * Shows a depth (volume) weight row and a temporal weight row for each gage the subbasin's
 * weighted gages precipitation currently lists. Each reload tears down and rebuilds the whole
 * form, so the rows follow the subbasin's gage list. A listener on the subbasin queues that reload
 * when a gage is changed or removed. dispose detaches the listener before clearing the model
 * references.
 */
package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.model.met.MetModel;
import hms.model.met.gridded.GageWeight;
import hms.model.met.gridded.WeightedGagesListener2;
import hms.model.met.gridded.WeightedGagesMet;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * The weights tab of a subbasin with weighted gages precipitation: the depth (volume) weight and
 * the temporal weight of each gage the subbasin uses.
 */
public class WeightsPanel extends BasePanel {

    private MetModel metModel;
    private WeightedGagesMet subbasinMet;
    private WeightedGagesListener2 gageListener;

    JLabel nameLabel;
    ParameterRows rows;

    public WeightsPanel(MetModel metModel, String subbasinName) {
        this.metModel = metModel;
        // The explorer builds this panel only for a subbasin with weighted gages precipitation.
        subbasinMet = (WeightedGagesMet) metModel.getSubbasin(subbasinName).getPrecipitation();
        buildLayout();
        // The rows follow the gages the subbasin uses, checked on the gage selection tab.
        gageListener = new WeightedGagesListener2(subbasinMet) {
            @Override
            public void onGageChanged(GageWeight gage, boolean added) {
                reload();
            }

            @Override
            public void onGageRemoved(GageWeight gage) {
                reload();
            }
        };
    }

    @Override
    public boolean needsSave(NodeType nodeType) {
        return nodeType.equals(NodeType.MET) && rows.isModified();
    }

    @Override
    public boolean apply() {
        // Applying and then rebuilding makes the new rows read back the values just written into
        // the weights.
        int status = rows.apply();
        reload();
        return status == 0;
    }

    @Override
    public void reload() {
        SwingUtilities.invokeLater(() -> {
            if (!disposed) {
                // buildLayout adds components and replaces rows, so without removeAll the old rows
                // would stay beside the new ones; revalidate then lays out the new set.
                removeAll();
                buildLayout();
                revalidate();
            }
        });
    }

    @Override
    public void dispose() {
        // The listener is detached first, so no later gage event queues a reload against the
        // cleared fields.
        gageListener.detach();
        metModel = null;
        subbasinMet = null;
        disposed = true;
    }

    public void buildLayout() {
        JLabel nameTitle = createBoldLabel(Messages.getString("Met_Subbasin_Name_L"));
        nameTitle.setToolTipText(Messages.getString("Met_Subbasin_Name_TT"));
        nameLabel = createBoldLabel(subbasinMet.getName());

        String depth = Messages.getString("Gages_DepthWeight_L");
        String temporal = Messages.getString("Gages_TemporalWeight_L");
        // A fresh ParameterRows on each build drops any edits that were not applied to the
        // previous rows.
        rows = new ParameterRows();
        for (GageWeight weight : subbasinMet.getGages()) {
            String gage = weight.getGage().getName();
            // Row text is parsed by the weight's own FromText setters rather than in this panel.
            rows.add(gage + " " + depth, depth, weight::getVolumeWeight, weight::setVolumeWeightFromText);
            rows.add(gage + " " + temporal, temporal, weight::getTemporalWeight, weight::setTemporalWeightFromText);
        }
        rows.setEnabled(metModel.savePermitted());

        setLayout(createFormLayout(1 + rows.size()));
        add(nameTitle);
        add(nameLabel);
        add(createHiddenButton());
        rows.addTo(this, this);
    }
}
