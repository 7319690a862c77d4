/*
 * Downloads a zip of result map images for one field from the configured map server and stores
 * each entry as a private app file, recording the file names on the field. deleteAll later removes
 * those files for a set of fields. process() rebuilds the field's Images list on every call and
 * reports success as a boolean instead of throwing.
 */
package dalrozo.agro.logic.service;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import dalrozo.agro.dao.Field;
import dalrozo.agro.logic.Logger;
import dalrozo.agro.logic.data.Settings;

public class FieldImagesDownloader {
	public static void deleteAll( Context context, Map<Long, Field> items ){
		for (final Field item : items.values()) {
			// A failed delete is logged and the loop moves on to the remaining images.
			for (final String img : item.Images) {
				try {
					// Images holds the file names that process() wrote.
					context.deleteFile(img);
				} catch (Exception e) {
					Logger.e(e);
				}
			}
			
		}		
	}
	
	public static boolean process(Context context, Field field ){
		InputStream is = null;
		FileOutputStream os = null;
		ZipInputStream zis = null;
		ByteArrayOutputStream baos = null;
		byte[] buffer = new byte[1024];
		String imgName = null;
		String mapUrl = null;
		// Reset first, so after a failure it lists only the files written before the error.
		field.Images = new ArrayList<String>();

		try {
			mapUrl = String.format(Locale.ENGLISH,
					"http://%s/Maps/PrintResultsMap/?scale=5000&fieldId=%d",
					Settings.getInstance().getMapUrl(), field.Id);
			URL url = new URL(mapUrl);
			is = url.openConnection().getInputStream();
			zis = new ZipInputStream(new BufferedInputStream(is));
			ZipEntry ze;
			while ((ze = zis.getNextEntry()) != null) {
				baos = new ByteArrayOutputStream();
				int count;
				while ((count = zis.read(buffer)) != -1) {
					baos.write(buffer, 0, count);
				}

				final byte[] bytes = baos.toByteArray();
				baos.close();
				// Names are prefixed with the field id, so entry a.png for field 7 becomes 7_a.png
				// and fields with different ids do not share file names.
				imgName = String.format("%d_%s",field.Id,ze.getName());
				os = context.openFileOutput(imgName, Context.MODE_PRIVATE);
				os.write(bytes);
				os.close();
				field.Images.add(imgName);
			}
			return true;
		} catch (Exception e) {
			Logger.e(e,String.format("Image [%s] from [%s] download failed", imgName, mapUrl));
		} finally {
			try {
				if (is != null)
					is.close();
				if (zis != null)
					zis.close();
				if (os != null)
					os.close();
				if (baos != null)
					baos.close();
			} catch (IOException e) {
				Logger.e(e);
			}
		}
	
		return false;
	}
}
