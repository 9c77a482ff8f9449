/*
 * Routes data change notifications to the explorer. It releases a changed basin model, selects the
 * items of a set of changed basins, and picks one deferred explorer call per compute specification
 * type. Notifications whose source type is the explorer itself are ignored. Once unregistered the
 * explorer field is null, and the guarded handlers drop their events.
 */
package hms.gui.explorer;

import hms.model.basin.Basin;
import hms.model.basin.BasinModel3;
import hms.model.data.DataChangeListener;
import hms.model.project.ComputeSpecification;
import hms.model.project.ComputeType;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

class ComputeSpecificationListener extends DataChangeListener {

  private ExplorerPanel explorer;

  ComputeSpecificationListener(ExplorerPanel explorer) {
    this.explorer = explorer;
  }

  @Override
  public void unregister() {
    super.unregister();
    this.explorer = null;
  }

  @Override
  public void onBasinElementChanged(BasinModel3 element, Class<?> type) {
    // A change raised by the explorer itself is skipped so that its own edits do not loop back
    // into it. compareTo on the two class names is zero only when they are identical.
    if (type.getName().compareTo(ExplorerPanel.class.getName()) == 0) {
      return;
    }
    try {
      this.explorer.releaseBasinModel(element);
    } catch (NullPointerException e) {
    }
  }

  @Override
  public void onBasinElementsChanged(Set<Basin> basins, Class<?> type) {
    // A null basin set also returns early, so nothing is selected.
    if (type.equals(ExplorerPanel.class) || basins == null) {
      return;
    }
    // Each basin is mapped to its name in the set's iteration order, and that list of names goes
    // to the explorer for selection.
    List<String> basinNames = basins.stream().map(Basin::getName).collect(Collectors.toList());
    this.explorer.selectBasinItems(basinNames);
  }

  @Override
  public void onComputeSpecification(ComputeSpecification compute, Class<?> type) {
    if (type.getName().compareTo(ExplorerPanel.class.getName()) == 0) {
      return;
    }
    try {
      // A null specification asks for a whole refresh. Otherwise the compute type picks exactly
      // one deferred call with the compute's name, and a type not listed below does nothing.
      if (compute == null) {
        this.explorer.scheduleRefresh();
      } else if (compute.getType().equals(ComputeType.RUN)) {
        this.explorer.deferStateChange(compute.getName());
      } else if (compute.getType().equals(ComputeType.FORECAST)) {
        this.explorer.deferRemoveEvent(compute.getName());
      } else if (compute.getType().equals(ComputeType.TRIAL)) {
        this.explorer.deferRenameEvent(compute.getName());
      } else if (compute.getType().equals(ComputeType.DEPTH_AREA)) {
        this.explorer.deferInsertEvent(compute.getName());
      } else if (compute.getType().equals(ComputeType.MONTE_CARLO)) {
        this.explorer.deferUpdateEvent(compute.getName());
      } else if (compute.getType().equals(ComputeType.FREQUENCY_ANALYSIS)) {
        this.explorer.deferClearEvent(compute.getName());
      } else if (compute.getType().equals(ComputeType.ENSEMBLE_ANALYSIS)) {
        this.explorer.deferReloadEvent(compute.getName());
      }
    } catch (NullPointerException npe) {
    }
  }

}
