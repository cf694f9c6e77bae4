/*
 * Holds the id_objet number and the contenu string of a review request; the
 * getId_object/setId_object pair and the getId_objet/setId_objet pair both read and write the same
 * id_objet field.
 */
package lanmelia.ignrando.APIS.IGN.Models;

public class ReviewRequest {
    int id_objet;
    String contenu;

    public ReviewRequest(int id_object, String contenu) {
        this.id_objet = id_object;
        this.contenu = contenu;
    }

    public int getId_object() {
        return id_objet;
    }

    public void setId_object(int id_object) {
        this.id_objet = id_object;
    }

    public int getId_objet() {
        return id_objet;
    }

    public void setId_objet(int id_objet) {
        this.id_objet = id_objet;
    }

    public String getContenu() {
        return contenu;
    }

    public void setContenu(String contenu) {
        this.contenu = contenu;
    }


}
