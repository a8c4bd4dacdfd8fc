/* Replacement for the maker's library info.brilezo.socket, which is not available: the write
 * step of a link; subclasses may look at the bytes and must call super to send them. */
package info.brilezo.socket.core;

/**
 * Last step of writeJsonData: sends the UTF-8 JSON bytes of one message as one line.
 */
public class BrilezoWriteJson<T extends BrilezoSocketWorker> {

    public void doWithData(T worker, byte[] bs, BrilezoSocketConfig config) {
        worker.writeLine(bs);
    }
}
