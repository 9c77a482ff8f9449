/*
 * Pairs a descriptor with a JDBC type to describe one table column; the descriptor's description
 * is the column name, and toString gives "name TYPE" for column definition lists.
 */
package hms.db;

import hms.model.Descriptor;

import java.sql.JDBCType;

public class ColumnDef {

  private final Descriptor element;
  private final JDBCType type;

  private ColumnDef(final Descriptor elem, final JDBCType type) {
    this.element = elem;
    this.type = type;
  }

  public static ColumnDef of(final Descriptor elem, final JDBCType type) {
    return new ColumnDef(elem, type);
  }

  public String getName() {
    return element.getDescription();
  }

  public Descriptor getElement() {
    return element;
  }

  @Override
  public String toString() {
    return element.getDescription() + " " + type.toString();
  }
}
