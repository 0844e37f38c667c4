package nxd.dao;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.db.SocketUtil;
import nxd.config.Settings;

/** Base of the DAOs: logger, list search and paging, and the report of a change to the server. */
public class FirstDao {

    protected Logger logger = LoggerFactory.getLogger(getClass());
    public SearchOption searchOption = new SearchOption();
    // page counts from 1; limit is the page size
    public int page = 1;
    public int limit = 20;
    protected Reporter reporter = new Reporter();

    /** Tells the running server, over its control socket, that data it reads has changed. */
    public class Reporter {
        public boolean report(String line) {
            Settings settings = Settings.getInstance();
            boolean sent = SocketUtil.sendLine(settings.host, settings.port, line, 1000);
            logger.debug("change reported to the server: {}", sent);
            return sent;
        }
    }
}
