/*
 * Holds address search results, each a Result with a kind, full text, address parts, x/y
 * coordinates and an optional icon id. Results come either from parsed replies or from the two
 * list constructors, which build entries one by one from parallel lists. Kinds starting with
 * CUSTOM_HEADER mark entries made inside the app rather than returned by the search, and
 * getCountry and getOldcity blank them out. When city or zipcode is missing, getCity and
 * getZipcode fill it by parsing the last comma-separated part of the full text.
 */
package lanmelia.ignrando.APIS.IGN.Models;

import java.util.ArrayList;

import org.maplibre.android.geometry.LatLng;

/**
 * Résultat de la fonction recherche adresse
 */
public class Look4Result
{
    private String status = "";
    private Result[] results = null;

    /**
     * Prefix shared by every custom kind below; checks use startsWith on it, so any kind beginning
     * with it counts as custom.
     */
    public final static String CUSTOM_HEADER = "_CUSTOM";
    public final static String CUSTOM_CLEAR_HISTORY = CUSTOM_HEADER + "_CLEAR_HISTORY";
    public final static String CUSTOM_NO_RESULTS = CUSTOM_HEADER + "_NO_RESULTS";
    public final static String CUSTOM_GPS_LOCATION = CUSTOM_HEADER + "_GPS_LOCATION";
    public final static String CUSTOM_MAP_EXTENT = CUSTOM_HEADER + "_MAP_EXTENT";
    public final static String CUSTOM_MAP_RECENT = CUSTOM_HEADER + "_MAP_RECENT";

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public Result[] getResults()
    {
        return results;
    }

    public void setResults(Result[] results)
    {
        this.results = results;
    }

    public static class Result
    {
        String kind;
        String fulltext;
        String country;
        String city;
        String oldcity;
        String zipcode;
        Boolean metropole;
        Integer classification;
        double x;
        double y;
        /**
         * Icon id passed by the custom-entry constructor; stays 0 for other results.
         */
        private int drawable = 0;


        public double getX()
        {
            return x;
        }

        public void setX(double x)
        {
            this.x = x;
        }

        public double getY()
        {
            return y;
        }

        public void setY(double y)
        {
            this.y = y;
        }

        /**
         * Expects kind to be set, since startsWith is called on it; custom entries report an empty
         * country.
         */
        public String getCountry()
        {
            if (kind.startsWith(CUSTOM_HEADER))
                return "";
            else
                return country;
        }

        public void setCountry(String country)
        {
            this.country = country;
        }

        /**
         * Prefers the stored city; otherwise takes the second space-separated word of the last
         * comma-separated part of fulltext and stores it in city, so later calls skip the parsing.
         * For "10 Rue X, 75001 Paris" the last part "75001 Paris" gives "Paris". Returns "" when
         * nothing is found.
         */
        public String getCity()
        {
            if ((city!=null) && (!city.isEmpty()))
                return city;

            if ((fulltext!=null) && (!fulltext.isEmpty()))
            {
                String [] items = fulltext.split(",");
                // A fulltext with no comma is treated as having no postcode-and-city part, so
                // nothing is extracted from it.
                if (items.length>1)
                {
                    String [] suburbs = items[items.length-1].trim().split(" ");
                    if (suburbs.length>1)
                        city = suburbs[1];
                }
            }

            if (city!=null)
                return city;

            return "";
        }

        public void setCity(String city)
        {
            this.city = city;
        }

        public String getOldcity()
        {
            if (kind.startsWith(CUSTOM_HEADER))
                return "";
            else
                return oldcity;
        }

        public void setOldcity(String oldcity)
        {
            this.oldcity = oldcity;
        }

        public String getKind()
        {
            return kind;
        }

        public void setKind(String kind)
        {
            this.kind = kind;
        }

        /**
         * Same parsing as getCity but keeps the first word, so "10 Rue X, 75001 Paris" gives
         * "75001"; the found value is cached in zipcode.
         */
        public String getZipcode()
        {
            if ((zipcode!=null) && (!zipcode.isEmpty()))
                return zipcode;

            if ((fulltext!=null) && (!fulltext.isEmpty()))
            {
                String [] items = fulltext.split(",");
                if (items.length>1)
                {
                    String [] suburbs = items[items.length-1].trim().split(" ");
                    if (suburbs.length>0)
                        zipcode = suburbs[0];
                }
            }
            if (zipcode!=null)
                return zipcode;

            return "";
        }

        public void setZipcode(String zipcode)
        {
            this.zipcode = zipcode;
        }

        public Boolean getMetropole()
        {
            return metropole;
        }

        public void setMetropole(Boolean metropole)
        {
            this.metropole = metropole;
        }

        public String getFulltext()
        {
            if (fulltext==null)
                return "";
            return fulltext;
        }

        public void setFulltext(String fulltext)
        {
            this.fulltext = fulltext;
        }

        public Integer getClassification()
        {
            return classification;
        }

        public void setClassification(Integer classification)
        {
            this.classification = classification;
        }

        public Result ()
        {
        }

        public int getDrawable()
        {
            return drawable;
        }

        public void setDrawable(int value)
        {
            this.drawable = value;
        }

        /**
         * Builds a custom entry with an icon; its coordinates stay 0.
         */
        public Result (String returnedkind, String returnedfulltext, int customdrawable)
        {
            this.kind = returnedkind;
            this.fulltext = returnedfulltext;
            this.drawable = customdrawable;
        }
        /**
         * x takes the longitude and y the latitude.
         */
        public Result (String returnedkind, String returnedfulltext, LatLng latLng)
        {
            this.kind = returnedkind;
            this.fulltext = returnedfulltext;
            this.x = latLng.getLongitude();
            this.y = latLng.getLatitude();
        }

        /**
         * Drops the last comma-separated part and rejoins the rest with ", ", trimming each piece:
         * "A, B, 75001 Paris" gives "A, B". Text without a comma is returned whole, and null or
         * empty text gives "".
         */
        public String getAddress ()
        {
            String result = "";

            if ((fulltext!=null) && (!fulltext.isEmpty()))
            {
                String[] items = fulltext.split(",");

                if (items.length<2)
                {
                    result = fulltext;
                }
                else
                {
                    StringBuilder builder = new StringBuilder();

                    for (int i = 0; i < items.length-1; i++)
                    {
                        if (i>0)
                            builder.append(", ");
                        builder.append(items[i].trim());
                    }

                    result = builder.toString();
                }
            }
            return result;
        }
    }

    public Look4Result()
    {
    }

    /**
     * Uses the shortest list length, so extra items in longer lists are ignored; sizes 3, 2 and 5
     * give 2 results.
     */
    public Look4Result(ArrayList<String> returnedkind, ArrayList<String> returnedfulltext, ArrayList<Integer> returneddrawable)
    {
        int nb = Math.min(returnedkind.size(), returnedfulltext.size());
        nb = Math.min (nb, returneddrawable.size());

        results = new Result[nb];
        for (int i=0;i<nb;i++)
            results[i]=new Result(returnedkind.get(i), returnedfulltext.get(i), returneddrawable.get(i));
    }

    /**
     * Same truncation across four lists; the i-th latitude and longitude become that entry's y and
     * x.
     */
    public Look4Result(ArrayList<String> returnedkind, ArrayList<String> returnedfulltext, ArrayList<Double> latitude, ArrayList<Double> longitude)
    {
        int nb = Math.min (returnedkind.size(), returnedfulltext.size());
        nb = Math.min (nb, latitude.size());
        nb = Math.min (nb, longitude.size());

        results = new Result[nb];
        for (int i=0;i<nb;i++)
            results[i]=new Result(returnedkind.get(i), returnedfulltext.get(i), new LatLng(latitude.get(i), longitude.get(i)));
    }
}
