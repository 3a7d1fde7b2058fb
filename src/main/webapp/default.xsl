<?xml version="1.0" encoding="UTF-8"?>
<!-- XsltFilter's default stylesheet: the report as an HTML page, its title as a heading and its items as a list -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="html" encoding="ISO-8859-1"/>

    <xsl:template match="/report">
        <html>
            <head>
                <title><xsl:value-of select="title"/></title>
            </head>
            <body>
                <h1><xsl:value-of select="title"/></h1>
                <ul>
                    <xsl:for-each select="item">
                        <li><xsl:value-of select="."/></li>
                    </xsl:for-each>
                </ul>
            </body>
        </html>
    </xsl:template>
</xsl:stylesheet>
