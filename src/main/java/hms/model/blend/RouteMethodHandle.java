/*
 * Handle InitialReachOutflow keeps for its bound route, disposed on rebinding or release.
 */
package hms.model.blend;

import hms.model.basin.routing.Route;

interface RouteMethodHandle {
    Route getRouteMethod();
    void dispose();
}
