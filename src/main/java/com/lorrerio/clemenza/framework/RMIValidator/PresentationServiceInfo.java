/*
 * Holds the time of the latest ping from a presentation service, starting at the moment the object
 * is created.
 */
package com.lorrerio.clemenza.framework.RMIValidator;

public class PresentationServiceInfo 
{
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
