/*
 * Disconnect page for a CICS debug session, offering two sets of radio options. One set suspends
 * the session, optionally unsetting breakpoints or monitoring first. The other ends the task with
 * an abend code. createControl enables only the abend set when the session is at a breakpoint and
 * only the suspend set otherwise, and links every radio in both groups so that one choice is
 * selected at a time. isPageComplete requires a selection, and doFinish maps it to session calls
 * or to a terminate message sent through the session's talker.
 */
package com.ca.intertest.wizards;

import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.common.verifytoUpperCase;
import com.ca.intertest.debug.CVMI;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.tools.ITException;
import com.ca.intertest.tools.TerminateProgramMessage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class CICSDebugDisconnectPage extends DebugDisconnectPage
{
	
	 static String cacopyright =  "Copyright \u00a9 2016 CA" ;

	private Button suspend, removebkpts, removemonitor, nodump, standard, userdefined;
	private Group suspendgroup, abendgroup;
	private Text usercode;
	private final String CONTEXT_HELP_ID = "com.ca.intertest.cicsDebugDisconnectPage"; //$NON-NLS-1$
	
	/**
	 * Constructor
	 */
	public CICSDebugDisconnectPage(String pageName, debugSession session) 
	{
		super(pageName, session);
	}

	public boolean doFinish()
	{
		// Checks run in the same order as isPageComplete; because of the shared listener at most
		// one radio is selected, and false is returned when none is.
		if (suspend.getSelection())
		{
			session.suspendSession();
		}
		else if (removebkpts.getSelection())
		{
			// Both removal options send their unset messages and then still suspend the session.
			session.sendUnsetBreakpointsMessages();
			session.suspendSession();            		
		}
		else if (removemonitor.getSelection())
		{
			session.sendUnsetMonitorMessages();
			session.suspendSession();            		
		}
		else if (nodump.getSelection())
		{
			// Four blanks select the no-dump abend, "XXXX" the standard one, and the user choice
			// sends the typed text of up to four characters.
			AbendTask("    ");
		}
		else	if (standard.getSelection())
		{
			AbendTask("XXXX");
		}
		else	if (userdefined.getSelection())
		{
			AbendTask(usercode.getText());
		}
		else
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Builds one terminate message for the program named in the talker's current break message,
	 * wraps it in a CVMI and executes it; an ITException is only logged, so doFinish still returns
	 * true.
	 */
	private void AbendTask(String code)
	{
		CVMI cvmi = new CVMI();
		try
		{
			TerminateProgramMessage message = new TerminateProgramMessage();
			message.setABENDCode(code);
			message.setProgram(session.getTalker().getBreakmessage().getProgram());
			cvmi.addMessage(message);
			session.getTalker().processExecute(cvmi);
		}
		catch (ITException e)
		{
			Logger.loggit(e);
		}
		
	}

	/** Creates the suspend and abend option groups of the page.
	 * @param parent The parent composite.
	 */
	
	public void createControl(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		composite.setLayout(layout);
		
		Group radiobuttons = new Group(composite, SWT.NONE);
		layout = new GridLayout(1, false);
		radiobuttons.setLayout(layout);
		radiobuttons.setText(Messages.CICSDebugDisconnectPage_1);
		
		suspendgroup = new Group(radiobuttons, SWT.NONE);
		layout = new GridLayout(1, false);
		this.suspendgroup.setLayout(layout);
		suspendgroup.setText(Messages.CICSDebugDisconnectPage_2);
		// Replaces the one-column layout set just above, so only this two-column layout applies.
		layout = new GridLayout(2, false);
		this.suspendgroup.setLayout(layout);
		suspend = new Button( suspendgroup, SWT.RADIO );
		suspend.setText( Messages.CICSDebugDisconnectPage_3 );
		suspend.setToolTipText( Messages.CICSDebugDisconnectPage_4 );
		removebkpts = new Button( suspendgroup, SWT.RADIO );
		removebkpts.setText( Messages.CICSDebugDisconnectPage_5 );
		removebkpts.setToolTipText( Messages.CICSDebugDisconnectPage_6 );
		// Span 2 puts removebkpts on its own row: suspend fills the first of two cells, and a
		// two-cell control cannot fit the one left, so it wraps.
		GridData layoutData = new GridData();
		layoutData.horizontalSpan = 2;
		removebkpts.setLayoutData(layoutData);
		removemonitor = new Button( suspendgroup, SWT.RADIO );
		removemonitor.setText( Messages.CICSDebugDisconnectPage_7);
		removemonitor.setToolTipText( Messages.CICSDebugDisconnectPage_8);
		layoutData = new GridData();
		layoutData.horizontalSpan = 2;
		removemonitor.setLayoutData(layoutData);
		
		abendgroup = new Group(radiobuttons, SWT.NONE);
		layout = new GridLayout(1, false);
		this.abendgroup.setLayout(layout);
		abendgroup.setText(Messages.CICSDebugDisconnectPage_9);
		layout = new GridLayout(2, false);
		this.abendgroup.setLayout(layout);
		nodump = new Button( abendgroup, SWT.RADIO );
		nodump.setText( Messages.CICSDebugDisconnectPage_10 );
		nodump.setToolTipText( Messages.CICSDebugDisconnectPage_11 );
		layoutData = new GridData();
		layoutData.horizontalSpan = 2;
		nodump.setLayoutData(layoutData);
		standard = new Button( abendgroup, SWT.RADIO );
		standard.setText( Messages.CICSDebugDisconnectPage_12 );
		standard.setToolTipText( Messages.CICSDebugDisconnectPage_13 );
		layoutData = new GridData();
		layoutData.horizontalSpan = 2;
		standard.setLayoutData(layoutData);
		// userdefined and usercode share one row, one cell each, because neither spans two
		// columns.
		userdefined = new Button( abendgroup, SWT.RADIO );
		userdefined.setText( Messages.CICSDebugDisconnectPage_14 );
		userdefined.setToolTipText( Messages.CICSDebugDisconnectPage_15 );
		usercode = new Text(abendgroup, SWT.NONE);
		usercode.addVerifyListener(new verifytoUpperCase());
		// Four characters is the length of the codes sent by the other abend options.
		usercode.setTextLimit(4);
		usercode.addSelectionListener(selectionlistener);
		
		// Only radio buttons are disabled here, so the usercode text field stays editable in both
		// states.
		if (!session.isAtBreakpoint())
		{
			for (Control child : abendgroup.getChildren())
			{
				if (child instanceof Button)
				{
					Button button = (Button)child;
					if ((button.getStyle() & SWT.RADIO) != 0)
					{
						button.setEnabled(false);
					}
				}
			}
		}
		else
		{
			for (Control child : suspendgroup.getChildren())
			{
				if (child instanceof Button)
				{
					Button button = (Button)child;
					if ((button.getStyle() & SWT.RADIO) != 0)
					{
						button.setEnabled(false);
					}
				}
			}
		}
		
		// SWT keeps radio buttons exclusive only among siblings of one parent, so each group could
		// hold its own selection; this listener clears every radio in both groups, then reselects
		// the clicked one.
		final Composite[] composites = new Composite[] { abendgroup, suspendgroup };
		SelectionListener radioGroup = new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent event)
			{
				// Not used
			}
			
			public void widgetSelected(SelectionEvent event)
			{
				for (Composite group : composites)
				{
					for (Control child : group.getChildren())
					{
						if (child instanceof Button)
						{
							Button button = (Button)child;
							if ((button.getStyle() & SWT.RADIO) != 0)
							{
								button.setSelection(false);
							}
						}
					}
				}
				Button button = (Button)event.widget;
				button.setSelection(true);
				// Makes the container ask isPageComplete again, which enables Finish once a choice
				// exists.
				getWizard().getContainer().updateButtons();
			}
		};
		
		for (Composite comp: composites)
		{
			for (Control child : comp.getChildren())
			{
				if (child instanceof Button)
				{
					Button button = (Button)child;
					if ((button.getStyle() & SWT.RADIO) != 0)
					{
						button.addSelectionListener(radioGroup);
					}
				}
			}
		}
		
		composite.setSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		setControl(composite);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, CONTEXT_HELP_ID);
	}
	
	public boolean isPageComplete()
	{
		// Clears any earlier error, so the message shows only while no option is selected.
		setErrorMessage(null);
			
		if (suspend.getSelection())
		{
			return true;
		}
		else if (removebkpts.getSelection())
		{
			return true;
		}
		else if (removemonitor.getSelection())
		{
			return true;
		}
		else if (nodump.getSelection())
		{
			return true;
		}
		else if (standard.getSelection())
		{
			return true;
		}
		else if (userdefined.getSelection())
		{
			return true;
		}
		
		setErrorMessage( Messages.CICSDebugDisconnectPage_16);
		return false;
	}

} // End of class
