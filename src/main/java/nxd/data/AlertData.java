/*
 * Holds alert mail settings (recipients, SMTP host, port, encryption type, credentials and period)
 * and normalizes them in sanitize, which truncates the text fields and adjusts the numeric ones.
 */
package nxd.data;

import app.db.TextUtils;

/**
 * Class to store info about nxd alert settings.
 *
 ************************************************************************/

public class AlertData extends FirstData
{
    public String adminEmail="";
    public String adminCc="";
    public String smtpHost="";
    public int smtpPort=0;

    @Deprecated
    public boolean smtpSsl=false;

    public int smtpEncType=0;
    public String smtpUser="";
    public String smtpPasswd="";
    public int period=0;

    @Override
    public void sanitize()
    {
        boolean demo = OperatorData.guard()==null;

        adminEmail = TextUtils.left(adminEmail, 100);
        adminCc = TextUtils.left(adminCc, 255);
        smtpHost = TextUtils.left(smtpHost, 100);
        smtpUser = TextUtils.left(smtpUser, 100);
        smtpPasswd = TextUtils.left(smtpPasswd, 100);

        // Only when guard() returns null does a port of zero or less become 25 and a negative
        // period become 0; otherwise both stay as given, so port 0 stays 0.
        smtpPort = (demo)? (smtpPort<=0)? 25 : smtpPort : smtpPort;
        period = (demo)? (period<0)? 0 : period : period;

        // For example, 5 becomes 2 and -1 becomes 0.
        smtpEncType = TextUtils.clamp(smtpEncType, 0, 2);
    }
}
