// Stand-in for hec.io.TextContainer (outside library, not served): the record of one DSS text table (column labels and rows of strings) passed to and from the DSS store.
package hec.io;

import java.io.Serializable;

public class TextContainer implements Serializable {

    private static final long serialVersionUID = 1L;

    public String fullName;
    public String[] labels;
    public String[][] textTable;

    public TextContainer() {
    }

    public void setName(String name) {
        fullName = name;
    }

    public void setFullName(String name) {
        fullName = name;
    }

    public void setLabels(String[] labels) {
        this.labels = labels;
    }

    public void setTextTable(String[][] table) {
        textTable = table;
    }

    public String[][] getTextTable() {
        return textTable;
    }

    public boolean hasTextTable() {
        return textTable != null && textTable.length > 0;
    }
}
