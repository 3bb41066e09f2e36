<?xml version="1.0" encoding="UTF-8"?>
<!-- Over a topic document: each title and shortdesc whose owner (the topic or titled element,
     through an abstract for a shortdesc) has an id, in document order, as a t:title or
     t:shortdesc element with t:sourceId = that id and the original content. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
	xmlns:t="http://www.pucksoftware/com/dita/titles">

	<xsl:template match="/">
		<t:titles>
			<xsl:for-each select="//*[contains(@class, ' topic/title ') or contains(@class, ' topic/shortdesc ')]">
				<xsl:variable name="owner" select="if (../contains(@class, ' topic/abstract ')) then ../.. else .."/>
				<xsl:if test="$owner/@id">
					<xsl:element name="t:{if (contains(@class, ' topic/title ')) then 'title' else 'shortdesc'}">
						<xsl:attribute name="t:sourceId" select="$owner/@id"/>
						<xsl:copy-of select="node()"/>
					</xsl:element>
				</xsl:if>
			</xsl:for-each>
		</t:titles>
	</xsl:template>
</xsl:stylesheet>
