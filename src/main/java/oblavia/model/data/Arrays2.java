package oblavia.model.data;

/**
 * Channel profile arrays built from a cross section: per point the stage, head, depth, conveyance flow and area.
 */
public class Arrays2 {

	public int size;
	public double[] values;
	public double[] heads;
	public double[] depths;
	public double[] flows;
	public double[] areas;

	public Arrays2(int size) {
		this.size = size;
		values = new double[size];
		heads = new double[size];
		depths = new double[size];
		flows = new double[size];
		areas = new double[size];
	}
}
