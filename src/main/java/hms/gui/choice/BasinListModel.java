/*
 * Combo box of the computation points of every basin the met model names, sorted and headed by an
 * all-basins entry. The constructor registers a met listener and then loads the list. Each reload
 * detaches the old basin listeners and attaches a fresh one per basin model, so a later change to
 * the met model or to any listed basin triggers reloadKeepingSelection. refresh detaches the met
 * listener and every basin listener, after which the list no longer follows model changes.
 */
package hms.gui.choice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import hms.gui.Disposable2;
import hms.gui.dsspath.ComboBox;
import hms.model.Project;
import hms.model.basin.BasinRef;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;
import hms.model.basin.BasinModel3;
import hms.model.basin.ComputationPoint;
import hms.model.data.DataUtil;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.MetEventHandler;
import hms.model.met.MetModel;

public class BasinListModel extends ComboBox<BasinRef> implements Disposable2 {

  /**
   * Rebuilds the list, keeping the selection, when the met model reports a name or description
   * change.
   */
  private final transient MetEventHandler metListener;
  /**
   * Holds one listener per basin read by the last reload; they are detached and the list emptied
   * before each reload and again on refresh.
   */
  private final List<BasinListenerAdapter3> basinListeners = new ArrayList<>();
  private final transient MetModel metSource;

  public static BasinListModel create(MetModel metSource) {
    return new BasinListModel(metSource);
  }

  private BasinListModel(MetModel metSource) {
    super();
    this.metSource = metSource;
    this.metListener = createMetListener(metSource);
    initialize();
  }

  private MetEventHandler createMetListener(MetModel metSource) {
    return new MetSourceListener(this, metSource);
  }

  public BasinRef getSelectedBasin() {
    return getSelectedValue();
  }

  /**
   * Selects the entry of the computation point; the first entry when the list lacks it.
   */
  public void selectBasin(BasinRef basin) {
    selectItem(basin);
  }

  /**
   * The selection is read before the reload replaces the items, then requested again; as
   * selectBasin states, a point no longer listed leaves the first entry, all basins, selected.
   */
  final void reloadKeepingSelection() {
    BasinRef selectedBasin = getSelectedValue();
    reloadBasinList();
    selectItem(selectedBasin);
  }

  private BasinListenerAdapter3 createBasinListener(BasinModel2 basin) {
    return new BasinChangeListener(this, basin);
  }

  private void initialize() {
    reloadBasinList();
    // The reload always puts the all-basins entry first, so this starts the box on it.
    selectItem(BasinRef.allBasins());
  }

  private void reloadBasinList() {
    List<BasinRef> focusPointNames = new ArrayList<>();
    clearBasinListeners();
    Project project = ProjectDataRegistry.getProject();
    for (String name : metSource.getBasinNames()) {
      BasinModel3 proxy = project.getBasinProxy(name);
      // Each acquired model is released in the finally block, even when creating its listener or
      // listing its points throws.
      BasinModel2 m = proxy.acquireModel();
      try {
        BasinListenerAdapter3 listener = createBasinListener(m);
        basinListeners.add(listener);
        Collection<ComputationPoint> points = m.getComputationPoints();
        for (ComputationPoint p : points) {
          focusPointNames.add(p.getKey());
        }
      }
      finally {
        proxy.release();
      }
    }
    // Sorts the point keys by their string form with DataUtil's collator, so the order follows the
    // collator's rules rather than raw character codes.
    Collections.sort(focusPointNames,
                     Comparator.comparing(Object::toString, (o1, o2) -> DataUtil.getCollator().compare(o1, o2)));
    // Inserted only after sorting, so the all-basins entry stays first whatever the collation.
    focusPointNames.add(0, BasinRef.allBasins()); // force first
    setItems(focusPointNames);
  }

  @Override
  public void refresh() {
    // The null check guards the met listener; the basin listeners are then detached and the list
    // emptied as in a reload.
    if (metListener != null) {
      metListener.detach();
    }
    clearBasinListeners();
  }

  private void clearBasinListeners() {
    for (BasinListenerAdapter3 l : basinListeners) {
      l.detach();
    }
    basinListeners.clear();
  }
}
