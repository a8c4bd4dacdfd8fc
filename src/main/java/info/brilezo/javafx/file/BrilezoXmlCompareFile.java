/*
 * Compares two directory trees by file MD5 and records the result as an XML update manifest,
 * optionally packing the differing files plus the manifest into a zip. compareFile collects
 * changed, added and deleted names via BrilezoCompareFileHelper, writes each name as a change, add
 * or delete element, saves the XML and returns the name-to-file map of files to ship.
 * compareFileAndSaveZip calls it with a manifest named update.xml in the working directory.
 */
package info.brilezo.javafx.file;

import info.brilezo.frame.file.BrilezoCompareFileHelper;
import info.brilezo.frame.utils.BrilezoUtilsFileZip;
import info.brilezo.javafx.xml.BrilezoXmlEditor;
import info.brilezo.javafx.xml.BrilezoXmlFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BiConsumer;
import java.util.zip.ZipOutputStream;

import javax.xml.transform.Transformer;

import org.w3c.dom.Document;

public class BrilezoXmlCompareFile extends BrilezoXmlEditor {

	public BrilezoXmlCompareFile(Transformer transformer, Document document, String string) {
		super(transformer, document, string);
	}

	public static HashMap<String, File> compareFile(String path_1, String path_2, String path_update_xml) {
		ArrayList<String> changeNames = new ArrayList<>();
		ArrayList<String> addNames = new ArrayList<>();
		ArrayList<String> deleteNames = new ArrayList<>();

		HashMap<String, File> updateMap = BrilezoCompareFileHelper.getDeferentFileMd5(path_1, path_2, changeNames, addNames, deleteNames);

		BrilezoXmlCompareFile compareFile = BrilezoXmlCompareFile.getNewFastXmlCompareFile(path_update_xml);
		// Elements are appended in group order: all change names first, then the add names, then
		// the delete names.
		for (String string : changeNames) {
			compareFile.addElementByTagName("change", string);
		}
		for (String string : addNames) {
			compareFile.addElementByTagName("add", string);
		}
		for (String string : deleteNames) {
			compareFile.addElementByTagName("delete", string);
		}
		compareFile.saveConfig(path_update_xml);

		return updateMap;
	}

	public static void compareFileAndSaveZip(String path_1, String path_2, String path_zip) {
		HashMap<String, File> updateMap = compareFile(path_1, path_2, "update.xml");

		ZipOutputStream zipOut;
		try {
			zipOut = new ZipOutputStream(new FileOutputStream(path_zip));

			updateMap.forEach(new BiConsumer<String, File>() {

				@Override
				public void accept(String name, File file) {
					BrilezoUtilsFileZip.zipFileNotDir(zipOut, name, file);
				}
			});

			// The manifest entry is added last, after every file from the map, and the temporary
			// manifest file is removed once the zip is closed.
			File file = new File("update.xml");
			BrilezoUtilsFileZip.zipFileNotDir(zipOut, file.getName(), file);

			try {
				zipOut.closeEntry();
				zipOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			file.delete();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static BrilezoXmlCompareFile getNewFastXmlCompareFile(String name) {
		return BrilezoXmlFactory.getNewXmlCompareFile(name);
	}

}
