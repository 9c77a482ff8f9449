package hms.model.basin.hydraulics;

import hms.ParameterValue;

/**
 * Observer of an oblavia conduit. Registers with the conduit when created; detach leaves it.
 * The handlers do nothing by default, so subclasses override only the changes they need.
 */
public class ConduitListener extends StructureObserver {

   public ConduitListener(OblaviaConduit structure) {
      super(structure);
   }

   /** Hands the shape change on to oblaviaShapeChanged. */
   public void shapeChanged(OblaviaShape shape) {
      oblaviaShapeChanged(shape);
   }

   public void oblaviaShapeChanged(OblaviaShape shape) {
   }

   public void solutionControlChanged(OblaviaControlType solution) {
   }

   public void bottomDepthChanged(ParameterValue value) {
   }

   public void bottomManningsNChanged(ParameterValue value) {
   }

   public void chartNumberChanged(ParameterValue value) {
   }

   public void diameterChanged(ParameterValue value) {
   }

   public void entranceLossCoeffChanged(ParameterValue value) {
   }

   public void exitLossCoeffChanged(ParameterValue value) {
   }

   public void fillDepthChanged(ParameterValue value) {
   }

   public void inletInvertElevChanged(ParameterValue value) {
   }

   public void lengthChanged(ParameterValue value) {
   }

   public void manningsNChanged(ParameterValue value) {
   }

   public void numberBarrelsChanged(ParameterValue value) {
   }

   public void outletInvertElevChanged(ParameterValue value) {
   }

   public void riseChanged(ParameterValue value) {
   }

   public void scaleNumberChanged(ParameterValue value) {
   }

   public void spanChanged(ParameterValue value) {
   }
}
