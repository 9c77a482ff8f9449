/*
 * Edits a reservoir's monthly evaporation rates as twelve rows, one per calendar month in Month
 * order. The constructor takes the evaporation object from the reservoir's route and then builds
 * the rows, each reading and writing one index of the evaporation series. apply writes the rows
 * back and queues a reload on the event thread. needsSave reports edits only for basin saves.
 */
package hms.gui.basin;

import hms.NodeType;
import hms.model.basin.BasinModel2;
import hms.model.basin.Reservoir;
import hms.model.basin.reservoir.ControlledOutflowRoute;
import hms.model.basin.reservoir.MonthlyEvaporation;

import java.time.Month;
import java.time.format.TextStyle;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Evaporation editor of a reservoir routed by outflow structures with monthly evaporation: one
 * evaporation rate per month, January first.
 */
public class EvaporationPanel extends ElementEditorBase {

    protected MonthlyEvaporation evaporation;

    protected JLabel nameLabel;
    protected ParameterRows rows;

    public EvaporationPanel(BasinModel2 basinModel, Reservoir reservoir) {
        super(reservoir, basinModel);
        // The explorer builds this panel only for structure routing with monthly evaporation.
        evaporation = (MonthlyEvaporation) ((ControlledOutflowRoute) reservoir.getRouteElement()).getEvaporation();
        // The evaporation field has to be set before this call, because every row's getter and
        // setter is built from it.
        initComponents();
    }

    @Override
    public boolean needsSave(NodeType type) {
        return type.equals(NodeType.BASIN) && rows.isModified();
    }

    @Override
    public boolean apply() {
        // A status of zero counts as success; the reload is queued whether or not the write
        // succeeded.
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
    public void setElementName(String name) {
        SwingUtilities.invokeLater(() -> nameLabel.setText(name));
    }

    @Override
    public void dispose() {
        super.dispose();
        evaporation = null;
    }

    @Override
    public void initComponents() {
        super.initComponents();
        JLabel nameTitle = createNameTitle();
        nameLabel = createBoldLabel(reservoir.getName());

        // The rows capture this local rather than the field, so they keep pointing at the same
        // object after dispose sets the field to null.
        MonthlyEvaporation e = evaporation;
        rows = new ParameterRows();
        for (Month month : Month.values()) {
            // Ordinals run from 0 for January to 11 for December, so MARCH reads and writes series
            // index 2.
            final int index = month.ordinal();
            String name = month.getDisplayName(TextStyle.FULL, Locale.getDefault());
            rows.add(name, name, () -> e.getEvaporationSeries()[index], v -> e.setRateFromString(v, index));
        }
        rows.setEnabled(basinModel.savePermitted());

        // Two lines for the header and the name, plus one per month row, so the form is sized for
        // 14.
        setLayout(createFormLayout(2 + rows.size()));
        add(headerLeft);
        add(headerCenter);
        add(headerRight);
        add(nameTitle);
        add(nameLabel);
        add(createHiddenButton());
        rows.addTo(this, this);
    }
}
