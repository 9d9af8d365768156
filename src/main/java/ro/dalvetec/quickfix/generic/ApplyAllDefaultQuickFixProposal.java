/*
 * Offers a quick-assist entry that applies all default quick fixes in the current editor, through
 * DefaultQuickFixesApplier. The label and documentation come from the translator. It marks itself
 * as a quick fix and has no icon, selection, accelerator or parent group.
 */
package ro.dalvetec.quickfix.generic;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import ro.dalvetec.exml.Application;
import ro.dalvetec.exml.editor.BaseEditor;
import ro.dalvetec.exml.editor.EditorBase;
import ro.dalvetec.exml.editor.EditorHandle;
import ro.dalvetec.exml.editor.EditorManager2;
import ro.dalvetec.exml.editor.quickassist.QuickAssistProposalGroup;
import ro.dalvetec.exml.editor.quickassist.sa.SAQuickAssistProposal;
import ro.dalvetec.exml.editor.quickfix.DefaultQuickFixesApplier;
import ro.dalvetec.i18n.I18nManager;
import ro.dalvetec.i18n.Translator;

public class ApplyAllDefaultQuickFixProposal implements SAQuickAssistProposal {

	protected static final Translator translator = I18nManager.getTranslator();

	@Override
	public void apply() {
		EditorManager2 editorManager = Application.getInstance().getEditorManager();
		if (editorManager != null) {
			EditorHandle currentEditor = editorManager.getCurrentEditor();
			// The editor is fetched only once its handle reports it ready. With no manager, no
			// current editor or an unready editor, apply does nothing.
			if (currentEditor != null && currentEditor.isEditorReady()) {
				EditorBase editor = (EditorBase) currentEditor.getEditor(false);
				// Only BaseEditor instances reach applyAll; any other editor type is silently
				// skipped.
				if (editor instanceof BaseEditor) {
					DefaultQuickFixesApplier.applyAll(editor);
				}
			}
		}
	}

	@Override
	public String getRenderString() {
		return translator.getString("Apply_all_default_quick_fix_proposals");
	}

	@Override
	public String getDocumentation() {
		return translator
				.getString("Apply_all_default_quick_fix_proposals_for_all_problems_additional_info");
	}

	@Override
	public String getStringForFilter() {
		// The filter text is the translated label, so filtering matches the text the user sees.
		return getRenderString();
	}

	@Override
	public ImageIcon getImage() {
		return null;
	}

	@Override
	public int getImportance() {
		return 2;
	}

	@Override
	public int getPresentPosition() {
		return 0;
	}

	@Override
	public int compareTo(Object compWith, boolean offsetConsidered) {
		return 1;
	}

	@Override
	public int[] getSelection() {
		return null;
	}

	@Override
	public KeyStroke getAccelerator() {
		return null;
	}

	@Override
	public QuickAssistProposalGroup getParentGroup() {
		return null;
	}

	@Override
	public boolean isQuickFix() {
		return true;
	}
}
