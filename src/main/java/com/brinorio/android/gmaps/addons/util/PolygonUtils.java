/*
 * Computes the centroid of a polygon from its vertex ring using the shoelace formula, with
 * latitude as y and longitude as x on a flat plane. The ring closes from the last vertex back to
 * the first, and the result is the area-weighted mean of the triangle centroids.
 */
package com.brinorio.android.gmaps.addons.util;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;

import java.util.List;

/**
 * A collection of out-of-the-box utilites that "just work".
 *
 */
public class PolygonUtils
{

    public static LatLng getCentroid(Polygon polygon) {
        List<LatLng> points = polygon.getPoints();
        double area2 = 0;
        double y = 0;
        double x = 0;

        // Two or fewer vertices enclose no area, so no centroid is returned.
        if (points.size() <= 2) {
            return null;
        }

        int i;
        for (i = 0; i < points.size() - 1; i++) {
            // Each term is the cross product of consecutive vertices, twice the signed area of the
            // triangle they form with the origin.
            double a = points.get(i).latitude * points.get(i + 1).longitude - points.get(i + 1).latitude * points.get(i).longitude;
            area2 += a;
            y+= (points.get(i).latitude + points.get(i + 1).latitude) * a;
            x+= (points.get(i).longitude + points.get(i + 1).longitude) * a;
        }
        // After the loop i is the last index, so this closing edge joins the last vertex back to
        // the first.
        double a = points.get(i).latitude * points.get(0).longitude - points.get(0).latitude * points.get(i).longitude;
        y+= (points.get(i).latitude + points.get(0).latitude) * a;
        x+= (points.get(i).longitude + points.get(0).longitude) * a;
        area2 += a;
        // Dividing by 3 times twice the area cancels the sign, so winding direction does not
        // matter. For the square (0,0),(0,2),(2,2),(2,0): area2 is -8, y and x are -24, and the
        // result is (1,1).
        return new LatLng(y / (3 * area2), x / (3 * area2));

    }
}
