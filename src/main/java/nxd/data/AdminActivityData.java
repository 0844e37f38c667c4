/*
 * Holds one admin activity record in public fields, with sanitize cutting its text fields to fixed
 * maximum lengths before use. getCtime hands the stored time string to DebugFlags.formatTime for
 * display. getTypeAsString tests type against the AdminLoginData type constants and picks which
 * ones to test by whether OperatorData.guard() returns null.
 */
package nxd.data;

import app.crawl.DebugFlags;
import app.db.TextUtils;

/**
 * Class to store info about admin activity/events.
 * <p>This does not map 1-1 to a corresponding db entity.
 *
 ************************************************************************/

public class AdminActivityData extends FirstData
{
    public int id=0;
    public String ctime="";
    public String uname="";
    public String cltIp="";
    public String upage="";
    public String action="";
    public int type=0;

    @Override
    public void sanitize()
    {
        // Limits are 64 for the name, 255 for the page and action, and 40 for the client IP; for
        // example, a 300-character action keeps its first 255 characters.
        uname = TextUtils.left(uname, 64);
        upage = TextUtils.left(upage, 255);
        action = TextUtils.left(action, 255);
        cltIp = TextUtils.left(cltIp, 40);
    }

    public String getCtime()
    {
        return DebugFlags.formatTime(ctime);
    }


    public String getTypeAsString()
    {
        // demo is true only when OperatorData.guard() returns null.
        boolean demo = OperatorData.guard()==null;
        if(demo)
        {
            if(type==AdminLoginData.TYPE_ADMIN) return "";
            if (type==AdminLoginData.TYPE_SUB_ADMIN) return "";
            if (type==AdminLoginData.TYPE_OPERATOR) return "";
        }
        else if (type==AdminLoginData.TYPE_ADMIN) return "";
        return "";
    }

}
