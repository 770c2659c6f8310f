/*
 * Holds the fill helper used by the ltycl tests too, and checks fillRunVectors with second
 * argument 1 on hand-drawn blocks.
 */
package wellaren.sar_fcm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.IOException;

import org.junit.Test;

public class SbltyTest {
	/**
	 * Sets rows top..bottom, columns left..right of A to 255.
	 */
	public static int[][] fill(int[][] A, int top, int bottom, int left, int right) {
		// Both bounds are inclusive and A changes in place; returning it lets calls nest.
		for (int i = top; i <= bottom; i++) {
			for (int j = left; j <= right; j++) {
				A[i][j] = 255;
			}
		}
		return A;
	}

	@Test
	public void fillRunVectorsKeepsComponentsOverLimit() throws IOException {
		// 13 rows of 100 make 1300 cells, one more cell makes 1301.
		int[][] A = fill(new int[40][120], 0, 12, 0, 99);
		fill(A, 20, 32, 0, 99);
		A[33][0] = 255;
		int[][] kept = Sblty.fillRunVectors(A, 1);
		assertEquals(0, kept[5][50]);
		assertEquals(255, kept[25][50]);
		assertEquals(255, kept[33][0]);
		// Two parts of 770 and 700 cells are kept only when joined.
		int[][] joined = Sblty.fillRunVectors(fill(fill(new int[140][50], 0, 69, 10, 20), 70, 139, 21, 30), 1);
		assertEquals(255, joined[0][10]);
		assertEquals(255, joined[139][21]);
		// Starting at column 22 leaves one empty column, so both parts are dropped.
		int[][] apart = Sblty.fillRunVectors(fill(fill(new int[140][50], 0, 69, 10, 20), 70, 139, 22, 30), 1);
		assertEquals(0, apart[0][10]);
		assertEquals(0, apart[139][22]);
	}

	@Test
	public void fillRunVectorsWithoutRunsGivesZeros() throws IOException {
		assertArrayEquals(new int[5][4], Sblty.fillRunVectors(new int[5][4], 1));
	}
}
