package com.lorrerio.clemenza.services.logging;

import com.lorrerio.services.logging.dist.LorrerioFileAppender;

import org.apache.log4j.DailyRollingFileAppender;

/**
 * Users log of the web tiers (USER_LOG of the LOGUSERS logger): the file FileName in the log
 * location of LorrerioFileAppender, rolled over by DatePattern.
 */
public class LorrerioRollingAppender extends DailyRollingFileAppender {
	public void setFileName(String fileName) {
		setFile(LorrerioFileAppender.getFilePath() + fileName);
	}
}
