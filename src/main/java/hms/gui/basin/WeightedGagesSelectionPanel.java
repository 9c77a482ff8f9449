/*
 * Shows one check box per gage in the meteorologic model's data context, ticked when the
 * subbasin's weighted gages precipitation already has that gage. The constructor reads the
 * subbasin's precipitation before building the layout, so both model fields are set when
 * buildLayout runs. needsSave and apply compare each box with hasGage using the box text, so the
 * box label also serves as the gage key. reload and dispose share the disposed flag, so a queued
 * reload does nothing after dispose has cleared the model references.
 */
package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.model.data.DataSeriesModel;
import hms.model.met.MetModel;
import hms.model.met.gridded.WeightedGagesMet;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * The gage selection tab of a subbasin with weighted gages precipitation: one check box per gage
 * of the meteorologic model, checked when the subbasin uses the gage.
 */
public class WeightedGagesSelectionPanel extends BasePanel {

    private MetModel metModel;
    private WeightedGagesMet subbasinMet;

    JLabel nameLabel;
    final List<JCheckBox> gageBoxes = new ArrayList<>();

    public WeightedGagesSelectionPanel(MetModel metModel, String subbasinName) {
        this.metModel = metModel;
        // The explorer builds this panel only for a subbasin with weighted gages precipitation.
        subbasinMet = (WeightedGagesMet) metModel.getSubbasin(subbasinName).getPrecipitation();
        buildLayout();
    }

    @Override
    public boolean needsSave(NodeType nodeType) {
        if (!nodeType.equals(NodeType.MET)) {
            return false;
        }
        // Only met-model saves count, and one box whose tick disagrees with hasGage for its label
        // is enough to report unsaved edits.
        return gageBoxes.stream().anyMatch(box -> box.isSelected() != subbasinMet.hasGage(box.getText()));
    }

    /** Adds the newly checked gages to the subbasin and removes the unchecked ones. */
    @Override
    public boolean apply() {
        for (JCheckBox box : gageBoxes) {
            String gage = box.getText();
            // Gages whose box already matches are left alone, so a second apply makes no further
            // addGage or removeGage calls.
            if (box.isSelected() && !subbasinMet.hasGage(gage)) {
                subbasinMet.addGage(gage);
            } else if (!box.isSelected() && subbasinMet.hasGage(gage)) {
                subbasinMet.removeGage(gage);
            }
        }
        // No result from addGage or removeGage is checked, so this returns true whenever the loop
        // finishes.
        return true;
    }

    @Override
    public void reload() {
        // The refresh runs later on the event thread, and the disposed check stops a queued run
        // from touching subbasinMet after dispose has set it to null.
        SwingUtilities.invokeLater(() -> {
            if (!disposed) {
                gageBoxes.forEach(box -> box.setSelected(subbasinMet.hasGage(box.getText())));
            }
        });
    }

    @Override
    public void dispose() {
        metModel = null;
        subbasinMet = null;
        disposed = true;
    }

    public void buildLayout() {
        JLabel nameTitle = createBoldLabel(Messages.getString("Met_Subbasin_Name_L"));
        nameTitle.setToolTipText(Messages.getString("Met_Subbasin_Name_TT"));
        nameLabel = createBoldLabel(subbasinMet.getName());
        boolean editable = metModel.savePermitted();

        // syncGages runs before the gage list is read, so the boxes are built from the list as it
        // stands after that sync.
        MetGagesPanel.syncGages(metModel.getDataContext());
        List<DataSeriesModel> gages = metModel.getDataContext().getGages();
        // There is one row for the name plus one per gage, and each row takes three cells (title,
        // value, hidden button), matching the adds below; for example, 4 gages give 5 rows and 15
        // components.
        setLayout(createFormLayout(1 + gages.size()));
        add(nameTitle);
        add(nameLabel);
        add(createHiddenButton());
        for (DataSeriesModel gage : gages) {
            JCheckBox box = new JCheckBox(gage.getName(), subbasinMet.hasGage(gage.getName()));
            // When the model may not be saved, every box is shown but cannot be toggled.
            box.setEnabled(editable);
            gageBoxes.add(box);
            add(new JLabel(""));
            add(box);
            add(createHiddenButton());
        }
    }
}
