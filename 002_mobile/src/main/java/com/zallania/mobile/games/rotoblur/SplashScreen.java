/*
 * Animates a feedback effect behind a sliding splash picture. setHost, setCanvas and start must
 * come in that order: setCanvas sizes the buffers and loads the source image through the host, and
 * start resets the animation and launches the thread. Each frame the thread darkens blurBuffer,
 * ORs in a fresh rotation of sourcePixels, then blurs and upscales it into displayPixels before
 * requesting a repaint. paint, run by the canvas after setGraphics, draws that buffer, the splash
 * image and optional timings, which the thread keeps updating.
 */
package com.zallania.mobile.games.rotoblur;

import com.zallania.mobile.games.common.GameLogic;
import com.zallania.mobile.utils.gfx.PixelFilter;
import com.zallania.mobile.utils.math.Rotator;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashScreen implements GameLogic, Runnable {
	private Image splashImage = null;
	Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private Thread thread = null;
	private Canvas canvas = null;
	private int imageY=0;
	private int canvasWidth = 128;
	private int canvasHeight = 128;
	
	Graphics graphics=null;
	DirectGraphics directGraphics=null;
	
	Rotator rotator=null;
	
	int[] scratchA = null;

	int[] scratchB = null;

	short[] sourcePixels=null;
	short[] imageData=null;
	short[] rotatedPixels=null;
	short[] blurBuffer=null;
	short[] displayPixels=null;
	
	int imageW=0;
	int imageH=0;
	int bufferW=0;
	int bufferH=0;
	final int scaleX=2;
	final int scaleY=2;

	/*Pointer to the current Game controller*/
	private GameController host = null;

	long frameStart=System.currentTimeMillis();
	
	long calcFps=0;
	long blurStart=System.currentTimeMillis();
	long blurFps=0;
	long rotateStart=System.currentTimeMillis();
	long rotateFps=0;
	long addStart=System.currentTimeMillis();
	long addFps=0;
	long darkenStart=System.currentTimeMillis();
	long darkenFps=0;
	
	/*ANGLE ANIMATION*/
	int stepSize = 4;
	int angle = 0;
	final int angleStep = 12;

	/*RADIUS ANIMATION*/
	int radius = 2;
	final int resetCount = 50;
	final int maxRadius = 250;
	final int radiusStep = 10;
	boolean growing = false;
	
	public boolean showImage = true;
	private boolean showStats= false;
	int lastKey=0;
	
	int slideOffset = 0;
	
	int idleCount = 0;
	
	int pointerCount=0;
	
	int marginX = 20;
	int marginY = 20;

	public void start(){
		reset();
		if (thread == null) {
		}
		thread = new Thread(this);
		thread.start();
	}
	
	public void setGraphics(Graphics g){
		this.graphics=g;
		directGraphics=DirectUtils.getDirectGraphics(g);
	}
	
	public void setCanvas(Canvas newCanvas){
		canvas=newCanvas;
		
		canvasWidth=canvas.getWidth();
		canvasHeight=canvas.getHeight();
		
		imageW=68;
		imageH=36;

		// The display buffer is 136 by 144 shorts, twice the image width and four times its
		// height.
		bufferW=imageW*2;
		bufferH=imageH*4;
		
		rotator=new Rotator(imageW,imageH, 4);
		
		sourcePixels=new short[imageW*imageH];
		rotatedPixels=new short[imageW*imageH];
		blurBuffer=new short[imageW*imageH];
		displayPixels=new short[bufferW*bufferH];
		
		String picUrl="/img/linkucloudsx_"+imageW+"x"+imageH+".raw";
		
		System.out.println("Loading pic: "+picUrl);
		loadImage(sourcePixels,picUrl);

	}
	
	/*Reads 0x00RRGGBB ints and packs them into 4444 ARGB shorts with full alpha*/
	public void loadImage(short[] img,String fileName){
		DataInputStream in = null;
		int i=0;
		// A missing resource or a file shorter than img.length ints makes readInt throw; pixels
		// read so far stay, the rest keep their previous values, and the host shows an alert.
		try{
			
			in = new DataInputStream(host.getClass().getResourceAsStream(fileName));
			for(i=0;i!=img.length;i++){
				int r,g,b = 0;
				int encoded=in.readInt();
				// Keeps the top four bits of each channel: 0x00ABCDEF gives r 0xA00, g 0xC0, b 0xE
				// and the short 0xFACE.
				r=(encoded&0xf00000)>>12;
				g=(encoded&0xf000)>>8;
				b=(encoded&0xf0)>>4;

				img[i]=(short)(0xf000|r|g|b);
			}	
			System.out.println("Read 444 format!");
		}catch (Exception ex){
			host.showAlert("ERROR", "Error loading 444 picture!!");
		}finally{
			try{
				in.close();
			}catch (Exception ex){
			}
		}
	}
	

	/**
	 * host must be a GameController or the cast throws.
	 */
	public void setHost(Object host) {
		this.host = (GameController) host;
		try {
			splashImage = Image.createImage("/img/linkufull.png");
		} catch (IOException e) {
		}

	}

	public SplashScreen() {
	}

	public void run() {
		// start stores a new thread before starting it, so an older thread fails this test and
		// exits after finishing its current frame.
		while (thread == Thread.currentThread()) {
			if(sourcePixels!=null){
				
				/*Update rotation angle*/
				angle += angleStep;
				// From reset's 45 the angle climbs by 12 to 369 after 27 frames and is set to 0;
				// from then on it lands on 360 exactly.
				if(angle >= 360){
					
					angle = 0;
				}
				
			    /*Update radius*/
				if(growing){
					// From reset's 200 the radius falls by 10 to 50, flips on the next frame,
					// rises to 250 and flips again, pausing one frame at each end.
					if(radius < maxRadius){
						radius += radiusStep;
					}else{
							growing = !growing;
					
		 			}
				}else{
					if(radius>=60){ 
						radius -= radiusStep;
					}else{
						growing = !growing;
		
					}	
				}
				
				frameStart=System.currentTimeMillis();
				darkenStart=System.currentTimeMillis();
				PixelFilter.darken(blurBuffer,imageW,imageH,2);
				darkenFps=System.currentTimeMillis()-darkenStart;
				// Each stage time in milliseconds becomes a per-second rate, so 25 ms gives 40; a
				// stage under 1 ms keeps the value 0.
				if(darkenFps>0)
					darkenFps=1000/darkenFps;  
            
				/*Rotate the image*/
				rotateStart=System.currentTimeMillis();
				rotatedPixels=rotator.rotate(sourcePixels,angle,radius,radius/16,0);
				rotateFps=System.currentTimeMillis()-rotateStart;
				if(rotateFps>0)
					rotateFps=1000/rotateFps;

				addStart=System.currentTimeMillis();
				// OR merges nibble by nibble rather than adding, so no channel can exceed 0xF:
				// 0xF123 | 0xF310 is 0xF333.
				for(int index=0;index!=rotatedPixels.length;index++){
					blurBuffer[index]=(short)(blurBuffer[index] | rotatedPixels[index]);
				}
				addFps=System.currentTimeMillis()-addStart;
				if(addFps>0)
					addFps=1000/addFps;

				blurStart=System.currentTimeMillis();
				PixelFilter.blur(blurBuffer,imageW,imageH);
				PixelFilter.upscale(blurBuffer,displayPixels,imageW,imageH);
				blurFps=System.currentTimeMillis()-blurStart;
				if(blurFps>0)
					blurFps=1000/blurFps;

				// slideOffset counts 50 frames down to 0; paint draws the splash 3 pixels lower
				// per remaining frame, 150 at first.
				if(slideOffset>0)slideOffset--;
			}

			calcFps=System.currentTimeMillis()-frameStart;
			if(calcFps>0)
				calcFps=1000/calcFps;
			
			repaint();
			try {
				Thread.sleep(33);
			} catch (InterruptedException ie) {

			}
		}
	}

	public void repaint() {
		if (canvas != null) {
			canvas.repaint();
		}
	}

	public void reset(){
		slideOffset=50;
		growing = false;
		radius=200;
		angle=45;
	}

	public void onKeyReleased(int keyCode){
	}
	
	public void onPointerPressed(int x,int y){
	}
	
	public void onKeyPressed(int keyCode) {
		// Codes 104 to 106 toggle the splash image; every other code, including 0 for an unmapped
		// key, toggles the stats.
		switch (keyCode) {
			case 104 :
			case 105 :
			case 106 :
				this.showImage=!this.showImage;
				break;
			default:
				this.showStats=!this.showStats;
				break;
		}
	}
	
	long paintStart=System.currentTimeMillis();
	long paintFps=System.currentTimeMillis();
	public void paint() {
		paintStart=System.currentTimeMillis();
		
		graphics.setColor(0xff666677);
		graphics.fillRect(0,0,this.canvasWidth,this.canvasHeight);
		
		// Draws the whole 136 by 144 buffer with its scan length equal to its width, shifted 4
		// pixels left and up.
		directGraphics.drawPixels(displayPixels,false,0,bufferW,-4,-4,bufferW,bufferH,0,DirectGraphics.TYPE_USHORT_444_RGB);
		
		// This rate covers only drawPixels, not the splash image or the stats text.
		paintFps=System.currentTimeMillis()-paintStart;
		if(paintFps>0)
			paintFps=1000/paintFps;
		
		if (splashImage != null & this.showImage) {
			graphics.drawImage(splashImage,0, imageY+slideOffset*3,0);
		}
		
		int offset = 2;
		if(this.showStats){
			graphics.setColor(255,255,0);
			graphics.setFont(font);
			graphics.drawString("calc fps:"+calcFps,2,offset,0);
			offset+=16;
			graphics.drawString("paint fps:"+paintFps,2,offset,0);
			offset+=16;
			graphics.drawString("darken:"+darkenFps,2,offset,0);
			offset+=16;
			graphics.drawString("rotate:"+rotateFps,2,offset,0);
			offset+=16;
			graphics.drawString("add:"+addFps,2,offset,0);
			offset+=16;
			graphics.drawString("blur:"+blurFps,2,offset,0);
			offset+=16;
		}
	}
}
