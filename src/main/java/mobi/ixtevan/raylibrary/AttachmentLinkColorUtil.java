/*
 * Maps a file extension to a colour resource id by document family. Only exact lowercase strings
 * match; anything else falls back to color_4a4a4a.
 */
package mobi.ixtevan.raylibrary;

import java.util.Arrays;
import java.util.List;

public class AttachmentLinkColorUtil {

	/**
	 * Matching is case-sensitive, so "PDF" gets the default colour; a null extension also gets the
	 * default, because contains(null) returns false.
	 */
	public static int getLinkColor(String fileExtension) {
		List<String> pdfTypes = Arrays.asList("pdf");
		List<String> wordTypes = Arrays.asList("doc", "docx");
		List<String> presentationTypes = Arrays.asList("ppt", "pptx", "pps", "ppsx");
		List<String> spreadSheetTypes = Arrays.asList("xls", "csv", "xlsx");

		if (pdfTypes.contains(fileExtension)) {
			return R.color.color_bd7066;
		} else if (wordTypes.contains(fileExtension)) {
			return R.color.color_5086ec;
		} else if (presentationTypes.contains(fileExtension)) {
			return R.color.color_c7092b;
		} else if (spreadSheetTypes.contains(fileExtension)) {
			return R.color.color_437b3b;
		} else
			return R.color.color_4a4a4a;
	}

}
