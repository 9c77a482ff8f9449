// Stand-in for hdf.object.ScalarDS (outside library, not served): a dataset of plain numbers or strings.
package hdf.object;

public abstract class ScalarDS extends Dataset {

    protected ScalarDS(FileFormat fileFormat, String fullName) {
        super(fileFormat, fullName);
    }

    /** The selected values as a flat array (int[], long[], float[], double[] or String[]). */
    public Object getData() {
        return read();
    }
}
