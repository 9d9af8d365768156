/*
 * Builds the catalog of views the user can show and turns it into a grouped ViewTreeModel. The
 * view list is loaded lazily by ensureViewsLoaded, which both buildTreeModel and
 * setDebuggerVisible call first, and is then reused for every later tree. Loading keeps the keys
 * that pass the validator, menu exclusions and layout descriptors, then adds frame views for any
 * known frame keys not already loaded, and sorts the result by name. Each tree starts with a
 * debugger group while the debugger is marked not visible, then the non-empty groups in the order
 * of the groups list, then top-level leaves for views in no group.
 */
package ro.dalvetec.exml.layout;

import com.google.common.collect.ImmutableSet;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.swing.JFrame;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.exml.ComponentsValidator;
import ro.dalvetec.exml.ComponentsValidatorProvider;
import ro.dalvetec.exml.FrameViewActions;
import ro.dalvetec.exml.LayoutState;
import ro.dalvetec.exml.AddOnViewAction;
import ro.dalvetec.exml.ViewAction;
import ro.dalvetec.exml.ViewActionRegistry;
import ro.dalvetec.exml.ViewInstallState;
import ro.dalvetec.exml.addons.AddonsSupport;
import ro.dalvetec.exml.docking.DockingManager;
import ro.dalvetec.exml.platform.PlatformInfo;
import ro.dalvetec.exml.workspace.api.PluginWorkspaceProvider;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;
import ro.dalvetec.ui.application.action.ApplicationAction;

/**
 * Categorized catalog of the views that can be shown.
 */
public class ViewCatalog {

	/**
	 * Action that shows this catalog.
	 */
	private final ApplicationAction showViewAction = new ApplicationAction(translator, "Show_view", "Perspective", true){

		// Opens the shared ShowViewDialog instance for this catalog.
		@Override
		protected void exe(ActionEvent e) {
			ShowViewDialog.getInstance().showFor(ViewCatalog.this);
		}
	};

	/**
	 * Map of views mnemonic keys.
	 */
	private static final Map<String, Integer> mnemonicKeys = new HashMap<>();

	static {
		// Mnemonics are keyed by view key and applied in loadViews; for example, Outline gets
		// VK_O, and views missing from this map get no mnemonic.
		mnemonicKeys.put("Attributes", KeyEvent.VK_A);
		mnemonicKeys.put("Elements", KeyEvent.VK_E);
		mnemonicKeys.put("DITA_Maps_Manager", KeyEvent.VK_D);
		mnemonicKeys.put("Outline", KeyEvent.VK_O);
		mnemonicKeys.put("Review", KeyEvent.VK_R);
		mnemonicKeys.put("XPath_Builder", KeyEvent.VK_X);
		mnemonicKeys.put("Project", KeyEvent.VK_P);
	}

	private static final Logger logger = LoggerFactory.getLogger(ViewCatalog.class.getName());
	protected static final Translator translator = I18nManager.getTranslator();

	/**
	 * Literal group titles; ViewGroupDef.getTitle uses a non-null title as written instead of
	 * translating a label key.
	 */
	static final String ditaXmlLabel = "DITA XML";
	private static final String ditaXmlViewKey = "Show_view_dita_xml";

	static final String xpathLabel = "XPath\\XSLT\\XQuery";
	private static final String xpathXsltViewKey = "Show_view_xpath_xslt_xquery";

	/**
	 * Keys of the add-on frame views.
	 */
	private static final ImmutableSet<String> frameViewKeys = ImmutableSet.of(
			"OxygenFeedbackViewID",
			"GitStagingView",
			"PositronPluginViewID",
			"XLIFFTranslationViewID",
			"DITAReferencesView",
			"ReviewContributeTasksViewID",
			"OpenApiTesterViewID");

	/**
	 * The group for views of installed add-ons.
	 */
	private static final ViewGroupDef addonsGroup = new ViewGroupDef("Addons", null, "Addons", null, null);

	//
	// The ordered list of view groups.
	//

	private static final List<ViewGroupDef> groups = Arrays.asList(
			// The views of installed add-ons.
			addonsGroup,

			// Context
			new ViewGroupDef("Context", null, "Context",
					ImmutableSet.of(
							"Attributes",
							"CSS_Inspector",
							"Elements",
							"Entities",
							"Model",
							"Outline",
							"Review"),
					Arrays.asList(
							"Attributes",
							"CSS_Inspector",
							"Elements",
							"Entities",
							"Model",
							"Outline",
							"Review")),

			// DITA XML
			new ViewGroupDef(null, ditaXmlLabel, "Show_view_dita_xml",
					ImmutableSet.of(
							"DITA_Maps_Manager",
							"Dita_reusable_components",
							"Similar_Content"),
					Arrays.asList(
							"DITA_Maps_Manager",
							"Dita_reusable_components",
							"Similar_Content")),

			// Explore
			new ViewGroupDef("Explore", null, "Explore",
					ImmutableSet.of(
							"Project",
							"Open_find_resource",
							"Component_dependencies",
							"Resource_hierarchy_dependencies"),
					Arrays.asList(
							"Project",
							"Open_find_resource",
							"Component_dependencies",
							"Resource_hierarchy_dependencies")),

			// XML Schema
			new ViewGroupDef("XML_schema", null, "XML_schema",
					ImmutableSet.of(
							"Facets",
							"Xsd_palette"),
					Arrays.asList(
							"Facets",
							"Xsd_palette")),

			// XPath/XSLT/XQuery
			new ViewGroupDef(null, xpathLabel, xpathXsltViewKey,
					ImmutableSet.of(
							"XPath_Builder",
							"XSLT_XQuery_Input",
							"Transformation_scenarios"),
					null),

			// Datasource
			new ViewGroupDef("Datasource", null, "Datasource",
					ImmutableSet.of(
							"Datasource_explorer",
							"Table_explorer",
							"Sharepoint_browser"),
					null),

			// Preview
			new ViewGroupDef("Preview", null, "Preview",
					ImmutableSet.of(
							"Image_preview",
							"Markdown_Preview"),
					null),

			// Other
			new ViewGroupDef("Other", null, "Other",
					ImmutableSet.of(
							"Archive_Browser",
							"Dynamic_Help",
							"Information",
							"Properties",
							"Scratch_Buffer",
							"Similar_Content",
							"WSDL_SOAP_analyser"),
					null));

	/**
	 * The layout manager supplies the menu manager, the layout state supplies view descriptors,
	 * and the docking manager supplies frames and is passed to each view action.
	 */
	private final DockingLayoutManager controller;
	private final LayoutState layoutState;
	private final DockingManager dockingManager;

	/**
	 * Sorted view actions. This stays null until ensureViewsLoaded runs loadViews; after that it
	 * is reused, so later trees see the same action objects.
	 */
	private List<ViewAction> views;
	/**
	 * Debugger view actions, created on first need when the debugger is marked not visible.
	 */
	private ArrayList debugViews;

	/**
	 * While true, buildTreeModel leaves the debugger group out.
	 */
	private boolean debuggerVisible = true;

	public ViewCatalog(DockingLayoutManager controller, LayoutState layoutState, DockingManager dockingManager) {
		this.controller = controller;
		this.layoutState = layoutState;
		this.dockingManager = dockingManager;
	}

	public ApplicationAction getShowViewAction() {
		return showViewAction;
	}

	/**
	 * A key is kept only if the components validator accepts it, the menu manager does not exclude
	 * it, and the layout state has a descriptor for it. Such a key is then removed from the
	 * pending frame keys even when the docking manager has no frame for it, so then no action is
	 * created for it at all.
	 */
	void loadViews(String[] visibleViewKeys) {
		views = new ArrayList<>();
		// Starts with every known frame view key; keys handled by the loop are removed, so
		// addFrameViews builds only the rest.
		Set<String> frameKeysToAdd = new HashSet<>(Arrays.asList(frameViewKeys.toArray(new String[0])));
		ComponentsValidator validator = ComponentsValidatorProvider.getComponentsValidator();
		for (int i = 0; i < visibleViewKeys.length; i++) {
			ViewMenuManager menuManager = controller.getMenuManager();
			if (validator.validateComponent(visibleViewKeys[i])
					&& !menuManager.isExcluded(visibleViewKeys[i])
					&& layoutState.getViewDescriptor(visibleViewKeys[i]) != null) {
				String key = visibleViewKeys[i];
				if (frameKeysToAdd.contains(key)) {
					frameKeysToAdd.remove(key);
				}
				// Only keys that have a docking frame get an action.
				if (dockingManager.getFrame(key) != null) {
					boolean isNative = menuManager.isNative(visibleViewKeys[i]);
					ViewAction view = new ViewAction(layoutState, key, dockingManager, isNative);
					Integer mk = mnemonicKeys.get(view.getViewKey());
					if (mk != null) {
						view.putValue("MnemonicKey", mk);
					}
					views.add(view);
					// Non-native views also have their action registered on the parent frame's
					// root pane under the view key.
					if (!isNative) {
						JFrame parentFrame = (JFrame) PluginWorkspaceProvider.getPluginWorkspace().getParentFrame();
						ViewActionRegistry.getInstance().registerAction(parentFrame.getRootPane(), key, view, null);
					}
				}
			}
		}
		// Leftover frame views are appended unless add-on frame views are disabled.
		if (!AddonsSupport.isFrameViewsDisabled()) {
			addFrameViews(frameKeysToAdd);
		}
	}

	/**
	 * Builds one frame view per pending key, each gated by its own disabled flags. The set is a
	 * HashSet, so the order here is arbitrary; ensureViewsLoaded sorts afterwards. An unknown key
	 * is only logged.
	 */
	private void addFrameViews(Set<String> keys) {
		ViewAction view;
		for (String key : keys) {
			switch (key) {
				case "XLIFFTranslationViewID":
					view = FrameViewActions.createXliffTranslationView(dockingManager);
					views.add(view);
					break;
				case "OxygenFeedbackViewID":
					if (!ComponentsValidatorProvider.isFeedbackDisabled()) {
						views.add(FrameViewActions.createFeedbackView(dockingManager));
					}
					break;
				case "GitStagingView":
					views.add(FrameViewActions.createGitStagingView(dockingManager));
					break;
				case "PositronPluginViewID":
					if (!PlatformInfo.isPositronUnsupported() && !AddonsSupport.isPositronDisabled()) {
						views.add(FrameViewActions.createPositronView(dockingManager));
					}
					break;
				case "DITAReferencesView":
					views.add(FrameViewActions.createDitaReferencesView(dockingManager));
					break;
				case "ReviewContributeTasksViewID":
					// This view also needs the feedback component to be enabled.
					if (!ComponentsValidatorProvider.isContributeTasksDisabled() && !ComponentsValidatorProvider.isFeedbackDisabled()) {
						views.add(FrameViewActions.createContributeTasksView(dockingManager));
					}
					break;
				case "OpenApiTesterViewID":
					if (!ComponentsValidatorProvider.isOpenApiTesterDisabled()) {
						views.add(FrameViewActions.createOpenApiTesterView(dockingManager));
					}
					break;
				default:
					logger.warn("Untreated frame key: " + key);
					break;
			}
		}
	}

	/**
	 * Creates the views that appear only in debug mode.
	 */
	private void initDebugViews() {
		// Twelve fixed debugger views; unlike in loadViews, none of them go through the validator
		// or exclusion checks.
		debugViews = new ArrayList<>();
		debugViews.add(new ViewAction(layoutState, "Breakpoints", dockingManager));
		debugViews.add(new ViewAction(layoutState, "XWatch", dockingManager));
		debugViews.add(new ViewAction(layoutState, "Context", dockingManager));
		debugViews.add(new ViewAction(layoutState, "Variables", dockingManager));
		debugViews.add(new ViewAction(layoutState, "Messages", dockingManager));
		debugViews.add(new ViewAction(layoutState, "Invocation_tree", dockingManager));
		debugViews.add(new ViewAction(layoutState, "Stack", dockingManager));
		debugViews.add(new ViewAction(layoutState, "Back_mapping_instruction_stack", dockingManager));
		debugViews.add(new ViewAction(layoutState, "Trace", dockingManager));
		debugViews.add(new ViewAction(layoutState, "Templates", dockingManager));
		debugViews.add(new ViewAction(layoutState, "Nodes_values_set", dockingManager));
		debugViews.add(new ViewAction(layoutState, "Hotspots", dockingManager));
	}

	/**
	 * Set if the debugger views are visible or not. While they are visible,
	 * the debugger views are not created.
	 * 
	 * @param visible <code>true</code> for visible.
	 */
	public void setDebuggerVisible(boolean visible) {
		// Views are loaded first, so both lists exist once the debugger is hidden; the debugger
		// views are sorted once, when they are created.
		debuggerVisible = visible;
		ensureViewsLoaded();
		if (!visible && debugViews == null) {
			initDebugViews();
			Collections.sort(debugViews, getNameComparator());
		}
	}

	/**
	 * Creates the data model of the views tree.
	 */
	ViewTreeModel buildTreeModel() {
		// Loads views on the first call only; later calls rebuild the tree from the same sorted
		// actions.
		ensureViewsLoaded();

		ViewTreeModel treeModel = new ViewTreeModel();
		if (!debuggerVisible) {
			if (debugViews == null) {
				initDebugViews();
			}
			// Sorted on every build, including right after being created above.
			Collections.sort(debugViews, getNameComparator());
			// Added before the catalog groups, so the debugger group is the first child of the
			// root.
			treeModel.addGroup(translator.getString("Debugger"), debugViews);
		}
		addGroups(treeModel);
		return treeModel;
	}

	private void ensureViewsLoaded() {
		if (views == null) {
			// The menu manager filters the full key list before loadViews applies its own checks.
			String[] viewKeys = DockingLayoutManager.VIEW_KEYS;
			loadViews(controller.getMenuManager().filterViewKeys(viewKeys));
			// This single sort fixes the order later kept by unordered groups and ungrouped
			// leaves, because groupViews appends views in the order of this list.
			Collections.sort(views, getNameComparator());
		}
	}

	private Comparator<ViewAction> getNameComparator() {
		return new Comparator<ViewAction>() {
			@Override
			public int compare(ViewAction v1, ViewAction v2) {
				// Case is ignored, so "attributes" sorts before "Elements"; a plain compareTo
				// would put the capital E first.
				return v1.getName().compareToIgnoreCase(v2.getName());
			}
		};
	}

	/**
	 * Adds the views that belong to groups, then the ungrouped views as
	 * leaves.
	 */
	private void addGroups(ViewTreeModel treeModel) {
		LinkedHashMap<ViewGroupDef, List<ViewAction>> groupMap = groupViews();
		// The null key holds the ungrouped views. Removing it keeps the loop from treating it as a
		// group and lets those views be added last, as leaves.
		List<ViewAction> miscellaneous = groupMap.remove(null);

		// Add the groups and their views.
		for (Entry<ViewGroupDef, List<ViewAction>> entry : groupMap.entrySet()) {
			ViewGroupDef group = entry.getKey();
			List<ViewAction> groupViews = entry.getValue();
			// Groups that received no loaded views are dropped.
			if (groupViews.isEmpty()) {
				continue; // Skip empty group.
			}

			// Mark the add-on views that are not installed.
			if (group == addonsGroup) {
				// Only the add-ons group is renamed. The rename changes the action's own Name
				// value, which the tree node reads.
				updateInstalledNames(groupViews);
			}
			treeModel.addGroup(group.getTitle(), groupViews);
		}

		// Add the ungrouped views.
		if (miscellaneous == null) {
			miscellaneous = Collections.emptyList();
		}
		for (ViewAction view : miscellaneous) {
			treeModel.addLeaf(view);
		}
	}

	/**
	 * Computes a map of view groups and their views.
	 * 
	 * <p><strong>Requires</strong>: {@link #views} to be initialized.</p>
	 */
	private LinkedHashMap<ViewGroupDef, List<ViewAction>> groupViews() {
		// Prepare a group map. Use a LinkedHashMap for an ordered iteration.
		LinkedHashMap<ViewGroupDef, List<ViewAction>> groupMap = new LinkedHashMap<>();
		// Filling every group here in list order fixes the group order of the tree, since a
		// LinkedHashMap keeps insertion order even though views are added later.
		for (ViewGroupDef group : groups) {
			groupMap.put(group, new ArrayList<>());
		}

		// Create structures to get ordered views of groups.
		Map<ViewGroupDef, Map<String, ViewAction>> orderedGroupViews = new HashMap<>();
		List<ViewAction> ungroupedViews = new ArrayList<>();

		// Collect views to groups.
		for (ViewAction view : views) {
			// A view can fall into several groups; Similar_Content is listed in both the DITA XML
			// and Other groups, so it appears under each.
			List<ViewGroupDef> myGroups = getGroupsFor(view);
			if (myGroups.isEmpty()) {
				ungroupedViews.add(view);
			} else {
				for (ViewGroupDef group : myGroups) {
					// Ordered groups first collect views by key and lay them out afterwards;
					// unordered groups take views in the sorted order of the views list.
					if (group.isOrdered()) {
						Map<String, ViewAction> viewsByKey = orderedGroupViews.computeIfAbsent(group, cd -> new HashMap<>());
						viewsByKey.put(view.getViewKey(), view);
					} else {
						groupMap.get(group).add(view);
					}
				}
			}
		}

		// Get the ordered views of groups.
		for (Entry<ViewGroupDef, Map<String, ViewAction>> entry : orderedGroupViews.entrySet()) {
			ViewGroupDef group = entry.getKey();
			List<ViewAction> orderedViews = groupMap.get(group);
			// Views are laid out in orderedViewIds order, and ids with no loaded view are skipped.
			// For example, if Entities was not loaded, Context lists Attributes, CSS_Inspector,
			// Elements, Model, Outline, Review.
			for (String key : group.orderedViewIds) {
				ViewAction view = entry.getValue().get(key);
				if (view != null) {
					orderedViews.add(view);
				}
			}
		}

		// Add the ungrouped views.
		groupMap.put(null, ungroupedViews);

		return groupMap;
	}

	/**
	 * Searches in the list of groups to find the groups of this view.
	 */
	private List<ViewGroupDef> getGroupsFor(ViewAction view) {
		// Add-on views.
		if (isUngrouped(view)) {
			// Add-on views go only to the add-ons group, even when their key is also listed in
			// another group.
			return Collections.singletonList(addonsGroup);
		}

		// Add views that belong to groups.
		String key = view.getViewKey();
		List<ViewGroupDef> viewGroups = new ArrayList<>();
		for (ViewGroupDef group : groups) {
			// Wildcard groups, those with null view ids (here only the add-ons group), are
			// skipped, which also avoids calling contains on null.
			if (!group.isWildcard() && group.viewIds.contains(key)) {
				viewGroups.add(group);
			}
		}
		return viewGroups;
	}

	/**
	 * Renames the views that are not installed, using the "View_install"
	 * message.
	 */
	private void updateInstalledNames(List<ViewAction> viewsToUpdate) {
		for (ViewAction view : viewsToUpdate) {
			// Installed views keep their name; the others get the translated View_install pattern
			// formatted with the view's name as its single argument.
			if (!ViewInstallState.isInstalled(dockingManager, view.getViewKey())) {
				String installedName = MessageFormat.format(translator.getString("View_install"),
						getViewName(view));
				view.putValue("Name", installedName);
			}
		}
	}

	/**
	 * Returns the label of uninstalled views.
	 */
	private String getViewName(ViewAction view) {
		// For an AddOnViewAction view, the install label is used instead of the current
		// name.
		if (view instanceof AddOnViewAction) {
			// An add-on action supplies its own install label instead of its current name.
			return ((AddOnViewAction) view).getInstallLabel();
		}
		return view.getName();
	}

	/**
	 * Tells whether the view belongs to the add-ons group: the custom view,
	 * one of the known frameViewKeys or an add-on view of the menu manager.
	 */
	private boolean isUngrouped(ViewAction view) {
		if (view instanceof AddOnViewAction) {
			return true;
		}

		String key = view.getViewKey();
		if (frameViewKeys.contains(key)) {
			return true;
		}

		if (key.equals("Custom_view")) {
			return true;
		}

		return controller.getMenuManager().isAddonView(key);
	}

	/**
	 * Fixed definition of one group: a translatable label key or a literal title, the set of
	 * member view keys (null marks a wildcard group), and optionally the order in which members
	 * are listed.
	 */
	private static final class ViewGroupDef {

		private final String labelKey;
		private final String title;
		private final String actionKey;
		private final Set<String> viewIds;
		private final List<String> orderedViewIds;

		private ViewGroupDef(String labelKey, String title, String actionKey, Set<String> views, List<String> orderedViews) {
			this.labelKey = labelKey;
			this.title = title;
			this.actionKey = actionKey;
			this.viewIds = views;
			this.orderedViewIds = orderedViews;
		}

		private boolean isWildcard() {
			return viewIds == null;
		}

		private boolean isOrdered() {
			return orderedViewIds != null;
		}

		private String getTitle() {
			// A literal title wins; otherwise the label key is translated on each call. For
			// example, Context is looked up, while DITA XML is shown as written.
			return title != null ? title : translator.getString(labelKey);
		}
	}
}
