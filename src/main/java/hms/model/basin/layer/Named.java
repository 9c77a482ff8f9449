/*
 * Declares a name and a kind string for implementers to supply.
 */
package hms.model.basin.layer;

public interface Named
{
    String getName();

    String getKind();
}
