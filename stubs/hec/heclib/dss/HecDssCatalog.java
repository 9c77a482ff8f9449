// Stand-in for hec.heclib.dss.HecDssCatalog (outside library, not served): lists the pathnames of a DSS file, in full or condensed (time-series blocks of one pathname joined into one line).
package hec.heclib.dss;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class HecDssCatalog extends HecDataManager {

    public HecDssCatalog() {
    }

    public HecDssCatalog(String dssFileName) {
        super(dssFileName);
    }

    /** Catalog with the blocks of each time series joined: the D part shows the first and last block. */
    public CondensedReference[] getCondensedCatalog(String filter) {
        Map<String, List<String>> groups = new LinkedHashMap<>();
        for (String p : getCatalog(false, filter)) {
            Vector<String> v = DSSPathname.parseDssPath(p);
            String d = v.get(3);
            v.set(3, "");
            groups.computeIfAbsent("/" + String.join("/", v) + "/", k -> new ArrayList<>()).add(d);
        }
        List<CondensedReference> out = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : groups.entrySet()) {
            List<String> ds = e.getValue();
            Vector<String> v = DSSPathname.parseDssPath(e.getKey());
            v.set(3, ds.size() == 1 ? ds.get(0) : ds.get(0) + " - " + ds.get(ds.size() - 1));
            out.add(new CondensedReference("/" + String.join("/", v) + "/"));
        }
        return out.toArray(new CondensedReference[0]);
    }
}
