/*
 * Checks, without a simulation run, that a subbasin with linear-reservoir baseflow on the 2-D
 * diffusion wave transform totals its cells' recharge and discharge for one step. Each cell is a
 * dynamic proxy of BasinQuantities. The test drives the baseflow state by hand: clear, finish, add
 * each cell's sums, then apply the step.
 */
package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.model.TimeStep;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.recession.BaseflowState;
import hms.model.basin.recession.BasinContext;
import hms.model.basin.transform.TransformMethod;
import hms.model.project.ElementType;

import java.awt.GraphicsEnvironment;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.LocalDateTime;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The mesh interflow of a subbasin on the 2-D diffusion wave sums its cells' recharge and
 * discharge each step (FlowTotals), through the accumulator the cell runner starts and the mesh
 * transform feeds (BasinParameters: finishAccumulator, addStepSums per cell, applyFlow).
 */
class MeshInterflowTotalsTest {

    /**
     * Skipped, not failed, without a display; user.home moves to a temporary directory before the
     * engine starts, so the engine's home files land there.
     */
    @BeforeAll
    static void engine() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
    }

    @AfterAll
    static void shutdown() {
        Hms.shutdownEngine();
    }

    /** A cell of the recharge and discharge given (the marker: no discharge). */
    private static BasinQuantities cell(double recharge, double discharge) {
        // Only the two getters answer with the given values; every other method returning double
        // gives 0.0 and any other method gives null.
        return (BasinQuantities) Proxy.newProxyInstance(BasinQuantities.class.getClassLoader(),
                new Class<?>[] {BasinQuantities.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getRecharge": return recharge;
                        case "getDischarge": return discharge;
                        default: return method.getReturnType() == double.class ? 0.0 : null;
                    }
                });
    }

    @Test
    void meshInterflowSumsItsCellsRechargeAndDischarge() {
        final BasinModel2 basin = new BasinModel2("Mesh");
        final Subbasin sub = (Subbasin) basin.createElement("S", ElementType.SUBBASIN);
        sub.setBaseflowMethod(BaseflowMethod.LINEAR_RESERVOIR);
        sub.setTransformMethod(TransformMethod.TWO_D_DIFFUSION_WAVE);
        // The same baseflow object serves as BasinContext for its time window and result series,
        // and below as BaseflowState for the accumulator.
        final BasinContext interflow = (BasinContext) sub.getBaseflow();
        final LocalDateTime start = LocalDateTime.of(2020, 1, 1, 0, 0);
        interflow.setTimeWindow(start, start.plusHours(2), 60);
        final TimeStep step = TimeStep.of(start, 60);

        final BaseflowState state = interflow;
        state.clearAccumulator();
        state.finishAccumulator();
        state.addStepSums(cell(1, 0.5));
        // The second cell's discharge is the no-discharge marker. Its recharge of 3 still counts,
        // giving 1 + 3 = 4, while the discharge total stays at the first cell's 0.5.
        state.addStepSums(cell(3, -3.4028234663852886E38));
        state.applyFlow(step);
        assertEquals(4, interflow.getRechargeSeries().getValueAfter(step), 1e-9);
        assertEquals(0.5, interflow.getDischargeSeries().getValueAfter(step), 1e-9);
    }
}
