/*
 * Combo box of the basin names of a met model, headed by an all-basins filter entry. Its listener
 * rebuilds the items when the met model reports changes. Each rebuild preselects the basin
 * currently recorded in the project registry when that name is in the list. refresh only detaches
 * the listener.
 */
package hms.gui.choice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import hms.Messages;
import hms.gui.Disposable2;
import hms.model.basin.BasinModel3;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.MetEventHandler;
import hms.model.met.MetModel;

@SuppressWarnings("serial")
public class MetFilterSelector extends JComboBox<String> implements Disposable2 {

    private transient MetModel metSource;
    private transient MetEventHandler metListener;


    public MetFilterSelector(MetModel metSource) {
        this.metSource = metSource;
        this.metListener = new MetFilterListener(this, metSource);
        refreshItems();
    }

    final void refreshItems() {
        // The all-basins entry goes first and the met model's names follow in the order it returns
        // them.
        List<String> l = new ArrayList<>();
        l.add(Messages.getText("Filter_AllBasins"));
        l.addAll(metSource.getBasinNames());
        String[] vals = l.toArray(new String[0]);
        setModel(new DefaultComboBoxModel<>(vals));
                
        // The record is released once its name is read; with no record, or a name missing from the
        // list, the new model's first entry, all basins, stays selected.
        BasinModel3 basin = ProjectDataRegistry.getBasinRecord();
        if (basin != null) {
            String bName = basin.getNameSync();
            if (Arrays.asList(vals).contains(bName)) {
                setSelectedItem(bName);
            }
            basin.release();
        }
    }

    @Override
    public void refresh() {
        // Stops further rebuilds; the items stay as they were last built.
        metListener.detach();
    }
}
