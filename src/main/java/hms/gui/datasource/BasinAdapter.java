/*
 * Adds a table row when a basin model gains a subbasin whose data source type is FILE_SPECIFIED,
 * appending a BasinDataSource straight to the owning model's row list; other element types are
 * ignored.
 */
package hms.gui.datasource;

import hms.model.basin.BasinElement2;
import hms.model.basin.BasinListenerAdapter3;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;
import hms.model.basin.discretization.DiscretizationType;
import hms.model.project.ElementType;

class BasinAdapter extends BasinListenerAdapter3 {

  final DataSourceTableModel owner;

  BasinAdapter(DataSourceTableModel model, BasinModel2 basin) {
    super(basin);
    this.owner = model;
  }

  @Override
  public void onElementAdded(BasinElement2 element) {
    if (element.getElementType().equals(ElementType.SUBBASIN)) {
      // The cast relies on the SUBBASIN check above.
      Subbasin subbasin = (Subbasin) element;
      if (subbasin.getDataSource().getType().equals(DiscretizationType.FILE_SPECIFIED)) {
        owner.rows.add(new BasinDataSource(subbasin));
      }
    }
  }
}
