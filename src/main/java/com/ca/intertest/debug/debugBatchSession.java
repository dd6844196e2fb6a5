package com.ca.intertest.debug;

import com.ca.intertest.attributes.Attribute;
import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.common.Snapshot;
import com.ca.intertest.server.BatchConnection;
import com.ca.intertest.server.Connection;
import com.ca.intertest.tools.ATTNMessage;
import com.ca.intertest.tools.BreakMessage;
import com.ca.intertest.tools.BreakpointMessage;
import com.ca.intertest.tools.DSECT;
import com.ca.intertest.tools.DebugMessage;
import com.ca.intertest.tools.HexUtil;
import com.ca.intertest.tools.IBreakpointMessage;
import com.ca.intertest.tools.IConditionalBreakpointMessage;
import com.ca.intertest.tools.ITException;
import com.ca.intertest.tools.IUnconditionalBreakpointMessage;
import com.ca.intertest.tools.IVariableBreakpointMessage;
import com.ca.intertest.tools.SuspendDebugMessage;
import com.ca.intertest.tools.SynchMonitorMessage;
import com.ca.intertest.tools.SynchRequestBreakpointMessage;
import com.ca.intertest.tools.TerminateSessionMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * Implementation of a Batch debug session.
 */
public class debugBatchSession extends debugSession
{
   private boolean backtrace;
   private boolean count;
   private byte[] sToken = null;
   private boolean initialbreakpoint = false;
   private final ArrayList<String>protsymlist = new ArrayList<String>(8);
   private final IPropertyChangeListener listener;

   String cacopyright = "Copyright \u00a9 2016 Example Vendor";
   
   /**
    * Constructs an instance of the batch debug session.
    * 
    * @param resource the project being debugged
    * @param quality the owning debug instance
    */
   public debugBatchSession(IProject resource, Debug quality) throws ITException,
      CoreException
   {
      super(resource, quality);
      setVersion("01");
      backtrace = isStatementTrace();
      count = isExecutionCount();

      /*
       * Identify the batch debug session as an consumer of the debug events.
       */
      addDebugListener(this);
      
      /*
       * Update the various states of this debug session.
       */
      debugMarkerGroup group = this.getMarkergroup();
      // The initial breakpoint state starts from the enabled state of marker 128 and is later kept
      // current by propertyChange.
      IDebugMarker marker = group.getMarker((short) 128);
      initialbreakpoint = marker.isEnabled();
      buildProtymlist(store.getString("protsym_list"));

      /*
       * Register listener to observe attribute changes from the various
       * attribute controls under the IntERTEST Batch Debug preference page.
       */
      listener = new IPropertyChangeListener()
      {
         @Override
         public void propertyChange(PropertyChangeEvent event)
         {
            if (event.getProperty().equals("protsym_list"))
               buildProtymlist(event.getNewValue());
         }

      };
      // The store listener is removed in dispose; without that, the store would keep this session
      // alive.
      store.addPropertyChangeListener(listener);
   }

   /**
    * Updates the internal list of protected symbols.
    * @param object the semicolon separated list of protected symbols
    */
   private void buildProtymlist(Object object) 
   {
      protsymlist.clear();
      // A null or empty value leaves the list empty, because it was cleared above.
      if (object == null || object.toString().length() == 0) 
         return;
      String[] names = (object.toString()).split(";");
      // Sorting comes first so that the list stays ordered; the trim below removes blanks, and the
      // contains check drops duplicates.
      Arrays.sort(names);
      for (String item : names) 
      {
         item = item.trim();
         if (item.length() > 0 && !protsymlist.contains(item))
            protsymlist.add(item);
      }
   }
   
   /**
    * Ends the debug session.
    */
   @Override
   public void endSession()
   {
      if (isDebugging() && isAtBreakpoint())
      {
         BreakMessage msg = getTalker().getBreakmessage();
         // Message ID 4 at a breakpoint means that no terminate message is sent; the debug state
         // is reset in every case.
         if (msg.getMessageID() != 4)
         {
            CVMI cvmi = new CVMI();
            cvmi.addMessage(new TerminateSessionMessage());
            getTalker().processExecute(cvmi);
         }
      }
      resetDebug();
   }

   /**
    * Always returns an empty UEXIT collection.
    */
   @Override
   public String[] getUEXIT(boolean all)
   {
      return new String[0];
   }

   /**
    * Gets the statement debug option.
    * 
    * @return the statement debug option
    */
   @Override
   public boolean isStatementTrace()
   {
      return (Boolean) Attribute.getValue("back_trace", getStore());
   }

   /**
    * Indicates whether this a batch session.
    * 
    * @return <code>true</code> always
    */
   @Override
   public boolean isBatch()
   {
      return true;
   }

   /**
    * Indicates whether this a CICS session.
    * 
    * @return <code>false</code> always
    */
   @Override
   public boolean isCICS()
   {
      return false;
   }

   /**
    * Indicates whether a data monitor is enabled.
    * 
    * @return the data monitor preference
    */
   @Override
   public boolean isDataMonitor()
   {
      return (Boolean) Attribute.getValue("data_monitor", getStore());
   }

   @Override
   public boolean isExecutionCount()
   {
      return (Boolean) Attribute.getValue("execution_count", getStore());
   }

   /**
    * Receives debug notifications and distributes them accordingly.
    * 
    * @param event defined event
    */
   @Override
   public void debugEventOccured(debugEvent event)
   {
      Object obj = event.getSource();
      if (obj instanceof DSECT && ((DSECT)obj).size() > 0)
      {
         // Only the message at index 1 is inspected; the size check above only guarantees that the
         // document is not empty.
         DebugMessage msg = ((DSECT)obj).getMessage(1);
         if (obj instanceof CVMO)
         {
            setTraceLog((CVMO)obj);
            DebugTalker eventtalker = event.getTalker();

            /*
             * Only messages from this session's talker are handled.
             */
            if (eventtalker == null || !eventtalker.equals(talker))
               return;
            // Message ID 1 is read as a BreakMessage here, and the first s-token seen is kept
            // until a reset clears it.
            if( msg.getMessageID() == 1 )
            {
               if (sToken == null)
               {
                  sToken = ((BreakMessage)msg).getSToken();
               }
               synchUp((CVMO)obj);
            }
         } else if (obj instanceof CVMI)
         {
            setTraceInfo((CVMI)obj);
            // An outgoing message with ID 32 triggers a rebuild of the pending breakpoint queue.
            if (msg.getMessageID() == 32 )
            {
               buildBreakpointQueue();
            }
         }
      }
   }

   /**
    * Sets the statement debug option for the batch program.
    * 
    * @param backtrace input boolean
    */
   @Override
   public void setStatementTrace(boolean backtrace)
   {
      // Nothing is saved or sent when the value does not change, so there are no redundant store
      // writes or server messages.
      if (this.backtrace != backtrace)
      {
         this.backtrace = backtrace;
      
         /*
          * Save the attribute.
          */
         store.setValue("back_trace", backtrace);
         store.save();
         if (isDebugging())
         {
            try
            {
               /*
                * Send the statement trace message.
                */
               addStatementTrace(this, true);
               post(null);
            } catch (Exception e)
            {
               Logger.loggit(e);
            }
         }
         
         /*
          * Notify other objects.
          */
         firePropertyChangeListeners(new PropertyChangeEvent(this,
            "back_trace", this, this));
      }
   }

   /**
    * Controls the DATA_MONITOR.
    * <p>
    * Intentionally empty to properly override the super class instance. This single
    * call method is a no-op for a batch session.
    */
   @Override
   public void setDataMonitor(boolean monitor) 
   {}
   
   /**
    * Sets execution count debug option in IntERTEST/Batch.
    * 
    * @param count input boolean
    */
   @Override
   public void setExecutionCount(boolean count)
   {
      if (this.count != count)
      {
         this.count = count;
      
         /*
          * Save the attribute.
          */
         store.setValue("execution_count", count);
         store.save();
         if (isDebugging())
         {
            try
            {
               /*
                * Send the background execution count message.
                */
               short sub = (count) ? (short) 1 : (short) 2;
               addExecutionCount(this, true, sub);
               post(null);
            } catch (Exception e)
            {
               Logger.loggit(e);
            }
         }
         
         /*
          * Notify attribute listeners.
          */
         firePropertyChangeListeners(new PropertyChangeEvent(this,
            "execution_count", this, this));
      }
   }

   /**
    * Suspend the current debug session.
    */
   @Override
   public void suspendSession()
   {
      if (isDebugging() && isAtBreakpoint())
      {
         CVMI cvmi = new CVMI();
         cvmi.addMessage(new SuspendDebugMessage());
         getTalker().processExecute(cvmi);
      }
      resetDebug();
   }

   /**
    * Returns the queue, creating it on first use.
    */
   @Override
   protected QueueBreakpoints getQueue()
   {
      // The queue is created lazily as a batch queue bound to this session.
      if ( queue == null)
         queue = new BatchQueueBreakpoints(this) ;
      return queue ;
   }

   /**
    * Builds the pending breakpoint queue.<br>
    */
   @Override
   public void buildBreakpointQueue()
   {
      // This reads the queue field directly, so getQueue must have created the queue before this
      // method is called.
      queue.setSetStepAfter(true);
      
      /*
       * Normal
       */
      try
      {
         addRBPBreakpoints();
      } catch (Exception e)
      {
         Logger.loggit(e);
      }
      
      /*
       * Special
       */
      try
      {
         addExecutionCount(this, true, (short) 1);
      } catch (Exception e)
      {
         Logger.loggit(e);
      }
      try
      {
         addStatementTrace(this, true);
      } catch (Exception e)
      {
         Logger.loggit(e);
      }
      try
      {
         addDataMonitor(this, false);
      } catch (Exception e)
      {
         Logger.loggit(e);
      }
      // One failing monitored file is logged, and the remaining files are still added.
      for (debugFile debugfile : getMonitored(true))
         try
         {
            addMonitor(debugfile);
         } catch (Exception e)
         {
            Logger.loggit(e);
         }
   }

   /**
    * Returns the current controlling s-token.
    * @return the sToken, or <code>null</code> if it is absent or all zeros
    */
   public byte[] getSToken()
   {
      // An all-zero token counts the same as no token, so callers never receive a zero-filled
      // token.
      if (this.sToken != null)
      {
         for (byte b : sToken)
            if (b != 0x00)
               return this.sToken;
         return null;
      } else
         return null;
   }

   /**
    * Sets the current controlling s-token, sized to 12 bytes. A null or
    * all-zero token clears it.
    * 
    * @param sToken the sToken to set
    */
   public void setSToken(byte[] sToken)
   {
      if (sToken != null)
      {
         for (byte b : sToken)
            if (b != 0x00)
            {
               // A token with at least one nonzero byte is stored sized to 12 bytes; a null or
               // all-zero token clears the field.
               this.sToken = HexUtil.sizeBytes(sToken, 12);
               return;
            }
      }
      this.sToken = null;
   }

   /**
    * Resets the debug session.
    */
   @Override
   public synchronized void resetDebug()
   {
      setSToken(null);
      // The token is cleared first, so the parent reset and later events never see the token of
      // the previous job.
      super.resetDebug();
   }

   /**
    * Sets the debugging flag.
    */
   @Override
   public synchronized void setDebug()
   {
      // Breakpoint IDs of existing files are reset to zero, so the server assigns new ones in the
      // new debug run.
      debugging = true;
      for (Map.Entry<String, debugFile> entry : debugfiles.entrySet())
         if (entry.getValue().exists())
            for (BreakpointMarker breakpoint : entry.getValue().getBreakpointmarkers())
               breakpoint.setBreakpointID(0);
   }
   
   public void interrupJob()
   {
      // The field is read directly here, so an all-zero token that was set by event handling would
      // still be sent as an attention message.
      if (sToken != null)
      {
         CVMI cvmi = new CVMI();
         cvmi.addMessage(new ATTNMessage(sToken));
         // The attention is sent on a separate batch connection, not on the session talker, and
         // that connection is closed only when it was opened.
         BatchConnection connection = new BatchConnection(getFileServer());
         try
         {
            if (connection.connect(true))
            {
               CVMO cvmo = connection.process(cvmi);
               Connection.displayError(cvmo, Messages.debugBatchSession_2);
               connection.disconnect();
            }
         } catch (Exception e)
         {
            Logger.loggit(e);
         }
      }
   }

   /**
    * Returns a lower-case version of the batch debug type.
    */
   @Override
   public String getType()
   {
      // This type is lower-case, unlike the upper-case project type that getProjectType returns.
      return "BATCH".toLowerCase();
   }

   @Override
   public void sendUnsetBreakpointsMessages()
   {
      CVMI cvmi = new CVMI();
      for (debugFile file : getMonitored(true))
      {
         if (file.exists())
         {
            for (BreakpointMarker breakpoint : file.getBreakpointmarkers())
            {
               BreakpointMessage message;
               try
               {
          // Only the first message of the unset set is sent for each breakpoint, and its ID is
          // reset to zero even before the send is attempted.
          message = BreakpointMessageFactory.getUnsetBPMessage(breakpoint)[0];
                  cvmi.addMessage(message);
                  breakpoint.setBreakpointID(0);
               } catch (Exception e)
               {
                  Logger.loggit(e);
               }
            }
         }
      }

      /*
       * Do not allow a failure to disrupt the disconnect.
       */
      if (cvmi.size() > 0)
         try
         {
            // Errors here are swallowed on purpose, because this runs during disconnect.
            getTalker().process(cvmi);
         } catch (Exception e)
         {  ; }
   }

   /**
    * Sends messages to turn off all monitored files.
    */
   @Override
   public void sendUnsetMonitorMessages()
   {
      CVMI cvmi = new CVMI();
      try
      {
         for (debugFile file : getMonitored(true))
         {
            if (file.exists())
            {
               MonitorMessage message = new MonitorMessage(file);
               message.setEnabled(false);
               cvmi.addMessage(message);
            }
         }
         if (cvmi.size() > 0)
         {
            getTalker().process(cvmi);
         }
      } catch (Exception e)
      {
         Logger.loggit(e);
      }
   }

   /**
    * Synchronizes the session's breakpoints, request breakpoints and monitored
    * files with the synchronizing messages of the server conversation, then
    * posts the pending queue.
    * 
    * @param cvmo the server conversation document
    */
   public void synchUp(CVMO cvmo)
   {
      /*
       * Test that one or more synchronizing messages exist.
       */
      int ix = 0;
      // Message IDs 33 through 37 are the synchronizing messages; any other message is ignored by
      // this count.
      for (DebugMessage item : cvmo.getMessages())
         switch (item.getMessageID())
         {
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
               ix++;
               break;
            default:
               continue;
         }
      // The workspace operation runs only when at least one synchronizing message is present, but
      // the pending queue is posted in every case.
      if (ix > 0)
      {
         /*
          * Run the synchronization as one workspace operation on the session
          * resource.
          */
         IResource resource = this.getResource();
         IWorkspaceRunnable runner = new SynchronizeSession(this, cvmo.getMessages());
         try
         {
            // Running as one workspace operation with AVOID_UPDATE on the session resource batches
            // the marker changes, so listeners are not notified once per marker.
            resource.getWorkspace().run(runner, resource, IWorkspace.AVOID_UPDATE, null);
         } catch (CoreException e)
         {
            Logger.loggit(e);
         }
      }

      /*
       * Send the pending breakpoints and monitors to the server.
       */
      try
      {
         queue.post();
      } catch (Exception e)
      {
         Logger.loggit(e);
      }
   }


   /**
    * Workspace synchronization system.
    */
   final class SynchronizeSession implements IWorkspaceRunnable
   {
      private final debugSession session;
      private final DebugMessage[] messages;
      private debugMarkerGroup fileRBP = null;
      private debugMarkerGroup sessionRBP = null;

      protected SynchronizeSession( debugSession session, DebugMessage[] messages)
      {
         this.session = session;
         this.messages = messages;
      }

      /**
       * Synchronizes transient objects as a batch operation.
       */
      @Override
      public void run(IProgressMonitor monitor) throws CoreException
      {
         debugFile file = null;
         sessionRBP = session.getMarkergroup();
         for (DebugMessage item : messages)
            switch (item.getMessageID())
            {
               /*
                * Create a generic breakpoint.
                */
               case 33:
               case 34:
               case 35:
                  IBreakpointMessage BPmsg = (IBreakpointMessage)item;
                  file = getFile(BPmsg.getProgram());
                  if (file != null)
                  {
                     try
                     {
                        IMarker marker = buildMarker(BPmsg);
                        if (marker != null)
                        {
                           @SuppressWarnings("unchecked")
                           Map<String, Object> map = marker.getAttributes();
                           Integer statement = (Integer) map.get("stmtNumber");
                           if (statement == null)
                              statement = 0;
                           map.put("source",
                              String.format("%s", Messages.debugBatchSession_5));
                           marker.setAttributes(map);
                        }
                     } catch (ITException e)
                     {
                        Logger.loggit(e);
                     }
                  }
                  break;
               /*
                * Synchronize the server runtime breakpoints in the server
                * session.
                */
               case 36:
                  SynchRequestBreakpointMessage setrbp = (SynchRequestBreakpointMessage)item;
                  short rbp_codes[] = setrbp.getRbp_codes();
                  if (rbp_codes.length > 0)
                  {
                     debugMarkerGroup rbps;
                     /*
                      * Use the session markers without a program, otherwise
                      * the markers of the program's file.
                      */
                     if (setrbp.getProgram().length() == 0)
                        rbps = sessionRBP;
                     else
                     {
                        file = getFile(setrbp.getProgram());
                        if (file == null)
                           rbps = null;
                        else
                           rbps = fileRBP;
                     }

                     /*
                      * Mark for each command to enabled.
                      */
                     if (rbps != null)
                     {
                        for (short code : rbp_codes)
                           for (short flag : SynchRequestBreakpointMessage.BATCH_FLAG_BITS)
                           {
                              // Each code is masked with every batch flag bit, so a code with
                              // several bits set enables one request breakpoint marker per set
                              // bit; a zero result means that flag is not requested and is
                              // skipped.
                              short commandID = (short)(code & flag);
                              if (commandID != 0)
                              {
                                 IDebugMarker marker = rbps.getMarker(commandID);
                                 if (marker != null)
                                    marker.setEnabled(true);
                              }
                           }
                        rbps.save();
                     }
                  }
                  break;
               /*
                * Synchronize the component monitor file.
                */
               case 37:
                  SynchMonitorMessage synchMonitorMessage = (SynchMonitorMessage)item;
                  String program = synchMonitorMessage.getProgram();
                  String protsym = synchMonitorMessage.getProtsym();
                  debugFile moduleFile = session.refreshFile(program, protsym, true, false, true, 0, 0);
                  moduleFile.setEntered(true);
                  session.removeMonitor(moduleFile);
                  session.addBreakpoints(moduleFile);
                  try
                  {
                     session.post(null);
                  } catch (Exception e)
                  {
                     Logger.loggit(e);
                  }
                  break;
               default:
            }
      }

      /**
       * Gets the specified physical file model.
       * 
       * @param module
       *           defines the module
       * @return the physical file model
       */
      private debugFile getFile(String module)
      {
         debugFile file = session.getFile(module);
         // Side effect: the marker group of the resolved file is remembered here, and the request
         // breakpoint synchronization reads it right after this call, so the two must stay paired.
         fileRBP = (file != null) ? file.getMarkergroup() : null;
         return file;
      }

      /**
       * Creates and attribute builds an intermediate or application breakpoint marker
       * for debugging.
       */
      private IMarker buildMarker(IBreakpointMessage message)
         throws ITException, CoreException
      {
         Assert.isNotNull(message, Messages.debugBatchSession_6);
         IMarker marker = null;
         String program = message.getProgram();
         IResource resource = null;
         debugFile file = null;

         /*
          * Resolve the physical resource of the breakpoint.
          */
         if (program.length() < 1)
            resource = session.getResource();
         else
         {
            file = session.getFile(program);
            if (file != null)
               resource = file.getResource();
         }
         if (resource == null)
            throw new ITException(
               Messages.debugBatchSession_7 + message.getClass().getSimpleName());

         /*
          * The resource structure is supported for a file system breakpoint,
          * only.
          */
         if (resource.getType() != IResource.FILE)
            throw new ITException(
               Messages.debugBatchSession_8 + message.getClass().getSimpleName());

         /*
          * Returns early when an equal breakpoint exists, otherwise deletes an
          * existing breakpoint on the same statement.
          */
         if (file != null)
         for (BreakpointMarker item : file.getBreakpointmarkers())
         {
            try
            {
               // The scan ends at the first marker that no longer exists, so markers after it are
               // not compared against the incoming message.
               if (!item.exists())
                  break;
               IBreakpointMessage msg = BreakpointMessageFactory.getInstance(item)[0];
               // An equal breakpoint already exists on the client: only its ID is taken over from
               // the server message, and null tells the caller that no new marker was created.
               if (message.equals(msg))
               {
                  item.setBreakpointID(message.getBreakpointID());
                  return null;
               } else
               {
                  int statement = item.getAttribute("stmtNumber", 0);
                  // Statement zero means that no statement is known, so only a real statement
                  // number can replace an older breakpoint on the same line.
                  if (statement > 0 && statement == message.getStatement())
                  {
                     // Only the first clashing marker is deleted before the new marker for that
                     // statement is created.
                     item.delete();
                     break;
                  }
               }
            } catch (Exception e)
            {
               Logger.loggit(e);
            }
         }

         /*
          * Create the IMarker for the breakpoint type.
          */
         if (message instanceof IUnconditionalBreakpointMessage)
            marker = resource.createMarker("com.ca.intertest.breakpoint.unconditional");
         else if (message instanceof IConditionalBreakpointMessage)
            marker = resource.createMarker("com.ca.intertest.breakpoint.conditional");
         else if (message instanceof IVariableBreakpointMessage)
            marker = resource.createMarker("com.ca.intertest.breakpoint.watch");
         else
            throw new ITException(
               Messages.debugBatchSession_9 + message.getClass().getSimpleName());

         /*
          * Assign the attributes for the marker
          */
         Map<String, Object> attributes = BreakpointMessageFactory.getAttributes(message);
         if (attributes != null)
            marker.setAttributes(attributes);
         // the server's ID, which an unset of the breakpoint names
         file.addBreakpointMarker(marker).setBreakpointID(message.getBreakpointID());
         
         return marker;
      }
   }


   /**
    * Intentionally empty; snapshots are not posted for a batch session.
    */
   @Override
   public void postSnapshot(Snapshot data, boolean flush) {
   }


   /**
    * Indicates whether this debug session has an initial breakpoint.
    *
    * @return the initialbreakpoint status
    */
   @Override
   public boolean hasInitialBreakpoint()
   {
      return initialbreakpoint;
   }
   
   /**
    * Tracks changes of the initial request breakpoint of this session; other
    * properties are passed to the super class.
    */
   @Override
   public void propertyChange(PropertyChangeEvent event)
   {
      if (event.getProperty().equals ("com.ca.intertest.breakpoint.rbp"))
      {
         // Only events from this session are handled; a deleted marker leaves the initial
         // breakpoint state unchanged.
         if (! event.getSource().equals(this)) 
            return ; 
         Object oldvalue = event.getOldValue();
         Object newvalue = event.getNewValue();
         boolean deleted = (newvalue == null);
         IMarker marker = (IMarker)((oldvalue == null) ? newvalue : oldvalue);
         if( marker != null && marker.exists() && ! deleted)
         {
             short commandID = (short)marker.getAttribute("cmd", 0);
            // Command 128 is the initial request breakpoint, the same marker that the constructor
            // reads.
            if( commandID != 128) return ;
            initialbreakpoint = marker.getAttribute("BREAKPOINT_ENABLED", false);
         }
      } else
         super.propertyChange(event);
   }

   /**
    * @return the protsymlist
    */
   public ArrayList<String> getProtsymlist()
   {
      return protsymlist;
   }
   
   /**
    * Adds the specified program to the list of protected symbol modules and
    * saves the sorted list without duplicates.
    * @param protsym specifies the program identifier.
    * @see getProtsymlist() [in this class]
    */
   public void addProtsym(String protsym) 
   {
      if (protsym == null) return ;
      protsym = protsym.trim();
      // The raw entry is appended even if it is a duplicate, and an empty name becomes an empty
      // element; the stored string drops duplicates.
      protsymlist.add(protsym);
      String[] protsymItems = protsymlist.toArray(new String[protsymlist.size()]);
      Arrays.sort(protsymItems);
      String protsyms = "", lastelement = "";
      for (String element : protsymItems)
      {
         if (element.equals(lastelement)) continue ;
         // Each name ends with a semicolon, e.g. B and A with A repeated give "A;B;". Storing the
         // value fires the property listener, which rebuilds the in-memory list.
         protsyms += element + ";";
         lastelement = element ;
      }
      store.setValue("protsym_list",protsyms);
   }
   
   

   /**
    * Returns whether it is OK to turn on data monitoring.
    * @return boolean
    */
   @Override
   public boolean isDataMonitorOK() {
      // Data monitoring is allowed only while statement trace is on.
      return isStatementTrace();
   }

   /**
    * Releases the listeners of the debug session instance to free reference
    * loops when the debug session is decommissioned.
    */
   @Override
   public void dispose()
   {
	  store.removePropertyChangeListener(listener);
      removeDebugListener(this);
      super.dispose();
   }
   
   /**
    * Returns the type of the enclosing project.
    * 
    * @return the project type
    */
   @Override
   public String getProjectType()
   {
      return "BATCH";
   }
   
}
