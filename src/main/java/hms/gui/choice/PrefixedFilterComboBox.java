package hms.gui.choice;

import hms.gui.Disposable2;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/** Combo box for filtering by the computation points of a basin, with an optional item prefix. */
public class PrefixedFilterComboBox extends JComboBox<String> implements Disposable2
{
    private static final String ALL_BASINS_LABEL = hms.Messages.getText("Filter_AllBasins");
    private static final String ALL_CPS_LABEL = hms.Messages.getText("Filter_AllCPs");

    // ----- FIELDS ----- //

    private final String prefix;
    /**
     * This label is always item 0 and is the only item for the all-basins target.
     */
    private final String allLabel;
    private transient BasinModel2 basin;
    private transient BasinListenerAdapter3 basinListener;

    /** Create prefixed filter combo box. */
    PrefixedFilterComboBox(String target, String all_label, String prefix_label)
    {
        // trim for even spacing
        prefix = (prefix_label == null || prefix_label.isBlank()) ? "" : (prefix_label.trim() + ' ');
        // The label is stored before applyBasin runs, which reads it when building the items.
        allLabel = all_label;
        applyBasin(target);
    }

    /** Create filter combo box without prefix. */
    public PrefixedFilterComboBox(String target)
    {
        // The empty prefix becomes "" and item names are used unprefixed.
        this(target, ALL_CPS_LABEL, "");
    }

    @Override
    public void refresh()
    {
        if (basinListener != null)
        {
            basinListener.detach();
        }
    }

    /** Populate from the given basin, or show only the all label when all basins are targeted. */
    private void applyBasin(String target)
    {
        // With the all-basins target, basin and the listener stay null, so applySelection and
        // refreshItems must not run.
        if (target.equals(ALL_BASINS_LABEL))
        {
            setModel(new DefaultComboBoxModel<>(new String[] {allLabel}));
        }
        else
        {
            // The proxy is released in finally, even if the listener setup or refresh throws.
            BasinModel3 proxy = ProjectDataRegistry.getProject().getBasinProxy(target);

            try
            {
                basin = proxy.acquireModel();
                basinListener = new PrefixedBasinListener(this, basin);
                refreshItems();
            }
            finally
            {
                proxy.release();
            }
        }
    }

    /** Refresh items and carry the selection over to the updated element name. */
    final void applySelection(String oldName, String newName)
    {
        // Current selection without prefix
        final String selected = String.valueOf(getSelectedItem()).replaceFirst(prefix, "");
        // The selection is read above before this call, because the new model resets it.
        refreshItems();

        // The previously selected CP was updated and needs to be refreshed
        if (Objects.equals(selected, oldName))
        {
            // An empty newName gives the prefix alone, for example "CP "; no item matches it, so
            // the new model's first item stays selected.
            setSelectedItem(prefix + newName);
        }
        // Otherwise, keep the previous selection
        else
        {
            // An entry that has gone from the list likewise leaves the first item selected.
            setSelectedItem(prefix + selected);
        }
    }

    /** Refresh combo-box items. */
    private void refreshItems()
    {
        // names of all filterable elements in single basin
        List<String> names = new ArrayList<>();
        // The all label is always first and is the default selection of the new model.
        names.add(allLabel);

        // Add all computation points in basin
        names.addAll(basin.getComputationPoints().stream().map(cp -> prefix + cp.getElement().getName()).toList());

        // Repopulate the model list
        String[] nameArray = names.toArray(new String[0]);
        // The model is replaced synchronously on the calling thread.
        setModel(new DefaultComboBoxModel<>(nameArray));
    }
}
