/*
 * Shows an image from the app's private files on a black background and fetches it when it is
 * missing. Each onDraw tries to decode p1.gif from internal storage. If that fails, it starts a
 * background thread, unless one is still running, that downloads pack.zip from the configured map
 * host and writes each zip entry to internal storage under its entry name. onDraw always ends with
 * invalidate, so drawing repeats and the image appears on a later frame once the thread has
 * written it.
 */
package dalrozo.agro.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import dalrozo.agro.logic.Logger;
import dalrozo.agro.logic.data.Settings;

public class TempView extends View {

	/**
	 * Archive name appended to the map host to form the download URL.
	 */
	private final static String PACKET_FILENAME = "pack.zip";

	private Bitmap bitmap;

	/**
	 * Background download; a new thread starts only when none exists or the previous one has
	 * finished.
	 */
	private Thread download;

	private Paint bitmapPaint;

	protected Paint paint;

	private Paint fillPaint;

	public TempView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TempView(Context context) {
		super(context);
		init(context);
	}

	protected void init(Context context) {
		bitmapPaint = new Paint(Paint.DITHER_FLAG);

		paint = new Paint(Paint.DITHER_FLAG);
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(0xFFFFFFFF);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(5);

		fillPaint = new Paint(paint);
		fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		fillPaint.setColor(0xFF00FF00);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Blank ARGB bitmap sized to the view and drawn beneath the image.
		this.bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawColor(0xFF000000);
		canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);

		Bitmap currentImage = null;
		String fileName = "p1.gif";

		FileInputStream fileInputStream = null;
		try {
			// The image is read and decoded on every draw; a missing file or failed decode leaves
			// currentImage null, and the error is logged.
			fileInputStream = getContext().openFileInput(fileName);
			currentImage = BitmapFactory.decodeStream(fileInputStream);
			fileInputStream.close();
		} catch (Exception ex) {
			Logger.e(ex);
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException exClose) {
					Logger.e(exClose);
				}
			}
		}

		if (currentImage == null) {

			// Image not cached yet: download the package and unpack it into the app files off the UI
			// thread; a later drawing shows it
			if (download == null || !download.isAlive()) {
				download = new Thread(new Runnable() {
					@Override
					public void run() {
						InputStream in = null;
						ZipInputStream zis = null;
						FileOutputStream fOs = null;
						try {
							URL url = new URL("http://" + Settings.getInstance().getMapUrl() + "/" + PACKET_FILENAME);
							in = url.openConnection().getInputStream();
							zis = new ZipInputStream(new BufferedInputStream(in));
							ZipEntry ze;

							// Each entry is read fully into memory and then written to a private
							// app file named after the entry, replacing any file of that name; an
							// exception ends the loop and is logged.
							while ((ze = zis.getNextEntry()) != null) {
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								byte[] buffer = new byte[1024];
								int count;

								String filename;
								while ((count = zis.read(buffer)) != -1) {
									baos.write(buffer, 0, count);
								}
								filename = ze.getName();
								byte[] bytes = baos.toByteArray();
								fOs = getContext().openFileOutput(filename, Context.MODE_PRIVATE);
								fOs.write(bytes);
								fOs.close();
							}
						} catch (Exception e) {
							Logger.e(e);
						} finally {
							try {
								if (in != null) {
									in.close();
								}
								if (zis != null) {
									zis.close();
								}
								if (fOs != null) {
									fOs.close();
								}
							} catch (IOException exClose) {
								Logger.e(exClose);
							}
						}
					}
				});
				download.start();
			}
			// Second attempt within the same frame; it finds the image only if the file was
			// already written by this point.
			if (currentImage == null) {
				try {
					fileName = "p1.gif";
					fileInputStream = getContext().openFileInput(fileName);
					currentImage = BitmapFactory.decodeStream(fileInputStream);
				} catch (Exception ex) {
					Logger.e(ex);
				} finally {
					if (fileInputStream != null) {
						try {
							fileInputStream.close();
						} catch (IOException exClose) {
							Logger.e(exClose);
						}
					}
				}
			}
		}

		if (currentImage != null) {
			canvas.drawBitmap(currentImage, 0, 0, paint);
		}
		// Requests another draw unconditionally, so the view keeps redrawing and picks up the
		// image once it has been downloaded.
		this.invalidate();
	}
}
