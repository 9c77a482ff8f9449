package hms.gui.choice;

import hms.gui.Disposable2;
import hms.gui.dsspath.ComboBox;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.data.gage.DataEntry;
import hms.model.data.gage.DataSource2;
import hms.model.data.gage.GageChangeEvent;
import hms.model.data.gage.GageType;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Exists to factor out the extra logic required by the
 * combo boxes whose rows are linked to a list defined by
 * the {@link DataSource2}.
 */
public class GageComboBox extends ComboBox<String> implements Disposable2 {

    private final DataSource2 dataSource;
    private final GageType gageType;
    /**
     * Marked transient, so it is left out if the component is serialized.
     */
    private final transient GageChangeEvent listener;

    public GageComboBox(GageType gageType) {
        dataSource = ProjectDataRegistry.getGageData();
        this.gageType = gageType;
        reloadItems();
        // Items are loaded before the listener is created.
        listener = new GageListener(dataSource);
    }

    @Override
    public void refresh() {
        // Disposes the gage listener, and tolerates it being null.
        Optional.ofNullable(listener).ifPresent(GageChangeEvent::detach);
    }

    private ComboBox<String> reloadItems() {
        rebuildItems();
        // This always leaves the none entry selected, so callers that want to keep a choice
        // reselect it afterwards.
        this.selectItem(NONE_LABEL);
        return this;
    }

    private void onAdded(DataEntry entry) {
        if (entry.getGageType().equals(gageType)) {
            String selected = getSelectedValue();
            // Changes to other gage types are ignored. For this type, the earlier selection is
            // restored after the reload.
            reloadItems().selectItem(selected);
        }
    }

    final void onRenamed(DataEntry entry, String oldName) {
        if (entry.getGageType().equals(gageType)) {
            String selected = getSelectedValue();
            // If the renamed gage was the one selected, the selection follows it to its new name.
            String newSelection = Objects.equals(selected, oldName) ? entry.getName() : selected;
            reloadItems().selectItem(newSelection);
        }
    }

    public GageType getGageType() {
        return gageType;
    }

    /** Reloads the gage names of this type and keeps the current choice when it still exists. */
    public void updateItems() {
        String selected = getSelectedValue();
        reloadItems().selectItem(selected);
    }

    //Reloads the sorted names of this gage type, with the none entry first.
    private void rebuildItems() {
        // Names are sorted with the shared collator, and the none entry is inserted ahead of them.
        List<String> names = dataSource.getSeriesFor(gageType)
                .stream().map(DataEntry::getName)
                .sorted(DataUtil.getCollator())
                .collect(Collectors.toList());
        names.add(0, NONE_LABEL);
        setItems(names);
    }

    @Override
    public void selectItem(String item) {
        rebuildItems();
        super.selectItem(item);
    }

    /** Keeps the list in step with the gages of the data source. */
    private class GageListener extends GageChangeEvent {
        GageListener(DataSource2 dss) {
            super(dss);
        }

        @Override
        public void onAdded(DataEntry entry) {
            GageComboBox.this.onAdded(entry);
        }

        @Override
        public void onRemoved(DataEntry entry) {
            GageComboBox.this.onAdded(entry);
        }

        @Override
        public void onRenamed(String oldName, DataEntry newData) {
            GageComboBox.this.onRenamed(newData, oldName);
        }
    }
}
