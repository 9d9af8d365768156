package ro.dalvetec.ecss.dita.mapeditor;

import java.net.URL;
import java.util.Collection;
import java.util.Set;

import ro.dalvetec.ecss.component.ui.view.base.ViewComponent;
import ro.dalvetec.ecss.dita.reference.keyref.KeyrefHandler;
import ro.dalvetec.exml.editor.EditorManager;
import ro.dalvetec.exml.editor.xmleditor.pageauthor.PageAuthorSupport;

/**
 * The map editor view interface.
 */
public interface MapEditorView extends EditorManager, KeyrefHandler, PageAuthorSupport, DitaMapContextResolver, ViewComponent { 
	/**
	 * Retrive the urls for the opened modules.
	 * 
	 * @param recursive If <code>true</code> retrieve recursively.
	 *
     * @return The urls of the opened modules.
	 */
	public Collection<URL> getOpenUrls(boolean recursive);
	
	/**
	 * Reload all the editors.
	 */
	public void reloadEditors();
	
	/**
	 * The URL set.
	 * 
	 * @param recursive If true add recursively the referenced file.
	 * 
	 * @return The unique URL set.
	 */
	public Set<URL> getUrlSet(boolean recursive);

	/**
	 * Applies the ditamap specific options to all the current editors.
	 * 
	 * @param waitForTimeInterval if set to <code>true</code> the linking 
	 * will be done after a time interval has elapsed. (If the timer is already
	 * started it will be restarted).
	 * @param applyToTextEditors Also apply linking into the opened Text editors
	 */
	public void applyOptions( boolean waitForTimeInterval, boolean applyToTextEditors);
	
	/**
	 * Sets the root map mode.
	 * 
	 * @param isRoot Root map mode state.
	 */
	public void setRootMapMode(boolean isRoot);

}
