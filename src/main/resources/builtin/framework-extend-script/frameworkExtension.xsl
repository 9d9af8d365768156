<?xml version="1.0" encoding="UTF-8"?>
<!--
  Compiles a framework extension script (.exf) into a framework file (.framework).

  Started at the named template "main" with no source document:
    scriptURL        the URL of the .exf script
    baseFrameworkURL the URL of the framework file of the base, empty when the script extends none

  Script (namespace http://www.valtevik.com/ns/framework/extend):
    <script base="BASE NAME">               base: the name of the extended framework (optional)
      <name>Display name</name>               the name of the new document type
      <description>...</description>
      <priority>Lowest|Low|Normal|High|Highest</priority>
      <associationRules inherit="all|none">   rules added to (all, the default) or replacing the base's
        <addRule namespace="" rootElementLocalName="" fileName="" publicID=""
                 attributeLocalName="" attributeNamespace="" attributeValue="" javaRuleClass=""/>
      </associationRules>
      <schema type="xmlschema|dtd|relaxng|rnc|nvdl|schematron" href="..."/>
      <xmlCatalogs inherit="all|none"><addEntry path="..."/></xmlCatalogs>
      <documentTemplates inherit="all|none"><addEntry path="..."/></documentTemplates>
      <author><authorActions inherit="all|none"/></author>
    </script>
  The result is an options document holding the option "document.types": the base's document type
  (or a new one) with the script's changes. The base's external author actions are copied next to the
  compiled framework unless authorActions has inherit="none".
-->
<xsl:stylesheet version="3.0"
  xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
  xmlns:xs="http://www.w3.org/2001/XMLSchema"
  xmlns:s="http://www.valtevik.com/ns/framework/extend"
  xmlns:xfa="http://www.valtevik.com/ns/framework/extend/actions"
  exclude-result-prefixes="#all">

  <xsl:output method="xml" indent="yes" encoding="UTF-8"/>

  <xsl:param name="scriptURL" as="xs:string"/>
  <xsl:param name="baseFrameworkURL" as="xs:string" select="''"/>
  <xsl:param name="addExfInformationSepparatelyAsUntrustedData" as="xs:string" select="'false'"/>

  <xsl:variable name="DT" select="'ro.dalvetec.exml.editor.persistance.DocumentTypePO'"/>
  <xsl:variable name="REMOTE_DT" select="'ro.dalvetec.exml.editor.persistance.RemoteDocumentTypePO'"/>
  <xsl:variable name="RULE" select="'ro.dalvetec.exml.editor.persistance.DocumentTypeRulePO'"/>
  <xsl:variable name="SCHEMA" select="'ro.dalvetec.exml.editor.persistance.DocTypeSchemaPO'"/>

  <xsl:variable name="script" select="doc($scriptURL)/s:script"/>

  <!-- The document type object of the base framework, if any. -->
  <xsl:variable name="baseType" as="element()?"
    select="if ($baseFrameworkURL != '')
            then (doc($baseFrameworkURL)/options/option[@key = 'document.types']/array/object)[1]
            else ()"/>

  <xsl:template name="main">
    <xsl:if test="empty($script)">
      <xsl:message terminate="yes">Not a framework extension script: <xsl:value-of select="$scriptURL"/></xsl:message>
    </xsl:if>
    <xsl:if test="$script/@base and empty($baseType)">
      <xsl:message terminate="yes">Base framework file not found for "<xsl:value-of select="$script/@base"/>": <xsl:value-of select="$baseFrameworkURL"/></xsl:message>
    </xsl:if>
    <xsl:variable name="actions" as="item()*">
      <xsl:if test="exists($baseType) and not($script/s:author/s:authorActions/@inherit = 'none')"
              use-when="function-available('xfa:copyExternalActions', 1)
                        and function-available('xfa:getExternalActionsIDs', 0)">
        <xsl:sequence select="xfa:copyExternalActions(xfa:getExternalActionsIDs())"/>
      </xsl:if>
    </xsl:variable>
    <options>
      <option key="document.types">
        <array type="{$DT}">
          <!-- Scripts loaded from a remote location become remote document types. -->
          <object class="{if ($addExfInformationSepparatelyAsUntrustedData = 'true') then $REMOTE_DT else $DT}">
            <xsl:sequence select="$actions"/>
            <xsl:call-template name="fields"/>
          </object>
        </array>
      </option>
    </options>
  </xsl:template>

  <!-- The fields of the new document type: the script's, then the base's others. -->
  <xsl:template name="fields">
    <xsl:variable name="own" as="element(field)*">
      <field name="name"><String><xsl:value-of select="normalize-space($script/s:name)"/></String></field>
      <xsl:if test="$script/s:description">
        <field name="description"><String><xsl:value-of select="normalize-space($script/s:description)"/></String></field>
      </xsl:if>
      <xsl:if test="$script/s:priority">
        <field name="priority"><Integer><xsl:value-of select="s:priority(normalize-space($script/s:priority))"/></Integer></field>
      </xsl:if>
      <xsl:if test="$script/s:associationRules">
        <field name="doctypeRules">
          <array type="{$RULE}">
            <xsl:if test="not($script/s:associationRules/@inherit = 'none')">
              <xsl:apply-templates select="$baseType/field[@name = 'doctypeRules']/array/*" mode="inherit"/>
            </xsl:if>
            <xsl:for-each select="$script/s:associationRules/s:addRule">
              <object class="{$RULE}">
                <xsl:call-template name="string-field"><xsl:with-param name="name" select="'namespace'"/><xsl:with-param name="value" select="@namespace"/></xsl:call-template>
                <xsl:call-template name="string-field"><xsl:with-param name="name" select="'rootElem'"/><xsl:with-param name="value" select="@rootElementLocalName"/></xsl:call-template>
                <xsl:call-template name="string-field"><xsl:with-param name="name" select="'fileName'"/><xsl:with-param name="value" select="@fileName"/></xsl:call-template>
                <xsl:call-template name="string-field"><xsl:with-param name="name" select="'publicID'"/><xsl:with-param name="value" select="@publicID"/></xsl:call-template>
                <xsl:call-template name="string-field"><xsl:with-param name="name" select="'attributeLocalName'"/><xsl:with-param name="value" select="@attributeLocalName"/></xsl:call-template>
                <xsl:call-template name="string-field"><xsl:with-param name="name" select="'attributeNamespace'"/><xsl:with-param name="value" select="@attributeNamespace"/></xsl:call-template>
                <xsl:call-template name="string-field"><xsl:with-param name="name" select="'attributeValue'"/><xsl:with-param name="value" select="@attributeValue"/></xsl:call-template>
                <xsl:call-template name="string-field"><xsl:with-param name="name" select="'javaRuleClass'"/><xsl:with-param name="value" select="@javaRuleClass"/></xsl:call-template>
              </object>
            </xsl:for-each>
          </array>
        </field>
      </xsl:if>
      <xsl:if test="$script/s:schema">
        <field name="schema">
          <object class="{$SCHEMA}">
            <field name="uri"><String><xsl:value-of select="s:resolve($script/s:schema/@href)"/></String></field>
            <field name="type"><Integer><xsl:value-of select="s:schema-type(string($script/s:schema/@type))"/></Integer></field>
          </object>
        </field>
      </xsl:if>
      <xsl:call-template name="list-field">
        <xsl:with-param name="name" select="'xmlCatalogs'"/>
        <xsl:with-param name="spec" select="$script/s:xmlCatalogs"/>
      </xsl:call-template>
      <xsl:call-template name="list-field">
        <xsl:with-param name="name" select="'templatesLocations'"/>
        <xsl:with-param name="spec" select="$script/s:documentTemplates"/>
      </xsl:call-template>
    </xsl:variable>
    <xsl:sequence select="$own"/>
    <!-- The base's fields the script does not set; a new type is always enabled. -->
    <xsl:apply-templates select="$baseType/field[not(@name = $own/@name) and not(@name = 'enabled')]" mode="inherit"/>
    <field name="enabled"><Boolean>true</Boolean></field>
  </xsl:template>

  <!-- What is taken from the base: the framework variables in its texts now name the base. -->
  <xsl:template match="node() | @*" mode="inherit">
    <xsl:copy>
      <xsl:apply-templates select="node() | @*" mode="inherit"/>
    </xsl:copy>
  </xsl:template>
  <xsl:template match="text()" mode="inherit" priority="1">
    <xsl:value-of select="replace(replace(., '\$\{framework\}', '\${baseFramework}'), '\$\{frameworkDir\}', '\${baseFrameworkDir}')"/>
  </xsl:template>

  <!-- A String field, left out when the value is empty. -->
  <xsl:template name="string-field">
    <xsl:param name="name" as="xs:string"/>
    <xsl:param name="value" as="attribute()?"/>
    <xsl:if test="string($value) != ''">
      <field name="{$name}"><String><xsl:value-of select="$value"/></String></field>
    </xsl:if>
  </xsl:template>

  <!-- A String array field: the base's entries (unless inherit="none") and the added ones. -->
  <xsl:template name="list-field">
    <xsl:param name="name" as="xs:string"/>
    <xsl:param name="spec" as="element()?"/>
    <xsl:if test="exists($spec)">
      <field name="{$name}">
        <array type="java.lang.String">
          <xsl:if test="not($spec/@inherit = 'none')">
            <xsl:apply-templates select="$baseType/field[@name = $name]/array/String" mode="inherit"/>
          </xsl:if>
          <xsl:for-each select="$spec/s:addEntry">
            <String><xsl:value-of select="s:resolve(@path)"/></String>
          </xsl:for-each>
        </array>
      </field>
    </xsl:if>
  </xsl:template>

  <!-- Paths with editor variables stay as they are; the others are resolved against the script. -->
  <xsl:function name="s:resolve" as="xs:string">
    <xsl:param name="path" as="xs:string?"/>
    <xsl:sequence select="if (contains($path, '${') or matches($path, '^[a-zA-Z][a-zA-Z0-9+.-]+:'))
                          then string($path) else string(resolve-uri($path, $scriptURL))"/>
  </xsl:function>

  <xsl:function name="s:priority" as="xs:integer">
    <xsl:param name="p" as="xs:string"/>
    <xsl:sequence select="if ($p castable as xs:integer) then xs:integer($p)
      else (index-of(('Lowest', 'Low', 'Normal', 'High', 'Highest'), $p), 3)[1]"/>
  </xsl:function>

  <xsl:function name="s:schema-type" as="xs:integer">
    <xsl:param name="t" as="xs:string"/>
    <!-- 1 DTD, 2 XML Schema, 3 RELAX NG compact, 4 RELAX NG, 7 Schematron, 9 NVDL. -->
    <xsl:sequence select="(for $i in index-of(('dtd', 'xmlschema', 'rnc', 'relaxng', 'schematron', 'nvdl'), $t)
                           return (1, 2, 3, 4, 7, 9)[$i], 2)[1]"/>
  </xsl:function>
</xsl:stylesheet>
