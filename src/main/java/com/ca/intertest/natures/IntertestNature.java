package com.ca.intertest.natures;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

/**
 * The natures com.ca.intertest.natures.intertest, .cics and .batch that mark a project as an
 * InterTest project of its kind. They add no builder.
 */
public class IntertestNature implements IProjectNature {
	private IProject project;

	/**
	 * Empty: the nature only marks the project and changes no builder or other project setting.
	 */
	public void configure() {
	}

	public void deconfigure() {
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}
}
