/*
 * Holds the editable text of one deficit and constant loss method's four parameters for a table
 * row, copying each value's string form from the model when constructed. Each setter stores the
 * text and fires a property change named after its field through the shared support. The same
 * setters serve setAttribute, the table and the LossListener that forwards model updates. Each
 * isXModified check compares the held text with the model's current value as a string. dispose
 * writes the held values back to the model and blanks any the model rejects, and refresh detaches
 * both model listeners.
 */
package hms.gui.basin.table;

import hms.gui.Disposable2;
import hms.gui.basin2.AttributeSetter;
import hms.gui.basin2.ElementView;
import hms.model.BasinEditorBase;
import hms.model.basin.definition.BasinInfo;
import hms.model.basin.definition.BasinLookup;
import hms.model.basin.loss.ContinuingLoss;
import hms.model.basin.loss.DeficitConstantMethod;
import hms.model.basin.loss.DeficitParameter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Logger;

/**
 * Mediates between the tab and model for a deficit and constant loss method.
 */
public class BasinLossModel implements Disposable2, ElementView, AttributeSetter
{
   private static final Logger logger = Logger.getLogger(BasinLossModel.class.getName());
   /**
    * The loss method this row edits; the modified checks read it and dispose writes to it.
    */
   private final DeficitConstantMethod basin;
   /**
    * Package-visible so NameListener2 can store a new name here directly when the element is
    * renamed.
    */
   String name;
   /**
    * Shared with NameListener2, which fires "name" changes through it, so listeners registered
    * here hear both field edits and renames.
    */
   final PropertyChangeSupport support;
   private String initialDeficit;
   private String maximumDeficit;
   private String constantRate;
   private String percentImpervious;

   /**
    * Held only so refresh can detach it and the name listener; both are created after the four
    * fields are filled in.
    */
   private final ContinuingLoss basinListener;
   private final BasinEditorBase nameListener;

   public BasinLossModel(DeficitConstantMethod basin)
   {
      this.basin = basin;
      this.name = basin.getElement().getName();
      support = new PropertyChangeSupport(this);

      // Populate GUI
      initialDeficit = basin.getInitialDeficit().toString();
      maximumDeficit = basin.getMaximumDeficit().toString();
      constantRate = basin.getPercolationRate().toString();
      percentImpervious = basin.getPercentImpervious().toString();

      // Listen for model changes
      basinListener = new LossListener(this, basin);
      nameListener = new NameListener2(this, basin.getElement());
   }

   @Override
   public String getName()
   {
      return name;
   }

   @Override
   public BasinInfo getId()
   {
      // Looked up from the current name on every call, so after a rename the id follows the new
      // name.
      return BasinLookup.of(name);
   }

   // Simple property accessors from here down

   public String getInitialDeficit()
   {
      return initialDeficit;
   }

   public void setInitialDeficit(String value)
   {
      String old = this.initialDeficit;
      this.initialDeficit = value;
      // PropertyChangeSupport skips the event when old and new are equal and non-null, so setting
      // the same text twice notifies listeners only once.
      support.firePropertyChange("initialDeficit", old, value);
   }

   public boolean isInitialDeficitModified()
   {
      // The comparison is on text, not numbers: text that differs from the model's string form,
      // such as "1.0" against "1", counts as modified.
      return !this.initialDeficit.equals(this.basin.getInitialDeficit().toString());
   }

   public String getMaximumDeficit()
   {
      return maximumDeficit;
   }

   public void setMaximumDeficit(String value)
   {
      String old = this.maximumDeficit;
      this.maximumDeficit = value;
      support.firePropertyChange("maximumDeficit", old, value);
   }

   public boolean isMaximumDeficitModified()
   {
      return !this.maximumDeficit.equals(this.basin.getMaximumDeficit().toString());
   }

   public String getConstantRate()
   {
      return constantRate;
   }

   public void setConstantRate(String value)
   {
      String old = this.constantRate;
      this.constantRate = value;
      support.firePropertyChange("constantRate", old, value);
   }

   public boolean isConstantRateModified()
   {
      return !this.constantRate.equals(this.basin.getPercolationRate().toString());
   }

   public String getPercentImpervious()
   {
      return percentImpervious;
   }

   public void setPercentImpervious(String value)
   {
      String old = this.percentImpervious;
      this.percentImpervious = value;
      support.firePropertyChange("percentImpervious", old, value);
   }

   public boolean isPercentImperviousModified()
   {
      return !this.percentImpervious.equals(this.basin.getPercentImpervious().toString());
   }

   @Override
   public void dispose()
   {
      // Clear the values the model rejects
      if (basin.setInitialDeficit(initialDeficit) != 0)
      {
         setInitialDeficit("");
      }

      if (basin.setMaximumDeficit(maximumDeficit) != 0)
      {
         setMaximumDeficit("");
      }

      if (basin.setPercolationRate(constantRate) != 0)
      {
         setConstantRate("");
      }

      if (basin.setImperviousPercent(percentImpervious) != 0)
      {
         setPercentImpervious("");
      }
   }

   @Override
   public void addPropertyChangeListener(PropertyChangeListener listener)
   {
      support.addPropertyChangeListener(listener);
   }

   @Override
   public void removePropertyChangeListener(PropertyChangeListener listener)
   {
      support.removePropertyChangeListener(listener);
   }

   @Override
   public void refresh()
   {
      // Detaches both model listeners, so later model updates and renames no longer reach this
      // row; nothing here attaches them again.
      basinListener.detach();
      nameListener.detach();
   }

   @Override
   public void setAttribute(String parameter, String value)
   {
      // Names are compared exactly with each DeficitParameter's name obtained with false, checked
      // in order. Any name other than these four throws IllegalArgumentException.
      if (parameter.equals(DeficitParameter.INITIAL_DEFICIT.getParameterName(false)))
      {
         setInitialDeficit(value);
      }
      else if (parameter.equals(DeficitParameter.MAXIMUM_DEFICIT.getParameterName(false)))
      {
         setMaximumDeficit(value);
      }
      else if (parameter.equals(DeficitParameter.PERCOLATION_RATE.getParameterName(false)))
      {
         setConstantRate(value);
      }
      else if (parameter.equals(DeficitParameter.PERCENT_IMPERVIOUS.getParameterName(false)))
      {
         setPercentImpervious(value);
      }
      else
      {
         throw new IllegalArgumentException("Invalid parameter = " + parameter);
      }
   }
}
