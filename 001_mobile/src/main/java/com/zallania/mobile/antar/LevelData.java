package com.zallania.mobile.antar;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Unified resource for all levels.
 * This one wraps all the images into one big array and it provides some functions for 
 * finding the resources inside here based on their name.
 */
public final class LevelData {
	
	/**
	 * Holds the only instance of this as we do not need more of it.
	 */
	private static LevelData instance;
	
	/**
	 * Current data holder.
	 */
	private byte[] data;
	
	/**
	 * Filenames inside the resource.
	 */
	private String names[];
	
	/**
	 * The data size for each of the resources inside the executable.
	 */
	private int sizes[];
	
	/**
	 * How much extra bytes we have between the offset and the first image.
	 */
	private int dataOffset;
	
	/**
	 * The size of the level data.
	 */
	private final int dataSize;
	
	/**
	 * Set to true if we could not load.
	 */
	private boolean failed;

	/**
	 * Create the manager.
	 */
	LevelData() {
		// The buffer has a fixed size. The resource must fit in it, and a shorter file just leaves
		// the rest of the buffer at zero.
		dataSize = 118536;
		sizes = null;
		names = null;
		dataOffset = 0;
		failed = false;
		data = new byte[dataSize];
	}
	
	/**
	 * Creates the new instance as a singleton.
	 */
	public static void initialize() {
		if(instance == null) {
			instance = new LevelData();
		}
	}
	
	/**
	 * Returns the only instance of this class.
	 */
	public static LevelData getInstance() {
		// Returns null until initialize() has been called.
		return instance;
	}
	
	/**
	 * Removes all data.
	 */
	public static void releaseInstance() {
		if(instance != null) {
			instance.clear();
			instance = null;
		}
	}
	
	/**
	 * Clears all the data.
	 */
	private void clear() {
		sizes = null;
		names = null;
		dataOffset = 0;
		failed = false;
		data = null;
	}
	
	/**
	 * Loads the resources file from the resource file.
	 */
	public void load() {
		if(failed) {
			return;
		}
		try {
			// Once the index is parsed, later calls return at once. After a failure they never
			// retry.
			if(sizes != null) {
				return;
			}
			int version = -100;
			InputStream in = null;
			boolean hasHeader = true;
			try {
				readResource("/lev.bin", dataSize);
				in = new DataInputStream(new ByteArrayInputStream(data));
				if(hasHeader) {
					// The file starts with an int header, followed by a short count and then a
					// size and a name for each entry.
					version = ((DataInputStream)in).readInt();
				}
				short totalImages = ((DataInputStream)in).readShort();
				if(totalImages < 0) {
					failed = true;
					return;
				}
				names = new String[totalImages];
				sizes = new int[totalImages];
				for(short i = 0; i != totalImages; i++) {
					sizes[i] = ((DataInputStream)in).readInt();
					names[i] = ((DataInputStream)in).readUTF();
				}
				// The stored short gives the bytes after the index. Adding 2 for that short and 4
				// for the header gives where the image data starts.
				dataOffset = ((DataInputStream)in).readShort() + 2;
				if(hasHeader) {
					dataOffset += 4;
				}
				in.close();
			} catch (Exception e) {
				failed = true;
				return;
			}
		} catch (Exception e) {
			failed = true;
		}
	}
	
	/**
	 * Returns the requested resource from the data regions.
	 * 
	 * Returns null if we failed to create the image.
	 */
	public Image createImage(final String imageName) {
		try {
			if(failed) {
				return null;
			}
			int dataIndex = findIndex(imageName);
			if(dataIndex == -1) {
				return null;
			}
			int realIndex = dataOffset;
			// Images lie back to back in index order, so the start of an image is the sum of all
			// the sizes before it.
			for(int i = 0; i != dataIndex; i++) {
				realIndex += sizes[i];
			}
			if(realIndex == -1) {
				return null;
			}
			return Image.createImage(data, realIndex, sizes[dataIndex]);
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * Returns the index of the given filename according to that stored in the 
	 * the data array argument.
	 */
	private int findIndex(final String filename) {
		int i;
		// Call only after a successful load(), since sizes is read without a null check.
		for(i = 0; i != sizes.length; i++) {
			if(filename.equals(names[i])) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Load the given resource into the resource area. Throws an exception
	 * if it couldn't load it.
	 */
	public final void readResource(String resourceName, int size) throws Exception {
		InputStream in = null;
		try {
			in = getClass().getResourceAsStream(resourceName);
			if(in == null) {
				throw new Exception("null file:" + resourceName);
			}
			int bytesRead = 0;
			final int total = size;
			do {
				try {
					// Stops at end of stream or once total bytes are read. A short file is not
					// reported as an error.
					size = in.read(data, bytesRead, total - bytesRead);
				} catch (Exception e) {
					throw e;
				}
				bytesRead = bytesRead + size;
			} while(size != -1 && bytesRead < total);
			in.close();
		} catch (Exception e) {
			throw e;
		} finally {
			in = null;
			System.gc();
		}
	}
}
