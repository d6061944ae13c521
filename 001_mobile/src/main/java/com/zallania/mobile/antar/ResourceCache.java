package com.zallania.mobile.antar;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Loads the images and data files of the JAR; images are kept by path.
 */
public final class ResourceCache {
	private static ResourceCache instance;

	private final Hashtable images = new Hashtable();

	public static synchronized ResourceCache getInstance() {
		if (instance == null)
			instance = new ResourceCache();
		return instance;
	}

	public synchronized Image loadImage(String path) throws Exception {
		Image image = (Image) images.get(path);
		if (image == null) {
			image = Image.createImage(path);
			images.put(path, image);
		}
		return image;
	}

	/**
	 * Reads size bytes of the file; fully waits for all of them, else reads what one read gives.
	 */
	public byte[] loadBytes(String path, int size, boolean fully) throws Exception {
		DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
		try {
			byte[] data = new byte[size];
			if (fully)
				in.readFully(data);
			else
				in.read(data);
			return data;
		} finally {
			in.close();
		}
	}
}
