package hms.gui.datasource;

import hms.model.ModelBase;
import hms.model.analysis.DepthAreaListener;

// marks the entry invalid when its analysis is reported by name
class DepthAreaNameListener extends DepthAreaListener {
  final DataSourceItem owner;

  DepthAreaNameListener(DataSourceItem item, ModelBase modelBase) {
    super(modelBase);
    this.owner = item;
  }

  @Override
  public void analysisRemovedByName(String name) {
    // Matching is by name alone, so the entry fires "isInvalid" whenever its name equals the
    // removed analysis name. The model then drops the entry.
    if (name.equals(owner.name)) {
      owner.changeSupport.firePropertyChange("isInvalid", false, true);
    }
  }
}
