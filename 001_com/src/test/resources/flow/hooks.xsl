<?xml version="1.0"?>
<!-- Uses each hook of a configured XSLTransformer: parameter, message, extension function,
     secondary result and output properties. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:t="urn:flow:test" exclude-result-prefixes="t">
  <xsl:output doctype-system="hooks.dtd"/>
  <xsl:param name="who"/>
  <xsl:template match="/">
    <xsl:message>hi <xsl:value-of select="$who"/></xsl:message>
    <xsl:result-document href="side.xml"><side/></xsl:result-document>
    <out><xsl:value-of select="t:upper(string-join(($who, /*/*/name()), ' '))"/></out>
  </xsl:template>
</xsl:stylesheet>
