package com.valtevik.editor.host;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.editor.xmleditor.XMLResourcesScopePO;
import ro.dalvetec.exml.options.Options;

/**
 * On Finish, the refactoring runs on the resources of the scope and its results are committed over
 * them; a resource the stylesheet cannot read keeps its content.
 */
public class RefactoringHostTest {

  @AfterEach
  public void forget() {
    Application.getInstance().setEditorManager(null);
    Application.getInstance().setResourceManagerFactory(null);
  }

  @Test
  public void finishWritesTheResults(@TempDir Path dir) throws Exception {
    Path docs = Files.createDirectory(dir.resolve("docs"));
    Files.write(docs.resolve("one.xml"), "<r><a/><c><a x='1'/></c></r>".getBytes(StandardCharsets.UTF_8));
    Files.write(docs.resolve("note.txt"), "text".getBytes(StandardCharsets.UTF_8));
    Files.write(dir.resolve("rename.xsl"), ("<xsl:stylesheet version='2.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
        + "<xsl:template match='node()|@*'><xsl:copy><xsl:apply-templates select='node()|@*'/></xsl:copy></xsl:template>"
        + "<xsl:template match='a'><b><xsl:apply-templates select='node()|@*'/></b></xsl:template></xsl:stylesheet>")
        .getBytes(StandardCharsets.UTF_8));
    Options.getInstance().setObjectProperty("xml.refactoring.operations.scope", new XMLResourcesScopePO());

    RefactoringHost.main(new String[] {docs.toString(), "--finish", dir.resolve("rename.xsl").toString()});

    assertEquals("<r><b/><c><b x=\"1\"/></c></r>", new String(Files.readAllBytes(docs.resolve("one.xml")), StandardCharsets.UTF_8));
    assertEquals("text", new String(Files.readAllBytes(docs.resolve("note.txt")), StandardCharsets.UTF_8));
  }
}
