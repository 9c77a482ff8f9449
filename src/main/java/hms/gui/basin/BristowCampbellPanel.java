/*
 * Edits the Bristow-Campbell shortwave parameters of one subbasin in a meteorologic model:
 * transmittance, temperature exponent and one temperature range row per month. All rows are bound
 * through ParameterRows to the shortwave method's getters and setters. apply writes the rows and
 * queues a reload that resets them from the model.
 */
package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.model.ModelParameter;
import hms.model.met.MetModel;
import hms.model.met.SubbasinMet;
import hms.model.met.radiation.shortwave.BristowCampbellShortwave;

import java.time.Month;
import java.time.format.TextStyle;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * The shortwave tab of a subbasin with the Bristow-Campbell method: clear sky transmittance, the
 * temperature exponent and the temperature range of each month.
 */
public class BristowCampbellPanel extends BasePanel {

    private MetModel metModel;
    private BristowCampbellShortwave shortwave;

    JLabel nameLabel;
    ParameterRows rows;

    public BristowCampbellPanel(MetModel metModel, String subbasinName) {
        this.metModel = metModel;
        SubbasinMet subbasin = metModel.getStation(subbasinName);
        // The explorer builds this panel only for the Bristow-Campbell shortwave method.
        shortwave = (BristowCampbellShortwave) subbasin.getShortwaveMethod();
        buildLayout(subbasinName);
    }

    @Override
    public boolean needsSave(NodeType nodeType) {
        return nodeType.equals(NodeType.MET) && rows.isModified();
    }

    @Override
    public boolean apply() {
        int status = rows.apply();
        reload();
        // True only when rows.apply returned 0; the reload is queued either way.
        return status == 0;
    }

    @Override
    public void reload() {
        // Deferred to the event thread and skipped once dispose has run.
        SwingUtilities.invokeLater(() -> {
            if (!disposed) {
                rows.reload();
            }
        });
    }

    @Override
    public void dispose() {
        metModel = null;
        shortwave = null;
        disposed = true;
    }

    public void buildLayout(String subbasinName) {
        JLabel nameTitle = createBoldLabel(Messages.getString("Met_Subbasin_Name_L"));
        nameTitle.setToolTipText(Messages.getString("Met_Subbasin_Name_TT"));
        nameLabel = createBoldLabel(subbasinName);

        BristowCampbellShortwave s = shortwave;
        rows = new ParameterRows();
        rows.add("BrisCamp_Transmittance", s::getTransmittance, s::setTransmittance);
        rows.add("BrisCamp_TempExponent", s::getTemperatureExponent, s::setTemperatureExponent);
        String range = Messages.getString("BrisCamp_TempRange_L");
        // Month.values() runs from JANUARY to DECEMBER, so getValue gives 1 to 12; for MARCH both
        // the getter and the setter use 3, and the label is the range text, a space and the
        // month's full name in the default locale.
        for (Month month : Month.values()) {
            int number = month.getValue();
            String name = month.getDisplayName(TextStyle.FULL, Locale.getDefault());
            rows.add(range + " " + name, range, () -> s.getTemperatureRange(number),
                v -> s.setTemperatureRange(ModelParameter.parseValue(v), number));
        }
        // Rows are editable only when the meteorologic model permits saving.
        rows.setEnabled(metModel.savePermitted());

        // One name row plus 2 fixed and 12 monthly rows, 15 rows in all.
        setLayout(createFormLayout(1 + rows.size()));
        add(nameTitle);
        add(nameLabel);
        add(createHiddenButton());
        rows.addTo(this, this);
    }
}
