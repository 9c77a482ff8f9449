/*
 * Reads a delimited text file whose first line is a header into a list of AttributeTable rows, one
 * per later line. readRows first gathers every field into per-column string lists. It then types
 * each whole column with isIntegerColumn, isLongColumn and isDoubleColumn, tried in that order.
 * Finally it walks the columns row by row to build typed attribute values named by the header. The
 * file is scanned once and closed before typing begins.
 */
package hms.data.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Table reader for .csv file.
 */
public class CsvTableReader extends TableReader {

    CsvTableReader(TableReaderBuilder builder) {
        super(builder);
    }

    @Override
    public List<AttributeTable> readRows() {
        Scanner scanner = null;
        try {
            scanner = new Scanner(new File(path));
        } catch (FileNotFoundException e) {
            throw new IllegalArgumentException("File not found: " + path, e);
        }
        // reads the header
        assert scanner != null;
        // An empty file has no first line, so nextLine throws NoSuchElementException here.
        String line = scanner.nextLine();
        // split on the delimiter only where it is outside double quotes
        String regex = delimiter + "(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)";
        // Without the -1 limit used for data rows, trailing empty header names are dropped, so a
        // header ending in a delimiter yields fewer columns.
        String[] header = line.split(regex);
        int headerLen = header.length;
        List<List<String>> columns = new ArrayList<>();
        for (int i = 0; i < headerLen; i++) {
            columns.add(new ArrayList<>());
        }

        try {
            // hasNext looks for a token, so whitespace-only lines at the end of the file are not
            // read as rows.
            while (scanner.hasNext()) {
                // Trailing empty fields are kept; a row shorter than the header throws
                // ArrayIndexOutOfBoundsException; extra fields are ignored.
                String[] stringRecords = scanner.nextLine().split(regex, -1);
                for (int i = 0; i < headerLen; i++) {
                    List<String> currentColumn = columns.get(i);
                    currentColumn.add(stringRecords[i]);
                }
            }
        } finally {
            scanner.close();
        }

        String[] valueTypes = new String[headerLen];
        for(int i = 0 ; i < headerLen ; i++) {
            List<String> currentColumn = columns.get(i);
            // Each column takes the narrowest type that every value fits. With values 3 and
            // 5000000000 the int parse overflows, so the column is long; a 2.5 makes it double; an
            // empty field fails all three parses and makes it string.
            if (isIntegerColumn(currentColumn)) {
                Array.set(valueTypes, i, "integer");
            } else if (isLongColumn(currentColumn)) {
                Array.set(valueTypes, i, "long");
            } else if (isDoubleColumn(currentColumn)) {
                Array.set(valueTypes, i, "double");
            } else {
                Array.set(valueTypes, i, "string");
            }
        }
        // convert columns to rows
        List<AttributeTable> table = new ArrayList<>();
        // With no data rows every column list is empty, so no rows are built and an empty list is
        // returned.
        int rowLen = columns.get(0).size();
        for (int i = 0; i < rowLen; i++) {
            List<AttributeValue> record = new ArrayList<>();
            for (int j = 0; j < headerLen; j++) {
                String type = valueTypes[j];
                String headerName = header[j];
                String value = columns.get(j).get(i);
                switch (type) {
                    case "integer":
                        record.add(IntAttribute.of(headerName, Integer.parseInt(value)));
                        break;
                    case "long":
                        // Exponent forms like 1.5e3 are parsed through double to give 1500; plain
                        // values are parsed exactly.
                        record.add(LongAttribute.of(headerName,
                                value.matches("-?\\+?\\d*\\.?\\d+[eE][+-]?\\d+")
                                        ? Double.valueOf(value).longValue()
                                        : Long.parseLong(value)));
                        break;
                    case "double":
                        record.add(DoubleAttribute.of(headerName, Double.parseDouble(value)));
                        break;
                    case "string":
                        record.add(StringAttribute.of(headerName, value));
                        break;
                    default:
                        throw new IllegalArgumentException("This attribute type is not recognized.");
                }
            }
            // Attributes are added in header order, one per column, so every row carries the same
            // names and types.
            AttributeTable attributeTable = AttributeTable.builder().setAttributes(record).build();
            table.add(attributeTable);
        }

        return table;
    }

    private boolean isIntegerColumn(List<String> values) {
        for (String value : values) {
            try {
                Integer.parseInt(value);
            } catch (NumberFormatException ex) {
                return false;
            }
        }
        return true;
    }

    private boolean isLongColumn(List<String> values) {
        for (String value : values) {
            try {
                // Numbers in exponent form are accepted via double conversion when whole; all
                // others must be plain long literals.
                if (value.matches("-?\\+?\\d*\\.?\\d+[eE][+-]?\\d+")) {
                    double d = Double.parseDouble(value);
                    // Exponent forms that are not whole, such as 2.5e0 (2.5), reject the column as
                    // long so it falls through to double, while 1.5e3 (1500.0) passes.
                    if (d != Math.floor(d)) {
                        return false;
                    }
                } else {
                    Long.parseLong(value);
                }
            } catch (NumberFormatException ex) {
                return false;
            }
        }
        return true;
    }

    private boolean isDoubleColumn(List<String> values) {
        for (String value : values) {
            try {
                Double.parseDouble(value);
            } catch (NumberFormatException ex) {
                return false;
            }
        }
        return true;
    }
}
