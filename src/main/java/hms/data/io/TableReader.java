/*
 * Base for table readers, holding the path and delimiter copied from a TableReaderBuilder at
 * construction; CsvTableReader implements readRows, returning one AttributeTable per data line.
 */
package hms.data.io;

import java.util.List;

/**
 * The table reader specification.
 */
public abstract class TableReader {

    String path;

    final String delimiter;

    TableReader(TableReaderBuilder builder) {
        path = builder.path;
        delimiter = builder.delimiter;
    }

    public static TableReaderBuilder builder() {
        return new TableReaderBuilder();
    }

    public abstract List<AttributeTable> readRows();
}
