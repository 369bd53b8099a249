/*
 * Renders a throwable with log4j's default renderer and prepends the current time, with its GMT
 * offset, to the first line.
 */
package com.lorrerio.clemenza.framework.util.log;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.DefaultThrowableRenderer;
import org.apache.log4j.spi.ThrowableRenderer;

public class LorrerioThrowableRenderer implements ThrowableRenderer{
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:S 'GMT'Z");
	@Override
	public  String[] doRender(Throwable throwable) {
		String[] stackTrace=DefaultThrowableRenderer.render( throwable);
		// SimpleDateFormat keeps mutable state, so calls sharing this instance must not overlap.
		synchronized (sdf) {
			stackTrace[0]=sdf.format(new Date())+stackTrace[0];
		}
		return stackTrace;
	}

}
