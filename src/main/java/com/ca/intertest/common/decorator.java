/*
 * Supplies icons and label suffixes for workspace resources: files with this plugin's extension
 * whose property store is flagged or whose zip content qualifies, and projects carrying its
 * natures. decorateImage and lookupImage choose an icon key from the store's item_type and
 * gt_m_lang attributes or from the project nature. The chosen key is then resolved either through
 * the table filled in the constructor or through keptImage. Both routes fill the images map, which
 * dispose frees. decorateText classifies resources by the same rules to build the label.
 * isIntertest writes a positive zip check back into the store, so later calls skip reopening the
 * archive.
 */
package com.ca.intertest.common;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.attributes.Attribute;

import java.io.IOException;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

/**
 * Label decorator for resources that carry Intertest data. With a table, every icon image is
 * created once up front and handed back on each call; without one, each icon's image is created
 * at its first call and handed back on the later ones.
 */
public class decorator implements ILabelDecorator {
	static String cacopyright = "Copyright (c) 2016 Example Co";
	
	/**
	 * Kept without its dot because IResource.getFileExtension returns only the text after the last
	 * dot, so equals compares like with like.
	 */
	private static final String extension = ".intertest".replace(".", "");
	/**
	 * Maps an icon key to its created image. Table mode fills it up front, and keptImage fills it
	 * otherwise. Every entry is disposed in dispose, so callers must not dispose returned images.
	 */
	HashMap<String, Image> images = null;
	private boolean usetable = false;
	
	/**
	 * In table mode each of the eight keys is created once. A key with no registered descriptor is
	 * left out of the map, so lookupImage returns null for it.
	 */
	public decorator(boolean useTable) {
		this.usetable = useTable;
		if(this.usetable) {
			this.images = new HashMap<String, Image>(10);
			for(String key: new String[] {"COB_ICON","ASM_ICON","PLI_ICON","GENERIC_ICON", 
										  "TERM_ICON","TRAN_ICON", "CICS_ICON", "BATCH_ICON"}) {
				ImageDescriptor image = IntertestPlugin.getDefault().getImageRegistry().getDescriptor(key);
				if(image  != null)
					this.images.put(key, image.createImage(true));
			}
		}
	}
	
	public decorator() {
		this(false);
	}
	
	/**
	 * Without the table, the icon is picked by the same rules as lookupImage, but images are
	 * created through keptImage, and inaccessible files are also rejected. It returns null,
	 * meaning no decoration, for non-resources, missing resources, other extensions, unflagged
	 * stores and projects with neither nature.
	 */
	public Image decorateImage(Image image, Object obj) {
		if(usetable) return lookupImage(obj);
		if(!(obj instanceof IResource))
			return null;
		
		if(!((IResource)obj).exists())
			return null;

		
		if(obj instanceof IFile) {
			IFile file = (IFile)obj;
			if(!file.isAccessible() || !decorator.extension.equals(file.getFileExtension()))
				return null;
			ResourceProperty store = ResourceProperty.getStore(file);
			if(!isIntertest(store))
				return null;
			String icon = null;
			String type = null;
			
			type = Attribute.toString("item_type", store);
			// An empty or PROGID item_type falls to the gt_m_lang value: 32 gives COB_ICON, 16
			// gives ASM_ICON, 128 gives PLI_ICON, and anything else gives GENERIC_ICON. TERMID and
			// TRANID have their own icons, and any other type gets the generic one.
			if(type.length() == 0 || type.equals("PROGID")) 
				switch((Integer)Attribute.getValue("gt_m_lang", store)) {
				case 32:
				    icon = "COB_ICON";
				    break;
				case 16:
				    icon = "ASM_ICON";
				    break;				
				case 128:
				    icon = "PLI_ICON";
				    break;
				default:
					icon = "GENERIC_ICON";
				} 
			else if(type.equals("TERMID")) 
				icon = "TERM_ICON"; 
			else if(type.equals("TRANID")) 
				icon = "TRAN_ICON";
			else
				icon = "GENERIC_ICON";
				
			return keptImage(icon);
		} else if(obj instanceof IProject) {
			
			IProject project = (IProject) obj;
			// The cics nature is tested before batch, so a project with both gets CICS_ICON. A
			// CoreException leaves the project undecorated.
			try {
				if(project.hasNature("com.ca.intertest.natures.cics")) 
					return keptImage("CICS_ICON");
				else if(project.hasNature("com.ca.intertest.natures.batch")) 
					return keptImage("BATCH_ICON");
			} catch (CoreException e) {}
			
		}
		return null;
	}
	
	/**
	 * The icon's image, created at the first call and kept in the map that dispose frees; null when
	 * the icon has no registered descriptor.
	 */
	private Image keptImage(String icon) {
		ImageDescriptor im = IntertestPlugin.getDefault().getImageRegistry().getDescriptor(icon);
		if(im == null)
			return null;
		if(this.images == null)
			this.images = new HashMap<String, Image>(10);
		return this.images.computeIfAbsent(icon, key -> im.createImage(true));
	}
	
	/**
	 * Table-mode counterpart of decorateImage. It only picks the key and reads the preloaded map,
	 * never creating images, so the returned Image stays owned by the map.
	 */
	private Image lookupImage(Object obj) {
		String icon = null;
		
		if(!(obj instanceof IResource))
			return null;
		
		if(!((IResource)obj).exists())
			return null;
		
		if(obj instanceof IFile) {
			IFile file = (IFile)obj;
			if(!decorator.extension.equals(file.getFileExtension()))
				return null;
			ResourceProperty store = ResourceProperty.getStore(file);
			if(!isIntertest(store))
				return null;
			
			String type = null;
			
			type = Attribute.toString("item_type", store);
			// Same key mapping as in decorateImage.
			if(type.length() == 0 || type.equals("PROGID")) 
				switch((Integer)Attribute.getValue("gt_m_lang", store)) {
				case 32:
				    icon = "COB_ICON";
				    break;
				case 16:
				    icon = "ASM_ICON";
				    break;				
				case 128:
				    icon = "PLI_ICON";
				    break;
				default:
					icon = "GENERIC_ICON";
				} 
			else if(type.equals("TERMID")) 
				icon = "TERM_ICON"; 
			else if(type.equals("TRANID")) 
				icon = "TRAN_ICON";
			else
				icon = "GENERIC_ICON";
				
		} else if(obj instanceof IProject) {
			
			IProject project = (IProject) obj;
			try {
				if(project.hasNature("com.ca.intertest.natures.cics")) 
					icon = "CICS_ICON";
				else if(project.hasNature("com.ca.intertest.natures.batch")) 
					icon = "BATCH_ICON";
			} catch (CoreException e) {}
		}
		
		// A key absent from the table yields null from get.
		if(icon != null)
			return this.images.get(icon);
		
		return null;
		
	}
	
	/**
	 * Builds the label from the file name rather than from the incoming str. For a file with the
	 * extension, the extension text is removed and a type suffix is appended. For example, a file
	 * named $TRAN_AB12 plus the extension, with item_type TRANID, becomes AB12(TRANID).
	 */
	public String decorateText(String str, Object obj, ResourceProperty store) {
		
		if(!(obj instanceof IResource)) 
			return null;
		
		if(!((IResource) obj).exists())
			return null;
		
		if(obj instanceof IFile) {
			IFile file =(IFile)obj;
			String type, replace;
			str = file.getName();
			replace = "";
			if(decorator.extension.equals(file.getFileExtension())) {
				str = str.replace(".intertest", "");
				type = Attribute.toString("item_type", store);
				if(type.length() == 0 || type.equals("PROGID")) 
					replace = Attribute.toString("gt_m_lang", store.getString("gt_m_lang"));
				else if(type.equals("TRANID")) {
					// Drops as many leading characters as the $TRAN_ prefix has, which is six.
					str = str.substring("$TRAN_".length());
					replace = type;
				} else if(type.equals("TERMID")) {
					str = str.substring("$TERM_".length());
					replace = type;
				}
				
				// With no suffix, because the type is unrecognised or the language text is empty,
				// the bare name is returned.
				if(replace.length() > 0)
					str = String.format("%s(%s)", str, replace);
			}
			return str;
		} else if(obj instanceof IProject) {
			// The project label is its name, a colon and the first matching nature's word. Null
			// means the label is not changed.
			IProject proj = (IProject)obj;
			str = null;
			try {
				if(proj.hasNature("com.ca.intertest.natures.cics")) 
					str = "CICS";
				else if(proj.hasNature("com.ca.intertest.natures.batch"))
					str = "BATCH";
				if(str != null)
					str = proj.getName() + ": " + str;
			} catch (CoreException e) {}
			return str;
		} else if(obj instanceof IFolder) {
			IFolder folder = (IFolder)obj;
			// A folder named with a .settings ending inside a project with this plugin's nature is
			// labelled Metadata.
			if("settings".equals(folder.getFileExtension())) {
				try {
					if(folder.getProject().hasNature("com.ca.intertest.natures.intertest")) 
						return("Metadata");
				} catch (CoreException e) {}
			}
		}
		return null;
	}
	
	@Override
	public String decorateText(String str, Object obj) {
		if(!(obj instanceof IResource)) 
			return null;

		if(obj instanceof IFile) 
			return decorateText(str, obj, ResourceProperty.getStore((IFile)obj));
		else if(obj instanceof IProject) {
			IProject proj = (IProject)obj;
			str = null;
			try {
				if(proj.hasNature("com.ca.intertest.natures.cics")) 
					str = "CICS";
				else if(proj.hasNature("com.ca.intertest.natures.batch"))
					str = "BATCH";
				if(str != null)
					str = proj.getName() + ": " + str;
			} catch (CoreException e) {}
			return str;
		} else if(obj instanceof IFolder) {
			IFolder folder = (IFolder)obj;
			if("settings".equals(folder.getFileExtension())) {
				try {
					if(folder.getProject().hasNature("com.ca.intertest.natures.intertest")) 
						return("Metadata");
				} catch (CoreException e) {}
			}
		}
		return null;
	}

	@Override
	public void addListener(ILabelProviderListener listener) {}

	/**
	 * Frees the images in the map: the table, or those created at the calls without one.
	 */
	public void dispose() {
		if(this.images != null) for(Image image: this.images.values()) image.dispose();
	}

	public boolean isLabelProperty(Object element, String property) {
		// No property change affects the label, so decorations change only when the viewer is
		// refreshed.
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {}
	
	public static boolean isIntertest(IResource res) {
		// Only rejects null, since instanceof is false for null.
		if(!((res) instanceof IResource))
			return false;
		
		if(!res.exists())
			return false;
		
		ResourceProperty store = ResourceProperty.getStore(res);
		if(store == null)
			return false;

		switch(res.getType()) {
		case IResource.FILE:
			// The else belongs to the flag test, so the zip is opened only for files that have the
			// extension and an unset flag.
			if(extension.equals(res.getFileExtension()))
				if(store.getBoolean("com.ca.intertest"))
					return true;
				else if(isZip((IFile)res)) {
					store.setValue("com.ca.intertest", true);
					return true;
				}
			break;
		// Projects qualify when their description has the nature. A CoreException falls through to
		// false, as do folders and other types.
		case IResource.PROJECT:
			try {
				IProjectDescription desc = ((IProject)res).getDescription();
				return desc.hasNature("com.ca.intertest.natures.intertest");
			} catch (CoreException e) {}
		}
		return false;
	}
	
	/**
	 * True only when the archive opens and holds both a listing and a metadata entry. answer is
	 * recomputed after the second lookup, so a missing metadata entry turns it false. An
	 * IOException, as for a file that is not a zip, gives false.
	 */
	private static boolean isZip(IFile file) {
		boolean answer = false;
		try {
			ZipFile zipfile = new ZipFile(file.getLocation().toFile(), ZipFile.OPEN_READ);
			ZipEntry entry = zipfile.getEntry("listing");
			answer = (entry != null);
			if(answer) {
				entry = zipfile.getEntry("metadata");    			
			}
			answer = (entry != null);
			zipfile.close();
		} catch (IOException e) {
			answer = false;
		}
		return answer;
	}

	/**
	 * Cuts the name at the last occurrence of the dotted extension, but only for flagged files.
	 * index > 0 keeps a name that consists of nothing but the extension.
	 */
	public static String getShortName(IResource res) {
		int index;
		String str = res.getName();
		if (res.getType() == IResource.FILE) {
			index = str.lastIndexOf(".intertest");
			if(index > 0 && ResourceProperty.getStore(res).getBoolean("com.ca.intertest"))
				str = str.substring(0, index);
		}
		return str;
	}
	
	/**
	 * Store-based twin of isIntertest(IResource) with the same file rule. It asks the project for
	 * the nature directly and makes no null or existence checks.
	 */
	public static boolean isIntertest(ResourceProperty store) {
		
		IResource res = store.getResource();

		switch(res.getType()) {
		case IResource.FILE:
			if(extension.equals(res.getFileExtension()))
				if(store.getBoolean("com.ca.intertest"))
					return true;
				else if(isZip((IFile)res)) {
					store.setValue("com.ca.intertest", true);
					return true;
				}
			break;
		case IResource.PROJECT:
			try {
				return ((IProject)res).hasNature("com.ca.intertest.natures.intertest");
			} catch (CoreException e) {}
		}
		return false;
	}

	/**
	 * Same cut as getShortName(IResource), but the flag is read from the given store.
	 */
	public static String getShortName(ResourceProperty store) {
		int index;
		IResource res = store.getResource();
		String str = res.getName();
		if (res.getType() == IResource.FILE) {
			index = str.lastIndexOf(".intertest");
			if(index > 0 && store.getBoolean("com.ca.intertest"))
				str = str.substring(0, index);
		}
		return str;
	}

}
