// Stand-in for hec.heclib.dss.HecDSSDataAttributes (outside library, not served): looks up whether a record exists in a DSS file, its type and when it was written (see HecDataManager).
package hec.heclib.dss;

public class HecDSSDataAttributes extends HecDataManager {

    public HecDSSDataAttributes() {
    }
}
