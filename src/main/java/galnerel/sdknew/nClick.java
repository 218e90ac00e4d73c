package galnerel.sdknew;

/**
 * Ad settings shared by every screen. The splash sets nChoiceAds (1 AdMob, 2 AppLovin, 3 Audience
 * Network) and nbShowInterstitial from the config; mCount counts the taps toward the next
 * interstitial.
 */
public class nClick {
    public static int nChoiceAds;
    /**
     * Starts at 0. With nbShowInterstitial 3, four taps leave it at 1, 2, 3, then 1.
     */
    public static int mCount;
    public static int nbShowInterstitial;
}
