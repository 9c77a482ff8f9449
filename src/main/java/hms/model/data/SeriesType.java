/*
 * Describes a series as a SeriesKind plus a StatisticType state and a display text. New instances
 * start UNMODIFIED. create, and the of, forKind, fromKind and ofKind methods that reach it, use
 * the kind's display string as text and return null for UNKNOWN. createWithText keeps any
 * non-empty text, falls back to the display string otherwise, and accepts UNKNOWN. equals and
 * hashCode both read kind, state and text, and setState and setText can change the last two later.
 */
package hms.model.data;

public final class SeriesType {
    private SeriesKind type;
    private StatisticType state;
    private String text;

    private SeriesType(SeriesKind inType, String inText) {
        this.type = inType;
        this.state = StatisticType.UNMODIFIED;
        this.text = inText;
    }

    /**
     * Copies kind, state and text, so the copy equals other until either of them is changed.
     */
    public SeriesType(SeriesType other) {
        this.type = other.type;
        this.state = other.state;
        this.text = other.text;
    }

    public static SeriesType create(SeriesKind inKind) {
        SeriesType ret = new SeriesType(inKind, inKind.getDisplayString());
        if (ret.getType().equals(SeriesKind.UNKNOWN)) {
            ret = null;
        }

        return ret;
    }

    public static SeriesType of(SeriesKind inKind) {
        return create(inKind);
    }

    public static SeriesType forKind(SeriesKind inKind) {
        return create(inKind);
    }

    public static SeriesType fromKind(SeriesKind inKind) {
        return forKind(inKind);
    }

    public static SeriesType ofKind(SeriesKind inKind) {
        return create(inKind);
    }

    public static SeriesType createWithText(SeriesKind inKind, String inText) {
        SeriesType ret;
        if (inText != null && inText.length() >= 1) {
            ret = new SeriesType(inKind, inText);
        } else {
            ret = new SeriesType(inKind, inKind.getDisplayString());
        }

        return ret;
    }

    public SeriesKind getType() {
        return this.type;
    }

    public SeriesKind getKind() {
        return this.type;
    }

    public StatisticType getState() {
        return this.state;
    }

    public void setState(StatisticType inState) {
        this.state = inState;
    }

    public void setStatistic(StatisticType inState) {
        setState(inState);
    }

    public void setStatisticType(StatisticType inState) {
        setState(inState);
    }

    public StatisticType getStatisticType() {
        return getState();
    }

    public String getText() {
        return this.text;
    }

    /** The kind's name followed by the text when the text tells variants of the kind apart. */
    public String getFullName() {
        if (text == null || text.isEmpty() || text.equals(type.getDisplayString())) {
            return type.toString();
        }
        return type.toString() + " " + text;
    }

    public void setText(String otherValue) {
        this.text = otherValue;
    }

    @Override
    public boolean equals(Object otherObject) {
        if (otherObject == null) {
            return false;
        } else if (otherObject instanceof SeriesType) {
            SeriesType other = (SeriesType) otherObject;
            // Kinds and states are compared by identity and texts with compareTo, so texts that
            // differ only in case are not equal.
            if (this.type == other.type && this.state == other.state && this.text.compareTo(other.getText()) == 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int hash = 17;
        hash = 31 * hash + this.getType().hashCode();
        hash = 31 * hash + this.getState().hashCode();
        hash = 31 * hash + this.getText().hashCode();
        return hash;
    }

    /**
     * Gives only the text, not the kind; getFullName includes the kind.
     */
    @Override
    public String toString() {
        return this.getText();
    }
}
