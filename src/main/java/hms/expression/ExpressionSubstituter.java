/*
 * Replaces bracketed characteristic names in each component's expression with that element's
 * measured value. A token is substituted only when its inner text is a known unit-aware parameter
 * name. Area comes from the element itself; other metrics come from the subbasin or reach
 * morphometry records, converted to the unit the name implies. The supplied map is rewritten in
 * place and returned, and a progress event is fired after each component.
 */
package hms.expression;

import hms.Messages;
import hms.basin.morphometry.ReachModel;
import hms.basin.morphometry.Reach;
import hms.basin.morphometry.Subbasin;
import hms.gui.reach.UnitResolver;
import hms.gui.calc.UnitAwareParameterNames;
import hms.model.basin.BasinElement2;
import hms.model.basin.BasinModel2;
import hms.model.basin.definition.BasinInfo;
import hms.model.project.ElementType;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.measure.Unit;

/**
 * Substitutes characteristic variables with the corresponding values of the basin elements
 */
public class ExpressionSubstituter {

    private static final String areaCharacteristicKey = Messages.getString("AreaCharacteristic");
    private final Map<BasinInfo, String> expressions;
    private final BasinModel2 basinManager;
    private final PropertyChangeSupport support;
    /**
     * These counters feed the progress event and are never reset, so a second call of resolve()
     * keeps counting from their previous values.
     */
    private final AtomicInteger completedCount;
    private final AtomicInteger startedCount;

    ExpressionSubstituter(SubstituterBuilder builder) {
        this.expressions = builder.expressions;
        this.basinManager = builder.basinManager;
        this.support = new PropertyChangeSupport(this);
        this.completedCount = new AtomicInteger();
        this.startedCount = new AtomicInteger();
    }

    /**
     * @return {@link SubstituterBuilder}
     */
    public static SubstituterBuilder builder() {
        return new SubstituterBuilder();
    }

    /**
     * Resolves and substitutes the variables in each Python expression with their corresponding values. The
     * expressions are replaced in the supplied {@link Map}, which is returned.
     *
     * @return {@link Map}
     */
    public Map<BasinInfo, String> resolve() {
        ReachModel morpho = basinManager.getMorphometry();
        UnitResolver unitLookup = UnitResolver.forSystem(morpho.getUnits());
        UnitAwareParameterNames parameterNames = UnitAwareParameterNames.forUnits(morpho.getUnits());
        // These names decide which bracketed tokens are characteristics; any other bracketed text
        // is left unchanged.
        Set<String> units = parameterNames.allParameterNames();
        int total = expressions.size();
        expressions.forEach((component, expression) -> {
            Pattern p = Pattern.compile("\\[(.*?)]");
            Matcher m = p.matcher(expression);
            String x = expression;
            while (m.find()) {
                String unit = m.group(1);
                if (units.contains(unit)) {
                    double replacement;
                    BasinElement2 info = basinManager.getElement(component.getName());
                    // An element the basin model does not know leaves the token in place and moves
                    // on to the next match.
                    if (info == null) {
                        continue;
                    }
                    // Area is taken as stored, without unit conversion, and contains() sends any
                    // name holding the area key down this branch.
                    if (unit.contains(areaCharacteristicKey)) {
                        replacement = info.getArea().getValue().value();
                    } else {
                        Unit targetUnit = unitLookup.getUnit(unit);
                        String param = parameterNames.getParameterName(unit);
                        ElementType componentType = info.getElementType();
                        if (componentType.equals(ElementType.SUBBASIN)) {
                            Subbasin polygon = morpho.getStore().getReach(info.getName());
                            // Without a morphometry record the token stays unreplaced.
                            if (polygon == null) {
                                continue;
                            }
                            replacement = polygon.getMetric(param).convert2(targetUnit);
                        } else if (componentType.equals(ElementType.REACH)) {
                            Reach polygon = morpho.getReachStore().findReach(info.getName());
                            if (polygon == null) {
                                continue;
                            }
                            replacement = polygon.getAttribute(param).convert2(targetUnit);
                        } else {
                            // Any element type other than subbasin or reach aborts the whole
                            // resolve with this exception.
                            throw new IllegalArgumentException("Unsupported component type: " + componentType);
                        }
                    }
                    // Replaces every occurrence of the full bracketed token in the working copy.
                    // The matcher scans the original text, so when it reaches a repeated token
                    // again, that token has already been replaced.
                    x = x.replace(m.group(0), Double.toString(replacement));
                }
            }
            // Progress covers this component's share: with a total of 4, the second component
            // reports from 25 to 50.
            int startProgress = (int) (((float) startedCount.getAndIncrement() / total) * 100);
            int endProgress = (int) (((float) completedCount.incrementAndGet() / total) * 100);
            support.firePropertyChange("progress", startProgress, endProgress);
            // Overwrites the value for an existing key in the caller's map.
            expressions.put(component, x);
        });
        return expressions;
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
