<%@ page contentType="text/plain; charset=UTF-8" import="com.lorrerio.clemenza.framework.util.web.CSRFMitigationHelper, com.lorrerio.clemenza.framework.util.web.SessionManager" %><%
    // The page behind the login filters: the filter in front has put the user name in USERNAME.
    String logoffPage = (String) request.getAttribute("LogoffPage");
    if (logoffPage != null) {
        // ?mode=logout (TokenLogoutFilter): end the session and send the user to the sign-on logout; marked as
        // RESTHelper.logout does, so that WebSessionListener removes a session kept in the database at once
        session.setAttribute("USER_LOGGED_OUT", "TRUE");
        session.invalidate();
        response.sendRedirect(logoffPage);
        return;
    }
    Object user = request.getAttribute("USERNAME");
    if (user != null && session.getAttribute("CSRFTOKEN") == null) {
        // first page of a signed-in session: SessionManager keeps it in the database (table UserSession) where the
        // component does so, and then issues the CSRF token itself
        SessionManager.getInstance().saveSession(request, response);
    }
    if (user != null && session.getAttribute("CSRFTOKEN") == null) {
        // issue the CSRF token (session attribute and cookie CSRFTOKEN)
        CSRFMitigationHelper csrf = CSRFMitigationHelper.getInstance();
        csrf.setCSRFToken(request, response,
                csrf.generateCSRFToken(session.getId(), request.getServerName(), String.valueOf(request.getServerPort())));
    }
%>user=<%= user %>
<% if ("POST".equals(request.getMethod())) { %>posted=<%= request.getParameter("text") %>
<% } %>
