package com.zallania.mobile.utils.math;

/**
 * Rotates and zooms a width x height picture of 4444 shorts about its centre (width/2, height/2).
 * The angle is in degrees, clockwise on screen. The radius is the zoom in percent: 100 is unit
 * zoom (one source pixel to one pixel), so the caller's 50 to 250 runs from half to two and a half
 * times the size. The third constructor argument is not used here.
 */
public class Rotator {
	int width=0;
	int height=0;
	// Sine of each whole degree, times 1024
	int[] sin=new int[360];
	short[] result=null;

	public Rotator(int w,int h,int k){
		width=w;
		height=h;
		result=new short[w*h];
		// Bhaskara's integer approximation, exact at 0, 30, 90 and 180 degrees
		for(int a=0;a!=180;a++){
			sin[a]=(4*a*(180-a)<<10)/(40500-a*(180-a));
			sin[a+180]=-sin[a];
		}
	}

	/**
	 * Returns the picture rotated by angle and zoomed by radius, moved right by offsetX and down by
	 * offsetY; pixels that fall outside the source are 0. src is left as it is; the array returned is
	 * reused by the next call.
	 */
	public short[] rotate(short[] src,int angle,int radius,int offsetX,int offsetY){
		// Source step per target pixel, times 1024
		int c=sin[(angle+90)%360]*100/radius;
		int s=sin[angle]*100/radius;
		int i=0;
		for(int y=0;y!=height;y++){
			int dx=-width/2-offsetX;
			int dy=y-height/2-offsetY;
			// Source position of the row's first pixel, times 1024
			int u=dx*c+dy*s+(width/2<<10);
			int v=dy*c-dx*s+(height/2<<10);
			for(int x=0;x!=width;x++){
				int sx=u>>10;
				int sy=v>>10;
				if(sx>=0 && sx<width && sy>=0 && sy<height){
					result[i]=src[sy*width+sx];
				}else{
					result[i]=0;
				}
				u+=c;
				v-=s;
				i++;
			}
		}
		return result;
	}
}
