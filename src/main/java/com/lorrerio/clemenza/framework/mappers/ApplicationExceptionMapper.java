/*
 * Turns any RESTEasy ApplicationException that reaches the JAX-RS runtime into a 404 response
 * whose text/html body is the exception's message.
 */
package com.lorrerio.clemenza.framework.mappers;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.jboss.resteasy.spi.ApplicationException;

@Provider
public class ApplicationExceptionMapper implements
		ExceptionMapper<ApplicationException> {

	@Override
	public Response toResponse(ApplicationException exception) {
		return Response.status(404).type("text/html").entity(exception.getMessage()).build();
	}

}
