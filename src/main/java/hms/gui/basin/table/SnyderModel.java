/*
 * Holds the editable text of a Snyder transform's six parameters for one table row, copied from
 * the transform when constructed and kept current by a SnyderListener. Each setter stores the text
 * and fires a change named after its field through changeSupport. Each isXModified check compares
 * that text with the transform's current value as a string. dispose runs the superclass's dispose,
 * writes each value to the transform and writes an empty string wherever the transform rejects
 * one; refresh runs the superclass's refresh and then detaches the listener.
 */
package hms.gui.basin.table;

import hms.model.basin.transform.SnyderParameter;
import hms.model.basin.transform.SnyderTransform;
import hms.model.basin.transform.SnyderTransformListener;

/**
 * Mediates between the tab and model for a Snyder-like transform method.
 */
public class SnyderModel extends SnyderMethodRecord
{
   private String length;
   private String centroidLength;
   private String slope;
   private String urbanization;
   private String sand;
   private String peakingCoefficient;

   /**
    * Held only so refresh can detach it.
    */
   private final SnyderTransformListener listener;

   public SnyderModel(SnyderTransform model)
   {
      super(model);

      // Populate GUI
      length = model.getStreamLengthValue().toString();
      centroidLength = model.getCentroidLengthValue().toString();
      slope = model.getWeightedSlopeValue().toString();
      urbanization = model.getPercentUrbanValue().toString();
      sand = model.getPercentSandValue().toString();
      peakingCoefficient = model.getCpValue().toString();

      // Listen for model changes
      listener = new SnyderListener(this, model);
   }

   // Simple property accessors from here down.

   public String getLength()
   {
      return length;
   }

   public void setLength(String value)
   {
      String old = this.length;
      this.length = value;
      // No event fires when the old and new text are equal and non-null.
      changeSupport.firePropertyChange("length", old, value);
   }

   public boolean isLengthModified()
   {
      // The comparison is on text, so one number written two different ways counts as modified.
      return !this.length.equals(model.getStreamLengthValue().toString());
   }

   public String getCentroidLength()
   {
      return centroidLength;
   }

   public void setCentroidLength(String value)
   {
      String old = this.centroidLength;
      this.centroidLength = value;
      changeSupport.firePropertyChange("centroidLength", old, value);
   }

   public boolean isCentroidLengthModified()
   {
      return !this.centroidLength.equals(model.getCentroidLengthValue().toString());
   }

   public String getSlope()
   {
      return slope;
   }

   public void setSlope(String value)
   {
      String old = this.slope;
      this.slope = value;
      changeSupport.firePropertyChange("slope", old, value);
   }

   public boolean isSlopeModified()
   {
      return !this.slope.equals(model.getWeightedSlopeValue().toString());
   }

   public String getUrbanization()
   {
      return urbanization;
   }

   public void setUrbanization(String value)
   {
      String old = this.urbanization;
      this.urbanization = value;
      changeSupport.firePropertyChange("urbanization", old, value);
   }

   public boolean isUrbanizationModified()
   {
      return !this.urbanization.equals(model.getPercentUrbanValue().toString());
   }

   public String getSand()
   {
      return sand;
   }

   public void setSand(String value)
   {
      String old = this.sand;
      this.sand = value;
      changeSupport.firePropertyChange("sand", old, value);
   }

   public boolean isSandModified()
   {
      return !this.sand.equals(model.getPercentSandValue().toString());
   }

   public String getPeakingCoefficient()
   {
      return peakingCoefficient;
   }

   public void setPeakingCoefficient(String value)
   {
      String old = this.peakingCoefficient;
      this.peakingCoefficient = value;
      changeSupport.firePropertyChange("peakingCoefficient", old, value);
   }

   public boolean isPeakingCoefficientModified()
   {
      return !this.peakingCoefficient.equals(model.getCpValue().toString());
   }

   @Override
   public void dispose()
   {
      // The superclass's dispose runs before any of the six writes below.
      super.dispose();

      // Reset the model values it rejects
      if (model.setStreamLength(length) != 0)
      {
         model.setStreamLength("");
      }

      if (model.setCentroidLength(centroidLength) != 0)
      {
         model.setCentroidLength("");
      }

      if (model.setWeightedSlope(slope) != 0)
      {
         model.setWeightedSlope("");
      }

      if (model.setPercentUrban(urbanization) != 0)
      {
         model.setPercentUrban("");
      }

      if (model.setPercentSand(sand) != 0)
      {
         model.setPercentSand("");
      }

      if (model.setCp(peakingCoefficient) != 0)
      {
         model.setCp("");
      }
   }

   @Override
   public void refresh()
   {
      super.refresh();
      // From here on, transform changes no longer reach this record.
      listener.detach();
   }

   @Override
   public void setAttribute(String parameter, String value)
   {
      // Names are compared with each SnyderParameter label obtained with false. The Snyder method
      // cannot be set through this method, and any other name throws IllegalArgumentException.
      if (parameter.equals(SnyderParameter.STREAM_LENGTH.getLabel(false)))
      {
         setLength(value);
      }
      else if (parameter.equals(SnyderParameter.CENTROID_LENGTH.getLabel(false)))
      {
         setCentroidLength(value);
      }
      else if (parameter.equals(SnyderParameter.WEIGHTED_SLOPE.getLabel(false)))
      {
         setSlope(value);
      }
      else if (parameter.equals(SnyderParameter.PERCENT_URBAN.getLabel(false)))
      {
         setUrbanization(value);
      }
      else if (parameter.equals(SnyderParameter.PERCENT_SAND.getLabel(false)))
      {
         setSand(value);
      }
      else if (parameter.equals(SnyderParameter.CP.getLabel(false)))
      {
         setPeakingCoefficient(value);
      }
      else
      {
         throw new IllegalArgumentException("Invalid parameter = " + parameter);
      }
   }
}
