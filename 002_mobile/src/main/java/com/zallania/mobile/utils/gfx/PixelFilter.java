package com.zallania.mobile.utils.gfx;

public class PixelFilter {

	// Starting row offset for the interleaved darken pass, advanced on every call
	static int phase = 0;

	// Averages each inner pixel from its four neighbours (4 bits per channel)
	public static void blur(short[] pixels, int width, int height)
	{
		int nr = 0;
		int ng = 0;
		int nb = 0;
		int s = 0;
		int r = 0;
		int g = 0;
		int b = 0;

		// Walking bottom-right to top-left means the left and upper neighbours are still unblurred
		// when read, while right and lower ones are already blurred.
		for (int y = height - 2; y >= 1; --y)
		{
			int base = y * width;
			for (int x = width - 2; x >= 1; --x)
			{
				int addr = base + x;
				// Each neighbour is shifted right 2 and masked with 0x333 so every 4-bit channel
				// becomes a quarter in its own 2-bit field; four quarters sum to at most 15 per
				// channel, so no carry crosses channels. The alpha nibble is dropped by the 4095
				// mask.
				pixels[addr] = (short)((((pixels[addr - 1]>>2) & 0x333) + ((pixels[addr + 1]>>2) & 0x333) + ((pixels[addr + width]>>2) & 0x333) + ((pixels[addr - width]>>2) & 0x333))
						& 4095);
			}
		}
	}

	// Doubles each source pixel horizontally and writes it into a block of four destination rows,
	// copying the first row into the third and fourth
	public static void upscale(short[] src, short[] dest, int width, int height)
	{
		int x = 0;
		int y = 0;
		int i = 0;
		int ns = 4;

		// dest must hold width*2 columns by height*4 rows; the second row of each block is never
		// written here.
		int dst_width = width << 1;
		int buf_step = ns * dst_width;
		int src_pos = 0;
		int buf_end = 0;
		int dst_pos = 0;
		while (src_pos != height)
		{
			for (x = 0; x != width; ++x)
			{
				dst_pos = buf_end + x + x;
				dest[dst_pos] = dest[dst_pos+1] = src[i+x];
			}
			System.arraycopy(dest, buf_end, dest, buf_end+(dst_width<<1), dst_width);
			System.arraycopy(dest, buf_end, dest, (buf_end+(dst_width*3)), dst_width);
			i += width;
			++src_pos;
			buf_end += buf_step;
		}

	}

	// Darkens every sixth row, starting at the current phase, and keeps the alpha nibble set
	public static void darken(short[] pixels, int width, int height, int amount)
	{
		int nr = 0;
		int ng = 0;
		int nb = 0;
		int s = 6;
		int r = 0;
		int g = 0;
		int b = 0;
		int base = 0;
		int addr = 0;
		int y = 0, x = 0;
		for (y = 0; y < height - phase; y += s)
		{
			base = (y + phase) * width;
			for (x = 0; x != width; ++x)
			{
				addr = base + x;
				r = (pixels[addr] & 3840) >> 8;
				g = (pixels[addr] & 240) >> 4;
				b = pixels[addr] & 15;
				r = r >= amount ? r - amount : 0;
				g = g >= amount ? g - amount : 0;
				b = b >= amount ? b - amount : 0;
				pixels[addr] = (short)(0xf000 | r << 8 | g << 4 | b);
			}
		}
		// Phase cycles 0,3,1,4,2,5, so six calls cover every row exactly once.
		switch (phase)
		{
		case 0:
			phase = 3;
			break;
		case 1:
			phase = 4;
			break;
		case 2:
			phase = 5;
			break;
		case 3:
			phase = 1;
			break;
		case 4:
			phase = 2;
			break;
		case 5:
			phase = 0;
		default:
			break;
		}
	}
}
