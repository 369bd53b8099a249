/*
 * Stands in for the REST resources of an application that uses the framework's web filters and
 * JAX-RS exception mappers (the framework ships none of its own). GET {area}/user answers the user
 * name that the sign-on filters in front of it left in the request or the session (USERNAME), and
 * refuses a request they gave no user with an exception (answered by ApplicationExceptionMapper);
 * any other method is refused by JAX-RS and answered through the framework's mapper.
 */
package standin.app;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

@Path("{area}/user")
public class UserResource {

    @GET
    @Produces("text/plain")
    public String user(@Context HttpServletRequest request) {
        Object user = request.getAttribute("USERNAME");
        HttpSession session = request.getSession(false);
        if (user == null && session != null) {
            user = session.getAttribute("USERNAME");
        }
        if (user == null) {
            throw new IllegalStateException("No user signed in");
        }
        return user + "\n";
    }
}
