<%@ page session="false" trimDirectiveWhitespaces="true" %>
<%--
  The XML document that the filters act on: the request parameter "title"
  and one item element for each "item" parameter.
--%>
<%!
    /** Escapes the characters that XML text cannot hold as they are */
    private static String xml(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;");
    }
%>
<report><title><%= xml(request.getParameter("title")) %></title>
<%
    String[] items = request.getParameterValues("item");
    if (items != null) {
        for (String item : items) {
%><item><%= xml(item) %></item>
<%
        }
    }
%></report>
