package com.ca.intertest.ui.lister.util;

import com.ca.intertest.IntertestPlugin;
import com.ca.intertest.common.Logger;
import com.ca.intertest.tools.IScanSource;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.TypedPosition;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * Implements most part of a lister scanner. Language specific scanner must extend this class
 * and complete methods.
 *
 */
public abstract class AbstractScanner implements IListerTokenScanner {

   static String     cacopyright = "Copyright (c) 2016 Example Vendor";
   private IDocument doc;
   private int       rangeOffset, rangeLength;
   private String    contentType;
   private String buffer;
   private ColorProvider colorProvider;
   /**
    * Offset of current token = rangeOffset + token offset on line. Offset of
    * current statement = rangeOffset || the beginning of the statement.
    */
   private int       tokenOffset, tokenLength;
   private IToken    keywordToken, stringToken, commentsToken, defaultToken;
   private List<TypedPosition> bufferPositions;
   /**
    * Setting it past the list size ends scanning, which is how comment and non-executable lines
    * return a single token.
    */
   private int     bufferIndex; // This variable is used as a boolean as well.
                                // Must be incremented to be initialized.
   /** Language Scanners methods */
   protected IScanSource   scanner        = null;
   /** Reserved words must be different for each scanner */
   private IWordProvider   reservedWords  = null;
   protected String        parseRegex     = null;
   /** Indicates which provided list of words to use */
   protected int           wordGroup      = 0;

   public AbstractScanner() {
      reservedWords = IntertestPlugin.getDefault().getReservedWordProvider();
      colorProvider = new ColorProvider();
      keywordToken = new Token(new TextAttribute(colorProvider.getColor(ColorProvider.KEYWORD_COLOR)));
      commentsToken = new Token(new TextAttribute(colorProvider.getColor(ColorProvider.COMMENT_COLOR)));
      stringToken = new Token(new TextAttribute(colorProvider.getColor(ColorProvider.STRING_COLOR)));
      defaultToken = new Token(new TextAttribute(colorProvider.getColor(ColorProvider.DEFAULT_COLOR)));
   }

   // Methods particular to PartitionedDocument
   @Override
   public void setPartialRange(IDocument document, int offset, int length, // Equivalent
         String str, int idx) { // to SetRange
      doc = document;
      rangeOffset = offset;
      rangeLength = length;
      contentType = str;

      try {
         // For this type only line counts are queried; no buffer is built and the token offsets
         // keep their old values.
         if (contentType.equals("__source_code_category")) {
            doc.getNumberOfLines(offset, length);
            doc.getLineOfOffset(offset);
         } else if (contentType.equals("__code")
               || contentType.equals("__comment")) {

            buffer = doc.get(rangeOffset, rangeLength);
            tokenOffset = 0;
            tokenLength = 0;
            parseBuffer();
            // Reset after parsing, so a size plus one marker set by parseBuffer for an empty line
            // is undone and the next nextToken reads the empty list.
            bufferIndex = 0;
         }
         // ?else if contentType == __source_section_category
         // ?else if contentType == __source_comment_category
         else { // other content types are simply returned.
            // Other types keep the previous token list, so nextToken continues over stale
            // positions.
            buffer = doc.get(rangeOffset, rangeLength);
            tokenOffset = rangeOffset;
            tokenLength = 0;
         }
      } catch (BadLocationException e) {
         Logger.loggit(e);
      }
   }

   @Override
   public int getTokenLength() {
      return tokenLength;
   }

   @Override
   public int getTokenOffset() {
      return tokenOffset;
   }

   // The method returns the next token to be found in the present document if
   // it exists, otherwise it return Token.EOF
   @Override
   public IToken nextToken() {
      TypedPosition nextToken;
      if (bufferPositions != null && bufferIndex < bufferPositions.size()) {
         nextToken = getBufferWord(bufferIndex);
         if (nextToken != null) {
            // Parsed positions are line relative; adding the range offset makes them document
            // offsets.
            tokenOffset = nextToken.getOffset() + rangeOffset;
            tokenLength = nextToken.getLength();
            bufferIndex++;
            return getBufferToken(nextToken);
         } else {
            return Token.EOF;
         }
      } else {
         return Token.EOF;
      }
   }

   public IToken nextStatement() {
      return null;
   }

   public void setRange(IDocument document, int offset, int length) {

      try {
         setPartialRange(document, offset, length, document.getContentType(offset), -1);

      } catch (BadLocationException e) {
         Logger.loggit(e);
      }
   }

   /**
    * This method indicates whether the parse buffer contains a comment line or
    * not, and then parses it.
    */
   public void parseBuffer() {
      // The line type is decided once per buffer and overrides the partition type passed in.
      if (scanner.isCommentLine(buffer)) {
         contentType = "__comment";
      } else if (!scanner.isExecuteCode(buffer)) {
         contentType = "__other";
      }

      bufferPositions = getTypedTokens(buffer);

      if (bufferPositions == null) {
         bufferPositions = new ArrayList<TypedPosition>(); // Keep an empty
                                                           // vestige.
         bufferIndex = bufferPositions.size() + 1; // Buffer index is not valid
      }
   }

   // This method determines which typedPosition to extract from the list.
   public TypedPosition getBufferWord(int idx) {
      return bufferPositions.get(idx);
   }

// This method determines which type of token is to be associated with the
// TypedPosition that is passed.
   public IToken getBufferToken(TypedPosition word) {

      String text = word.getType().toUpperCase();

      /*
       * If buffer is identified as a comment line, do not pass any other
       * tokens.
       */
      if (contentType.equals("__comment")) {
         // A comment line yields one token spanning the whole line, then ends the scan.
         bufferIndex = bufferPositions.size() + 1;
         // Token should now be set by setPartialRange. But just to be sure...
         tokenOffset = rangeOffset;
         tokenLength = rangeLength;
         return commentsToken;
      }

      /* If not an executable line, do not parsebuffer line. */
      if (contentType.equals("__other")) {
         bufferIndex = bufferPositions.size() + 1;
         // Token should now be set by setPartialRange. But just to be sure...
         tokenOffset = rangeOffset;
         tokenLength = rangeLength;
         return defaultToken;
      }

      // Input is said to be a keyword.
      if (reservedWords.containsWord(text, wordGroup)) {
         return keywordToken;
      }

      // Input is said to be a string literal.
      if (isLiteral(word)) {
         return stringToken;
      }

      // Input is neither.
      return defaultToken;
   }

   /**
    * Return true if the parsed token is a string literal, defined as
    * starting with a single quote.
    * 
    * @param typedPosition
    * @return true if string literal
    */
   public boolean isLiteral(TypedPosition typedPosition) {
      // Tokens are never empty, so charAt(0) is in range.
      if (typedPosition.getType().charAt(0) == '\'')
         return true;
      return false;
   }

   /**
    * Return a list of typed token tagged with token type.
    * 
    * @param input
    * @return List<TypedPosition>
    */
   private List<TypedPosition> getTypedTokens(String input) {
      String regex = scanner.getLineRegex();
      return getTypedTokens(input, regex);
   }

   /**
    * Parse the input into a list of TypedPositions.
    * 
    * @param input
    * @param regex
    * @return List<TypedPosition>
    */
   private List<TypedPosition> getTypedTokens(String input, String regex) {

      // Empty input or an empty regex returns null rather than an empty list.
      if (input.length() == 0 || regex.length() == 0)
         return null;

      List<TypedPosition> tokens = new ArrayList<>();
      Pattern pattern = Pattern.compile(regex);
      Matcher matcher = pattern.matcher(input);

      while (matcher.find()) {
         // Zero-length matches are dropped so no empty positions are produced.
         if (matcher.group().length() > 0)
            tokens.add(new TypedPosition(matcher.start(), matcher.end() - matcher.start(),
                  matcher.group()));
      }
      if (tokens.isEmpty())
         return null;
      return tokens;
   }

   // Methods that must overloaded
   protected abstract void setScanSource(IScanSource obj);
   protected abstract void setParseRegex(String str);
   protected abstract void setWordGroup(int i);
}
