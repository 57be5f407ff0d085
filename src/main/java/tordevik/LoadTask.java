package tordevik;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Reads the database from the file path typed in the settings form.
 */
final class LoadTask implements Runnable {
	private final SettingsForm2 sf2;

	LoadTask(SettingsForm2 sf2) { this.sf2 = sf2; }

	public final void run() {
		try {
			FileConnection fc = (FileConnection) Connector.open(SettingsForm2.getDbNameField(sf2).getString());
			try {
				DataInputStream dis = fc.openDataInputStream();
				try {
					TordevikManager.loadDatabase(SettingsForm2.getManager(sf2), dis);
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
