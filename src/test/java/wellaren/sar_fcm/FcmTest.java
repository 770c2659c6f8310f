/*
 * Builds test images and checks fcm3 end to end. layout draws a seeded synthetic scene, fcm3 turns
 * it into a mask, and assertCleaned probes four fixed points for black or white. The ltycl tests
 * reuse layout and assertCleaned. redPixel supplies a tiny image for checking how loadImage reads
 * pixels, and a separate test checks how tranint packs grey values.
 */
package wellaren.sar_fcm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FcmTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes a 200x150 PNG: a bright background, an 89x89 dark block at (20, 20) holding a 9x9
	 * bright hole at (60, 60), and a 9x9 dark speck at (150, 120). Grey values stray up to noise
	 * from 0 and 255.
	 */
	public static File layout(File file, int noise) throws IOException {
		// A fixed seed gives the same noise on every run, so results repeat.
		Random random = new Random(7);
		BufferedImage image = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 150; y++) {
				boolean dark = (inside(x, y, 20, 20, 89) && !inside(x, y, 60, 60, 9))
						|| inside(x, y, 150, 120, 9);
				// nextInt(noise + 1) yields 0..noise inclusive; with noise 0 every pixel is
				// exactly 0 or 255.
				int grey = random.nextInt(noise + 1);
				if (!dark)
					grey = 255 - grey;
				// Multiplying by 0x010101 copies the grey byte into red, green and blue, e.g. 25
				// becomes 0x191919.
				image.setRGB(x, y, grey * 0x010101);
			}
		}
		ImageIO.write(image, "png", file);
		return file;
	}

	static boolean inside(int x, int y, int left, int top, int size) {
		// Bounds are half-open, so size 9 at 60 covers 60..68.
		return x >= left && x < left + size && y >= top && y < top + size;
	}

	/**
	 * Checks the cleaned layout: block and hole black, speck and background white.
	 */
	public static void assertCleaned(File file) throws IOException {
		BufferedImage image = ImageIO.read(file);
		assertEquals(200, image.getWidth());
		assertEquals(150, image.getHeight());
		// getRGB puts alpha in the top byte, so & 0xffffff keeps only the colour. The probes sit
		// in the block (30,30), hole (64,64), speck (154,124) and background (5,5).
		assertEquals(0, image.getRGB(30, 30) & 0xffffff);
		assertEquals(0, image.getRGB(64, 64) & 0xffffff);
		assertEquals(0xffffff, image.getRGB(154, 124) & 0xffffff);
		assertEquals(0xffffff, image.getRGB(5, 5) & 0xffffff);
	}

	@Test
	public void fcm3KeepsLargeDarkAreasAndFillsTheirHoles() throws IOException {
		File out = new File(folder.getRoot(), "mask.png");
		// Noise 25 leaves dark pixels in 0..25 and bright ones in 230..255.
		Fcm.fcm3(layout(folder.newFile("sar.png"), 25).getPath(), out.getPath());
		assertCleaned(out);
	}

	@Test(expected = IOException.class)
	public void fcm3FailsOnMissingImage() throws IOException {
		Fcm.fcm3(new File(folder.getRoot(), "missing.png").getPath(), "mask.png");
	}

	/**
	 * Writes a black 3x2 PNG with the pixel 0xFF336699 at (2, 1).
	 */
	public static File redPixel(TemporaryFolder folder) throws IOException {
		BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
		// TYPE_INT_RGB keeps no alpha, so 0x336699 is stored, whose red byte 0x33 is 51.
		image.setRGB(2, 1, 0xFF336699);
		File file = folder.newFile("rgb.png");
		ImageIO.write(image, "png", file);
		return file;
	}

	@Test
	public void loadImageReadsRedChannelAtXY() throws IOException {
		double[][] grey = Fcm.loadImage(redPixel(folder).getPath());
		assertEquals(3, grey.length);
		assertEquals(2, grey[0].length);
		assertEquals(51, grey[2][1], 0);
		assertNull(Fcm.loadImage(new File(folder.getRoot(), "missing.png").getPath()));
		assertNull(Fcm.loadImage(folder.newFile("empty.png").getPath()));
	}

	@Test
	public void tranintPacksGreyRowMajor() {
		int[][] im = new int[3][2];
		im[2][1] = 130;
		assertArrayEquals(new int[] { 0, 0, 0, 0, 0, 0x828282 }, Fcm.tranint(im));
	}
}
