package ar.com.tornelio.cinema.gallery.free;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** Starts Main as Android does, with the test's own folder to browse, and acts as its user. */
@RunWith(RobolectricTestRunner.class)
public abstract class ConMain {

	@Rule
	public TemporaryFolder temporal = new TemporaryFolder();

	Main main;
	File carpeta;

	@Before
	public void iniciar() throws IOException {
		carpeta = temporal.newFolder("Videos");
		Launch.tareasEnElMomento();
		main = Robolectric.buildActivity(Main.class).setup().get();
		Launch.esperar();
	}

	File archivo(String nombre, String contenido) throws IOException {
		return archivo(carpeta, nombre, contenido);
	}

	static File archivo(File directorio, String nombre, String contenido) throws IOException {
		File archivo = new File(directorio, nombre);
		archivo.getParentFile().mkdirs();
		Files.write(archivo.toPath(), contenido.getBytes());
		return archivo;
	}

	/** A real image file, as a gallery app or camera leaves it. */
	static File imagen(File archivo, int color) throws IOException {
		archivo.getParentFile().mkdirs();
		FileOutputStream salida = new FileOutputStream(archivo);
		Bitmap.createBitmap(new int[] {color, color, color, color}, 2, 2, Bitmap.Config.ARGB_8888)
			.compress(Bitmap.CompressFormat.JPEG, 90, salida);
		salida.close();
		return archivo;
	}

	static List<String> listado(File directorio) {
		String[] nombres = directorio.list();
		Arrays.sort(nombres);
		return Arrays.asList(nombres);
	}

	static String leer(File archivo) throws IOException {
		return new String(Files.readAllBytes(archivo.toPath()));
	}

	void abrir(File directorio) {
		Main.cambiarrutayreiniciar(directorio.getPath() + "/");
		Launch.esperar();
	}

	static int celda(String nombre) {
		for (int i = 0; i < Main.Peliculas.size(); i++) {
			if (Main.getPeliculaNombre(i).equals(nombre)) {
				return i;
			}
		}
		throw new AssertionError(nombre + " is not in " + Main.Peliculas);
	}

	void tocar(String nombre) {
		Main.gridView.performItemClick(null, celda(nombre), 0);
		Launch.esperar();
	}

	/** Long-presses the cell and picks an action of the list it shows. */
	void mantener(String nombre, int opcion) {
		Main.gridView.getOnItemLongClickListener().onItemLongClick(Main.gridView, null, celda(nombre), 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(opcion);
		Launch.esperar();
	}
}
