/*
 * Edits a subbasin's Satterlund longwave coefficients in the met model. buildLayout binds two
 * parameter rows to the radiation's getters and setters. apply writes the rows and then reloads,
 * and reload queues a refresh on the event thread. Only MET nodes count as needing a save, and the
 * rows are enabled once, at build time, from the met model's save permission.
 */
package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.met.radiation.longwave.SatterlundRadiation;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * The longwave tab of a subbasin with the Satterlund method: the emissivity coefficient (c) and
 * the temperature coefficient (k) of Satterlund's equation.
 */
public class SatterlundPanel extends BasePanel {

    private MetModel metModel;
    private SatterlundRadiation radiation;

    JLabel nameLabel;
    ParameterRows rows;

    public SatterlundPanel(MetModel metModel, SubbasinMet subbasin) {
        this.metModel = metModel;
        // The explorer builds this panel only for the Satterlund longwave method.
        radiation = (SatterlundRadiation) subbasin.getLongwaveRadiation();
        buildLayout(subbasin.getName());
    }

    @Override
    public boolean needsSave(NodeType nodeType) {
        return nodeType.equals(NodeType.MET) && rows.isModified();
    }

    @Override
    public boolean apply() {
        int status = rows.apply();
        reload();
        // A nonzero status from the rows reports failure; the reload runs in both cases, so the
        // rows show what the radiation holds.
        return status == 0;
    }

    @Override
    public void reload() {
        SwingUtilities.invokeLater(() -> {
            // Checked when the queued task runs, since dispose may come between the call and the
            // run.
            if (!disposed) {
                rows.reload();
            }
        });
    }

    @Override
    public void dispose() {
        metModel = null;
        radiation = null;
        disposed = true;
    }

    public void buildLayout(String subbasinName) {
        JLabel nameTitle = createBoldLabel(Messages.getString("Met_Subbasin_Name_L"));
        nameTitle.setToolTipText(Messages.getString("Met_Subbasin_Name_TT"));
        nameLabel = createBoldLabel(subbasinName);

        // The method references below bind to this object when they are created, so nulling the
        // field in dispose leaves the rows still pointing at it.
        SatterlundRadiation r = radiation;
        rows = new ParameterRows();
        rows.add("SatterlundLongwave_Emissivity", r::getEmissivityData, r::setEmissivityFromName);
        rows.add("SatterlundLongwave_Temperature", r::getTemperatureData, r::setTemperatureFromName);
        rows.setEnabled(metModel.savePermitted());

        setLayout(createFormLayout(1 + rows.size()));
        add(nameTitle);
        add(nameLabel);
        add(createHiddenButton());
        rows.addTo(this, this);
    }
}
