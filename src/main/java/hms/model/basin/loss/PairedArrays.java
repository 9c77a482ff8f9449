package hms.model.basin.loss;

/**  
 * Holds a pair of x and y value arrays.
 */
public class PairedArrays {

	public PairedArrays (){

	}		
	/**
	 * Both arrays start null, and nothing here keeps their lengths equal.
	 */
	public double[] xValues = null;
	public double[] yValues = null;

}
