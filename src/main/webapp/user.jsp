<%@ page contentType="text/plain; charset=UTF-8" import="com.lorrerio.clemenza.framework.util.web.CSRFMitigationHelper" %><%
    // The page behind the login filters: the filter in front has put the user name in USERNAME.
    String logoffPage = (String) request.getAttribute("LogoffPage");
    if (logoffPage != null) {
        // ?mode=logout (TokenLogoutFilter): end the session and send the user to the sign-on logout
        session.invalidate();
        response.sendRedirect(logoffPage);
        return;
    }
    Object user = request.getAttribute("USERNAME");
    if (user != null && session.getAttribute("CSRFTOKEN") == null) {
        // first page of a signed-in session: issue the CSRF token (session attribute and cookie CSRFTOKEN)
        CSRFMitigationHelper csrf = CSRFMitigationHelper.getInstance();
        csrf.setCSRFToken(request, response,
                csrf.generateCSRFToken(session.getId(), request.getServerName(), String.valueOf(request.getServerPort())));
    }
%>user=<%= user %>
<% if ("POST".equals(request.getMethod())) { %>posted=<%= request.getParameter("text") %>
<% } %>
