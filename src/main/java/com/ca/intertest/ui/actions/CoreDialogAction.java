/*
 * Opens a memory wizard for the lister editor's program, seeded with a selected variable when one
 * can be resolved. selectionChanged refreshes the editor, resource and outline through checkInit.
 * It builds namelist from selected tree objects, plain values looked up in the outline, or text
 * selected in the source, and enables the action when that list is non-empty. When the editor has
 * a debug session, its at-breakpoint state overrides that decision. run seeds the wizard with the
 * first type-1 entry in namelist, or with the editor alone.
 */
package com.ca.intertest.ui.actions;

import com.ca.intertest.attributes.Attribute;
import com.ca.intertest.common.Outline;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.ui.lister.ListerEditor;
import com.ca.intertest.ui.views.data.AbstractDataViewPage;
import com.ca.intertest.ui.views.outline.OutlinePage;
import com.ca.intertest.wizards.CoreWizard;
import com.ca.intertest.wizards.MemoryWizardDialog;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.IPage;
import org.eclipse.ui.part.PageBookView;

public class CoreDialogAction implements IEditorActionDelegate {

  static String cacopyright = "Copyright \u00a9 2016 CA";

  private ListerEditor editor;
  private ArrayList<TreeObject> namelist = null;
  private IResource resource = null;
  private Outline outline = null;

  /**
   * When a subclass sets this, checkInit takes the editor from its current data view or outline
   * page instead of from setActiveEditor.
   */
  protected PageBookView book = null;

  public CoreDialogAction() {
  }

  public void setActiveEditor(IAction action, IEditorPart targetEditor) {
    if (targetEditor instanceof ListerEditor)
      editor = (ListerEditor) targetEditor;
    else {
      editor = null;
    }
  }

  @Override
  public void run(IAction action) {
    // editor must be non-null here; run relies on an enabled action having had a lister editor.
    Shell shell = (editor.getSite()).getShell();
    CoreWizard wizard = new CoreWizard();
    String varname = ""; //$NON-NLS-1$
    int stmt = 0;
    TreeObject tree = null;

    if (namelist != null) {
      Iterator<TreeObject> iterator = namelist.iterator();

      while (iterator.hasNext()) {
        TreeObject treeobject = iterator.next();
        // Type 1 marks variable entries throughout this class; only the first is used, and its
        // statementnumber attribute is cast to Integer.
        if (treeobject.getType() == 1) {
          varname = treeobject.getName();
          stmt = (Integer) Attribute.getValue("statementnumber", treeobject); //$NON-NLS-1$
          tree = treeobject;
          break;
        }
      }
    }

    // An empty name, whether no variable was found or the variable's name is empty, falls back to
    // the editor-only wizard.
    if (varname.length() > 0) {
      wizard.initVar(editor, tree, stmt);
    } else {
      wizard.init(editor);
    }

    MemoryWizardDialog dialog = new MemoryWizardDialog(shell, wizard);
    dialog.create();
    dialog.open();
  }

  public void selectionChanged(IAction action, ISelection selection) {
    boolean enabled = false;

    // checkInit takes resource and outline from the current editor each time it is called.
    checkInit();
    if (resource != null) {
      if (selection instanceof IStructuredSelection) {
        // see if the selection is a variable or record
        IStructuredSelection sel = (IStructuredSelection) selection;

        // The list is rebuilt for structured and text selections; any other selection type keeps
        // the previous list.
        namelist = new ArrayList<TreeObject>();
        for (Object object : sel.toArray()) {
          if (!(object instanceof TreeObject)) {
            // treat a non tree object as a variable name
            String key = object.toString().trim();

            for (TreeObject item : outline.getQualifiedObjects(key)) {
              // ArrayList.add returns true, so every qualified match is added.
              if (!namelist.add(item)) {
                break;
              }
            }
          } else {
            TreeObject treeobject = (TreeObject) object;
            // Tree objects count only as type-1 entries that are not FILLER fields.
            if ((treeobject.getType() == 1) && !isFiller(treeobject.getName())) {

              namelist.add(treeobject);
            }
          }
        }
      } else if (selection instanceof TextSelection) {
        // we support using this action from the source highlighter, too
        namelist = new ArrayList<TreeObject>();
        TextSelection sel = (TextSelection) selection;
        String key = sel.getText();

        if (key == null) {
          key = ""; //$NON-NLS-1$
        } else {
          key = key.trim();
        }
        if ((editor != null) && (!isFiller(key)) && (outline != null)) {
          // map the selected line to its statement number
          Integer statement = outline.getLineXref().get(sel.getStartLine());
          if (statement == null) statement = -1;
          // Example: statement 42 and key AMOUNT give "000042:AMOUNT"; statement -1 gives
          // "-00001:AMOUNT".
          String stmtKey = String.format("%06d:%s", statement, key); //$NON-NLS-1$
          for (TreeObject item : outline.getQualifiedObjects(stmtKey)) {
            TreeObject treeobject = item;
            if (treeobject.getType() == 1) {
              String name = outline.getQualifiedName(treeobject);
              // Only matches whose qualified name equals the selected text exactly are kept.
              if ((name != null) && (name.equals(key))) {
                if (!namelist.contains(name)) namelist.add(treeobject);
              }
            }
          }
        }
      }

      if (namelist != null) if (namelist.size() != 0)
        enabled = true;
    }

    // Example: with an empty list but a session stopped at a breakpoint, the action is enabled and
    // run uses the editor-only wizard; a running session disables it even when a variable was
    // found.
    if (editor != null) {
      // only enabled while the program is at a breakpoint
      debugSession session = Debug.getInstance().getSession(editor.getResource());
      if (session != null) {
        enabled = session.isAtBreakpoint();
      }
    }

    action.setEnabled(enabled);
  }

  private void checkInit() {
    // If the current page is neither a data view nor an outline page, the editor from
    // setActiveEditor is kept.
    if (book != null) {
      IPage page = book.getCurrentPage();

      if (page instanceof AbstractDataViewPage) {
        AbstractDataViewPage keeppage = (AbstractDataViewPage) page;
        editor = keeppage.getEditor();
      } else if (page instanceof OutlinePage) {
        OutlinePage outlinepage = (OutlinePage) page;
        editor = outlinepage.getEditor();
      }
    }

    if (editor != null) {
      resource = editor.getResource();
      outline = editor.getOutline();
    } else {
      resource = null;
      outline = null;
    }
  }

  // FILLER fields can't be selected
  private boolean isFiller(String token) {
    // FILLER is excluded case-insensitively, only when the outline's language code is 32; with no
    // outline nothing counts as filler.
    if (outline != null)
      if (outline.getLanguage() == 32)
        if ("FILLER".equalsIgnoreCase(token)) //$NON-NLS-1$
          return true;
    return false;
  }
}
