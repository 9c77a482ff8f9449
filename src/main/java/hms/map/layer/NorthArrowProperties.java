/*
 * Holds the north-arrow orientation on top of the shared legend drawing properties, defaulting to
 * true north, with a copy constructor that copies both levels.
 */
package hms.map.layer;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class NorthArrowProperties extends LegendDrawProperties {

    /**
     * With field access, JAXB reads and writes this field under the element name
     * northArrowOrientation directly, bypassing setNorthArrow's check.
     */
    @XmlElement(name = "northArrowOrientation")
    private NorthArrowType northArrow;

    public NorthArrowProperties() {
        northArrow = NorthArrowType.TRUE_NORTH;
    }

    public NorthArrowProperties(NorthArrowProperties northArrowProperties) {
        super(northArrowProperties);
        northArrow = northArrowProperties.northArrow;
    }

    public NorthArrowType getNorthArrow() {
        return northArrow;
    }

    /**
     * NorthArrowType has just these two constants, so null is the only value rejected here.
     */
    public void setNorthArrow(NorthArrowType northArrow) {
        if (northArrow == NorthArrowType.TRUE_NORTH ||
                northArrow == NorthArrowType.MAGNETIC_NORTH) {
            this.northArrow = northArrow;
        } else {
            throw new IllegalArgumentException("Invalid North Arrow Type : " + northArrow);
        }
    }
}
