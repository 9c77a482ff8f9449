package hms.geometry;

/**
 * Class used to hold grid data read from an HDF file.
 */
public class GridData2 {

	private int mode;

	/**
	 * Stays null until setIndices is called; the constructor sets only mode.
	 */
	private int[][] indices;
    
    private double[][] values;

    public GridData2() {
    	// Mode has a setter but no getter, so nothing here reads it back.
    	mode = 0;
    }

    /**
     * Setter for mode.
     */
    public void setMode(int mode) { this.mode = mode; }

    /**
     * Getter for indices.
     */
    public int[][] getIndices() { return this.indices; }

    /**
     * Setter for indices.
     */
    public void setIndices(int[][] indices) { this.indices = indices; }

    /**
     * Getter for values.
     */
    public double[][] getValues() { return this.values; }

    /**
     * Setter for values.
     */
    public void setValues(double[][] values) { this.values = values; }
}
