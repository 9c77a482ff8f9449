/*
 * Lists the names of parameter-value paired data whose data model belongs to the current
 * descriptor, sorted and headed by the no-selection entry. A ValueListener on the project's
 * paired-data store calls back on adds, removes and renames; each rebuild through reloadItems
 * resets the selection, so the callbacks save the selected name first and set it again afterwards.
 * setModel switches the descriptor and rebuilds.
 */
package hms.gui.choice;

import hms.gui.Disposable2;
import hms.gui.dsspath.ComboBox;
import hms.model.Descriptor;
import hms.model.data.DataRecord;
import hms.model.data.DataUtil;
import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

public class ParameterValueChooser extends ComboBox<String> implements Disposable2 {

    private final PairedDataContainer2 dataStore;
    private final PairedDataType valueType;

    private final PairedDataListener listener;

    private Descriptor model;

    /**
     * dataStore and valueType are set before reloadItems reads them, and the listener is created
     * only after the first list exists.
     */
    public ParameterValueChooser(Descriptor model) {
        dataStore = ProjectDataRegistry.getPairedDataContainer();
        valueType = PairedDataType.PARAMETER_VALUE;
        this.model = model;
        reloadItems();
        listener = new ValueListener(dataStore);
    }

    @Override
    public void dispose() {
        Optional.ofNullable(listener).ifPresent(PairedDataListener::refresh);
    }

    /**
     * Returns this so callers can chain setSelectedValue onto the rebuild, which ends by selecting
     * NO_SELECTION.
     */
    private ComboBox<String> reloadItems() {
        List<String> names = dataStore.getDataOfType(valueType).stream()
                .filter(this::matchesModel)
                .map(PairedData::getPatternName)
                .sorted(DataUtil.nameComparator())
                .collect(Collectors.toList());
        names.add(0, NO_SELECTION);
        setItems(names);
        setSelectedValue(NO_SELECTION);
        return this;
    }

    private void onValueChanged(PairedData data) {
        if (data.getType().equals(valueType)) {
            String current = selectedValue();
            reloadItems().setSelectedValue(current);
        }
    }

    final void onValueRenamed(PairedData data, String oldName) {
        if (data.getType().equals(valueType)) {
            String current = selectedValue();
            // A rename of the selected item follows it to its new name; any other selection is
            // kept as it was.
            current = Objects.equals(current, oldName) ? data.getPatternName() : current;
            reloadItems().setSelectedValue(current);
        }
    }

    private boolean matchesModel(PairedData data) {
        // Only DataRecord entries carry a data model to compare, so any other paired data is left
        // out.
        if (!(data instanceof DataRecord record)) return false;
        return record.getDataModel().getDescriptor().equals(model);
    }

    /**
     * Overloads rather than overrides JComboBox's setModel(ComboBoxModel); it changes the
     * descriptor filter and resets the selection to NO_SELECTION.
     */
    public void setModel(Descriptor model) {
        this.model = model;
        reloadItems();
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
            // The event gives the old name first; onValueRenamed takes it second.
            onValueRenamed(data, oldName);
        }
    }
}
