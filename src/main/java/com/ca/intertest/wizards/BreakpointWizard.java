/*
 * Wizard that creates or edits a breakpoint marker on the resource shown in a lister editor. The
 * constructor reads session state (CICS flag, debug file, COBOL language, outline data names) and
 * the breakpoint markers already on the resource. addPages picks the attribute map (the edited
 * marker's attributes, a map passed in, or base defaults) and adds either a global page or a line
 * page. performFinish fills that map from the page's choices, builds a breakpoint message from it,
 * and creates the new marker in one workspace operation, disabling the edited marker once the new
 * one exists.
 */
package com.ca.intertest.wizards;

import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.common.decorator;
import com.ca.intertest.debug.BreakpointMarkerAttributes;
import com.ca.intertest.debug.BreakpointMessageFactory;
import com.ca.intertest.debug.ConditionalBreakpointMessage;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.UnconditionalBreakpointMessage;
import com.ca.intertest.debug.VariableBreakpointMessage;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.tools.BreakpointMessage;
import com.ca.intertest.tools.ITException;
import com.ca.intertest.ui.lister.ListerEditor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class BreakpointWizard extends Wizard implements INewWizard
{
	
	 static String cacopyright =  "Copyright \u00a9 2016 CA" ;
	
	private ListerEditor lister=null;
	private IMarker marker=null;
	private IBreakpointPage bpPage;
	/**
	 * Shared attribute map, null until a constructor, addPages or setAttributes sets it; it is
	 * handed to the page, filled by performFinish and getMarkerMessage, then passed to
	 * BreakpointMessageFactory.
	 */
	private Map<String, Object> attributes = null;
	public HashMap<String, ArrayList<TreeObject>> dataNames;
	private IMarker[] markers;
	private  IResource  resource=null;
	private boolean isCICS;
	private boolean isCOBOL;
	private debugFile debugfile;
	private boolean isGlobal;
	/**
	 * True only when a marker or an attribute map was supplied; canPreLoad reports it.
	 */
	private boolean preLoad = false;

	
	/**
	 * Only reached through this(), which the editor constructor calls.
	 */
	private BreakpointWizard()
	{

	}


	/**
	 * Edit form: in addPages the marker's attributes replace the map, and getWindowTitle uses its
	 * second action text.
	 */
	public BreakpointWizard(ListerEditor editor, IMarker marker, boolean global)
	{
		this(editor, global);
		this.marker=marker;
		preLoad = true;
	}

	/**
	 * Prefilled form: a non-null map given here survives addPages, because setAttributes returns
	 * early when attributes is already set.
	 */
	public BreakpointWizard(ListerEditor editor, Map<String, Object> attributes, boolean global)
	{
		this(editor, global);
		this.attributes = attributes;
		preLoad = true;
	}


	public BreakpointWizard(ListerEditor editor, boolean global)
	{
		this();
		this.lister = editor;
		this.resource = lister.getResource();
		isCICS = Debug.getInstance().getSession(resource).isCICS();
		debugfile=Debug.getInstance().getSession(resource).getFile(resource);
		dataNames = lister.getOutline().getNames();
		int lang = debugfile.getLanguage();
		// Language code 32 identifies COBOL
		if (lang == 32)
			isCOBOL = true;
		else
			isCOBOL = false;
		isGlobal = global;
		setNeedsProgressMonitor(true);
		try
		{
			// includeSubtypes is true and DEPTH_ONE covers the resource and its direct children;
			// getMarkers filters this array later.
			markers = resource.findMarkers("com.ca.intertest.breakpoint", true, IResource.DEPTH_ONE);
		}
		catch (CoreException e)
		{
			Logger.loggit(e);
		}
	}// end method
	
	public String getWindowTitle()
	{
		String action  = null;
		String type = null;
		if( this.marker == null)
		{
		   action = Messages.BreakpointWizard_0;
		}
		else
		{
           action = Messages.BreakpointWizard_1;
		}
		if(this.isGlobal)
		{
		   type = Messages.BreakpointWizard_2;
		}
		else
		{
           type = Messages.BreakpointWizard_3;
		}
		// Title is three parts joined: action text (chosen by whether a marker was given), scope
		// text (global or line), then a fixed suffix.
		return new String( action+type+Messages.BreakpointWizard_4);
		
	}

	public void addPages()
	{
		// Use default attributes unless an existing marker is being edited
		if (marker == null)
		{
			setAttributes();
		}
		else
		{
			try
			{
				attributes = marker.getAttributes();
			}
			catch (CoreException e)
			{
				Logger.loggit(e);
			}
		}
		if (isGlobal)
		{
			bpPage = new BreakpointGlobalPage(Messages.BreakpointWizard_6);
		}
		else
		{
			bpPage = new BreakpointLinePage(Messages.BreakpointWizard_7);
		} // end if
		addPage((IWizardPage)bpPage);
		bpPage.setAttributes(attributes);

	} // end method
	
	public IWizardPage getStartingPage()
	{
		return (IWizardPage)bpPage;
	}

	public boolean performFinish()
	{
		// The page can veto finishing; returning false keeps the wizard open and leaves the map
		// untouched.
		if (!bpPage.canFinish())
			return false;

		BreakpointMessage message=null;
		// programid and CICS are written for every breakpoint type.
		attributes.put("programid", decorator.getShortName(resource) );
		attributes.put("CICS", Debug.getInstance().getSession(resource).isCICS() );

		String mrkrType = bpPage.getMarkerType();
		// The three type checks are separate ifs, but the type strings differ, so at most one
		// branch sets message; unconditional global gets sub_type 1, line gets 2.
		if (mrkrType.equals("com.ca.intertest.breakpoint.unconditional"))
		{
			if (isGlobal)
			{
				attributes.put("all_sections", new Boolean(true) );
				attributes.put("sub_type", 1);
			}
			else
			{
				attributes.put("all_sections", false);
				attributes.put("sub_type", 2);
			}
			attributes.put("message", getMarkerMessage(Messages.BreakpointProperties_unconditional_bp ) );
			message=new UnconditionalBreakpointMessage();
		} // end if

		// Conditional breakpoints record scope under the "global" key instead of "all_sections";
		// global gets sub_type 4, line gets 2.
		if (mrkrType.equals("com.ca.intertest.breakpoint.conditional"))
		{
			if (isGlobal)
			{
				attributes.put("global", new Boolean(true) );
				attributes.put("sub_type", 4);
			}
			else
			{
				attributes.put("global", false);
				attributes.put("sub_type", 2);
			}
			attributes.put("message", getMarkerMessage(Messages.BreakpointProperties_conditional_bp));
			message=new ConditionalBreakpointMessage();
		} // end if

		// Watch breakpoints always get sub_type 0, whatever isGlobal is.
		if (mrkrType.equals("com.ca.intertest.breakpoint.watch"))
		{
			attributes.put("sub_type", 0);
			attributes.put("message", getMarkerMessage(Messages.BreakpointProperties_variable_bp));
			message=new VariableBreakpointMessage();
		} // end if

		if (bpPage.getStopAfter())
			attributes.put("stop_after", new Boolean(true) );
		else
			attributes.put("stop_after", new Boolean(false));

		attributes.put("skip_count", bpPage.getSkipCount() );
		// drop_monitoring is only written for CICS sessions.
		if (isCICS)
			attributes.put("drop_monitoring", bpPage.getDropMonitoring());

		// No known breakpoint type was selected
		if (message == null)
			return false;

		// Copies the map into the message only after every entry above is final.
		BreakpointMessageFactory.setAttributes(message, attributes);
		try
		{
			IResource res = resource;
			final BreakpointMessage bpMessage = message;
			// Building the new marker and disabling the old one run inside one workspace runnable;
			// AVOID_UPDATE lets the workspace hold back change notifications during it.
			IWorkspaceRunnable r = new IWorkspaceRunnable() 
            {
				public void run(IProgressMonitor monitor) throws CoreException 
               {
				   try {
				      IMarker newMarker = BreakpointMessageFactory.buildMarker(attributes, bpMessage, debugfile);
				      // The edited marker is disabled, not deleted, and only once a new marker was
				      // built, so a failed build leaves the original breakpoint active.
				      if ((marker != null) && (newMarker != null))
					   removeMarker();
				   }
				   catch (ITException e)
				   {
					   Logger.loggit(e);
				   }
				}
			};
			res.getWorkspace().run(r, null, IWorkspace.AVOID_UPDATE, null);
		}
		catch (Exception e)
		{
			// Failures are only logged; performFinish still returns true and the wizard closes.
			Logger.loggit(e);
		}

		return true;
		
	} // end method

	public ListerEditor getLister()
	{
		return lister;
	}

	public IMarker getMarker()
	{
		return marker;
	}

	public boolean isCICS()
	{
		return isCICS;
	}


	public boolean isCOBOL()
	{
		return isCOBOL;
	}


	public boolean isGlobal()
	{
		return isGlobal;
	}


	/**
	 * Fills the map with base defaults only when nothing set it before.
	 */
	protected void setAttributes()
	{
		if (attributes != null)
			return;
		
		attributes = BreakpointMarkerAttributes.getBaseAttributes();
	}


	/**
	 * Gets the attributes.
	 * 
	 * @return Returns a Map
	 */
	public Map<String, Object> getAttributes() {
		return attributes;
	}


	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
	}

	public HashMap<String, ArrayList<TreeObject>> getDataNames()
	{
		return dataNames;
	}

	private void removeMarker()
	{
		try
		{
			marker.setAttribute("BREAKPOINT_ENABLED", false);
		}
		catch (CoreException e)
		{
			Logger.loggit(e);
		}
	}


	/**
	 * Builds, for example, "Conditional: PROG.lst [Statement: 120] - IF X" from type
	 * "Conditional", resource name PROG.lst, stmtNumber 120 and source "IF X"; the result is also
	 * stored under "message".
	 */
	private String getMarkerMessage(String type)
	{
		StringBuilder msg = new StringBuilder(type+": ");
		msg.append(lister.getResource().getName());
		Object stmnt = attributes.get("stmtNumber");
		if (stmnt != null)
	   		msg.append(" [Statement: "+attributes.get("stmtNumber").toString()+"]");
		msg.append(" - "+attributes.get("source"));
		attributes.put("message", msg.toString());
		return msg.toString();
	} // end method


	public IMarker[] getMarkers()
	{
		// Returns null instead of an empty array when no breakpoint markers exist.
		if (markers.length > 0)
			return markers;
		else
			return null;
	} // end method


	/**
	 * @return An array of IMarker, or <code>null</code> if no markers exist.
	 */
	public IMarker[] getMarkers(String markerType)
	{
		if (markers.length <= 0)
			return null;

		// The array has length 1, so toArray fills it in place for a single match and allocates a
		// new array for two or more.
		IMarker[] bpMarkers = new IMarker[1];
		Boolean enabled = null;
		List<IMarker> markerList = new ArrayList<IMarker>(5);

		String typeOfMarker = null;
		
		// Only enabled markers of exactly markerType are kept; a marker whose lookup fails is
		// logged and skipped.
		for (int i = 0; i < markers.length; i++)
		{
			try
			{
				typeOfMarker = markers[i].getType();
				if (markerType.equals(typeOfMarker))
				{
					// A marker without BREAKPOINT_ENABLED counts as disabled.
					enabled = markers[i].getAttribute("BREAKPOINT_ENABLED", false);
					// Only enabled markers are returned
					if (enabled)
					{
						markerList.add(markers[i]);
					}
				}
			}
			catch (CoreException e)
			{
				Logger.loggit(e);
			}
		}
		
		if (markerList.size() > 0)
		{
			return markerList.toArray(bpMarkers);
		}
		
		return null;
	}


	public boolean canPreLoad()
	{
		return preLoad;
	}

} // end class
