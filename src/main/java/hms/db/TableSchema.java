package hms.db;

import hms.model.Descriptor;
import hms.model.basin.definition.ElementAttribute;
import hms.model.basin.definition.BasinLookup;
import hms.model.basin.definition.GridCellIdentifier;
import hms.model.basin.definition.GridIdentifier;
import hms.model.basin.definition.NamedIndexIdentifier;

import java.sql.JDBCType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class TableSchema {

  private final List<ColumnDef> columns = new ArrayList<>();
  private final List<ColumnDef> keyColumns = new ArrayList<>();

  private TableSchema(final Class<?> type, final ColumnDef[] params) {
    if (type == BasinLookup.class) {
      keyColumns.add(elementNameColumn());
    } else if (type == GridIdentifier.class || type == GridCellIdentifier.class || type ==
            NamedIndexIdentifier.class) {

      keyColumns.add(elementNameColumn());
      keyColumns.add(indexIColumn());
      keyColumns.add(indexJColumn());

    } else {
      // Any other class is rejected, including subclasses of the recognized ones, because the
      // checks compare classes by identity.
      throw new IllegalArgumentException("Class not recognized");
    }

    columns.addAll(keyColumns);
    columns.addAll(List.of(params));
  }

  public static TableSchema create(final Class<?> type, final ColumnDef[] params) {
    return new TableSchema(type, params);
  }

  public Descriptor[] getElements() {
    return Arrays.stream(getValueColumns()).map(ColumnDef::getElement).toArray(Descriptor[]::new);
  }

  public String getKeyNames() {
    return keyColumns.stream().map(ColumnDef::getName).collect(Collectors.joining(", "));
  }

  public String getColumnNames() {
    return columns.stream().map(ColumnDef::getName).collect(Collectors.joining(", "));
  }

  public String getColumnDefinitions() {
    return columns.stream().map(ColumnDef::toString).collect(Collectors.joining(", "));
  }

  /**
   * Gives one question mark per column, keys included, so it lines up with getColumnNames; three
   * key and two value columns give five.
   */
  public String placeholders() {
    String[] args = new String[columns.size()];
    Arrays.fill(args, "?");
    return String.join(", ", args);
  }

  /**
   * Key columns are left out, so value columns a and b yield "a = ?, b = ?".
   */
  public String assignmentPlaceholders() {
    final ColumnDef[] params = getValueColumns();
    List<String> assigns = new ArrayList<>();
    for (ColumnDef param : params) {
      assigns.add(param.getName() + " = ?");
    }
    return String.join(", ", assigns);
  }

  /**
   * removeAll falls back to identity because ColumnDef does not override equals, and it still
   * works because the key columns are the same instances added to columns.
   */
  private ColumnDef[] getValueColumns() {
    final List<ColumnDef> valueColumns = new ArrayList<>(columns);
    valueColumns.removeAll(keyColumns);
    return valueColumns.toArray(ColumnDef[]::new);
  }

  private static ColumnDef elementNameColumn() {
    return ColumnDef.of(ElementAttribute.ELEMENT_NAME, JDBCType.VARCHAR);
  }

  private static ColumnDef indexIColumn() {
    return ColumnDef.of(ElementAttribute.INDEX_I, JDBCType.INTEGER);
  }

  private static ColumnDef indexJColumn() {
    return ColumnDef.of(ElementAttribute.INDEX_J, JDBCType.INTEGER);
  }
}
