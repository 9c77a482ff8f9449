/*
 * Edits the standard project storm of a meteorologic model. Two text rows are bound to the storm's
 * getters and text setters, and a check box holds the Southwestern Division distribution flag. The
 * constructor casts the model's precipitation method and builds the form. needsSave compares the
 * rows and the box with the storm, apply writes the box and then the rows and queues a reload, and
 * reload copies the storm's values onto the event thread. Once dispose sets the disposed flag,
 * queued reloads leave the widgets alone.
 */
package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.gui.dsspath.FormLabel;
import hms.model.met.MetModel;
import hms.model.met.gridded.StandardProjectStorm;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Precipitation editor of a meteorologic model with the standard project storm: index
 * precipitation, storm area and whether the Southwestern Division distribution is used.
 */
public class StandardProjectPanel extends BasePanel {

    private MetModel metModel;
    private StandardProjectStorm storm;

    JLabel nameLabel;
    JCheckBox swdBox;
    ParameterRows rows;

    public StandardProjectPanel(MetModel metModel) {
        this.metModel = metModel;
        // The explorer builds this panel only for the standard project storm.
        storm = (StandardProjectStorm) metModel.getPrecipMethod();
        buildLayout();
    }

    @Override
    public boolean needsSave(NodeType nodeType) {
        // Only the MET node can be dirty. The box counts as changed only when its state differs
        // from the storm's stored flag, so ticking it twice leaves nothing to save.
        return nodeType.equals(NodeType.MET)
            && (rows.isModified() || swdBox.isSelected() != storm.isUseSwdDistribution());
    }

    @Override
    public boolean apply() {
        storm.setUseSwdDistribution(swdBox.isSelected());
        // A nonzero status from the rows makes apply return false, even though the check box flag
        // has already been written to the storm.
        int status = rows.apply();
        reload();
        return status == 0;
    }

    @Override
    public void reload() {
        // The flag is read now, on the caller's thread, so the queued task shows the value the
        // storm had when reload was called.
        boolean swd = storm.isUseSwdDistribution();
        SwingUtilities.invokeLater(() -> {
            if (!disposed) {
                swdBox.setSelected(swd);
                rows.reload();
            }
        });
    }

    @Override
    public void dispose() {
        metModel = null;
        storm = null;
        disposed = true;
    }

    public void buildLayout() {
        JLabel nameTitle = createBoldLabel(Messages.getString("Met_Name_L"));
        nameTitle.setToolTipText(Messages.getString("Met_Name_TT"));
        nameLabel = createBoldLabel(metModel.name());

        StandardProjectStorm s = storm;
        rows = new ParameterRows();
        rows.add("SPS_IndexPrecip", s::getStormDepth, s::setIndexPrecipitationFromText);
        rows.add("SPS_StormArea", s::getStormSize, s::setStormSizeFromText);
        FormLabel swdLabel = new FormLabel(Messages.getString("SPS_Swd_L"), true);
        swdLabel.setToolTipText(Messages.getString("SPS_Swd_TT"));
        swdBox = new JCheckBox();
        swdBox.setSelected(s.isUseSwdDistribution());

        // The rows and the box are both read-only when the model may not be saved.
        boolean editable = metModel.savePermitted();
        rows.setEnabled(editable);
        swdBox.setEnabled(editable);

        // There is one form row for the name, one for the SWD box and one per parameter row. Each
        // row holds three cells: label, control and hidden button.
        setLayout(createFormLayout(2 + rows.size()));
        add(nameTitle);
        add(nameLabel);
        add(createHiddenButton());
        rows.addTo(this, this);
        add(swdLabel);
        add(swdBox);
        add(createHiddenButton());
    }
}
