/*
 * Preallocated point array with a separate count of used slots; every slot gets a fresh Point2 up
 * front.
 */
package oblavia.model.profile;

class PointList {
    int count;
    Point2[] points;
    final ProfileGenerator owner;
    PointList(ProfileGenerator owner, int n) {
        this.owner = owner;
        count = n;
        points = new Point2[n];
        for (int i = 0; i < n; i++) {
            points[i] = new Point2(owner);
        }
    }
}
