/*
 * Converts WGS84 latitude and longitude into the formats listed by CoordinatesType and back:
 * decimal, degree-minute and degree-minute-second strings built by hand, UTM and MGRS grids, and
 * projected systems such as web mercator and the two Lambert grids. Callers pass the format as an
 * integer id, which CoordinatesType.getValue maps to an enum constant. Projected conversions go
 * through proj4j; the reference systems and transforms it builds are kept in static maps keyed by
 * name and parameter string, so all instances share them and each is built only once. proj4j works
 * in x, y order, so longitude is always passed before latitude.
 */
package lanmelia.ignrando.mapbox;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

import lanmelia.ignrando.R;

public class CoordsTransform {


    /**
     * Returns two strings: latitude first for the degree formats, easting then northing for the
     * projected ones; for UTM the zone and band prefix the easting.
     */
    public String[] Transform(double lat, double lng, int coordFormat){
        String[] coords = null;
        switch (CoordinatesType.getValue(coordFormat))
        {
            case DD:     coords = DDD(lat, lng);                                            break;
            case DMM:     coords = DMM(lat, lng);                                            break;
            case DMS:     coords = DMS(lat, lng);                                            break;
            case  UTM:     coords = UTM(lat, lng);                                            break;
            case  WEB:     coords = UTMConvert(lat, lng,"epsg:3857");                    break;
            case  LAMBERT93:     coords = UTMConvert(lat, lng,"epsg:2154");                    break;
            case  LAMBERTII:     coords = UTMConvert(lat, lng,"epsg:27572");                   break;
            case  MGRS:     coords = MGRS(lat, lng);                                            break;
        }
        return coords;
    }
    /**
     * Numeric counterpart of Transform: degree formats and MGRS return raw {lng, lat}, UTM adds
     * the zone as a third element, and projected systems return {x, y}.
     */
    public double[] TransformVal(double lat, double lng, int coordFormat){
        double[] coords = null;
        switch (CoordinatesType.getValue(coordFormat))
        {
            case DD:     return new double[]{lng, lat};
            case DMM:     return new double[]{lng, lat};
            case DMS:     return new double[]{lng, lat};
            case  UTM:     return UTMVal(lat, lng);
            case  WEB:     return UTMConvertVal(lat, lng,"epsg:3857");
            case  LAMBERT93:     return UTMConvertVal(lat, lng,"epsg:2154");
            case  LAMBERTII:     return UTMConvertVal(lat, lng,"epsg:27572");
            case  MGRS:     return new double[]{lng, lat};
        }
        return coords;
    }
    /**
     * Inverse of TransformVal: degree formats and MGRS hand x and y back unchanged, so x is
     * expected to hold longitude; UTM needs the zone in UTMbase. Projected results come back as
     * {lng, lat, z} and UTM may return null.
     */
    public double[] RevTransform(int coordFormat, double x, double y, int UTMbase){
        double[] coords = null;
        switch (CoordinatesType.getValue(coordFormat))
        {
            case DD:     return new double[]{x, y};
            case DMM:     return new double[]{x, y};
            case DMS:     return new double[]{x, y};
            case  UTM:     return UTMRev(x, y, UTMbase);
            case  WEB:     return UTMConvertRev(x, y,"epsg:3857");
            case  LAMBERT93:     return UTMConvertRev(x, y,"epsg:2154");
            case  MGRS:     return new double[]{x, y};
            case  LAMBERTII:     return UTMConvertRev(x, y,"epsg:27572");
        }
        return coords;
    }

    /**
     * Formats one value in short form for the three degree formats and returns an empty string for
     * every other type.
     */
    public  String formatLL(CoordinatesType type, double lat, boolean isLat){
        switch (type){
            case DD:      return formatDDD(lat, isLat, false);
            case DMM:      return formatDMM(lat, isLat, false);
            case DMS:      return formatDMS(lat, isLat, false);
        }
        return "";
    }

    /**
     * Example: 48.858 gives "48.86" with two decimals or "48.85800" with five; the sign stays in
     * the number.
     */
    private String formatDDD(double lat, boolean isLat, boolean decimals){
        if(decimals)
            return String.format(Locale.US, "%.5f", lat);
        else
            return String.format(Locale.US, "%.2f", lat);
    }
    /**
     * Both values get five decimals with a minus sign for south or west, e.g. {"48.85800",
     * "2.35000"}.
     */
    public String[] DDD(double lat, double lng){
        return  new String[]{formatDDD(lat, true, true), formatDDD(lng, false, true)};
    }

    /**
     * Takes degrees and minutes already split; the hemisphere is N or E only when both are zero or
     * positive. Without decimals the minutes are truncated, not rounded.
     */
    public String formatDMM(double degrees, double minutes, boolean isLat, boolean decimals){
        String hemisphere;
        if(degrees >= 0 && minutes >= 0){
            if(isLat)
                hemisphere = "N";
            else
                hemisphere = "E";
        } else{
            if(isLat)
                hemisphere = "S";
            else
                hemisphere = "W";
        }
        if(decimals)
            return String.format(Locale.US, "%d°%.4f'%s", (int)Math.abs(degrees), Math.abs(minutes), hemisphere);
        else
            return String.format(Locale.US, "%d°%d'%s", (int)Math.abs(degrees), (int)Math.abs(minutes), hemisphere);
    }
    /**
     * Splits the absolute value into whole degrees and decimal minutes. Example: longitude -1.75
     * gives degrees 1, minutes 45.0 and "1°45.0000'W". Zero falls into the else branch and gets S
     * or W.
     */
    private String formatDMM(double lat, boolean isLat, boolean decimals){
        double absLat = Math.abs(lat);
        int degrees = (int)Math.floor(absLat);
        double mins = (absLat - degrees) *60;

        String hemisphere;
        if(lat > 0){
            if(isLat)
                hemisphere = "N";
            else
                hemisphere = "E";
        } else{
            if(isLat)
                hemisphere = "S";
            else
                hemisphere = "W";
        }
        if(decimals)
            return String.format(Locale.US, "%d°%.4f'%s", degrees, mins, hemisphere);
        else
            return String.format(Locale.US, "%d°%d'%s", degrees, (int)mins, hemisphere);
    }
    public String[] DMM(double lat, double lng){
        return new String[]{formatDMM(lat, true, true), formatDMM(lng, false, true).toString()};
    }

    // Returns {sign (0 = positive, 1 = negative or zero), degrees, minutes}
    public double[] getDMMFromDouble(double lat){
        // Example: -3.25 gives {1, 3, 15.0}.
        int sign = (lat > 0) ? 0 : 1;
        lat = Math.abs(lat);
        double degrees = (int)Math.floor(lat);
        double mins =  (lat - degrees) *60;
        return new double[]{sign, degrees, mins };
    }
    // Returns {sign (0 = positive, 1 = negative or zero), degrees, minutes, seconds}
    public double[] getDMSFromDouble(double lat){
        // Minutes are truncated to a whole number and the remainder becomes seconds: 45.5125 gives
        // {0, 45, 30, 45.0} up to floating error.
        int sign = (lat > 0) ? 0 : 1;
        lat = Math.abs(lat);
        double degrees = (int)Math.floor(lat);
        lat =  (lat - degrees);
        double mins = (int)( lat * 60);
        double secs = (lat - (mins / 60)) * 3600;
        return new double[]{sign, degrees, mins, secs };
    }

    private String formatDMS(double lat, boolean isLat, boolean decimals) {
        double absLat = Math.abs(lat);
        int degrees = (int)Math.floor(absLat);
        double fraction =  (absLat - degrees);
        int mins = (int)Math.floor( fraction * 60);
        if(!decimals)
            mins = (int)( fraction * 60);
        // Seconds come from what the whole minutes leave: 45.5125 has fraction 0.5125, minutes 30,
        // seconds (0.5125 - 0.5) * 3600 = 45, printed as 45°30'45.00"N. Without decimals the
        // seconds are dropped.
        double secs = (fraction - (mins / 60.0)) * 3600;
        String hemisphere;
        if(lat > 0){
            if(isLat)
                hemisphere = "N";
            else
                hemisphere = "E";
        } else{
            if(isLat)
                hemisphere = "S";
            else
                hemisphere = "W";
        }
        if(decimals)
            return String.format(Locale.US, "%d°%d'%.2f\"%s", degrees, mins, secs, hemisphere);
        else
            return String.format(Locale.US, "%d°%d'%s", degrees, mins, hemisphere);
    }
    public String[] DMS(double lat, double lng){
        return new String[]{formatDMS(lat,true, true), formatDMS(lng, false, true)};
    }
    // UTM latitude band letter, 8 degree bands starting at 80°S
    public String UTMGridZone(double lat) {
        // The cast truncates before the integer division. Example: 48.85 gives (int)128.85 = 128,
        // 128 / 8 = 16, index 17, band U. Index 21 also maps to X, and any index outside 1 to 21
        // gives Z.
        int index = (int)(Math.floor((int)(lat + 80)/8) + 1);
        switch (index) {
            case 1:  return "C";
            case 2:  return "D";
            case 3:  return "E";
            case 4:  return "F";
            case 5:  return "G";
            case 6:  return "H";
            case 7:  return "J";
            case 8:  return "K";
            case 9:  return "L";
            case 10: return "M";
            case 11: return "N";
            case 12: return "P";
            case 13: return "Q";
            case 14: return "R";
            case 15: return "S";
            case 16: return "T";
            case 17: return "U";
            case 18: return "V";
            case 19: return "W";
            case 20: return "X";
            case 21: return "X";
            default: return "Z";
        }
    }
    public String[] UTM(double lat, double lng) {
        // Zone is the 6-degree longitude strip counted from 180°W: longitude 2.35 gives
        // floor(182.35 / 6) = 30, plus 1 = zone 31.
        int zone = ((int)(Math.floor((180 + lng)  / 6.0) + 1.0));

        String zoneletter = UTMGridZone(lat);

        // Southern latitudes add +south so northings stay positive below the equator; the flag
        // also makes a separate cache key.
        String sSud = "";
        if(lat < 0)
            sSud = "+south";
        String reference = String.format(Locale.US, "+proj=utm +zone=%d %s +ellps=GRS80 +towgs84=0,0,0,0,0,0,0 +units=m +no_defs", zone, sSud);

        CoordinateTransform tr = getTransform("epsg:4326", "", "UTM", reference);
       ProjCoordinate coord = new ProjCoordinate(); // UTM result
        tr.transform(new ProjCoordinate(lng, lat), coord);
        lng = coord.x;
        lat = coord.y;
        // Easting and northing are rounded to whole metres and the zone is zero-padded to two
        // digits, so zone 31 band U yields a first string starting "31U ".
        return new String[]{String.format(Locale.US, "%02d%s %.0f", zone, zoneletter, lng),
                String.format(Locale.US, "%.0f", lat)};
    }
    public double[] UTMVal(double lat, double lng) {
        int zone = ((int)(Math.floor((180 + lng)/6) + 1));

        String sSud = "";
        if(lat < 0)
            sSud = "+south";
        String reference = String.format(Locale.US, "+proj=utm +zone=%d %s +ellps=GRS80 +towgs84=0,0,0,0,0,0,0 +units=m +no_defs", zone, sSud);

        CoordinateTransform tr = getTransform("epsg:4326", "", "UTM", reference);
        ProjCoordinate coordProj = new ProjCoordinate(); // UTM result
        tr.transform(new ProjCoordinate(lng, lat), coordProj);
        // Returns {easting, northing, zone}, with the zone carried as a double in the third slot.
        return new double[]{coordProj.x, coordProj.y, zone};
    }
    public double[] UTMRev  (double x, double y, int zone) {
        String reference = String.format(Locale.US, "+proj=utm +zone=%d +ellps=GRS80 +towgs84=0,0,0,0,0,0,0 +units=m +no_defs", zone);

        CoordinateTransform tr = getTransform("UTM", reference, "epsg:4326", "");
        ProjCoordinate coord = new ProjCoordinate();
        // A failed transform yields null instead of an exception, so callers must check the
        // result.
        try {
            tr.transform(new ProjCoordinate(x, y), coord);
            return new double[]{coord.x, coord.y, coord.z};
        } catch (Exception e){
            return null;
        }
    }

    /**
     * Shared by all instances: refSystems maps name plus "+" plus parameters to a built system,
     * transformCache maps the four-part source and target key to a transform. Entries are never
     * removed.
     */
    static CRSFactory crsFactory = new CRSFactory();
    static HashMap<String, CoordinateReferenceSystem> refSystems = new HashMap<>();
    static HashMap<String, CoordinateTransform> transformCache = new HashMap<>();
    private String[] UTMConvert(double lat, double lng, String to){
        CoordinateTransform tr = getTransform("epsg:4326", "", to, "");
        ProjCoordinate coord = new ProjCoordinate();
        tr.transform(new ProjCoordinate(lng, lat), coord);
        // Unlike UTM, these strings use the device locale; values are rounded to whole metres.
        return new String[]{
                String.format(Locale.getDefault(), "%.0f", coord.x),
                String.format(Locale.getDefault(), "%.0f", coord.y)
        };
    }
    private double[] UTMConvertVal(double lat, double lng, String to){
        CoordinateTransform tr = getTransform("epsg:4326", "", to, "");
        ProjCoordinate coord = new ProjCoordinate();
        tr.transform(new ProjCoordinate(lng, lat), coord);
        return new double[]{coord.x, coord.y};
    }
    private static CoordinateReferenceSystem getSystem(String name, String reference){
        // The key joins name and parameters, so one name with different parameters, such as each
        // UTM zone, gets its own entry.
        String keyid = name + "+" + reference;
        CoordinateReferenceSystem system;
        if(refSystems.containsKey(keyid))
            system = refSystems.get(keyid);
        else {
            // An empty reference means a named system such as epsg:4326 looked up by proj4j;
            // otherwise the parameters define a custom system under that name.
            if (reference.length() == 0)
                system = crsFactory.createFromName(name);
            else
                system = crsFactory.createFromParameters(name, reference);
            refSystems.put(keyid, system);
        }
        return system;
    }
    private static CoordinateTransform getTransform(String from, String FromReference, String to, String ToReference){
        // Both references are part of the key because every UTM zone shares the name "UTM" and
        // differs only in its parameter string.
        String transformId = from + "+" + FromReference + "+" + to + "+" + ToReference;
        CoordinateTransform transform;
        if(transformCache.containsKey(transformId))
            transform = transformCache.get(transformId);
        else{
            CoordinateReferenceSystem systemFrom = getSystem(from, FromReference);
            CoordinateReferenceSystem systemTo = getSystem(to, ToReference);

            CoordinateTransformFactory ctFactory = new CoordinateTransformFactory();
            transform = ctFactory.createTransform(systemFrom, systemTo);
            transformCache.put(transformId, transform);
        }
        return transform;
    }
    public double[] UTMConvertRev(double x, double y, String to){
        // Reverse of UTMConvert: projected x and y go back to WGS84 as {lng, lat, z}. Unlike
        // UTMRev, transform failures are not caught here.
        CoordinateTransform tr = getTransform(to, "", "epsg:4326", "");
        ProjCoordinate coord = new ProjCoordinate();
        tr.transform(new ProjCoordinate(x, y), coord);
        return new double[]{
                coord.x ,
                coord.y,
                coord.z
        };
    }

    private String[] MGRS(double  lat, double lng){
        // Creates a new MGRS instance on each call and returns its result as is.
        MGRS mgrs = new MGRS();
        return mgrs.FromLatLng(lat, lng);
    }

    /**
     * Each constant pairs a display string resource with the integer id taken by the transform
     * methods; ids run from 0 to 7 with no gaps.
     */
    public enum CoordinatesType {
        DD (R.string.coord_type_dd,0),
        DMM (R.string.coord_type_dmm,1),
        DMS (R.string.coord_type_dms,2),
        WEB (R.string.coord_type_web,3),
        UTM (R.string.coord_type_utm,4),
        MGRS (R.string.coord_type_mgrs,5),
        LAMBERT93 (R.string.coord_type_lamb93,6),
        LAMBERTII (R.string.coord_type_lambii,7);

        private final int stringId;
        private final int intValue;

        CoordinatesType(int s, int intValue) {
            stringId = s;
            this.intValue = intValue;
        }

        public int getStringId() {
            return stringId;
        }
        public int getIntValue(){ return intValue; }

        /**
         * Linear search by id; an unknown id such as 8 or -1 falls back to DD, so the switches
         * above always receive a constant.
         */
        public static CoordinatesType getValue(int intValue){
            for(CoordinatesType v : values()){
                if(v.getIntValue() == intValue)
                    return v;
            }
            return DD;
        }
        /**
         * Returns one past the largest id, which is 8 with the current constants.
         */
        public static int getMaxID(){
            int res = CoordinatesType.DD.getIntValue();
            for(CoordinatesType v : values()){
                if(v.getIntValue() > res)
                    res = v.getIntValue();
            }
            return res + 1;
        }

        /**
         * Labels come out in declaration order, which matches id order, so index i of the array is
         * the label for id i.
         */
        public static String[] getStrings(Context context){
            ArrayList<String> res = new ArrayList<>();
            for(CoordinatesType v : values()){
                res.add(context.getString(v.getStringId()));
            }
            return res.toArray(new String[0]);
        }
    }


}
