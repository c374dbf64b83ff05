package ar.com.tornelio.cinema.gallery.free;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

public class FileUtil {
	
	/**
	 * The file path of a document tree, from its document id "VOLUME:rel/path". Volume "primary"
	 * is the external storage directory, any other is /storage/VOLUME. No trailing slash:
	 * "ABCD-1234:Movies" gives "/storage/ABCD-1234/Movies".
	 */
	public static String getFullPathFromTreeUri(Uri treeUri, Context con) {
		String Id = DocumentsContract.getTreeDocumentId(treeUri);
		String Volumen = Id.substring(0, Id.indexOf(":"));
		String Carpeta = Id.substring(Id.indexOf(":") + 1, Id.length());
		String Ruta;
		if (Volumen.equals("primary")) {
			Ruta = Environment.getExternalStorageDirectory().getPath();
		}
		else {
			Ruta = "/storage/" + Volumen;
		}
		if (Carpeta.endsWith("/")) {
			Carpeta = Carpeta.substring(0, Carpeta.length() - 1);
		}
		if (Carpeta.length() > 0) {
			Ruta = Ruta + "/" + Carpeta;
		}
		return Ruta;
	}
	
}
