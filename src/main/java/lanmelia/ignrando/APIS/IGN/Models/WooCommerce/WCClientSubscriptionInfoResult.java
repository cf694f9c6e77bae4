/*
 * Holds a client account with its profile fields, avatar URLs keyed by size, user details and an
 * array of subscriptions, and turns those subscriptions into SortInfo views. getSortInfo walks the
 * subscriptions, drops those whose status is "trash", and wraps each remaining one in a SortInfo.
 * That SortInfo also carries the account's name, description and the avatar with the largest
 * numeric key. SortInfo answers status checks by delegating to Subscription. It answers date
 * checks by parsing the subscription's strings with the pattern yyyy-MM-dd HH:mm:ss and comparing
 * them with the current time. The inner classes are non-static, so each instance belongs to an
 * enclosing WCClientSubscriptionInfoResult, and CopyFrom overwrites this object's fields from
 * another one.
 */
package lanmelia.ignrando.APIS.IGN.Models.WooCommerce;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Set;

public class WCClientSubscriptionInfoResult {
    private Integer id;
    private String name;
    private String url;
    private String description;
    private String link;
    /**
     * Avatar URLs keyed by a size string; SortInfo only considers keys that parse as integers.
     */
    private Map<String,String> avatar_urls;
    private Boolean is_super_admin;

    /**
     * May be null, in which case getUserEmail returns null instead of throwing.
     */
    private UserInfo user;
    /**
     * A null or empty array leads getSortInfo to return a single placeholder entry.
     */
    private Subscription[] subscriptions;

    public Integer getId() {
        return id;
    }

    /**
     * Takes a primitive, so once set the id is never null; before any call, getId can still return
     * null.
     */
    public void setId(int id) {
        this.id = id;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserEmail() {
        if(user != null)
            return user.getUser_email();
        else return null;
    }

    public UserInfo getUser() {
        return user;
    }

    public void setUser(UserInfo user) {
        this.user = user;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public Map<String, String> getAvatar_urls() {
        return avatar_urls;
    }

    public void setAvatar_urls(Map<String, String> avatar_urls) {
        this.avatar_urls = avatar_urls;
    }

    public Boolean getIs_super_admin() {
        return is_super_admin;
    }

    public void setIs_super_admin(Boolean is_super_admin) {
        this.is_super_admin = is_super_admin;
    }

    public Subscription[] getSubscriptions() {
        return subscriptions;
    }

    public void setSubscriptions(Subscription[] subscriptions) {
        this.subscriptions = subscriptions;
    }


    /**
     * Field defaults stand for a missing subscription. Status no-sub counts as pending, and the
     * "-" dates do not parse, so the SortInfo date checks on such a value yield false or -1.
     */
    public class Subscription {
        private int subscription_id = 0;
        private String status = "no-sub";
        private String payment_method = "-";
        private String next_payment_date = "-";
        private String schedule_start = "-";
        private String schedule_end = "-";


        public int getSubscription_id() {
            return subscription_id;
        }
        /**
         * Status is compared with equals, so it must not be null, or every check here throws
         * NullPointerException.
         */
        public boolean isTrash() { return  this.status.equals("trash"); }
        /**
         * Only active and pending-cancel count as valid.
         */
        public boolean isValid() { return  ((this.status.equals("active")) || (this.status.equals("pending-cancel"))); }
        /**
         * Includes the default no-sub, so a freshly built Subscription reports pending.
         */
        public boolean isPending() { return  ((this.status.equals("on-hold")) || (this.status.equals("pending")) || (this.status.equals("no-sub"))); }
        /**
         * Defined as the negation of isValid. So on-hold, pending and no-sub are both pending and
         * expired, and trash is expired too.
         */
        public boolean isExpired() {return !isValid(); }

        public void setSubscription_id(int subscription_id) {
            this.subscription_id = subscription_id;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getPayment_method() {
            return payment_method;
        }

        public void setPayment_method(String payment_method) {
            this.payment_method = payment_method;
        }

        public String getNext_payment_date() {
            return next_payment_date;
        }

        public void setNext_payment_date(String next_payment_date) {
            this.next_payment_date = next_payment_date;
        }

        public String getSchedule_start() {
            return schedule_start;
        }

        public void setSchedule_start(String schedule_start) {
            this.schedule_start = schedule_start;
        }

        public String getSchedule_end() {
            return schedule_end;
        }

        public void setSchedule_end(String schedule_end) {
            this.schedule_end = schedule_end;
        }
    }

    /**
     * Nested user details; within this class only user_email is read, through getUserEmail.
     */
    public class UserInfo {
        String user_email;
        String first_name;
        String last_name;

        public String getUser_email() {
            return user_email;
        }

        public void setUser_email(String user_email) {
            this.user_email = user_email;
        }

        public String getFirst_name() {
            return first_name;
        }

        public void setFirst_name(String first_name) {
            this.first_name = first_name;
        }

        public String getLast_name() {
            return last_name;
        }

        public void setLast_name(String last_name) {
            this.last_name = last_name;
        }
    }
    /**
     * Read-only view pairing one Subscription with the account's display data; getSortInfo builds
     * these.
     */
    public class SortInfo{
        private Subscription subscription ;
        private String name ;
        private String description ;
        private String image_url ;

        public Subscription getSubscription() {
            return subscription;
        }
        /**
         * Name and description are copied from the given parent when the view is built, so later
         * changes to the parent are not seen here; the subscription is kept by reference.
         */
        public SortInfo(WCClientSubscriptionInfoResult ParentWCClientSubscriptionInfoResult, Subscription subscription){
            this.subscription = subscription;
            this.name = ParentWCClientSubscriptionInfoResult.name;
            this.description = ParentWCClientSubscriptionInfoResult.description;
            // Choisit l'avatar dont la clé (taille) numérique est la plus grande
            String SizeImage = "";
            // Starts at -1, so any key of zero or more replaces it, while negative keys never do.
            int SizeImageInt = -1;
            if (ParentWCClientSubscriptionInfoResult.avatar_urls != null && !avatar_urls.isEmpty()) {
                Set<String> keys = avatar_urls.keySet();
                for (String KeyValue : keys) {
                    try {
                        // A key that is not an integer throws here and is skipped by the empty
                        // catch. For keys 24, 48 and 96 the loop ends with 96, and with only
                        // non-numeric keys nothing is chosen.
                        int KeyValueInt = Integer.parseInt(KeyValue);
                        // The comparison is strict, so among keys with the same numeric value,
                        // such as 48 and 048, the first one met in the map's iteration order is
                        // kept.
                        if (SizeImageInt < KeyValueInt) {
                            SizeImage = KeyValue;
                            SizeImageInt = KeyValueInt;
                        }
                    } catch (Exception e) {
                    }
                }
            }
            // Set only when a numeric key was found; otherwise image_url stays null.
            if (!SizeImage.isEmpty()) {
                this.image_url = ParentWCClientSubscriptionInfoResult.avatar_urls.get(SizeImage);
            }
        }
        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getImage_url() {
            return image_url;
        }

        public boolean isValid() {
            return subscription.isValid();
        }
        public boolean isPending() {
            return subscription.isPending();
        }
        public boolean isExpired() {
            return subscription.isExpired();
        }

        /**
         * True when next_payment_date plus a 7-day margin is still in the future. A payment date 3
         * days ago becomes 4 days ahead and returns true, while one 10 days ago becomes 3 days
         * behind and returns false. A null or empty date returns true, and a date that does not
         * parse, including the default "-", returns false.
         */
        public boolean isValidEnd() {
            boolean bRetour = true;
            // Parses in the device's default time zone, so the same string maps to different
            // instants on devices set to different zones.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if ((subscription.next_payment_date != null) && (!subscription.next_payment_date.isEmpty())) {
                try {
                    Calendar dtSubscription = Calendar.getInstance();
                    dtSubscription.setTime(dateFormat.parse(subscription.next_payment_date));
                    // Adds the 7-day margin before comparing; Calendar.add rolls over months and
                    // years as needed.
                    dtSubscription.add(Calendar.DATE, 7);
                    Date currentDate = Calendar.getInstance().getTime();
                    bRetour = dtSubscription.getTime().after(currentDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                    bRetour = false;
                }
            }
            return bRetour;
        }

        /**
         * Returns next_payment_date as milliseconds since the epoch. It returns -1 when the date
         * is null, empty or unparseable, which includes the default "-".
         */
        public long getExpire() {
            long result = -1;
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if ((subscription.next_payment_date != null) && (!subscription.next_payment_date.isEmpty())) {
                try {
                    Calendar dtSubscription = Calendar.getInstance();
                    dtSubscription.setTime(dateFormat.parse(subscription.next_payment_date));
                    result = dtSubscription.getTime().getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        /**
         * True when schedule_start is strictly before now. A null or empty value returns true, and
         * an unparseable one, including the default "-", returns false.
         */
        public boolean isValidStart() {
            boolean bRetour = true;
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if ((subscription.schedule_start != null) && (!subscription.schedule_start.isEmpty())) {
                try {
                    Calendar dtSubscription = Calendar.getInstance();
                    dtSubscription.setTime(dateFormat.parse(subscription.schedule_start));
                    Date currentDate = Calendar.getInstance().getTime();
                    bRetour = dtSubscription.getTime().before(currentDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                    bRetour = false;
                }
            }
            return bRetour;
        }
    }

    /**
     * Always returns at least one element, in the order of the subscriptions array.
     */
    public ArrayList<SortInfo> getSortInfo() {
        ArrayList<SortInfo> Subscriptions = new ArrayList<>();
        if(this.subscriptions != null) {
            for (Subscription subscription : this.subscriptions) {
                if (!subscription.isTrash()) {
                    // This condition holds for every subscription, since isExpired is the negation
                    // of isValid, so in effect only the trash check filters.
                    if (subscription.isValid() ||(subscription.isExpired()) || (subscription.isPending())) {
                        SortInfo sInfo = new SortInfo(this, subscription);
                        Subscriptions.add(sInfo);
                    }
                }
            }
        }
        // Reached when subscriptions is null, empty or all trash. The placeholder has status
        // no-sub, so it reports pending and expired, its end and start checks return false and
        // getExpire returns -1.
        if(Subscriptions.isEmpty()){
            // Crée une souscription vide si aucune issu de l'API
            Subscription subscription = new Subscription();
            SortInfo sInfo = new SortInfo(this, subscription);
            Subscriptions.add(sInfo);
        }
        return Subscriptions;
    }

    /**
     * Copies every field except user, which keeps its current value. avatar_urls and subscriptions
     * are assigned by reference, so both objects then share the same map and array.
     */
    public void CopyFrom(WCClientSubscriptionInfoResult SourceWCClientSubscriptionInfoResult){
        this.id = SourceWCClientSubscriptionInfoResult.id;
        this.name = SourceWCClientSubscriptionInfoResult.name;
        this.url =  SourceWCClientSubscriptionInfoResult.url;
        this.description = SourceWCClientSubscriptionInfoResult.description;
        this.link = SourceWCClientSubscriptionInfoResult.link;
        this.avatar_urls =  SourceWCClientSubscriptionInfoResult.avatar_urls;
        this.is_super_admin = SourceWCClientSubscriptionInfoResult.is_super_admin;
        this.subscriptions =  SourceWCClientSubscriptionInfoResult.subscriptions;
    }
}
