/*
 * Cleans an image read from disk. loadImage turns the red channel into a double[x][y] grid, and
 * ltycl casts it to int and makes every pixel other than pure white into foreground. It then runs
 * fillRunVectors twice, with an inversion between the passes, and each pass keeps only connected
 * regions larger than 1300 pixels. tranint packs the resulting 0/255 grid into gray RGB for the
 * PNG that is written.
 */
package wellaren.ltycl;

import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.imageio.ImageIO;

public class Sblty {

	/**
	 * A pair of provisional labels found to touch: st is the current run's label, and en is the
	 * label of the overlapping run on the previous row.
	 */
	public static class DataType {

		int st;

		int en;

		public DataType(int tem1, int tem2) {
			this.st = tem1;
			this.en = tem2;
		}

		public int getEn() {
			return en;
		}

		public int getSt() {
			return st;
		}
	}

	/**
	 * Flattens a [x][y] grid into the row-major layout that setRGB expects: pixel (x, y) goes to
	 * index width * y + x, with width = im.length.
	 */
	public static int[] tranint(int[][] im) {
		int newIm[] = new int[im[0].length * im.length];
		for (int i = 0; i < im[0].length; i++) {
			for (int j = 0; j < im.length; j++) {
				int idx = im.length * i + j;
				int color = 0;
				color = im[j][i];
				// Copies the low byte into blue, green and red, so 255 becomes white 0xFFFFFF and
				// 0 stays black.
				newIm[idx] = ((color & 0xff) | ((color << 8) & 0xff00) | ((color << 16) & 0xff0000));
			}
		}
		return newIm;
	}

	// double 数组转为 int 数组
	public static int[][] trand2i2(double[][] im) {
		int newIm[][] = new int[im.length][im[0].length];
		for (int i = 0; i < im[0].length; i++) {
			for (int j = 0; j < im.length; j++) {
				newIm[j][i] = (int) im[j][i];
			}
		}
		return newIm;
	}

	public static void ltycl(String from, String des) throws IOException {
		double[][] im = loadImage(from);
		if (im == null)
			throw new IOException("读取图片失败,源图片路径：" + from);
		int[][] imr = trand2i2(im);
		// 连续形态处理前的准备从白变黑，黑变白
		for (int i = 0; i < imr.length; i++) {
			for (int k = 0; k < imr[0].length; k++) {
				// Only pure white 255 becomes background; every darker value becomes foreground
				// 255.
				if (imr[i][k] == 255) {
					imr[i][k] = 0;
				} else
					imr[i][k] = 255;
			} // for
		} // for
		int[][] imr1 = fillRunVectors(imr);// 形态处理
		// 连续形态处理前的准备从白变黑，黑变白
		for (int i = 0; i < imr1.length; i++) {
			for (int k = 0; k < imr1[0].length; k++) {
				if (imr1[i][k] == 255) {
					imr1[i][k] = 0;
				} else
					imr1[i][k] = 255;
			} // for
		} // for
		// The kept dark regions are now 0, so this pass keeps large parts of their complement.
		// White islands of 1300 pixels or fewer enclosed by those regions end up black.
		imr1 = fillRunVectors(imr1);

		int out[] = tranint(imr1);
		BufferedImage bufferedImage = new BufferedImage(im.length,
				im[0].length, BufferedImage.TYPE_INT_RGB);
		bufferedImage.setRGB(0, 0, im.length, im[0].length, out, 0, im.length);
		ImageIO.write(bufferedImage, "png", new File(des));
	}

	/**
	 * Returns the red channel as a double[width][height] grid, or null when the file is missing,
	 * cannot be decoded or grabPixels returns false.
	 */
	public static double[][] loadImage(String path) {
		File img = new File(path);
		if (!img.exists())
			// 判断文件路径是否存在
			return null;
		BufferedImage image = null;
		try {
			image = ImageIO.read(img); // 读取图像数据
		} catch (Exception e) {
			System.out.println("读取图片失败,源图片路径：" + path + "；原因：未知");
			return null;
		}
		if (image == null)
			return null;
		int[] pixels;
		int width = image.getWidth(); // 获取图像的宽
		int height = image.getHeight();// 获取图像的高
		pixels = new int[width * height];
		PixelGrabber pg = new PixelGrabber(image, 0, 0, width, height, pixels,
				0, width);
		try {
			if (pg.grabPixels() != true) {
				return null;
			}
		} catch (InterruptedException e) {
			System.out.println("转换图片失败,源图片路径：" + path + "；原因：未知");
		}
		double[][] readImage = new double[width][height];
		for (int i = 0; i < height; i++) {
			for (int j = 0; j < width; j++) {
				int idx = width * i + j;
				int color = 0;
				color = pixels[idx];// 颜色原始值
				// For 0xFFC08040 this yields 0xC0, which is 192.
				int red = ((color & 0xff0000) >> 16);// red值
				readImage[j][i] = red;// 灰度值,这里是写反了，切记
			}
		}
		return readImage;
	}

	/**
	 * Labels runs of consecutive 255 along each array row and joins runs on adjacent rows whose
	 * spans come within offSet columns. It merges the label equivalences this produces and returns
	 * a same-sized grid that is 255 only on components of more than 1300 pixels. A grid with no
	 * 255 yields all zeros.
	 */
	public static int[][] fillRunVectors(int[][] A) throws IOException {
		int offSet = 8;// 连续距离
		Vector<Integer> stRun = new Vector<Integer>();// 布列起始位置，横坐标
		Vector<Integer> enRun = new Vector<Integer>();// 布列结束位置，横坐标
		Vector<Integer> rowRun = new Vector<Integer>();// 布列所在行，纵坐标
		Vector<Integer> runLabels = new Vector<Integer>();// runLabels
		// 用于存放等价布列对
		Vector<DataType> equivalances = new Vector<DataType>();
		int numRuns = 0;// 布列总数

		for (int i = 0; i < A.length; i++) {
			if (A[i][0] == 255) {// 盘算布列的起始位置
				numRuns++;
				stRun.addElement(0);
				rowRun.addElement(i);
			}
			for (int j = 1; j < A[0].length; j++) {
				if (A[i][j - 1] == 0 && A[i][j] == 255) {
					numRuns++;
					stRun.addElement(j);
					rowRun.addElement(i);
				} // if
				else if (A[i][j - 1] == 255 && A[i][j] == 0)// 示意布列的结束
				{
					enRun.addElement(j - 1);
				} // else if
			} // for
			// 行末像素非0时，布列在行尾结束
			if (A[i][A[0].length - 1] != 0) {
				enRun.addElement(A[0].length - 1);
			}
		} // for

		// 初始化runLabels
		for (int k = 0; k < numRuns; k++) {
			runLabels.add(0);
		}

		// 赋予标记值
		int idxLabel = 1;// 第几个标签
		int curRowIdx = 0;// 当前的行索引
		int firstRunOnCur = 0;// 当前行的第一个布列
		int firstRunOnPre = 0;// 前一行的第一个布列
		int lastRunOnRre = -1;// 前一行的最后一个布列
		// 查找和标记布列
		for (int i = 0; i < numRuns; i++) {
			// On a new row, the previous row's runs become the candidates firstRunOnPre..i-1;
			// before the first row change that range is empty.
			if (rowRun.get(i) != curRowIdx)// 如果行号不是同一行就更新
			{
				curRowIdx = rowRun.get(i);
				firstRunOnPre = firstRunOnCur;
				lastRunOnRre = i - 1;
				firstRunOnCur = i;
			}
			for (int j = firstRunOnPre; j <= lastRunOnRre; j++) {
				// Example with offSet 8: run 20-30 on row 5 joins run 35-40 on row 4, since 20 <=
				// 48 and 30 >= 27. The row test rejects candidates lying two rows up.
				if ((stRun.get(i) <= enRun.get(j) + offSet)
						&& (enRun.get(i) >= stRun.get(j) - offSet)
						&& (rowRun.get(i) == (rowRun.get(j) + 1))) {
					// 如果当前行里没有被打标签，那么就复制标签
					if (runLabels.get(i) == 0) {
						runLabels.setElementAt((runLabels.get(j)), i);
					} // if
					else {
						if (runLabels.get(i) != runLabels.get(j)) {
							// A second overlap carrying a different label is stored as an
							// equivalence to merge later.
							DataType temper = new DataType(
									runLabels.get(i).intValue(), runLabels
											.get(j).intValue());
							equivalances.addElement(temper);
						}
					} // inner-else
				} // if
			} // for
			if (runLabels.get(i) == 0) {
				runLabels.setElementAt(idxLabel++, i);// 打上标记
			}
		} // for

		// 获得最大标签值
		int maxLabel = 0;
		for (int i = 0; i < runLabels.size(); i++) {
			if (maxLabel < runLabels.get(i)) {
				maxLabel = runLabels.get(i);
			}
		}
		// Consolidate runLabels
		// Construct equivalence table用于构造等价表

		int[][] eqTab = new int[maxLabel][maxLabel];
		// 用于存放等价表
		for (int k = 0; k < equivalances.size(); k++) {
			eqTab[(equivalances.get(k).getSt() - 1)][(equivalances.get(k)
					.getEn() - 1)] = 1;
			eqTab[(equivalances.get(k).getEn() - 1)][(equivalances.get(k)
					.getSt() - 1)] = 1;
		}
		Vector<Integer> labelFlag = new Vector<Integer>();// 用于存放等价标签
		for (int k = 0; k < maxLabel; k++) {
			labelFlag.add(0);
		}
		Vector<Integer> equaList = new Vector<Integer>();
		Vector<Integer> tempList = new Vector<Integer>();
		// 广度遍历等价表，为每组等价标签赋予同一新标签
		for (int i = 1; i <= maxLabel; i++) {
			// Breadth-first walk: tempList grows while it is scanned, so labels linked through
			// chains of equivalences all receive the seed's value.
			if (labelFlag.get(i - 1) == 0) {
				// The value is the count of labels already grouped plus 1, so groups get distinct
				// but gapped values. With labels 1 to 4 and only 1 and 3 equivalent, labels 1 and
				// 3 get 1, label 2 gets 3 and label 4 gets 4.
				labelFlag.setElementAt((equaList.size() + 1), i - 1);
				tempList.add(i);
				for (int j = 0; j < tempList.size(); j++) {
					int midLength = tempList.get(j) - 1;
					for (int k = 0; k != eqTab[0].length; k++) {
						if ((eqTab[midLength][k] == 1)
								&& (labelFlag.get(k) == 0)) {
							tempList.add(k + 1);
							labelFlag.setElementAt((equaList.size() + 1), k);
						}
					}
				}
				equaList.addAll(tempList);
				tempList.clear();
			}
		}
		for (int i = 0; i < runLabels.size(); i++) {
			runLabels.setElementAt(labelFlag.get(runLabels.get(i) - 1), i);
		}

		int max = 0;
		for (int i = 0; i < runLabels.size(); i++) {
			if (max < runLabels.get(i)) {
				max = runLabels.get(i);
			}
		}

		int b[] = new int[max + 1];

		for (int i = 0; i < runLabels.size(); i++) {
			// Adds the run length in pixels: a run from 4 to 9 adds 6.
			b[runLabels.get(i)] += enRun.get(i) - stRun.get(i) + 1;
		}

		Vector<Integer> add = new Vector<Integer>();
		int[][] finalimg = new int[A.length][A[0].length];// 待返回的矩阵

		// 确定需要保存的是那些label值
		for (int i = 0; i < b.length; i++) {
			// A component of exactly 1300 pixels is dropped.
			if (b[i] > 1300) {
				add.add(i);
			}
		}
		int test[] = new int[add.size()];
		for (int i = 0; i < add.size(); i++) {
			test[i] = add.get(i);
		}
		for (int i = 0; i < runLabels.size(); i++) {
			int row = rowRun.get(i);
			for (int k = 0; k < test.length; k++) {
				if (runLabels.get(i) == test[k]) {
					for (int j = stRun.get(i); j <= enRun.get(i); j++) {
						finalimg[row][j] = 255;
					}
					break;
				}
			}
		}
		return finalimg;
	}
}
