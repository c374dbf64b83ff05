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

/**
 * Copies a chosen image to a cover path. On Lollipop and later it copies again through the
 * document tree saved in treeUri.cfg. The listing is then reloaded.
 */
public class ThreadCaratulaAgregar extends AsyncTask<String, Void, Bitmap> {
    
    ProgressDialog myDialog; 
    Activity actividad;
    String origenOrig;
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
       // The dialog cannot be cancelled, which blocks the user until onPostExecute dismisses it.
       myDialog.setCancelable(false);
       myDialog.show();

    }
    
    @SuppressWarnings("deprecation")
    @Override
    public void onPostExecute(Bitmap result) {
        
       myDialog.dismiss();
       // Reloads the current folder so the new cover is decoded into the grid.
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
            OutputStream out = new FileOutputStream(outputFile);

            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream. A return of 0 would also stop this loop.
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
            
            Uri uri;
            // Without a saved tree URI, or an image to read, the second copy is skipped entirely.
            String MyUri = leerArchivo("treeUri.cfg");
            if (MyUri != null && inputFile.canRead()) {
                MyUri = Uri.decode(MyUri);
                uri = Uri.parse(MyUri);
                DocumentFile mDocumentFile = DocumentFile.fromTreeUri(actividad, uri);
                
                String rutarr = FileUtil.getFullPathFromTreeUri(uri, actividad);

                // Maps the destination into the tree. With root "/storage/card" and destination
                // "/storage/card/Movies/Film.jpg", the remainder "/Movies/Film.jpg" gives folder
                // "Movies/" and file name "Film.jpg".
                if (destinoOrig.startsWith(rutarr)) {
                    String destinoOrig2 = destinoOrig.substring(destinoOrig.indexOf(rutarr) + rutarr.length(), destinoOrig.length());
                    
                    String destinoFinalCarpeta = destinoOrig2.substring(0, destinoOrig2.lastIndexOf("/") + 1);
                    if (destinoFinalCarpeta == "/") {
                        destinoFinalCarpeta = null;
                    }
                    else {
                        //BORRA LA BARRA AL PRINCIPIO
                        if (destinoFinalCarpeta.startsWith("/")) {
                            // The leading slash is removed only when more than two characters
                            // remain.
                            if (destinoFinalCarpeta.length() > 2) {
                                destinoFinalCarpeta = destinoFinalCarpeta.substring(1, destinoFinalCarpeta.length());
                            }
                        }
                    }
                    destinoOrig2 = destinoOrig2.substring(destinoOrig2.lastIndexOf("/") + 1, destinoOrig2.length());
                    if (destinoFinalCarpeta != null) {
                        String[] Carpetas = destinoFinalCarpeta.split("/");
                        for (int v = 0; v < Carpetas.length; v++) {
                            // Walks down one folder level for each segment. A missing segment
                            // makes the next step throw, which skips this copy.
                            mDocumentFile = mDocumentFile.findFile(Carpetas[v]);
                        }
                    }
                    
                    //ELIMINA EL ARCHIVO PARA PODER CREARLO
                    try {
                        //SI EXISTE EL ARCHIVO ELIMINA EL ARCHIVO
                        DocumentFile notebookFile = mDocumentFile.findFile(destinoOrig2);
                        if (notebookFile.exists()) {
                            notebookFile.delete();
                        }
                    }
                    catch (Exception e) {

                    }

                    //CREA EL ARCHIVO
                    DocumentFile file = mDocumentFile.createFile("image/jpg", destinoOrig2);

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
            // Asks the media scanner to index the new file. The completion callback does nothing.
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
     * Same reader as ThreadBaseLeer.leerArchivo, but it uses this task's activity.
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
