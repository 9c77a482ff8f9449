/*
 * Defines four fixed inflow modes as instances numbered in declaration order by a shared counter;
 * equality, hashing and display text all depend only on that number.
 */
package hms.model.project;

public class InflowMode
{
    /**
     * Read and incremented once per constant as the static fields initialize top to bottom, giving
     * NO_IM 0, OBSERVED_HYDROGRAPH 1, DIVERSION_INFLOW 2 and OBSERVED_STAGE 3.
     */
    private static int nextOrdinal = 0;
    public static final InflowMode NO_IM = new InflowMode(nextOrdinal++);
    public static final InflowMode OBSERVED_HYDROGRAPH = new InflowMode(nextOrdinal++);
    public static final InflowMode DIVERSION_INFLOW = new InflowMode(nextOrdinal++);
    public static final InflowMode OBSERVED_STAGE = new InflowMode(nextOrdinal++);
    private int ordinal;
    
    
    public InflowMode(int i)
    {
        ordinal = i;
    }
    
    
    @Override
    public boolean equals(Object o)
    {
        if(o == null)
            return false;
        
        try
        {
        
            // Any argument that is not an InflowMode throws ClassCastException here and falls
            // through to Object identity, which then returns false.
            InflowMode im = (InflowMode)o;

            if(this.ordinal != im.ordinal)
                return false;
            else
                return true;
        }
        catch(ClassCastException cce)
        {
            
        }
        
        return super.equals(o);
    }

    @Override
    public int hashCode()
    {
        return ordinal;
    }
    
    
    @Override
    public String toString()
    {

        String name;
        
        // Any number not held by the three named constants is shown as "No IM", including one
        // passed to the public constructor.
        if(DIVERSION_INFLOW.equals(this))
        {
            name = new String("Diversion Inflow IM");
        }
        else if(OBSERVED_HYDROGRAPH.equals(this))
        {
            name = new String("Observed Hydrograph");
        }
        else if(OBSERVED_STAGE.equals(this))
        {
            name = new String("Observed Stage");
        }
        else
        {
            name = new String("No IM");
        }
        
        
        return name;
    }

}
