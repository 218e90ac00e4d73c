/*
 * Process-wide static holder for a parsed Control, a blocked flag and fixed string values that
 * other code reads directly.
 */
package galnerel.sdknew.utils;

import galnerel.sdknew.control.Control;

public class Data {
    public static String addr = "AxLHL?ggKiEGMtCPwqsQl4kjgfDGzwHGM1uGF2kil5gio2JwFsLHDBvEtCkil5fzMqD";
    public static String developerName = "Sample Studio";
    /**
     * Null until some other code assigns it, and shared by every reader.
     */
    public static Control control;
    public static boolean blocked;
    public static String startapp = "YOUR_STARTAPP_APP_ID";
    public static String adunit_banner = "YOUR_ADMOB_BANNER_UNIT_ID";
    public static String adunit_inter = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
    public static String key = "tess";
}
