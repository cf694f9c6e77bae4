/*
 * Holds a startup message in English and French variants. Each variant has a plain and an HTML
 * title and description, button text, a button URL and checkbox text; the message also has an id
 * and start and end dates. The Context-taking getters pick the language through
 * FireBaseDB.isEnglishSelected. Title and description prefer the HTML form and fall back to plain
 * text when it is null or empty. Button text, checkbox text and the URL pass through CRReplace
 * instead. The class has no setters, so every field is null unless filled from outside.
 */
package lanmelia.ignrando.DB.FireBase;

import android.content.Context;

public class StartupMessage {
    public static final String KEY_DOCUMENT = "StartupMessage";
    /**
     * id and both dates are boxed, so they are null when never filled.
     */
    private Long id;
    private String title_en;
    private String title_fr;
    private String desc_en;
    private String desc_fr;
    private String html_title_en;
    private String html_title_fr;
    private String html_desc_en;
    private String html_desc_fr;
    private Long start_date;
    private Long end_date;
    private String button_text_en;
    private String button_text_fr;
    private String checkbox_text_en;
    private String checkbox_text_fr;
    private String button_url_en;
    private String button_url_fr;

    public String getDesc_en() {
        return desc_en;
    }

    public String getDesc_fr() {
        return desc_fr;
    }

    public String getTitle_en() {
        return title_en;
    }

    public String getTitle_fr() {
        return title_fr;
    }

    public String getHtml_desc_en() {
        return html_desc_en;
    }

    public String getHtml_desc_fr() {
        return html_desc_fr;
    }

    public String getHtml_title_en() {
        return html_title_en;
    }

    public String getHtml_title_fr() {
        return html_title_fr;
    }

    public String getButton_url_en() {
        return button_url_en;
    }

    public String getButton_url_fr() {
        return button_url_fr;
    }

    public String getCheckbox_text_en() {
        return checkbox_text_en;
    }

    public String getCheckbox_text_fr() {
        return checkbox_text_fr;
    }

    public String getButton_text_en() {
        return button_text_en;
    }

    public String getButton_text_fr() {
        return button_text_fr;
    }

    public Long getEnd_date() {
        return end_date;
    }

    public Long getStart_date() {
        return start_date;
    }

    public Long getId() {
        return id;
    }

    // Turns escaped "\n" and "\r" sequences into real line breaks
    private String CRReplace(String src){
        // Example: the two characters backslash and n become one newline character. A null source
        // throws here, so getButtonUrl, getButtonText and getCheckBoxText need the field for the
        // chosen language to be set.
        return src.replace("\\n", "\n").replace("\\r", "\r");
    }

    /**
     * With English selected, an empty html_title_en and a title_en of "Hi" gives "Hi". A non-empty
     * html_title_en is returned as is. The plain fallback may itself be null, and there is no
     * fallback to the other language.
     */
    public String getTitle(Context ctx){
        if(FireBaseDB.isEnglishSelected(ctx)){
            if(html_title_en == null || html_title_en.isEmpty()) return this.title_en;
            return this.html_title_en;
        }
        else{
            if(html_title_fr == null || html_title_fr.isEmpty()) return this.title_fr;
            return this.html_title_fr;
        }
    }
    /**
     * Uses the same rule as getTitle. Neither form goes through CRReplace, so escaped line breaks
     * stay as typed.
     */
    public String getDesc(Context ctx){
        if(FireBaseDB.isEnglishSelected(ctx)){
            if(html_desc_en == null || html_desc_en.isEmpty()) return this.desc_en;
            return this.html_desc_en;
        }
        else{
            if(html_desc_fr == null || html_desc_fr.isEmpty()) return this.desc_fr;
            return this.html_desc_fr;
        }
    }

    /**
     * Uses only the field for the selected language, with no HTML variant and no fallback to the
     * other language.
     */
    public String getButtonUrl(Context ctx){
        String result = null;
        if(FireBaseDB.isEnglishSelected(ctx)){
            result = CRReplace(this.button_url_en);
        }
        else{
            result = CRReplace(this.button_url_fr);
        }
        return result;
    }
    public String getButtonText(Context ctx){
        String result = null;
        if(FireBaseDB.isEnglishSelected(ctx)){
            result = CRReplace(this.button_text_en);
        }
        else{
            result = CRReplace(this.button_text_fr);
        }
        return result;
    }

    public String getCheckBoxText(Context ctx) {
        String result = null;
        if(FireBaseDB.isEnglishSelected(ctx)){
            result = CRReplace(this.checkbox_text_en);
        }
        else{
            result = CRReplace(this.checkbox_text_fr);
        }
        return result;
    }
}
