/*
 * A met listener bound to a shortwave method, adding no behavior of its own.
 */
package hms.model.met.radiation.shortwave;

import hms.model.met.MetListener;

public class ShortwaveComponent2 extends MetListener {

    public ShortwaveComponent2 (final ShortwaveRadiationMethod method) {super(method);}
}
