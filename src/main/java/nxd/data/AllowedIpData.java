/*
 * Holds the DNS allowed, DNS blocked and GUI allowed address lists, and normalizes each in
 * sanitize.
 */
package nxd.data;

import app.db.TextUtils;

/**
 * Class to store nxd dns server allowed ip addresses.
 *
 ************************************************************************/

public class AllowedIpData extends FirstData
{
	public String dnsAllowed="";
	public String dnsBlocked="";
	public String guiAllowed="";

    @Override
    public void sanitize()
    {
        dnsAllowed = TextUtils.left(dnsAllowed, 1000).toLowerCase().replaceAll(",", " ");
        dnsBlocked = TextUtils.left(dnsBlocked, 1000).toLowerCase().replaceAll(",", " ");
        guiAllowed = TextUtils.left(guiAllowed, 1000).toLowerCase().replaceAll(",", " ");
    }
}
