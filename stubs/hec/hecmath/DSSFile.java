// Stand-in for hec.hecmath.DSSFile (outside library, not served): a DSS file opened through a data manager, giving its catalog filtered by part ("F=RUN*") and deleting records.
package hec.hecmath;

import hec.heclib.dss.HecDSSUtilities;
import hec.heclib.dss.HecDataManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class DSSFile {

    private final HecDataManager manager;

    public DSSFile(HecDataManager manager) {
        this.manager = manager;
    }

    /** Pathnames matching a selection such as "F=RUN*" or "B=GAGE C=FLOW" ("*" matches any text); blank selects all. */
    public String[] getCatalogedPathnames(String selection) {
        String[] parts = {"*", "*", "*", "*", "*", "*"};
        if (selection != null) {
            for (String term : selection.trim().split("\\s+")) {
                int eq = term.indexOf('=');
                if (eq == 1) {
                    int i = "ABCDEF".indexOf(Character.toUpperCase(term.charAt(0)));
                    if (i >= 0) {
                        parts[i] = term.substring(2);
                    }
                }
            }
        }
        String filter = "/" + String.join("/", parts) + "/";
        List<String> out = new ArrayList<>();
        for (String p : manager.getCatalog(false, filter.toUpperCase(Locale.ROOT))) {
            out.add(p);
        }
        return out.toArray(new String[0]);
    }

    public int delete(String[] pathnames) {
        HecDSSUtilities u = new HecDSSUtilities();
        u.setDSSFileName(manager.DSSFileName());
        return u.delete(new Vector<>(java.util.Arrays.asList(pathnames)));
    }

    public void done() {
    }
}
