/*
 * Lists the names of parameter-value pattern data whose parameter belongs to one fixed descriptor,
 * sorted and headed by the no-selection entry. A ValueListener on the project's paired-data store
 * rebuilds the list on adds, removes and renames, saving the selected name before reloadItems
 * resets it and setting it again after. cleanup is a second entry point to dispose.
 */
package hms.gui.choice;

import hms.gui.Disposable2;
import hms.gui.dsspath.ComboBox;
import hms.model.Descriptor;
import hms.model.data.DataUtil;
import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.ParameterValuePairedData;

import java.util.List;
import java.util.stream.Collectors;

public class PatternValueChooser extends ComboBox<String> implements Disposable2 {

    private final PairedDataContainer2 dataStore;
    private final Descriptor model;
    private final PairedDataListener listener;

    public PatternValueChooser(Descriptor model) {
        dataStore = ProjectDataRegistry.getPairedDataContainer();
        this.model = model;
        reloadItems();
        listener = new ValueListener(ProjectDataRegistry.getPairedDataContainer());
    }

    @Override
    public void dispose() {
        listener.refresh();
    }

    public void cleanup() {
        dispose();
    }

    private ComboBox<String> reloadItems() {
        List<String> names = dataStore.getDataOfType(PairedDataType.PARAMETER_VALUE_PATTERN).stream()
                .filter(d -> {
                    // Each item of type PARAMETER_VALUE_PATTERN is expected to be a
                    // ParameterValuePairedData; any other class would fail this cast.
                    ParameterValuePairedData pd = (ParameterValuePairedData) d;
                    return pd.getParameter().getDescriptor().equals(model);
                })
                .map(PairedData::getPatternName)
                .sorted(DataUtil.nameComparator())
                .collect(Collectors.toList());
        names.add(0, NO_SELECTION);
        setItems(names);
        setSelectedValue(NO_SELECTION);
        // Returning this lets onValueChanged chain the restoring setSelectedValue onto the
        // rebuild.
        return this;
    }

    private void onValueChanged(PairedData data) {
        if (data.getType().equals(PairedDataType.PARAMETER_VALUE_PATTERN)) {
            // Saved before reloadItems, since the rebuild leaves NO_SELECTION selected.
            String current = selectedValue();
            reloadItems().setSelectedValue(current);
        }
    }

    /** Keeps the list in step with the store's paired data. */
    private class ValueListener extends PairedDataListener {
        ValueListener(PairedDataContainer2 dataStore) {
            super(dataStore);
        }

        @Override
        public void onPairedDataAdded(PairedData data) {
            onValueChanged(data);
        }

        @Override
        public void onPairedDataRemoved(PairedData data) {
            onValueChanged(data);
        }

        @Override
        public void onPairedDataRenamed(String oldName, PairedData data) {
            // Renames take the same path as adds and removes, so the selection is set again by the
            // name it had before the event.
            onValueChanged(data);
        }
    }
}
