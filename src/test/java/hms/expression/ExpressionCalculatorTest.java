/*
 * Builds one basin whose subbasin Sub-1 uses the SCS transform and wraps that transform as a table
 * row shared by the tests. The calculate helper builds a fresh calculator for each expression,
 * directs its result to the row's lag and returns the messages of any PyException events raised
 * during the run. Because the row is shared, a value set in one test stays until another
 * calculation replaces it; the first test relies on a failed calculation leaving the previous lag.
 */
package hms.expression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import hms.Hms;
import hms.gui.basin.table.UnitGraphItem;
import hms.gui.basin2.AttributeSetter;
import hms.model.basin.BasinModel2;
import hms.model.basin.Subbasin;
import hms.model.basin.transform.ScsTransform;
import hms.model.basin.transform.ScsTransformParameter;
import hms.model.basin.transform.TransformMethod;
import hms.model.project.ElementType;

import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The expression calculator of the parameter tables: a Python (Jython) expression is evaluated
 * for each selected row and its value set on the row's parameter; a wrong expression is reported
 * with Python's error message.
 */
class ExpressionCalculatorTest {

    /**
     * The result name is the lag parameter's label, which selects the row value the calculator
     * writes.
     */
    private static final String LAG = ScsTransformParameter.LAG.getLabel(false);

    private static UnitGraphItem row;
    private static BasinModel2 basin;

    @BeforeAll
    static void engine() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display (xvfb-run)");
        System.setProperty("user.home", Files.createTempDirectory("hms-home").toString());
        new Hms(false, true);
        basin = new BasinModel2("Calc");
        final Subbasin subbasin = (Subbasin) basin.createElement("Sub-1", ElementType.SUBBASIN);
        // setTransformMethod returns the new transform, cast to ScsTransform for the row.
        row = new UnitGraphItem((ScsTransform) subbasin.setTransformMethod(TransformMethod.SCS_TRANSFORM));
    }

    @AfterAll
    static void shutdown() {
        Hms.shutdownEngine();
    }

    private static List<String> calculate(String expression) {
        final List<String> errors = new ArrayList<>();
        final ExpressionCalculator calculator = ExpressionCalculator.builder()
                .withBasinManager(basin)
                .withTargets(List.<AttributeSetter>of(row))
                .withConfig(ExpressionConfig.builder().withExpression(expression).withResultName(LAG).build())
                .build();
        // Only PyException events are collected, so an empty list means the expression ran without
        // error.
        calculator.addListener(e -> {
            if (e.getPropertyName().equals("PyException")) {
                errors.add(String.valueOf(e.getNewValue()));
            }
        });
        calculator.calculate();
        return errors;
    }

    @Test
    void expressionGivesTheRowItsValueAndAWrongOneGivesPythonsMessage() {
        // math.sqrt(16) × 15 + 0.5 = 4 × 15 + 0.5 = 60.5, read back as the row's lag text.
        assertTrue(calculate("math.sqrt(16) * 15 + 0.5").isEmpty());
        assertEquals("60.5", row.getLag());

        // The unclosed expression raises one error naming SyntaxError, and the lag set just before
        // stays 60.5.
        final List<String> errors = calculate("math.sqrt(16 *");
        assertEquals(1, errors.size());
        assertTrue(errors.get(0).contains("SyntaxError"), errors.get(0));
        assertEquals("60.5", row.getLag());
    }

    @Test
    void trueDivisionAndNoDataResult() {
        // 7/2 gives 3.5 rather than 3, so division is true division.
        assertTrue(calculate("7/2").isEmpty());
        assertEquals("3.5", row.getLag());
        // A NaN result leaves the lag as empty text and raises no error.
        assertTrue(calculate("float('nan')").isEmpty());
        assertEquals("", row.getLag());
    }

    /**
     * A subbasin's temperature index row of the Parameters menu's snowmelt table: the calculator's results for the melt rate and the
     * cold content ATI decay factors go to those two factors of the subbasin's snow.
     */
    @Test
    void snowmeltRowTakesEachAtiDecayFactorUnderItsOwnName() {
        final hms.model.basin.snow.BandedTemperatureIndexSnow snow = (hms.model.basin.snow.BandedTemperatureIndexSnow)
                ((Subbasin) basin.createElement("Snow-1", ElementType.SUBBASIN)).updateSnowMethod(hms.model.basin.snow.SnowMethod.TEMPERATURE_INDEX);
        final hms.gui.basin.table.SnowMeltEditor snowRow = new hms.gui.basin.table.SnowMeltEditor(snow);
        // Each factor is set by its own calculator run, with the factor's label as result name and
        // its value as the expression.
        for (String[] result : new String[][] {{hms.model.basin.snow.ParameterName.MR_ATI_DECAY_FACTOR.getLabel(false), "0.9"},
                {hms.model.basin.snow.ParameterName.CC_ATI_DECAY_FACTOR.getLabel(false), "0.3"}}) {
            ExpressionCalculator.builder().withBasinManager(basin).withTargets(List.<AttributeSetter>of(snowRow))
                    .withConfig(ExpressionConfig.builder().withExpression(result[1]).withResultName(result[0]).build()).build().calculate();
        }
        // The values are read from the snow method only after the row is disposed.
        snowRow.dispose();
        assertEquals(0.9, snow.getMrAtiDecayFactor().getValue().value(), 1e-9);
        assertEquals(0.3, snow.getCcAtiDecayFactor().getValue().value(), 1e-9);
    }
}
