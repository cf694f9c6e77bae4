/*
 * Models the feature-collection reply of the address search and converts it into a Look4Result.
 * Each feature carries a type, a property_info holding the name and address parts, and a
 * geoetry_info holding a flat coordinate array. toLook4Result walks the features and, for each,
 * takes its type as kind, getFulltext as text, and the averages of its coordinates as latitude and
 * longitude. When the properties give no text, getFulltext falls back to that center written in
 * degrees, minutes and seconds.
 */
package lanmelia.ignrando.APIS.IGN.Models;

import java.util.ArrayList;

/**
 * Résultats de la fonction recherche adresse, version WXS
 */
public class Look4ResultWXS
{
    private String type = "";
    private feature_info[] features = null;

    public String get_Type()
    {
        return type;
    }

    public feature_info[] getFeatures()
    {
        return features;
    }

    public class feature_info
    {
        String type = "";
        property_info properties = null;
        geoetry_info geometry = null;
        private int _custom_drawable = 0;
        private String _custom_text = "";

        public feature_info ()
        {
        }

        /**
         * Builds a custom feature whose text getFulltext returns as is; it has no properties or
         * geometry.
         */
        public feature_info (String returnedtype, String customtext, int customdrawable)
        {
            _custom_drawable = customdrawable;
            _custom_text = customtext;
            type = returnedtype;
        }

        public String getType()
        {
            return type;
        }

        public property_info getProperties()
        {
            return properties;
        }

        public geoetry_info getGeometry()
        {
            return geometry;
        }

        public int get_custom_drawable()
        {
            return _custom_drawable;
        }

        /**
         * Custom features, those with a non-zero icon or a type starting with the custom prefix,
         * return their own text; otherwise the joined property text is used, then the geometry
         * center in degrees, and "---" when there are no properties at all.
         */
        public String getFulltext()
        {
            if ((_custom_drawable!=0) || (type.startsWith(Look4Result.CUSTOM_HEADER)))
                return _custom_text;

            if (properties!=null)
            {
                String fulltext = properties.getFulltext();
                if (((fulltext==null) || (fulltext.length()==0)) && (getGeometry() != null))
                    fulltext = FormatDegrees(getGeometry().getCenterLat(), getGeometry().getCenterLng());
                return fulltext;
            }

            return "---";
        }

        private String FormatDegrees(double lat, double lng)
        {
            return String.format("%s %s", getDegrees(lat, true), getDegrees(lng, false));
        }

        /**
         * Converts a decimal angle to degrees, minutes and seconds with a hemisphere letter. For
         * 2.3522 as a longitude: d=2, the fraction 0.3522 times 60 gives m=21, and the remainder
         * 0.0022 times 3600 gives about 7.92 seconds, printed with three decimals and the E
         * letter. Seconds at or below 0.001 are left out, so 45.5 as a latitude gives 45°30'
         * followed by N.
         */
        private String getDegrees (double degree, boolean isLat)
        {
            double absolute = Math.abs(degree);
            int d = (int)(Math.floor(absolute));
            double reste = (absolute - (double)d);
            int m = (int)(Math.floor(reste * 60.0));
            double s = (reste - ((double)m / 60.0)) * 3600.0;
            int l;
            if (isLat)
            {
                if (degree>0)
                    l=78; //N
                else
                    l=83; //S
            }
            else
            {
                if (degree>0)
                    l=69; //E
                else
                    l=87; //W
            }
            // An angle of exactly zero gets neither hemisphere letter but this separate character
            // instead.
            if (degree==0)
                l=32;
            if (s > 0.001)
                return String.format("%d°%d'%.3f\"%c", d, m, s, (char) l);
            else
                return String.format("%d°%d'%c", d, m, (char) l);
        }
    }

    public class property_info
    {
        private String nyme = "";
        private String city = "";
        private String postalCode = "";
        private String street = "";
        private String nature = "";
        private String importance = "";
        private double _score = -1;
        private double _importance = 0;
        private String _type = "";

        public String getNyme()
        {
            return nyme;
        }

        public String getCity()
        {
            return city;
        }

        public String getPostalCode()
        {
            return postalCode;
        }

        public String getNature()
        {
            return nature;
        }

        public String getImportance()
        {
            return importance;
        }

        public double get_score()
        {
            return _score;
        }

        public double get_importance()
        {
            return _importance;
        }

        public String get_type()
        {
            return _type;
        }

        public String getStreet()
        {
            return street;
        }

        /**
         * Joins the non-empty name, postal code, city and street, in that order, with single
         * spaces; empty or null parts are skipped, so postal code "75001", city "Paris" and street
         * "Rue X" give "75001 Paris Rue X".
         */
        public String getFulltext()
        {
            StringBuilder result = new StringBuilder();

            if ((nyme != null) && (nyme.length() > 0))
            {
                if (result.length()>0)
                    result.append((" "));
                result.append(nyme);
            }

            if ((postalCode != null) && (postalCode.length() > 0))
            {
                if (result.length()>0)
                    result.append((" "));
                result.append(postalCode);
            }

            if ((city != null) && (city.length() > 0))
            {
                if (result.length()>0)
                    result.append((" "));
                result.append(city);
            }

            if ((street != null) && (street.length() > 0))
            {
                if (result.length()>0)
                    result.append((" "));
                result.append(street);
            }

            return result.toString();
        }
    }

    public class geoetry_info
    {
        String type = "";
        double[] coordinates = null;

        public String getType()
        {
            return type;
        }

        public double[] getCoordinates()
        {
            return coordinates;
        }

        /**
         * Coordinates are read as interleaved pairs with longitude first, so odd indices are
         * latitudes; [2.0, 48.0, 4.0, 50.0] gives 49.0 here and 3.0 from getCenterLng. A null or
         * empty array gives 0.0.
         */
        public double getCenterLat()
        {
            if ((coordinates==null) || (coordinates.length==0))
                return 0.0;
            double moy = 0.0;

            for (int i=1;i<coordinates.length;i=i+2)
                 moy+= coordinates[i];

            return moy / (coordinates.length/2);
        }

        public double getCenterLng()
        {
            if ((coordinates==null) || (coordinates.length==0))
                return 0.0;
            double moy = 0.0;

            for (int i=0;i<coordinates.length;i=i+2)
                moy+= coordinates[i];

            return moy / (coordinates.length/2);
        }
    }

    public Look4ResultWXS ()
    {
    }

    /**
     * Needs features and each feature's geometry to be non-null, since both are dereferenced; the
     * four lists grow together, so the Look4Result constructor keeps every feature.
     */
    public Look4Result toLook4Result ()
    {
        ArrayList<String> returnedkind =  new ArrayList<>();
        ArrayList<String> returnedfulltext= new ArrayList<>();
        ArrayList<Double> latitude= new ArrayList<>();
        ArrayList<Double> longitude= new ArrayList<>();

        for (feature_info feature:features)
        {
            returnedkind.add(feature.getType());
            returnedfulltext.add(feature.getFulltext());
            latitude.add(feature.geometry.getCenterLat());
            longitude.add(feature.geometry.getCenterLng());
        }

        return new Look4Result(returnedkind, returnedfulltext, latitude, longitude);
    }
}
