/*
 * Shows one image file scaled to the screen in a zoomable view, with a caption giving its scaled
 * size, memory size, original dimensions and path. The path comes from the intent extra, or from
 * saved state after the activity is recreated. showImage delays the load by 200 ms and then calls
 * _showImage, which decodes the image with rotation and screen bounds. onDestroy frees the bitmaps
 * and unbinds the drawables. The ad banner follows the same lifecycle as the other activities.
 */
package mxb.projects.wsagenda;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.NumberFormat;

import mxb.projects.utils.AdMob;
import mxb.projects.utils.BitmapTools;
import mxb.projects.utils.DisplayTools;
import mxb.projects.utils.LicenseTools;
import mxb.projects.views.ZoomableImageView;
import mxb.projects.wsagenda.pref.MyPreferences;

public class ImagePreviewActivity extends Activity {

	private MyPreferences Pref;
	/**
	 * Saved in onSaveInstanceState under "imagePath" so that a recreated activity reloads the same
	 * file.
	 */
	private String imagePath = null;
	private TextView image_infoTv = null;
	/**
	 * Set only when decoding succeeds; onDestroy recycles bitmaps only when it is true.
	 */
	private boolean image_loaded = false;
	Bitmap current_bitmap;

	private final Context context = this;

	AdMob adMob = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// imposta il tipo di dimensioni (large/small) in base ai pixel dello schermo
		DisplayTools.setScreenType(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Pref = new MyPreferences(this);
		Pref.setApplicationLanguage();

		setContentView(R.layout.activity_image_preview);

		adInit(getResources().getString(R.string.ad_image_preview_unit_id));

		image_infoTv = (TextView)findViewById(R.id.preview_image_infoTv);

		// Saved state wins over the intent. If neither supplies a path, imagePath stays null and
		// the error text is shown.
		if (savedInstanceState != null) {
			imagePath = savedInstanceState.getString("imagePath");
		} else {
			Bundle bundle = getIntent().getExtras();
			if (getIntent().hasExtra("path" + getPackageName())) {
				imagePath = bundle.getString("path" + getPackageName());
			}
		}

		showImage();

	}

	private void showImage() {
		// attende 200 millisecondi per mostrare l'immagine
		final Handler h = new Handler();
		// The Handler is created on the main thread, so _showImage runs on the UI thread after the
		// delay.
		h.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				_showImage();
			}
		}, 200);
	}

	private void _showImage() {

		ZoomableImageView imageView = (ZoomableImageView)findViewById(R.id.image_preview);

		current_bitmap = null;

		if (imagePath != null)
		{
			// The rotation is read from the file and passed to the decoder, so the preview appears
			// upright.
			int rotate = BitmapTools.getBitmapRotation(imagePath);

			// comunque devo stabilire la dimensione dell'area dell'immagine, posso usare il Display
			int sw = DisplayTools.getScreenWidth(context);
			int sh = DisplayTools.getScreenHeight(context);
			// In portrait with a taller screen, the two values are swapped so that sw holds the
			// long side: 1080x1920 becomes sw=1920 and sh=1080.
			if (DisplayTools.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT)
			{
				// se schermo più alto che largo....
				if (sh > sw) {
					// Trick per evitare la non ortogonalizzazione delle misure:
					// la orientazione dello schermo visualizzato e quella riportata in Configuration.ORIENTATION_PORTRAIT
					// sarebbe "flippata" rispetto al width dello schermo reale; ma se invece di cambiare l'orientamento, facessi ragionare
					// tutto al contrario, i calcoli sarebbero esatti!
					int dummyInt = sw;
					sw = sh;
					sh = dummyInt;
				}
			}
			// The decoding bounds are set before ShrinkWallpaperBitmap is called.
			BitmapTools.setMaxImageDimensions(sw,sh);
			current_bitmap = BitmapTools.ShrinkWallpaperBitmap(imagePath,rotate, 0, sw, sh,4,null);
		}

		if (current_bitmap != null)
		{

			// The original dimensions are read from the file itself, because the decoded bitmap is
			// already scaled.
			int[] imgDim = BitmapTools.getBitmapDimension(imagePath);

			image_loaded = true;

			// mostra l'immagine riscalata allo schermo
			imageView.setImageBitmap(current_bitmap);
			imageView.setVisibility(View.VISIBLE);

			image_infoTv.setText("Dim: "+String.valueOf(current_bitmap.getWidth())+"x"+String.valueOf(current_bitmap.getHeight())+" px, "+NumberFormat.getIntegerInstance().format(BitmapTools.sizeOf(current_bitmap))+"KB\norig.dim: "+imgDim[0]+"x"+imgDim[1]+"px\n "+imagePath);
			ViewGroup.LayoutParams params = image_infoTv.getLayoutParams();
			// On success the caption wraps its text and leaves the rest of the area to the image.
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			image_infoTv.setLayoutParams(params);

		}
		else
		{
			image_loaded = false;
			image_infoTv.setText(getResources().getString(R.string.error_image_null));
			ViewGroup.LayoutParams params = image_infoTv.getLayoutParams();
			// On failure the caption fills the area, so the error message takes the place of the
			// image.
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			image_infoTv.setLayoutParams(params);
		}

		// ripulisco la memoria
		System.gc();


	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imagePath",imagePath);
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();

		if(adMob!=null) adMob.destroy();

		// The bitmap held by the view and current_bitmap are both recycled, but only after a
		// successful load.
		if (image_loaded)
		{
			ImageView imageView = (ImageView)findViewById(R.id.image_preview);
			Drawable d = imageView.getDrawable();
			if (d instanceof BitmapDrawable) {
				BitmapDrawable bmpDraw=(BitmapDrawable) d;
				Bitmap bmp=bmpDraw.getBitmap();
				bmp.recycle();
			}


			if (current_bitmap != null) {
				current_bitmap.recycle();
				current_bitmap = null;
			}
		}

		// Detaches drawables from the whole view tree under RootView once the bitmaps are
		// released.
		BitmapTools.unbindDrawables(findViewById(R.id.RootView));
		System.gc();

	}



	@Override
	public void onPause()
	{
		super.onPause();
		if(adMob!=null) adMob.pause();
	}



	@Override
	public void onResume()
	{
		super.onResume();
		if(adMob!=null) adMob.resume();
	}



	private void adInit(String unit_id) {
		if (LicenseTools.isAdSupported() == false) {
			RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
			adLayout.setVisibility(View.GONE);
		} else {
			adMob = new AdMob(this,unit_id,getResources().getString(R.string.ad_main_test_device),"2");
			if (adMob.adInit(this,(RelativeLayout)findViewById(R.id.ad_layout)) == false) {
				RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
				adLayout.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * The View parameter lets a layout onClick attribute call this method.
	 */
	public void go_back(View v) {
		finish();
	}

}
