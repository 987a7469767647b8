/*
 * Holds one set of image effect settings as public integer fields, all zero by default. The full
 * constructor sets colour, boost, filter and gamma values, while rotation and both flips always
 * start at 0 and are left for callers to set directly.
 */
package mxb.projects.utils;

public class EffectParams {

	public int depth=0, red=0, blue=0, green=0;
	public int rotation_degrees=0;
	public int smooth=0, emboss=0, blur=0;
	public int flip_vertical=0, flip_horizontal=0;
	public int boost_red=0, boost_blue=0, boost_green=0, gamma=0;
	
	public EffectParams() {	}
	
	public EffectParams(int depth,  int red, int blue, int green, int boost_red, int boost_blue, int boost_green,
    		int blur, int smooth, int emboss, int gamma) {
		this.depth=depth;
		this.red=red;
		this.blue=blue;
		this.green=green;
		
		this.rotation_degrees=0;
		
		this.smooth=smooth;
		this.emboss=emboss;
		this.blur=blur;
		
		this.flip_vertical = 0;
		this.flip_horizontal = 0;

		this.boost_red=boost_red;
		this.boost_blue=boost_blue;
		this.boost_green=boost_green;
		
		this.gamma=gamma;

	}

	
}
