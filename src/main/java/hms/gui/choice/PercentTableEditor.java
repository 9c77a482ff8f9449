/*
 * Combo box of the names of the paired-data tables of one type, sorted by collator behind a none
 * entry. A listener on the project's paired-data store rebuilds the list when a table of that type
 * is added, removed or renamed, restoring the prior selection and following a rename to the new
 * name. selectItem is overridden to rebuild before selecting, so each selection sees the store's
 * current tables.
 */
package hms.gui.choice;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import hms.gui.Disposable2;
import hms.gui.dsspath.ComboBox;
import hms.model.data.DataUtil;
import hms.model.data.PairedData;
import hms.model.data.PairedDataContainer2;
import hms.model.data.PairedDataListener;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;

@SuppressWarnings("serial")
public class PercentTableEditor extends ComboBox<String> implements Disposable2 {

  private final PairedDataContainer2 store = ProjectDataRegistry.getPairedDataContainer();
  private final PairedDataType owner;
  private final transient PairedDataListener listener;

  public PercentTableEditor(PairedDataType owner) {
    super();
    this.owner = owner;
    refreshItems();
    // The listener is created after the first fill, so during construction it is still null, which
    // the Optional in refresh tolerates.
    listener = new EditorListener(this.store);
  }

  @Override
  public void refresh() {
    Optional.ofNullable(listener).ifPresent(PairedDataListener::refresh);
  }

  /**
   * Rebuilding happens both here and again inside the overridden selectItem; the none entry ends
   * up selected.
   */
  private ComboBox<String> refreshItems() {
    rebuildItems();
    selectItem(this.NONE_LABEL);
    return this;
  }

  // see if our item changed
  private void onItemChanged(PairedData item) {
    // Events for tables of other types are ignored. The selection is read before refreshItems
    // resets it to none, then requested again.
    if (item.getType() == owner) {
      String selID = getSelectedValue();
      refreshItems().selectItem(selID);
    }
  }
  // see if our item was renamed and changed
  final void onItemRenamed(PairedData item, String oldName) {
    if (item.getType() == owner) {
      String selID = getSelectedValue();
      // Example: with A selected and A renamed to B, B is selected; with C selected, renaming A
      // keeps C.
      String toSel = (Objects.equals(selID, oldName))
                     ? item.getPatternName()
                     : selID;
      refreshItems().selectItem(toSel);
    }
  }

  public PairedDataType getOwner() {
    return owner;
  }

  private void rebuildItems() {
    List<String> datacollec = store.getDataOfType(owner).stream()
      .map(PairedData::getPatternName)
      .sorted(DataUtil.getCollator())
      .collect(Collectors.toList());
    datacollec.add(0, this.NONE_LABEL);
    setItems(datacollec);
  }


  @Override
  public void selectItem(String item) {
    // Callers that select an entry directly also get a list rebuilt from the store first.
    rebuildItems();
    super.selectItem(item);
  }

  /** Keeps the list in step with the store's tables of this owner's type. */
  private class EditorListener extends PairedDataListener {
    EditorListener(PairedDataContainer2 dataStore) {
      super(dataStore);
    }

    @Override
    public void onPairedDataAdded(PairedData data) {
      onItemChanged(data);
    }

    @Override
    public void onPairedDataRemoved(PairedData data) {
      onItemChanged(data);
    }

    @Override
    public void onPairedDataRenamed(String oldName, PairedData data) {
      onItemRenamed(data, oldName);
    }
  }

} // PercentTableEditor
