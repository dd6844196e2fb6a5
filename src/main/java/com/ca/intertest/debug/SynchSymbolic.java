/*
 * Runnable that shows the symbolic selection wizard for a synchronize request and records the
 * user's choice in the reply message. After run has finished, getFile reads the outcome. It turns
 * monitoring off for a declined program or refreshes the file from the chosen symbolic data. run
 * must therefore complete before getFile is called, since they share the file and monitor fields.
 */
package com.ca.intertest.debug;

import com.ca.intertest.common.Logger;
import com.ca.intertest.tools.ITException;
import com.ca.intertest.tools.SynchSymbolicMessage;
import com.ca.intertest.tools.SynchronizeMessage;
import com.ca.intertest.wizards.SelectSymbolicWizard;
import com.ca.intertest.wizards.SymbolicWizardDialog;

final class SynchSymbolic
    implements
    Runnable
{
    private final SynchSymbolicMessage  synchsymbol;
    private final SynchronizeMessage    synchmsg;
    private final debugSession          session;

    /**
     * Set only when the dialog returns 1.
     */
    private debugFile                   file    = null;

    /**
     * Cleared when the dialog returns 1 or 1024; any other result leaves it true, so getFile
     * refreshes the file.
     */
    private boolean                     monitor = true;

    SynchSymbolic(debugSession session, SynchSymbolicMessage synchsymbol, SynchronizeMessage synchmsg) {
        this.session       = session;
        this.synchsymbol   = synchsymbol;
        this.synchmsg      = synchmsg;
    }

    /**
     * Open the symbolic selection wizard and fill in the response message
     * from the choice made in the dialog.
     */
    @Override
    public void run() {
        SelectSymbolicWizard wizard = new SelectSymbolicWizard(session, synchmsg);
        SymbolicWizardDialog dialog = new SymbolicWizardDialog(null,wizard);
        dialog.create();
        int result = dialog.open();

        try {
            SynchronizeMessage.SynchProtsym prot = wizard.getProtsym(); // get the current selection
            switch (result) {
                case 0: {
                    // build a message with that data
                    int ix = synchmsg.getProtsyms().indexOf(prot) + 1; // selection
                                                                       // is
                                                                       // one
                                                                       // based
                    synchsymbol.setSelection(ix);
                    synchsymbol.setSubmessageID((short)1);
                    synchsymbol.setDDName(prot.getDDName());
                    synchsymbol.setDSN(prot.getDSN());
                    synchsymbol.setDate(prot.getDate());
                    synchsymbol.setTime(prot.getTime());
                    break;
                }
                case 1: {
                    synchsymbol.setSubmessageID((short)3);
                    // The file is kept so getFile can switch its monitor off.
                    file = session.getFile(synchmsg.getProgram());
                    monitor = false;
                    break;
                }
                // Submessage 2 is set and no file is looked up, so getFile returns null for this
                // result.
                case 1024: {
                    monitor = false;
                    synchsymbol.setSubmessageID((short)2);
                    break;
                }
                default:
                    break;
            }
        } catch (ITException e) {
            Logger.loggit(e);
        }
    }

    public debugFile getFile() {
        if (!monitor) {
            // A found file has its monitor turned off and is dropped, so the caller gets null.
            if (file != null
                            && synchsymbol.getSubmessageID() != 2) {
                file.setMonitor(false, false); // turn off monitor
                file = null; // the file is no longer
                // interesting
            }
        } else {
            // Reached when monitor is still true; the file is refreshed from the program, DSN,
            // date and time held in the reply message.
            file = session.refreshFile(synchsymbol.getProgram(),
                            synchsymbol.getDSN(), true,
                            false, true, synchsymbol.getDate(),
                            synchsymbol.getTime(),"SynchSymbolic"); //$NON-NLS-1$
        }
        return file;
    }
}
