package tordevik;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Writes the database to the file path typed in the settings form, creating the file first if
 * needed.
 */
final class SaveTask implements Runnable {
	private final SettingsForm2 sf2;

	SaveTask(SettingsForm2 sf2) { this.sf2 = sf2; }

	public final void run() {
		try {
			FileConnection fc = (FileConnection)Connector.open(SettingsForm2.getDbNameField(sf2).getString());
			try {
				if (!fc.exists()) fc.create();
				DataOutputStream dos = fc.openDataOutputStream();
				try {
					TordevikManager.writeDatabase(SettingsForm2.getManager(sf2), dos);
				} finally {
					dos.close();
				}
			} finally {
				fc.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
