package app.crawl;

import app.db.InputValidator;
import nxd.config.Settings;

/** Checks that the update server of the settings answers. */
public class CsvFiles {

    public static boolean checkConnectivity() {
        String url = Settings.getInstance().baseUrl;
        int status = InputValidator.getHttpStatus(url, 5, 5, null);
        System.out.println(url + " " + (status > 0 ? "HTTP " + status : "unreachable"));
        return status == 200;
    }
}
