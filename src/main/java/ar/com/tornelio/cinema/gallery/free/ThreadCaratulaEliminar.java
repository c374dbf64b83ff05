/*
 * Deletes the cover image of one entry, chosen by indice, off the UI thread while a progress
 * dialog that cannot be cancelled is shown. doInBackground first deletes the file through
 * java.io.File. On Android 5.0 and later it then deletes it again through the document tree whose
 * URI was saved in treeUri.cfg, walking that tree down from its root. Last, it asks the media
 * scanner to rescan the path, and onPostExecute closes the dialog and passes Main.ruta to
 * Main.cambiarrutayreiniciar.
 */
package ar.com.tornelio.cinema.gallery.free;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.provider.DocumentFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

@SuppressWarnings({"deprecation","unused"})
public class ThreadCaratulaEliminar extends AsyncTask<String, Void, Bitmap> {

	// indice picks the entry in each Main.getPeliculaRutaCaratula call; actividad is the Context
	// for the dialog, openFileInput, DocumentFile.fromTreeUri and the scanner.
	int indice;
	Activity actividad;

	public ThreadCaratulaEliminar(int indice, Activity actividad) {
		this.indice = indice;
		this.actividad = actividad;
	}
	
	ProgressDialog myDialog;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		myDialog = new ProgressDialog(actividad);
		myDialog.setMessage(actividad.getResources().getString(R.string.textoPorFavorEspere)); 
		myDialog.setCancelable(false);
		myDialog.show();
	}
	
	@Override
	public void onPostExecute(Bitmap result) {
		myDialog.dismiss();
        Main.cambiarrutayreiniciar(Main.ruta);
	}

	@Override
	public Bitmap doInBackground(String... urls) {	
		// Any failure is swallowed and the boolean from delete is ignored, so the tree pass still
		// runs.
		try {
			File file = new File(Main.getPeliculaRutaCaratula(indice));
			file.delete();
		} catch (Exception exception) {
		}
		
        // Lee la URI del arbol de documentos guardada.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
		        String uriSaved = leerArchivo("treeUri.cfg");
		        if (uriSaved != null) {
		        	String uriDecodificada = Uri.decode(uriSaved);
		        	Uri treeUri = Uri.parse(uriDecodificada);

					DocumentFile baseDir = DocumentFile.fromTreeUri(actividad, treeUri);

					String path = FileUtil.getFullPathFromTreeUri(treeUri, actividad);
					// Only a cover under the tree's own full path is handled. Example: with path
					// "/sd/root" and cover "/sd/root/Movies/Action/film.jpg", destinoFinal is
					// "/Movies/Action/film.jpg", the folder becomes "Movies/Action/" once the
					// leading slash is cut, and the file is "film.jpg".
					if (Main.getPeliculaRutaCaratula(indice).startsWith(path)) {
						String destinoFinal = Main.getPeliculaRutaCaratula(indice).substring(Main.getPeliculaRutaCaratula(indice).indexOf(path) + path.length(), Main.getPeliculaRutaCaratula(indice).length());
						String destinoFinalCarpeta = destinoFinal.substring(0, destinoFinal.lastIndexOf("/") +1);
						if (destinoFinalCarpeta == "/") {
							destinoFinalCarpeta = null;
						} else if (destinoFinalCarpeta.startsWith("/") && destinoFinalCarpeta.length() > 2) {
							destinoFinalCarpeta = destinoFinalCarpeta.substring(1, destinoFinalCarpeta.length());
						}
						String destinoFinalArchivo = destinoFinal.substring(destinoFinal.lastIndexOf("/") +1, destinoFinal.length());

						if (destinoFinalCarpeta != null) {
							// split drops the trailing empty piece, so "Movies/Action/" walks
							// Movies, then Action, each findFile going one level down from the
							// tree root.
							String[] folders = destinoFinalCarpeta.split("/");
							for (int i = 0; i < folders.length; i++) {
								baseDir = baseDir.findFile(folders[i]);
							}
						}

						DocumentFile tempFile = baseDir.findFile(destinoFinalArchivo);

						// Si existe:
						if (tempFile.exists()) {
							// Borra el archivo.
							tempFile.delete();
						}
					}
		        }
			} catch (Exception e) {

			}
        }

        try {
       	    MediaScannerConnection.scanFile(actividad,
            new String[] { new File(Main.getPeliculaRutaCaratula(indice)).toString() }, null,
            new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                }
            });
        } catch (Exception e) {}
		return null;
	}

	// Returns the first line of a file in the app's private storage, or null when the file is
	// empty or cannot be opened.
	public String leerArchivo(String nombrearchivo)
	{
		try
		{
			FileInputStream fis = actividad.openFileInput(nombrearchivo);
			InputStreamReader in = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(in);

			String linea = br.readLine();

			br.close();
			return linea;
		}
		catch (IOException e)
		{
			return null;
		}
	}
}
