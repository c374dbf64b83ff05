/*
 * Deletes one entry, chosen by indice, together with its cover image, off the UI thread behind a
 * progress dialog that cannot be cancelled. doInBackground deletes the video path through
 * java.io.File, recursively when it names a folder, then deletes the cover path. On Android 5.0
 * and later it repeats both deletes through the document tree saved in treeUri.cfg. Both paths are
 * then rescanned, and onPostExecute closes the dialog and passes Main.ruta to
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
public class ThreadVideoEliminar extends AsyncTask<String, Void, Bitmap> {

	// indice picks the entry in each Main.getPeliculaRuta and getPeliculaRutaCaratula call;
	// actividad is the Context for the dialog, openFileInput, the document tree and the scanner.
	int indice;
	Activity actividad;

	public ThreadVideoEliminar(int indice, Activity actividad) {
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
		// borrar is used in place of File.delete so that a folder entry loses its contents too;
		// errors are swallowed so the cover and tree steps still run.
		try {
			File file = new File(Main.getPeliculaRuta(indice));
			borrar(file);
		} catch (Exception exception) {}
		
		try {
			File file = new File(Main.getPeliculaRutaCaratula(indice));
			file.delete();
		} catch (Exception exception) {}

        // Lee la URI del arbol de documentos guardada.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
		        String uriSaved = leerArchivo("treeUri.cfg");
		        if (uriSaved != null) {
		        	String uriDecodificada = Uri.decode(uriSaved);
		        	Uri treeUri = Uri.parse(uriDecodificada);

					DocumentFile baseDir = DocumentFile.fromTreeUri(actividad, treeUri);

					String path = FileUtil.getFullPathFromTreeUri(treeUri, actividad);

					// The tree pass is gated on the cover path, but the walk below is built from
					// the video path.
					if (Main.getPeliculaRutaCaratula(indice).startsWith(path)) {
						String destinoFinal = Main.getPeliculaRuta(indice).substring(Main.getPeliculaRuta(indice).indexOf(path) + path.length(), Main.getPeliculaRuta(indice).length());
						String destinoFinalCaratula = Main.getPeliculaRutaCaratula(indice).substring(Main.getPeliculaRutaCaratula(indice).indexOf(path) + path.length(), Main.getPeliculaRutaCaratula(indice).length());
						// A folder is deleted by its own name, with its "folder.jpg" inside it.
						boolean esCarpeta = destinoFinal.endsWith("/");
						if (esCarpeta) {
							// Example: with tree "/sd/root", the video "/sd/root/Movies/Film/"
							// gives "/Movies/Film/", trimmed here to "/Movies/Film", so the folder
							// is "Movies/" and the name to delete is "Film".
							destinoFinal = destinoFinal.substring(0, destinoFinal.length() - 1);
						}

						String destinoFinalCarpeta = destinoFinal.substring(0, destinoFinal.lastIndexOf("/") +1);
						if (destinoFinalCarpeta == "/") {
							destinoFinalCarpeta = null;
						} else if (destinoFinalCarpeta.startsWith("/") && destinoFinalCarpeta.length() > 2) {
							destinoFinalCarpeta = destinoFinalCarpeta.substring(1, destinoFinalCarpeta.length());
						}

						String destinoFinalArchivo = destinoFinal.substring(destinoFinal.lastIndexOf("/") + 1, destinoFinal.length());
						// Only the cover's last segment is kept. It is looked up in the folder
						// reached from the video path, so it is found only when it sits beside the
						// video.
						String destinoFinalArchivoCaratula = destinoFinalCaratula.substring(destinoFinalCaratula.lastIndexOf("/") + 1, destinoFinalCaratula.length());

						if (destinoFinalCarpeta != null) {
							String[] folders = destinoFinalCarpeta.split("/");
							for (int i = 0; i < folders.length; i++) {
								baseDir = baseDir.findFile(folders[i]);
							}
						}

						// Separate try blocks mean the cover delete is still attempted when the
						// video lookup throws.
						try {
							DocumentFile tempFile = baseDir.findFile(destinoFinalArchivo);

							// Si existe:
							if (tempFile.exists()) {
								// Borra el archivo.
								tempFile.delete();
							}
						} catch (Exception e) {

						}

						try {
							DocumentFile tempCaratula = baseDir.findFile(destinoFinalArchivoCaratula);

							// Si existe:
							if (!esCarpeta && tempCaratula.exists()) {
								// Borra el archivo.
								tempCaratula.delete();
							}
						} catch (Exception e) {
						}
					}
		        }
			} catch (Exception e) {

			}
        }

        // Each scan has its own try block, so a failure in the first one does not skip the second.
        try {
       	    MediaScannerConnection.scanFile(actividad,
            new String[] { new File(Main.getPeliculaRuta(indice)).toString() }, null,
            new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
					
                }
            });
        } catch (Exception e) {}
		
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

	// A folder goes with everything it holds, as the document tree deletes it.
	static void borrar(File file) {
		// listFiles returns null for a plain file, which ends the recursion. Children go first
		// because File.delete returns false for a directory that is not empty.
		File[] hijos = file.listFiles();
		if (hijos != null) {
			for (int i = 0; i < hijos.length; i++) {
				borrar(hijos[i]);
			}
		}
		file.delete();
	}

	// Returns the first line of the named private file, or null when it is empty or cannot be
	// opened.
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
