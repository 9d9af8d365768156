/*
 * Pairs a found position with the text to put there. FindReplaceRunner builds one for each hit
 * when it reports replacements instead of writing them.
 */
package ro.dalvetec.find;

import ro.dalvetec.document.DocumentPositionedInfo;

public class ReplaceMatch {


	 public ReplaceMatch(DocumentPositionedInfo info, String replacement) {
			this.info = info;
			this.replacement = replacement;
		}


		private DocumentPositionedInfo info;
		private String replacement;


		public DocumentPositionedInfo getInfo() {
			return info;
		}


		public String getReplacement() {
			return replacement;
		}

		@Override
		public String toString() {
			return "Replace " + info + " with " + replacement;
		}

}
