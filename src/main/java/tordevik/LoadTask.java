/*
 * Reads the product database from the file URL typed in the settings screen's name field and
 * passes the stream to TordevikManager.loadDatabase. The stream closes before the connection, and
 * I/O errors are only printed.
 */
package tordevik;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

final class LoadTask implements Runnable {
	private final SettingsForm2 sf2;

	LoadTask(SettingsForm2 sf2) { this.sf2 = sf2; }

	public final void run() {
		try {
			FileConnection fc = (FileConnection) Connector.open(sf2.getDbNameField().getString());
			try {
				DataInputStream dis = fc.openDataInputStream();
				try {
					TordevikManager.loadDatabase(sf2.getManager(), dis);
				} finally {
					dis.close();
				}
			} finally {
				fc.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
