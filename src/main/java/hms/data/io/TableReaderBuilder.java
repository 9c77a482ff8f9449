/*
 * Collects a file path and delimiter through chainable setters, whose path, withPath, delimiter
 * and withDelimiter forms all delegate to setPath and setDelimiter, then build chooses the reader
 * from the path's extension.
 */
package hms.data.io;

/**
 * A builder of table reader.
 */
public class TableReaderBuilder {

    String path;

    String delimiter;

    public TableReaderBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    public TableReaderBuilder setDelimiter(String delimiter) {
        this.delimiter = delimiter;
        return this;
    }

    public TableReaderBuilder path(String path) { return setPath(path); }

    public TableReaderBuilder withPath(String path) { return setPath(path); }

    public TableReaderBuilder delimiter(String delimiter) { return setDelimiter(delimiter); }

    public TableReaderBuilder withDelimiter(String delimiter) { return setDelimiter(delimiter); }

    /**
     * Only names ending in .csv, .CSV, .txt or .TXT give a CsvTableReader, and mixed case such as
     * .Csv throws. A path must be set first, since matches on a null path throws
     * NullPointerException.
     */
    public TableReader build() {
        if (path.matches(".*\\.csv") || path.matches(".*\\.CSV")
                || path.matches(".*\\.txt") || path.matches(".*\\.TXT")) {
            return new CsvTableReader(this);
        }
        throw new IllegalArgumentException("The specified file read format is not currently supported.");
    }
}
