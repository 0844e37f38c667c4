/*
 * Holds report request and block sums and counts, other counts and an operator id, all starting at
 * zero.
 */
package nxd.data;

/**
 * 설명 : 리포트 통계 데이터를 담는 클래스.
 */
public class ReportStatsData extends FirstData {
    public int reqSum = 0;
    public int reqCnt = 0;
    public int blockSum = 0;
    public int blockCnt = 0;
    public int domainCnt = 0;
    public int userCnt = 0;
    public int cltIpCnt = 0;
    public int signalCnt = 0;
    public int localIpCnt = 0;
    public int opCnt = 0;
    public int opId = 0;
}
