package hms.model.montecarlo;

public class TableNameListener extends Observer
{
    /**
     * Notifies the listener that the owning method's parameter table was changed.
     *
     * @param newValue The new parameter table set.
     */
    public void onTableNameChanged(String newValue)
    {
    }
}
