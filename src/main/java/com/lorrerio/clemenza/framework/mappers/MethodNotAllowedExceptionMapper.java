/*
 * Registered as a JAX-RS provider, it turns every NotAllowedException into a 405 response with a
 * fixed text/html message pointing the user to the administrator.
 */
package com.lorrerio.clemenza.framework.mappers;

import javax.ws.rs.NotAllowedException;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

@Provider
public class MethodNotAllowedExceptionMapper implements ExceptionMapper<NotAllowedException> {
	
	
	@Override
	public Response toResponse(NotAllowedException exception) {
            return Response.status(405).type("text/html").entity("Method not allowed. Please contact your adminstrator for more information.").build();
	}

}
