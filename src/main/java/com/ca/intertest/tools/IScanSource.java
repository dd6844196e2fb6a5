package com.ca.intertest.tools;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The columns of one compiler's listing layout. Every method takes one line of the "listing" text
 * that BuildListing wrote: the print line without its ASA control byte and without the line
 * delimiter.
 */
public interface IScanSource {

	/**
	 * @return true for a source line that is a comment
	 */
	boolean isCommentLine(String line);

	/**
	 * @return true for a source line: its number column holds a statement or line number
	 */
	boolean isExecuteCode(String line);

	/**
	 * @return the regular expression that splits a listing line into tokens
	 */
	String getLineRegex();

	/**
	 * @return the source columns of a listing line, "" when the line is too short to hold any
	 */
	default String getSourceSegment(String line) {
		int source = getSourceOffset();
		// A line shorter than offset plus length gives a partial segment, not an exception.
		return line.length() <= source ? "" : line.substring(source, Math.min(line.length(), source + getSourceLength())); //$NON-NLS-1$
	}

	/**
	 * @return the 0-based column at which the source text starts in a listing line
	 */
	int getSourceOffset();

	/**
	 * @return the width of the source text in a listing line
	 */
	int getSourceLength();

	/**
	 * @param text source text, e.g. a source segment
	 * @return the tokens of the text that {@link #getLineRegex()} matches, in upper case as the
	 *         symbol names are, in order
	 */
	default List<String> getStringTokens(String text) {
		List<String> tokens = new ArrayList<String>();
		// The pattern is compiled on each call. Only matched text is kept; characters between
		// matches are dropped.
		Matcher matcher = Pattern.compile(getLineRegex()).matcher(text);
		while (matcher.find())
			tokens.add(matcher.group().toUpperCase());
		return tokens;
	}
}
