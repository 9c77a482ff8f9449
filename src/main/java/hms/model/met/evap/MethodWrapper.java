/*
 * Per-subbasin ET wrapper used with interpolation. It starts with no delegate and remembers the
 * series parts and window set on it; useInterpolation then creates an EvapRecorder or a StoredEt,
 * replays those settings to it, and forwards compute, value and time-step calls to it. Values
 * pushed in through ValueListener go into the StoredEt's container and are dropped in EvapRecorder
 * mode. computeForUnit, getValueFor, setTimeStep and the other forwarding calls need the delegate,
 * so useInterpolation must run first.
 */
package hms.model.met.evap;

import hms.model.TimeStep;
import hms.model.data.SimulationTimeSeries;
import hms.model.met.MetGageType;
import hms.model.met.SubbasinMet;
import hms.model.met.interpolation.ValueListener;
import hms.model.project.Project2;
import hms.util.ParsedLine;

import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Class defines a wrapper for the ET methods to support interpolation.
 */
public class MethodWrapper extends EtMethod implements ValueListener
{
   private EtMethod delegate;
   /**
    * The parts and the window below are kept so that a delegate created later gets the same
    * settings.
    */
   private String partA = null;
   private String partB = null;
   private String partC = null;
   private LocalDateTime startTime = null;
   private LocalDateTime endTime = null;
   private int interval = 0;

   public MethodWrapper(int units, SubbasinMet owner)
   {
      super(units, owner);
   }

   public MethodWrapper(EtMethod copy, SubbasinMet owner)
   {
      super(copy, owner);
   }
   
   @Override
   public void setSeriesValue(String partA, String partB, String partC)
   {
      this.partA = partA;
      this.partB = partB;
      this.partC = partC;
      if (delegate != null)
         delegate.setSeriesValue(partA, partB, partC);
   }

   @Override
   public void setSeriesWindow(LocalDateTime begin, LocalDateTime end, int interval)
   {
      this.startTime = begin;
      this.endTime = end;
      this.interval = interval;
      if (delegate != null)
         delegate.setSeriesWindow(begin, end, interval);
   }

   @Override
   public EtType getType()
   {
      return EtType.INTERPOLATED_ET;
   }

   @Override
   public Set<MetGageType> getSourceMethods()
   {
      return Collections.emptySet();
   }
   
   @Override
   public int validate()
   {
      return 0;
   }

   @Override
   @Deprecated
   public int computeLegacy()
   {
      return delegate.computeLegacy();
   }

   /** The evapotranspiration method this one hands its work to. */
   public EtMethod getWrapped()
   {
      return delegate;
   }

   @Override
   public void onProjectChanged(Project2 spec)
   {
      delegate.onProjectChanged(spec);
   }

   @Override
   public int computeForUnit(TimeStep ts)
   {
      return delegate.computeForUnit(ts);
   }
   
   @Override
   public void setModified(boolean value)
   {
      // Falls back to the base flag until a delegate exists (a new wrapper is marked changed).
      if (delegate == null)
         super.setModified(value);
      else delegate.setModified(value);
   }

   @Override
   public boolean isValid()
   {
      // False until a delegate exists, and after that it reports the delegate's validity.
      return delegate != null && delegate.isValid();
   }

   @Override
   public void onUnitChanged(TimeStep ts)  { }

   @Override
   public void readProperties(List<ParsedLine> lines)  { }

   /**
    * Replaces any existing delegate with a new one; the parts are replayed only if partA was set,
    * and the window only if a start time was set.
    */
   public void useInterpolation(boolean interpolate)
   {
      SubbasinMet owner = (SubbasinMet)getOwner();
      if (interpolate)
      {
         delegate = new EvapRecorder(getOrder(), owner);
         delegate.setTime(getLastModified());
      }
      else delegate = new StoredEt(owner, getOrder());
      delegate.setTime(getLastModified());
      if (partA != null)
         delegate.setSeriesValue(partA, partB, partC);
      if (startTime != null)
         delegate.setSeriesWindow(startTime, endTime, interval);
   }

   @Override
   public void setValue(int index, float value)
   {
      // Stores the value at index in StoredEt mode; in EvapRecorder mode the call has no effect.
      if (delegate instanceof StoredEt)
         ((StoredEt)delegate).values.set(index, value);
   }

   @Override
   public void clearAt(int index)
   {
      // Sets the stored values to index entries in StoredEt mode.
      if (delegate instanceof StoredEt)
         ((StoredEt)delegate).values.setSize(index);
   }

   @Override
   public double getValueFor(TimeStep ts)
   {
      return delegate.getValueFor(ts);
   }

   @Override
   public void setTimeStep(int value)
   {
      delegate.setTimeStep(value);
   }
   
   @Override
   public SimulationTimeSeries getSeriesSource()
   {
      // Before a delegate exists, the base class's own source is returned.
      if (delegate == null)
         return super.getSeriesSource();
      return delegate.getSeriesSource();
   }

   /**
    * Provides access to the delegate meteorologic method.
    */
   public EtMethod getDelegate()
   {
      return delegate;
   }
}
