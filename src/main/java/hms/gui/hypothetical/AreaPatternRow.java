/*
 * Holds one editable area and pattern-name pair for the area pattern table, seeded from a source
 * pattern or left blank. Edits stay in the row's own fields and fire property changes. Change
 * flags compare these fields with values re-read from the source, and toPattern builds a new
 * AreaPattern from them.
 */
package hms.gui.hypothetical;

import hms.ParameterValue;
import hms.gui.basin2.ElementView;
import hms.model.basin.definition.BasinInfo;
import hms.model.data.ProjectDataRegistry;
import hms.model.met.gridded.AreaPattern;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Objects;
import java.util.logging.Logger;

/**
 * A row of the {@link AreaPatternTable}: an area paired with a pattern name, backed by an optional {@link AreaPattern}.
 */
class AreaPatternRow implements ElementView {
    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport( this);
    /**
     * Null for blank rows; in that case both fields start as empty strings, and the change checks
     * compare against empty strings.
     */
    private final AreaPattern sourcePattern;
    private String patternName;
    private String area;
    private static final Logger logger = Logger.getLogger( AreaPatternRow.class.getName());

    private AreaPatternRow( AreaPattern sourcePattern) { this.sourcePattern = sourcePattern; patternName = readPatternName(); area = readArea(); }

    static AreaPatternRow create( AreaPattern sourcePattern) { return new AreaPatternRow( sourcePattern); }

    static AreaPatternRow createEmpty() { return new AreaPatternRow( null); }

    /**
     * The old value is passed as null, so PropertyChangeSupport fires on every call, even when the
     * text did not change.
     */
    void setArea( String newValue) { area = newValue; changeSupport.firePropertyChange( "area", null, newValue); }

    void setPatternName( String newValue) { patternName = newValue; changeSupport.firePropertyChange( "pattern name", null, patternName); }

    /**
     * Parses the area text using the project's decimal separator mode and pairs it with the
     * current name. A blank row still yields a pattern; AreaPatternTableModel.getPatterns later
     * filters it with isValid.
     */
    AreaPattern toPattern() { var areaParam = new ParameterValue(); var model = ProjectDataRegistry.getSettings(); var separator = model.getDecimalSeparatorMode(); areaParam.setValue( area, separator); return new AreaPattern( areaParam, patternName); }

    /**
     * Logs a warning and returns null; the table reads rows through getArea and getPatternName.
     */
    @Override
    public String getName() { logger.warning( () -> "This method should not be used in the area pattern table framework"); return null; }

    @Override
    public BasinInfo getId() { return null; }

    String getPatternName() { return patternName; }

    private String readPatternName() { return sourcePattern == null ? "" : sourcePattern.getPatternName(); }

    private String readArea() { return sourcePattern == null ? "" : sourcePattern.getArea().toString(); }

    String getArea() { return area; }

    /**
     * Empty only when both fields are null or blank. For example, area " " with name "" is empty,
     * while area "5" with a blank name is not.
     */
    boolean isEmpty() { return ( area == null || area.isBlank()) && ( patternName == null || patternName.isBlank()); }

    /**
     * Compares against the source value read afresh, so typing back the original text clears the
     * flag.
     */
    boolean isPatternChanged() { return ! Objects.equals( readPatternName(), patternName); }

    boolean isAreaChanged() { return ! Objects.equals( readArea(), area); }

    @Override
    public void removePropertyChangeListener( PropertyChangeListener l) { changeSupport.removePropertyChangeListener( l); }

    @Override
    public void addPropertyChangeListener( PropertyChangeListener l) { changeSupport.addPropertyChangeListener( l); }

    @Override
    public void dispose() { logger.warning( () -> "This method should not be used to save values in the area pattern table framework"); }
}
