/*
 * Builds the XML body used to publish points of interest. A caller gets a PoiCollection from
 * newCollection, adds Poi entries with AddPoi and fills them, then passes the collection to
 * setPois, which writes the whole tree to a string kept for getXml. Serialization cascades from
 * the collection to each Poi and on to its categories, informations and address, each writing its
 * own element. The nested types are inner classes, so they can only be created through a POIPost
 * instance.
 */
package lanmelia.ignrando.APIS.IGN.Models;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

/**
 * Définition de l'objet POI pour la publication sur le web service
 */
public class POIPost
{
    /**
     * Stays null until setPois completes; an IOException during writing leaves the previous value
     * in place.
     */
    private String xml;

    public PoiCollection newCollection ()
    {
        return new PoiCollection();
    }

    public void setPois (PoiCollection pois)
    {
        try
        {
            // Starts a UTF-8 standalone document and turns on indented output before the root
            // element is written.
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            pois.Serialize(serializer);
            serializer.endDocument();

            this.xml = writer.toString();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public String getXml()
    {
        return xml;
    }

    public class PoiCollection
    {
        /**
         * POIs in the order they were added, which is also their output order.
         */
        ArrayList<Poi> _pois= new ArrayList<>();

        /**
         * Creates the Poi, keeps it in the list and returns it, so fields set on the returned
         * object later still appear in the output.
         */
        public Poi AddPoi ()
        {
            Poi poi = new Poi();
            _pois.add(poi);
            return poi;
        }

        public void Serialize (XmlSerializer serializer)
        {
            try
            {

                // Root element pois carries a version attribute of 1.0.
                serializer.startTag("", "pois");
                serializer.attribute("", "version", "1.0");

                for (Poi poi:_pois)
                    poi.Serialize(serializer);

                serializer.endTag("", "pois");
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    public class Poi
    {
        /**
         * Creation and modification times; Serialize divides them by 1000 with integer division,
         * so 1234567 is written as 1234.
         */
        long date_creation;
        long date_modification;
        /**
         * -1 means no circuit: Serialize omits the id_circuit attribute unless the value is 0 or
         * more.
         */
        int id_circuit = -1;
        int id_utilisateur = -1;
        /**
         * Publication flags written as-is as attributes of the diffusion element; they default to
         * 1, 0, 0 and 1.
         */
        int publie_ign = 1;
        int publie_prive_ign = 0;
        int publie_mobile_ign = 0;
        int publie_reseau_ign = 1;
        CategorieCollection categories = new CategorieCollection();
        /**
         * Starts at latitude and longitude 0 until setAddress replaces it.
         */
        Address address = new Address(0, 0);
        InformationCollection informations = new InformationCollection();

        /**
         * Writes a poi element whose attributes are the times, the optional circuit id and the
         * user id, then a diffusion child with the publication flags plus one more flag fixed at
         * 0, then categories, informations and adresse in that order. A write error is printed and
         * skips the rest of this poi.
         */
        public void Serialize (XmlSerializer serializer)
        {
            try
            {
                serializer.startTag("", "poi");
                serializer.attribute("", "date_creation", String.valueOf(date_creation / 1000));
                serializer.attribute("", "date_modification", String.valueOf(date_modification / 1000));
                if (id_circuit > -1)
                    serializer.attribute("", "id_circuit", String.valueOf(id_circuit));
                serializer.attribute("", "id_utilisateur", String.valueOf(id_utilisateur));

                serializer.startTag("", "diffusion");
                serializer.attribute("", "publie_ign", String.valueOf(publie_ign));
                serializer.attribute("", "publie_prive_ign", String.valueOf(publie_prive_ign));
                serializer.attribute("", "publie_mobile_ign", String.valueOf(publie_mobile_ign));
                serializer.attribute("", "publie_reseau_ign", String.valueOf(publie_reseau_ign));
                serializer.attribute("", "cirkwi", String.valueOf(0));
                serializer.endTag("", "diffusion");

                categories.Serialize(serializer);
                informations.Serialize(serializer);
                address.Serialize(serializer);

                serializer.endTag("", "poi");
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        public Address getAddress()
        {
            return address;
        }

        public InformationCollection getInformations()
        {
            return informations;
        }

        public long getDate_creation()
        {
            return date_creation;
        }

        public void setDate_creation(long date_creation)
        {
            this.date_creation = date_creation;
        }

        public long getDate_modification()
        {
            return date_modification;
        }

        public void setDate_modification(long date_modification)
        {
            this.date_modification = date_modification;
        }

        public int getId_circuit()
        {
            return id_circuit;
        }

        public void setId_circuit(int id_circuit)
        {
            this.id_circuit = id_circuit;
        }

        public int getId_utilisateur()
        {
            return id_utilisateur;
        }

        public void setId_utilisateur(int id_utilisateur)
        {
            this.id_utilisateur = id_utilisateur;
        }

        public int getPublie_ign()
        {
            return publie_ign;
        }

        public void setPublie_ign(int publie_ign)
        {
            this.publie_ign = publie_ign;
        }

        public int getPublie_prive_ign()
        {
            return publie_prive_ign;
        }

        public void setPublie_prive_ign(int publie_prive_ign)
        {
            this.publie_prive_ign = publie_prive_ign;
        }

        public int getPublie_mobile_ign()
        {
            return publie_mobile_ign;
        }

        public void setPublie_mobile_ign(int publie_mobile_ign)
        {
            this.publie_mobile_ign = publie_mobile_ign;
        }

        public int getPublie_reseau_ign()
        {
            return publie_reseau_ign;
        }

        public void setPublie_reseau_ign(int publie_reseau_ign)
        {
            this.publie_reseau_ign = publie_reseau_ign;
        }

        /**
         * Replaces the address with a new object rather than editing it, so an Address obtained
         * earlier from getAddress is no longer the one written.
         */
        public void setAddress (double lat, double lng)
        {
            address = new Address(lat, lng);
        }

        public void addCategorie (int id, String name)
        {
            categories.AddCategorie(id, name);
        }
    }

    public class InformationCollection {

        ArrayList<Information> _informations = new ArrayList<>();

        /**
         * Each call adds one information block; several can be added, for example one per
         * language.
         */
        public void AddInformations (String geocircuitLanguage, String title, String desc) {
            _informations.add(new Information (geocircuitLanguage, title, desc));
        }

        public void Serialize (XmlSerializer serializer) {
            try {
                serializer.startTag("", "informations");

                for (Information information:_informations)
                    information.Serialize(serializer);

                serializer.endTag("", "informations");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public class Information {

        String _lang;
        String _title;
        String _desc;

        public Information (String geocircuitLanguage, String title, String desc) {
            this._lang = geocircuitLanguage;
            this._title = title;
            this._desc = desc;
        }

        /**
         * Writes the language as the langue attribute, and the title and description as CDATA
         * sections so their characters are not escaped as markup.
         */
        public void Serialize (XmlSerializer serializer) {
            try {
                serializer.startTag("", "information");
                serializer.attribute("", "langue", _lang);

                serializer.startTag("", "titre");
                serializer.cdsect(_title);
                serializer.endTag("", "titre");

                serializer.startTag("", "description");
                serializer.cdsect(_desc);
                serializer.endTag("", "description");

                serializer.endTag("", "information");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public class CategorieCollection
    {
        ArrayList<Categorie> categories = new ArrayList<>();

        /**
         * The order of calls is the order of the categorie elements in the output.
         */
        public void AddCategorie (int id, String name)
        {
            categories.add(new Categorie(id, name));
        }

        public void Serialize (XmlSerializer serializer)
        {
            try
            {
                serializer.startTag("", "categories");

                for (Categorie categorie:categories)
                    categorie.Serialize(serializer);

                serializer.endTag("", "categories");
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    public class Categorie
    {
        int id;
        String nom;

        public Categorie (int id, String name)
        {
            this.id = id;
            this.nom = name;
        }

        /**
         * Writes only the id, as the element text.
         */
        public void Serialize (XmlSerializer serializer)
        {
            try
            {
                serializer.startTag("", "categorie");
                serializer.text(String.valueOf(id));
                serializer.endTag("", "categorie");
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    public class Address
    {
        Point pt;

        public Address (double lat, double lng)
        {
            pt = new Point (lat, lng);
        }

        /**
         * Writes the point inside adresse under the element name position instead of the default
         * point.
         */
        public void Serialize (XmlSerializer serializer)
        {
            try
            {
                serializer.startTag("", "adresse");
                pt.Serialize(serializer, "position");
                serializer.endTag("", "adresse");
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    public class Point
    {
        /**
         * Latitude and longitude are kept exactly as given, with no range check.
         */
        double _lat;
        double _lng;

        public Point (double lat, double lng)
        {
            _lat = lat;
            _lng = lng;
        }

        /**
         * Uses point as the element name.
         */
        public void Serialize (XmlSerializer serializer)
        {
            Serialize (serializer, "point");
        }

        /**
         * Writes lat and lng children with String.valueOf, so 48.5 becomes "48.5" while very small
         * values such as 0.0005 use exponent notation ("5.0E-4").
         */
        public void Serialize (XmlSerializer serializer, String elementName)
        {
            try
            {
                serializer.startTag("", elementName);

                serializer.startTag("", "lat");
                serializer.text(String.valueOf(_lat));
                serializer.endTag("", "lat");

                serializer.startTag("", "lng");
                serializer.text(String.valueOf(_lng));
                serializer.endTag("", "lng");

                serializer.endTag("", elementName);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
}
