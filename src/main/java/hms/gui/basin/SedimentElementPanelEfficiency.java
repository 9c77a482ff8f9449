/*
 * Edits a diversion's efficiency sediment as one row per grain class, built in buildLabels with
 * lambdas that read and write the sediment by index. apply writes the rows and reloads; reload
 * queues the rows' refresh on the event thread and skips a disposed panel. Only BASIN saves count
 * as pending.
 */
package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.model.basin.BasinModel2;
import hms.model.basin.Diversion;
import hms.model.basin.diverter.EfficiencySediment;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Sediment editor of a diversion with the efficiency method: the percent of each grain class
 * that the diversion takes with its flow.
 */
public class SedimentElementPanelEfficiency extends AbstractBasinPanel {

    protected EfficiencySediment sediment;

    protected JLabel elementNameLabel;
    protected ParameterRows rows;

    public SedimentElementPanelEfficiency(Diversion element, BasinModel2 owner) {
        super(element, owner);
        // Any other sediment method leaves the field null, so buildLabels adds no rows and the
        // form keeps only its two name rows.
        if (element.getSediment() instanceof EfficiencySediment) {
            sediment = (EfficiencySediment) element.getSediment();
        }
        buildLabels();
    }

    @Override
    public boolean needsSave(NodeType nodeType) {
        return nodeType.equals(NodeType.BASIN) && rows.isModified();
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
    public void onNameChanged(String eventName) {
        setNameText(eventName);
    }

    @Override
    public void dispose() {
        super.dispose();
        // The row lambdas captured the sediment through a local, so they keep it; the disposed
        // flag is what stops queued reloads.
        sediment = null;
        disposed = true;
    }

    @Override
    public void buildLabels() {
        super.buildLabels();
        JLabel nameTitle = createNameTitle();
        elementNameLabel = createBoldLabel(basinElement.getName());

        rows = new ParameterRows();
        EfficiencySediment s = sediment;
        // One row per grain class the method holds; getEfficiency gives null past the last.
        for (int i = 0; s != null && s.getEfficiency(i) != null; i++) {
            // The lambdas need a fixed index, since i keeps changing; labels count from 1, so
            // index 0 is shown with 1.
            final int index = i;
            rows.add(Messages.getText("DSE_Efficiency_L") + " " + (i + 1), Messages.getText("DSE_Efficiency_TT"),
                () -> s.getEfficiency(index), v -> s.setEfficiencyText(index, v));
        }
        rows.setEnabled(s != null && basin.savePermitted());

        // Two name rows plus one per class: three classes give a five-row form.
        setLayout(createFormLayout(2 + rows.size()));
        add(titleLabel);
        add(nameLabel);
        add(hiddenButton);
        add(nameTitle);
        add(elementNameLabel);
        add(createHiddenButton());
        rows.addTo(this, this);
    }
}
