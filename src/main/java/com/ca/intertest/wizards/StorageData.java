package com.ca.intertest.wizards;

import com.ca.intertest.common.Logger;
import com.ca.intertest.common.Messages;
import com.ca.intertest.common.TreeObject;
import com.ca.intertest.debug.CVMI;
import com.ca.intertest.debug.CVMO;
import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.IDebug;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.tools.DebugMessage;
import com.ca.intertest.tools.HexUtil;
import com.ca.intertest.tools.MFAddress;
import com.ca.intertest.tools.StatusMessage;
import com.ca.intertest.tools.StorageRequestMessage;
import com.ca.intertest.tools.StorageReturnMessage;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Formatter;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Content provider that supplies the storage
 * entries for the storage display table.
 *
 */
public class StorageData implements ITreeContentProvider, 
                                    IPropertyChangeListener {

   /** The Constant cacopyright. */
   static String cacopyright = "Copyright (c) 2016 Example Corp"; //$NON-NLS-1$
   
   /** The Constant debug. */
   private static final Debug debug = Debug.getInstance();
   
   /** The debugitem. */
   private IDebug debugitem;
   
   /** The session. */
   private debugSession session;

   /** 
    * The current list of TreeObject
    * objects.
    */
   public ArrayList<TreeObject>storageObjects = new ArrayList<TreeObject>();

   private int user24 = 0;
   private int user31 = 0;
   private int cics24 = 0;
   private int cics31 = 0;
   
   protected int lowAddr = 0;
   protected int highAddr = 0;
   
   protected byte[]type;
   protected byte[]flg2;
   protected ArrayList<MFAddress>address;
   protected ArrayList<ByteBuffer>hexdata;
   protected ArrayList<Integer> length;
   
   private boolean filter = false;
   
   /**
    * The unique key that marks the root objects.
    * This key is the hashCode() of this object,
    * which makes it unique per instance.
    */
   protected final String UniqueKey = 
       Integer.toString(hashCode());

   
   /**
    * Registers as a listener on the debug resource and immediately requests storage, so the
    * summary getters and storageObjects are filled as soon as the constructor returns. A new
    * instance is built for every filter change.
    */
   public StorageData(IResource resource, boolean filter) {
      super();
      this.filter = filter;
      debugitem = debug.getResource(resource);
      session = debug.getSession(resource.getProject());
      
      /* add property handling*/
      debugitem.addPropertyChangeListener(this);
            
      // This must run after debugitem and session are set, because the request goes through the
      // session's talker.
      sendStorageMemoryMessage();
   }

   /**
    * Not supported; always returns null.
    * @param name
    */
   public TreeObject[] findObjects(String name) {
      return null;
   }

   /**
    * Not supported; always returns false.
    * @param module
    * @return boolean false
    */
   public boolean deleteObject(TreeObject module) {
      return false;
   }
   
   /**
    * Attempt to find the highest
    * TreeObject root for the given 
    * item. If none is found, null
    * returned.
    * @param tobj
    * @return TreeObject
    */
   public TreeObject getRootObject(TreeObject tobj) {
      if(tobj == null)return null;
      String markerid = tobj.getAttribute(getUniqueKey());
      if ( ( markerid != null ) &&
            ( markerid.length()  != 0 ) ) {
         return tobj;
      }
      
      return getRootObject(tobj.getParent());
   }
   
   /**
    * Not supported; always returns false.
    * @param module
    * @return boolean false
    */
   public boolean removeObject(TreeObject module) {
      return false;
   }
   
   @Override
   public Object[] getChildren(Object inputElement) {
      if( inputElement instanceof TreeObject) {
         TreeObject todo = (TreeObject) inputElement;
         return todo.getChildren();
     }
     return  new Object[0];
   }

   @Override
   public Object getParent(Object element) {
      if(element instanceof TreeObject) {
         TreeObject todo = (TreeObject) element;
         // Objects carrying this instance's marker are treated as roots, so the viewer sees no
         // parent above them.
         if(todo.getAttribute(UniqueKey) != null)return null;
         return todo.getParent();
      }
      return null;
   }

   @Override
   public boolean hasChildren(Object element) {
      if(element instanceof TreeObject) {
         TreeObject todo = (TreeObject) element;
         return todo.hasChildren();
      }
      return false;
   }

   @Override
   /**
    * Will return the current TreeObjects
    * set for this content.
    */
   public Object[] getElements(Object inputElement) {
      // The page passes this provider itself as the viewer input, so only that input yields the
      // entries.
      if(this.equals(inputElement)) {
         return storageObjects.toArray(new TreeObject[storageObjects.size()] );
      }
      /* should never be getting here*/
      return (new TreeObject[0]);
   }

   @Override
   public void dispose() {
      // This undoes the listener registration made in the constructor.
      debugitem.removePropertyChangeListener(this);
   }

   @Override
   public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
     return;
   }

   @Override
   public void propertyChange(PropertyChangeEvent event) {
      
   }
   
   /**
    * Builds one CVMI holding a single storage request and processes the reply synchronously. A
    * request is only sent while the session is stopped at a breakpoint.
    */
   public void sendStorageMemoryMessage() {
      StorageRequestMessage srqm = null;
      if(session.isAtBreakpoint()) {
         CVMI cvmi = null;
         CVMO cvmo = null;
         try {
            cvmi = new CVMI();
            srqm = new StorageRequestMessage();
            /* submessage 0 = filtered, 1 = unfiltered */
            srqm.setSubmessageID((this.filter) ?(short)0:(short)1);
            cvmi.addMessage(srqm);
            cvmo = session.getTalker().process(cvmi);
            processCVMO(cvmo);
         }catch( Exception ee) {
            Logger.loggit(ee);
            /* bad processing - enter bad rec*/
            storageObjects.add(badRecord());
         }
      } else {
         /* Not at a breakpoint - enter bad rec*/
         storageObjects.add(badRecord());
      }
   }
   
   /**
    * A blank row for a failed request, with the 32 hex characters that the table's columns show.
    */
   private TreeObject badRecord() {
      TreeObject to = new TreeObject("", "1"); //$NON-NLS-1$ //$NON-NLS-2$
      to.setAttribute("hex", String.format("%32s", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      return to;
   }

   /**
    * Builds the storage objects from the returned messages.
    * @param cvmo
    */
  protected void processCVMO(CVMO cvmo) {
     // Each message is handled by its ID: 18 is a status reply shown as a warning dialog, 43
     // carries the storage entries, and all other IDs are ignored.
     DebugMessage msgs[] = cvmo.getMessages();
     TreeObject tobj = null;
     int num = 0;
     
     for(DebugMessage dbgmsg: msgs) {
        switch(dbgmsg.getMessageID()) {
           case 18: {
              StatusMessage smsg = (StatusMessage)dbgmsg;
              Shell shell = Display.getDefault().getActiveShell();
              String errmsg = String.format(Messages.StorageData_9,
                                            smsg.getStatus(),
                                            smsg.getMessage() );
              MessageDialog.openWarning(shell, Messages.StorageData_10, errmsg);
              storageObjects.add(badRecord());
           } break;
      case 43: {
       StorageReturnMessage srmsg = (StorageReturnMessage)dbgmsg;
       String aname = "";  //$NON-NLS-1$
       
       // Get the summary values

       user24 = srmsg.getUser24();
       user31 = srmsg.getUser31();
       cics24 = srmsg.getCics24();
       cics31 = srmsg.getCics31();

       // The parallel lists type, flg2, length, hexdata and address are all indexed by the same
       // entry number. Each must hold at least num elements.
       num = srmsg.getNumEntries();
       type   = srmsg.getType();
       flg2   = srmsg.getFlg2();
       length = srmsg.getLength();
       hexdata = srmsg.getHexdata();
       address = srmsg.getAddress();
                 
       for(int ii=0;ii<num;ii++) {
          MFAddress addr = address.get(ii); 
          // The row name has the form "<type text>-<low address>". The table's first column splits
          // on "-" and shows only the type part.
          aname = getTypeText(type[ii]) + "-" + addr.getLowString(); //$NON-NLS-1$
          tobj =new TreeObject(aname,"1"); //$NON-NLS-1$
          tobj.setAttribute("level", "1");  //$NON-NLS-1$  //$NON-NLS-2$
          tobj.setAttribute("lth", HexUtil.toHex(length.get(ii))); //$NON-NLS-1$
          tobj.setAttribute("error", getFlg2Text(flg2[ii])); //$NON-NLS-1$
          tobj.setAddress(addr);
                    
          ByteBuffer bb = hexdata.get(ii);
          /* always in groups of 16 */
          byte hex[] = new byte[16];
          bb.get(hex);
          tobj.setAttribute("hex", HexUtil.toHex(hex,0));  //$NON-NLS-1$
          tobj.setAttribute("chars", HexUtil.toString(hex,true)); //$NON-NLS-1$          
          storageObjects.add(tobj);
       }
     
     } break;
     default: break;
  }
     }
     
  }
 
  /**
   * Maps the entry type codes 1 to 4 to their display texts. Any other code gets the default text.
   */
  public String getTypeText(byte type) {
     switch(type) {
        case 0x01: {return Messages.StorageData_5;} 
        case 0x02: {return Messages.StorageData_6;} 
        case 0x03: {return Messages.StorageData_7;}
        case 0x04: {return Messages.StorageData_8;}
        default:   {return Messages.StorageData_15;}
     }
  }
  
  /**
   * Only flag value 1 produces error text. Every other value yields an empty string.
   */
  public String getFlg2Text(byte flg2) {
     switch(flg2) {case 0x01: return Messages.StorageData_16;
   
        default: {return ""; //$NON-NLS-1$
        }
     }
  }
 
  /**
  * @return the uniqueKey
  */
 public String getUniqueKey() {
    return UniqueKey;
 }
 
 /*------------------------------------------
  * Summary sizes, formatted as KB or MB
  *-----------------------------------------------*/
 public String getUser24() { 
    return doFormatBytes(user24);
 }
 
 public String getUser31() { 
    return doFormatBytes(user31);
 }
 
 public String getCics24() { 
    return doFormatBytes(cics24);
 }
  
 public String getCics31() { 
    return doFormatBytes(cics31);
 }
       
 /**
  * Values below 1 MB (1048576) are shown in KB, and larger ones in MB, with two decimals. For
  * example, 512 gives "0.50 KB", 1536 gives "1.50 KB", and 1048576 gives "1.00 MB". Zero returns
  * early with a fixed string.
  */
 public static String doFormatBytes(int test) {
    if(test == 0)return "0.00 KB";
    String suffix = " KB";
    Double divisor = 1024.0;
    // 1024*1024 is computed as an int, giving 1048576, then widened to long.
    long big = (1024*1024);
    
    if(test >= big) {
       suffix = " MB";
       divisor *= 1024;
    }
  Double dd = Double.valueOf(test) / Double.valueOf(divisor);
  // The Formatter uses the default locale, so the decimal separator follows that locale.
  Formatter fmt = new Formatter();
  fmt.format("%.2f", dd);
  return fmt.toString() + suffix;
 }

/**
 * @return the storagesObjects
 */
public ArrayList<TreeObject> getStorageObjects() {
   return storageObjects;
}
  
}
