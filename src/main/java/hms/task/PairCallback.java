/*
 * A callback that receives two strings together in one call.
 */
package hms.task;

public interface PairCallback
{
  void accept(String first, String second);
}
