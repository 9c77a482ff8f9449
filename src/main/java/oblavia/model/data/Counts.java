package oblavia.model.data;

/**
 * Run counters of the culvert solver and the detail level of its printed trace.
 */
public class Counts {

	public int first;
	public int second;
	public int third;
	public int printLevel;
	public int lineNumber;
}
