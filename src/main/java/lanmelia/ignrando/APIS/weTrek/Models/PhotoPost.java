/*
 * Carries photo metadata, all held as strings and set either by setters or by the full
 * constructor. Each As* accessor parses one field into a number. It returns null instead of
 * throwing when the text is null, empty or not numeric.
 */
package lanmelia.ignrando.APIS.weTrek.Models;

public class PhotoPost
{
    private String id;
    private String poi;
    private String parcour;
    private String name;
    private String size;
    private String mimetype;
    private String timestamp;

    /**
     * Creates an empty instance whose fields stay null until setters fill them.
     */
    public PhotoPost()
    {

    }

    /**
     * The id is not among the arguments, so it stays null here until setId is called.
     */
    public PhotoPost(String poiID, String routeID, String filename, String sizeStr, String mimeTypeStr, String timestampStr)
    {
        poi = poiID;
        parcour = routeID;
        name = filename;
        size = sizeStr;
        mimetype = mimeTypeStr;
        timestamp = timestampStr;
    }

    public String getPoi() {
        return poi;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }

    public String getParcour() {
        return parcour;
    }

    public void setParcour(String parcour) {
        this.parcour = parcour;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getMimetype() {
        return mimetype;
    }

    public void setMimetype(String mimetype) {
        this.mimetype = mimetype;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Parses the POI reference, so "42" gives 42, while "" or "4a" gives null. The empty catch
     * turns parse failures into null, so the method never throws.
     */
    public Integer getPoiAsInt()
    {
        Integer val = null;
        try
        {
            if(poi != null && !poi.isEmpty())
            {
                val = Integer.parseInt(poi);
            }
        } catch(NumberFormatException ex)
        {

        }
        return val;
    }
    /**
     * Same parsing as getPoiAsInt, applied to the route reference.
     */
    public Integer getParcourAsInt()
    {
        Integer val = null;
        try
        {
            if(parcour != null && !parcour.isEmpty())
            {
                val = Integer.parseInt(parcour);
            }
        } catch(NumberFormatException ex)
        {

        }
        return val;
    }
    /**
     * A size above Integer.MAX_VALUE, such as "3000000000", overflows int parsing and also comes
     * back as null.
     */
    public Integer getSizeAsInt()
    {
        Integer val = null;
        try
        {
            if(size != null && !size.isEmpty())
            {
                val = Integer.parseInt(size);
            }
        } catch(NumberFormatException ex)
        {

        }
        return val;
    }
    /**
     * Parsed as a long, so values beyond int range, such as "5000000000", still succeed. Null,
     * empty or non-numeric text gives null.
     */
    public Long getTimestampAsLong()
    {
        Long val = null;
        try
        {
            if(timestamp != null && !timestamp.isEmpty())
            {
                val = Long.parseLong(timestamp);
            }
        } catch(NumberFormatException ex)
        {

        }
        return val;
    }
    /**
     * Returns null when no id has been set, including instances made by the six-argument
     * constructor.
     */
    public Integer getIdAsInt()
    {
        Integer val = null;
        try
        {
            if(id != null && !id.isEmpty())
            {
                val = Integer.parseInt(id);
            }
        } catch(NumberFormatException ex)
        {

        }
        return val;
    }
}
