package hms.cache;

/**
 * The Class ConvergenceMarker.
 */
public class ConvergenceMarker extends OptimizationRecord {
  
  /** The description. */
  private String description = "";
  
  /** The name. */
  private String name = "";
  
  /** The index. */
  private int index = 0;
  
  /** The count. */
  private int count = 0;
  
  /** The value. */
  private double value = -Float.MAX_VALUE;

  /**
   * Instantiates a new convergence marker.
   */
  public ConvergenceMarker() { }

  /**
   * Gets the value.
   *
   * @return the value
   */
  public double getValue() {
    // Until setValue is called this is -Float.MAX_VALUE, the lowest finite float, widened to
    // double.
    return value;
  }

  /**
   * Sets the value.
   *
   * @param value the new value
   */
  void setValue(double value) {
    this.value = value;
  }

  /**
   * Gets the index.
   *
   * @return the index
   */
  public int getIndex() {
    return index;
  }

  /**
   * Sets the index.
   *
   * @param index the new index
   */
  void setIndex(int index) {
    this.index = index;
  }

  /**
   * Gets the count.
   *
   * @return the count
   */
  public int getCount() {
    // Returns the iteration count kept by OptimizationRecord, which setIndexAndCount writes. The
    // count field set by setCount is not read here.
    return getIterations();
  }

  /**
   * Sets the iteration count.
   *
   * @param index the new iteration count
   */
  void setIndexAndCount(int index) {
    setIterations(index);
  }

  /**
   * Sets the count.
   *
   * @param count the new count
   */
  void setCount(int count) {
    this.count = count;
  }

  /**
   * Gets the name.
   *
   * @return the name
   */
  public String getName() {
    return name;
  }

  /** The likelihood record pathname, read into the name. */
  public String getLikelihoodPathname() {
    return getName();
  }

  /**
   * Sets the name.
   *
   * @param name the new name
   */
  void setName(String name) {
    this.name = name;
  }

  /**
   * Sets the description.
   *
   * @param description the new description
   */
  void setDescription2(String description) {
    this.description = description;
  }

  /**
   * Gets the upper limit.
   *
   * @return the upper limit
   */
  @Override
  public String getUpperLimit() {
    // This marker has no upper limit, and any call ends in UnsupportedOperationException.
    throw new UnsupportedOperationException();
  }
}
