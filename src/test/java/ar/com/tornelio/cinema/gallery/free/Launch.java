package ar.com.tornelio.cinema.gallery.free;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Executor;

/**
 * The start: Robolectric is the host here. It starts Main as Android would, opens the folder given
 * as -Dcarpeta=/some/folder/ as a tap on a folder does, and prints what the screen shows.
 * Run it with: mvn -q test -Dtest=Launch -Dcarpeta=/some/folder/
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() {
		tareasEnElMomento();
		Robolectric.buildActivity(Main.class).setup();
		esperar();
		System.out.println(pantalla());
		String carpeta = System.getProperty("carpeta");
		if (carpeta != null) {
			Main.cambiarrutayreiniciar(carpeta.endsWith("/") ? carpeta : carpeta + "/");
			esperar();
			System.out.println(pantalla());
		}
	}

	/** Runs each task's background step as soon as it is started, as a device soon would. */
	static void tareasEnElMomento() {
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable command) {
				command.run();
			}
		});
	}

	/** Runs what the tasks left for the main thread: onPostExecute and the reload it starts. */
	static void esperar() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The title, then a line a cell: its label or cover file, and the image it shows. */
	static String pantalla() {
		StringBuilder texto = new StringBuilder(Main.texto.getText() + "\n");
		ListAdapter adapter = Main.gridView.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View celda = adapter.getView(i, null, Main.gridView);
			String etiqueta = ((TextView) celda.findViewById(R.id.grid_item_label)).getText().toString();
			texto.append("  ").append(etiqueta.isEmpty() ? Main.getPeliculaRutaCaratula(i) : etiqueta)
				.append(" [").append(imagen(celda)).append("]\n");
		}
		return texto.toString();
	}

	/** Which placeholder a cell shows, or "cover" for a decoded cover file. */
	static String imagen(View celda) {
		ImageView imagen = celda.findViewById(R.id.grid_item_image);
		int id = shadowOf(imagen.getDrawable()).getCreatedFromResId();
		return id == -1 ? "cover" : imagen.getResources().getResourceEntryName(id);
	}
}
