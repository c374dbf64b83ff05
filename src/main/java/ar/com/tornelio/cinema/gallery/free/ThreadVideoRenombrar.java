/*
 * Renames one entry, chosen by indice, to nuevoNombre off the UI thread behind a progress dialog
 * that cannot be cancelled. doInBackground checks the name, then renames through java.io.File
 * inside Main.ruta: a folder entry on its own, or a file entry together with its .jpg cover. Only
 * when the name was accepted does it, on Android 5.0 and later, repeat the rename through the
 * document tree saved in treeUri.cfg. It then rescans the old and new paths, and onPostExecute
 * closes the dialog and passes Main.ruta to Main.cambiarrutayreiniciar.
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
public class ThreadVideoRenombrar extends AsyncTask<String, Void, Bitmap> {

	int indice;
	// The bare new name: the code adds the file's extension and the cover's ".jpg" itself.
	String nuevoNombre;
	Activity actividad;

	public ThreadVideoRenombrar(int indice, String nuevoNombre, Activity actividad) {
		this.indice = indice;
		this.nuevoNombre = nuevoNombre;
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
		File origenVideo = null;
		File origenCaratula = null;
		File destinoVideo = null;
		File destinoCaratula = null;
		// Set only when the name passes the checks below; the tree step runs only then.
		boolean nombreValido = false;
		
		// A name containing any of these twelve characters is refused at once: nombreValido stays
		// false, no File is built, and only the scans below are attempted.
		if (!(nuevoNombre.contains("|") ||
			 nuevoNombre.contains("\"") ||
			 nuevoNombre.contains("?") ||
			 nuevoNombre.contains("*") ||
			 nuevoNombre.contains("<") ||
			 nuevoNombre.contains(":") ||
			 nuevoNombre.contains(">") ||
			 nuevoNombre.contains("+") ||
			 nuevoNombre.contains("[") ||
			 nuevoNombre.contains("]") ||
			 nuevoNombre.contains("/") ||
			 nuevoNombre.contains("'")))
        {
            // A path ending in "/" marks a folder entry, which is renamed within Main.ruta and has
            // no cover to move.
            if (Main.getPeliculaRuta(indice).endsWith("/"))
            {
            	origenVideo = new File(Main.getPeliculaRuta(indice));
                destinoVideo = new File(Main.ruta, nuevoNombre);
                
                // An empty name or an existing target leaves nombreValido false and renames
                // nothing.
                if (nuevoNombre.equals("") || destinoVideo.exists())
                {
                    
                } else {
                	// This is set before the rename, so the tree step runs even when renameTo
                	// returns false.
                	nombreValido = true;
                	try {
	                	// Renombra la carpeta.
	                	origenVideo.renameTo(destinoVideo);
                	} catch (Exception exception) {}
                }
            }
            else
            {
                String PeliculaOriginal = Main.getPeliculaRuta(indice);
                // The extension is the last four characters, dot included. Example:
                // "/sd/root/Heat.mkv" gives ".mkv", so origenVideo is Main.ruta plus the entry's
                // name plus ".mkv".
                int posicionPunto = PeliculaOriginal.length() - 4;
                String Extension = PeliculaOriginal.substring(posicionPunto, posicionPunto + 4);
                
                origenVideo = new File(Main.ruta, Main.getPeliculaNombre(indice).concat(Extension));
                destinoVideo = new File(Main.ruta, nuevoNombre.concat(Extension));
                
                origenCaratula = new File(Main.ruta, Main.getPeliculaNombre(indice).concat(".jpg"));
                destinoCaratula = new File(Main.ruta, nuevoNombre.concat(".jpg"));
                
                // The rename is refused when either target already exists, which keeps the video
                // and cover names paired.
                if (nuevoNombre.equals("") || destinoVideo.exists() || destinoCaratula.exists())
                {
                    
                } else {
                	nombreValido = true;
                	try {
	                    // Renombra el archivo de video.
	                	origenVideo.renameTo(destinoVideo);
	
	                    // Renombra el archivo jpg.
	                    origenCaratula.renameTo(destinoCaratula);
                	} catch (Exception exception) {}
                }
            }
        }

        // Lee la URI del arbol de documentos guardada.
		if (nombreValido && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			try {
		        String uriSaved = leerArchivo("treeUri.cfg");
		        if (uriSaved != null) {
		        	String uriDecodificada = Uri.decode(uriSaved);
		        	Uri treeUri = Uri.parse(uriDecodificada);

					DocumentFile baseDir = DocumentFile.fromTreeUri(actividad, treeUri);

					String path = FileUtil.getFullPathFromTreeUri(treeUri, actividad);

					// Example: with tree "/sd/root" and video "/sd/root/Movies/Heat.mkv",
					// destinoFinal is "/Movies/Heat.mkv", the folder is "Movies/" and the name is
					// "Heat.mkv". A cover ending in "Heat.jpg" is looked up by that last segment
					// in the same folder.
					if (Main.getPeliculaRutaCaratula(indice).startsWith(path)) {
						String destinoFinal = Main.getPeliculaRuta(indice).substring(Main.getPeliculaRuta(indice).indexOf(path) + path.length(), Main.getPeliculaRuta(indice).length());
						String destinoFinalCaratula = Main.getPeliculaRutaCaratula(indice).substring(Main.getPeliculaRutaCaratula(indice).indexOf(path) + path.length(), Main.getPeliculaRutaCaratula(indice).length());
						// A folder is renamed by its own name, with no extension, and keeps its
						// "folder.jpg".
						boolean esCarpeta = destinoFinal.endsWith("/");
						if (esCarpeta) {
							destinoFinal = destinoFinal.substring(0, destinoFinal.length() - 1);
						}

						String destinoFinalCarpeta = destinoFinal.substring(0, destinoFinal.lastIndexOf("/") +1);
						if (destinoFinalCarpeta == "/") {
							destinoFinalCarpeta = null;
						} else if (destinoFinalCarpeta.startsWith("/") && destinoFinalCarpeta.length() > 2) {
							destinoFinalCarpeta = destinoFinalCarpeta.substring(1, destinoFinalCarpeta.length());
						}

						String destinoFinalArchivo = destinoFinal.substring(destinoFinal.lastIndexOf("/") +1, destinoFinal.length());
						String destinoFinalArchivoCaratula = destinoFinalCaratula.substring(destinoFinalCaratula.lastIndexOf("/") +1, destinoFinalCaratula.length());

						// The walk starts at the tree root and steps through each folder name in
						// turn, so baseDir ends at the entry's parent.
						if (destinoFinalCarpeta != null) {
							String[] folders = destinoFinalCarpeta.split("/");
							for (int i = 0; i < folders.length; i++) {
								baseDir = baseDir.findFile(folders[i]);
							}
						}

						try {
							DocumentFile tempFile = baseDir.findFile(destinoFinalArchivo);

							// Si existe:
							if (tempFile.exists()) {
								// The extension is taken again from the tree-side name. With
								// nuevoNombre "Ronin", "Heat.mkv" becomes "Ronin.mkv"; a folder
								// gets the bare name because Extension is empty.
								int posicionPunto = destinoFinalArchivo.length() - 4;
								String Extension = esCarpeta ? "" : destinoFinalArchivo.substring(posicionPunto, posicionPunto + 4);

								tempFile.renameTo(nuevoNombre + Extension);
							}
						} catch (Exception exception) {}

						try {
							// The cover becomes nuevoNombre plus ".jpg", for example "Heat.jpg" to
							// "Ronin.jpg". A folder's cover is left untouched.
							DocumentFile tempCaratula = baseDir.findFile(destinoFinalArchivoCaratula);

							// Si existe:
							if (!esCarpeta && tempCaratula.exists()) {
								tempCaratula.renameTo(nuevoNombre + ".jpg");
							}
						} catch (Exception exception) {}


					}
		        }
			} catch (Exception e) {

			}
        }
		
        // The old and new paths of both video and cover are passed to the scanner. In the folder
        // case, or when the name was refused, some of these Files are still null. Each scan has
        // its own try block, so one failure does not stop the others.
        try {
       	    MediaScannerConnection.scanFile(actividad,
            new String[] { origenVideo.toString() }, null,
            new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
					
                }
            });
        } catch (Exception e) {}
		
        try {
       	    MediaScannerConnection.scanFile(actividad,
            new String[] { origenCaratula.toString() }, null,
            new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
					
                }
            });
        } catch (Exception e) {}
		
        try {
       	    MediaScannerConnection.scanFile(actividad,
            new String[] { destinoVideo.toString() }, null,
            new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
					
                }
            });
        } catch (Exception e) {}
		
        try {
       	    MediaScannerConnection.scanFile(actividad,
            new String[] { destinoCaratula.toString() }, null,
            new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
					
                }
            });
        } catch (Exception e) {}
		
		return null;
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
