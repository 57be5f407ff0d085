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
			DataInputStream dis = fc.openDataInputStream();
			TordevikManager.loadDatabase(SettingsForm2.getManager(sf2), dis);
			// On a read failure the connection stays open and the error is only printed.
			fc.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
