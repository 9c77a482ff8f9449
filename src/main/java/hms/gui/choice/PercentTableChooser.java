/*
 * Lists every percent-table name in the project's paired-data store, sorted and headed by the
 * no-selection entry. PercentTableListener calls refresh on store events and restores the
 * selection itself, since refresh only rebuilds the items.
 */
package hms.gui.choice;

import hms.gui.Disposable2;
import hms.gui.dsspath.ComboBox;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;
import hms.model.data.DataUtil;
import hms.model.data.PairedData;
import hms.model.data.ProjectDataRegistry;

import java.util.List;
import java.util.stream.Collectors;

public class PercentTableChooser extends ComboBox<String> implements Disposable2 {

    private final transient PairedDataListener listener;

    public PercentTableChooser() {
        refresh();
        // Set once here; later refreshes leave the selection to the listener.
        setSelectedValue(NO_SELECTION);
        listener = new PercentTableListener(this, ProjectDataRegistry.getPairedDataContainer());
    }

    public final void refresh() {
        List<String> names = ProjectDataRegistry.getPairedDataContainer().getDataOfType(PairedDataType.PERCENT_TABLE)
                .stream()
                .map(PairedData::getPatternName)
                .sorted(DataUtil.nameComparator())
                .collect(Collectors.toList());
        names.add(0, NO_SELECTION);
        setItems(names);
    }

    @Override
    public void dispose() {
        listener.refresh();
    }
}
