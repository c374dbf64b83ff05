/*
 * Fills the movie grid with one cell per cover path. A cell shows the cover picture decoded from
 * disk when that file exists, and otherwise a stock picture plus a name taken from the item's
 * path. It reads two lists at the same position: cover paths, and entries of the form
 * type|name|path. Main.seleccion marks the selected position, which is drawn with a white frame.
 * getPeliculaRuta picks a volume name out of a folder cover path so getView can choose the USB or
 * SD artwork.
 */
package ar.com.tornelio.cinema.gallery.free;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter {
    
    /**
     * Cover file paths, one per grid cell; index i here belongs to the entry at index i of
     * PeliculasRuta.
     */
    List<String> PeliculasRutaCaratula = new ArrayList<String>();
    /**
     * Entries as type|name|path, with type 0 for a folder whose path ends in "/" and type 1 for a
     * video file.
     */
    List<String> PeliculasRuta = new ArrayList<String>();
    
    private Context mContext;
     
    /**
     * Keeps references to the caller's lists, so later changes to those lists are seen by the next
     * getView calls.
     */
    public ImageAdapter(Context context, List<String> PeliculasRutaCaratula, List<String> PeliculasRuta) {
        this.PeliculasRutaCaratula = PeliculasRutaCaratula;
        this.PeliculasRuta = PeliculasRuta;
        this.mContext = context;
    }
 
    /**
     * The item count comes from the cover list, so PeliculasRuta must hold at least as many
     * entries.
     */
    public int getCount() {
        return PeliculasRutaCaratula.size();
    }
 
    public Object getItem(int position) {
        return null;
    }
 
    public long getItemId(int position) { 
        return 0;
    }
 
    // create a new ImageView for each item referenced by the Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
    	
        try {
        	
            LayoutInflater inflater = LayoutInflater.from(mContext);
             
            View v = convertView;
            // A recycled cell is reused as it is; the row layout is inflated only when there is
            // none.
            if (v == null) {
            	v = inflater.inflate(R.layout.row, null);
            }
            TextView etiqueta = v.findViewById(R.id.grid_item_label);
            
            v.setPadding(1, 1, 1, 1);
            // The selected cell gets a white background that shows through the 1 pixel padding as
            // a frame. The tag records 1 for selected and 0 otherwise.
            if (Main.seleccion != position) { 
            	v.setBackgroundColor(Color.BLACK);
            	v.setTag(0);
            }
            else {
            	v.setBackgroundColor(Color.WHITE);
            	v.setTag(1);
            }
            
            ImageView imageView = v.findViewById(R.id.grid_item_image);
            // Minimum and maximum are set equal so every cover fills the same 200 by 300 box.
            imageView.setMinimumWidth(200);
            imageView.setMaxWidth(200);
            imageView.setMinimumHeight(300);
            imageView.setMaxHeight(300);
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
           
            imageView.setBackgroundColor(Color.BLACK);
            imageView.setPadding(1, 1, 1, 1);
            
            if (new File(PeliculasRutaCaratula.get(position)).exists()) {
                
            	//SE FIJA SI LA IMAGEN EXISTE, SI LA IMAGEN EXISTE LA MUESTRA, SI NO EXISTE MUESTRA LA IMAGEN POR DEFECTO
            	
            	// A recycled cell is cleared first, so a cover that fails to decode shows nothing
            	// rather than the previous item's cover and name.
            	imageView.setImageDrawable(null);
            	etiqueta.setText("");
            	try {
            		
            		BitmapFactory.Options options = new BitmapFactory.Options();
                    // The file is decoded at a reduced size to limit memory, then stretched to
                    // exactly 200 by 300.
                    options.inSampleSize = 9;
                    options.inPurgeable = true;
                    Bitmap bitmap = BitmapFactory.decodeFile(PeliculasRutaCaratula.get(position), options);
            		imageView.setImageBitmap(Bitmap.createScaledBitmap(bitmap, 200, 300, false));
            		
            	}
            	catch (OutOfMemoryError e) {
            	}
            	catch (Exception e) {
            	}
                
            }
            else {
            	
            	//INTENTA CARGAR LOS NOMBRES DE LAS CARPETAS COMO NOMBRES DE LAS PELÍCULAS
            	try {
            		// Cuts the last character, then keeps the text after the last "/".
            		// "0|Movies|/sdcard/Movies/" gives "Movies". For a video the else branch also
            		// drops three more characters, so "1|Film|/sdcard/Film.mp4" gives "Film".
            		String Ruta = PeliculasRuta.get(position).substring(0, PeliculasRuta.get(position).length() - 1);
            		if (PeliculasRutaCaratula.get(position).endsWith("folder.jpg")) {
                    	Ruta = Ruta.substring(Ruta.lastIndexOf("/") + 1, Ruta.length());
                    }
                    else {
                    	Ruta = Ruta.substring(Ruta.lastIndexOf("/") + 1, Ruta.length() - 3);
                    }
            		etiqueta.setText(Ruta); 
            	}
            	catch (Exception e) { 
            	}
            	
            	
            	//SI NO EXISTE CARGA LAS IMÁGENES POR DEFECTO
            	
            	try {
            		
            		// Folder cover paths end in "folder.jpg", which separates folders from videos.
            		if (PeliculasRutaCaratula.get(position).endsWith("folder.jpg")) {
            			
            			// Counts the slashes in the cover path to spot a volume just below a mount
            			// point. "/sdcard/folder.jpg" has 2 and "/mnt/usb1/folder.jpg" has 3,
            			// while deeper folders have more and keep the plain folder picture.
            			int counter = 0;
                        for (int i = 0; i < PeliculasRutaCaratula.get(position).length(); i++) {
                            if (PeliculasRutaCaratula.get(position).charAt(i) == '/') {
                                counter++;
                            }
                        }
            			
                    	imageView.setImageResource(R.drawable.caratulacarpeta);
                    	
                    	
                        //SI ES UNA CARPETA DE UNIDAD EXTERNA O TARJETA SD LE PREPARA LA IMAGEN
                        if (counter == 2 || counter == 3) {
                            // USB is tested before SD, so a name containing both gets the USB
                            // picture. For example, "/sdcard/folder.jpg" gives "sdcard", which
                            // contains "SD" and gets the SD picture.
                            if (getPeliculaRuta(position).toUpperCase().contains("USB")) {
                            	imageView.setImageResource(R.drawable.caratulausb);
                            }
                            else {
                                if (getPeliculaRuta(position).toUpperCase().contains("SD")) {
                                	imageView.setImageResource(R.drawable.caratulasd);
                                }
                                else {
                                	imageView.setImageResource(R.drawable.caratulacarpeta);
                                }
                            }
                        }
                        else {
                        	imageView.setImageResource(R.drawable.caratulacarpeta);
                        }
            			
                    }
                    else {
                    	// A video whose cover file is missing gets the file picture.
                    	imageView.setImageResource(R.drawable.caratulaarchivo);
                    }
                     
            	}
            	catch (Exception e) {
                }
            	
            }
            
            return v;
        }
        catch (Exception e) { 
        	return null;
        }
         
    }
    
    /**
     * Drops the last 11 characters, which are "/folder.jpg" for a folder cover path, then returns
     * what follows the last "/". "/mnt/usb1/folder.jpg" gives "/mnt/usb1" and then "usb1".
     */
    public String getPeliculaRuta(int i) {
        String PeliculaRutaValorBruto = PeliculasRutaCaratula.get(i).substring(0, PeliculasRutaCaratula.get(i).length() - 11);
        int UbicacionNombrePeliculaRuta = PeliculaRutaValorBruto.lastIndexOf("/") + 1;
        return PeliculaRutaValorBruto.substring(UbicacionNombrePeliculaRuta, PeliculaRutaValorBruto.length());
    }
  
}
