/*
 * Leaf tree node holding a named double array; both child methods throw
 * UnsupportedOperationException.
 */
package hms.model.basin;

public class DoubleArrayNode implements TreeNode {

	private String name;
	private double[] values;

	public DoubleArrayNode(String key) {
		name = key;
	}

	@Override
	public String getName() {
		return name;
	}

	public double[] getValues() {
		return values;
	}

	/**
	 * Keeps its own copy, so later edits to the caller's array don't show here; null data throws.
	 */
	public void setValues(double[] data) {
		int count = data.length;
		values = new double[count];
		System.arraycopy(data, 0, values, 0, count);
	}

	@Override
	public void addChild(TreeNode child) {
		throw new UnsupportedOperationException();
	}

	@Override
	public TreeNode getChild(String name) {
		throw new UnsupportedOperationException();
	}

}
