package hms.model.basin.routing;

import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

/**
 * The lag table of the Clark transforms. Each routed value is the new outflow of the linear
 * reservoir (kept as the storage term of the next step) and is handed back after the travel lag.
 */
public class RoutingTable
{
    /** Values waiting out the lag, oldest at head. */
    private double[] table = new double[1];

    private int head;

    private double storage;

    private int lagMinutes;

    private double outflow;

    private boolean useResidual;

    /**
     * Sizes the table for a lag of lagMinutes at an interval of intervalMinutes. With the residual
     * kept, the values already in the table stay in it.
     */
    public void setup(int lagMinutes, int intervalMinutes)
    {
        this.lagMinutes = lagMinutes;
        int steps = intervalMinutes > 0 ? (int) (0.5 + (double) lagMinutes / intervalMinutes) : 0;
        double[] next = new double[Math.max(steps, 0) + 1];
        if (useResidual)
        {
            for (int i = 0; i < next.length && i < table.length; i++)
            {
                next[next.length - 1 - i] = table[(head + table.length - 1 - i) % table.length];
            }
        }
        else
        {
            storage = 0.0;
        }
        table = next;
        head = 0;
    }

    public double getStorage()
    {
        return storage;
    }

    /**
     * Takes the reservoir outflow of this step and returns the one routed lag steps ago.
     */
    public double route(double value)
    {
        storage = value;
        table[(head + table.length - 1) % table.length] = value;
        double out = table[head];
        table[head] = 0.0;
        head = (head + 1) % table.length;
        if (table.length == 1)
        {
            out = value;
        }
        outflow = out;
        return out;
    }

    /** The outflow of the last step routed: the cells' transforms sum it as their runoff. */
    public double getLastOutflow()
    {
        return outflow;
    }

    public void setUseResidual(boolean save)
    {
        useResidual = save;
    }

    /**
     * Writes the storage and the values still in the table, when the residual is kept.
     */
    public int writeParameters(PrintWriter f)
    {
        if (!useResidual)
        {
            return 0;
        }
        StringBuilder s = new StringBuilder("     LagTable: ");
        s.append(lagMinutes).append(' ').append(storage);
        for (int i = 0; i < table.length; i++)
        {
            s.append(' ').append(table[(head + i) % table.length]);
        }
        f.println(s);
        return 0;
    }

    /**
     * Reads back what writeParameters wrote; returns -1 on a malformed line.
     */
    public int readParameters(List<ParsedLine> lines)
    {
        for (ParsedLine line : lines)
        {
            if (line.used || !line.key.toLowerCase().startsWith("lagtable"))
            {
                continue;
            }
            line.used = true;
            String[] parts = line.value.trim().split("\\s+");
            try
            {
                lagMinutes = Integer.parseInt(parts[0]);
                storage = Double.parseDouble(parts[1]);
                table = new double[Math.max(parts.length - 2, 1)];
                for (int i = 2; i < parts.length; i++)
                {
                    table[i - 2] = Double.parseDouble(parts[i]);
                }
                head = 0;
                useResidual = true;
            }
            catch (RuntimeException e)
            {
                return -1;
            }
        }
        return 0;
    }
}
