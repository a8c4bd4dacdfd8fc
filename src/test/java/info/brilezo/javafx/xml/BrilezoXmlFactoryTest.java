/*
 * Checks that values saved through a config from BrilezoXmlFactory.getXmlConfig land in
 * data/xml/NAME.xml and come back through getNewXmlConfig, including a changed existing key;
 * cleanup removes the file and any directories the test created.
 */
package info.brilezo.javafx.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import info.brilezo.javafx.config.BrilezoXmlConfig;

import java.io.File;

import org.junit.jupiter.api.Test;

class BrilezoXmlFactoryTest {

	@Test
	void savedValuesAreReadBackFromDataXmlByANewLoad() {
		// The nanoTime suffix makes a clash with an existing config file unlikely.
		String name = "test_config_" + System.nanoTime();
		File dataDir = new File("data");
		File xmlDir = new File(dataDir, "xml");
		// Recorded first so the finally block deletes only directories this test created.
		boolean dataExisted = dataDir.exists();
		boolean xmlExisted = xmlDir.exists();
		File file = new File(xmlDir, name + ".xml");
		try {
			BrilezoXmlFactory.getXmlConfig(name).setValue("serverIp", "10.0.0.5").setValue("switch_un_print", true).saveConfig();
			assertTrue(file.isFile());

			BrilezoXmlConfig loaded = BrilezoXmlFactory.getNewXmlConfig(name);
			assertEquals("10.0.0.5", loaded.getString("serverIp", ""));
			assertTrue(loaded.getBoolean("switch_un_print", false));
			assertEquals(1, loaded.getInt("version_code", 1));

			// A key already in the file is changed in place.
			loaded.setValue("serverIp", "10.0.0.6").saveConfig();
			assertEquals("10.0.0.6", BrilezoXmlFactory.getNewXmlConfig(name).getString("serverIp", ""));
		} finally {
			file.delete();
			if (!xmlExisted) {
				// File.delete removes a directory only when it is empty, so other files keep it in
				// place.
				xmlDir.delete();
			}
			if (!dataExisted) {
				dataDir.delete();
			}
		}
	}
}
