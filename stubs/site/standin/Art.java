// Stand-in for the news site used in tests: the images it serves (verify codes, topic icons, article images, cover), drawn pixel by pixel.
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Random;
import javax.imageio.ImageIO;

/**
 * Every image is drawn here instead of being served from stored files. Topic images and article
 * images depend only on their numbers, so repeated requests give the same picture. Only the verify
 * image adds random noise pixels.
 */
final class Art {
	private static final String[] DIGITS = { "111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
		"111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111" };

	/** An image filled with one colour and the digits of text drawn 5 pixels to a cell at (x, y). */
	static BufferedImage image(int w, int h, int bg, int fg, String text, int x, int y, int scale) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		fill(img, 0, 0, w, h, bg);
		for (char ch : text.toCharArray()) {
			if (Character.isDigit(ch)) {
				String glyph = DIGITS[ch - '0'];
				for (int i = 0; i < 15; i++)
					if (glyph.charAt(i) == '1')
						fill(img, x + i % 3 * scale, y + i / 3 * scale, scale, scale, fg);
			}
			x += 4 * scale;
		}
		return img;
	}

	static void fill(BufferedImage img, int x, int y, int w, int h, int rgb) {
		for (int i = Math.max(0, x); i < Math.min(img.getWidth(), x + w); i++)
			for (int j = Math.max(0, y); j < Math.min(img.getHeight(), y + h); j++)
				img.setRGB(i, j, rgb);
	}

	static byte[] encode(BufferedImage img, String format) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			if (!ImageIO.write(img, format, bos))
				throw new IOException("no writer for " + format);
			return bos.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static byte[] verify(String code) {
		Random r = new Random();
		BufferedImage img = image(72, 28, 0xF4F0E0, 0x203080, code, 7, 4, 4);
		for (int i = 0; i < 60; i++)
			fill(img, r.nextInt(72), r.nextInt(28), 1, 1, r.nextInt(0x1000000));
		return encode(img, "png");
	}

	static byte[] topic(int id) {
		return encode(image(32, 32, 0x3060A0 ^ id * 0x151515, 0xFFFFFF, String.valueOf(id), 2, 9, 3), "gif");
	}

	static byte[] newsImage(int article, int n) {
		return encode(image(160 + n * 40, 100, 0x404040 + (article % 97) * 0x020103, 0xFFFFFF, article + "-" + n, 8, 40, 3), "png");
	}

	static byte[] cover() {
		BufferedImage img = image(320, 480, 0x1C4C8C, 0xFFFFFF, "2012", 100, 200, 8);
		fill(img, 0, 420, 320, 60, 0xE0E8F0);
		return encode(img, "jpeg");
	}
}
