package nxd.data;

import app.dns.lookup.Guard;

/** Operator data; in this build only the shared state check that data classes make. */
public class OperatorData extends FirstData {

    public static int[] guard() {
        return Guard.check();
    }
}
