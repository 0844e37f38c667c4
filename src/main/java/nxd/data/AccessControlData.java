package nxd.data;

import app.db.TextUtils;

/**
 * Class to store info about NXD DNS access control settings.
 *
 ************************************************************************/

public class AccessControlData extends FirstData
{
    public String dnsAllowed="";
    public String dnsBlocked="";

    @Override
    public void sanitize()
    {
        dnsAllowed = TextUtils.left(dnsAllowed, 10000000).toLowerCase();
        dnsBlocked = TextUtils.left(dnsBlocked, 10000000).toLowerCase();
    }

}
