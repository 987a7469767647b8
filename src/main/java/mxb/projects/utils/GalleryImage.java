/*
 * Describes one image in a gallery: its ids, position, file paths, rotation, chosen effect and
 * resize method, an optional loaded Bitmap, and the same per-image effect fields that EffectParams
 * holds. The constructor takes the identity, placement and bitmap, then resets every effect field
 * to 0 and original_path to null. It does not set resize_method, which keeps its default of 0.
 */
package mxb.projects.utils;

import android.graphics.Bitmap;

public class GalleryImage {
	
	public int id, gallery_id, position;
	public String path = null, original_path = null;
	public int rotate_degrees, effect;
	public int resize_method;
	public int depth=0, red=0, blue=0, green=0;
	public int smooth=0, emboss=0, blur=0;
	public int flip_vertical=0, flip_horizontal=0;
	public int boost_red=0, boost_blue=0, boost_green=0, gamma=0;
	
	public Bitmap bitmap; 
	
	public GalleryImage() {	}
	
	/**
	 * Note the argument order: gallery id first, then image id, stored as gallery_id and id.
	 */
	public GalleryImage(int gid, int iid, String path, int position, int rotate_degrees, 
			int effect, int resize_method, Bitmap bitmap) {
		this.path=path;
		this.position=position;
		this.id=iid;
		this.gallery_id=gid;
		this.bitmap=bitmap;
		this.original_path=null;
		
		this.rotate_degrees=rotate_degrees;
		this.effect=effect;
		
		this.depth=0;
		this.red=0;
		this.blue=0;
		this.green=0;
		
		this.smooth=0;
		this.emboss=0;
		this.blur=0;
		
		this.flip_vertical = 0;
		this.flip_horizontal = 0;

		this.boost_red=0;
		this.boost_blue=0;
		this.boost_green=0;		
		this.gamma=0;	
		
	}
}
