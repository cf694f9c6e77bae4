/*
 * A trial message with English and French titles, descriptions and links; the Context-taking
 * getters choose between them with FireBaseDB.isEnglishSelected. checkShow decides whether an
 * event time falls inside the message's window, given as a range of hours before now. The name is
 * set from outside (Trial.Load uses the document ID), and the reserved names mark start and end
 * messages.
 */
package lanmelia.ignrando.DB.FireBase;

import android.content.Context;

public class TrialMessage
{
    /**
     * Milliseconds per hour: 1000*60*60 = 3,600,000, used to turn the hour bounds into
     * epoch-millisecond offsets.
     */
    public static final int DURATION_FACTOR = 1000*60*60; // Hour
    public static final String START_MESSAGE = "_start";
    public static final String END_MESSAGE = "_end";

    private String Name; //document Name also
    private String title_en;
    private String title_fr;

    private Long beforeHoursMin;
    private Long beforeHoursMax;

    private String desc_en;
    private String desc_fr;

    private String url_en;
    private String url_fr;

    private String url_text_fr;
    private String url_text_en;

    private TrialMessage ()
    {
    }

    public void setName(String name)
    {
        Name = name;
    }

    public String getTitle_en() {
        return title_en;
    }

    public String getTitle_fr() {
        return title_fr;
    }

    public Long getBeforeHoursMin() {
        return beforeHoursMin;
    }

    public Long getBeforeHoursMax() {
        return beforeHoursMax;
    }

    public String getDesc_en() {
        return desc_en;
    }

    public String getDesc_fr() {
        return desc_fr;
    }

    public String getUrl_en() {
        return url_en;
    }

    public String getUrl_fr() {
        return url_fr;
    }

    public String getUrl_text_en() {
        return url_text_en;
    }

    public String getUrl_text_fr() {
        return url_text_fr;
    }

    public void setDesc_en(String desc_en) {
        this.desc_en = desc_en;
    }

    public void setDesc_fr(String desc_fr) {
        this.desc_fr = desc_fr;
    }

    public void setTitle_en(String title_en) {
        this.title_en = title_en;
    }

    public void setTitle_fr(String title_fr) {
        this.title_fr = title_fr;
    }

    public void setUrl_en(String url_en) {
        this.url_en = url_en;
    }

    public void setUrl_fr(String url_fr) {
        this.url_fr = url_fr;
    }

    public void setUrl_text_en(String url_text_en) {
        this.url_text_en = url_text_en;
    }

    public void setUrl_text_fr(String url_text_fr) {
        this.url_text_fr = url_text_fr;
    }

    public void setBeforeHoursMin(Long beforeHoursMin) {
        this.beforeHoursMin = beforeHoursMin;
    }

    public void setBeforeHoursMax(Long beforeHoursMax) {
        this.beforeHoursMax = beforeHoursMax;
    }

    public String getName()
    {
        return Name;
    }

    public String getTitle(Context ctx)
    {
        return FireBaseDB.isEnglishSelected(ctx)?title_en:title_fr;
    }
    public String getDesc(Context ctx)
    {
        return FireBaseDB.isEnglishSelected(ctx)?desc_en:desc_fr;
    }

    public String getUrl(Context ctx)
    {
        return FireBaseDB.isEnglishSelected(ctx)?url_en:url_fr;
    }

    public String getUrlText(Context ctx)
    {
        return FireBaseDB.isEnglishSelected(ctx)?url_text_en:url_text_fr;
    }

    public boolean checkShow(long trialEventTime_Server,long now)
    {
        // Both hour bounds must be set, since a null Long throws when unboxed here; the product is
        // computed as long.
        long latest = now- (getBeforeHoursMax()*DURATION_FACTOR);
        long oldest = now- (getBeforeHoursMin()*DURATION_FACTOR);
        // The test is inclusive on both ends. Example: with min 2 and max 5, the event shows only
        // if it lies between 5 and 2 hours before now; an event 3 hours old passes, one 1 hour old
        // fails.
        boolean isIn = (latest<=trialEventTime_Server) && (oldest>=trialEventTime_Server);
        return isIn;
    }

    public boolean isStartEnd()
    {
        // Requires the name to be set first, since a null name throws here.
        return getName().equals(START_MESSAGE) || getName().equals(END_MESSAGE);
    }
}
