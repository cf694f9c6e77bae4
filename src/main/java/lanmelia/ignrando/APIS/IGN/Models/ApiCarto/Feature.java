/*
 * Models one map feature whose geometry is nested coordinate lists (polygons, then rings, then
 * points, then an x,y pair), with catalogue properties attached, and derives display and lookup
 * values from it. Name, image address and shop link come from the properties. The bounding box
 * comes from the properties when set, otherwise from a scan of every point, and contains() tests a
 * position against it. getComplimentaryFeature puts a whole-world rectangle before the polygons,
 * and the inner FeaturePoly and FeaturePoint types re-express the same feature as one flattened
 * polygon or as a single averaged point. Derived features share the same properties object, and
 * the polygon forms reuse the existing coordinate lists instead of copying them.
 */
package lanmelia.ignrando.APIS.IGN.Models.ApiCarto;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Locale;

import org.maplibre.android.geometry.LatLng;

public class Feature {
    String type;
    String id;
    /**
     * Coordinates nest four deep: a list of polygons, each a list of rings, each a list of points,
     * each a list whose first value is x (compared with longitude in contains) and whose second is
     * y (latitude).
     */
    Geometry geometry;
    String geometry_name;
    Properties properties;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }



    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public String getGeometry_name() {
        return geometry_name;
    }

    public void setGeometry_name(String geometry_name) {
        this.geometry_name = geometry_name;
    }

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }

    /**
     * Falls back to an empty string only when there are no properties; a present Properties
     * object's name is returned as it is.
     */
    public String getName() {
        if (properties != null)
            return properties.getName();
        else
            return "";
    }

    /**
     * Puts the parts of a compound name on separate lines, so "Foo - Bar" becomes "Foo" and "Bar"
     * on two lines; a dash without a space on each side is left alone.
     */
    public String getNameNoDash() {
        return getName().replace(" - ", "\n");
    }
    /**
     * Keeps only the file name after the last slash of the front image and appends it to a fixed
     * catalogue image path, so "a/b/x.jpg" yields that path plus "x.jpg". With no slash, or with
     * no properties, the result is an empty string. The front image must be non-null whenever
     * properties exist.
     */
    public String getImageUrl(){
        String url = "";
        if (properties != null) {
            String fullUrl = properties.getFront_image();
            int i = fullUrl.lastIndexOf('/');
            if (i > -1)
                url = "https://boutique.ign.fr/media/catalog/product/9/7/" + fullUrl.substring(i + 1);
        }

        return url;
    }

    /**
     * Builds a shop link from a fixed prefix, a slug of name, EAN code and edition number, and
     * ".html". The EAN, name and edition must be non-null whenever properties exist, because their
     * lengths are read.
     */
    public String getUrl(){
        if (properties != null){
            String ean = properties.getCode_ean();
            // Turning " - " into "-" first keeps the later space replacement from producing three
            // hyphens in a row.
            String name = properties.getName().replace(" - ","-");
            String edition = properties.getEdition_number();
            String url = "https://tracking.publicidees.com/clic.php?partid=63615&progid=4923&adfactory_type=12&url=https%3A%2F%2Fboutique.ign.fr%2Fcartes-de-randonnees-";
            if (name.length() > 0) {
                // NFKD splits an accented letter into a base letter plus a combining mark, and
                // \p{M} removes the marks. For example, "Val d'Isère - Tignes" becomes "Val
                // d'Isère-Tignes" and then "val-d-isere-tignes".
                url += Normalizer
                        .normalize(name, Normalizer.Form.NFKD)
                        .replaceAll("\\p{M}", "")
                        .replace(" ", "-")
                        .replace("'", "-")
                        .toLowerCase(Locale.US);;
            }
            // Each non-empty part adds a hyphen before itself, so with EAN "123" and edition "2"
            // the example above ends in "val-d-isere-tignes-123-2.html".
            if (ean.length() > 0) {
                url += "-" + ean;
            }
            if (edition.length() > 0)
                url += "-" + edition;

            return url + ".html";
        }
        return "";
    }


    /**
     * Returns the bounding box as [minX, minY, maxX, maxY]. A box stored in the properties wins
     * and is returned as the same list; otherwise every point of every ring is scanned. Properties
     * and geometry must be non-null.
     */
    public ArrayList<Double> getBbox(){
        ArrayList<Double> retVal = getProperties().getBbox();
        if (retVal != null)
            return retVal;

        // Four zeros are the result whenever no box can be computed, and contains() then matches
        // nothing because its tests are strict.
        retVal = new ArrayList<>();
        retVal.add(0.0);
        retVal.add(0.0);
        retVal.add(0.0);
        retVal.add(0.0);

        // The sentinels lie outside any longitude or latitude, so the first usable point replaces
        // all four.
        Double minX = 1000.0, maxX = -1000.0;
        Double minY = 1000.0, maxY = -1000.0;

        ArrayList<ArrayList<ArrayList<ArrayList<Double>>>> allPoly = getGeometry().getCoordinates();

        if (allPoly == null || allPoly.isEmpty()){
            return retVal;
        }

        // A single empty polygon anywhere stops the scan and yields the zero box, even when
        // earlier polygons had points.
        for(ArrayList<ArrayList<ArrayList<Double>>> poly:allPoly) {
            if (!poly.isEmpty()) {
                for (ArrayList<ArrayList<Double>> poly2 : poly) {
                    for (ArrayList<Double> lst : poly2) {

                        // Points with fewer than two values are skipped; any values after the
                        // second are ignored.
                        if (lst.size() < 2) continue;

                        if (lst.get(0) < minX) minX = lst.get(0);

                        if (lst.get(0) > maxX) maxX = lst.get(0);

                        if (lst.get(1) < minY) minY = lst.get(1);

                        if (lst.get(1) > maxY) maxY = lst.get(1);

                    }
                }
            }
            else{
                return retVal;
            }
        }
        // Any counted point moves every sentinel into range, so a sentinel still out of range
        // means no usable point was found. For example, points (2, 45) and (3, 46) give [2.0,
        // 45.0, 3.0, 46.0].
        if (minX > 500 || minY > 500 || maxX < -500 || maxY < - 500) return retVal;
        retVal.clear();
        retVal.add(minX);
        retVal.add(minY);
        retVal.add(maxX);
        retVal.add(maxY);
        return retVal;
    }

    /**
     * Tests whether the position lies strictly inside the box: latitude against indices 1 and 3,
     * and longitude against 0 and 2. A point on an edge counts as outside. With box [2, 45, 3,
     * 46], latitude 45.5 and longitude 2.5 is inside, but latitude 45 is not.
     */
    public boolean contains(LatLng position){
        ArrayList<Double> bbox = getBbox();
        if (position.getLatitude() < bbox.get(3) &&
            position.getLatitude() > bbox.get(1) &&
            position.getLongitude() < bbox.get(2) &&
            position.getLongitude() > bbox.get(0))
            return true;
        return false;
    }

    /**
     * Returns a new feature with the same id, type, geometry name and properties object. Its
     * geometry keeps the original type, and its coordinates are a world-spanning rectangle
     * followed by this feature's own polygons. Those polygon lists are added by reference, so
     * later edits to them show through. The geometry and its coordinates must be non-null.
     */
    public Feature getComplimentaryFeature(){
        Feature   retVal = new Feature();
        retVal.setProperties(getProperties());
        retVal.setId(getId());
        retVal.setType(getType());
        retVal.setGeometry_name(getGeometry_name());

        Geometry geometry = new Geometry();

        ArrayList<ArrayList<ArrayList<ArrayList<Double>>>> allPoly = getGeometry().getCoordinates();
        ArrayList<ArrayList<ArrayList<ArrayList<Double>>>> newCoordinates = new ArrayList<>();
        geometry.setType(getGeometry().getType());

        ArrayList<ArrayList<ArrayList<Double>>> firstPoly = new ArrayList<>();
        ArrayList<ArrayList<Double>> firstPolyCoord = new ArrayList<>();
        Double XLeft = -180.0,XRight = 180.0;
        Double YTop = 90.0,YBottom = -90.0;
        // Ten values form five x,y corners that run from top-left to top-right, bottom-right and
        // bottom-left, and the fifth corner repeats the first to close the ring.
        Double[] coord = new Double[] { XLeft,YTop,XRight,YTop, XRight,YBottom,XLeft,YBottom, XLeft,YTop};

        for(int i = 0;i < 10; i += 2){
            ArrayList<Double> coordXY = new ArrayList<>();
            coordXY.add(coord[ i ]);
            coordXY.add(coord[i + 1]);
            firstPolyCoord.add(coordXY);
        }

        firstPoly.add(firstPolyCoord);

        newCoordinates.add(firstPoly);
        newCoordinates.addAll(allPoly);
        geometry.setCoordinates(newCoordinates);
        retVal.setGeometry(geometry);
        return retVal;
    }


    /**
     * These package-visible conversions are used by GeoGsonResponse to build its polygon and
     * centroid views.
     */
    FeaturePoly toFeaturePoly(){
        return new FeaturePoly(this);
    }
    FeaturePoint toFeaturePoint(){ return new FeaturePoint(this); }


    /**
     * Centroid form of a feature. Because it is an inner class, each instance keeps a link to the
     * Feature that created it.
     */
    public class FeaturePoint{
        String type;
        String id;
        GeometryPoint geometry;
        String geometry_name;
        Properties properties;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }


        public String getGeometry_name() {
            return geometry_name;
        }

        public void setGeometry_name(String geometry_name) {
            this.geometry_name = geometry_name;
        }

        public Properties getProperties() {
            return properties;
        }

        public void setProperties(Properties properties) {
            this.properties = properties;
        }

        public GeometryPoint getGeometry() {
            return geometry;
        }

        public void setGeometry(GeometryPoint geometry) {
            this.geometry = geometry;
        }

        /**
         * Copies the plain fields, shares the properties object, and replaces the geometry with
         * its averaged point. The source geometry must be non-null.
         */
        public FeaturePoint(Feature f){
            id = f.id;
            type = f.type;
            properties = f.properties;
            geometry_name = f.getGeometry_name();
            geometry = new GeometryPoint(f.geometry);
        }

        public class GeometryPoint {
            /**
             * The type is fixed to "Point", whatever the source geometry's type is.
             */
            String type = "Point";
            ArrayList<Double> coordinates;
            // Centroid: average of all two-value coordinates
            GeometryPoint(Geometry geometry){
                double XTotal = 0.0,YTotal = 0.0;
                int count = 0;
                coordinates = new ArrayList<>();
                // Only points with exactly two values are counted; points with three or more
                // values are skipped entirely rather than truncated.
                ArrayList<ArrayList<ArrayList<ArrayList<Double>>>> pc = geometry.getCoordinates();

                for(ArrayList<ArrayList<ArrayList<Double>>> ppc1 : pc) {
                    for(ArrayList<ArrayList<Double>> ppc : ppc1){
                        for(ArrayList<Double> interValue : ppc) {
                            if (interValue.size() == 2){
                                XTotal += (double) interValue.get(0);
                                YTotal += (double) interValue.get(1);
                                count +=1;
                            }
                        }
                    }
                }

                // With no counted point, count is zero and both values come out NaN. A closed ring
                // repeats its first point, which is therefore counted twice: the ring
                // (0,0),(2,0),(2,2),(0,2),(0,0) gives x = 4 / 5 = 0.8.
                coordinates.add(XTotal / count);
                coordinates.add(YTotal / count);
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public ArrayList<Double> getCoordinates() {
                return coordinates;
            }

            public void setCoordinates(ArrayList<Double> coordinates) {
                this.coordinates = coordinates;
            }
        }
    }


    /**
     * Single-polygon form of a feature, built the same way as FeaturePoint but keeping every ring.
     */
    public class FeaturePoly{
        String type;
        String id;
        GeometryPoly geometry;
        String geometry_name;
        Properties properties;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }


        public String getGeometry_name() {
            return geometry_name;
        }

        public void setGeometry_name(String geometry_name) {
            this.geometry_name = geometry_name;
        }

        public Properties getProperties() {
            return properties;
        }

        public void setProperties(Properties properties) {
            this.properties = properties;
        }

        public GeometryPoly getGeometry() {
            return geometry;
        }

        public void setGeometry(GeometryPoly geometry) {
            this.geometry = geometry;
        }

        public FeaturePoly(Feature f){
            id = f.id;
            type = f.type;
            properties = f.properties;
            geometry_name = f.getGeometry_name();
            geometry = new GeometryPoly(f.geometry);
        }

        public class GeometryPoly{
            /**
             * The type is fixed to "Polygon" even when the source held several polygons.
             */
            String type = "Polygon";
            ArrayList<ArrayList<ArrayList<Double>>> coordinates = new ArrayList<>();
            // Flattens the multipolygon rings into a single polygon
            GeometryPoly(Geometry geometry){
                // Rings are appended polygon by polygon, in order, and are the same list objects
                // as in the source, not copies.
                for(ArrayList<ArrayList<ArrayList<Double>>> ppc : geometry.getCoordinates()) {
                    coordinates.addAll(ppc);
                }
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public ArrayList<ArrayList<ArrayList<Double>>> getCoordinates() {
                return coordinates;
            }

            public void setCoordinates(ArrayList<ArrayList<ArrayList<Double>>> coordinates) {
                this.coordinates = coordinates;
            }
        }
    }
}
