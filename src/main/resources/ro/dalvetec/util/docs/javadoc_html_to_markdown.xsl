<?xml version="1.0" encoding="UTF-8"?>
<!--
  Converts a Javadoc HTML page (parsed without namespaces) to Markdown text.
  The page content is the <main> element when there is one, else the body; navigation,
  scripts and the footer are left out. Links to .html pages point to their .md siblings.
-->
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:xs="http://www.w3.org/2001/XMLSchema"
    exclude-result-prefixes="xs"
    version="2.0">

  <xsl:output method="text" encoding="UTF-8"/>

  <xsl:template match="/">
    <xsl:variable name="content" select="(//main, //body, /*)[1]"/>
    <xsl:apply-templates select="$content/node()"/>
  </xsl:template>

  <!-- Not content. -->
  <xsl:template match="script | style | noscript | nav | header | footer | head
      | *[tokenize(@class, '\s+') = ('top-nav', 'sub-nav', 'topNav', 'subNav', 'bottomNav',
          'skip-nav', 'skipNav', 'legal-copy', 'legalCopy', 'flex-header')]"/>

  <xsl:template match="h1 | h2 | h3 | h4 | h5 | h6">
    <xsl:variable name="level" select="xs:integer(substring(local-name(), 2))"/>
    <xsl:text>&#10;&#10;</xsl:text>
    <xsl:value-of select="string-join(for $i in 1 to $level return '#', '')"/>
    <xsl:text> </xsl:text>
    <xsl:value-of select="normalize-space(.)"/>
    <xsl:text>&#10;&#10;</xsl:text>
  </xsl:template>

  <xsl:template match="p | div | section | dl | blockquote">
    <xsl:text>&#10;&#10;</xsl:text>
    <xsl:apply-templates/>
    <xsl:text>&#10;&#10;</xsl:text>
  </xsl:template>

  <xsl:template match="br">
    <xsl:text>&#10;</xsl:text>
  </xsl:template>

  <xsl:template match="hr">
    <xsl:text>&#10;&#10;---&#10;&#10;</xsl:text>
  </xsl:template>

  <xsl:template match="pre">
    <xsl:text>&#10;&#10;```&#10;</xsl:text>
    <xsl:value-of select="replace(string(.), '^\n+|\n+$', '')"/>
    <xsl:text>&#10;```&#10;&#10;</xsl:text>
  </xsl:template>

  <xsl:template match="code | tt">
    <xsl:variable name="text" select="normalize-space(.)"/>
    <xsl:if test="$text != ''">
      <xsl:text>`</xsl:text>
      <xsl:value-of select="$text"/>
      <xsl:text>`</xsl:text>
    </xsl:if>
  </xsl:template>

  <xsl:template match="b | strong">
    <xsl:text>**</xsl:text>
    <xsl:apply-templates/>
    <xsl:text>**</xsl:text>
  </xsl:template>

  <xsl:template match="i | em">
    <xsl:text>*</xsl:text>
    <xsl:apply-templates/>
    <xsl:text>*</xsl:text>
  </xsl:template>

  <xsl:template match="a[@href]">
    <xsl:variable name="text" select="normalize-space(.)"/>
    <xsl:choose>
      <xsl:when test="$text = ''"/>
      <xsl:when test="starts-with(@href, '#')">
        <xsl:apply-templates/>
      </xsl:when>
      <xsl:otherwise>
        <xsl:text>[</xsl:text>
        <xsl:value-of select="$text"/>
        <xsl:text>](</xsl:text>
        <xsl:value-of select="if (matches(@href, '^[a-z]+:')) then @href
            else replace(@href, '\.html(#.*)?$', '.md$1')"/>
        <xsl:text>)</xsl:text>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template match="ul | ol">
    <xsl:text>&#10;</xsl:text>
    <xsl:apply-templates select="li"/>
    <xsl:text>&#10;</xsl:text>
  </xsl:template>

  <xsl:template match="li">
    <xsl:text>&#10;</xsl:text>
    <xsl:value-of select="if (parent::ol) then concat(count(preceding-sibling::li) + 1, '. ') else '- '"/>
    <xsl:value-of select="normalize-space(string-join(.//text()[not(ancestor::script)], ' '))"/>
  </xsl:template>

  <xsl:template match="dt">
    <xsl:text>&#10;&#10;**</xsl:text>
    <xsl:value-of select="normalize-space(.)"/>
    <xsl:text>**&#10;</xsl:text>
  </xsl:template>

  <xsl:template match="dd">
    <xsl:text>&#10;</xsl:text>
    <xsl:apply-templates/>
    <xsl:text>&#10;</xsl:text>
  </xsl:template>

  <xsl:template match="table">
    <xsl:variable name="rows" select=".//tr"/>
    <xsl:if test="$rows">
      <xsl:text>&#10;&#10;</xsl:text>
      <xsl:for-each select="$rows">
        <xsl:text>| </xsl:text>
        <xsl:value-of select="string-join(for $c in (th | td) return replace(normalize-space($c), '\|', '\\|'), ' | ')"/>
        <xsl:text> |&#10;</xsl:text>
        <xsl:if test="position() = 1">
          <xsl:text>|</xsl:text>
          <xsl:value-of select="string-join(for $c in (th | td) return ' --- ', '|')"/>
          <xsl:text>|&#10;</xsl:text>
        </xsl:if>
      </xsl:for-each>
      <xsl:text>&#10;</xsl:text>
    </xsl:if>
  </xsl:template>

  <!-- Javadoc 17 lays out the member summaries as grids of divs. -->
  <xsl:template match="div[tokenize(@class, '\s+') = ('summary-table', 'details-table')]">
    <xsl:text>&#10;&#10;</xsl:text>
    <xsl:for-each select="div">
      <xsl:value-of select="normalize-space(.)"/>
      <xsl:text>&#10;</xsl:text>
    </xsl:for-each>
    <xsl:text>&#10;</xsl:text>
  </xsl:template>

  <xsl:template match="text()">
    <xsl:value-of select="replace(., '\s+', ' ')"/>
  </xsl:template>

</xsl:stylesheet>
