<?xml version="1.0" encoding="UTF-8"?>
<!--
  Converts an S1000D BREX data module to an ISO Schematron schema (XPath 2 query binding).

  Each structureObjectRule becomes a pattern checked from the document root:
   - allowedObjectFlag="0": the objects of objectPath must not exist (report);
   - allowedObjectFlag="1": they must exist (assert);
   - objectValue children: every object must have one of the allowed values
     (valueForm "single": the value itself, "range": "from~to", "pattern": a regular expression).
  The message is the objectUse text. A document that is not a BREX data module gives an output
  starting with "ERROR:".
-->
<xsl:stylesheet version="2.0"
    xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:xs="http://www.w3.org/2001/XMLSchema"
    xmlns:brex="urn:brex-to-schematron"
    xmlns:sch="http://purl.oclc.org/dsdl/schematron"
    exclude-result-prefixes="xs brex">

  <xsl:output method="xml" indent="yes" encoding="UTF-8" omit-xml-declaration="yes"/>

  <xsl:template match="/">
    <xsl:choose>
      <xsl:when test="not(//*[local-name() = 'brex'])">
        <xsl:text>ERROR: The document is not a BREX data module (no content/brex).</xsl:text>
      </xsl:when>
      <xsl:otherwise>
        <sch:schema queryBinding="xslt2">
          <sch:title>
            <xsl:value-of select="normalize-space((//*[local-name() = 'dmTitle'])[1])"/>
          </sch:title>
          <xsl:for-each-group select="//*[local-name() = 'objectPath']/namespace::*[name() != 'xml' and name() != '']"
              group-by="name()">
            <sch:ns prefix="{name()}" uri="{string(.)}"/>
          </xsl:for-each-group>
          <xsl:apply-templates select="//*[local-name() = 'structureObjectRule']"/>
        </sch:schema>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template match="*[local-name() = 'structureObjectRule']">
    <xsl:variable name="path" select="normalize-space(*[local-name() = 'objectPath'])"/>
    <xsl:variable name="flag" select="string(*[local-name() = 'objectPath']/@allowedObjectFlag)"/>
    <xsl:variable name="use" select="normalize-space(*[local-name() = 'objectUse'])"/>
    <xsl:variable name="values" select="*[local-name() = 'objectValue']"/>
    <xsl:if test="$path != ''">
      <sch:pattern id="brex-rule-{count(preceding::*[local-name() = 'structureObjectRule']) + 1}">
        <sch:rule context="/">
          <xsl:choose>
            <xsl:when test="$flag = '0'">
              <sch:report test="exists({$path})">
                <xsl:value-of select="if ($use != '') then $use else concat('Not allowed: ', $path)"/>
              </sch:report>
            </xsl:when>
            <xsl:when test="$flag = '1'">
              <sch:assert test="exists({$path})">
                <xsl:value-of select="if ($use != '') then $use else concat('Required: ', $path)"/>
              </sch:assert>
            </xsl:when>
          </xsl:choose>
          <xsl:if test="$values and $flag != '0'">
            <sch:assert>
              <xsl:attribute name="test">
                <xsl:text>every $v in (</xsl:text>
                <xsl:value-of select="$path"/>
                <xsl:text>) satisfies (</xsl:text>
                <xsl:for-each select="$values">
                  <xsl:if test="position() > 1">
                    <xsl:text> or </xsl:text>
                  </xsl:if>
                  <xsl:value-of select="brex:condition(.)"/>
                </xsl:for-each>
                <xsl:text>)</xsl:text>
              </xsl:attribute>
              <xsl:value-of select="if ($use != '') then $use else concat('Value not allowed: ', $path)"/>
              <xsl:text> (allowed: </xsl:text>
              <xsl:value-of select="string-join($values/string(@valueAllowed), ', ')"/>
              <xsl:text>)</xsl:text>
            </sch:assert>
          </xsl:if>
        </sch:rule>
      </sch:pattern>
    </xsl:if>
  </xsl:template>

  <!-- The XPath condition an allowed value puts on $v. -->
  <xsl:function name="brex:condition" as="xs:string">
    <xsl:param name="value" as="element()"/>
    <xsl:variable name="allowed" select="string($value/@valueAllowed)"/>
    <xsl:variable name="form" select="string($value/@valueForm)"/>
    <xsl:choose>
      <xsl:when test="$form = 'range' and contains($allowed, '~')">
        <xsl:sequence select="concat('(string($v) ge ', brex:literal(substring-before($allowed, '~')),
            ' and string($v) le ', brex:literal(substring-after($allowed, '~')), ')')"/>
      </xsl:when>
      <xsl:when test="$form = 'pattern'">
        <xsl:sequence select="concat('matches(string($v), ', brex:literal(concat('^(', $allowed, ')$')), ')')"/>
      </xsl:when>
      <xsl:otherwise>
        <xsl:sequence select="concat('string($v) = ', brex:literal($allowed))"/>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:function>

  <!-- A string as an XPath literal. -->
  <xsl:function name="brex:literal" as="xs:string">
    <xsl:param name="s" as="xs:string"/>
    <xsl:sequence select="concat('''', replace($s, '''', ''''''), '''')"/>
  </xsl:function>
</xsl:stylesheet>
