package com.lantaria.util;

import java.io.File;
import java.io.IOException;

import net.coobird.thumbnailator.Thumbnails;

import org.apache.commons.io.FileUtils;

/**
 * Image file helpers of the certificate scans and the form photos: copy a file, shrink a picture.
 */
public class ImageUtils {

	/** Copies src to dest; an existing dest is replaced only when overwrite is true. */
	public static boolean copyFile(String src, String dest, boolean overwrite) {
		File to = new File(dest);
		if (to.exists() && !overwrite)
			return false;
		try {
			// An IOException is printed and reported as false. The caller never sees an exception.
			FileUtils.copyFile(new File(src), to);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Resizes the picture in place to fit width x height (keeping its proportions when keepRatio). */
	public static boolean resize(String file, int width, int height, boolean keepRatio) {
		try {
			// The result overwrites the source file. With keepRatio the picture fits inside width
			// x height, so one side may come out smaller.
			Thumbnails.of(file).size(width, height).keepAspectRatio(keepRatio).toFile(file);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
