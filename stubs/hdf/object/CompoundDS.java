// Stand-in for hdf.object.CompoundDS (outside library, not served): a table dataset whose rows have named members.
package hdf.object;

public abstract class CompoundDS extends Dataset {

    protected CompoundDS(FileFormat fileFormat, String fullName) {
        super(fileFormat, fullName);
    }

    public abstract String[] getMemberNames();
}
