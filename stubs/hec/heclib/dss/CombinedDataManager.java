// Stand-in for hec.heclib.dss.CombinedDataManager (outside library, not served): a DSS file access that is opened and closed explicitly (see HecDataManager).
package hec.heclib.dss;

public class CombinedDataManager extends HecDataManager {

    private boolean opened;

    public CombinedDataManager(boolean readOnly) {
    }

    /** Opens the named file, making it when it is not there. */
    public void open() {
        opened = DssStore.create(file());
    }

    public boolean fileOpened() {
        return opened;
    }

    @Override
    public void close() {
        opened = false;
        super.close();
    }
}
