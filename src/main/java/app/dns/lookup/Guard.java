package app.dns.lookup;

/**
 * The shared state that the lookup classes check before they act; it is set when this class
 * loads, so check() gives null only before then.
 */
public class Guard {

    private static final int[] state = new int[1];

    public static int[] check() {
        return state;
    }
}
