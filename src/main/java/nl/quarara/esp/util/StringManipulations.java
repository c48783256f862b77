/*
 * Text replacement helpers: one replaces every occurrence of a substring, skipping matches where
 * any listed exclude string begins, and the other replaces a single span bounded by a start tag
 * and an end tag.
 */
package nl.quarara.esp.util;

public class StringManipulations {

	private static final boolean debug = false;


	/**
	 * Delegates with an empty exclude list, so every occurrence is replaced.
	 */
	public static String replace(String tpString, String origText,
								 String newText) {
		return replace(tpString, origText, newText, new String[0]);
	}


	/**
	 * Replaces origText from tpString by newText.
	 */
	public static String replace(String tpString, String origText,
								 String newText, String[] excludes) {
		String retVal = "";
		String firstPart = "";

		int endBody = 0;
		int length = 0;
		String srchString = new String(tpString);

		while (endBody != -1) {
			// After a replacement, length holds newText's length, so the search resumes past the
			// inserted text; e.g. replacing X by YY in aXbX gives aYYbX, then searching from index
			// 3 finds X at 4 and gives aYYbYY.
			endBody = srchString.indexOf(origText, endBody + length);
			if (endBody != -1) {
				boolean excluded = false;
				for (int x = 0; x < excludes.length; x++) {
					// A match is skipped when an exclude string starts at the same index, and the
					// next search then begins one character later.
					if (srchString.startsWith(excludes[x], endBody)) {
						excluded = true;
						length = 0;
						endBody = endBody + 1;
						break;
					}
				}
				if (!excluded) {
					firstPart = srchString.substring(0, endBody);
					retVal =
						new StringBuffer().append(firstPart).append(newText)
						.append(srchString.substring(endBody
													 + origText.length()))
										  .toString();

					srchString = retVal;

					if (length == 0) {
						length = newText.length();
					} // end if
				}
			} else {
				// Reached once no further match exists, so the accumulated text is returned, or
				// the unchanged input if nothing matched.
				retVal = srchString;
			} // end if
		} // end while

		return retVal;
	}


	/**
	 * Replaces the text from startTag up to and including endTag in tpString by newText.
	 */
	public static String replace(String tpString, String startTag,
								 String endTag, String newText, String[] excludes) {
		String retVal = "";
		String firstPart = "";

		int endST = 0;
		int endET = 0;
		String srchString = new String(tpString);

		endST = srchString.indexOf(startTag);
		// Only the first startTag is used, and endTag is searched from that tag's index, so the
		// span through the end of endTag is replaced once.
		endET = srchString.indexOf(endTag, endST);
		if (endST != -1 && endET != -1) {
			firstPart = srchString.substring(0, endST);
			retVal =
				new StringBuffer().append(firstPart).append(newText)
				.append(srchString.substring(endET
											 + endTag.length()))
							  .toString();
		} else {
			retVal = srchString;
		} // end if

		return retVal;
	}

}
