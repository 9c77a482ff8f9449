/*
 * Acts as the transform for a subbasin whose excess passes through unchanged in shape. It reports
 * itself inactive with priority 0 and exposes no parameters, inputs, outputs or series. Its real
 * work is in indexOf, which writes the loss method's excess straight into the store as a rate.
 * When a file is read, parseTransform takes the method name and either claims this block's
 * EndTransform line and marks the transform pending, or hands the lines to skipTransformLines when
 * the name belongs to another method.
 */
package hms.model.basin.transform;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.ParameterOwner;
import hms.model.ModelParameter;
import hms.model.TimeStep;
import hms.model.basin.Subbasin;
import hms.model.basin.TreeNode;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NoTransform extends Transform
{
	public NoTransform(Subbasin basin)
	{
		super(basin);
	}

	/**
	 * The class holds no fields of its own, so copying only binds the new instance to the given
	 * owner.
	 */
	public NoTransform(NoTransform rhs, Subbasin owner)
	{
		super(owner);
	}

	@Override
	public synchronized void setUnitSystem(int newInterval)
	{
		super.setUnitSystem(newInterval);
	}

	@Override
	public TransformMethod getTransformMethod()
	{
		return TransformMethod.TRANSFORM_NONE;
	}

	@Override
	public boolean isActive()
	{
		return false;
	}

	@Override
	public int getPriority()
	{
		return 0;
	}

	@Override
	public void refreshStore()
	{
		super.refreshStore();
	}

	@Override
	public void setTimeStepEnabled(TimeStep interval, boolean immutable)
	{
		// Warns only when the step is fixed and the parsed type names a real method other than
		// this one; an unset or matching type stays silent.
		if ((immutable)
				&& (!getTransformType().equals(getTransformMethod()))
				&& (!getTransformType().equals(TransformMethod.UNSPECIFIED_TRANSFORM)))
		{
			Object[] args = new Object[2];
			args[0] = getTransformType().getDisplayName();
			args[1] = getBasin().getName();
      this.notifyError(42441, args, ErrorLevel.WARNING, ErrorDestination.DISPLAYLIST);
		}
	}

	@Override
	public double getSeriesValue(TimeStep interval)
	{
		return 0.0D;
	}

	@Override
	public int indexOf(TimeStep elapsed)
	{
		Subbasin basin = getBasin();
    double areaMM = basin.getArea().getSiValue().value();
    // Excess depth over the area, passed straight through as a rate per second of the interval
    double rate = basin.getLossRate().getExcess().value() * areaMM * 1000.0D / (elapsed.getMinutes() * 60);
    // Stored at the period's end, as the other transforms record their runoff.
    this.getStore().setValueAfter(elapsed, rate);

		return 0;
	}

	@Override
	public synchronized void printSummary(PrintWriter out)
	{
		super.printSummary(out);
	}

	@Override
	public synchronized void copyFrom(Transform child)
	{
	}

	@Override
	public void writeSummary(TreeNode basin)
	{
	}

	@Override
	public void loadSummary(TreeNode basin)
	{
	}

	@Override
	public int printDetails(PrintWriter out)
	{
		super.printDetails(out);
		out.println("  End Transform:");
		return 0;
	}

	@Override
	public void parseLines(List<ParsedLine> lines)
	{
	}

	@Override
	public int parseTransform(String key2, List<ParsedLine> lines)
	{
		// fromName matches the internal name ignoring case; an unknown key yields
		// UNSPECIFIED_TRANSFORM, which then takes the skip path below.
		setTransformType(TransformMethod.fromName(key2));
		if (getTransformType().equals(getTransformMethod()))
		{
			for (Iterator iterator = lines.iterator(); iterator.hasNext();)
			{
				ParsedLine line = (ParsedLine) iterator.next();
				// Only the first unused EndTransform line is claimed, so later blocks keep their
				// own terminator.
				if ((!line.used) && (line.key.compareToIgnoreCase("EndTransform") == 0))
				{
					line.used = true;
					break;
				}
			}
			setPending(true);
			return 0;
		}
		skipTransformLines(lines);
		return 0;
	}

	@Override
	protected void notifyParameterChanged(Parameter<?> parameter)
	{
		super.commit(parameter);
	}

	@Override
	public ParameterOwner transform(ModelParameter inputKey)
	{
		return null;
	}

	@Override
	public ParameterValue getParameterValue(Parameter<?> outputKey)
	{
		return new ParameterValue();
	}

	@Override
	public int setParameterValue(Parameter<?> key, HecDouble value)
	{
		return 0;
	}

	@Override
	public List<ModelParameter> getInputs()
	{
		// Each call returns a new empty list, so callers may add to it without affecting other
		// calls.
		return new ArrayList();
	}

	@Override
	public List<ModelParameter> getOutputs()
	{
		return new ArrayList();
	}

	@Override
	public List<Parameter<?>> getSeriesList()
	{
		return new ArrayList();
	}

	@Override
	public List<ModelParameter> getOutflows()
	{
		return new ArrayList();
	}
}
