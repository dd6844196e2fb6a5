/*
 * Gives a language partitioner its base: connecting to a document adds one position category
 * holding a single code position that spans from the first to the last statement line, as read
 * from the lister editor's preference store, and then lets the subclass add section positions.
 * computePartitioning reports those positions as typed regions, and getSourceSection looks an
 * offset up among the section positions. Edits never change the partitioning, and rewrite sessions
 * are ignored. The three-argument connect must be used, since the store is reached through the
 * lister editor it sets.
 */
package com.ca.intertest.ui.lister.util;

import com.ca.intertest.common.IConstants;
import com.ca.intertest.ui.lister.ListerEditor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.IDocumentPartitionerExtension;
import org.eclipse.jface.text.IDocumentPartitionerExtension2;
import org.eclipse.jface.text.IDocumentPartitionerExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.text.TypedPosition;
import org.eclipse.jface.text.TypedRegion;
import org.eclipse.jface.text.rules.IToken;

/**
 * Base document partitioner extended by the language specific partitioners.
 * 
 */
public abstract class AbstractPartitioner
      implements IDocumentPartitioner, IDocumentPartitionerExtension,
      IDocumentPartitionerExtension2, IDocumentPartitionerExtension3 {

   static String cacopyright = "Copyright (c) 2016 Example Vendor";

   protected String[]          legalContentTypes;
   protected IListerTokenScanner scanner;
   /**
    * Category used for the code position; disconnect removes it by the same literal name.
    */
   protected String            positionCategory = "__source_code_category";
   protected IDocument         document;
   /**
    * One-based statement line numbers; connect overwrites them from the store, so values set
    * through setLineBoundary before connecting are lost.
    */
   protected int               firstLine, lastLine;
   private ListerEditor        listerEditor;

   /**
    * The constructor of the AbstractPartitioner class.
    */
   public AbstractPartitioner() {
      legalContentTypes = TextUtilities.copy(IConstants.SOURCE_CONTENT_TYPES);
   }

   /**
    * @param offset
    * @param length
    * @return ITypedRegion[]
    */
   @Override
   public ITypedRegion[] computePartitioning(int offset, int length) {
      return computePartitioning(offset, length, false);
   }

   @Override
   public void connect(IDocument document) {
      connect(document, false);
   }

   // We may need to override this one. Stub for now.
   @Override
   public void connect(IDocument document, boolean delayInitialization) {
      this.document = document;
      initializeCategory(positionCategory);
      // ? Initalize the sections category
      // ? Initialize the comment category
   }

   // Local version of 'connect'
   public void connect(IDocument document, boolean delayInitialization,
                       ListerEditor lister) {
      listerEditor = lister;
      // The editor is stored first because connect reads the statement range from its store.
      connect(document, delayInitialization);
   }

   @Override
   public String getContentType(int offset) {
      return null;
   }

   @Override
   public String[] getLegalContentTypes() {
      return legalContentTypes;
   }

   // for extension
   public void setLegalContentTypes(String[] list) {
      legalContentTypes = TextUtilities.copy(list);
   }

   @Override
   public ITypedRegion getPartition(int offset) {
      // Reports a comment region from the document start with a length equal to the offset,
      // whatever the text; for offset 50 that is 0..50.
      return new TypedRegion(0, offset, "__comment");
   }

   @Override
   public String getContentType(int offset, boolean preferOpenPartitions) {
      return "__code";
   }

   @Override
   public ITypedRegion getPartition(int offset, boolean preferOpenPartitions) {
      return new TypedRegion(0, offset, "__comment");
   }

   @Override
   public String[] getManagingPositionCategories() {
      String cats[] = new String[] { positionCategory };
      return cats;
   }

   @Override
   public ITypedRegion[] computePartitioning(int offset, int length,
                                             boolean includeZeroLength) {
      TypedPosition positn = null;
      List<ITypedRegion> list = new ArrayList<>();

      Position[] posits = null;
      try {
         // Needs the category added by connect; positions are listed for the whole document, not
         // clipped to offset and length.
         posits = getPositions(positionCategory);
      } catch (BadPositionCategoryException e) {
         // Add error msg, if desired
      }

      for (int i = 0; i < posits.length; i++) {
         positn = (TypedPosition)posits[i];
         list.add(new TypedRegion(positn.getOffset(), positn.getLength(),
               positn.getType()));
      }

      // With no code position, for example when the statement lines were out of range, the
      // requested span is reported as one region of type __other.
      if (list.isEmpty()) {
         list.add(new TypedRegion(offset, length, "__other"));
      }

      // Re-size the array to match the size of the list.
      TypedRegion[] typedRegions = new TypedRegion[list.size()];
      list.toArray(typedRegions);

      return typedRegions;
   }

   /**
    * Adds the category and a code position covering the first to the last
    * statement line.
    */
   private void initializeCategory(String category) {

      document.addPositionCategory(category);
      try {
         // Statement numbers are one-based lines; a value of 0 makes getLineInformation fail with
         // BadLocationException, which is swallowed, so no code position and no sections are
         // added.
         firstLine = listerEditor.getStore().getInt("firststatement");
         lastLine = listerEditor.getStore().getInt("laststatement");

         // regionEnd holds the first statement line and regionStart the last. With firststatement
         // 3 at offset 40 and laststatement 5 at offset 100 with length 30, the code position is
         // offset 40, length 90, excluding the last line's delimiter.
         IRegion regionEnd = document.getLineInformation(firstLine - 1);
         IRegion regionStart = document.getLineInformation(lastLine - 1);
         int offset = regionEnd.getOffset();
         int lastOffset = regionStart.getOffset() + regionStart.getLength();
         int length = lastOffset - offset;

         document.addPosition(category, new TypedPosition(offset, length,
               "__code"));
         String category_section = "__source_sections_category";
         // Reached only when both lines were found; subclasses register their section positions
         // under this category name, which getSourceSection reads.
         initializeSections(category_section);

      } catch (BadPositionCategoryException bpce) {
      } catch (BadLocationException ble) {
      }
   }

   /*
    * @param token
    * @return boolean
    */
   protected boolean isValidContentType(IToken token) {
      String contentType = getTokenContentType(token);
      for (int i = 0; i < legalContentTypes.length; i++) {
         if (legalContentTypes[i] == contentType) {
            return true;
         }
      }
      return false;
   }

   /**
    * @param token
    * @return String
    */
   private String getTokenContentType(IToken token) {
      Object data = token.getData();
      return data instanceof String ? (String)data : null;
   }

   /*
    * @see IDocumentPartitioner#disconnect()
    */
   @Override
   public void disconnect() {

      try {
         // Only the code category is removed; any sections category a subclass added stays in the
         // document.
         if (document.containsPositionCategory("__source_code_category")) {
            document.removePositionCategory("__source_code_category");
         }
      } catch (BadPositionCategoryException e) {
      }
   }

   @Override
   public void documentAboutToBeChanged(DocumentEvent event) {
   }

   @Override
   public boolean documentChanged(DocumentEvent event) {
      // Returning false tells the document the partitioning did not change, so the code position
      // is never recomputed after edits.
      return false;
   }

   protected final org.eclipse.jface.text.Position[] getPositions(String pCategory) throws
         BadPositionCategoryException {
      return document.getPositions(pCategory);
   }

   @Override
   public IRegion documentChanged2(DocumentEvent event) {
      // A null region likewise means no partitions changed.
      return null;
   }

   @Override
   public void startRewriteSession(DocumentRewriteSession session) throws
                                                                   IllegalStateException {
      // NOP
   }

   @Override
   public void stopRewriteSession(DocumentRewriteSession session) {
      // NOP
   }

   @Override
   public DocumentRewriteSession getActiveRewriteSession() {
      return null;
   }

   public void setLineBoundary(int first, int last) {
      firstLine = first;
      lastLine = last;
   }

   public ListerEditor getLister() {
      return listerEditor;
   }

   /**
    * Must be implemented by subclasses.
    * 
    * @param category
    */
   protected abstract void initializeSections(String category);

   /**
    * Returns section name when passed a source document offset.
    * 
    * @param offset
    * @return String
    */
   public String getSourceSection(int offset) {
      TypedPosition testterm = null;

      try {
         String category = "__source_sections_category";
         // Throws when no subclass registered the sections category; the exception is swallowed
         // and null returned.
         Position[] posits = document.getPositions(category);
         int low, high;

         for (int i = 0; i < posits.length; i++) {
            testterm = (TypedPosition)posits[i];
            low = testterm.getOffset();
            high = low + testterm.getLength();
            // Both ends are inclusive, so a section at offset 10 with length 5 matches offsets 10
            // through 15; where sections touch, the first matching position in the array wins.
            if (low <= offset && offset <= high) {
               return testterm.getType();
            }
         }
      } catch (BadPositionCategoryException bpce) {
      }
      return null;
   }
}
