/*
 * Configures the PL/I source viewer: it names the partitioning, takes the content types from
 * IConstants, colours text through a presentation reconciler and supplies hover tips. The scanPLI
 * source given to the constructor is shared by every scanner and hover built here, and the outline
 * feeds the hover's name lookup.
 */
package com.ca.intertest.ui.lister.pli;

import com.ca.intertest.common.IConstants;
import com.ca.intertest.common.Outline;
import com.ca.intertest.tools.scanPLI;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;

/**
 * PLI Source viewer
 *
 */
public class PLISourceViewerConfiguration extends TextSourceViewerConfiguration {

	   static String cacopyright = "Copyright \u00A9 2016 Example Vendor";
	   private scanPLI scanPLI;
	   private Outline outline;

	   public PLISourceViewerConfiguration(IPreferenceStore store, scanPLI os, Outline outline) {
	      super(store);
	      scanPLI = os;
	      this.outline = outline;
	   }

	   @Override
	   public String getConfiguredDocumentPartitioning(ISourceViewer sv) {
	      // The reconciler is set to this same partitioning, so both must agree with the one the
	      // document's partitioner is connected under.
	      return "__source_code_partitioning";
	   }

	   @Override
	   public String[] getConfiguredContentTypes(ISourceViewer sv) {
	      return IConstants.SOURCE_CONTENT_TYPES;
	   }

	   @Override
	   public IPresentationReconciler getPresentationReconciler(ISourceViewer sv) {
	      PresentationReconciler reconciler = new PresentationReconciler();
	      reconciler.setDocumentPartitioning(getConfiguredDocumentPartitioning(sv));

	      // One repairer serves both code and comment regions; comment lines are recognised by the
	      // scanner itself, not by the region type.
	      PLIPresentationRepairer pr = new PLIPresentationRepairer(new PLIScanner(scanPLI));
	      reconciler.setRepairer(pr, "__code");
	      reconciler.setRepairer(pr, "__comment");
	      return reconciler;
	   }

	   @Override
	   public ITextHover getTextHover(ISourceViewer viewer, String contentType) {
	      PLITextHover tipper = new PLITextHover(scanPLI, outline);
	      return tipper;
	   }
	}
