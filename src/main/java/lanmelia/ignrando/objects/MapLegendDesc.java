/*
 * Describes one map legend entry for a map type: either a string resource with a drawable, or a
 * literal text with an HTML fragment or a URL. getText prefers the literal text, then the string
 * resource, then an empty string. equals compares the fields one by one, and copy duplicates them.
 */
package lanmelia.ignrando.objects;

import android.content.Context;

public class MapLegendDesc {
    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public Integer getNameID() {
        return nameID;
    }

    public void setNameID(Integer nameID) {
        this.nameID = nameID;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getDrawable() {
        return drawable;
    }

    public void setDrawable(Integer drawable) {
        this.drawable = drawable;
    }

    int mapType;
    Integer nameID;
    String html;
    String url;
    Integer drawable;
    String text;

    public MapLegendDesc(int mapType, Integer nameID, Integer drawable) {
        this.mapType = mapType;
        this.nameID = nameID;
        this.html = null;
        this.url = null;
        this.drawable = drawable;
        this.text = null;
    }

    /**
     * isHtml decides whether url_html is stored as html or as url; the other field stays null.
     */
    public MapLegendDesc(int mapType, String text, String url_html, boolean isHtml) {
        this.mapType = mapType;
        this.nameID = null;
        this.text = text;
        this.html = isHtml ? url_html : null;
        this.url = isHtml ? null : url_html;
        this.drawable = null;
    }

    public String getText(Context ctx){
        if(text!=null) {
            return text;
        }
        else if(nameID!=null){
            return ctx.getString(nameID);
        }
        else  {
            return "";
        }
    }

    /**
     * Overloads Object.equals instead of overriding it, so collections that use equals(Object) do
     * not reach it. Two null fields match, null against non-null does not, and nameID is not
     * compared.
     */
    public boolean equals(MapLegendDesc oLegend){
        if(oLegend==null) {
            return false;
        }

        if(drawable!=null && (oLegend.drawable==null || !oLegend.drawable.equals(drawable))){
            return false;
        }
        if(drawable==null && oLegend.drawable!=null){
            return false;
        }
        if(mapType!=oLegend.mapType)
            return false;
        if(html!=null && (oLegend.html==null || !oLegend.html.equals(html))){
            return false;
        }
        if(html==null && oLegend.html!=null){
            return false;
        }
        if(url!=null && (oLegend.url==null || !oLegend.url.equals(url))){
            return false;
        }
        if(url==null && oLegend.url!=null){
            return false;
        }
        if (text!=null && (oLegend.text==null || !oLegend.text.equals(text)))
            return false;
        if (text==null && oLegend.text!=null)
            return false;
        return true;
    }

    /**
     * The copy shares the same String and Integer references as the source.
     */
    public MapLegendDesc copy() {
        MapLegendDesc dst=new MapLegendDesc(mapType, nameID, drawable);
        dst.html=html;
        dst.url=url;
        dst.text=text;

        return dst;
    }
}
