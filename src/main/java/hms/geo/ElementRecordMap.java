/*
 * Indexes rows by basin element: a later row replaces an earlier one for the same element, and
 * unknown elements get an empty row.
 */
package hms.geo;

import hms.model.basin.definition.BasinInfo;

import java.util.HashMap;
import java.util.Map;

public class ElementRecordMap {

  private final Map<BasinInfo, ErrorTable> records = new HashMap<>();

  public ElementRecordMap(ErrorTable[] rows) {
    for (ErrorTable r : rows) {
      records.put(r.getElement(), r);
    }
  }

  public ErrorTable getRecord(BasinInfo element) {
    return records.getOrDefault(element, ErrorTable.empty());
  }

  public ErrorTable[] getAllRecords() {
    return records.values().toArray(ErrorTable[]::new);
  }
}
