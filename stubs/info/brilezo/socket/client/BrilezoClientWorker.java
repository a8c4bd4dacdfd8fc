/* Replacement for the maker's library info.brilezo.socket, which is not available: the live link
 * of a client. */
package info.brilezo.socket.client;

import info.brilezo.socket.core.BrilezoSocketConfig;
import info.brilezo.socket.core.BrilezoSocketData;
import info.brilezo.socket.core.BrilezoSocketWorker;
import info.brilezo.socket.core.BrilezoWriteJson;
import info.brilezo.socket.read.BrilezoReadInject;

import java.io.IOException;
import java.net.Socket;

/**
 * One connection of a client to its server; writeJsonData may be called from any thread.
 */
public class BrilezoClientWorker extends BrilezoSocketWorker {

    BrilezoClientWorker(Socket socket, BrilezoSocketConfig config, BrilezoReadInject<BrilezoClientWorker> reader,
            BrilezoWriteJson<BrilezoClientWorker> writer) throws IOException {
        super(socket, config, reader, writer);
    }

    /** Like writeJsonData, but never throws: a message that cannot be sent is reported and dropped. */
    public void writeJsonDataSafe(BrilezoSocketData<?> socketData) {
        try {
            writeJsonData(socketData);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    void read() {
        readLoop();
    }
}
