package nxd.data;

import app.db.TextUtils;

/**
 * Class to store info about nxd system admins.
 * This does not map 1-1 to a corresponding db entity.
 *
 ************************************************************************/

public class AdminData extends FirstData
{
    public String name="";
    public String adminPw="";
    public String magicPw="";

    @Override
    public void sanitize()
    {
        name = TextUtils.left(name, 64);
    }
}
