/*
 * Wires the COBOL listing viewer together. It names the partitioning and content types, builds a
 * presentation reconciler around a CobolPresentationRepairer fed by a new CobolScanner, and hands
 * out a CobolTextHover and a CobolDoubleClickStrategy. The scanCOBOL and Outline given to the
 * constructor are the shared inputs passed on to the scanner and the hover.
 */
package com.ca.intertest.ui.lister.cobol;

import com.ca.intertest.common.IConstants;
import com.ca.intertest.common.Outline;
import com.ca.intertest.tools.scanCOBOL;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;

public class CobolSourceViewerConfiguration extends TextSourceViewerConfiguration {
	static String cacopyright = "Copyright © 2016 Example Vendor";
	private scanCOBOL scanCobol;
	private Outline outline;

	/**
	 * Leaves scanCobol and outline null, and those nulls are then passed to each scanner and hover
	 * this configuration creates.
	 */
	public CobolSourceViewerConfiguration() {
		super();
	}

	public CobolSourceViewerConfiguration(IPreferenceStore preferenceStore, scanCOBOL scanCobol, Outline outline) {
		super(preferenceStore);
		this.scanCobol = scanCobol;
		this.outline = outline;
	}

	/**
	 * A new strategy is returned on each call, whatever the content type.
	 */
	@Override
	public ITextDoubleClickStrategy getDoubleClickStrategy(ISourceViewer sourceViewer, String contentType) {
		// selects the word under the cursor, or an empty range when a blank is double clicked
		return new CobolDoubleClickStrategy();
	}

	@Override
	public String getConfiguredDocumentPartitioning(ISourceViewer sourceViewer) {
		return "__source_code_partitioning";
	}

	@Override
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
		return IConstants.SOURCE_CONTENT_TYPES;
	}

	@Override
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		PresentationReconciler reconciler = new PresentationReconciler();
		// The reconciler must use the same partitioning name the viewer is configured with, or the
		// repairers would not be matched to partitions.
		reconciler.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));
		CobolPresentationRepairer cobolDamageRepair = new CobolPresentationRepairer(new CobolScanner(this.scanCobol));

		// One repairer serves both the code and comment partitions, so both are colored by the
		// same scanner.
		reconciler.setRepairer(cobolDamageRepair, "__code");
		reconciler.setRepairer(cobolDamageRepair, "__comment");

		return reconciler;
	}

	@Override
	public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType) {
		// A new hover is built on each call, whatever the content type.
		CobolTextHover tokenHover = new CobolTextHover(scanCobol, outline);
		return tokenHover;
	}

}
