package dns.resolver;

/** Patterns shared by the control client and the server. */
public class Catalog {

    // A reply on the control socket is one line; line breaks travel in it as a literal "\n".
    public static final String lineBreakPattern = "\\\\n";
}
