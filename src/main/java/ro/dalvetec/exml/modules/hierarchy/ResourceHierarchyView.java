/*
 * Swing panel that shows, as a fully expanded tree, the modules a document refers to and, below
 * each one, the modules that one refers to. For a given URL it reads the root element name to pick
 * a builder, builds the reference graph, then turns the graph into tree nodes, ending a branch
 * when a URL is already on its path. Each call replaces the whole tree model. A document with no
 * matching builder, or whose build fails, shows an empty tree.
 */
package ro.dalvetec.exml.modules.hierarchy;

import java.awt.BorderLayout;
import java.io.IOException;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.xml.parsers.SAXParserFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import ro.dalvetec.exml.modules.ant.AntModuleHandler;
import ro.dalvetec.exml.modules.s1000d.S1000DModuleHandler;

/**
 * The Resource Hierarchy/Dependencies view: the tree of the modules a document refers, built by
 * the handler for its type (Ant build files, S1000D data and publication modules).
 */
public class ResourceHierarchyView extends JPanel {
  private static final long serialVersionUID = 1L;

  /**
   * Logger for logging.
   */
  private static final Logger LOG = LoggerFactory.getLogger(ResourceHierarchyView.class.getName());

  /**
   * The tree of the hierarchy.
   */
  private final JTree tree = new JTree(new DefaultMutableTreeNode());

  /**
   * Constructor.
   */
  public ResourceHierarchyView() {
    super(new BorderLayout());
    tree.setRootVisible(false);
    add(new JScrollPane(tree), BorderLayout.CENTER);
  }

  /**
   * Shows the hierarchy of a document; an empty tree when no handler serves its type.
   *
   * @param url The document, may be <code>null</code>.
   */
  public void showHierarchy(URL url) {
    DefaultMutableTreeNode root = new DefaultMutableTreeNode();
    ModuleBuilder handler = url != null ? createHandler(url) : null;
    if (handler != null) {
      try {
        ModuleDocument document = handler.build(url.toExternalForm());
        root.setUserObject(document.getUrl());
        addReferences(root, document.getReferences(), new HashSet<>());
      } catch (IOException e) {
        LOG.debug(e.getMessage(), e);
      }
    }
    tree.setModel(new DefaultTreeModel(root));
    // The root is shown only when a build succeeded and set its URL; otherwise its user object
    // stays null and the tree looks empty.
    tree.setRootVisible(root.getUserObject() != null);
    // getRowCount grows as rows expand, so this loop also opens the descendants it reveals, giving
    // a fully expanded tree.
    for (int i = 0; i < tree.getRowCount(); i++) {
      tree.expandRow(i);
    }
  }

  /**
   * Adds the nodes of the references, with the references of each referred document below it.
   *
   * @param parent The node of the referring document.
   * @param references The references.
   * @param path The URLs on the path from the root, so that a cycle ends.
   */
  private static void addReferences(DefaultMutableTreeNode parent, List<ModuleReference2> references, Set<String> path) {
    for (ModuleReference2 reference : references) {
      DefaultMutableTreeNode node = new DefaultMutableTreeNode(reference.getUrl());
      parent.add(node);
      // The path set holds only the URLs of ancestors. A URL already on the path gets a leaf node
      // with no children, which ends cycles such as a.xml to b.xml to a.xml. Removing the URL
      // afterwards lets the same URL expand again in another branch.
      if (path.add(reference.getUrl())) {
        addReferences(node, reference.getChildren(), path);
        path.remove(reference.getUrl());
      }
    }
  }

  /**
   * @param url A document.
   * @return The handler for the type its root element tells, <code>null</code> for other documents.
   */
  private static ModuleBuilder createHandler(URL url) {
    String[] rootName = new String[1];
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      factory.setNamespaceAware(true);
      factory.newSAXParser().parse(url.toExternalForm(), new DefaultHandler() {
        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
          // The first start tag is the root element, and throwing ends the parse right there, so
          // the rest of the document is not read.
          rootName[0] = localName;
          // Only the root element is needed.
          throw new SAXException("root");
        }
      });
    } catch (Exception e) {
      // Ends at the root element, or the document is not XML.
    }
    // A project root gets the Ant builder, and dmodule and pm roots get the S1000D builder.
    // Anything else, including an unreadable file, gets null.
    if ("project".equals(rootName[0])) {
      return new AntModuleHandler();
    }
    return "dmodule".equals(rootName[0]) || "pm".equals(rootName[0]) ? new S1000DModuleHandler() : null;
  }
}
