/*
 * Models a pump whose discharge is read from a paired head-discharge table by linear
 * interpolation, then multiplied by the number of pumps. The table is resolved by name through
 * ProjectDataRegistry and kept linked through tableLink. onPrepare copies its ordinates into
 * vInput and vOutput, converting them when the table's unit system is 1, and both flow routines
 * interpolate in those arrays. The head starts from the equipment head loss and is adjusted by the
 * gap between the stage and the discharge elevation. Setters change the table name and head loss
 * under the inherited lock and notify HeadDischargePumpListener observers after releasing it.
 */
package hms.model.basin.hydraulics;

import hec.heclib.dss.HecDataConversion;
import hec.heclib.util.HecDouble;
import hec.heclib.util.HecDoubleArray;
import hec.heclib.util.doubleContainer;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.ErrorProcessor;
import hms.ParameterValue;
import hms.model.Parameter;
import hms.model.basin.BasinElement2;
import hms.model.basin.hydraulics.BasinElement;
import hms.model.data.DataSource2;
import hms.model.data.GageReference;
import hms.model.data.DataObserver;
import hms.model.data.PairedDataType;
import hms.model.data.ProjectDataRegistry;
import hms.model.project.ElementType;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * A pump whose discharge is looked up in a head-discharge table, using the
 * equipment head loss.
 */
public class HeadDischargePump extends AbstractPump
{
	/**
	 * Name of the stage-flow paired table. Empty means none, and name comparisons use the DataUtil
	 * collator.
	 */
	protected String tableName;
	/**
	 * Equipment head loss; its SI value is the base head before the stage adjustment.
	 */
	protected ParameterValue headLoss;

	/**
	 * Head differentials and discharges from the table. onPrepare fills them and every table name
	 * change resets them to null. lookupDischarge reads them directly, so onPrepare must run after
	 * the table is set.
	 */
	private double vInput[] = null;
	private double vOutput[] = null;
	/**
	 * Link to the resolved table; null when the name is empty or not found. It is detached on
	 * dispose and on each name change.
	 */
	private StructureDataListener tableLink;

	public HeadDischargePump(BasinElement2 be)
	{
		super(be);
		tableName = "";
		headLoss = new ParameterValue(hms.ParameterType.EQUIPMENT_HEAD_LOSS, basin.getUnitSystem());
	}

	public HeadDischargePump(HeadDischargePump be, BasinElement2 basin)
	{
		// Copies the name and head loss, then resolves the table through the source pump's link,
		// or by name when the source has no link, and links this pump to it.
		super(be, basin);
		tableName = be.tableName;
		headLoss = new ParameterValue(be.headLoss);
		if (tableName != null && tableName.length() > 0)
		{
			DataObserver col = be.loadTable(true);
			if (col != null)
			{
				tableLink = new StructureDataListener(this, col);
			}
		}
	}

	private DataObserver loadTable(boolean force)
	{
		// Returns the linked table. When tableLink is null, the NullPointerException is caught and
		// the table is looked up by name only if force is set. A non-null link is used whatever
		// force is.
		DataObserver col = null;
		try
		{
			col = (DataObserver) tableLink.getPairedData();
		} catch (NullPointerException ex)
		{
			if (force)
			{
				col = ProjectDataRegistry.getTypedElement(tableName, PairedDataType.STAGE_FLOW_TABLE);
			}
		}

		return col;
	}

	@Override
	public StructureType getStructureType()
	{
		return StructureType.HEAD_DISCHARGE_PUMP;
	}

	@Override
	public void dispose()
	{
		super.dispose();
		if (tableLink != null)
		{
			tableLink.detach();
			tableLink = null;
		}
	}

	/**
	 * Copy values from another object
	 * 
	 */
	@Override
	public synchronized void copyFrom(BasinElement value0)
	{
		if (value0 instanceof HeadDischargePump)
		{
			// Only another HeadDischargePump is copied from. The name and head loss go through
			// their setters, so listeners hear only of values that differ.
			super.copyFrom(value0);
			HeadDischargePump var = (HeadDischargePump) value0;
			setTableName(var.getTableName());
			updateHeadLoss(var.getHeadLoss().toHecDouble());
		}
	}

	@Override
	public synchronized void onStatusChange(int oldPrecision)
	{
		super.onStatusChange(oldPrecision);
		// The argument is applied as the unit system of the head loss.
		headLoss.setUnitSystem(oldPrecision);
	}

	/**
	 * Validate the head loss and the table, returning the number of errors
	 * 
	 */
	@Override
	public int getParameterCount()
	{
		// Despite its name, validates the pump and returns the error count, base count included.
		// The element-type word in messages is Diversion for diversions and Reservoir for every
		// other element.
		int errorCount = super.getParameterCount();
		Object[] messageArguments = new Object[3];
		messageArguments[0] = Integer.toString(getStructureNumber());
		String structureType = "";
		if (getBasinElement().getElementType().equals(ElementType.DIVERSION))
		{
			structureType = hms.Messages.getText("Element_Diversion");
		} else
		{
			structureType = hms.Messages.getText("Element_Reservoir");
		}
		messageArguments[1] = structureType;
		messageArguments[2] = getBasinElement().getName();
		// equipment head loss must be provided
		if (!getHeadLoss().isDefined())
		{
			getBasinElement().notifyError(42600, messageArguments,
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errorCount++;
		} else if (getHeadLoss().getErrorCount() != 0)
		{
			getBasinElement().notifyError(42601, messageArguments,
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errorCount++;
		}

		// the table name must be provided
		if (getTableName() == null
				|| getTableName().length() == 0)
		{
			// head discharge table is not defined
			getBasinElement().notifyError(42602, messageArguments,
					ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errorCount++;
		} else
		{
			// now validate the table
			DataObserver dct = loadTable(true);
			// A named table missing from the registry counts as one error; a table that is found
			// adds its own countInvalidFields count instead.
			if (dct == null)
			{
				// head discharge table not found
				getBasinElement().notifyError(42603, messageArguments,
						ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
				errorCount++;
			} else
			{
				errorCount += dct.countInvalidFields();
			}
		}

		return errorCount;
	}

	@Override
	public void onPrepare()
	{
		// Loads the table ordinates after base preparation. If the table cannot be resolved, the
		// arrays keep what they held, which is null after a name change.
		super.onPrepare();
		loadTableData();
	}

	/**
	 * Compute the discharge
	 * 
	 */
	@Override
	public double getFlowForStage(double stage)
	{
		// Example with a head loss of 2 and a discharge elevation of 100: stage 97 gives a head of
		// 2 + 3 = 5, stage 101 gives 2 - 1 = 1, and stage 105 gives -3, floored to 0. A pump that
		// is off, or a stage below the intake elevation, gives zero flow.
		if (on)
		{
			if (stage < intakeElevation.getSiValue().value())
			{
				setFlowRate(0.0);
			} else
			{
				double headDifferential = 0.0;
				double headDifferential0 = headLoss.getSiValue().value();
				if (stage < dischargeElevation.getSiValue().value())
				{
					headDifferential = headDifferential0
							+ (dischargeElevation.getSiValue().value() - stage);
				} else
				{
					headDifferential = headDifferential0
							- (stage - dischargeElevation.getSiValue().value());
					if (headDifferential < 0)
					{
						headDifferential = 0.0;
					}
				}
				// lookup the discharge
				setFlowRate(lookupDischarge(headDifferential));
				// let the base structure adjust the flow
				doubleContainer dc = new doubleContainer();
				// The base structure's computeValue receives the table discharge, and its adjusted
				// value becomes the flow rate.
				dc.value = getFlowRate();
				computeValue(stage, dc);
				setFlowRate(dc.value);
			}
		} else
		{
			setFlowRate(0.0);
		}

		return getFlowRate();
	}

	@Override
	public void onDataChange(DataSource2 source)
	{
		super.onDataChange(source);
		// Registers the table with the data source whenever a name is set. It uses the linked
		// table when one exists (force is false, so there is no registry lookup) and otherwise
		// refers to the table by name only. A NullPointerException while building falls back to
		// the name-only reference.
		if (tableName != null && tableName.length() > 0)
		{
			GageReference wrapper = null;
			try
			{
				DataObserver col = loadTable(false);
				if (col != null)
				{
					wrapper = new GageReference(source, tableName,
							PairedDataType.STAGE_FLOW_TABLE, col);
				} else
				{
					wrapper = new GageReference(source, tableName,
							PairedDataType.STAGE_FLOW_TABLE);
				}
			} catch (NullPointerException ex)
			{
				wrapper = new GageReference(source, tableName,
						PairedDataType.STAGE_FLOW_TABLE);
			}
			source.addItem(wrapper);

		}
	}

	private double lookupDischarge(double dFeature)
	{
		double discharge = 0.0;
		// The heads are expected in ascending order, because the scan takes the first entry at or
		// above the head. Heads outside the table return the undefined marker. Example: heads [0,
		// 5, 10] and discharges [0, 20, 30] with a head of 7 give (7-5)/(10-5)×(30-20)+20 = 24;
		// with 2 pumps that becomes 48.
		if (dFeature < vInput[0])
		{
			// the head differential is below the value specified in the table
			Object[] messageArguments = new Object[2];
			messageArguments[0] = Integer.toString(structureNumber);
			messageArguments[1] = basin.getName();
			// For element types other than reservoir or diversion no message is sent, but the
			// undefined marker is still returned.
			if (basin.getElementType().equals(ElementType.RESERVOIR))
			{
				ErrorProcessor.notifyError(42604, messageArguments,
						ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			} else if (basin.getElementType().equals(ElementType.DIVERSION))
			{
				ErrorProcessor.notifyError(42606, messageArguments,
						ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			}
			discharge = -3.4028234663852886E38;

		} else if (dFeature > vInput[vInput.length - 1])
		{
			// the head differential is above the values specified in the table
			Object[] messageArguments = new Object[4];
			double multiplier = 1.0;
			// The message values are the SI values, scaled by the conversion factor only when the
			// element's unit system is 1.
			if (basin.getUnitSystem() == 1)
			{
				multiplier = HecDataConversion.conversionFactor(100, 200);
			}
			messageArguments[0] = dFeature * multiplier;
			messageArguments[1] = vInput[vInput.length - 1] * multiplier;
			messageArguments[2] = Integer.toString(structureNumber);
			messageArguments[3] = basin.getName();
			if (basin.getElementType().equals(ElementType.RESERVOIR))
			{
				ErrorProcessor.notifyError(42605, messageArguments,
						ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			} else if (basin.getElementType().equals(ElementType.DIVERSION))
			{
				ErrorProcessor.notifyError(42607, messageArguments,
						ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			}
			discharge = -3.4028234663852886E38;
		} else if (dFeature == vInput[0])
		{
			// the head differential is exactly the first value in the list of
			// head differential values
			discharge = numberOfPumps.evaluate().value() * vOutput[0];
		} else
		{
			// find the range the head differential fits into and interpolate
			// the discharge
			for (int s = 1; s < vInput.length; s++)
			{
				// The first entry at or above the head closes the interval, so a head equal to
				// vInput[s] yields exactly vOutput[s] before the pump count is applied.
				if (dFeature <= vInput[s])
				{
					discharge = (dFeature - vInput[s - 1])
							/ (vInput[s] - vInput[s - 1])
							* (vOutput[s] - vOutput[s - 1]) + vOutput[s - 1];
					discharge = discharge * numberOfPumps.evaluate().value();
					return discharge;
				}
			}
		}
		return discharge;
	}

	private void loadTableData()
	{
		// Reads both ordinate arrays from the table. When the table's unit system is 1 it converts
		// them in place with the given codes; otherwise they are kept as stored.
		DataObserver table = loadTable(true);
		if (table != null)
		{
			HecDoubleArray headDifferentials = new HecDoubleArray();
			HecDoubleArray dischargesForHead = new HecDoubleArray();
			table.readOrdinates(headDifferentials, dischargesForHead);
			vInput = headDifferentials.getDoubleArray();
			vOutput = dischargesForHead.getDoubleArray();
			if (table.getUnitSystem() == 1)
			{
				HecDataConversion.convertDoubleUnits(vInput, vInput.length,
						200, 100);
				HecDataConversion.convertDoubleUnits(vOutput, vOutput.length,
						220, 120);
			}
		}
	}

	@Override
	public double getBottomElevation()
	{
		// The intake elevation in SI serves as the bottom, since flow is zero below it.
		double bound = intakeElevation.getSiValue().value();
		return bound;
	}

	// the output dimension is discharge
	@Override
	protected double getStageForFlow(double stage)
	{
		// Despite its name, returns a discharge. The current stage from getStage() gates the
		// intake check, and the argument is compared with it and with the discharge elevation to
		// form the head. Unlike getFlowForStage, it does not apply computeValue. Example with a
		// head loss of 2 and a discharge elevation of 100: current stage 103 and argument 104 give
		// a head of 2 + 1 = 3; current stage 97 and argument 99 give 2 + 3 = 5.
		double discharge = 0.0;
		if (on)
		{
			double stage0 = getStage();
			// no flow if the reservoir is below the intake elevation
			if (stage0 < intakeElevation.getSiValue().value())
			{
				return 0.0;
			}
			// head differential and the discharge will be positive if the
			// water surface is above the discharge elevation
			double hf = headLoss.getSiValue().value();
			double oFeature = hf;
			if (stage > dischargeElevation.getSiValue().value())
			{
				if (stage0 < stage)
				{
					oFeature = hf + (stage - stage0);
				} else
				{
					oFeature = hf - (stage0 - stage);
					if (oFeature < 0.0)
					{
						oFeature = 0.0;
					}
				}
			} else
			{
				if (stage0 < dischargeElevation.getSiValue().value())
				{
					oFeature = hf + (dischargeElevation.getSiValue().value() - stage0);
				} else
				{
					oFeature = hf - (stage0 - dischargeElevation.getSiValue().value());
					if (oFeature < 0.0)
					{
						oFeature = 0.0;
					}
				}
			}

			discharge = lookupDischarge(oFeature);
		}

		return discharge;
	}

	@Override
	public synchronized void writeDetails(PrintWriter out)
	{
		// Writes the table name and head loss lines, followed by the pump's closing line.
		super.writeDetails(out);
		out.println("     Head-Discharge Table Name: " + tableName);
		out.println("     Equipment Head Loss: " + headLoss.format(2));
		out.println("     End Pump:");
	}

	@Override
	public void readDetails(List<ParsedLine> details)
	{
		// Applies lines still unused after the base reader. One scratch ParameterValue parses each
		// head loss expression before updateHeadLoss. An EndPump line is marked used without
		// ending the loop.
		super.readDetails(details);
		ParameterValue parameter = new ParameterValue();
		for (ParsedLine parsedLine : details)
		{
			if (!parsedLine.used)
			{
				if (parsedLine.key.compareToIgnoreCase("Head-DischargeTableName") == 0)
				{
					setTableName(parsedLine.value);
					parsedLine.used = true;
				} else if (parsedLine.key.compareToIgnoreCase("EquipmentHeadLoss") == 0)
				{
					parameter.setExpression(parsedLine.value, 2);
					updateHeadLoss(parameter.toHecDouble());
					parsedLine.used = true;
				} else if (parsedLine.key.compareToIgnoreCase("EndPump") == 0)
				{
					parsedLine.used = true;
				}
			}
		}
	}

	/**
	 * @return the equipment head loss, as the pump editor asks for it
	 */
	public ParameterValue getEquipmentLoss()
	{
		return getHeadLoss();
	}

	public int setEquipmentLoss(String expression)
	{
		// Alias that forwards to updateHeadLossExpression.
		return updateHeadLossExpression(expression);
	}

	public String getHeadCurveName()
	{
		// The head curve name is the table name; setting it goes through setTableName and its
		// notification.
		return getTableName();
	}

	public void setHeadCurveName(String name)
	{
		setTableName(name);
	}

	public int updateHeadLossExpression(String expression)
	{
		// Returns 0 with no notification when the current head loss text equals the expression,
		// ignoring case. Otherwise it sets the expression using the decimal separator mode from
		// the project settings and returns setExpression's result. The change flag is set before
		// setExpression, so listeners are notified after the lock is released whatever that result
		// is.
		int changed = 0;
		lock.lock();
		try
		{
			// nothing to change if the head loss does not change
			if (headLoss.toString().equalsIgnoreCase(expression))
			{
				return 0;
			}
			// the head loss changed
			changed = 1;
			// get the number of decimal places to store in the parameter value
			int separator = ProjectDataRegistry.getSettings().getDecimalSeparatorMode();
			// update the parameter value
			return headLoss.setExpression(expression, separator);
		} finally
		{
			lock.unlock();
			// notify the observers that the value has changed
			if (changed != 0)
			{
				notifyHeadLossChanged();
			}
		}
	}

	public int updateHeadLoss(HecDouble curve0)
	{
		// Follows the same pattern for a numeric value: an equal value returns 0 without
		// notification, and any other value is stored with setValue and announced after unlocking.
		int changed = 0;
		lock.lock();
		try
		{
			// nothing to change if the head loss does not change
			if (headLoss.toHecDouble().equals(curve0))
			{
				return 0;
			}
			// the head loss has changed
			changed = 1;
			// update the parameter value
			return headLoss.setValue(curve0);
		} finally
		{
			lock.unlock();
			// notify the observers that the value has changed
			if (changed != 0)
			{
				notifyHeadLossChanged();
			}
		}
	}

	@Override
	public int countTimeSeriesFor(String owner, PairedDataType dataType)
	{
		// When the named stage-flow table is this pump's table, the name is cleared through
		// setTableName and one change is added to the base count.
		int changeCount = super.countTimeSeriesFor(owner, dataType);
		if (dataType.equals(PairedDataType.STAGE_FLOW_TABLE)
				&& hms.model.data.DataUtil.getCollator().equals(owner,
						getTableName()))
		{
			setTableName("");
			changeCount++;
		}
		return changeCount;
	}

	@Override
	public int countTimeSeries(String name, String newName, PairedDataType dataType)
	{
		// When a stage-flow table called name is this pump's table, it is renamed to newName
		// through setTableName and counted as one change.
		int changeCount = super.countTimeSeries(name, newName, dataType);
		if (dataType.equals(PairedDataType.STAGE_FLOW_TABLE)
				&& hms.model.data.DataUtil.getCollator().equals(name,
						getTableName()))
		{
			setTableName(newName);
			changeCount++;
		}
		return changeCount;
	}

	public void setTableName(String name)
	{
		// Does nothing when both names are non-null and collator-equal; a null on either side
		// always counts as a change. On a change, the old link is detached and the new name is
		// resolved from the registry and linked if found. After unlocking, notifyTableChanged
		// runs.
		boolean dirty = false;
		// lock the object
		lock.lock();
		try
		{
			if (tableName == null || name == null
					|| !hms.model.data.DataUtil.getCollator().equals(tableName,
							name))
			{
				dirty = true;
				tableName = name;
			} else
			{
				return;
			}
			if (tableLink != null)
			{
				tableLink.detach();
				tableLink = null;
			}
			if (tableName != null && tableName.length() > 0)
			{
				DataObserver col = ProjectDataRegistry
						.getTypedElement(tableName, PairedDataType.STAGE_FLOW_TABLE);
				if (col != null)
				{
					tableLink = new StructureDataListener(this, col);
				}
			}
		} finally
		{
			lock.unlock();
			if (dirty)
			{
				notifyTableChanged();
			}
		}
	}

	public ParameterValue getHeadLoss()
	{
		// lock the object
		lock.lock();
		try
		{
			// Returns a new ParameterValue built from the head loss while the lock is held.
			return new ParameterValue(headLoss);
		} finally
		{
			lock.unlock();
		}
	}

	public String getTableName()
	{
		// lock the object
		lock.lock();
		try
		{
			return tableName;
		} finally
		{
			lock.unlock();
		}
	}

	private void notifyTableChanged()
	{
		// Clearing vInput and vOutput makes the next onPrepare reload them from the new table.
		// Listeners are copied under the listeners lock and called outside it.
		vInput = null;
		vOutput = null;
		notifyChanged();
		List<StructureObserver> copiedObservers;
		synchronized (listeners)
		{
			copiedObservers = new ArrayList<StructureObserver>(listeners);
		}
		copiedObservers.stream()
				.filter(HeadDischargePumpListener.class::isInstance)
				.map(HeadDischargePumpListener.class::cast)
				.forEach(l -> l.onTableChanged(tableName));
	}

	private void notifyHeadLossChanged()
	{
		notifyChanged();
		List<StructureObserver> copiedObservers;
		synchronized (listeners)
		{
			copiedObservers = new ArrayList<StructureObserver>(listeners);
		}
		// One ParameterValue built from the head loss is shared by every HeadDischargePumpListener
		// that is called.
		ParameterValue parameterValue = new ParameterValue(headLoss);
		copiedObservers.stream()
				.filter(HeadDischargePumpListener.class::isInstance)
				.map(HeadDischargePumpListener.class::cast)
				.forEach(l -> l.onHeadLossChanged(parameterValue));
	}

	@Override
	protected void applyTo(Parameter<?> parameter)
	{
	}

	public static Parameter<?> createParameter(String typeName, int index)
	{
		return null;
	}
}
