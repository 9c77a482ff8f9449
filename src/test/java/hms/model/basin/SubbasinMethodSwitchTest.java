/*
 * Checks what a subbasin keeps, copies or drops when its loss, transform and baseflow methods
 * change. A single subbasin of an in-memory basin, with no project, is changed step by step. Each
 * assertion depends on the state left by the steps before it, so the order of the calls must stay
 * as it is.
 */
package hms.model.basin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.model.basin.loss.HydrologyEvent;
import hms.model.basin.loss.LossMethod;
import hms.model.basin.loss.ScsLoss2;
import hms.model.basin.recession.BaseflowMethod;
import hms.model.basin.transform.ClarkTransform;
import hms.model.basin.transform.ModClarkTransform;
import hms.model.basin.transform.TransformMethod;
import hms.model.project.ElementType;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The subbasin's rules when its methods change, as the method boxes of the element editor
 * change them: the same method keeps its component, a new transform takes what it can of the
 * old one, only the kinematic wave keeps second planes, and the 2-D diffusion wave swaps the
 * linear reservoir baseflow for its mesh form and back.
 */
class SubbasinMethodSwitchTest {

    /**
     * Runs once before the test; no display means the test is skipped, not failed.
     */
    @BeforeAll
    static void engine() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        // The engine is started, but not kept, because the basin is built directly rather than
        // through a project.
        new Hms(false, true);
    }

    @AfterAll
    static void shutdown() {
        Hms.shutdownEngine();
    }

    @Test
    void methodChangesKeepCopyOrDropTheirComponents() {
        final BasinModel2 basin = new BasinModel2("Switch");
        final Subbasin sub = (Subbasin) basin.createElement("S", ElementType.SUBBASIN);

        final ScsLoss2 scs = (ScsLoss2) sub.setLossMethod(LossMethod.SCS_LOSS);
        scs.setCurveNumber("70");
        // Choosing the method already in use returns the same object, so its curve number of 70 is
        // kept.
        assertSame(scs, sub.setLossMethod(LossMethod.SCS_LOSS));
        assertEquals(70, ((ScsLoss2) sub.getLossRate()).getCurveNumber().value(), 1e-9);

        final ClarkTransform clark = (ClarkTransform) sub.setTransformMethod(TransformMethod.CLARK);
        clark.setTimeOfConcentration("4");
        clark.setStorageCoefficient("6");
        // Moving from Clark to ModClark carries over Tc = 4 and R = 6.
        final ModClarkTransform mod = (ModClarkTransform) sub.setTransformMethod(TransformMethod.MOD_CLARK);
        assertEquals(4, mod.getTimeOfConcentration().value(), 1e-9);
        assertEquals(6, mod.getStorageCoefficient().value(), 1e-9);

        sub.setTransformMethod(TransformMethod.KINEMATIC_WAVE);
        // A second loss is only kept under the kinematic wave; it takes index 2 and the first loss
        // becomes index 1.
        final HydrologyEvent second = sub.setLossMethod2(LossMethod.INITIAL_CONSTANT);
        assertNotNull(second);
        assertEquals(1, sub.getLossRate().getIndex());
        assertEquals(2, second.getIndex());
        // Leaving the kinematic wave drops the second loss (null) and sets the first loss's index
        // back to 0.
        sub.setTransformMethod(TransformMethod.SCS_TRANSFORM);
        assertNull(sub.getLossRate2());
        assertEquals(0, sub.getLossRate().getIndex());

        sub.setBaseflowMethod(BaseflowMethod.LINEAR_RESERVOIR);
        // The 2-D diffusion wave replaces the linear reservoir with its mesh interflow form; going
        // back to Clark restores LINEAR_RESERVOIR.
        sub.setTransformMethod(TransformMethod.TWO_D_DIFFUSION_WAVE);
        assertEquals(BaseflowMethod.MESH_LINEAR_RESERVOIR_INTERFLOW, sub.getBaseflowMethod());
        sub.setTransformMethod(TransformMethod.CLARK);
        assertEquals(BaseflowMethod.LINEAR_RESERVOIR, sub.getBaseflowMethod());
    }
}
