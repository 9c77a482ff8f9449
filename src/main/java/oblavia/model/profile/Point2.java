/*
 * Mutable x,y coordinate tied to the ProfileGenerator that created it.
 */
package oblavia.model.profile;

class Point2 {
    double x, y;
    final ProfileGenerator owner;
    Point2(ProfileGenerator owner) { this.owner = owner; }
}
