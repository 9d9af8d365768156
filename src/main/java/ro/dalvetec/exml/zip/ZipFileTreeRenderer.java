package ro.dalvetec.exml.zip;

import java.io.File;

import javax.swing.Icon;
import javax.swing.JTree;

import net.java.truevfs.access.TFile;

import ro.dalvetec.ui.tree.BaseTreeCellRenderer;

/**
 * Class that add the zip archive custom icon
 * for archive files.
 */
public class ZipFileTreeRenderer extends BaseTreeCellRenderer {

	@Override
	protected Icon getNodeIcon(JTree tree, Object value, boolean selected) {
		// Cast before the instanceof check, so every value must be a File.
		File file = (File) value;
		if (value instanceof TFile) {
			TFile tf = (TFile) value;
			// The tree's model must be an ArchiveTreeModel.
			ArchiveTreeModel treeModel = (ArchiveTreeModel) tree.getModel();
			boolean initiallyExpanded = treeModel.isLeaf(tf)
					|| treeModel.isCachedArchive(tf);
			// Leaves and archives take the icon of their underlying file
			if (initiallyExpanded) { 
				file = treeModel.getUnderlyingFile(tf);
			}
			// The last argument is true only for nodes that are neither leaves nor archives.
			return super.getFileIcon(file, selected, !initiallyExpanded);
		}
		return super.getNodeIcon(tree, file, selected);
	}
	  
	@Override
  protected BaseTreeCellRenderer.BaseTreeCellRendererBounds getRendererBounds(Object value, JTree tree) {
    return super.getRendererBounds(value, tree);
  }

}
