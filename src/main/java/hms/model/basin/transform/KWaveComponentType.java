/*
 * Three constants name the kinds of routing element: plane, collector and channel.
 */
package hms.model.basin.transform;

public enum KWaveComponentType {

    PLANE,
    COLLECTOR,
    CHANNEL
}
