package hms.geo;

import java.util.concurrent.locks.ReentrantLock;

public class DistanceCalculator {
	
    private static ReentrantLock lock = new ReentrantLock();

    /**
     * 
     * @param lat1 latitude 1 in radians
     * @param lon1 longitude 1 in radians
     * @param lat2 latitude 2 in radians
     * @param lon2 longitude 2 in radians
     * @return distance in kilometers
     */
    public static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        lock.lock();
        try {
            double temp;
            double theta1;
            double theta2;
            double distance = 0;
            // Points within 1e-10 radian on both axes return 0 at once, so acos never sees a value
            // rounded just past 1.
            if (Math.abs(lat1 - lat2) < 1e-10 && Math.abs(lon1 - lon2) < 1e-10) {
                return distance;
            }
            theta1 = Math.PI / 2 - lat1;
            theta2 = Math.PI / 2 - lat2;
            temp = Math.cos(theta1) * Math.cos(theta2) + Math.sin(theta1)
                    * Math.sin(theta2) * Math.cos(lon2 - lon1);
            // Spherical law of cosines with a 6370 km radius. For example, a quarter turn of
            // longitude along the equator gives about 10006 km.
            distance = 6370 * Math.acos(temp);
            return distance;
        } finally {
            lock.unlock(); 
        }

    }

}
