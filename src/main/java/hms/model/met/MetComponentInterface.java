package hms.model.met;

import hms.model.basin.BasinElement2;

import java.util.List;

/**
 * Gives a count for a list of basin elements and stores a count that is set directly.
 */
public interface MetComponentInterface
{
  /**
   * Returns a count for the given basin elements.
   * 
   * @param coverages
   *          the basin elements.
   * 
   * @return the count.
   */
  int countOf(List<BasinElement2> coverages);

  /**
   * Sets the current count.
   * 
   * @param value
   *          the current count.
   */
  void setCount(final int value);
}
