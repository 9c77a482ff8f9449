package hms.gui.choice;

import hms.gui.Disposable2;
import hms.model.Identifiable;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

/** Combo-box for selecting and filtering by available basins. */
public class BasinFilterComboBox extends JComboBox<String> implements Disposable2
{
    private static final String ALL_BASINS_LABEL = hms.Messages.getText("Filter_AllBasins");
    private static final String ALL_CPS_LABEL = hms.Messages.getText("Filter_AllCPs");
    private static final String ALL_ELEMENTS_LABEL = hms.Messages.getText("Filter_AllBasinElements");

    // ----- FIELDS ----- //
    private transient BasinModel2 basin;
    private transient BasinListenerAdapter3 basinListener;

    /** Create a filtered Basin combo-box, or CP filtered combo-box if passed a single basin. */
    public BasinFilterComboBox(String target)
    {
        // With the all-basins target, no basin is acquired and basin stays null, so refreshItems
        // must not run for this box.
        if (target.equals(ALL_BASINS_LABEL))
        {
            // The single item is the all-CPs label, not the all-elements label used for a single
            // basin.
            setModel(new DefaultComboBoxModel<>(new String[] {ALL_CPS_LABEL}));
        }
        else
        {
            BasinModel3 proxy = ProjectDataRegistry.getProject().getBasinProxy(target);

            // The acquired model is released in finally, so the proxy is released even if the
            // listener setup or refresh throws.
            try
            {
                basin = proxy.acquireModel();
                updateListener();
                refreshItems();
            }
            finally
            {
                proxy.release();
            }
        }
    }

    // ----- METHODS ----- //

    final void refreshItems()
    {
        // names of all filterable elements in single basin
        List<String> names = new ArrayList<>();
        // The all-elements label is always item 0, which is the default selection of each new
        // model.
        names.add(ALL_ELEMENTS_LABEL);

        // Add all basin elements
        names.addAll(basin.getElements().stream().map(Identifiable::getName).toList());

        // Repopulate the model list
        String[] nameArray = names.toArray(String[]::new);
        // Replacing the model drops the current selection, so callers that need it must read it
        // first.
        setModel(new DefaultComboBoxModel<>(nameArray));
    }

    /** Release basin references if a listener already exists, then listen for basin changes. */
    private void updateListener()
    {
        // Only a second call finds an existing listener, and then the basin's references are
        // released before a new listener is attached.
        if (basinListener != null)
        {
            basin.releaseReferences();
        }

        basinListener = new BasinFilterListener(this, basin);
    }

    /** Refresh listeners for single-basin CP filtering. */
    @Override
    public void refresh()
    {
        // The all-basins box has no listener, so refresh does nothing there.
        if (basinListener != null)
        {
            basinListener.detach();
        }
    }
}
