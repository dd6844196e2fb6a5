/*
 * Ruler action that resumes a stopped program at the statement under the last ruler click. update
 * finds that statement through the outline and stores its number in statement. run sends an
 * execute message for the current break program with that number, so update must come before run.
 */
package com.ca.intertest.ui.actions;

import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.DebugTalker;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.tools.BreakMessage;
import com.ca.intertest.tools.ExecuteMessage;
import com.ca.intertest.tools.Statement;
import com.ca.intertest.tools.StatementType;
import com.ca.intertest.ui.lister.ListerEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.IUpdate;

/**
 * text editor action to have the program execution continue at a breakpoint
 * before the verb at the current line.
 */
public class ResetBPAction extends Action implements IUpdate {

    static String cacopyright = "Copyright \u00a9 2016 Example Vendor"; //$NON-NLS-1$

    /**
     * Instance of the editor associated with this action
     */
    private ListerEditor lister;
    /**
     * Stored only when the ruler info is an IVerticalRuler; it supplies the clicked line.
     */
    private IVerticalRuler vRuler = null;
    /**
     * Set as a side effect of isValidStatement and read by run; 0 when no valid statement was
     * found.
     */
    private int statement = 0;
    /**
     * Looked up once in the constructor, and stays null when the editor is not a ListerEditor.
     */
    debugSession session = null;

    /**
     * Constructor.
     */
    public ResetBPAction(ITextEditor editor, IVerticalRulerInfo rulerInfo) {
        setText(Messages.ResetBPAction_0);
        setToolTipText(Messages.ResetBPAction_1);

        if (editor instanceof ListerEditor) {
            lister = (ListerEditor) editor;
        }

        if (rulerInfo instanceof IVerticalRuler) {
            vRuler = (IVerticalRuler) rulerInfo;
        }

        if (lister != null) {
            session = Debug.getInstance().getSession(lister.getResource());
        }
    }

    @Override
	public void update() {
        // Enabled only while the session is stopped at a breakpoint and the clicked line starts a
        // verb or label.
        setEnabled(session != null && session.isAtBreakpoint() && this.isValidStatement());
    }

    private boolean isValidStatement() {

        statement = 0;

        int line = vRuler.getLineOfLastMouseButtonActivity();
        if (line++ < 0) {
            return false;
        }

        Statement stmt = lister.getOutline().hasLinenumber(line);
        if ( stmt != null ) {
            StatementType sType = stmt.getType();
            if ( sType == StatementType.VERB || sType == StatementType.LABEL) {
                // Only the statement's first line qualifies; a click on a continuation line leaves
                // the action disabled.
                if ( line == stmt.getLine()) {
                statement = stmt.getStatement();
                return true;
                }
            } 
        }
        return false;
    }

    @Override
	public void run() {
        if (session != null && session.isAtBreakpoint()) {
            // Get the current debugging info
            DebugTalker talker = session.getTalker();
            BreakMessage breakmessage = talker.getBreakmessage();

            // build an execute message
            try {
                final ExecuteMessage msg = new ExecuteMessage();
                // Uses message ID 11 with the chosen statement, unlike ResumeDebuggingAction,
                // which sends ID 10 with the break statement.
                msg.setMessageID((short) 11);
                msg.setProgram(breakmessage.getProgram());
                msg.setStatement(statement);
                talker.processExecute(msg);
            } catch (Exception e) {
                // Send failures are logged and nothing else is done.
                Logger.loggit(e);
            }
        }
    }

}
