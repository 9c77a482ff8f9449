package hms.model.basin;

/**
 * The climate pairs a subbasin hands to its components (Subbasin.addClimatePairs and
 * removeClimatePairs): the canopy, surface, loss, transform and baseflow of a lumped subbasin keep
 * the pairs while they are attached; a gridded or banded subbasin hands them to its transform and
 * baseflow only.
 */
public interface ClimatePairs {
}
