<?xml version="1.0" encoding="UTF-8"?>
<!-- Converts an HTML document (elements in no namespace) to Markdown text. -->
<xsl:stylesheet xmlns:xsl="http://www.w3.org/1999/XSL/Transform" version="2.0">
  <xsl:output method="text" encoding="UTF-8"/>

  <xsl:template match="/">
    <xsl:apply-templates select="(//body, /*)[1]/node()"/>
  </xsl:template>

  <xsl:template match="head | script | style"/>

  <!-- Blocks end with an empty line. -->
  <xsl:template match="h1 | h2 | h3 | h4 | h5 | h6">
    <xsl:value-of select="string-join(for $i in 1 to xs:integer(substring(local-name(), 2)) return '#', '')"
      xmlns:xs="http://www.w3.org/2001/XMLSchema"/>
    <xsl:text> </xsl:text>
    <xsl:apply-templates/>
    <xsl:text>&#10;&#10;</xsl:text>
  </xsl:template>

  <xsl:template match="p | div">
    <xsl:apply-templates/>
    <xsl:text>&#10;&#10;</xsl:text>
  </xsl:template>

  <xsl:template match="blockquote">
    <xsl:variable name="content">
      <xsl:apply-templates/>
    </xsl:variable>
    <xsl:for-each select="tokenize(replace(string($content), '\n+$', ''), '\n')">
      <xsl:text>&gt; </xsl:text>
      <xsl:value-of select="."/>
      <xsl:text>&#10;</xsl:text>
    </xsl:for-each>
    <xsl:text>&#10;</xsl:text>
  </xsl:template>

  <xsl:template match="pre">
    <xsl:text>```&#10;</xsl:text>
    <xsl:value-of select="."/>
    <xsl:text>&#10;```&#10;&#10;</xsl:text>
  </xsl:template>

  <xsl:template match="ul | ol">
    <xsl:apply-templates select="li"/>
    <xsl:text>&#10;</xsl:text>
  </xsl:template>

  <xsl:template match="li">
    <xsl:value-of select="string-join(for $a in ancestor::*[self::ul or self::ol][position() gt 1] return '  ', '')"/>
    <xsl:choose>
      <xsl:when test="parent::ol">
        <xsl:value-of select="count(preceding-sibling::li) + 1"/>
        <xsl:text>. </xsl:text>
      </xsl:when>
      <xsl:otherwise>
        <xsl:text>- </xsl:text>
      </xsl:otherwise>
    </xsl:choose>
    <xsl:apply-templates select="node() except (ul | ol)"/>
    <xsl:text>&#10;</xsl:text>
    <xsl:apply-templates select="ul/li | ol/li"/>
  </xsl:template>

  <!-- The rule starts its own paragraph: right under a text line, the dashes would underline a heading. -->
  <xsl:template match="hr">
    <xsl:text>&#10;&#10;---&#10;&#10;</xsl:text>
  </xsl:template>

  <!-- A table: one line a row, the first row as the header. -->
  <xsl:template match="table">
    <xsl:for-each select="descendant::tr[ancestor::table[1] is current()]">
      <xsl:text>|</xsl:text>
      <xsl:for-each select="th | td">
        <xsl:variable name="cell">
          <xsl:apply-templates/>
        </xsl:variable>
        <xsl:text> </xsl:text>
        <xsl:value-of select="replace(normalize-space($cell), '\|', '\\|')"/>
        <xsl:text> |</xsl:text>
      </xsl:for-each>
      <xsl:text>&#10;</xsl:text>
      <xsl:if test="position() = 1">
        <xsl:value-of select="string-join(('|', for $c in th | td return ' --- |'), '')"/>
        <xsl:text>&#10;</xsl:text>
      </xsl:if>
    </xsl:for-each>
    <xsl:text>&#10;</xsl:text>
  </xsl:template>

  <!-- Inline elements. -->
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

  <xsl:template match="code">
    <xsl:text>`</xsl:text>
    <xsl:value-of select="."/>
    <xsl:text>`</xsl:text>
  </xsl:template>

  <xsl:template match="a[@href]">
    <xsl:text>[</xsl:text>
    <xsl:apply-templates/>
    <xsl:text>](</xsl:text>
    <xsl:value-of select="@href"/>
    <xsl:text>)</xsl:text>
  </xsl:template>

  <xsl:template match="img">
    <xsl:text>![</xsl:text>
    <xsl:value-of select="@alt"/>
    <xsl:text>](</xsl:text>
    <xsl:value-of select="@src"/>
    <xsl:text>)</xsl:text>
  </xsl:template>

  <xsl:template match="br">
    <xsl:text>  &#10;</xsl:text>
  </xsl:template>

  <!-- Text keeps its words, with the layout white space collapsed. -->
  <xsl:template match="text()">
    <xsl:value-of select="replace(., '\s+', ' ')"/>
  </xsl:template>
</xsl:stylesheet>
