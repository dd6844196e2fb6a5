/*
 * Wires the assembler listing viewer together. It names the partitioning and content types, builds
 * a presentation reconciler around an AsmPresentationRepairer fed by a new AsmScanner, and hands
 * out an AsmTextHover and an AsmDoubleClickStrategy. The scanASM and Outline given to the
 * constructor are the shared inputs passed on to the scanner and the hover.
 */
package com.ca.intertest.ui.lister.asm;

import com.ca.intertest.common.IConstants;
import com.ca.intertest.common.Outline;
import com.ca.intertest.tools.scanASM;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.ITextDoubleClickStrategy;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;

public class AsmSourceViewerConfiguration extends TextSourceViewerConfiguration {
	
	static String cacopyright = "Copyright © 2016 Example Vendor";
	private scanASM scanAsm;
	private Outline outline;

	/**
	 * Leaves scanAsm and outline null, and those nulls are then passed to each scanner and hover
	 * this configuration creates.
	 */
	public AsmSourceViewerConfiguration() {
		super();
	}

	public AsmSourceViewerConfiguration(IPreferenceStore preferenceStore, scanASM scanAsm, Outline outline) {
		super(preferenceStore);
		this.scanAsm = scanAsm;
		this.outline = outline;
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
		AsmPresentationRepairer asmDamageRepair = new AsmPresentationRepairer(new AsmScanner(this.scanAsm));

		// One repairer serves both the code and comment partitions, so both are colored by the
		// same scanner.
		reconciler.setRepairer(asmDamageRepair, "__code");
		reconciler.setRepairer(asmDamageRepair, "__comment");

		return reconciler;
	}

	@Override
	public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType) {
		// A new hover is built on each call, whatever the content type.
		AsmTextHover tokenHover = new AsmTextHover(scanAsm, outline);
		return tokenHover;
	}

	@Override
	public ITextDoubleClickStrategy getDoubleClickStrategy(ISourceViewer sourceViewer, String contentType) {
		return new AsmDoubleClickStrategy();
	}

}
