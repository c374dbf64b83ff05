package ar.com.tornelio.cinema.gallery.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The long-press list's rename, delete, set cover and remove cover. */
public class LongPressTest extends ConMain {

	@Test
	public void renameAVideoWithItsCover() throws Exception {
		archivo("Film.mp4", "video");
		archivo("Film.jpg", "tapa");
		abrir(carpeta);
		mantener("Film", 0);
		assertEquals(celda("Film"), Main.seleccion);
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		EditText nombre = (EditText) shadowOf(dialogo).getView();
		assertEquals("Film", nombre.getText().toString());
		nombre.setText("Peli");
		dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Launch.esperar();
		assertEquals("video", leer(new File(carpeta, "Peli.mp4")));
		assertEquals("tapa", leer(new File(carpeta, "Peli.jpg")));
		assertFalse(new File(carpeta, "Film.mp4").exists());
		assertEquals(Arrays.asList("1|Peli|Peli"), Main.Peliculas);
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().containsAll(Arrays.asList(
			carpeta + "/Film.mp4", carpeta + "/Peli.mp4", carpeta + "/Film.jpg", carpeta + "/Peli.jpg")));
	}

	@Test
	public void renameRules() throws Exception {
		archivo("Film.mp4", "video");
		archivo("Film.jpg", "tapa");
		archivo("Otra.mp4", "otra");
		archivo("Serie/Cap1.mp4", "cap");
		abrir(carpeta);
		for (String nombre : new String[] {"", "Otra", "Fi:lm", "a/b"}) {
			new ThreadVideoRenombrar(celda("Film"), nombre, main).execute();
			Launch.esperar();
		}
		assertEquals(Arrays.asList("Film.jpg", "Film.mp4", "Otra.mp4", "Serie"), listado(carpeta));
		assertEquals("otra", leer(new File(carpeta, "Otra.mp4")));
		new ThreadVideoRenombrar(celda("Serie"), "Temporada", main).execute();
		Launch.esperar();
		assertEquals("cap", leer(new File(carpeta, "Temporada/Cap1.mp4")));
		assertFalse(new File(carpeta, "Serie").exists());
	}

	@Test
	public void deleteAVideoWithItsCover() throws Exception {
		archivo("Film.mp4", "video");
		archivo("Film.jpg", "tapa");
		archivo("Otra.mp4", "otra");
		abrir(carpeta);
		mantener("Film", 1);
		assertEquals(Arrays.asList("Otra.mp4"), listado(carpeta));
		assertEquals(Arrays.asList("1|Otra|Otra"), Main.Peliculas);
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(carpeta + "/Film.mp4"));
	}

	@Test
	public void deleteAFolderWithWhatItHolds() throws Exception {
		new File(carpeta, "Vacia").mkdir();
		archivo("Llena/Temporada/Cap1.mp4", "cap");
		archivo("Llena/folder.jpg", "tapa");
		archivo("Otra.mp4", "otra");
		abrir(carpeta);
		mantener("Vacia", 1);
		mantener("Llena", 1);
		assertEquals(Arrays.asList("Otra.mp4"), listado(carpeta));
		assertEquals(Arrays.asList("1|Otra|Otra"), Main.Peliculas);
	}

	@Test
	public void setACoverFromThePickedImage() throws Exception {
		archivo("Film.mp4", "video");
		File imagen = imagen(new File(temporal.getRoot(), "DCIM/foto.jpg"), 0xFF00FF00);
		abrir(carpeta);
		mantener("Film", 2);
		ShadowActivity.IntentForResult pedido = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pedido.intent.getAction());
		assertEquals("image/*", pedido.intent.getType());
		shadowOf(main).receiveResult(pedido.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(imagen)));
		Launch.esperar();
		assertArrayEquals(Files.readAllBytes(imagen.toPath()), Files.readAllBytes(new File(carpeta, "Film.jpg").toPath()));
		assertEquals("Videos\n  " + carpeta + "/Film.jpg [cover]\n", Launch.pantalla());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(carpeta + "/Film.jpg"));
	}

	@Test
	public void removeACover() throws Exception {
		archivo("Film.mp4", "video");
		archivo("Film.jpg", "tapa");
		abrir(carpeta);
		mantener("Film", 3);
		assertEquals(Arrays.asList("Film.mp4"), listado(carpeta));
		assertEquals("Videos\n  Film [caratulaarchivo]\n", Launch.pantalla());
	}
}
