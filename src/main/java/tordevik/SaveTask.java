/*
 * Writes the manager's database to the file URL in the settings screen's name field, creating the
 * file first when it is absent. The stream closes before the connection, and I/O errors are only
 * printed.
 */
package tordevik;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

final class SaveTask implements Runnable {
	private final SettingsForm2 sf2;

	SaveTask(SettingsForm2 sf2) { this.sf2 = sf2; }

	public final void run() {
		try {
			FileConnection fc = (FileConnection)Connector.open(sf2.getDbNameField().getString());
			try {
				if (!fc.exists()) fc.create();
				DataOutputStream dos = fc.openDataOutputStream();
				try {
					sf2.getManager().writeDatabase(dos);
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
