/*
 * Carries a rating for an object: the object id and the note value, both set at construction and
 * exposed through getters and setters.
 */
package lanmelia.ignrando.APIS.IGN.Models;

/**
 * Requète pour la publication des notes
 */
public class NoteRequest
{
    int id_objet;
    int note;

    public NoteRequest(int id_objet, int note)
    {
        this.id_objet = id_objet;
        this.note = note;
    }

    public int getId_object()
    {
        return id_objet;
    }

    public void setId_object(int id)
    {
        this.id_objet = id;
    }

    public int getNote()
    {
        return note;
    }

    public void setNote(int value)
    {
        this.note = value;
    }
}
