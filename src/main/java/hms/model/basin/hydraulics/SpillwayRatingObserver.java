/*
 * Spillway listener whose empty hook receives the new rating curve name after each change.
 */
package hms.model.basin.hydraulics;

public class SpillwayRatingObserver
extends SpillwayListener {
    public SpillwayRatingObserver(SpillwayRatingCurve spillway) {
        super(spillway);
    }

    public void onRatingCurveChanged(String ratingCurveName) {
    }
}
