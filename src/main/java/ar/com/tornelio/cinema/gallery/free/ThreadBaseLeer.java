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

/**
 * Rebuilds Main's listing for Main.ruta off the UI thread, then installs a new adapter. Entries
 * look like "type|key|name" in Peliculas and "type|key|path" in PeliculasRuta, with type 0 for a
 * folder and 1 for a video.
 */
public class ThreadBaseLeer extends AsyncTask<String, Void, Bitmap> {
	
	public static Activity actividad;
	
	public ThreadBaseLeer(Activity activity) {
		// Stored statically because the static helpers read it. An instance must be created before
		// verprimernombre, leerArchivo or escribirArchivo are called.
		ThreadBaseLeer.actividad = activity;
	}
	
	@Override
	protected void onPreExecute() {
	   super.onPreExecute();
	       
	   Main.loading = true;
       Main.texto.setText(actividad.getResources().getString(R.string.textoCargando));
	   
       try {
    	   // Detaches the grid before the background step clears the lists it reads from.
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
		   // The adapter gets Main's lists themselves, already filled and sorted.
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
			// All three lists must start empty because agregartodo only appends covers. The
			// selection is reset because old indexes no longer apply.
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
	 * Two views. A path like "/mnt/" lists the storage volumes; any other path lists its readable,
	 * non-hidden subfolders and videos.
	 */
	public static void getDir(String dirPath) {

        if (verSiEsMnt(dirPath)) {
            
            try {

                // Rutas is rebuilt only in the volume view.
                Main.Rutas.clear();
                
                agregarCarpeta("/mnt/");
                agregarCarpeta("/removable/");
                agregarCarpeta("/storage/external_storage/sda1/");
                agregarCarpeta("/storage/external_storage/sdb1/");
                agregarCarpetaSdCard();
                agregarCarpetaStorage();
                
                // Duplicates are removed before sorting, while the sdcard entries still sit where
                // they were added.
                sacarUnidadesRepetidas();
                
                // The two lists are sorted separately. They stay index-aligned only while their
                // shared "type|key|" prefixes decide the order. Folders (0|) sort before videos
                // (1|).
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
                
                // Any failure leaves both lists empty, so the grid is empty and verprimernombre
                // shows the empty-folder text.
                Main.Peliculas.clear();
                Main.PeliculasRuta.clear();
                
                agregartodo();

            }
            
        }
        else {
            
            try {
            	
                File[] files = null;
                File Archivos = new File(dirPath);
                files = Archivos.listFiles();
                
                // listFiles returns null for an unreadable path. The resulting exception lands in
                // the catch below.
                Arrays.sort(files);
                
                for (int i = 0; i < files.length; i++) {
                    if (!files[i].isHidden() && files[i].canRead()) {
                        if (files[i].isDirectory()) {
                            String Pelicula = files[i].getName();
                            String Divisor = "/";
                            // The trailing slash is required because agregartodo appends
                            // "folder.jpg" directly. "/x/Movies" becomes "/x/Movies/" and then
                            // "/x/Movies/folder.jpg".
                            String PeliculaRuta = files[i].getPath().concat(Divisor);
                            String PartePelicula1 = "0";
                            String PartePelicula2 = PartePelicula1.concat("|").concat(Pelicula);
                            String PartePelicula3 = "|";
                            String PartePelicula4 = PartePelicula2.concat(PartePelicula3);
                            String PartePelicula5 = PartePelicula4.concat(Pelicula);
                            String PartePeliculaRuta1 = "0";
                            String PartePeliculaRuta2 = PartePeliculaRuta1.concat("|").concat(Pelicula);
                            String PartePeliculaRuta3 = "|";
                            String PartePeliculaRuta4 = PartePeliculaRuta2.concat(PartePeliculaRuta3);
                            String PartePeliculaRuta5 = PartePeliculaRuta4.concat(PeliculaRuta);
                            Main.Peliculas.add(PartePelicula5);
                            Main.PeliculasRuta.add(PartePeliculaRuta5);
                        }
                        else {
                            boolean Var1 = files[i].getName().toUpperCase().endsWith(".3GP");
                            boolean Var2 = files[i].getName().toUpperCase().endsWith(".MP4");
                            boolean Var3 = files[i].getName().toUpperCase().endsWith(".AVI");
                            boolean Var4 = files[i].getName().toUpperCase().endsWith(".MOV");
                            boolean Var5 = files[i].getName().toUpperCase().endsWith(".MKV");
                            boolean Var6 = files[i].getName().toUpperCase().endsWith(".WMV");
                            boolean Boleano = Var1 | Var2 | Var3 | Var4 | Var5 | Var6;
                            if (Boleano) {
                                // Every accepted extension is a dot plus 3 letters, so 4
                                // characters are dropped: "Film.mkv" gives "Film".
                                String Pelicula = files[i].getName().substring(0, files[i].getName().length() - 4);
                                String PeliculaRuta = files[i].getPath();
                                String PartePelicula2 = "1|".concat(Pelicula);
                                String PartePelicula3 = "|";
                                String PartePelicula4 = PartePelicula2.concat(PartePelicula3);
                                String PartePelicula5 = PartePelicula4.concat(Pelicula);
                                String PartePeliculaRuta2 = "1|".concat(Pelicula);
                                String PartePeliculaRuta3 = "|";
                                String PartePeliculaRuta4 = PartePeliculaRuta2.concat(PartePeliculaRuta3);
                                String PartePeliculaRuta5 = PartePeliculaRuta4.concat(PeliculaRuta);
                                Main.Peliculas.add(PartePelicula5);
                                Main.PeliculasRuta.add(PartePeliculaRuta5);
                            }
                        }
                    }
                }
                
                //ORDENA - INICIO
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
	 * True only for a path with exactly two slashes that contains "MNT" in any case. "/mnt/" gives
	 * true; "/mnt/usb/" has 3 slashes and gives false.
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
        // Only child names containing "SD" or "USB", in any case, are added as volumes.
        if (Ruta.isDirectory() && Ruta.canRead() && Ruta.exists()) {
            String[] Nombres = Ruta.list();
            for (int x = 0; x < Nombres.length; x++) {
                boolean Var1 = Nombres[x].toString().toUpperCase().contains("SD");
                boolean Var2 = Nombres[x].toString().toUpperCase().contains("USB");
                boolean Var3 = Var1 | Var2;
                if (Var3) {
                    Main.Peliculas.add("0|" + Ruta.getAbsolutePath().toString() + "/" + Nombres[x].toString() + "|" + Nombres[x].toString());
                    Main.PeliculasRuta.add("0|" + Ruta.getAbsolutePath().toString() + "/" + Nombres[x].toString() + "|" + Ruta.getAbsolutePath().toString() + "/" + Nombres[x].toString() + "/");
                    Main.Rutas.add(Ruta.getAbsolutePath().toString() + "/" + Nombres[x].toString() + "/");
                }
            }
        }
        
	}
	
	public static void agregarCarpetaSdCard() {
	    
	    File Ruta = new File("/sdcard");
        if (Ruta.isDirectory() && Ruta.canRead() && Ruta.exists()) {
            Main.Peliculas.add("0|" + Ruta.getAbsolutePath().toString() + "/" + "|" + "sdcard");
            Main.PeliculasRuta.add("0|" + Ruta.getAbsolutePath().toString() + "/" + "|" + Ruta.getAbsolutePath().toString() + "/");
            Main.Rutas.add(Ruta.getAbsolutePath().toString() + "/");
        }
	       
	}
	
	public static void agregarCarpetaStorage() {
	    
	    File Ruta = new File("/storage");
        if (Ruta.isDirectory() && Ruta.canRead() && Ruta.exists()) { 
            String[] Nombres = Ruta.list();
            for (int x = 0; x < Nombres.length; x++) {
                
                //VERIFICA SI ES UN DIRECTORIO POSIBLE AGREGABLE
                File Destino = new File("/storage/" + Nombres[x].toString());
                if (Destino.isDirectory() && Destino.canRead() && Destino.exists()) {
                    // Names containing "emulated" are skipped. The sort key is the volume's path,
                    // the same in both lists.
                    if (!Nombres[x].toString().toLowerCase().contains("emulated")) {
                        Main.Peliculas.add("0|" + Ruta.getAbsolutePath().toString() + "/" + Nombres[x].toString() + "|" + Nombres[x].toString());
                        Main.PeliculasRuta.add("0|" + Ruta.getAbsolutePath().toString() + "/" + Nombres[x].toString() + "|" + Ruta.getAbsolutePath().toString() + "/" + Nombres[x].toString() + "/");
                        Main.Rutas.add(Ruta.getAbsolutePath().toString() + "/" + Nombres[x].toString() + "/");
                    }
                }

            }
        }
            
	}
	
	/**
	 * Counts names that equal "sdcard" ignoring case. When there are exactly two, the later one is
	 * removed from Peliculas and PeliculasRuta but not from Rutas. With three or more, nothing is
	 * removed.
	 */
	public static void sacarUnidadesRepetidas() {
	    
	    //REVISA SI HAY CARPETAS REPETIDAS DURANTE EL BUSCAR EN LAS UNIDADES DE ALMACENAMIENTO
        int CounterSdCard = 0;
        int UbicacionSdCard = 0;
        String Valor = "SDCARD";
        for (int i = 0; i < Main.Peliculas.size(); i++) {
            if (getPeliculaNombre(i).toUpperCase().contains(Valor) && getPeliculaNombre(i).length() == Valor.length()) {
                CounterSdCard++;
                UbicacionSdCard = i;
            } 
        }
        if (CounterSdCard == 2) {
            Main.Peliculas.remove(UbicacionSdCard);
            Main.PeliculasRuta.remove(UbicacionSdCard);
        } 
	    
	}
	
	/**
	 * Derives one cover path per entry, in list order, so this must run after sorting. Folder
	 * "/x/Movies/" gives "/x/Movies/folder.jpg". Video "/x/Film.mp4" gives "/x/Film.jpg".
	 */
	public static void agregartodo() {
		
		//AGREGA TODAS LAS CARPETAS - INICIO
        
        for (int i = 0; i < Main.Peliculas.size(); i++) {
            
            // Main's static fields are used as scratch storage and are left holding the last
            // entry.
            Main.PeliculaNombreValorBruto = Main.Peliculas.get(i);
            Main.PeliculaRutaValorBruto = Main.PeliculasRuta.get(i);
            
            Main.UbicacionNombrePelicula = Main.PeliculaNombreValorBruto.lastIndexOf("|") + 1;
            Main.PeliculaNombre = Main.PeliculaNombreValorBruto.substring(Main.UbicacionNombrePelicula, Main.PeliculaNombreValorBruto.length());
            
            Main.UbicacionNombrePeliculaRuta = Main.PeliculaRutaValorBruto.lastIndexOf("|") + 1;
            Main.PeliculaRuta = Main.PeliculaRutaValorBruto.substring(Main.UbicacionNombrePeliculaRuta, Main.PeliculaRutaValorBruto.length());
            
            if (Main.PeliculaNombreValorBruto.startsWith("0|")) {
                Main.Extension = "folder.jpg";
                Main.Caratula = Main.PeliculaRuta.concat(Main.Extension);
                Main.PeliculasRutaCaratula.add(Main.Caratula);
            }
            if (Main.PeliculaNombreValorBruto.startsWith("1|")) {
                
                String Ruta = Main.PeliculaRuta.substring(0, Main.PeliculaRuta.length() - 4);
                String Extension = ".jpg";
                String Caratula = Ruta.concat(Extension);
                Main.PeliculasRutaCaratula.add(Caratula);
            }
            
        }
            
        //AGREGA TODAS LAS CARPETAS - FIN
	    
	}
	
	public static String getPeliculaNombre(int i) {
        
        Main.PeliculaNombreValorBruto = Main.Peliculas.get(i);
        Main.UbicacionNombrePelicula = Main.PeliculaNombreValorBruto.lastIndexOf("|") + 1;
        String Resultado = Main.PeliculaNombreValorBruto.substring(Main.UbicacionNombrePelicula, Main.PeliculaNombreValorBruto.length());
        return Resultado;

    }
	
	public static void verprimernombre() {
	    
	    if (Main.Peliculas.size() > 0) {
            
	        try {

                // At the volume root the title is the app name; otherwise it is the current folder
                // name.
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
	
	public static String getNombreRuta(String ruta) {
        // Expects a trailing slash: "/mnt/usb/Movies/" gives "Movies".
        String Ruta = ruta.substring(0, ruta.length() - 1);
        int Resultado = Ruta.lastIndexOf("/") + 1;
        return Ruta.substring(Resultado, Ruta.length());
    }
	
	private static boolean isTooLarge(TextView text, String newText) {
        float textWidth = text.getPaint().measureText(newText);
        return (textWidth >= text.getMeasuredWidth());
    }
	
	/**
	 * Returns only the first line of a private app file, or null if it cannot be opened.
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
    public static void escribirArchivo(String archivo, String str) {
         
        try {
            // MODE_PRIVATE replaces any existing contents.
            FileOutputStream out = actividad.openFileOutput(archivo, Activity.MODE_PRIVATE);
            out.write(str.getBytes());
            out.close();
	    } 
	    catch (IOException e) {
	    }
	}
	
}
