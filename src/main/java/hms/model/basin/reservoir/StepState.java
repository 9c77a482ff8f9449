/*
 * Mutable per-step values that RuleBasedRelease.updateRouting fills and then passes to solve and
 * applyLimits.
 */
package hms.model.basin.reservoir;

class StepState {

    double minutes;

    double storage;

    double stage;

    double averageStage;

    double targetFlow;

    double currentFlow;

    double slope;

    boolean adjustable;

    double lowerBound;

    double upperBound;

    double mainFlow;

    double auxiliaryFlow;

}
