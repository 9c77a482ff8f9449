package hms.basin.network;

/**
 * Chaining holder for ReachRow fields, read directly by the ReachRow constructor. No field is
 * checked.
 */
public class ReachRowBuilder2
{
    String reachId;
    String name;
    String unit;
    String description;

    public ReachRowBuilder2 reachId(String reachId)
    {
        this.reachId = reachId;
        return this;
    }

    public ReachRowBuilder2 name(String name)
    {
        this.name = name;
        return this;
    }

    public ReachRowBuilder2 unit(String unit)
    {
        this.unit = unit;
        return this;
    }

    public ReachRowBuilder2 description(String description)
    {
        this.description = description;
        return this;
    }

    public ReachRow build()
    {
        return new ReachRow(this);
    }
}
