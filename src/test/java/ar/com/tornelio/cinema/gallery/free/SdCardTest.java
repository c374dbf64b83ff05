package ar.com.tornelio.cinema.gallery.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.Menu;

import com.android.externalstorage.ExternalStorageProvider;
import com.android.externalstorage.ShadowDocumentsProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The SD card's document tree, kept in treeUri.cfg and used by the four tasks. */
@Config(shadows = ShadowDocumentsProvider.class)
public class SdCardTest extends ConMain {

	/** The card's folder as the stand-in provider serves it; its file path /storage/SD01 doesn't exist here. */
	private File tarjeta() throws Exception {
		ProviderInfo info = new ProviderInfo();
		info.authority = ExternalStorageProvider.AUTHORITY;
		info.exported = true;
		info.grantUriPermissions = true;
		info.readPermission = Manifest.permission.MANAGE_DOCUMENTS;
		info.writePermission = Manifest.permission.MANAGE_DOCUMENTS;
		File tarjeta = temporal.newFolder("SD01");
		Robolectric.buildContentProvider(ExternalStorageProvider.class).create(info).get().addVolume("SD01", tarjeta);
		return tarjeta;
	}

	/** The card's whole tree, kept as the menu keeps it. */
	private void guardarArbol() {
		ThreadBaseLeer.escribirArchivo("treeUri.cfg",
			Uri.encode(DocumentsContract.buildTreeDocumentUri(ExternalStorageProvider.AUTHORITY, "SD01:").toString()));
	}

	/** Main's lists as ThreadBaseLeer writes them for /storage/SD01/Films/; a name ending in "/" is a folder. */
	private static void listar(String... nombres) {
		Main.Peliculas.clear();
		Main.PeliculasRuta.clear();
		for (String nombre : nombres) {
			boolean esCarpeta = nombre.endsWith("/");
			String clave = nombre.replace("/", "");
			String tipo = esCarpeta ? "0|" : "1|";
			Main.Peliculas.add(tipo + clave + "|" + clave);
			Main.PeliculasRuta.add(tipo + clave + "|/storage/SD01/Films/" + (esCarpeta ? nombre : nombre + ".mp4"));
		}
		Main.PeliculasRutaCaratula.clear();
		ThreadBaseLeer.agregartodo();
		Main.ruta = "/storage/SD01/Films/";
	}

	@Test
	public void pickedTreeIsKeptAndTheTasksActThroughIt() throws Exception {
		File tarjeta = tarjeta();
		File tapa = archivo(tarjeta, "Films/Film.jpg", "tapa");
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertEquals(main.getString(R.string.textoAccesoSd), menu.getItem(0).getTitle().toString());
		main.onOptionsItemSelected(menu.getItem(0));
		ShadowActivity.IntentForResult pedido = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pedido.intent.getAction());
		Uri arbol = DocumentsContract.buildTreeDocumentUri(ExternalStorageProvider.AUTHORITY, "SD01:");
		shadowOf(main).receiveResult(pedido.intent, Activity.RESULT_OK, new Intent().setData(arbol));
		assertEquals(arbol.toString(), Uri.decode(ThreadBaseLeer.leerArchivo("treeUri.cfg")));
		listar("Film");
		mantener("Film", 3);
		assertFalse(tapa.exists());
	}

	@Test
	public void treeStepOfEachTask() throws Exception {
		File tarjeta = tarjeta();
		File films = new File(tarjeta, "Films");
		for (String nombre : new String[] {"a.mp4", "a.jpg", "b.mp4", "b.jpg", "c.mp4", "c.jpg", "d.mp4"}) {
			archivo(films, nombre, nombre);
		}
		File imagen = imagen(new File(temporal.getRoot(), "foto.jpg"), 0xFF00FF00);
		guardarArbol();
		listar("a", "b", "c", "d");
		new ThreadCaratulaEliminar(0, main).execute();
		listar("a", "b", "c", "d");
		new ThreadVideoEliminar(1, main).execute();
		listar("a", "b", "c", "d");
		new ThreadVideoRenombrar(2, "", main).execute();
		listar("a", "b", "c", "d");
		new ThreadVideoRenombrar(2, "e", main).execute();
		listar("a", "b", "c", "d");
		new ThreadCaratulaAgregar(imagen.getPath(), Main.getPeliculaRutaCaratula(3), main).execute();
		Launch.esperar();
		assertEquals(Arrays.asList("a.mp4", "d.jpg", "d.mp4", "e.jpg", "e.mp4"), listado(films));
		assertEquals("c.mp4", leer(new File(films, "e.mp4")));
		assertArrayEquals(Files.readAllBytes(imagen.toPath()), Files.readAllBytes(new File(films, "d.jpg").toPath()));
	}

	@Test
	public void treeStepOfAFolder() throws Exception {
		File films = new File(tarjeta(), "Films");
		for (String nombre : new String[] {"folder.jpg", "Serie/folder.jpg", "Serie/a.mp4"}) {
			archivo(films, nombre, nombre);
		}
		guardarArbol();
		listar("Serie/");
		new ThreadVideoRenombrar(0, "Temporada", main).execute();
		Launch.esperar();
		assertEquals(Arrays.asList("Temporada", "folder.jpg"), listado(films));
		assertEquals(Arrays.asList("a.mp4", "folder.jpg"), listado(new File(films, "Temporada")));
		listar("Temporada/");
		new ThreadVideoEliminar(0, main).execute();
		Launch.esperar();
		assertEquals(Arrays.asList("folder.jpg"), listado(films));
	}

	@Test
	public void treePaths() {
		assertEquals(Environment.getExternalStorageDirectory().getPath() + "/Movies", ruta("primary:Movies"));
		assertEquals("/storage/ABCD-1234/Films/Saga", ruta("ABCD-1234:Films/Saga"));
		assertEquals("/storage/ABCD-1234", ruta("ABCD-1234:"));
	}

	private String ruta(String documento) {
		return FileUtil.getFullPathFromTreeUri(DocumentsContract.buildTreeDocumentUri(ExternalStorageProvider.AUTHORITY, documento), main);
	}
}
