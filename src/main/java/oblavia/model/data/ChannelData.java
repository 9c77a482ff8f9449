package oblavia.model.data;

/**
 * Rating table of the channel at the culvert: per point the stage, depth, flow, area, wetted perimeter, roughness, top width and energy.
 */
public class ChannelData {

	public int pointCount;
	public double[] values;
	public double[] heads;
	public double[] depths;
	public double[] flows;
	public double[] areas;
	public double[] perimeters;
	public double[] roughness;
	public double[] topWidths;
	public double[] energies;

	public ChannelData() {
		this(0);
	}

	public ChannelData(int size) {
		pointCount = size;
		values = new double[size];
		heads = new double[size];
		depths = new double[size];
		flows = new double[size];
		areas = new double[size];
		perimeters = new double[size];
		roughness = new double[size];
		topWidths = new double[size];
		energies = new double[size];
	}
}
