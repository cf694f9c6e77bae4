/*
 * Plain holder for the catalogue properties of one map feature: each field has a getter and a
 * setter, and getFullName is the only derived value. Feature reads the name, EAN code, edition
 * number and front image to build its display name, image address and shop link. It also reads
 * bbox as a ready-made bounding box before computing its own. Fields typed Object accept whatever
 * value is assigned, and the primitive fields read 0, 0.0 or false until set.
 */
package lanmelia.ignrando.APIS.IGN.Models.ApiCarto;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Properties {

    /**
     * Feature.getUrl appends this after the name slug when it is non-empty, and it must be
     * non-null when Feature builds that link.
     */
    String code_ean;
    String code_article;
    /**
     * Used by getFullName and by Feature for its display name and link slug; Feature rewrites the
     * " - " separators in it.
     */
    String name;
    String name_complement;
    /**
     * Feature keeps only the text after the last slash of this value when it builds the image
     * address.
     */
    String front_image;
    Object back_image;
    /**
     * Appended last in Feature's link slug when non-empty, and it must be non-null when Feature
     * builds that link.
     */
    String edition_number;
    String publication_date;
    String replacement;
    Object dimension;
    String scale;
    String editorial;
    Object sale;
    String complement;
    int category_id;
    String segment_title;
    String segment_slug;
    String theme_title;
    String theme_slug;
    String collection_title;
    String collection_slug;
    String background_color;
    String border_color;
    String pricecode;
    double price;
    double price_excluding_vat;
    double vat;
    Object keywords;
    String ean_symb;
    String producer;
    Object previous_publication_date;
    Date er_visible_from;
    Object er_visible_to;
    Date updated_at;
    Object deleted_at;
    Object continent;
    Object pays;
    boolean has_geometry;
    Object departement;
    String region;
    int tva_type;
    String print_medium;
    String full_description;
    /**
     * When non-null, Feature.getBbox returns this list instead of computing one, and
     * Feature.contains reads indices 0 to 3 as min x, min y, max x and max y. The list therefore
     * needs at least four values in that order.
     */
    ArrayList<Double> bbox;
    public String getCode_ean() {
        return code_ean;
    }

    public void setCode_ean(String code_ean) {
        this.code_ean = code_ean;
    }

    public String getCode_article() {
        return code_article;
    }

    public void setCode_article(String code_article) {
        this.code_article = code_article;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName_complement() {
        return name_complement;
    }

    public void setName_complement(String name_complement) {
        this.name_complement = name_complement;
    }

    public String getFront_image() {
        return front_image;
    }

    public void setFront_image(String front_image) {
        this.front_image = front_image;
    }

    public Object getBack_image() {
        return back_image;
    }

    public void setBack_image(Object back_image) {
        this.back_image = back_image;
    }

    public String getEdition_number() {
        return edition_number;
    }

    public void setEdition_number(String edition_number) {
        this.edition_number = edition_number;
    }

    public String getPublication_date() {
        return publication_date;
    }

    public void setPublication_date(String publication_date) {
        this.publication_date = publication_date;
    }

    public String getReplacement() {
        return replacement;
    }

    public void setReplacement(String replacement) {
        this.replacement = replacement;
    }

    public Object getDimension() {
        return dimension;
    }

    public void setDimension(Object dimension) {
        this.dimension = dimension;
    }

    public String getScale() {
        return scale;
    }

    public void setScale(String scale) {
        this.scale = scale;
    }

    public String getEditorial() {
        return editorial;
    }

    public void setEditorial(String editorial) {
        this.editorial = editorial;
    }

    public Object getSale() {
        return sale;
    }

    public void setSale(Object sale) {
        this.sale = sale;
    }

    public String getComplement() {
        return complement;
    }

    public void setComplement(String complement) {
        this.complement = complement;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public String getSegment_title() {
        return segment_title;
    }

    public void setSegment_title(String segment_title) {
        this.segment_title = segment_title;
    }

    public String getSegment_slug() {
        return segment_slug;
    }

    public void setSegment_slug(String segment_slug) {
        this.segment_slug = segment_slug;
    }

    public String getTheme_title() {
        return theme_title;
    }

    public void setTheme_title(String theme_title) {
        this.theme_title = theme_title;
    }

    public String getTheme_slug() {
        return theme_slug;
    }

    public void setTheme_slug(String theme_slug) {
        this.theme_slug = theme_slug;
    }

    public String getCollection_title() {
        return collection_title;
    }
    /**
     * Joins the name and the complement with one space when the complement is non-empty,
     * formatting with the default locale; for example, "Annecy" and "Est" give "Annecy Est".
     * Otherwise the bare name is returned, and it may be null. With a null name and a complement,
     * %s prints the name as "null".
     */
    public String getFullName() {
        if (getName_complement() != null && getName_complement().length() > 0) {
            return String.format(Locale.getDefault(), "%s %s", getName(), getName_complement());
        }else
            return getName();
    }

    public void setCollection_title(String collection_title) {
        this.collection_title = collection_title;
    }

    public String getCollection_slug() {
        return collection_slug;
    }

    public void setCollection_slug(String collection_slug) {
        this.collection_slug = collection_slug;
    }

    public String getBackground_color() {
        return background_color;
    }

    public void setBackground_color(String background_color) {
        this.background_color = background_color;
    }

    public String getBorder_color() {
        return border_color;
    }

    public void setBorder_color(String border_color) {
        this.border_color = border_color;
    }

    public String getPricecode() {
        return pricecode;
    }

    public void setPricecode(String pricecode) {
        this.pricecode = pricecode;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getPrice_excluding_vat() {
        return price_excluding_vat;
    }

    public void setPrice_excluding_vat(double price_excluding_vat) {
        this.price_excluding_vat = price_excluding_vat;
    }

    public double getVat() {
        return vat;
    }

    public void setVat(double vat) {
        this.vat = vat;
    }

    public Object getKeywords() {
        return keywords;
    }

    public void setKeywords(Object keywords) {
        this.keywords = keywords;
    }

    public String getEan_symb() {
        return ean_symb;
    }

    public void setEan_symb(String ean_symb) {
        this.ean_symb = ean_symb;
    }

    public String getProducer() {
        return producer;
    }

    public void setProducer(String producer) {
        this.producer = producer;
    }

    public Object getPrevious_publication_date() {
        return previous_publication_date;
    }

    public void setPrevious_publication_date(Object previous_publication_date) {
        this.previous_publication_date = previous_publication_date;
    }

    public Date getEr_visible_from() {
        return er_visible_from;
    }

    public void setEr_visible_from(Date er_visible_from) {
        this.er_visible_from = er_visible_from;
    }

    public Object getEr_visible_to() {
        return er_visible_to;
    }

    public void setEr_visible_to(Object er_visible_to) {
        this.er_visible_to = er_visible_to;
    }

    public Date getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(Date updated_at) {
        this.updated_at = updated_at;
    }

    public Object getDeleted_at() {
        return deleted_at;
    }

    public void setDeleted_at(Object deleted_at) {
        this.deleted_at = deleted_at;
    }

    public Object getContinent() {
        return continent;
    }

    public void setContinent(Object continent) {
        this.continent = continent;
    }

    public Object getPays() {
        return pays;
    }

    public void setPays(Object pays) {
        this.pays = pays;
    }

    public boolean getHas_geometry() {
        return has_geometry;
    }

    public void setHas_geometry(boolean has_geometry) {
        this.has_geometry = has_geometry;
    }

    public Object getDepartement() {
        return departement;
    }

    public void setDepartement(Object departement) {
        this.departement = departement;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public int getTva_type() {
        return tva_type;
    }

    public void setTva_type(int tva_type) {
        this.tva_type = tva_type;
    }

    public String getPrint_medium() {
        return print_medium;
    }

    public void setPrint_medium(String print_medium) {
        this.print_medium = print_medium;
    }

    public String getFull_description() {
        return full_description;
    }

    public void setFull_description(String full_description) {
        this.full_description = full_description;
    }

    /**
     * Returns the stored list itself, so a caller that edits it, including through
     * Feature.getBbox, changes this object's box.
     */
    public ArrayList<Double> getBbox() {
        return bbox;
    }

    /**
     * Stores the given list by reference; a null clears the stored box, so Feature computes a box
     * from its geometry instead.
     */
    public void setBbox(ArrayList<Double> bbox) {
        this.bbox = bbox;
    }
}
