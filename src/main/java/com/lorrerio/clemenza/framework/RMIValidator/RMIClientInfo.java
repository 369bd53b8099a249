package com.lorrerio.clemenza.framework.RMIValidator;

/**
 * Holds the time of the latest ping received from a connected RMI client.
 */
public class RMIClientInfo 
{
    /**
     * Starts at the creation time, so a newly registered client is not judged dead before its
     * first ping.
     */
    private long latestPingTime = System.currentTimeMillis();

    public long getLatestPingTime() 
    {
        return latestPingTime;
    }

    public void setLatestPingTime(long latestPingTime) 
    {
        this.latestPingTime = latestPingTime;
    }
}
