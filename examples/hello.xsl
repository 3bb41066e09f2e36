<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:param name="greeting" select="'Hi'"/>
  <xsl:template match="/people">
    <greetings>
      <xsl:for-each select="person">
        <greeting><xsl:value-of select="concat($greeting, ', ', ., '!')"/></greeting>
      </xsl:for-each>
    </greetings>
  </xsl:template>
</xsl:stylesheet>
