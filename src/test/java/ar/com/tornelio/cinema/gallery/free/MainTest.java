package ar.com.tornelio.cinema.gallery.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** The volume list, browsing, the grid's cells and playing a video. */
public class MainTest extends ConMain {

	@Test
	public void startShowsLoadingThenTheVolumeList() {
		PausedExecutorService tareas = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tareas);
		Main otra = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals("/mnt/", Main.ruta);
		assertEquals(otra.getString(R.string.textoCargando), Main.texto.getText().toString());
		tareas.runAll();
		Launch.esperar();
		assertFalse(Main.loading);
		assertEquals(otra.getString(Main.Peliculas.isEmpty() ? R.string.textoCarpetaVacia : R.string.app_name),
			Main.texto.getText().toString());
	}

	@Test
	public void volumeRules() {
		new File(carpeta, "usb").mkdir();
		new File(carpeta, "usb2").mkdir();
		new File(carpeta, "extSdCard").mkdir();
		new File(carpeta, "Music").mkdir();
		Main.Peliculas.clear();
		Main.PeliculasRuta.clear();
		Main.Rutas.clear();
		ThreadBaseLeer.agregarCarpeta(carpeta.getPath());
		Main.Peliculas.add("0|/sdcard/|sdcard");
		Main.PeliculasRuta.add("0|/sdcard/|/sdcard/");
		Main.Peliculas.add("0|/mnt/sdcard|sdcard");
		Main.PeliculasRuta.add("0|/mnt/sdcard|/mnt/sdcard/");
		ThreadBaseLeer.sacarUnidadesRepetidas();
		assertEquals(4, Main.Peliculas.size());
		assertEquals("/sdcard/", Main.getPeliculaRuta(3));
		assertTrue(Main.Rutas.containsAll(Arrays.asList(carpeta + "/usb/", carpeta + "/usb2/", carpeta + "/extSdCard/")));
		assertEquals(3, Main.Rutas.size());
		// The volume view sorts names and paths apart; each name must stay beside its own path.
		Main.PeliculasRutaCaratula.clear();
		ThreadBaseLeer.getDir("/mnt/");
		for (int i = 0; i < Main.Peliculas.size(); i++) {
			assertTrue(Main.getPeliculaRuta(i).endsWith("/" + Main.getPeliculaNombre(i) + "/"));
		}
		assertTrue(ThreadBaseLeer.verSiEsMnt("/mnt/"));
		assertFalse(ThreadBaseLeer.verSiEsMnt("/mnt/usb0/"));
	}

	@Test
	public void browseAFolderAndGoBack() throws Exception {
		archivo("Series/Temporada/a.mp4", "v");
		archivo("Series/b.MKV", "v");
		archivo("Series/A.avi", "v");
		archivo("Series/.oculto.mp4", "v");
		archivo("Series/nota.txt", "t");
		new File(carpeta, "Series/.oculta").mkdir();
		Main.Rutas.add(carpeta + "/");
		abrir(carpeta);
		tocar("Series");
		assertEquals("Series", Main.texto.getText().toString());
		assertEquals(Arrays.asList("0|Temporada|Temporada", "1|A|A", "1|b|b"), Main.Peliculas);
		assertEquals(Arrays.asList(carpeta + "/Series/Temporada/folder.jpg", carpeta + "/Series/A.jpg",
			carpeta + "/Series/b.jpg"), Main.PeliculasRutaCaratula);
		main.onBackPressed();
		Launch.esperar();
		assertEquals(carpeta + "/", Main.ruta);
		main.onBackPressed();
		Launch.esperar();
		assertEquals("/mnt/", Main.ruta);
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void cellsShowCoversOrLabelledPlaceholders() throws Exception {
		imagen(new File(carpeta, "Series/folder.jpg"), 0xFF0000FF);
		archivo("Film.mp4", "v");
		try (FileOutputStream foto = new FileOutputStream(new File(carpeta, "Film.jpg"))) {
			Bitmap.createBitmap(1350, 2025, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, foto);
		}
		archivo("Otra.mov", "v");
		abrir(carpeta);
		assertEquals("Videos\n  " + carpeta + "/Series/folder.jpg [cover]\n  " + carpeta + "/Film.jpg [cover]\n"
			+ "  Otra [caratulaarchivo]\n", Launch.pantalla());
		// A photo is decoded at a ninth of its size before it is fitted to the cell.
		ImageView tapa = Main.gridView.getAdapter().getView(1, null, Main.gridView).findViewById(R.id.grid_item_image);
		assertEquals(150, shadowOf(((BitmapDrawable) tapa.getDrawable()).getBitmap()).getCreatedFromBitmap().getWidth());
		Main.seleccion = 1;
		assertEquals(0xFFFFFFFF, fondo(Main.gridView.getAdapter().getView(1, null, Main.gridView)));
		assertEquals(0xFF000000, fondo(Main.gridView.getAdapter().getView(2, null, Main.gridView)));
	}

	@Test
	public void placeholderRules() {
		Main.PeliculasRutaCaratula.clear();
		Main.PeliculasRutaCaratula.addAll(Arrays.asList("/noexiste-usb9/folder.jpg", "/storage/sdcard9/folder.jpg",
			"/mnt/usb-sd/folder.jpg", "/noexiste/sd/Films/folder.jpg", "/noexiste/Film.jpg"));
		Main.PeliculasRuta.clear();
		Main.PeliculasRuta.addAll(Arrays.asList("0|/noexiste-usb9/", "0|/storage/sdcard9/", "0|/mnt/usb-sd/",
			"0|Films|/noexiste/sd/Films/", "1|Film|/noexiste/Film.mp4"));
		Main.gridView.setAdapter(new ImageAdapter(main, Main.PeliculasRutaCaratula, Main.PeliculasRuta));
		assertTrue(Launch.pantalla().endsWith("\n  noexiste-usb9 [caratulausb]\n  sdcard9 [caratulasd]\n"
			+ "  usb-sd [caratulausb]\n  Films [caratulacarpeta]\n  Film [caratulaarchivo]\n"));
	}

	@Test
	public void tapOnAVideoHandsItToAViewer() throws Exception {
		File video = archivo("Film.mp4", "v");
		abrir(carpeta);
		tocar("Film");
		Intent visor = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, visor.getAction());
		assertEquals("video/*", visor.getType());
		assertEquals(Uri.fromFile(video), visor.getData());
	}

	private static int fondo(View celda) {
		return ((ColorDrawable) celda.getBackground()).getColor();
	}
}
