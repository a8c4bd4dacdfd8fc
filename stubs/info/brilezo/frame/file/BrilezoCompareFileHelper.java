/* Replacement for the maker's library info.brilezo.frame (BrilezoCompareFileHelper), which is not
 * available: compares two directory trees by MD5. */
package info.brilezo.frame.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.stream.Stream;

public class BrilezoCompareFileHelper {

	/**
	 * oldDir is the old tree, newDir the new one. Fills the relative names ("/" separated) of the
	 * files that changed, were added or were deleted, and returns the new files to ship (changed
	 * and added) by relative name.
	 */
	public static HashMap<String, File> getDeferentFileMd5(String oldDir, String newDir, ArrayList<String> changeNames,
			ArrayList<String> addNames, ArrayList<String> deleteNames) {
		HashMap<String, File> oldFiles = listFiles(oldDir);
		HashMap<String, File> newFiles = listFiles(newDir);
		HashMap<String, File> updateMap = new HashMap<>();
		newFiles.forEach((name, file) -> {
			File oldFile = oldFiles.get(name);
			if (oldFile == null) {
				addNames.add(name);
				updateMap.put(name, file);
			} else if (!Arrays.equals(md5(oldFile), md5(file))) {
				changeNames.add(name);
				updateMap.put(name, file);
			}
		});
		for (String name : oldFiles.keySet()) {
			if (!newFiles.containsKey(name)) {
				deleteNames.add(name);
			}
		}
		return updateMap;
	}

	private static HashMap<String, File> listFiles(String dir) {
		HashMap<String, File> files = new HashMap<>();
		Path root = Paths.get(dir);
		if (!Files.isDirectory(root)) {
			return files;
		}
		try (Stream<Path> paths = Files.walk(root)) {
			paths.filter(Files::isRegularFile).forEach(path -> files.put(root.relativize(path).toString().replace(File.separatorChar, '/'), path.toFile()));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return files;
	}

	private static byte[] md5(File file) {
		try {
			return MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
		} catch (IOException | NoSuchAlgorithmException e) {
			e.printStackTrace();
			return new byte[0];
		}
	}
}
