/*
 * Holds remote configuration as a flat set of String fields that Gson maps to and from JSON by
 * field name, so each field name is also its JSON key and renaming one changes the key it binds
 * to. Every value is kept as a String, including flags such as "true" and counts such as "1", so
 * readers must parse them themselves. Other code reads and writes the values through the getters
 * and setters. The main method fills an instance, prints it as JSON, then parses a JSON literal
 * back into a second instance.
 */
package galnerel.sdknew.control;

import com.google.gson.Gson;

public class Control {
    /**
     * Fields left unset stay null, and Gson's default toJson leaves null fields out of the output,
     * so a missing value and an absent key look the same to whoever reads the JSON.
     */
    String enable_app, cross_promote_enable, cross_promote_description,
            cross_promote_lock, cross_promote_title,
            cross_promote_url, ads_mode, adunit_banner, adunit_inter, adunit_native,
            babe_ads_type, babe_interval_ads, babe_idfan_bnr, babe_idfan_recbnr,
            babe_packagename, enemy_isp, startapp_app_id, use_capca, use_privacy_policy,
            startapp_account_id, rating_url;
    /**
     * Pipe-separated list with a default value; main replaces it with five entries joined by '|'.
     * Gson builds the object through the no-argument constructor, so this initializer still runs
     * and the default survives fromJson when the JSON has no soundcl_api_list key.
     */
    String soundcl_api_list = "123|";
    public String getBabe_packagename() {
        return babe_packagename;
    }

    public void setBabe_packagename(String babe_packagename) {
        this.babe_packagename = babe_packagename;
    }

    public String getUse_privacy_policy() {
        return use_privacy_policy;
    }

    public void setUse_privacy_policy(String use_privacy_policy) {
        this.use_privacy_policy = use_privacy_policy;
    }

    /**
     * The setter sits apart from its getter further down; the stored value is pipe-separated too,
     * with two entries in main.
     */
    public void setEnemy_isp(String enemy_isp) {
        this.enemy_isp = enemy_isp;
    }

    public String getUse_capca() {
        return use_capca;
    }

    public void setUse_capca(String use_capca) {
        this.use_capca = use_capca;
    }

    public String getAds_mode() {
        return ads_mode;
    }

    public void setAds_mode(String ads_mode) {
        this.ads_mode = ads_mode;
    }

    public String getEnable_app() {
        return enable_app;
    }

    public void setEnable_app(String enable_app) {
        this.enable_app = enable_app;
    }

    public String getCross_promote_title() {
        return cross_promote_title;
    }

    public void setCross_promote_title(String cross_promote_title) {
        this.cross_promote_title = cross_promote_title;
    }

    public String getCross_promote_url() {
        return cross_promote_url;
    }

    public void setCross_promote_url(String cross_promote_url) {
        this.cross_promote_url = cross_promote_url;
    }

    public String getCross_promote_description() {
        return cross_promote_description;
    }

    public void setCross_promote_description(String cross_promote_description) {
        this.cross_promote_description = cross_promote_description;
    }

    public String getCross_promote_lock() {
        return cross_promote_lock;
    }

    public void setCross_promote_lock(String cross_promote_lock) {
        this.cross_promote_lock = cross_promote_lock;
    }

    public String getStartapp_app_id() {
        return startapp_app_id;
    }

    public void setStartapp_app_id(String startapp_app_id) {
        this.startapp_app_id = startapp_app_id;
    }

    public String getAdunit_banner() {
        return adunit_banner;
    }

    public void setAdunit_banner(String adunit_banner) {
        this.adunit_banner = adunit_banner;
    }

    public String getAdunit_inter() {
        return adunit_inter;
    }

    public void setAdunit_inter(String adunit_inter) {
        this.adunit_inter = adunit_inter;
    }

    public String getSoundcl_api_list() {
        return soundcl_api_list;
    }

    public void setSoundcl_api_list(String soundcl_api_list) {
        this.soundcl_api_list = soundcl_api_list;
    }

    public String getRating_url() {
        return rating_url;
    }

    public void setRating_url(String rating_url) {
        this.rating_url = rating_url;
    }

    public String getEnemy_isp() {
        return enemy_isp;
    }

    public String getStartapp_account_id() {
        return startapp_account_id;
    }

    public void setStartapp_account_id(String startapp_account_id) {
        this.startapp_account_id = startapp_account_id;
    }

    /**
     * Declared apart from the other fields but serialized the same way, under the key
     * babe_idfan_int, which the JSON literal in main also uses.
     */
    String babe_idfan_int;


    public String getCross_promote_enable() {
        return cross_promote_enable;
    }

    public void setCross_promote_enable(String cross_promote_enable) {
        this.cross_promote_enable = cross_promote_enable;
    }

    public String getAdunit_native() {
        return adunit_native;
    }

    public void setAdunit_native(String adunit_native) {
        this.adunit_native = adunit_native;
    }

    public String getBabe_ads_type() {
        return babe_ads_type;
    }

    public void setBabe_ads_type(String babe_ads_type) {
        this.babe_ads_type = babe_ads_type;
    }

    public String getBabe_interval_ads() {
        return babe_interval_ads;
    }

    public void setBabe_interval_ads(String babe_interval_ads) {
        this.babe_interval_ads = babe_interval_ads;
    }

    public String getBabe_idfan_bnr() {
        return babe_idfan_bnr;
    }

    public void setBabe_idfan_bnr(String babe_idfan_bnr) {
        this.babe_idfan_bnr = babe_idfan_bnr;
    }

    public String getBabe_idfan_recbnr() {
        return babe_idfan_recbnr;
    }

    public void setBabe_idfan_recbnr(String babe_idfan_recbnr) {
        this.babe_idfan_recbnr = babe_idfan_recbnr;
    }

    public String getBabe_idfan_int() {
        return babe_idfan_int;
    }

    public void setBabe_idfan_int(String babe_idfan_int) {
        this.babe_idfan_int = babe_idfan_int;
    }

    /**
     * Round trip: build and print one instance, then parse a JSON string and read one value back
     * from the result.
     */
    public static void main(String[] args) {
        Control control = new Control();
        // Assigns fields directly because main is inside the class; the setters only store the
        // value, so using them here would give the same result.
        control.enable_app = "true";
        control.ads_mode = "admob";
        control.adunit_banner = "ca-app-pub-3940256099942544/6300978111";
        control.adunit_inter = "ca-app-pub-3940256099942544/1033173712";
        control.adunit_native = "ca-app-pub-3940256099942544/2247696110";

        control.cross_promote_enable = "true";
        control.cross_promote_description = "Download aplikasi baru kita, dijamin lebih kece";
        control.cross_promote_url = "http://yahoo.com";
        control.cross_promote_lock = "true";

        control.babe_ads_type = "1";
        control.babe_interval_ads = "1";
        control.babe_idfan_bnr = "gdfg54hyr657yujytu";
        control.babe_idfan_recbnr = "ewtrhngfj768dfgd";
        control.babe_idfan_int = "bgfjgi7978gr325543y";
        control.rating_url = "https://play.google.com/store/apps/developer?id=xx+yyyy";
        control.enemy_isp = "google|alcatel";
        control.use_capca = "true";
        control.use_privacy_policy = "true";
        control.startapp_account_id = "YOUR_STARTAPP_ACCOUNT_ID";
        control.startapp_app_id = "YOUR_STARTAPP_APP_ID";

        // Goes through the setter and overwrites the "123|" default, so the printed JSON carries
        // the five-entry list.
        control.setSoundcl_api_list("YOUR_SOUNDCLOUD_CLIENT_ID_1|YOUR_SOUNDCLOUD_CLIENT_ID_2|YOUR_SOUNDCLOUD_CLIENT_ID_3|YOUR_SOUNDCLOUD_CLIENT_ID_4|YOUR_SOUNDCLOUD_CLIENT_ID_5");

        // cross_promote_title and babe_packagename are still null here, so neither key appears in
        // this output.
        System.out.println(new Gson().toJson(control));

        // The literal has no enable_app, ads_mode, use_capca or similar keys, so those fields stay
        // null in control1 and their getters return null; any key with no matching field would be
        // skipped by Gson rather than cause an error.
        Control control1 = new Gson().fromJson("{\"cross_promote_url\":\"http://yahoo.com\",\"babe_idfan_bnr\":\"ewqrretry67jghj\",\"babe_idfan_recbnr\":\"gdfg56546\",\"babe_idfan_int\":\"sdfs4534dfg\",\"babe_ads_type\":\"1\",\"babe_interval_ads\":\"1\",\"adunit_native\":\"ca-app-pub-3940256099942544/2247696110\",\"babe_packagename\":\"babe60.gantengdeh\",\"cross_promote_description\":\"Download aplikasi baru kita, dijamin lebih kece\",\"cross_promote_lock\":\"true\",\"adunit_banner\":\"ca-app-pub-3940256099942544/6300978111\",\"adunit_inter\":\"ca-app-pub-3940256099942544/1033173712\",\"soundcl_api_list\":\"123|\",\"rating_url\":\"https://play.google.com/store/apps/developer?id=Indosat+Ooredoo\"}", Control.class);
        // Prints the rating_url taken from the parsed JSON, not the one set on the first instance.
        System.out.println(control1.getRating_url());
        control.babe_packagename = "com.ixdevo.tips.mod";
    }
}
