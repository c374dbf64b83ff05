/*
 * Scans a folder on a worker thread and fills Main's shared lists that drive the movie grid.
 * onPreExecute flags loading and detaches the grid's adapter. doInBackground then clears the lists
 * and calls getDir on Main.ruta, and onPostExecute installs a new ImageAdapter over the refilled
 * lists and sets the title text. getDir lists the storage volumes when the path is a mount root
 * such as "/mnt/", and otherwise the subfolders and video files of the path. It stores them as
 * parallel type|key|value strings in Main.Peliculas and Main.PeliculasRuta, sorts them, and lets
 * agregartodo derive each cover path.
 */
package ar.com.tornelio.cinema.gallery.free;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class ThreadBaseLeer extends AsyncTask<String, Void, Bitmap> {
	
	/**
	 * Set by the constructor and read by the static helpers for resources and private file access,
	 * so a task must have been created before they run.
	 */
	public static Activity actividad;
	
	public ThreadBaseLeer(Activity activity) {
		ThreadBaseLeer.actividad = activity;
	}
	
	@Override
	protected void onPreExecute() {
	   super.onPreExecute();
	       
	   // Runs on the UI thread before the scan; Main.loading stays true until onPostExecute.
	   Main.loading = true;
       Main.texto.setText(actividad.getResources().getString(R.string.textoCargando));
	   
       try {
    	   // The grid is detached before doInBackground clears the shared lists, so it does not
    	   // draw from them while they change on the worker thread.
    	   Main.gridView.setAdapter(null);
       }
       catch (Exception e) {
       }
        
	}
	
	@SuppressWarnings("deprecation")
	@Override
    public void onPostExecute(Bitmap result) {
	    
	   Main.loading = false;
	   
	   try {
		   // A new adapter over the refilled lists replaces the one removed in onPreExecute.
		   Main.gridView.setAdapter(new ImageAdapter(actividad, Main.PeliculasRutaCaratula, Main.PeliculasRuta)); 
       }
       catch (Exception e) { 
       }
	   
	   try {
		   verprimernombre();
	   }
	   catch (Exception e) { 
	   }
	   
    }
	
	@Override
    public Bitmap doInBackground(String... urls) {
		
		try {
			// PeliculasRutaCaratula must be empty here because agregartodo only appends to it. The
			// selection is reset to -1 so no cell is framed after reloading.
			Main.Peliculas.clear();
            Main.PeliculasRuta.clear();
            Main.PeliculasRutaCaratula.clear();
            Main.seleccion = -1;
		    getDir(Main.ruta);
		}
		catch (Exception e) {
		}
		
		return null;
		
	}

	/**
	 * On an exception in either branch, both entry lists are emptied and agregartodo then adds no
	 * covers, so the grid shows nothing.
	 */
	public static void getDir(String dirPath) {

        // A mount root lists the storage volumes instead of its own contents.
        if (verSiEsMnt(dirPath)) {
            
            try {

                // Main.Rutas collects the root path, ending in "/", of each volume found below.
                Main.Rutas.clear();
                
                // Each candidate parent adds its children whose names contain SD or USB. A parent
                // that does not exist or cannot be read adds nothing.
                agregarCarpeta("/mnt/");
                agregarCarpeta("/removable/");
                agregarCarpeta("/storage/external_storage/sda1/");
                agregarCarpeta("/storage/external_storage/sdb1/");
                agregarCarpetaSdCard();
                agregarCarpetaStorage();
                
                // Removes the second "sdcard" entry when two were found, for example one from
                // /mnt/ and one from /sdcard.
                sacarUnidadesRepetidas();
                
                Collections.sort(Main.Peliculas, new Comparator<String>() {
                     public int compare(String object1, String object2) {
                         return object1.compareToIgnoreCase(object2);
                     }
                });
                Collections.sort(Main.PeliculasRuta, new Comparator<String>() {
                     public int compare(String object1, String object2) {
                         return object1.compareToIgnoreCase(object2);
                     }
                });
                
                agregartodo();
                
            }
            catch (Exception e) {
                
                Main.Peliculas.clear();
                Main.PeliculasRuta.clear();
                
                agregartodo();

            }
            
        }
        else {
            
            try {
            	
                // listFiles returns null when the path is not a readable directory. Sorting null
                // then throws, and the catch leaves the lists empty.
                File[] files = new File(dirPath).listFiles();
                
                Arrays.sort(files);
                
                for (int i = 0; i < files.length; i++) {
                    // Hidden and unreadable entries are skipped.
                    if (!files[i].isHidden() && files[i].canRead()) {
                        if (files[i].isDirectory()) {
                            String Pelicula = files[i].getName();
                            // Folder paths get a trailing "/", which agregartodo and the adapter
                            // rely on to build "folder.jpg" paths and to cut names.
                            String PeliculaRuta = files[i].getPath() + "/";
                            // Type 0 marks a folder. The name fills the second field in both
                            // lists, so only the third field differs between them.
                            Main.Peliculas.add("0|" + Pelicula + "|" + Pelicula);
                            Main.PeliculasRuta.add("0|" + Pelicula + "|" + PeliculaRuta);
                        }
                        else {
                            String Nombre = files[i].getName().toUpperCase();
                            // Only these six extensions, compared in upper case, count as videos.
                            if (Nombre.endsWith(".3GP") ||
                                Nombre.endsWith(".MP4") ||
                                Nombre.endsWith(".AVI") ||
                                Nombre.endsWith(".MOV") ||
                                Nombre.endsWith(".MKV") ||
                                Nombre.endsWith(".WMV")) {
                                // Cuts the dot and the three-letter extension, so "Film.mp4" gives
                                // "Film".
                                String Pelicula = files[i].getName().substring(0, files[i].getName().length() - 4);
                                Main.Peliculas.add("1|" + Pelicula + "|" + Pelicula);
                                Main.PeliculasRuta.add("1|" + Pelicula + "|" + files[i].getPath());
                            }
                        }
                    }
                }
                
                //ORDENA - INICIO
                Collections.sort(Main.Peliculas, new Comparator<String>() {
                    // Comparing whole strings while ignoring case puts every folder ("0|") before
                    // every video ("1|"), then orders by name. Both lists start each entry with
                    // the same type and name, so for names that differ ignoring case, index i
                    // still pairs the same item.
                    public int compare(String object1, String object2) {
                        return object1.compareToIgnoreCase(object2);
                    }
                });
                Collections.sort(Main.PeliculasRuta, new Comparator<String>() {
                    public int compare(String object1, String object2) {
                        return object1.compareToIgnoreCase(object2);
                    }
                });
                //ORDENA - FIN
                
                agregartodo();
            }
            catch (Exception e) {
                
                Main.Peliculas.clear();
                Main.PeliculasRuta.clear();

                agregartodo();

            }
            
        }
	    
	}
	
	/**
	 * Counts slashes. "/mnt/" has 2 and contains MNT, so it is a mount root, while "/mnt/usb1/"
	 * has 3 and "/mnt" has 1, so neither is.
	 */
	public static boolean verSiEsMnt(String dirPath) {
	    
	    //BUSCA SI HAY UN DIRECTORIO /MNT/ EN LA RUTA
	    
	    int counter = 0;
        for (int i = 0; i < dirPath.length(); i++) {
            if (dirPath.charAt(i) == '/') {
                counter++;
            }
        }
        if (counter == 2 && dirPath.toUpperCase().contains("MNT")) {
            return true;
        }
        else {
            return false;
        }
       
	}
	
	public static void agregarCarpeta(String carpeta) {
	    
	    File Ruta = new File(carpeta);
        if (Ruta.isDirectory() && Ruta.canRead() && Ruta.exists()) {
            String[] Nombres = Ruta.list();
            for (int x = 0; x < Nombres.length; x++) {
                // Matching ignores case. For parent "/mnt/" and child "usb1" this adds
                // "0|/mnt/usb1|usb1" and "0|/mnt/usb1|/mnt/usb1/", so the volume path is the sort
                // key.
                if (Nombres[x].toUpperCase().contains("SD") || Nombres[x].toUpperCase().contains("USB")) {
                    Main.Peliculas.add("0|" + Ruta.getAbsolutePath() + "/" + Nombres[x] + "|" + Nombres[x]);
                    Main.PeliculasRuta.add("0|" + Ruta.getAbsolutePath() + "/" + Nombres[x] + "|" + Ruta.getAbsolutePath() + "/" + Nombres[x] + "/");
                    Main.Rutas.add(Ruta.getAbsolutePath() + "/" + Nombres[x] + "/");
                }
            }
        }
        
	}
	
	/**
	 * Adds /sdcard as a single entry named "sdcard" whose key is "/sdcard/".
	 */
	public static void agregarCarpetaSdCard() {
	    
	    File Ruta = new File("/sdcard");
        if (Ruta.isDirectory() && Ruta.canRead() && Ruta.exists()) {
            Main.Peliculas.add("0|" + Ruta.getAbsolutePath() + "/|sdcard");
            Main.PeliculasRuta.add("0|" + Ruta.getAbsolutePath() + "/|" + Ruta.getAbsolutePath() + "/");
            Main.Rutas.add(Ruta.getAbsolutePath() + "/");
        }
	       
	}
	
	/**
	 * Adds each readable directory directly under /storage, in the same entry form as
	 * agregarCarpeta but without the SD or USB name test.
	 */
	public static void agregarCarpetaStorage() {
	    
	    File Ruta = new File("/storage");
        if (Ruta.isDirectory() && Ruta.canRead() && Ruta.exists()) { 
            String[] Nombres = Ruta.list();
            for (int x = 0; x < Nombres.length; x++) {
                
                //VERIFICA SI ES UN DIRECTORIO POSIBLE AGREGABLE
                File Destino = new File("/storage/" + Nombres[x]);
                if (Destino.isDirectory() && Destino.canRead() && Destino.exists()) {
                    // Names containing "emulated" are skipped. The sort key is the volume's path,
                    // the same in both lists.
                    if (!Nombres[x].toLowerCase().contains("emulated")) {
                        Main.Peliculas.add("0|" + Ruta.getAbsolutePath() + "/" + Nombres[x] + "|" + Nombres[x]);
                        Main.PeliculasRuta.add("0|" + Ruta.getAbsolutePath() + "/" + Nombres[x] + "|" + Ruta.getAbsolutePath() + "/" + Nombres[x] + "/");
                        Main.Rutas.add(Ruta.getAbsolutePath() + "/" + Nombres[x] + "/");
                    }
                }

            }
        }
            
	}
	
	public static void sacarUnidadesRepetidas() {
	    
	    //REVISA SI HAY CARPETAS REPETIDAS DURANTE EL BUSCAR EN LAS UNIDADES DE ALMACENAMIENTO
        int CounterSdCard = 0;
        int UbicacionSdCard = 0;
        String Valor = "SDCARD";
        for (int i = 0; i < Main.Peliculas.size(); i++) {
            // A name matches only when it equals "SDCARD" ignoring case, since the length must
            // match as well.
            if (getPeliculaNombre(i).toUpperCase().contains(Valor) && getPeliculaNombre(i).length() == Valor.length()) {
                CounterSdCard++;
                UbicacionSdCard = i;
            } 
        }
        // Exactly two matches removes the last one from both lists. One match, or three or more,
        // leaves the lists unchanged.
        if (CounterSdCard == 2) {
            Main.Peliculas.remove(UbicacionSdCard);
            Main.PeliculasRuta.remove(UbicacionSdCard);
        } 
	    
	}
	
	/**
	 * Builds Main.PeliculasRutaCaratula by appending one cover path per entry in the sorted order,
	 * using Main's shared fields as scratch space.
	 */
	public static void agregartodo() {
		
		//AGREGA TODAS LAS CARPETAS - INICIO
        
        for (int i = 0; i < Main.Peliculas.size(); i++) {
            
            Main.PeliculaNombreValorBruto = Main.Peliculas.get(i);
            Main.PeliculaRutaValorBruto = Main.PeliculasRuta.get(i);
            
            Main.UbicacionNombrePelicula = Main.PeliculaNombreValorBruto.lastIndexOf("|") + 1;
            Main.PeliculaNombre = Main.PeliculaNombreValorBruto.substring(Main.UbicacionNombrePelicula, Main.PeliculaNombreValorBruto.length());
            
            Main.UbicacionNombrePeliculaRuta = Main.PeliculaRutaValorBruto.lastIndexOf("|") + 1;
            Main.PeliculaRuta = Main.PeliculaRutaValorBruto.substring(Main.UbicacionNombrePeliculaRuta, Main.PeliculaRutaValorBruto.length());
            
            // A folder's cover is folder.jpg inside it, so "/sdcard/Movies/" gives
            // "/sdcard/Movies/folder.jpg".
            if (Main.PeliculaNombreValorBruto.startsWith("0|")) {
                Main.Extension = "folder.jpg";
                Main.Caratula = Main.PeliculaRuta.concat(Main.Extension);
                Main.PeliculasRutaCaratula.add(Main.Caratula);
            }
            if (Main.PeliculaNombreValorBruto.startsWith("1|")) {
                
                // A video's cover sits beside it with the extension swapped, so "/sdcard/Film.mp4"
                // gives "/sdcard/Film.jpg".
                String Ruta = Main.PeliculaRuta.substring(0, Main.PeliculaRuta.length() - 4);
                String Extension = ".jpg";
                String Caratula = Ruta.concat(Extension);
                Main.PeliculasRutaCaratula.add(Caratula);
            }
            
        }
            
        //AGREGA TODAS LAS CARPETAS - FIN
	    
	}
	
	/**
	 * Returns the third field of entry i of Main.Peliculas, which is the display name, and
	 * overwrites Main's scratch fields as it does.
	 */
	public static String getPeliculaNombre(int i) {
        
        Main.PeliculaNombreValorBruto = Main.Peliculas.get(i);
        Main.UbicacionNombrePelicula = Main.PeliculaNombreValorBruto.lastIndexOf("|") + 1;
        return Main.PeliculaNombreValorBruto.substring(Main.UbicacionNombrePelicula, Main.PeliculaNombreValorBruto.length());

    }
	
	/**
	 * Sets the title text after a scan. It shows the app name at a mount root, the folder name
	 * elsewhere, or the empty-folder text when nothing was found.
	 */
	public static void verprimernombre() {
	    
	    if (Main.Peliculas.size() > 0) {
            
	        try {

                if (verSiEsMnt(Main.ruta)) {
                    Main.texto.setText(actividad.getResources().getString(R.string.app_name));
                }
                else {
                	Main.texto.setText(getNombreRuta(Main.ruta));
                }

            }
            catch (Exception e) {

            }
	        
	    }
        
        if (Main.Peliculas.size() == 0) {
            Main.texto.setText(actividad.getResources().getString(R.string.textoCarpetaVacia));
        }
	    
	}
	
	/**
	 * Expects a trailing "/". "/sdcard/Movies/" becomes "/sdcard/Movies" and then "Movies".
	 */
	public static String getNombreRuta(String ruta) {
        String Ruta = ruta.substring(0, ruta.length() - 1);
        int Ubicacion = Ruta.lastIndexOf("/") + 1;
        return Ruta.substring(Ubicacion, Ruta.length());
    }
	
	/**
	 * Reports whether newText, measured with the view's paint, is at least as wide as the view's
	 * measured width.
	 */
	private static boolean isTooLarge(TextView text, String newText) {
        float textWidth = text.getPaint().measureText(newText);
        return (textWidth >= text.getMeasuredWidth());
    }
	
	/**
	 * Returns the first line of a private app file, or null when it cannot be opened or read.
	 */
	public static String leerArchivo(String archivo) {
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
    /**
     * Writes str as the whole content of a private app file; MODE_PRIVATE replaces any earlier
     * content.
     */
    public static void escribirArchivo(String archivo, String str) {
         
        try {
            FileOutputStream out = actividad.openFileOutput(archivo, Activity.MODE_PRIVATE);
            out.write(str.getBytes());
            out.close();
	    } 
	    catch (IOException e) {
	    }
	}
	
}
