package info.brilezo.extention.controller.setting;

import static info.brilezo.extention.TerminalHarness.waitFor;

import com.weifrom.print.printer.StandInNetworkPrinter;

import info.brilezo.javafx.view.dialog.BrilezoDialogController;

import java.io.File;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


/** What the tests of the settings screens share: dialogs, the saved settings, a printer. */
final class SettingTests {

    static final File RECEIVED = new File("data/printer/received.txt");

    private SettingTests() {
    }

    static boolean showing(BrilezoDialogController dialog) {
        return dialog != null && dialog.getBrilezoDialog() != null && dialog.getBrilezoDialog().isShowing();
    }

    /**
     * The stand-in printer on this machine's port 9100, where the stand-in server's printers are;
     * it writes what it gets to data/printer/received.txt.
     */
    static void startPrinter() throws InterruptedException {
        Thread printer = new Thread(() -> {
            try {
                // main blocks while it listens. It fails when an earlier call already holds the
                // port, which leaves that printer in use.
                StandInNetworkPrinter.main(new String[] {"9100", "data/printer"});
            } catch (Exception e) {
                // already listening
            }
        });
        // Daemon, so the listening thread never keeps the JVM alive.
        printer.setDaemon(true);
        printer.start();
        waitFor("the printer", () -> {
            try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 9100)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** The value of the key as saved in data/xml/user_config.xml ("" for an empty element). */
    static String saved(String key) throws Exception {
        // Matches both <key/> and <key>value</key>; null when the key is not saved at all.
        Matcher value = Pattern.compile("<" + key + "(?:/>|>([^<]*)</" + key + ">)")
                .matcher(Files.readString(new File("data/xml/user_config.xml").toPath()));
        return value.find() ? (value.group(1) == null ? "" : value.group(1)) : null;
    }

    /** What the printer got after the first from bytes of received.txt. */
    static String printed(long from) {
        try {
            byte[] all = Files.readAllBytes(RECEIVED.toPath());
            // from counts bytes, not characters, as returned by RECEIVED.length(); a missing file
            // gives "".
            return new String(all, (int) from, all.length - (int) from, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
