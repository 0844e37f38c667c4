package nxd.secret;

import nxd.config.Settings;

/** Secrets taken from the settings file; none is kept in the code. */
public class Secrets {

    public static final String zipPassword = Settings.getInstance().get("zip.password", "");
}
