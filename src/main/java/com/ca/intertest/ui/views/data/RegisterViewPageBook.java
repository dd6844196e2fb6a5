/*
 * Holds which register groups the register data view shows (32-bit general, 64-bit general,
 * floating point, access, PSW and vector) and persists those choices in the view memento. It also
 * tells registered listeners about each change. init reads the flags before it delegates to the
 * superclass, and saveState writes all six back. Each setter fires a PropertyChangeEvent, with
 * source REGISTERS and the group's constant as property name, only when the value really changes.
 * The 32-bit and 64-bit general register flags exclude each other: turning one on turns the other
 * off, which fires a second event.
 */
package com.ca.intertest.ui.views.data;

import java.util.HashMap;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class RegisterViewPageBook extends AbstractDataViewPageBook {
/**
 * These constants serve both as memento keys and as the property names carried by change events.
 */
public static final String GENREGS64="REGS64", GENREGS="REGS",  FPREGS="FLPT", AREGS="AREG"
		, PSW="PSW", ENABLED="ENABLED", REGISTERS="REGISTERS", VREGS="VREG";
/**
 * Maps a group constant to its keyword string; both general register constants map to the same
 * keyword, and ENABLED and REGISTERS have no entry.
 */
private static final HashMap<String, String> keywords = new HashMap<String,String>(5);
static{keywords.put(GENREGS64, "REGS");
	   keywords.put(GENREGS, "REGS");
	   keywords.put(VREGS, "VREG");
	   keywords.put(FPREGS, "FLPT");
	   keywords.put(AREGS, "AREG");
	   keywords.put(PSW, "PSW");
	  }
/**
 * Defaults that are kept when there is no memento or no saved GENREGS value: only the 32-bit
 * general registers are shown.
 */
protected Boolean  regs = true;
protected Boolean regs64 = false;
protected Boolean fpregs = false;
protected Boolean aregs = false;
protected Boolean psw = false;
protected Boolean vregs = false;
protected final ListenerList propertyChangeListeners = new ListenerList();
private static final String CONTEXT_HELP_ID = "com.ca.intertest.registerdataview"; //$NON-NLS-1$
 @Override
public void init(IViewSite site, IMemento memento) throws PartInitException {
	 String regstr;
// A memento without a non-empty GENREGS entry is treated as never saved, so the defaults stay;
// otherwise every flag is read, and a missing key becomes false through Boolean.valueOf(null).
if(memento != null) {
	 regstr = memento.getString(GENREGS);
	if(regstr != null && regstr.length()>0){
		regs =Boolean.valueOf(regstr);
		regs64 = Boolean.valueOf(memento.getString(GENREGS64));
		fpregs = Boolean.valueOf(memento.getString(FPREGS));
		aregs = Boolean.valueOf(memento.getString(AREGS));
		psw = Boolean.valueOf(memento.getString(PSW));
		vregs = Boolean.valueOf(memento.getString(VREGS));
		}	}
	super.init(site, memento);
	}
@Override
public void saveState(IMemento memento) {
		memento.putString(GENREGS, regs.toString());
		memento.putString(GENREGS64, regs64.toString());
		memento.putString(FPREGS, fpregs.toString());
		memento.putString(AREGS,aregs.toString() );
		memento.putString(PSW, psw.toString());
		memento.putString(VREGS, vregs.toString());
		super.saveState(memento);
		} 
	public RegisterViewPageBook(){
		super();
		// Five columns, with the first narrower (10) than the other four (17).
		order = new int[]{0, 1, 2, 3, 4};
		Column_width = new int[] {10, 17, 17, 17, 17};
		}
	@Override
	protected Class<?> getPageClass() {
	return RegisterViewPage.class; }
	public Boolean isRegs() {
	return regs;
	}
	public void setRegs(Boolean regs) {
	// The event is built before the assignment so that it carries both the old and the new value.
	if(!this.regs.equals(regs))
		{final PropertyChangeEvent event = new PropertyChangeEvent(REGISTERS, GENREGS
			,this.regs,regs);
		this.regs = regs;
		firePropertyChangeListeners(event);
			// Turning 32-bit registers on forces 64-bit off; that call passes false, so it does
			// not call back here. Example: regs false and regs64 true, then setRegs(true) fires
			// GENREGS false to true, then GENREGS64 true to false.
			if(regs){setRegs64(false);}
			}
			}
	public Boolean isFPRregs() {
	return fpregs;
	}
	public void setFPRegs(Boolean fpregs) {
	if(!this.fpregs.equals(fpregs))
		{final PropertyChangeEvent event = new PropertyChangeEvent(REGISTERS, FPREGS
				,this.fpregs,fpregs);
		this.fpregs=fpregs;
		firePropertyChangeListeners(event);
			}
			}
	public Boolean isARegs() {
	return aregs;
	}
	public void setARegs(Boolean aregs) {
	if(!this.aregs.equals(aregs))
		{final PropertyChangeEvent event = new PropertyChangeEvent(REGISTERS, AREGS
				,this.aregs,aregs);
		this.aregs=aregs;
		firePropertyChangeListeners(event);
	}   }
	public Boolean isPSW() {
	return psw;
	}
	public void setPSW(Boolean psw) {
	if(!this.psw.equals(psw))
		{final PropertyChangeEvent event = new PropertyChangeEvent(REGISTERS, PSW
				,this.psw,psw);
		this.psw=psw;
		firePropertyChangeListeners(event);
			}
			}
	public Boolean isVRegs() {
	return vregs;
	}
	public void setVRegs(Boolean vregs) {
	if(!this.vregs.equals(vregs))
		{final PropertyChangeEvent event = new PropertyChangeEvent(REGISTERS, VREGS
				,this.vregs,vregs);
		this.vregs=vregs;
		firePropertyChangeListeners(event);
			}
			}
	/**
	 * Listeners run synchronously on the caller's thread, over the array returned by getListeners;
	 * the method is synchronized with add and remove.
	 */
	public synchronized void
		firePropertyChangeListeners(PropertyChangeEvent event) {
		for (Object listener : propertyChangeListeners.getListeners()) {
		((IPropertyChangeListener) listener).propertyChange(event);
				  	}
		}
	public synchronized void
	addPropertyChangeListener(IPropertyChangeListener listener) {
	// A null listener fails this assertion, whereas remove silently ignores null.
	Assert.isNotNull(listener, "Listener is null"); //$NON-NLS-1$
	propertyChangeListeners.add(listener);
			} 
	public synchronized void
	removePropertyChangeListener(IPropertyChangeListener listener) {
	if(listener != null) {
		propertyChangeListeners.remove(listener);
			} 
			} 
	public Boolean isRegs64() {
	return regs64;
	}
	public void setRegs64(Boolean regs64) {
	if(!this.regs64.equals(regs64))
		{final PropertyChangeEvent event = new PropertyChangeEvent(REGISTERS, GENREGS64
				,this.regs64,regs64);
		this.regs64 = regs64;
		firePropertyChangeListeners(event);
			// Mirrors setRegs: turning 64-bit on forces 32-bit off with its own event, and the
			// false argument ends the chain.
			if(regs64){setRegs(false);}
			}
			}
	@Override
	public void createPartControl(Composite parent) {
	super.createPartControl(parent);
	// Attaches the context help id to the page book control once the superclass has created it.
	PlatformUI.getWorkbench().getHelpSystem().setHelp(getPageBook(), CONTEXT_HELP_ID);
			}
	/**
	 * An unknown key gives an empty string rather than null.
	 */
	public static String getKeyword(String key){
		String result = keywords.get(key);
		return result == null? "": result;
		}
	}
