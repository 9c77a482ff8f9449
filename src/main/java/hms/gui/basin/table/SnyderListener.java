/*
 * Relays Snyder transform changes to a SnyderModel, turning each ParameterValue into text and
 * calling the owner's matching setter. Stream length maps to length, weighted slope to slope,
 * percent urban to urbanization, percent sand to sand and Cp to peaking coefficient. A method
 * change passes the method's display name.
 */
package hms.gui.basin.table;

import hms.ParameterValue;
import hms.model.basin.transform.SnyderMethod;
import hms.model.basin.transform.SnyderTransform;
import hms.model.basin.transform.SnyderTransformListener;

class SnyderListener extends SnyderTransformListener
{
   final SnyderModel owner;

   SnyderListener(SnyderModel owner, SnyderTransform transform)
   {
      super(transform);
      this.owner = owner;
   }

   @Override
   public void onStreamLengthChanged(ParameterValue value)
   {
      owner.setLength(value.toString());
   }

   @Override
   public void onCentroidLengthChanged(ParameterValue value)
   {
      owner.setCentroidLength(value.toString());
   }

   @Override
   public void onWeightedSlopeChanged(ParameterValue value)
   {
      owner.setSlope(value.toString());
   }

   @Override
   public void onPercentUrbanChanged(ParameterValue value)
   {
      owner.setUrbanization(value.toString());
   }

   @Override
   public void onPercentSandChanged(ParameterValue value)
   {
      owner.setSand(value.toString());
   }

   @Override
   public void onCpChanged(ParameterValue value)
   {
      owner.setPeakingCoefficient(value.toString());
   }

   @Override
   public void onMethodChanged(SnyderMethod value)
   {
      owner.setSnyderMethod(value.getDisplayName());
   }
}
