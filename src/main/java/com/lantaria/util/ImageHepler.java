package com.lantaria.util;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import net.coobird.thumbnailator.Thumbnails;

/**
 * Photo cropping of the person photos (UserpicAction.saveUserPic).
 */
public class ImageHepler {

	/**
	 * Shows the picture at width x height, as the page did, and saves the part rec of it into
	 * dest (format from dest's extension).
	 */
	public static void cut(File src, File dest, int width, int height, Rectangle rec) throws IOException {
		// Scaling first, without keeping proportions, puts rec in the coordinates of the picture
		// as the page displayed it.
		BufferedImage shown = Thumbnails.of(src).forceSize(width, height).asBufferedImage();
		// The output size equals rec, so the cropped part is saved without scaling.
		Thumbnails.of(shown).sourceRegion(rec).size(rec.width, rec.height).toFile(dest);
	}
}
