/*
 * Read-only document provider that opens each file editor input as a zip archive and loads the
 * document from its entry named listing. If an IOException occurs, it falls back to the inherited
 * file loading. The first request from a file input creates one marker annotation model, which
 * every later call returns.
 */
package com.ca.intertest.ui.lister;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.editors.text.FileDocumentProvider;
import org.eclipse.ui.part.FileEditorInput;

public class ListerDocumentProvider extends FileDocumentProvider
{
	final static String						cacopyright	= "Copyright © 2016 Example Corp";
	ListerMarkerAnnotationModel	annotation	= null;

	/*
	 * @see org.eclipse.ui.texteditor.AbstractDocumentProvider#setDocumentContent(org.eclipse.jface.text.IDocument,
	 * org.eclipse.ui.IEditorInput, java.lang.String)
	 */
	@Override
	protected boolean setDocumentContent( IDocument document, IEditorInput editorInput, String encoding ) throws CoreException
	{
		// is stays null unless the listing entry was opened, so it also serves as the success
		// result returned at the end.
		InputStream is = null;
		if( editorInput instanceof IEditorInput )
		{
			ZipFile zipfile = null;
			FileEditorInput input = (FileEditorInput) editorInput;
			IFile file = input.getFile();
			if( !file.exists() )
			{
				return false;
			}
			try
			{
				zipfile = new ZipFile( input.getPath().toFile(), ZipFile.OPEN_READ );
				ZipEntry entry = zipfile.getEntry( "listing" );
				if( entry != null )
				{
					is = zipfile.getInputStream( entry );
					if( is != null )
					{
						setDocumentContent( document, is, encoding );
					}
				}
			}
			catch( IOException ioe )
			{
				// Any IOException, including one thrown for a file that is not a zip archive,
				// hands the input to FileDocumentProvider's own loading.
				return super.setDocumentContent( document, editorInput, encoding );
			}
			// The archive is closed only after the listing has been copied into the document. A
			// failure to close is ignored.
			if( zipfile != null )
			{
				try
				{
					zipfile.close();
				}
				catch( IOException fe )
				{
				}
			}
		}
		if( is != null )
		{
			return true;
		}
		return false;
	}

	protected IAnnotationModel createAnnotationModel( Object element ) throws CoreException
	{
		if( annotation == null )
		{
			if( element instanceof IFileEditorInput )
			{
				IFileEditorInput input = (IFileEditorInput) element;
				annotation = new ListerMarkerAnnotationModel( input.getFile() );
			}
		}
		return annotation;
	}

	public boolean isModifiable( Object element )
	{
		return false;
	}

	public boolean isReadOnly( Object element )
	{
		return true;
	}
}
