<?xml version="1.0"?>
<!-- Copies the root element and adds an empty child named by $tag: shows which steps ran. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:param name="tag" select="'step'"/>
  <xsl:template match="/*">
    <xsl:copy><xsl:copy-of select="@*|node()"/><xsl:element name="{$tag}"/></xsl:copy>
  </xsl:template>
</xsl:stylesheet>
