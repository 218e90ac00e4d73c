package galnerel.sdknew.control;

/**
 * Opens the configuration page's address. It decodes nothing: the text comes back as it is given,
 * so Data.addr is the plain address that a run points at.
 */
public class Magic {
    private static final Magic instance = new Magic();

    public static Magic getInstance() {
        return instance;
    }

    /**
     * Returns text as it is given; key does not change the result.
     */
    public String open(String text, String key) {
        return text;
    }
}
