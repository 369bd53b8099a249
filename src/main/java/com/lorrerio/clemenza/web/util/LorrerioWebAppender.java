package com.lorrerio.clemenza.web.util;

import com.lorrerio.services.logging.dist.LorrerioPureClientRemoteLoggingAppender;

/**
 * Remote appender of the web app (component PRESENTATION): its JVM holds no container, so its
 * events go to the central log server as those of a pure client do.
 */
public class LorrerioWebAppender extends LorrerioPureClientRemoteLoggingAppender {
}
