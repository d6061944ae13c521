package com.zallania.mobile.camfun;

public final class SobelEdgeDetector
{
	private final int width;
	private final int height;
	private int threshold=0x14; // edge magnitude threshold
	private final short[] pixels;
	private final int[][] sobelY=
	{
			{-1,-2,-1},
			{0,0,0},
			{1,2,1}
	};
	private final int[][] sobelX=
	{
			{-1,0,1},
			{-2,0,2},
			{-1,0,1}
	};
	private int[] neighborIndex;
	private int[] pixelIndex;
	public final void release()
	{
		neighborIndex=null; // let GC do its thing
		pixelIndex=null;
	}
	public SobelEdgeDetector(final int w,final int h,final short[] src)
	{
		width=w;
		height=h;
		pixels=src; // reference to incoming pixels
		// Holds nine neighbor indices for each interior pixel, with the column offset in the outer
		// loop. A width or height below 3 gives empty tables and no edges.
		neighborIndex=new int[(height-2)*(width-2)*9];
		pixelIndex=new int[(height-2)*(width-2)];
		int k=0;
		int m=0;
		for (int i=1; i<height-1; i++)
		{
			for (int j=1; j<width-1; j++)
			{
				for (int kx=-1; kx<=1; kx++)
				{
					for (int ky=-1; ky<=1; ky++)
					{
						neighborIndex[k++]=((i+ky)*width)+(j+kx);
					}
				}
				pixelIndex[m++]=i*width+j;
			}
		}
	}
	/**
	 * Run the Sobel operator over the incoming pixel image
	 * @return word array containing -1 where an edge was detected and zero otherwise
	 */
	public final short[] detectEdges()
	{
		short[] edgedPixels=new short[width*height];
		int m, i,sumX,sumY;
		m=pixelIndex.length;
		int currentPixel;
		int currentPixelGray;
		int counter=0;
		int lum=0;
		int magSquared=0;
		int testBit=0x80;
		while (--m>=0)
		{
			sumY=0;
			sumX=0;
			i=3; // counter
			counter=m*9; // the nine neighbor indices of pixel m
			while (--i>=0)
			{
				int j=3;
				while (--j>=0)
				{
					currentPixel=((int)pixels[neighborIndex[counter++]]&0xFFFF);
					// Takes the three low 4-bit fields of the pixel and averages them, so gray is
					// 0..15.
					currentPixelGray=(((currentPixel&0xF00)>>8)
							+((currentPixel&0x0F0)>>4)
							+((currentPixel&0x00F)))/3;
					currentPixelGray&=0xF;
					sumY+=currentPixelGray*sobelY[i][j];
					sumX+=currentPixelGray*sobelX[i][j];
				}
			}
			// A pixel whose X or Y gradient is exactly zero is never marked as an edge, even when
			// the other gradient is strong.
			if (sumY==0 || sumX==0)
			{
			}
			else
			{
				magSquared=(sumY*sumY)+(sumX*sumX);
				// integer square root by testing one bit at a time
				lum=0;
				// Each sum is at most 4 * 15 = 60 in magnitude, so magSquared is at most 7200 and
				// its root (84) fits in the eight bits tested.
				testBit=0x80;
				while (testBit!=0)
				{
					lum+=testBit;
					if (lum*lum>magSquared) lum-=testBit;
					testBit>>=1;
				}
				// With threshold 20, a magSquared of 441 gives lum 21 and is marked, while 400
				// gives lum 20 and is not.
				if (lum>threshold)
				{
					edgedPixels[pixelIndex[m]]=(short)-1;
				}
			}
		}
		return edgedPixels;
	}
}
