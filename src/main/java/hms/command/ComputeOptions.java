/*
 * Holds compute settings that BaseCommand.parseComputeOptions reads from a request's
 * ComputeOptions element; enabled is false when that element is absent.
 */
package hms.command;

import hec.heclib.util.HecTime;

/**
 * Compute options encapsulated in the compute command
 */
public class ComputeOptions
{
  String dssFileName;
  String outputFPart;
  String computeDirectory;
  HecTime lookbackStartTime;
  HecTime forecastStartTime;
  HecTime forecastEndTime;
  String simulationName;
  boolean forceRecompute;
  boolean enabled;
    
  protected ComputeOptions()
  {
  }
}
