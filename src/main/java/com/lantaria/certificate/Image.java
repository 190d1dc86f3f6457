package com.lantaria.certificate;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * A picture file read into memory (CertificateService.convertAndCompress): its size, and saving it
 * under another name in the format that name ends with.
 */
public class Image {

	private final BufferedImage image;

	public Image(String file) throws IOException {
		// ImageIO.read returns null when no reader knows the format; that becomes an IOException.
		image = ImageIO.read(new File(file));
		if (image == null)
			throw new IOException("not an image: " + file);
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}

	public void saveAs(String file) {
		// The format is the text after the last dot, in lower case. A name without a dot uses the
		// whole name as the format.
		String format = file.substring(file.lastIndexOf('.') + 1).toLowerCase();
		BufferedImage out = image;
		if ("jpg".equals(format) || "jpeg".equals(format) || "bmp".equals(format)) {
			// JPEG and BMP are written without alpha, so the picture is redrawn on white and
			// transparent parts become white.
			out = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
			out.getGraphics().drawImage(image, 0, 0, java.awt.Color.WHITE, null);
		}
		try {
			ImageIO.write(out, format, new File(file));
		} catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}
}
