/*
 * Holds a feature collection, a type string plus a list of features, together with an optional
 * click listener. Two derived views convert each feature, in order, to its flattened polygon or
 * averaged point form. The views copy the collection type but build new lists, so adding or
 * removing features afterwards leaves an existing view unchanged.
 */
package lanmelia.ignrando.APIS.IGN.Models.ApiCarto;

import java.util.ArrayList;

import org.maplibre.android.geometry.LatLng;

public class GeoGsonResponse {
    String type;
    ArrayList<Feature> features;
    /**
     * This class only stores and returns the listener; nothing here calls it.
     */
    clickListener listener;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ArrayList<Feature> getFeatures() {
        return features;
    }

    public void setFeatures(ArrayList<Feature> features) {
        this.features = features;
    }

    public clickListener getListener() {
        return listener;
    }

    public void setListener(clickListener listener) {
        this.listener = listener;
    }

    /**
     * Wraps the given list without copying it and leaves the type null, so derived views also
     * carry a null type.
     */
    public static GeoGsonResponse FromFeatures(ArrayList<Feature> features){
        GeoGsonResponse response = new GeoGsonResponse();
        response.setFeatures(features);
        return response;
    }

    public GeoGsonResponsePoly getFeaturesAsPolygons(){
        return new GeoGsonResponsePoly(this);
    }

    public GeoGsonResponsePoint getFeaturesAsCentroids(){
        return new GeoGsonResponsePoint(this);
    }


    public class GeoGsonResponsePoly{
        String type;
        ArrayList<Feature.FeaturePoly> features;

        public ArrayList<Feature.FeaturePoly> getFeatures() {
            return features;
        }

        public void setFeatures(ArrayList<Feature.FeaturePoly> features) {
            this.features = features;
        }

        /**
         * This constructor, like the point view's, needs a non-null feature list; an empty list
         * gives an empty view.
         */
        GeoGsonResponsePoly(GeoGsonResponse response){
            type = response.getType();
            features = new ArrayList<>();
            for(Feature f : response.getFeatures()){
                features.add(f.toFeaturePoly());
            }
        }
    }

    public class GeoGsonResponsePoint{
        String type;
        ArrayList<Feature.FeaturePoint> features;

        public ArrayList<Feature.FeaturePoint> getFeatures() {
            return features;
        }

        public void setFeatures(ArrayList<Feature.FeaturePoint> features) {
            this.features = features;
        }

        GeoGsonResponsePoint(GeoGsonResponse response){
            type = response.getType();
            features = new ArrayList<>();
            for(Feature f : response.getFeatures()){
                features.add(f.toFeaturePoint());
            }
        }
    }

    public interface clickListener{
        /**
         * Called when an element is clicked
         */
        boolean onClick(LatLng position);
    };
}
