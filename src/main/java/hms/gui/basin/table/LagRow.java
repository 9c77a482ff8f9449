/*
 * Holds the editable lag value of one transform row as a String copy, fires a "lag" property
 * change on each set, and compares the copy with the element's current lag to report edits.
 * setAttribute routes the lag label to setLag. dispose pushes the value back through assignLag.
 */
package hms.gui.basin.table;

import hms.model.basin.transform.SGraphBindingBase;
import hms.model.basin.transform.SGraphParameter;
import hms.model.basin.transform.SGraphTransform;

/**
 * The row data for Lag method parameters
 */
public class LagRow extends GraphModel
{
    private String lag;

    private final SGraphBindingBase lagListener;

    /**
     * Constructor
     * @param element the basic basin element holding the Lag data for this row
     */
    public LagRow(SGraphTransform element)
    {
        super(element);
        lag = element.getLag().toString();

        lagListener = new ElementListener(this, element);
    }

    //Property Change Firing getters and setters
    public String getLag(){
        return lag;
    }

    public void setLag(String lag)
    {
        String oldValue = this.lag;
        this.lag = lag;
        changeSupport.firePropertyChange("lag", oldValue, lag);
    }

    public boolean isLagChanged(){
        // This is a plain string comparison against the current lag's toString, so any difference
        // in formatting counts as a change.
        return !lag.equals(graph.getLag().toString());
    }

    @Override
    public void dispose() {
        super.dispose();
        // A non-zero result from assignLag clears the row's lag to the empty string, and that
        // clearing fires a property change.
        if(graph.assignLag(lag) != 0) {
            setLag("");
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        lagListener.detach();
    }

    @Override
    public void setAttribute(String key, String value)
    {
        // Any key other than the lag label is rejected with IllegalArgumentException.
        if(key.equals(SGraphParameter.LAG.getLabel(false)))
            setLag(value);
        else
            throw new IllegalArgumentException("Invalid parameter = " + key);
    }

}
