package hms.gui.choice;

import hms.Messages;
import hms.gui.Disposable2;
import hms.gui.dsspath.ComboBox;
import hms.model.data.DataUtil;
import hms.model.data.PairedData;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;

import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingUtilities;

/** Combo-box for user selectable area reduction data, with a "none" choice. */
public class AreaReductionComboBox extends ComboBox<String> implements Disposable2
{
    /** Listener that refreshes the items when area reduction data changes. */
    private final transient PairedDataListener listener;

    /**  Create combo box and populate with choices in datastore */
    public AreaReductionComboBox()
    {
        super();

        // The items are requested before the listener exists, and the first model arrives later on
        // the event dispatch thread.
        refreshItems();

        listener = new AreaReductionListener(this, ProjectDataRegistry.getPairedDataContainer());
    }

    final void refreshItems()
    {
        // A null list leaves the current model in place.
        final List<PairedData> data = ProjectDataRegistry.listElements(PairedDataType.AREA_REDUCTION_FACTOR);

        // Rebuild the model on the event dispatch thread
        if (data != null)
        {
            // The model is replaced after this method returns, so a selection set right after
            // refreshItems applies to the old model.
            SwingUtilities.invokeLater(() -> {
                Vector<String> patterns = new Vector<>(data.size());

                for (PairedData pair : data)
                {
                    patterns.add(pair.getPatternName());
                }

                // Sorted with the project collator before the none entry is added.
                patterns.sort(DataUtil.getCollator());
                // Inserted after sorting so the none entry is always item 0 and the default
                // selection.
                patterns.add(0, Messages.getText("Frequency_ARUser_None"));

                // Replace the model with the sorted list
                setModel(new DefaultComboBoxModel<>(patterns));
            });
        }
    }

    @Override
    public void refresh()
    {
        // The listener can be refreshed because the constructor always assigns it.
        listener.refresh();
    }
}
