/*
 * Describes a photo by numeric id and title. The URL appends "photos/" and the id to a fixed API
 * base. A title beginning with an underscore marks the photo as featured.
 */
package lanmelia.ignrando.APIS.weTrek.Models;

public class PhotoInfo
{

    private Integer id;
    private String titre;

    public String getUrl()
    {
        return String.format("%sphotos/%s", "https://api.trails.example/api/rest/v1/m/client/",id);
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitre() {
        return titre;
    }

    /**
     * Strips the marker from featured titles, so "_Lac" becomes "Lac". Other titles are returned
     * unchanged.
     */
    public String getTitle()
    {
        String title = titre;
        if(isFeatured())
        {
            title = title.substring(1);
        }
        return title;
    }

    public void setTitre(String titre) {
        this.titre = titre;
    }

    public boolean isFeatured()
    {
        return titre.startsWith("_");
    }

}
