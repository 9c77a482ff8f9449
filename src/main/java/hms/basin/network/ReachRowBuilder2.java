/*
 * Chained builder for a ReachRow holding a reach id and three text values. Each setter stores its
 * value and returns this builder, and build hands the builder to the ReachRow constructor without
 * checking anything.
 */
package hms.basin.network;

public class ReachRowBuilder2
{
    String reachId;
    String firstValue;
    String secondValue;
    String thirdValue;

    public ReachRowBuilder2 reachId(String reachId)
    {
        this.reachId = reachId;
        return this;
    }

    public ReachRowBuilder2 firstValue(String firstValue)
    {
        this.firstValue = firstValue;
        return this;
    }

    public ReachRowBuilder2 secondValue(String secondValue)
    {
        this.secondValue = secondValue;
        return this;
    }

    public ReachRowBuilder2 thirdValue(String thirdValue)
    {
        this.thirdValue = thirdValue;
        return this;
    }

    public ReachRow build()
    {
        return new ReachRow(this);
    }
}
