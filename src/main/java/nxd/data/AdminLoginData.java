package nxd.data;

import java.util.BitSet;

/**
 * Class to store info about nxd system admins logged in GUI.
 * This does not map 1-1 to a corresponding db entity.
 *
 ************************************************************************/

@Deprecated
public class AdminLoginData extends FirstData
{
    private int type=0;
    public String name="";
    public BitSet bsType=new BitSet();
    public boolean verChkFlag=false;
    public boolean msgChkFlag=false;
    public boolean permDns=false;
    public boolean permOperator=false;
    public boolean permCategory=false;
    public boolean permClassifier=false;
    public boolean permWhitelist=false;
    public boolean permLogging=false;
    public boolean permReport=false;
    public boolean permDashboard=false;
    public boolean permSystem=false;

    public static int TYPE_OPERATOR=1;
    public static int TYPE_ADMIN=20;
    public static int TYPE_SUB_ADMIN=22;

    public int opId=0;

    public void setType(int t)
    {
        type=t;
        bsType.set(type);
    }

    public int getType()
    {
        return type;
    }

}
