package hms.expression;

import hms.gui.basin2.AttributeSetter;
import hms.model.data.ProjectDataRegistry;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import org.python.core.PyException;
import org.python.util.PythonInterpreter;

/**
 * Evaluates a Python expression and stores the result as an attribute of the target
 */
public class PythonEvaluator {

    private String expression;
    private final AttributeSetter target;
    private final String resultName;
    private final PropertyChangeSupport support;

    PythonEvaluator(PythonEvaluatorBuilder builder) {
        this.expression = builder.expression;
        this.resultName = builder.resultName;
        this.target = builder.target;
        this.support = new PropertyChangeSupport(this);
    }

    /**
     * 
     * @return {@link PythonEvaluatorBuilder}
     */
    public static PythonEvaluatorBuilder builder() {
        return new PythonEvaluatorBuilder();
    }

    /**
     * Evaluates the expression and sets the result as an attribute named resultName on the target
     * {@link AttributeSetter}. A NaN result is stored as an empty string.
     */
    public void evaluate() {
        try (PythonInterpreter interpreter = new PythonInterpreter()) {
            // True division is imported first, so 7/2 gives 3.5 and not 3 on the Jython
            // interpreter.
            interpreter.exec("from __future__ import division");
            interpreter.exec("import math");
            // Reassigns the field, so calling evaluate() twice on one instance prefixes "x = " a
            // second time and the expression becomes "x = x = ...".
            expression = "x = " + expression;
            try {
                interpreter.exec(expression);
            } catch (PyException ex) {
                // A failed exec is only reported to listeners; no result is read.
                support.firePropertyChange("PyException", null, ex.getMessage());
                return;
            }
            double x;
            try {
                x = interpreter.get("x").asDouble();
            } catch (PyException ex) {
                support.firePropertyChange("PyException", null, ex.getMessage());
                return;
            }
            // NaN reaches this point when ExpressionEvaluator substitutes float('nan') for a cell
            // or zone with no data.
            if (Double.isNaN(x)) {
                target.setAttribute(resultName, "");
            } else {
                int sigDigits = ProjectDataRegistry.getSettings().getSignificantDigits();
                BigDecimal bd = new BigDecimal(x);
                MathContext mc = new MathContext(sigDigits);
                // Rounds to the project's significant digits before formatting; with 3 digits,
                // 1234.567 becomes 1230 and 0.0123456 becomes 0.0123.
                bd = bd.round(mc);
                x = bd.doubleValue();
                // At most five decimals are kept after the significant-digit rounding, so
                // 0.000001234 prints as "0".
                DecimalFormat f = new DecimalFormat("0.#####");
                f.setRoundingMode(RoundingMode.HALF_UP);
                String result = f.format(x);
                target.setAttribute(resultName, result);
            }
        }
    }

    /**
     * The listener that will receive property change events
     * 
     * @param listener {@link PropertyChangeListener}
     */
    public void addListener(PropertyChangeListener listener) {
        this.support.addPropertyChangeListener(listener);
    }
}
