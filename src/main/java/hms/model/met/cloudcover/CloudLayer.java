package hms.model.met.cloudcover;

/**
 * Enumerated type indicating the cloud layer (High, Middle, Low).
 *
 */
public enum CloudLayer
{
  /**
   * Each index is a slot in the CloudLayerValues arrays and must stay within 0 to 2.
   */
  HIGH(0), MIDDLE(1), LOW(2);

  private int _index;

  private CloudLayer(int index)
  {
    _index = index;
  }

  /** Return the index of the layer. */
  public int getIndex()
  {
    return _index;
  }
}
