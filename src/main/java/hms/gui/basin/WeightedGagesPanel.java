/*
 * Edits three flags of a weighted gages precipitation method with check boxes built from the
 * method's current values. The boxes are enabled only when the met model permits saving. needsSave
 * compares each box with the method, apply writes all three back, and reload reads the method on
 * the calling thread but sets the boxes later on the event thread.
 */
package hms.gui.basin;

import hms.Messages;
import hms.NodeType;
import hms.gui.dsspath.FormLabel;
import hms.model.met.MetModel;
import hms.model.met.gridded.WeightedGagesMethod;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Precipitation editor of a meteorologic model with weighted gages: whether the HEC-1 weighting
 * scheme is used, whether gage depths are indexed and whether a total storm depth may override
 * a gage's depth.
 */
public class WeightedGagesPanel extends BasePanel {

    private MetModel metModel;
    /**
     * needsSave, apply and reload read this field, and dispose sets it to null, so those methods
     * belong before dispose.
     */
    private WeightedGagesMethod method;

    JLabel nameLabel;
    JCheckBox hec1Box;
    JCheckBox indexingBox;
    JCheckBox overrideBox;

    public WeightedGagesPanel(MetModel metModel) {
        this.metModel = metModel;
        // The explorer builds this panel only for the weighted gages method.
        method = (WeightedGagesMethod) metModel.getPrecipMethod();
        buildLayout();
    }

    @Override
    public boolean needsSave(NodeType nodeType) {
        // Only the MET node type counts. Any single box that differs from its stored flag makes
        // the panel need saving, for example indexing checked while the method has indexing off.
        return nodeType.equals(NodeType.MET) && (hec1Box.isSelected() != method.isUseHec1Scheme()
            || indexingBox.isSelected() != method.isUseIndexing()
            || overrideBox.isSelected() != method.isAllowDepthOverride());
    }

    @Override
    public boolean apply() {
        // The HEC-1 scheme flag is read back through isUseHec1Scheme.
        method.setUseHec1Scheme(hec1Box.isSelected());
        method.setUseIndexing(indexingBox.isSelected());
        method.setAllowDepthOverride(overrideBox.isSelected());
        // Always reports success.
        return true;
    }

    @Override
    public void reload() {
        // The flags are read now, so the queued task shows the method's values as of this call,
        // not as of when it runs.
        boolean hec1 = method.isUseHec1Scheme();
        boolean indexing = method.isUseIndexing();
        boolean override = method.isAllowDepthOverride();
        SwingUtilities.invokeLater(() -> {
            if (!disposed) {
                hec1Box.setSelected(hec1);
                indexingBox.setSelected(indexing);
                overrideBox.setSelected(override);
            }
        });
    }

    @Override
    public void dispose() {
        metModel = null;
        method = null;
        disposed = true;
    }

    /**
     * Adds one form row: a label whose text and tooltip come from key plus _L and key plus _TT,
     * the box, and a hidden button, the same three components as the name row.
     */
    private JCheckBox addBox(String key, boolean selected, boolean enabled) {
        FormLabel label = new FormLabel(Messages.getString(key + "_L"), true);
        label.setToolTipText(Messages.getString(key + "_TT"));
        JCheckBox box = new JCheckBox();
        box.setSelected(selected);
        box.setEnabled(enabled);
        add(label);
        add(box);
        add(createHiddenButton());
        return box;
    }

    public void buildLayout() {
        JLabel nameTitle = createBoldLabel(Messages.getString("Met_Name_L"));
        nameTitle.setToolTipText(Messages.getString("Met_Name_TT"));
        nameLabel = createBoldLabel(metModel.name());
        // Editability is fixed here at build time; nothing in this panel enables or disables the
        // boxes later.
        boolean editable = metModel.savePermitted();

        setLayout(createFormLayout(4));
        add(nameTitle);
        add(nameLabel);
        add(createHiddenButton());
        hec1Box = addBox("Gages_Hec1Scheme", method.isUseHec1Scheme(), editable);
        indexingBox = addBox("Gages_UseIndexing", method.isUseIndexing(), editable);
        overrideBox = addBox("Gages_DepthOverride", method.isAllowDepthOverride(), editable);
    }
}
