/*
 * A JSON writer for client socket workers whose doWithData hands every call to the inherited
 * handling unchanged; it also exposes a static worker slot and login action number 3.
 */
package info.brilezo.extention.core.socket;

import info.brilezo.socket.client.BrilezoClientWorker;
import info.brilezo.socket.core.BrilezoSocketConfig;
import info.brilezo.socket.core.BrilezoWriteJson;

public class ClientMessageWriter4Windows extends BrilezoWriteJson<BrilezoClientWorker>{

	public static BrilezoClientWorker worker;
	public static final int ACTION_MESSAGE_LOGIN = 3;

	
	@Override
	public void doWithData(BrilezoClientWorker worker, byte[] bs, BrilezoSocketConfig config) {
		super.doWithData(worker, bs, config);
	}

}
