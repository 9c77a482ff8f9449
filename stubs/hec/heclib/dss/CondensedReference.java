// Stand-in for hec.heclib.dss.CondensedReference (outside library, not served): one line of a condensed DSS catalog, a time-series pathname whose D part spans the first to the last block ("01JAN2000 - 01JAN2001").
package hec.heclib.dss;

public class CondensedReference {

    private final String pathname;

    public CondensedReference(String pathname) {
        this.pathname = pathname;
    }

    @Override
    public String toString() {
        return pathname;
    }
}
