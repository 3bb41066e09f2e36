<?xml version="1.0" encoding="UTF-8"?>
<!-- Over a map: for each topicref with an id, one puckdita:topiclinks element holding the links
     the map states for it: its parent and child topicrefs, and the topicrefs in the other cells
     of each relationship-table row that names the same target. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
	xmlns:puckdita="http://www.vendor.example/namespace/puck-saxfilter-dita">

	<xsl:key name="rowref" use="@href"
		match="*[contains(@class, ' map/reltable ')]//*[contains(@class, ' map/topicref ')]"/>

	<xsl:template match="/">
		<puckdita:related-links>
			<xsl:for-each select="//*[contains(@class, ' map/topicref ')][@id]
				[not(ancestor::*[contains(@class, ' map/reltable ')])]">
				<xsl:variable name="links" as="element()*">
					<xsl:apply-templates mode="link" select="ancestor::*[contains(@class, ' map/topicref ')][@href][1]">
						<xsl:with-param name="role" select="'parent'"/>
					</xsl:apply-templates>
					<xsl:apply-templates mode="link" select="*[contains(@class, ' map/topicref ')][@href]">
						<xsl:with-param name="role" select="'child'"/>
					</xsl:apply-templates>
					<xsl:apply-templates mode="link" select="key('rowref', @href)/ancestor::*[contains(@class, ' map/relcell ')]
						/(preceding-sibling::* | following-sibling::*)//*[contains(@class, ' map/topicref ')][@href]">
						<xsl:with-param name="role" select="'friend'"/>
					</xsl:apply-templates>
				</xsl:variable>
				<xsl:if test="exists($links)">
					<puckdita:topiclinks id="{@id}">
						<xsl:sequence select="$links"/>
					</puckdita:topiclinks>
				</xsl:if>
			</xsl:for-each>
		</puckdita:related-links>
	</xsl:template>

	<xsl:template match="*" mode="link">
		<xsl:param name="role"/>
		<xsl:variable name="navtitle" select="(@navtitle, *[contains(@class, ' map/topicmeta ')]
			/*[contains(@class, ' topic/navtitle ')])[last()]"/>
		<link class="- topic/link " href="{@href}" role="{$role}"
			puckdita:linkSource="{if ($role = 'friend') then 'reltable' else 'hierarchy'}">
			<xsl:copy-of select="@scope | @format"/>
			<xsl:if test="$navtitle">
				<linktext class="- topic/linktext "><xsl:value-of select="$navtitle"/></linktext>
			</xsl:if>
		</link>
	</xsl:template>
</xsl:stylesheet>
