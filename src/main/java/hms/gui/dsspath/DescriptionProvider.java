/*
 * Supplies the per-item descriptions that DescribedComboBox pulls on each refresh, one per entry
 * in model order.
 */
package hms.gui.dsspath;

import java.util.Vector;

public interface DescriptionProvider
{
    public Vector<String> getDescriptions();
}
