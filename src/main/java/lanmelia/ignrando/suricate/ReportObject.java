/*
 * Carries one field report, filled through setters. getMap flattens it into the form fields that
 * Service.sendReport posts. Service fills check, os, version and id_origin itself just before
 * flattening, so callers set only the user, position, text, photos, activity and problem codes.
 */
package lanmelia.ignrando.suricate;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ReportObject {

    String id_origin;
    String id_user;
    double lat;
    double lng;
    String report;
    String photos[];
    String activity;
    int nature_prb;
    /**
     * Sent under the form key "ampleur_prb", not under its field name.
     */
    int scope_prb;
    String check;
    String os;
    String version;


    public static ReportObject lastObject;


    public String getId_origin() {
        return id_origin;
    }

    public void setId_origin(String id_origin) {
        this.id_origin = id_origin;
    }

    public String getId_user() {
        return id_user;
    }

    public void setId_user(String id_user) {
        this.id_user = id_user;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getReport() {
        return report;
    }

    public void setReport(String report) {
        this.report = report;
    }

    public String[] getPhotos() {
        return photos;
    }

    public void setPhotos(String[] photos) {
        this.photos = photos;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public int getNature_prb() {
        return nature_prb;
    }

    public void setNature_prb(int nature_prb) {
        this.nature_prb = nature_prb;
    }

    public int getScope_prb() {
        return scope_prb;
    }

    public void setScope_prb(int scope_prb) {
        this.scope_prb = scope_prb;
    }

    public String getCheck() {
        return check;
    }

    public void setCheck(String check) {
        this.check = check;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * The map keys are the server's form names, and several differ from the field names: activite,
     * ampleur_prb and long.
     */
    public Map<String, String> getMap() {

        Locale l = Locale.US;
        Map<String, String> map = new HashMap<String, String>();
        map.put("id_origin" , this.id_origin);
        map.put("id_user"   , this.id_user);
        map.put("report"    , this.report);

        // A null photo array adds no photo keys. Only the first three slots are read, and empty
        // strings are skipped, so {"a","","c"} yields photo1 and photo3 with no photo2.
        if ((this.photos!=null)) {
            if ((this.photos.length>0) && (this.photos[0].length() > 0)) {
                map.put("photo1", this.photos[0]);
            }
            if ((this.photos.length>1) && (this.photos[1].length() > 0)) {
                map.put("photo2", this.photos[1]);
            }
            if ((this.photos.length>2) && (this.photos[2].length() > 0)) {
                map.put("photo3", this.photos[2]);
            }
        }

        // String.valueOf turns a null field into the text "null" rather than leaving the key out.
        // The first three entries above are put as-is and can hold null.
        map.put("activite" , String.valueOf(this.activity));
        map.put("nature_prb", String.valueOf(this.nature_prb));
        map.put("ampleur_prb", String.valueOf(this.scope_prb));
        map.put("check" , String.valueOf(this.check));
        map.put("os" , String.valueOf(this.os));
        map.put("version" , String.valueOf(this.version));
        // Locale.US forces a "." decimal separator whatever the device locale, and %.6f rounds to
        // six places, e.g. 45.1234567 becomes "45.123457".
        map.put("lat", String.format(l, "%.6f", this.lat));
        map.put("long", String.format(l, "%.6f", this.lng));
        return map;
    }
}
