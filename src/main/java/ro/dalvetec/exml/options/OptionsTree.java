/*
 * Builds the options dialog tree: the constructor hands the model and settings to the base tree,
 * then fills the model's root with option pages and groups and finally announces the new structure
 * and expands the root. Each node is created, initialised from the one shared options map and
 * attached with addChild, so the order of these calls fixes the sibling order under each parent.
 * Some pages appear only when AddonsChecker or ComponentsValidatorProvider allows them. Option
 * page groups declared by plugins are gathered from PluginManager, sorted and hung under the fonts
 * group.
 */
package ro.dalvetec.exml.options;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.exml.ComponentsValidatorProvider;
import ro.dalvetec.exml.addons.AddonsChecker;
import ro.dalvetec.exml.options.e.ConnectionOptionPane;
import ro.dalvetec.exml.options.f.AddonsPage;
import ro.dalvetec.exml.options.f.AuthorPreferencesPage;
import ro.dalvetec.exml.options.f.GlobalOptionPane;
import ro.dalvetec.exml.options.f.InterfaceGroup;
import ro.dalvetec.exml.options.f.MapsLayoutPage;
import ro.dalvetec.exml.options.f.NetworkPage;
import ro.dalvetec.exml.options.f.PluginOptionPage;
import ro.dalvetec.exml.options.f.ProxyAuthPage;
import ro.dalvetec.exml.options.f.ProxyHostPage;
import ro.dalvetec.exml.options.f.ProxyPortPage;
import ro.dalvetec.exml.options.f.ProxySettingsPage;
import ro.dalvetec.exml.options.f.ViewOptionPane;
import ro.dalvetec.exml.options.h.SchemaAssociationsPage;
import ro.dalvetec.exml.options.h.SchemaDetailPage;
import ro.dalvetec.exml.options.h.SchemaGroup;
import ro.dalvetec.exml.options.h.SchemaPage;
import ro.dalvetec.exml.plugin.OptionsPageGroupPluginExtension;
import ro.dalvetec.exml.plugin.Plugin;
import ro.dalvetec.exml.plugin.PluginDescriptor;
import ro.dalvetec.exml.plugin.PluginExtension;
import ro.dalvetec.exml.plugin.PluginManager;
import ro.dalvetec.exml.plugin.option.OptionPagePluginExtension;
import ro.dalvetec.options.NotifyableMap;
import ro.dalvetec.options.OptionPane;
import ro.dalvetec.options.OptionsChangeHandler;
import ro.dalvetec.options.OptionsTreeBase;
import ro.dalvetec.options.OptionsTreeContainer;
import ro.dalvetec.options.OptionsTreeNode;
import ro.dalvetec.options.TreeSettings;
import ro.dalvetec.svn.options.SvnCachePage;
import ro.dalvetec.svn.options.SvnOptionPane;
import ro.dalvetec.svn.options.SvnRepositoryPage;
import ro.dalvetec.ui.tree.AbstractTreeModel;

/**
 * Adds no state of its own beyond the logger; the whole tree is built once, inside the
 * constructor.
 */
public class OptionsTree extends OptionsTreeBase {

  /**
   * Used only when a plugin page cannot be built or initialised, so one broken plugin page is
   * logged instead of stopping the tree.
   */
  private static final Logger logger = LoggerFactory.getLogger(OptionsTree.class.getName());

  /**
   * super must run first so that getRoot returns the model's root before populatePages casts it to
   * OptionsTreeNode; a model whose root is not an OptionsTreeNode fails there with a
   * ClassCastException.
   */
  public OptionsTree(TreeModel model, NotifyableMap options, OptionsChangeHandler changeHandler,
      TreeSettings settings) {
    super(model, settings);
    populatePages(options, changeHandler);
    // The pages were added without model events: tell the tree and show the hidden root's pages.
    if (model instanceof AbstractTreeModel) {
      ((AbstractTreeModel) model).fireStructureChanged();
    }
    // Expanding the root's path shows its first level of children.
    expandPath(new TreePath(getRoot()));
  }

  /**
   * The change handler reaches only InterfaceGroup, KeyboardGroup, SvnRepositoryPage and
   * AppearanceGroup; every other node gets only the options map through init.
   */
  private void populatePages(NotifyableMap options,
      OptionsChangeHandler changeHandler) {
    // Every top-level node below is attached to this root, either at once or after its own subtree
    // is built.
    OptionsTreeNode root = (OptionsTreeNode)getRoot();

    GlobalOptionPane dn = new GlobalOptionPane(
        true);
    dn.init(options);
    root.addChild(dn);

    // Kept in ftOp because it later gains two children, the view pane and the security page.
    OptionsTreeContainer ftOp = 
        new InterfaceGroup(changeHandler);
    ftOp.init(options);
    root.addChild(ftOp);

    OptionPane vOp = 
        new ViewOptionPane();
    vOp.init(options);
    ftOp.addChild(vOp);

    // optionpane is reused for many pages; reassigning it changes only the local reference, and
    // the node already attached stays in the tree.
    OptionPane optionpane = new GeneralPage();
    optionpane.init(options);
    root.addChild(optionpane);

    // The add-ons page is offered only while AddonsChecker reports that add-ons are not installed.
    if (!AddonsChecker.isInstalled()) {
      optionpane = new AddonsPage();
      optionpane.init(options);
      root.addChild(optionpane);
    }

    // Though created after several root pages, this page is attached under ftOp, making it the
    // second child of the interface group after the view pane.
    optionpane = new SecurityPage();
    optionpane.init(options);
    ftOp.addChild(optionpane);

    optionpane = 
        new ConnectionOptionPane();
    optionpane.init(options);
    root.addChild(optionpane);

    // The group gets its page before joining the root; either order gives the same subtree.
    OptionsTreeNode group = new EditorsGroup();
    group.init(options);
    optionpane = new EditorsPage();
    optionpane.init(options);
    group.addChild(optionpane);
    root.addChild(group);

    optionpane = new ViewsPage();
    optionpane.init(options);
    root.addChild(optionpane);

    optionpane = new ShortcutsPage();
    optionpane.init(options);
    root.addChild(optionpane);

    // The editor node is the parent of the edit modes group, projects, open/save, grid, templates,
    // author, validation, autocorrect and external tools nodes.
    OptionsTreeNode editor = new EditorOptionPane();
    editor.init(options);

    // editModesGroup holds the keyboard, behaviour, markdown, editor and diff nodes, and the editor
    // node holds editModesGroup.
    EditModesGroup editModesGroup = new EditModesGroup();
    editModesGroup.init(options);
    editor.addChild(editModesGroup);

    KeyboardGroup keyboardGroup = new KeyboardGroup(changeHandler);
    keyboardGroup.init(options);
    editModesGroup.addChild(keyboardGroup);

    optionpane = new KeyboardPage();
    optionpane.init(options);
    keyboardGroup.addChild(optionpane);

    optionpane = new EditorBehaviorPage();
    optionpane.init(options);
    editModesGroup.addChild(optionpane);

    optionpane = new MarkdownOptionPane();
    optionpane.init(options);
    editModesGroup.addChild(optionpane);

    // Held in a typed variable because it becomes the parent of the spell check, encoding,
    // completion, schema, format, autocorrect group and extensions nodes.
    EditorTextPage editorPage = new EditorTextPage();
    editorPage.init(options);
    editModesGroup.addChild(editorPage);

    optionpane = new SpellCheckPage();
    optionpane.init(options);
    editorPage.addChild(optionpane);

    OptionPane encodingPage = new EncodingPage();
    encodingPage.init(options);
    editorPage.addChild(encodingPage);

    CompletionGroup codeCompletionGroup = new CompletionGroup();
    codeCompletionGroup.init(options);
    editorPage.addChild(codeCompletionGroup);

    OptionPane codeCompletionPage = new CompletionPage();
    codeCompletionPage.init(options);
    codeCompletionGroup.addChild(codeCompletionPage);

    // Builds three levels: the schema group under the editor text page, the schema and
    // associations pages under it, and the detail page under the associations page.
    SchemaGroup unnamedSchemaAssociations = new SchemaGroup();
    unnamedSchemaAssociations.init(options);
    editorPage.addChild(unnamedSchemaAssociations);
    optionpane = new SchemaPage();
    optionpane.init(options);
    unnamedSchemaAssociations.addChild(optionpane);

    SchemaAssociationsPage schemaOptionPaneNode = new SchemaAssociationsPage();
    schemaOptionPaneNode.init(options);
    unnamedSchemaAssociations.addChild(schemaOptionPaneNode);
    optionpane = new SchemaDetailPage();
    optionpane.init(options);
    schemaOptionPaneNode.addChild(optionpane);

    optionpane = new FormatPage();
    optionpane.init(options);
    editorPage.addChild(optionpane);

    // Kept in a variable because its values are later copied into the autocorrect settings page.
    AutoCorrectGroup grammarCheckGroup = new AutoCorrectGroup();
    grammarCheckGroup.init(options);
    editorPage.addChild(grammarCheckGroup);
    optionpane = new ProxySettingsPage();
    optionpane.init(options);

    // The page created just above becomes the only child shown under grammarCheckGroup.
    grammarCheckGroup.addChild(optionpane);

    optionpane = new ExtensionsPage();
    optionpane.init(options);
    editorPage.addChild(optionpane);

    ProjectsPage projectOptionPane = new ProjectsPage();
    projectOptionPane.init(options);
    editor.addChild(projectOptionPane);

    OpenSavePage openSavePage = new OpenSavePage();
    openSavePage.init(options);
    editor.addChild(openSavePage);

    // The grid group ends up with six children: the content group, which holds ContentPage,
    // followed by the editor, layout, search, format and icons content pages.
    OptionsTreeNode grid = new GridGroup();
    grid.init(options);
    editor.addChild(grid);

    OptionsTreeContainer content = new ContentGroup();
    content.init(options);
    grid.addChild(content);

    optionpane = new ContentPage();
    optionpane.init(options);
    content.addChild(optionpane);

    optionpane = new ContentEditorPage();
    optionpane.init(options);
    grid.addChild(optionpane);

    optionpane = new ContentLayoutPage();
    optionpane.init(options);
    grid.addChild(optionpane);

    optionpane = new ContentSearchPage();
    optionpane.init(options);
    grid.addChild(optionpane);

    optionpane = new ContentFormatPage();
    optionpane.init(options);
    grid.addChild(optionpane);

    optionpane = new ContentIconsPage();
    optionpane.init(options);
    grid.addChild(optionpane);

    //Templates editor options.
    OptionsTreeNode te = new TemplatesGroup();
    // The templates group gets seven fixed pages in this order and is attached to the editor only
    // after all of them, plus the optional code templates page, are in place.
    te.init(options);
    optionpane = new TemplatesPage();
    optionpane.init(options);
    te.addChild(optionpane);
    optionpane = new TemplatesLinkPage();
    optionpane.init(options);
    te.addChild(optionpane);
    optionpane = new TemplatesListPage();
    optionpane.init(options);
    te.addChild(optionpane);
    optionpane = new TemplatesEditPage();
    optionpane.init(options);
    te.addChild(optionpane);
    optionpane = new TemplatesTagPage();
    optionpane.init(options);
    te.addChild(optionpane);
    optionpane = new TemplatesFilePage();
    optionpane.init(options);
    te.addChild(optionpane);
    optionpane = new TemplatesCodePage();
    optionpane.init(options);
    te.addChild(optionpane);

    // When the validator rejects this key, the templates group keeps only its seven fixed pages.
    if (ComponentsValidatorProvider.getInstance().validateOptionPane(
        "key.code.templates.option.pane")) {
      optionpane = new CodeTemplatesPage();
      optionpane.init(options);
      te.addChild(optionpane);
    }
    // Attaching after the children are added means the group arrives with its full subtree.
    editor.addChild(te);

    // The author group holds one page, while the author schema page that follows sits directly
    // under the editor node.
    OptionsTreeNode authorOptionsGroups = new AuthorGroup();
    authorOptionsGroups.init(options);
    editor.addChild(authorOptionsGroups);

    optionpane = new AuthorPage();
    optionpane.init(options);
    authorOptionsGroups.addChild(optionpane);

    optionpane = new AuthorSchemaPage();
    optionpane.init(options);
    editor.addChild(optionpane);

    // The validation node holds the validation page and the validation schema page, in that order.
    OptionsTreeNode documentValidationOptionsPanel = new DocumentValidationOptionsPanel();
    documentValidationOptionsPanel.init(options);
    editor.addChild(documentValidationOptionsPanel);

    optionpane = new ValidationPage();
    optionpane.init(options);
    documentValidationOptionsPanel.addChild(optionpane);

    optionpane = new ValidationSchemaPage();
    optionpane.init(options);
    documentValidationOptionsPanel.addChild(optionpane);

    // The autocorrect page is initialised from the options map first, so the copy below, when it
    // happens, overwrites what init loaded.
    AutoCorrectPage autocorrectSettings = new AutoCorrectPage();
    autocorrectSettings.init(options);
    editor.addChild(autocorrectSettings);
    // Only when this key validates does the autocorrect page take grammarCheckGroup's values;
    // otherwise it keeps the values from its own init.
    if (ComponentsValidatorProvider.getInstance().validateOptionPane(
        "key.author.auto.correct.option.pane")) {
      autocorrectSettings.setValues(grammarCheckGroup.getValues());
    }
    optionpane = new AuthorPreferencesPage();
    optionpane.init(options);
    autocorrectSettings.addChild(optionpane);

    optionpane = new ExternalToolsPage();
    optionpane.init(options);
    editor.addChild(optionpane);

    // The editor node joins the root only after its subtree is built. Nodes added later under
    // editModesGroup, such as the diff group, still end up under it.
    root.addChild(editor);

    // Attached after the editor node joined the root, this group becomes the last child of
    // editModesGroup, after the keyboard group, behaviour, markdown and editor text nodes.
    DiffGroup edogn = new DiffGroup();
    edogn.init(options);
    editModesGroup.addChild(edogn);

    optionpane = new DiffPage();
    optionpane.init(options);
    edogn.addChild(optionpane);

    optionpane = new DiffViewPage();
    optionpane.init(options);
    edogn.addChild(optionpane);

    optionpane = new ArchivePage();
    optionpane.init(options);
    root.addChild(optionpane);

    // Archive and document type pages follow the editor node directly under the root.
    optionpane = new DocumentTypesOptionPane();
    optionpane.init(options);
    root.addChild(optionpane);

    // XML
    OptionsTreeNode xot = 
        new NamedGroup("XML", "XML options");
    // This named group is marked with setGroup and is not initialised from the options map, unlike
    // the typed groups.
    xot.setGroup();
    optionpane = new XmlPage();
    optionpane.init(options);
    // When isXmlPagesEnabled returns true the XML page sits directly under the root; otherwise it
    // is the first child of the XML group.
    if (isXmlPagesEnabled()) {
      root.addChild(optionpane);
    } else {
      xot.addChild(optionpane);
    }
    // Holds the XML schema, validation and catalog pages, in that order.
    OptionsTreeNode xmlGroup = new XmlGroup();
    xmlGroup.init(options);
    xot.addChild(xmlGroup);
    optionpane = new XmlSchemaPage();
    optionpane.init(options);
    xmlGroup.addChild(optionpane);

    optionpane = new XmlValidationPage();
    optionpane.init(options);
    xmlGroup.addChild(optionpane);

    optionpane = 
        new XmlCatalogPage();
    optionpane.init(options);
    xmlGroup.addChild(optionpane);

    OptionPane instanceGeneratorOptionsPanel = new XmlInstancesGeneratorOptionsPanel();
    instanceGeneratorOptionsPanel.init(options);
    xot.addChild(instanceGeneratorOptionsPanel);

    OptionPane entitiesPage = new XmlEntitiesPage();
    entitiesPage.init(options);
    xot.addChild(entitiesPage);

    // The XML group joins the root here, but it keeps gaining children afterwards: the XSLT
    // subtree, PDF output group and the DTD, namespace, browser and signing pages.
    root.addChild(xot);

    // The maps group is built in full and then attached to the root after the XML group.
    OptionsTreeContainer maps = new MapsGroup(true);
    maps.init(options);
    // The MapsOptionsPage is added only when the validator accepts the maps key. When present,
    // it comes before the other maps pages.
    if (ComponentsValidatorProvider.getInstance().validateOptionPane(
        "key.maps.option.pane")) {
      optionpane = 
          new MapsOptionsPage();
      optionpane.init(options);
      maps.addChild(optionpane);
    }

    optionpane = 
        new MapsPage();
    optionpane.init(options);
    maps.addChild(optionpane);

    optionpane = 
        new MapsLayoutPage();
    optionpane.init(options);
    maps.addChild(optionpane);

    optionpane = 
        new MapsUrlPage();
    optionpane.init(options);
    maps.addChild(optionpane);
    root.addChild(maps);

    // XSLT
    OptionsTreeNode xslt = new XsltGroup();
    // The XSLT subtree is: engines (the Saxon group with its page and extensions group, then the
    // engine page), processor with its transform group and page, then the options, format,
    // messages and output pages.
    xslt.init(options);

    OptionsTreeNode xsltEngines = new XsltEnginesGroup();
    xslt.addChild(xsltEngines);
    xsltEngines.init(options);

    OptionsTreeNode xsltProcessor = new XsltProcessorGroup();
    xsltProcessor.init(options);
    xslt.addChild(xsltProcessor);

    OptionsTreeNode transform = new XsltTransformGroup();
    transform.init(options);
    xsltProcessor.addChild(transform);

    optionpane = new XsltTransformPage();
    optionpane.init(options);
    transform.addChild(optionpane);

    // Like the XML group, this named group is marked with setGroup and has no init call.
    OptionsTreeNode saxon = 
        new NamedGroup("Saxon", "Saxon XSLT options");
    saxon.setGroup();
    // The Saxon group comes before XsltEnginePage inside the engines group because it is added
    // first.
    xsltEngines.addChild(saxon);

    optionpane = 
        new SaxonPage();
    optionpane.init(options);
    saxon.addChild(optionpane);

    OptionsTreeNode xsltExtensions = new SaxonExtensionsGroup();
    xsltExtensions.init(options);
    saxon.addChild(xsltExtensions);

    optionpane = new SaxonExtensionsPage();
    optionpane.init(options);
    xsltExtensions.addChild(optionpane);

    optionpane = new XsltEnginePage();
    optionpane.init(options);
    xsltEngines.addChild(optionpane);

    optionpane = new XsltOptionsPage();
    optionpane.init(options);
    xslt.addChild(optionpane);

    optionpane = new XsltFormatPage();
    optionpane.init(options);
    xslt.addChild(optionpane);

    optionpane = new XsltMessagesPage();
    optionpane.init(options);
    xslt.addChild(optionpane);

    optionpane = new XsltOutputPage();
    optionpane.init(options);
    xslt.addChild(optionpane);

    // Attached to the XML group after its whole subtree is built, so it follows the XML entities
    // page.
    xot.addChild(xslt);

    // PDF Output
    OptionsTreeNode pdfOutput = new NamedGroup(
        messages.getString("PDF_output"), "key.pdf.output.option.pane");
    // The PDF group is labelled from the messages bundle and holds the output page and the options
    // page.
    optionpane = new PdfOutputPage();
    optionpane.init(options);
    pdfOutput.addChild(optionpane);
    optionpane = new PdfOptionsPage();
    optionpane.init(options);
    pdfOutput.addChild(optionpane);
    xot.addChild(pdfOutput);

    optionpane = new XmlDtdPage();
    optionpane.init(options);
    xot.addChild(optionpane);

    optionpane = new XmlNamespacePage();
    optionpane.init(options);
    xot.addChild(optionpane);

    optionpane = new XmlBrowserPage();
    optionpane.init(options);
    xot.addChild(optionpane);

    optionpane = new XmlSigningPage();
    optionpane.init(options);
    xot.addChild(optionpane);

    // The scenarios group, with its single page, goes directly under the root after the maps
    // group.
    OptionsTreeNode scenariosGroup = new ScenariosGroup();
    scenariosGroup.init(options);

    optionpane = new ScenariosPage();
    optionpane.init(options);
    scenariosGroup.addChild(optionpane);
    root.addChild(scenariosGroup);

    // Svn
    OptionsTreeContainer repositories = new ro.dalvetec.svn.options.SvnGroup();
    // The SVN container holds three pages: general, repository (which also gets the change
    // handler) and cache.
    repositories.init(options);
    root.addChild(repositories);

    optionpane = new SvnOptionPane();
    optionpane.init(options);
    repositories.addChild(optionpane);

    optionpane = new SvnRepositoryPage(changeHandler);
    optionpane.init(options);
    repositories.addChild(optionpane);

    optionpane = new SvnCachePage();
    optionpane.init(options);
    repositories.addChild(optionpane);

    //Diff
    OptionsTreeContainer diffGroup = new NamedGroup(
        messages.getString("Diff"), "Diff options");
    // The diff named group is attached before it is filled; it ends with the diff options group
    // and the appearance group as children.
    root.addChild(diffGroup);

    OptionsTreeContainer optionsGroup = new DiffOptionsGroup();
    optionsGroup.init(options);
    diffGroup.addChild(optionsGroup);
    optionpane = new DiffOptionsPage();
    optionpane.init(options);
    optionsGroup.addChild(optionpane); 

    // Appearance
    OptionsTreeContainer ag = new AppearanceGroup(changeHandler);
    ag.init(options);
    diffGroup.addChild(ag);

    // The appearance page takes its title from the messages bundle and is the only child of the
    // appearance group.
    optionpane = new AppearancePage(
        messages.getString("Appearance"));
    optionpane.init(options);
    ag.addChild(optionpane);

    optionpane = new ColorsPage();
    optionpane.init(options);
    root.addChild(optionpane);

    // Plugin option groups are attached under this fonts group, not under the root.
    OptionsTreeNode fon = new FontsGroup();
    fon.init(options);
    root.addChild(fon);

    // Runs after the fonts group is in the tree, so the plugin nodes become its children in their
    // sorted order.
    addPluginPages(fon);

    // The remaining pages and the network group are added at the end of the root, after the fonts
    // group.
    optionpane = new OutlinePage();
    optionpane.init(options);
    root.addChild(optionpane);

    optionpane = new TooltipPage();
    optionpane.init(options);
    root.addChild(optionpane);

    optionpane = new ReferencePage();
    optionpane.init(options);
    root.addChild(optionpane);

    optionpane = new HistoryPage();
    optionpane.init(options);
    root.addChild(optionpane);
    
    optionpane = new CustomEditorVariablesOptionPane();
    optionpane.init(options);
    root.addChild(optionpane);

    optionpane = 
        new ProxyPage();
    optionpane.init(options);
    root.addChild(optionpane);

    // This named group gathers the proxy host, port and auth pages, the connection page and the
    // network page.
    OptionsTreeNode ncs = new NamedGroup(
        messages.getString("Network_connection_settings"), 
        "Network connection settings");
    root.addChild(ncs);

    optionpane = new ProxyHostPage();
    optionpane.init(options);
    ncs.addChild(optionpane);

    optionpane = new ProxyPortPage();
    optionpane.init(options);
    ncs.addChild(optionpane);

    optionpane = new ProxyAuthPage();
    optionpane.init(options);
    ncs.addChild(optionpane);

    optionpane = 
        new ConnectionPage();
    optionpane.init(options);
    ncs.addChild(optionpane);

    optionpane = new NetworkPage();
    optionpane.init(options);
    ncs.addChild(optionpane);

    optionpane = new UpdatesPage();
    optionpane.init(options);
    root.addChild(optionpane);

    optionpane = new ProxyLogPage();
    optionpane.init(options);
    root.addChild(optionpane);
    
    optionpane = new SandboxPage();
    optionpane.init(options);
    root.addChild(optionpane);
    
  }

  /**
   * Walks every plugin in the order PluginManager returns them, looks at each extension registered
   * under the OptionPageGroup point and turns every OptionsPageGroupPluginExtension into one node
   * with its pages as children. The nodes from all plugins are sorted together and then added to
   * the given node.
   */
  static void addPluginPages(OptionsTreeNode root) {
    List plugins = PluginManager.getInstance().getPlugins();
    List pluginRoots = new ArrayList();
    Plugin plugin = null;
    for (int i = 0; i < plugins.size(); i++) {
      plugin = (Plugin)plugins.get(i);

      PluginDescriptor descriptor = plugin.getDescriptor();
      // A plugin with no extensions under this point contributes nothing.
      List extensions = descriptor.getExtensions(
          "OptionPageGroup");
      for (int j = 0; j < extensions.size(); j++) {
        PluginExtension pe = ((PluginDescriptor.PluginExtensionDescription)extensions.get(j)).extension;
        if (pe instanceof OptionsPageGroupPluginExtension) {
          // The group node is named after the plugin, and its id falls back to the name when the
          // descriptor has none; a plugin named Foo with a null ID gives the pair Foo, Foo.
          OptionsTreeNode pp =
            new PluginOptionPage(
                descriptor.getName(), 
                (descriptor.getID() != null) ? descriptor.getID() : descriptor.getName());
          List childExtensions =
            ((OptionsPageGroupPluginExtension)pe).getOptionPageExtensions();
          
          List pluginPages = new ArrayList(childExtensions.size());

          // The first page named like the group takes the group's place.
          boolean collapse = false;
          for (int k = 0; k < childExtensions.size(); k++) {
            PluginExtension p = (PluginExtension)childExtensions.get(k);
            // A null result, either for an extension that is not an option page or for a page
            // whose constructor failed, is left out of the group.
            OptionsTreeNode rp = createPluginPage(p);
            if (rp != null) {
              // With a group named Tools and child pages Tools, Colors, Tools, the first Tools
              // page replaces the group node, and Colors and the second Tools page become its
              // children.
              if (!collapse && pp.getName().equals(rp.getName())) {
                collapse = true;
                pp = rp;
              } else {
                pluginPages.add(rp);
              }
            }
          }
          
          // Children are attached only after the loop so that they land on whichever node pp ended
          // as, the group node or the page that replaced it.
          for (Iterator iter = pluginPages.iterator(); iter.hasNext();) {
            OptionsTreeNode element = (OptionsTreeNode) iter.next();
            pp.addChild(element);
          }

          pluginRoots.add(pp);
        }
      }
    }
    // The sort uses the nodes' natural ordering across all plugins at once, so plugin groups are
    // not kept in plugin order.
    Collections.sort(pluginRoots);
    for (int i = 0; i < pluginRoots.size(); i++) {
      root.addChild((OptionsTreeNode)pluginRoots.get(i));
    }
  }

  /**
   * Returns null for an extension that is not an OptionPagePluginExtension or when the constructor
   * throws. When init throws, the exception is logged, but the node already built is still
   * returned and used.
   */
  private static OptionsTreeNode createPluginPage(PluginExtension p) {
    OptionsTreeNode rp = null;
    if (p instanceof OptionPagePluginExtension) {
      try {
        rp = new PluginOptionPage((OptionPagePluginExtension)p);
        // Plugin pages are initialised from Options.getInstance(), not from the map passed to
        // populatePages, since addPluginPages receives no options map.
        rp.init(Options.getInstance());
      } catch (Exception e) {
        logger.fatal("Cannot load preferences page " +
            ((OptionPagePluginExtension)p).getKey() +
            ": " +
            e.getMessage(), e);
      }
    }
    return rp;
  }

  /**
   * Decides whether the XML page sits under the root or inside the XML group.
   */
  private static boolean isXmlPagesEnabled() {
    return ComponentsValidatorProvider.isEnabled();
  }
}
