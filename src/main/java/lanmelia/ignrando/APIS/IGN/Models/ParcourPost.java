/*
 * Builds an XML document describing one or more routes. Callers get a CircuitCollection from
 * newCollection, add Circuit objects with AddCircuit and fill them through their getters and
 * setters, then pass the collection to setCircuits; setCircuits streams the whole tree through one
 * XmlSerializer into a string that getXml returns. Each nested type writes its own element and
 * then calls its children's Serialize in turn, so the element order in the output follows the
 * order of those calls. The nested types are inner classes, so they are created through an
 * enclosing ParcourPost instance. Each Serialize method catches and prints its own IOException, so
 * an I/O failure inside a child is printed and the parent carries on with its remaining children.
 */
package lanmelia.ignrando.APIS.IGN.Models;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

public class ParcourPost {

    /**
     * Latitude and longitude pair, written as an element holding lat and lng children;
     * String.valueOf formats the values, so 48.5 becomes the text 48.5.
     */
    public class Point
    {
        double _lat;
        double _lng;
        public Point(double lat, double lng)
        {
            _lat = lat;
            _lng = lng;
        }
        /**
         * Uses the element name point, which is what Trace writes for each of its entries.
         */
        public void Serialize(XmlSerializer serializer)
        {
            Serialize(serializer, "point");
        }
        /**
         * The second argument is the element name, not a file: Address passes position, giving
         * position wrapping lat and lng.
         */
        public void Serialize(XmlSerializer serializer, String filename)
        {
            try
            {
                serializer.startTag("", filename);
                serializer.startTag("", "lat");
                serializer.text(String.valueOf(_lat));
                serializer.endTag("", "lat");
                serializer.startTag("", "lng");
                serializer.text(String.valueOf(_lng));
                serializer.endTag("", "lng");
                serializer.endTag("", filename);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps a single Point and serializes as an adresse element whose only child is that point,
     * named position.
     */
    public class Address
    {
        Point pt;
        public Address(double lat, double lng)
        {
            pt = new Point(lat,lng);
        }
        public void Serialize(XmlSerializer serializer)
        {
            try
            {
                serializer.startTag("", "adresse");
                pt.Serialize(serializer, "position");
                serializer.endTag("", "adresse");
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ordered list of points written in the order AddPoint was called; an empty list still yields
     * an empty trace element.
     */
    public class Trace
    {
        ArrayList<Point> _points = new ArrayList<Point>();

        public void AddPoint(double lat, double lng)
        {
            _points.add(new Point(lat,lng));
        }

        public void Serialize(XmlSerializer serializer)
        {
            try
            {
                serializer.startTag("", "trace");
                for (Point point : _points)
                {
                    point.Serialize(serializer);
                }
                serializer.endTag("", "trace");
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One mode of travel, written as a locomotion element that carries only attributes and has no
     * children.
     */
    public class Locomotion
    {
        String _type = "";
        int _locom_id = 0;
        /**
         * Boxed so that null can mean no difficulty; the constructor stores null for any value of
         * zero or less.
         */
        Integer _difficulty = 0;
        int _duree = 0;

        public Locomotion (String type, int locom_id, int difficulty, int duree)
        {
            _type = type;
            _locom_id = locom_id;
            // For example, difficulty 3 is kept and later written as difficulte 3, while 0 or -1
            // becomes null and the attribute is left out.
            _difficulty = (difficulty > 0) ? difficulty : null;
            _duree = duree;
        }

        public void Serialize(XmlSerializer serializer)
        {
            try
            {
                serializer.startTag("", "locomotion");
                // All attributes have to be added right after startTag and before any child
                // content, as the XmlPull serializer contract requires.
                serializer.attribute("", "type",  String.valueOf(_type) );
                serializer.attribute("", "id_locomotion",  String.valueOf(_locom_id) );
                if (_difficulty != null) { serializer.attribute("", "difficulte",  String.valueOf(_difficulty) ); }
                serializer.attribute("", "duree",  String.valueOf(_duree) );
                serializer.endTag("", "locomotion");
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Groups the locomotions under one locomotions element, in insertion order.
     */
    public class LocomotionsCollection
    {
        ArrayList<Locomotion> _locomotions = new ArrayList<Locomotion>();

        public void AddLocomotion(String type, int locom_id, int difficulty, int duree)
        {
            _locomotions.add(new Locomotion(type, locom_id, difficulty, duree));
        }

        public void Serialize(XmlSerializer serializer)
        {
            try
            {
                serializer.startTag("", "locomotions");
                for (Locomotion locomotion : _locomotions)
                {
                    locomotion.Serialize(serializer);
                }
                serializer.endTag("", "locomotions");
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Title and description in one language; the language goes in the langue attribute, which
     * therefore must be written before the titre child.
     */
    public class Information
    {
        String _lang;
        String _title;
        String _desc;

        public Information(String lang, String title, String desc)
        {
            _lang = lang;
            _title = title;
            _desc = desc;
        }

        public void Serialize(XmlSerializer serializer)
        {
            try
            {
                serializer.startTag("", "information");
                serializer.attribute("", "langue", _lang);
                serializer.startTag("", "titre");
                // cdsect writes the text as a CDATA section, so characters such as < and & in the
                // title reach the output without being escaped.
                serializer.cdsect(_title);
                serializer.endTag("", "titre");
                serializer.startTag("", "description");
                serializer.cdsect(_desc);
                serializer.endTag("", "description");
                serializer.endTag("", "information");
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public class InformationCollection
    {
        ArrayList<Information> _informations = new ArrayList<Information>();

        public void AddInformations(String lang, String title, String desc)
        {
            _informations.add(new Information(lang, title, desc));
        }

        public void Serialize(XmlSerializer serializer)
        {
            try
            {
                serializer.startTag("", "informations");
                for (Information info : _informations)
                {
                    info.Serialize(serializer);
                }
                serializer.endTag("", "informations");
            }
            catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * One route. Its fields start with defaults, so a freshly added circuit can be serialized
     * before anything is set: a (0,0) address, an empty trace and empty collections, ids of -1 and
     * publie_ign 1.
     */
    public class Circuit
    {

        long date_creation;
        long date_modification;
        int id_circuit = -1;
        int id_utilisateur = -1;
        int publie_ign = 1;
        int publie_prive_ign = 0;
        int publie_mobile_ign = 0;
        int publie_reseau_ign = 0;
        Address address = new Address(0,0);
        Trace trace = new Trace();
        LocomotionsCollection locomotions = new LocomotionsCollection();
        InformationCollection informations = new InformationCollection();
        public int distance = 0;

        public Circuit()
        {
        }

        public void Serialize(XmlSerializer serializer)
        {
            try
            {

                serializer.startTag("", "circuit");
                // Stored times are divided by 1000 with integer division before writing, so a
                // stored 12345 is written as 12.
                serializer.attribute("", "date_creation",  String.valueOf(date_creation/1000) );
                serializer.attribute("", "date_modification",  String.valueOf(date_modification/1000) );
                // id_circuit is written only when it is 0 or more, so the default -1 leaves it
                // out; id_utilisateur is written even while it is still -1.
                if (id_circuit > -1) { serializer.attribute("", "id_circuit",  String.valueOf(id_circuit) ); }
                serializer.attribute("", "id_utilisateur",  String.valueOf(id_utilisateur) );

                // Every attribute of circuit has to come before this first child element, since
                // attributes can only follow a start tag directly.
                serializer.startTag("", "diffusion");
                serializer.attribute("", "publie_ign",  String.valueOf(publie_ign) );
                serializer.attribute("", "publie_prive_ign",  String.valueOf(publie_prive_ign) );
                serializer.attribute("", "publie_mobile_ign",  String.valueOf(publie_mobile_ign) );
                serializer.attribute("", "publie_reseau_ign",  String.valueOf(publie_reseau_ign) );
                // This last flag has no field and is always written as 0.
                serializer.attribute("", "cirkwi",  String.valueOf(0) );
                serializer.endTag("", "diffusion");

                // Children are written in the fixed order diffusion, informations, adresse,
                // distance, locomotions, trace; reordering these calls changes the document
                // layout.
                informations.Serialize(serializer);
                address.Serialize(serializer);

                serializer.startTag("", "distance");
                serializer.text(String.valueOf(distance));
                serializer.endTag("", "distance");

                locomotions.Serialize(serializer);
                trace.Serialize(serializer);
                serializer.endTag("", "circuit");
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        public Address getAddress() {
            return address;
        }

        public Trace getTrace() {
            return trace;
        }

        public LocomotionsCollection getLocomotions() {
            return locomotions;
        }

        public InformationCollection getInformations() {
            return informations;
        }

        public long getDate_creation() {
            return date_creation;
        }

        public void setDate_creation(long date_creation) {
            this.date_creation = date_creation;
        }

        public long getDate_modification() {
            return date_modification;
        }

        public void setDate_modification(long date_modification) {
            this.date_modification = date_modification;
        }

        public int getId_circuit() {
            return id_circuit;
        }

        public void setId_circuit(int id_circuit) {
            this.id_circuit = id_circuit;
        }

        public int getId_utilisateur() {
            return id_utilisateur;
        }

        public void setId_utilisateur(int id_utilisateur) {
            this.id_utilisateur = id_utilisateur;
        }

        public int getPublie_ign() {
            return publie_ign;
        }

        public void setPublie_ign(int publie_ign) {
            this.publie_ign = publie_ign;
        }

        public int getPublie_prive_ign() {
            return publie_prive_ign;
        }

        public void setPublie_prive_ign(int publie_prive_ign) {
            this.publie_prive_ign = publie_prive_ign;
        }

        public int getPublie_mobile_ign() {
            return publie_mobile_ign;
        }

        public void setPublie_mobile_ign(int publie_mobile_ign) {
            this.publie_mobile_ign = publie_mobile_ign;
        }

        public int getPublie_reseau_ign() {
            return publie_reseau_ign;
        }

        public void setPublie_reseau_ign(int publie_reseau_ign) {
            this.publie_reseau_ign = publie_reseau_ign;
        }

        /**
         * Replaces the Address object rather than editing it, so an Address obtained earlier from
         * getAddress is no longer the one serialized.
         */
        public void setAddress(double latitude, double longitude) {
            address = new Address(latitude,longitude);
        }

        public int getDistance() {
            return distance;
        }

        public void setDistance(int distance) {
            this.distance = distance;
        }
    }

    /**
     * Root holder of circuits; serializes as a circuits element with a constant version attribute
     * of 3.
     */
    public class CircuitCollection
    {
        ArrayList<Circuit> _Circuits = new ArrayList<Circuit>();

        public CircuitCollection()
        {
        }

        /**
         * Returns the stored instance itself, so changes made to it afterwards are included when
         * setCircuits later serializes the collection.
         */
        public Circuit AddCircuit()
        {
            Circuit c = new Circuit();
            _Circuits.add(c);
            return c;
        }

        public void Serialize(XmlSerializer serializer)
        {
            try
            {
                serializer.startTag("", "circuits");
                serializer.attribute("", "version", "3");
                for (Circuit circuit : _Circuits)
                {
                    circuit.Serialize(serializer);
                }
                serializer.endTag("", "circuits");
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Result of the last successful setCircuits call; null until then.
     */
    private String xml;

    public ParcourPost()
    {
    }

    /**
     * The nested classes are inner classes, so creating the collection here ties it to this
     * ParcourPost instance.
     */
    public CircuitCollection newCollection()
    {
        CircuitCollection cicuits = new CircuitCollection();
        return cicuits;
    }

    /**
     * Serializes the collection at once; later edits to its circuits do not reach xml until this
     * is called again.
     */
    public void setCircuits(CircuitCollection circuits)
    {
        try {
            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            serializer.setOutput(writer);
            // The document is declared UTF-8 and standalone, and the indent feature is set after
            // startDocument and before the first element is written.
            serializer.startDocument("UTF-8", true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            circuits.Serialize(serializer);
            serializer.endDocument();
            // xml is assigned only after endDocument succeeds, so an IOException caught below
            // leaves the previous value, or null, in place.
            xml = writer.toString();
        } catch (IOException e) {
            e.printStackTrace();

        }
    }

    public String getXml()
    {
        return xml;
    }
}
