/*
 * Tests the ltycl stage against fixed inputs. A noise-free layout image run through ltycl must
 * come out cleaned. fillRunVectors, loadImage, tranint and trand2i2 are each checked on small
 * hand-built arrays or images whose expected cells are worked out in advance.
 */
package wellaren.ltycl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static wellaren.sar_fcm.SbltyTest.fill;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import wellaren.sar_fcm.FcmTest;

public class SbltyTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void ltyclKeepsLargeBlackAreasAndFillsTheirHoles() throws IOException {
		File out = new File(folder.getRoot(), "clean.png");
		// Noise 0 makes the layout pure black and white, so ltycl gets an already binary mask.
		Sblty.ltycl(FcmTest.layout(folder.newFile("mask.png"), 0).getPath(), out.getPath());
		FcmTest.assertCleaned(out);
	}

	@Test(expected = IOException.class)
	public void ltyclFailsOnMissingImage() throws IOException {
		Sblty.ltycl(new File(folder.getRoot(), "missing.png").getPath(), "clean.png");
	}

	@Test
	public void fillRunVectorsKeepsComponentsOverLimit() throws IOException {
		// 13 rows of 100 make 1300 cells, one more cell makes 1301.
		int[][] A = fill(new int[40][120], 0, 12, 0, 99);
		fill(A, 20, 32, 0, 99);
		A[33][0] = 255;
		int[][] kept = Sblty.fillRunVectors(A);
		assertEquals(0, kept[5][50]);
		assertEquals(255, kept[25][50]);
		assertEquals(255, kept[33][0]);
		// Two parts of 770 and 700 cells are kept only when joined.
		int[][] joined = Sblty.fillRunVectors(fill(fill(new int[140][50], 0, 69, 10, 20), 70, 139, 28, 40));
		assertEquals(255, joined[0][10]);
		assertEquals(255, joined[139][28]);
		int[][] apart = Sblty.fillRunVectors(fill(fill(new int[140][50], 0, 69, 10, 20), 70, 139, 29, 40));
		assertEquals(0, apart[0][10]);
		assertEquals(0, apart[139][29]);
	}

	@Test
	public void fillRunVectorsWithoutRunsGivesZeros() throws IOException {
		assertArrayEquals(new int[5][4], Sblty.fillRunVectors(new int[5][4]));
	}

	@Test
	public void loadImageReadsRedChannelAtXY() throws IOException {
		double[][] grey = Sblty.loadImage(FcmTest.redPixel(folder).getPath());
		assertEquals(3, grey.length);
		assertEquals(2, grey[0].length);
		// The array is indexed [x][y]; 51 is the 0x33 red byte of 0xFF336699.
		assertEquals(51, grey[2][1], 0);
		assertNull(Sblty.loadImage(new File(folder.getRoot(), "missing.png").getPath()));
		assertNull(Sblty.loadImage(folder.newFile("empty.png").getPath()));
	}

	@Test
	public void tranintAndTrand2i2() {
		int[][] im = new int[3][2];
		im[2][1] = 130;
		// 130 is 0x82, copied into all three channels at index 5.
		assertArrayEquals(new int[] { 0, 0, 0, 0, 0, 0x828282 }, Sblty.tranint(im));
		double[][] d = new double[3][2];
		d[2][1] = 254.9;
		// 254.9 becomes 254, so the conversion truncates rather than rounds.
		assertEquals(254, Sblty.trand2i2(d)[2][1]);
	}
}
