/*
 * Copies a chosen image file to a movie's cover path behind a modal progress dialog, then
 * refreshes the gallery. doInBackground first deletes the old cover and copies with plain file
 * streams. On Lollipop and later it also writes the same bytes through the document tree whose URI
 * was saved in the private file "treeUri.cfg". Finally it asks the media scanner to index the
 * destination. Each step catches its own exceptions, so a failed step does not stop the later
 * ones, and onPostExecute then dismisses the dialog and calls Main.cambiarrutayreiniciar with the
 * current folder.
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class ThreadCaratulaAgregar extends AsyncTask<String, Void, Bitmap> {
    
    ProgressDialog myDialog; 
    Activity actividad;
    /**
     * Path of the image file to copy.
     */
    String origenOrig;
    /**
     * Full path the cover is written to.
     */
    String destinoOrig;
    
    public ThreadCaratulaAgregar(String caratulafile, String ruta, Activity activity) {
        this.origenOrig = caratulafile;
        this.destinoOrig = ruta;
        this.actividad = activity;
    }
    
    @Override
    protected void onPreExecute() {
       super.onPreExecute();
        
       myDialog = new ProgressDialog(actividad);
       myDialog.setMessage(actividad.getResources().getString(R.string.textoPorFavorEspere));
       // The user cannot dismiss the dialog, so it stays up until onPostExecute.
       myDialog.setCancelable(false);
       myDialog.show();

    }
    
    @SuppressWarnings("deprecation")
    @Override
    public void onPostExecute(Bitmap result) {
        
       myDialog.dismiss();
       // Runs after all the copy steps, whether or not any of them failed.
       Main.cambiarrutayreiniciar(Main.ruta);
       
    }
    
    @Override
    public Bitmap doInBackground(String... urls) {
       
        //SI EXISTE ELIMINA EL ARCHIVO PARA PODER CREARLO
        try {
            File archivoDestino = new File(destinoOrig);
            // The old file is deleted first so the copy replaces it rather than mixing with it,
            // and only when the image can be read, so a failed copy keeps the old cover.
            if (new File(origenOrig).canRead()) {
                archivoDestino.delete();
            }
        }
        catch (Exception e) {
        }

        //COPIA EL ARCHIVO EN EL DESTINO
        try {
            File inputFile = new File(origenOrig);
            File outputFile = new File(destinoOrig);
            InputStream in = new FileInputStream(inputFile);
            // FileOutputStream creates the destination or truncates it.
            OutputStream out = new FileOutputStream(outputFile);

            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at the end of the stream, which ends the loop; each pass writes only
            // the bytes read.
            while ((len = in.read(buf)) > 0){
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        }
        catch (Exception e) {
        }

        //LEE EL ARCHIVO CON EL TREE URI GUARDADO DE ANTES
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            
        	try {

            File inputFile = new File(origenOrig);
            
            // Without a saved tree URI, or an image to read, the second copy is skipped entirely.
            String uriSaved = leerArchivo("treeUri.cfg");
            if (uriSaved != null && inputFile.canRead()) {
                // The saved text is URI-encoded, so it is decoded before parsing.
                uriSaved = Uri.decode(uriSaved);
                Uri treeUri = Uri.parse(uriSaved);
                DocumentFile baseDir = DocumentFile.fromTreeUri(actividad, treeUri);
                
                // The tree's filesystem path shows which destinations lie inside it; destinations
                // elsewhere skip this copy.
                String path = FileUtil.getFullPathFromTreeUri(treeUri, actividad);

                if (destinoOrig.startsWith(path)) {
                    // Splits the path relative to the tree. With tree "/storage/usb1" and
                    // destination "/storage/usb1/Movies/Film.jpg", destinoFinal is
                    // "/Movies/Film.jpg", its folder part is "/Movies/", trimmed to "Movies/", and
                    // the file name is "Film.jpg".
                    String destinoFinal = destinoOrig.substring(destinoOrig.indexOf(path) + path.length(), destinoOrig.length());
                    
                    String destinoFinalCarpeta = destinoFinal.substring(0, destinoFinal.lastIndexOf("/") + 1);
                    if (destinoFinalCarpeta == "/") {
                        destinoFinalCarpeta = null;
                    }
                    else {
                        //BORRA LA BARRA AL PRINCIPIO
                        if (destinoFinalCarpeta.startsWith("/")) {
                            if (destinoFinalCarpeta.length() > 2) {
                                destinoFinalCarpeta = destinoFinalCarpeta.substring(1, destinoFinalCarpeta.length());
                            }
                        }
                    }
                    destinoFinal = destinoFinal.substring(destinoFinal.lastIndexOf("/") + 1, destinoFinal.length());
                    if (destinoFinalCarpeta != null) {
                        String[] Carpetas = destinoFinalCarpeta.split("/");
                        for (int v = 0; v < Carpetas.length; v++) {
                            // Walks down one folder per path segment. A missing folder leaves
                            // baseDir null, and the outer catch skips the rest.
                            baseDir = baseDir.findFile(Carpetas[v]);
                        }
                    }
                    
                    //ELIMINA EL ARCHIVO PARA PODER CREARLO
                    try {
                        //SI EXISTE EL ARCHIVO ELIMINA EL ARCHIVO
                        DocumentFile tempFile = baseDir.findFile(destinoFinal);
                        // findFile returns null when no such file exists; the exception that
                        // follows is caught here, so the file is still created.
                        if (tempFile.exists()) {
                            tempFile.delete();
                        }
                    }
                    catch (Exception e) {

                    }

                    //CREA EL ARCHIVO
                    DocumentFile file = baseDir.createFile("image/jpg", destinoFinal);

                    // createFile is given the bare file name; the bytes are then copied into the
                    // new document through the content resolver.
                    InputStream in = new FileInputStream(inputFile);
                    OutputStream out = actividad.getContentResolver().openOutputStream(file.getUri());
                    
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0){
                        out.write(buf, 0, len);
                    }
                    in.close();
                    out.close();
                }
            }

            }
            catch (Exception e) {
            }

        }
       
        try {
            // Asks the media scanner to index the destination path; the completion callback does
            // nothing.
            MediaScannerConnection.scanFile(actividad, new String[] {new File(destinoOrig).toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                }
            });
        }
        catch (Exception e) { 
        }
        
        return null;
        
    }
    
   
    /**
     * Returns the first line of the named private file using this task's Activity, or null when it
     * cannot be opened or read.
     */
    private String leerArchivo(String archivo) {
        String s = null;
 
        try {
            FileInputStream in = actividad.openFileInput(archivo);
            InputStreamReader isr = new InputStreamReader(in);
            BufferedReader buf = new BufferedReader(isr);
            s = buf.readLine();
            buf.close();
        } 
        catch (IOException e) {
        }
        return s;
    }
    
}
