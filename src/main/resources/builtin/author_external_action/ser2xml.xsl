<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns the serialized form of an Author action (PersistenceSerializer's object/field tree)
     into an external action file: an authorAction element in the external-action namespace. -->
<xsl:stylesheet version="2.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
  xmlns="http://www.valtevik.com/ns/author/external-action">
  <xsl:variable name="ns" select="'http://www.valtevik.com/ns/author/external-action'"/>

  <xsl:template match="/object">
    <authorAction id="{field[@name = 'id']/String}">
      <!-- The id is the attribute; reload is runtime state; null fields are left out. -->
      <xsl:apply-templates select="field[not(@name = ('id', 'reload'))][not(null)]"/>
    </authorAction>
  </xsl:template>

  <!-- A simple value becomes the text of an element named as the field. -->
  <xsl:template match="field[String | Boolean | Integer]">
    <xsl:element name="{@name}" namespace="{$ns}">
      <xsl:value-of select="*"/>
    </xsl:element>
  </xsl:template>

  <!-- A structured value (the action modes) keeps its serialized tree, moved into the namespace. -->
  <xsl:template match="field">
    <xsl:element name="{@name}" namespace="{$ns}">
      <xsl:apply-templates select="*" mode="copy"/>
    </xsl:element>
  </xsl:template>

  <xsl:template match="*" mode="copy">
    <xsl:element name="{local-name()}" namespace="{$ns}">
      <xsl:copy-of select="@*"/>
      <xsl:apply-templates mode="copy"/>
    </xsl:element>
  </xsl:template>
</xsl:stylesheet>
