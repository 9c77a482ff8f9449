// Stand-in for hec.heclib.dss.HecDssText (outside library, not served): reads and writes text-table records (labels and rows of strings) of a DSS file (DssStore).
package hec.heclib.dss;

import hec.io.TextContainer;

public class HecDssText extends HecDataManager {

    public HecDssText() {
    }

    /** Writes the table to the container's fullName; returns 0, or -1 without a name. */
    public int write(TextContainer text) {
        String path = text.fullName != null && !text.fullName.trim().isEmpty() ? text.fullName : pathname();
        if (path.replace("/", "").trim().isEmpty()) {
            setError("No pathname for the text record");
            return -1;
        }
        TextContainer copy = new TextContainer();
        copy.fullName = new DSSPathname(path).pathname();
        copy.labels = text.labels == null ? null : text.labels.clone();
        if (text.textTable != null) {
            copy.textTable = new String[text.textTable.length][];
            for (int i = 0; i < text.textTable.length; i++) {
                copy.textTable[i] = text.textTable[i] == null ? null : text.textTable[i].clone();
            }
        }
        DssStore.put(file(), path, new DssStore.Record(DssStore.TEXT, copy));
        return 0;
    }

    /** Fills the container with the text record of its fullName; returns 0, or -1 when there is none. */
    public int read(TextContainer text) {
        String path = text.fullName != null && !text.fullName.trim().isEmpty() ? text.fullName : pathname();
        DssStore.Record r = DssStore.get(file(), path);
        if (r == null || !(r.data instanceof TextContainer)) {
            setError("No text record " + path + " in " + file());
            return -1;
        }
        TextContainer stored = (TextContainer) r.data;
        text.labels = stored.labels == null ? null : stored.labels.clone();
        text.textTable = stored.textTable;
        return 0;
    }
}
