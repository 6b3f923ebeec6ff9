/*
 * Converts map annotations to and from plain coordinate lists and computes polygon geometry.
 * toPoints projects each coordinate with Web Mercator through coordinateToPoint, then fits the
 * whole shape into a small square canvas with adjustPolygonOrigin. regionArea gives a polygon's
 * area in acres. The canvas size comes from the screen density at construction, and
 * ConversionMethods supplies the unit conversions.
 */
package org.valtebex.saspro.util;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.valtebex.saspro.model.MapAnnotation;

public class MapMethods {
    Context mContext;
    private GoogleMap map;
    MapView mapView;
    ConversionMethods conversionMethods;
    Double canvasSize;
    /**
     * Extra offset added to both axes of every adjusted point, on top of the centering padding.
     */
    Double canvasPadding = 2.;

    public MapMethods(Context context) {
        this.mContext = context;
        this.mapView = new MapView(this.mContext);
        conversionMethods = new ConversionMethods(this.mContext);
        Resources resources = mContext.getResources();
        final float scale = resources.getDisplayMetrics().density;
        // Canvas edge in pixels, 26 density-independent units; for example, 52 at density 2.0.
        canvasSize = scale * 26.0;
    }

    public ArrayList<LatLng> mapAnnotationsToCoordinates(ArrayList<MapAnnotation> annotations) {
        ArrayList<LatLng> coordinates = new ArrayList<>();
        for (int j = 0; j < annotations.size(); j++) {
            coordinates.add(annotations.get(j).getCoordinate());
        }
        return coordinates;
    }

    /**
     * Each inner list is read as [longitude, latitude], so index 1 becomes the LatLng latitude;
     * titles are left empty.
     */
    public ArrayList<MapAnnotation> arrayToMapAnnotations(ArrayList<ArrayList<Double>> points, String type) {
        ArrayList<MapAnnotation> annotations = new ArrayList<>();
        for (int j = 0; j < points.size(); j++) {
            ArrayList<Double> obj = points.get(j);
            MapAnnotation annotation;
            if (type.equals("Point")) annotation = new MapAnnotation(new LatLng(obj.get(1), obj.get(0)), "", "");
            else annotation = new MapAnnotation(new LatLng(obj.get(1), obj.get(0)), "", "");
            annotations.add(annotation);
        }

        return annotations;
    }

    /**
     * Inverse of arrayToMapAnnotations: writes each coordinate as [longitude, latitude].
     */
    public ArrayList<ArrayList<Double>> mapAnnotationsToArray(ArrayList<MapAnnotation> annotations) {
        ArrayList<ArrayList<Double>> coordinates = new ArrayList<>();
        for (int j = 0; j < annotations.size(); j++) {
            MapAnnotation annotation = annotations.get(j);
            ArrayList<Double> coordinate = new ArrayList<>();
            coordinate.add(annotation.getCoordinate().longitude);
            coordinate.add(annotation.getCoordinate().latitude);
            coordinates.add(coordinate);
        }
        return coordinates;
    }

    /**
     * Projects every annotation and then rescales the whole set, so each output position depends
     * on all points together.
     */
    public ArrayList<ArrayList<Double>> toPoints(ArrayList<MapAnnotation> annotations) {
        ArrayList<ArrayList<Double>> points = new ArrayList<>();
        for (int i = 0; i < annotations.size(); i++) {
            MapAnnotation ann = annotations.get(i);
            points.add(coordinateToPoint(ann.getCoordinate()));
        }

        ArrayList<ArrayList<Double>> adjustedPoints = adjustPolygonOrigin(points);

        return adjustedPoints;
    }

    /**
     * Returns [y, x] on a canvasSize square: x comes linearly from longitude, and y comes from the
     * Mercator latitude, growing downward. With canvasSize 52, longitude 0 gives x = 180 * 52 /
     * 360 = 26, and latitude 0 gives mercN = ln(tan(pi/4)) = 0, so y = 26, the canvas center.
     */
    public ArrayList<Double> coordinateToPoint(LatLng coordinate) {
        Double point1 = (coordinate.longitude + 180) * (canvasSize / 360);
        Double latRad = (coordinate.latitude * Math.PI / 180);
        Double mercN = Math.log(Math.tan((Math.PI / 4) + (latRad / 2)));
        Double point0 = (canvasSize / 2) - (canvasSize * mercN / (2 * Math.PI));
        ArrayList<Double> point = new ArrayList<>();
        point.add(point0);
        point.add(point1);

        return point;
    }

    /**
     * Finds each axis's min and max, scales so the larger extent fills canvasSize, centers the
     * smaller axis with padding, then shifts by canvasPadding. With canvasSize 52 and extents 10
     * and 5, scale is 5.2, padding0 is 0 and padding1 is (52 - 26) / 2 = 13, so a point at both
     * minima maps to (2, 15). It needs at least one point and a non-zero extent; otherwise the
     * bounds stay null or the scale is infinite.
     */
    public ArrayList<ArrayList<Double>> adjustPolygonOrigin(ArrayList<ArrayList<Double>> points) {

        Double[] tempMin = {null, null};
        Double[] tempMax = {null, null};
        ArrayList<ArrayList<Double>> auxPoints;

        for (int i = 0; i < points.size(); i++) {
            ArrayList<Double> point = points.get(i);
            if (tempMin[0] == null) {
                tempMin[0] = point.get(0);
                tempMax[0] = point.get(0);
            } else {
                if (point.get(0) < tempMin[0]) {
                    tempMin[0] = point.get(0);
                }
                if (point.get(0) > tempMax[0]) {
                    tempMax[0] = point.get(0);
                }
            }
        }

        for (int j = 0; j < points.size(); j++) {
            ArrayList<Double> point = points.get(j);
            if (tempMin[1] == null) {
                tempMin[1] = point.get(1);
                tempMax[1] = point.get(1);
            } else {
                if (point.get(1) < tempMin[1]) {
                    tempMin[1] = point.get(1);
                }
                if (point.get(1) > tempMax[1]) {
                    tempMax[1] = point.get(1);
                }
            }
        }

        Double polygonSize = Math.max(tempMax[0] - tempMin[0], tempMax[1] - tempMin[1]);
        Double scale = (double) (canvasSize / polygonSize);
        Double padding0 = (canvasSize - ((tempMax[0] - tempMin[0]) * scale)) / 2;
        Double padding1 = (canvasSize - ((tempMax[1] - tempMin[1]) * scale)) / 2;

        auxPoints = new ArrayList<>();

        for (int i = 0; i < points.size(); i++) {
            ArrayList<Double> point = points.get(i);
            Double x1 = point.get(0) - tempMin[0];
            Double x2 = point.get(1) - tempMin[1];
            ArrayList<Double> points1 = new ArrayList<>();
            points1.add((x1 * scale) + padding0 + canvasPadding);
            points1.add((x2 * scale) + padding1 + canvasPadding);
            auxPoints.add(points1);
        }

        return auxPoints;
    }

    /**
     * For each edge from the previous vertex to the current one, adds the longitude change in
     * radians times (2 + sine of both latitudes). It then multiplies by R squared over 2 to get
     * square meters on a sphere of equatorial radius. Vertex 0 pairs with the last vertex, closing
     * the ring; a repeated closing vertex only adds a zero-length edge.
     */
    public Double regionArea(ArrayList<LatLng> coordinates) {

        Double area = 0.;
        Double R = 6378137.; //earth's equatorial radius in meters

        for (int i = 0; i < coordinates.size(); i++) {

            LatLng p1;
            if (i > 0) {
                p1 = new LatLng(coordinates.get(i - 1).latitude, coordinates.get(i - 1).longitude);
            } else {
                p1 = new LatLng(coordinates.get(coordinates.size() - 1).latitude, coordinates.get(coordinates.size() - 1).longitude);
            }
            LatLng p2 = new LatLng(coordinates.get(i).latitude, coordinates.get(i).longitude);
            area = area + (Math.toRadians(p2.longitude - p1.longitude) * (2 + Math.sin(Math.toRadians(p1.latitude)) + Math.sin(Math.toRadians(p2.latitude))));
        }
        // The sign follows the vertices' winding order, so the final return takes the absolute
        // value of the acre figure.
        Double result = -(area * R * R / 2); // squared meters
        Double areaHec = conversionMethods.squaredMetersToHectare(result);
        Double areaAc = conversionMethods.hectareToAcre(areaHec);

        return Math.max(areaAc, -areaAc);
    }
}
