/*
 * Writes bitmaps as JPEG or PNG into a folder on external storage and, unless the folder path
 * holds a segment starting with a dot, asks the media scanner to index the new file so galleries
 * show it. Around that it offers static helpers that build absolute paths under the storage root,
 * create, copy, test and delete files and folders, resolve a content Uri to a file path, and map
 * an image name to its crop_, gall_ and thum_ variants inside a fixed .gallery folder. savePhoto
 * and the one-argument createNewFile resolve names against the PATH field. scanPhoto and that
 * createNewFile's error toast use the context from the two-argument constructor.
 */
package mxb.projects.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

/**
 * Salva foto nella cartella PATH e, se la cartella non è nascosta,
 * forza il refresh dopo l'aggiunta della nuova foto
 *
 */
public class PhotoSaver {
	
	/**
	 * Folder relative to the external storage root. A segment starting with a dot, such as
	 * "MxbRoot/.hidden", makes savePhoto skip the media scan.
	 */
	public String PATH = "MxbRoot/WSAgenda";
	/**
	 * These three prefixes mark variants of one base name; getRealFileName strips them, and
	 * getGalleryFileName and getThumbFileName swap one for another.
	 */
	public static final String PREFIX_CROP = "crop_";
	public static final String PREFIX_GALLERY = "gall_";
	public static final String PREFIX_THUMB = "thum_";

	
	/**
	 * Format codes for savePhoto. Any value other than PNG is encoded as JPEG.
	 */
	public static final int JPEG = 1;
	public static final int PNG = 2;
	
	/**
	 * Overwritten by each savePhoto call, so they describe only the most recent save.
	 */
	private File imageFileFolder, imageFileName;
	/**
	 * Kept in a field so the anonymous scanner client can call scanFile and disconnect on it; each
	 * scanPhoto call replaces it.
	 */
	private MediaScannerConnection msConn;
	/**
	 * Null after the no-argument constructor, so scanPhoto and the instance createNewFile need the
	 * other constructor.
	 */
	private Context context;
	
	public PhotoSaver (){
		
	}

	/**
	 * A null default_path keeps the built-in PATH.
	 */
	public PhotoSaver (Context context, String default_path){
		this.context = context;
		if (default_path != null) {
			PATH = default_path;
		}
	}
	
	public String savePhoto(Bitmap bmp, String file_name){
		return savePhoto(bmp, file_name, JPEG);
	}
	
	/**
	 * Creates the folder if needed and compresses at quality 100. It returns the written file's
	 * path, or null if anything in the try block throws. With a null file_name the timestamped
	 * name always ends in .jpg, even when PNG is chosen.
	 */
	public String savePhoto(Bitmap bmp, String file_name, int format){
		
		imageFileFolder = new File(Environment.getExternalStorageDirectory(), PATH);
		imageFileFolder.mkdirs();
		if (file_name == null) {
			imageFileName = new File(imageFileFolder, createNewPhotoName());
		}
		else {
			imageFileName = new File(imageFileFolder, file_name);			
		}
		FileOutputStream out = null;
		String path = null;

		try {
			out = new FileOutputStream(imageFileName);
			if (format == PNG)
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			else // default is JPEG
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			
			//nelle cartelle nascoste non si aggiunge la foto per l'uso in Gallery
			if (PATH.contains("/.") || PATH.contains("\\."))
				{} //nomedia
			else 
				scanPhoto(imageFileName.toString());
			
			// Set only after writing and the scan request have both succeeded, so any exception
			// leaves the result null.
			path = imageFileName.toString();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return path;
	}
	
	
	
	public static String fromInt(int val) {
		return String.valueOf(val);
	}
	
	/**
	 * Joins year, month, day, hour, minute and second with no padding or separators;
	 * Calendar.MONTH counts from 0. The result is then followed by ".jpg". Two calls within the
	 * same second return the same name, and savePhoto then writes over the earlier file.
	 */
	public static String createNewPhotoName() {
		Calendar c = Calendar.getInstance();
		StringBuilder date = new StringBuilder();
		date.append(fromInt(c.get(Calendar.YEAR)));
		date.append(fromInt(c.get(Calendar.MONTH)));
		date.append(fromInt(c.get(Calendar.DATE)));
		date.append(fromInt(c.get(Calendar.HOUR_OF_DAY)));
		date.append(fromInt(c.get(Calendar.MINUTE)));
		date.append(fromInt(c.get(Calendar.SECOND)));
		StringBuilder output = new StringBuilder();
		output.append(date.toString());
		output.append(".");//insert the dot extension
		output.append("jpg");//add the extension to the file
		String img = output.toString();
		return img;
	}

	// per far comparire l'immagine nella galleria
	public void scanPhoto(final String imageFileName) {
		// Connecting is asynchronous. onMediaScannerConnected starts the scan and onScanCompleted
		// closes the connection, and any exception thrown here is swallowed.
		try {
			msConn = new MediaScannerConnection(context, new MediaScannerConnection.MediaScannerConnectionClient() {
				public void onMediaScannerConnected() {
					msConn.scanFile(imageFileName, null);
				}
				public void onScanCompleted(String path, Uri uri) {
					msConn.disconnect();
				}
			});
			msConn.connect();
		} catch (Exception e) {

		}
	}
	

	/**
	 * Returns true when the file is absent or was deleted, and false only when an existing file
	 * could not be removed.
	 */
	public static boolean deletePhoto(String imageAbsolutePath) {
		File file = new File(imageAbsolutePath);
		boolean stato_cancellazione = true;
		
		if (file.exists()) {
			stato_cancellazione = file.delete();
		}
		return stato_cancellazione;
	}	
	
	/**
	 * Clears the folder's entries and the entries of its direct subfolders, then the folder
	 * itself. File.delete fails on a folder that still holds entries, so anything nested deeper
	 * keeps both folders and returns false. A path that is not a directory returns true and
	 * nothing is deleted.
	 */
	public static boolean deleteGallery(String galleryAbsolutePath) {
		File file = new File(galleryAbsolutePath);
		boolean stato_cancellazione = true;
		if (file.isDirectory())
		{
			/**
			 * Cancello prima tutti i file della cartella indicata
			 */
			String[] children = file.list();
			for (int i = 0; i < children.length; i++)
			{
				// prima le sottocartelle
				String subdir_path = (new File(file, children[i])).getAbsolutePath();
				File subFile = new File (subdir_path);
				if (subFile.isDirectory()) {
					String[] sub_children = subFile.list();
					if (null != sub_children) {
						for (int j = 0; j < sub_children.length; j++)
							new File(subFile, sub_children[j]).delete();
						subFile.delete(); 
					}
				}
				// For a subfolder that was already emptied and removed above, this call does
				// nothing.
				new File(file, children[i]).delete(); 
			}
			stato_cancellazione = file.delete();
		}
		return stato_cancellazione;
	}
	
	
	/**
	 * Null or empty paths count as absent.
	 */
	public static boolean photoExists(String imageAbsolutePath) {
		File file = null;
		boolean exists = false;
		if (TextUtils.isEmpty(imageAbsolutePath))
			exists = false;
		else {
			file = new File(imageAbsolutePath);
			exists = file.exists();
		}
		return exists;
	}
	
	
	/**
	 * Creates missing folders and then an empty file. An existing file is returned unchanged,
	 * because createNewFile only reports false. On IOException it shows a toast with the error and
	 * returns null.
	 */
	public File createNewFile(String file_name) {
		File newFolder = new File(Environment.getExternalStorageDirectory(), PATH);
		// Creo la cartella dove sarà contenuto il file
		newFolder.mkdirs();
		File newfile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + PATH + "/" + file_name);
		try {
			newfile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(context, "ERROR CREATING FILE: OPERATION STOPPED\nError: "+e.toString(),
					   Toast.LENGTH_SHORT).show();
			newfile = null; //errore ci sarà stato: non restituisco il file
		}
		return newfile;
	}

	/**
	 * Same steps as the instance version but with the folder passed in and no toast, so it needs
	 * no context.
	 */
	public static File createNewFile(String path, String file_name) {
		File newFolder = new File(Environment.getExternalStorageDirectory(), path);
		// Creo la cartella dove sarà contenuto il file
		newFolder.mkdirs();
		File newfile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + path + "/" + file_name);
		try {
			newfile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			newfile = null; //errore ci sarà stato: non restituisco il file
		}
		return newfile;
	}
	
	
	/**
	 * Prefixes the storage root unless the path already starts with it or with "/storage". For
	 * example, "MxbRoot/a.jpg" becomes the root followed by "/MxbRoot/a.jpg".
	 */
	public static String getAbsolutePath(String path_and_filename) {
		String absPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		if (!path_and_filename.startsWith(absPath) && !path_and_filename.startsWith("/storage"))
			path_and_filename = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/" + path_and_filename;
		return path_and_filename;
	}
	
	
	public static String copyFile(String source_path_and_name, 
								  String dest_path, String dest_filename) throws IOException {
		// Every argument goes through getAbsolutePath, so relative and absolute paths both work.
		File src = new File(getAbsolutePath(source_path_and_name));
		File newFolder = new File(getAbsolutePath(dest_path));
		// Creo la cartella dove sarà contenuto il file
		newFolder.mkdirs();
		File dst = new File(getAbsolutePath(dest_path + "/" + dest_filename));
		// Opened before the try block, so a missing source throws before the destination file is
		// created, although the destination folder already exists by then.
		InputStream in = new FileInputStream(src);
		OutputStream out = null;
		try {
			out = new FileOutputStream(dst);
			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			// Copies in 1024-byte chunks until read reports end of stream. An existing destination
			// is truncated and overwritten.
			while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
			}
		} finally {
			// The nested finally closes the output even when closing the input throws.
			try {
				in.close();
			} finally {
				if (out != null)
					out.close();
			}
		}
		
		return getAbsolutePath(dest_path + "/" + dest_filename);
	}

	/**
	 * Resolves the path in one of two ways. When the query returns no cursor, it uses the Uri's
	 * own path. Otherwise it reads the DATA column of the first row. Any exception, including a
	 * missing column, gives null.
	 */
	public static String getRealPathFromURI(Context c, Uri contentURI) {
		String path = null;
		try {
	        Cursor cursor = c.getContentResolver().query(contentURI, null, null, null, null); 
	        if (cursor == null) { 
	            path = contentURI.getPath(); 
	        } else { 
	            try {
	                cursor.moveToFirst(); 
	                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA); 
	                path = cursor.getString(idx); 
	            } finally {
	                cursor.close();
	            }
	        }

			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * Strips at most one prefix, trying crop_, then gall_, then thum_. For example,
	 * ".../gall_123.jpg" gives "123.jpg".
	 */
	public static String getRealFileName(String path_and_filename) {
		Uri uri = Uri.parse(path_and_filename);
		String name = uri.getLastPathSegment();
		if (name.startsWith(PREFIX_CROP))
			name = name.substring(PREFIX_CROP.length());
		else if (name.startsWith(PREFIX_GALLERY))
			name = name.substring(PREFIX_GALLERY.length());
		else if (name.startsWith(PREFIX_THUMB))
			name = name.substring(PREFIX_THUMB.length());
		return name;
	}
	
	/**
	 * Keeps an existing gall_ name, swaps crop_ for gall_, and otherwise adds gall_. For example,
	 * "crop_a.jpg" and "a.jpg" both give "gall_a.jpg", while "thum_a.jpg" gives "gall_thum_a.jpg".
	 */
	public static String getGalleryFileName(String path_and_filename) {
		Uri uri = Uri.parse(path_and_filename);
		String name = uri.getLastPathSegment();
		if (!name.startsWith(PREFIX_GALLERY)) {
			if (name.startsWith(PREFIX_CROP)) {
				name = PREFIX_GALLERY + name.substring(PREFIX_CROP.length());
			}
			else {
				name = PREFIX_GALLERY + name;
			}
		}
		return name;
	}
	
	/**
	 * Keeps an existing thum_ name, swaps gall_ or crop_ for thum_, and otherwise adds thum_. For
	 * example, "gall_a.jpg" gives "thum_a.jpg".
	 */
	public static String getThumbFileName(String path_and_filename) {
		Uri uri = Uri.parse(path_and_filename);
		String name = uri.getLastPathSegment();
		if (!name.startsWith(PREFIX_THUMB)) {
			if (name.startsWith(PREFIX_GALLERY)) {
				name = PREFIX_THUMB + name.substring(PREFIX_GALLERY.length());
			}
			else if (name.startsWith(PREFIX_CROP)) {
				name = PREFIX_THUMB + name.substring(PREFIX_CROP.length());
			}
			else {
				name = PREFIX_THUMB + name;
			}
		}
		return name;
	}
	
	/**
	 * Builds the path in the fixed .gallery folder under MxbRoot/WSAgenda, whatever PATH holds.
	 */
	public static String getThumbImagePath(String path_and_filename, int gallery_id) {
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				   			+ "/" + "MxbRoot/WSAgenda/.gallery"
				   			+ "/" + getThumbFileName(path_and_filename);
	}

	public static String getGalleryImagePath(String path_and_filename, int gallery_id) {
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				   			+ "/" + "MxbRoot/WSAgenda/.gallery"
				   			+ "/" + getGalleryFileName(path_and_filename);
	}

	
	

}
