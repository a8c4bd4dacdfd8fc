/* Replacement for the maker's library info.brilezo.frame (BrilezoUtilsFileZip), which is not
 * available: writes one file into an open zip stream. */
package info.brilezo.frame.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BrilezoUtilsFileZip {

	/**
	 * Adds file as the entry entryName (a single file, not a directory). Errors are printed, not
	 * thrown, so callers can use it inside lambdas.
	 */
	public static void zipFileNotDir(ZipOutputStream out, String entryName, File file) {
		try {
			out.putNextEntry(new ZipEntry(entryName));
			Files.copy(file.toPath(), out);
			out.closeEntry();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
