package nxd.config;

/** Table names used by the DAOs. */
public class Tables {

    public static String classifierRuleset() {
        return "classifier_ruleset";
    }
}
