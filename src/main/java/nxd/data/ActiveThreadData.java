package nxd.data;

import app.db.Clock;

/**
 * Class to store info about DNS query active threads.
 *
 ************************************************************************/

public class ActiveThreadData extends FirstData
{
    public String url="";
    public int stime=0;
    public int lineCnt=0;

    public String getStime()
    {
        String s = "";
        if (stime>0) s = Clock.decode("", Clock.formatTime(stime));
        return s;
    }

}
