/*
 * Creates a new file in the archive from a template. The command first asks for a template through
 * a chooser dialog set up for the current archive. It then writes the file with the template
 * creator into the folder and under the name held by the entry context. When the user confirms,
 * the dialog itself serves as the template context.
 */
package ro.dalvetec.exml.zip.ui;

import java.io.IOException;
import java.net.URL;

import ro.dalvetec.exml.editor.pagetext.template.TemplateFileCreator;
import ro.dalvetec.exml.editor.template.TemplateChooserDialog;
import ro.dalvetec.exml.editor.template.TemplateContext;
import ro.dalvetec.exml.zip.ArchiveEntryContext;
import ro.dalvetec.exml.zip.actions.NewFileFromTemplateAction;
import ro.dalvetec.template.EditorTemplateWithContent;
import ro.dalvetec.ui.Icons;

public class NewFileAction extends ArchiveBrowserAction {

    public NewFileAction(ArchiveEntryContext archiveBrowser) {
        super("New_file", null, Icons.getIcon("/images/New16.png"), true,
                new NewFileFromTemplateAction(archiveBrowser) {
                    @Override
                    protected TemplateContext getTemplateDescriptor() {
                        final TemplateChooserDialog dialog = TemplateChooserDialog.create();
                        dialog.setup(1, archiveBrowser.getArchiveBrowserTree().getCurrentArchive());
                        int result = dialog.getResult();
                        // Only a result of 1 returns the dialog; any other result returns null to
                        // the command.
                        if (result == 1) {
                            return dialog;
                        }
                        else {
                            return null;
                        }
                    }

                    @Override
                    protected void writeWithContent(URL content, EditorTemplateWithContent template) throws IOException {
                        // The casts reuse the constructor's ArchiveEntryContext argument, so
                        // folder and file name come from the same context that is passed as the
                        // third argument.
                        TemplateFileCreator.create(
                                ((ArchiveEntryContext) archiveBrowser).getFolder(),
                                ((ArchiveEntryContext) archiveBrowser).getFileName(),
                                archiveBrowser,
                                template,
                                content
                        );
                    }

                }
        );
    }

}
