/*
 * Scales the base fall-velocity formula by (1 − getVelocity()) raised to a stored exponent. Both
 * exponent setters end in notifyListeners, which marks a basin element modified and informs
 * RichardsonZakiListener instances. Getters return copies, so the exponent changes only through a
 * setter.
 */
package hms.model.basin.sediment;

import hec.heclib.util.HecDouble;

import hms.ErrorDestination;
import hms.ErrorLevel;
import hms.MessageLog;
import hms.ParameterValue;
import hms.UnitDimension;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel;
import hms.model.basin.Reservoir;
import hms.model.basin.Subbasin;
import hms.model.data.DataStore;
import hms.util.FileUtil;
import hms.util.ParsedLine;

import java.io.PrintWriter;
import java.util.List;

public class RichardsonZakiSettling extends ErosionMethodBase
{
	private final ParameterValue exponent;

	RichardsonZakiSettling(final Object context)
	{
		super(context);
		exponent = new ParameterValue(2.3, 4.9, 2, UnitDimension.NON_DIMENSIONAL, "", "");
		// The exponent starts at 4.0, parsed with the same precision argument used when records
		// are read.
		exponent.parse("4.0", 2);
	}

	RichardsonZakiSettling(final RichardsonZakiSettling attributes, final Object context)
	{
		super(context);
		// Only the exponent comes from attributes; the base state is built from the new context.
		exponent = new ParameterValue(attributes.getExponent());
	}

	@Override
	public boolean equals(final Object obj)
	{
		var same = super.equals(obj);
		// The cast is reached only after super.equals has accepted obj.
		if (same) same = getExponent().isEqualTo(((RichardsonZakiSettling)obj).getExponent());
		return same;
	}

	@Override
	public HinderedSettlingMethod getMethod() { return HinderedSettlingMethod.RICHARDSON_ZAKI; }

	@Override
	public int getFlowIndex(final MessageLog messages)
	{
		var errors = 0;

		// -- Determine the correct context arguments.
		Object arg1 = null;
		// The name stays null when the context is neither a basin element nor a basin model.
		if (context instanceof BasinElement2) arg1 = ((BasinElement2)context).getName();
		else if (context instanceof BasinModel) arg1 = ((BasinModel)context).getName();
		final var args = new Object[] { arg1 };

		// -- Check that settling velocity exponent is defined.
		var pv = getExponent();
		if (!pv.isDefined()) {
			// -- The exponent is undefined, show an error message.
			var msgId = 49604;
			// The message id depends on the context type: a Subbasin or a Reservoir gets its own
			// id, and any other context falls back to the generic one.
			if (context instanceof Subbasin) msgId = 49600;
			else if (context instanceof Reservoir) msgId = 49601;
			messages.report(msgId, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;
		}
		// -- Check that the exponent is valid.
		else if (pv.getStatus() != 0) {
			// -- The exponent is invalid, show an error message.
			var msgId = 49605;
			if (context instanceof Subbasin) msgId = 49602;
			else if (context instanceof Reservoir) msgId = 49603;
			messages.report(msgId, args, ErrorLevel.ERROR, ErrorDestination.DISPLAYLIST);
			errors++;
		}

		return errors;
	}

	@Override
	public double computeVelocity(final FallVelocityMethod method, final double phi, final double c, final double alpha)
	{
		// For example, if getVelocity returns 0.1 and the exponent is 4.0, the formula result is
		// multiplied by 0.9⁴ = 0.6561.
		return computeFormula(method, phi, c, alpha) * Math.pow(1.0-getVelocity(), exponent.doubleValue());
	}

	@Override
	public void setFractions(final List<ParsedLine> records)
	{
		var pv = new ParameterValue();
		for (var pl : records) {
			if (pl.used) continue;

			// Records already marked used are skipped. The loop stops at EndSettlingVelocity, so
			// later records stay for other readers.
			if (pl.key.equalsIgnoreCase("Exponent")) {
				pv.parse(pl.value, 2);
				setExponent(pv.toHecDouble());
				pl.used = true;
			}
			else if (pl.key.equalsIgnoreCase("EndSettlingVelocity")) {
				pl.used = true; // EndSettlingVelocity
				break;
			}
		}
	}

	@Override
	public void print(final PrintWriter writer)
	{
		super.print(writer);

		var pv = getExponent();
		if (pv.isDefined()) writer.println("     Exponent: " + pv.format(2));
		writer.println("     End Settling Velocity:");
	}

	public ParameterValue getExponent()
	{
		return new ParameterValue(exponent);
	}
	public void setExponent(final HecDouble value)
	{
		// An unchanged value returns early, so there is no modified mark and no notification.
		if (FileUtil.sameValue(exponent.toHecDouble(), value)) return;
		exponent.setValue(value);
		notifyListeners(new ParameterValue(exponent));
	}
	public void setExponent(final String value)
	{
		if (exponent.toString().equals(value)) return;
		// Typed text is parsed with the settings' decimal mode rather than the fixed 2 used for
		// file records.
		var precision = DataStore.getSettings().getDecimalSeparatorMode();
		exponent.parse(value, precision);
		notifyListeners(new ParameterValue(exponent));
	}

	private void notifyListeners(final ParameterValue pv)
	{
		// Listeners are taken from copyListeners, and only RichardsonZakiListener instances
		// receive the new value.
		if (context instanceof BasinElement2) ((BasinElement2)context).markModified();
		copyListeners().stream().filter(l -> l instanceof RichardsonZakiListener)
			.map(l -> (RichardsonZakiListener)l).forEach(l -> l.onExponentChanged(pv));
	}
}
