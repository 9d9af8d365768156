<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns an external action file (authorAction in the external-action namespace) back into
     the serialized form PersistenceSerializer reads: the reverse of ser2xml.xsl. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
  xmlns:a="http://www.valtevik.com/ns/author/external-action" exclude-result-prefixes="a">

  <xsl:template match="/a:authorAction" priority="2">
    <object class="ro.dalvetec.ecss.persistance.external.ExternalActionPO">
      <xsl:if test="@id">
        <field name="id"><String><xsl:value-of select="@id"/></String></field>
      </xsl:if>
      <xsl:apply-templates select="*"/>
    </object>
  </xsl:template>

  <!-- The boolean fields of an action. -->
  <xsl:template match="a:enabledInReadOnlyContext | a:reload" priority="1">
    <field name="{local-name()}"><Boolean><xsl:value-of select="normalize-space(.)"/></Boolean></field>
  </xsl:template>

  <!-- Any other element without children is a string field. -->
  <xsl:template match="a:*[not(*)]">
    <field name="{local-name()}"><String><xsl:value-of select="."/></String></field>
  </xsl:template>

  <!-- A structured field keeps its serialized tree, out of the namespace. -->
  <xsl:template match="a:*[*]">
    <field name="{local-name()}"><xsl:apply-templates select="*" mode="copy"/></field>
  </xsl:template>

  <xsl:template match="*" mode="copy">
    <xsl:element name="{local-name()}">
      <xsl:copy-of select="@*"/>
      <xsl:apply-templates mode="copy"/>
    </xsl:element>
  </xsl:template>
</xsl:stylesheet>
