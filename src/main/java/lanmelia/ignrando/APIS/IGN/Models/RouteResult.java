/*
 * Holds a routing response: a status that defaults to "undefined", a message, and distances and
 * durations both as text and as numbers. It also holds bounds, a WKT geometry with its simplified
 * form, and an array of RouteLeg entries, each split into RouteLegStep entries. All of it is
 * exposed through getters only, with no setters. getPoints turns the full WKT LINESTRING into a
 * list of MapLibre LatLng points for drawing.
 */
package lanmelia.ignrando.APIS.IGN.Models;

import java.util.ArrayList;

import org.maplibre.android.geometry.LatLng;

public class RouteResult {
    private String message = null;
    private String status = "undefined";
    private String distance = "";
    private String duration = "";
    private double distanceMeters = 0;
    private double durationSeconds = 0;
    private String bounds = "";
    private String geometryWkt = "";
    private String simplifiedWkt = "";
    private RouteLeg[] legs = null;

    public String getMessage() {
        return message;
    }

    public String getStatus() {
        return status;
    }

    public String getDistance() {
        return distance;
    }

    public String getDuration() {
        return duration;
    }

    public double getDistanceMeters() {
        return distanceMeters;
    }

    public double getDurationSeconds() {
        return durationSeconds;
    }

    public String getBounds() {
        return bounds;
    }

    public String getGeometryWkt() {
        return geometryWkt;
    }

    public String getSimplifiedWkt() {
        return simplifiedWkt;
    }

    public RouteLeg[] getLegs() {
        return legs;
    }

    /**
     * Non-static inner class, like RouteLegStep below: an instance can only exist tied to an
     * enclosing RouteResult.
     */
    public class RouteLeg {
        private String distance = "";
        private String duration = "";
        private double distanceMeters = 0;
        private double durationSeconds = 0;
        private RouteLegStep[] steps;

        public String getDistance() {
            return distance;
        }

        public String getDuration() {
            return duration;
        }

        public double getDistanceMeters() {
            return distanceMeters;
        }

        public double getDurationSeconds() {
            return durationSeconds;
        }

        public RouteLegStep[] getSteps() {
            return steps;
        }
    }
    public class RouteLegStep {
        private String distance = "";
        private String duration = "";
        private double distanceMeters = 0;
        private double durationSeconds = 0;
        private String name = "";

        public String getDistance() {
            return distance;
        }

        public String getDuration() {
            return duration;
        }

        public double getDistanceMeters() {
            return distanceMeters;
        }

        public double getDurationSeconds() {
            return durationSeconds;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Parses geometryWkt, which must not be null, as "LINESTRING (lng lat, lng lat, ...)". Trace:
     * "LINESTRING (2.35 48.85, 2.36 48.86)" loses its prefix and ")" to give "2.35 48.85, 2.36
     * 48.86", is split on commas, and yields LatLng(48.85, 2.35) then LatLng(48.86, 2.36).
     */
    public ArrayList<LatLng> getPoints()
    {
        String s = getGeometryWkt();
        // Only this exact prefix, with one space before "(", is stripped; any other spelling
        // leaves text in front of the first pair, so that pair fails to parse and is dropped.
        s = s.replace("LINESTRING (", "");
        s = s.replace(")", "");
        String[] as = s.split(",");
        int n = as.length;
        ArrayList<LatLng> latLngs = new ArrayList<>();
        for(int i=0; i<n; i++) {
            if (as[i].compareTo("-LINESTRING EMPTY-") != 0) {
                // Splits on single whitespace characters, so each pair needs exactly one separator
                // between its numbers; a third value, if present, is ignored.
                String[] str = as[i].trim().split("\\s");
                try {
                    // WKT lists longitude first, while LatLng takes latitude first, hence the
                    // swap.
                    double lng = Double.parseDouble(str[0]);
                    double lat = Double.parseDouble(str[1]);
                    latLngs.add(new LatLng(lat, lng));
                }
                catch (Exception _e){}
            }
        }
        return latLngs;
    }
}
