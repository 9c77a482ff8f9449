package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.met.gridded.TransposedPrecipMethod;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * The subbasins tab of a meteorologic model with the standard project storm: the transposition
 * coefficient of each subbasin's storm.
 */
public class StandardProjectSubbasinPanel extends BasePanel {

    private MetModel metModel;

    JLabel nameLabel;
    ParameterRows rows;

    public StandardProjectSubbasinPanel(MetModel metModel) {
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

        rows = new ParameterRows();
        String tip = Messages.getString("SPS_SubbasinsTab_RightCol");
        for (SubbasinMet subbasin : metModel.getStations()) {
            if (subbasin.getPrecipitation() instanceof TransposedPrecipMethod) {
                TransposedPrecipMethod storm = (TransposedPrecipMethod) subbasin.getPrecipitation();
                rows.add(subbasin.getName(), tip, storm::copyTransposition, storm::setTransposition);
            }
        }
        rows.setEnabled(metModel.savePermitted());

        setLayout(createFormLayout(1 + rows.size()));
        add(nameTitle);
        add(nameLabel);
        add(createHiddenButton());
        rows.addTo(this, this);
    }
}
