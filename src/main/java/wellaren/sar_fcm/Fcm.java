/*
 * Segments an image by running three-cluster fuzzy c-means on its red channel. Memberships and
 * centres are updated for at most two passes, and then each pixel is classified by its largest
 * membership. The class values are thresholded against the first two centres into a 0/255 grid.
 * Sblty.fillRunVectors with offset 1 drops small white regions, the grid is inverted and filtered
 * again, and the result is written as a PNG.
 */
package wellaren.sar_fcm;

import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class Fcm {
	/**
	 * 构建形态特征向量场，设置类别数得到聚类中心点，选取合适的阈值，将图像根据阈值进行二值化
	 * 
	 * @param imgPath
	 *            原始图像的存储路径
	 * @param strPath
	 *            处理后保存路径
	 * @throws IOException
	 */
	public static void fcm3(String imgPath, String strPath) throws IOException {
		double[][] im = loadImage(imgPath);
		if (im == null)
			throw new IOException("读取图片失败,源图片路径：" + imgPath);
		// Starting centres on the 0-255 red scale; the loop refines them.
		double cc1 = 8;// 聚类中心1
		double cc2 = 35;// 聚类中心2
		double cc3 = 75;// 聚类中心3
		int ttfcm = 0;// 计算迭代次数
		int time = 2;// 最大迭代次数
		double r = 0, g = 0;// r :黑白阈值 g黑阴影阈值
		int height = im[0].length;// 图像的长宽
		int width = im.length;

		int classified[][] = new int[width][height];
		while (ttfcm < time) {
			ttfcm++;
			// 更新隶属度
			double u1[][] = new double[width][height];
			double u2[][] = new double[width][height];
			double u3[][] = new double[width][height];
			double mu1 = 0, mu2 = 0, mu3 = 0, mu1p = 0, mu2p = 0, mu3p = 0;
			double memberships[][][] = new double[width][height][3];
			for (int i = 0; i < height; i++) {
				for (int j = 0; j < width; j++) {
					// 平方欧式距离
					double distance1 = Math.pow(im[j][i] - cc1, 2) + 0.00001;
					double distance2 = Math.pow(im[j][i] - cc2, 2) + 0.00001;
					double distance3 = Math.pow(im[j][i] - cc3, 2) + 0.00001;

					// Memberships for fuzzifier 2: u_k = (1/d_k) / (sum of 1/d_l), so the three
					// values sum to 1. A pixel of 8 against centres 8, 35 and 75 gets u1 very
					// close to 1.
					double mid = (1.0 / distance1) + (1.0 / distance2)
							+ (1.0 / distance3);

					u1[j][i] = 1 / (distance1 * mid);
					u2[j][i] = 1 / (distance2 * mid);
					u3[j][i] = 1 / (distance3 * mid);
					// 累加聚类中心更新式中的分子和分母
					mu1 = Math.pow(u1[j][i], 2) + mu1;
					mu2 = Math.pow(u2[j][i], 2) + mu2;
					mu3 = Math.pow(u3[j][i], 2) + mu3;
					mu1p = Math.pow((1.0 / (distance1 * mid)), 2) * im[j][i]
							+ mu1p;
					mu2p = Math.pow((1.0 / (distance2 * mid)), 2) * im[j][i]
							+ mu2p;
					mu3p = Math.pow((1.0 / (distance3 * mid)), 2) * im[j][i]
							+ mu3p;
					memberships[j][i][0] = u1[j][i];
					memberships[j][i][1] = u2[j][i];
					memberships[j][i][2] = u3[j][i];
				}
			}
			// 一次迭代结束，更新中心以及终止迭代条件

			double ccc1 = mu1p / mu1, ccc2 = mu2p / mu2;
			double ccc3 = mu3p / mu3;
			// Relative shift of each centre during this pass.
			double change[] = new double[3];
			change[0] = Math.abs((cc1 - ccc1) / cc1);
			change[1] = Math.abs((cc2 - ccc2) / cc2);
			change[2] = Math.abs((cc3 - ccc3) / cc3);
			int settled = 0;

			// The loop counts as settled as soon as any one centre moved by less than 0.01
			// percent.
			for (int i = 0; i < change.length; i++) {
				if (change[i] < 0.0001) {
					settled = 1;
					break;
				}
				settled = 0;
			}
			if (settled == 1) {
				// In this branch r and g take the centres used for this pass, not the newly
				// computed ones.
				r = cc1;
				g = cc2;
				// 按最大隶属度为像素分类
				for (int i = 0; i < memberships.length; i++) {
					for (int j = 0; j < memberships[0].length; j++) {
						double maxnum;
						if (memberships[i][j][0] > memberships[i][j][1]
								&& memberships[i][j][0] > memberships[i][j][2])
							maxnum = memberships[i][j][0];
						else if (memberships[i][j][1] > memberships[i][j][0]
								&& memberships[i][j][1] > memberships[i][j][2])
							maxnum = memberships[i][j][1];
						else
							maxnum = memberships[i][j][2];
						// Class values are 20 for the first centre, 130 for the second and 240 for
						// the third.
						if (maxnum == u1[i][j])
							classified[i][j] = 20;
						else if (maxnum == u2[i][j])
							classified[i][j] = 130;
						else
							classified[i][j] = 240;
					}
				}
				break;
			} else {
				// Without settling, the next pass uses the new centres.
				cc1 = ccc1;
				cc2 = ccc2;
				cc3 = ccc3;
				// This fires on the last pass when no centre has settled.
				if (ttfcm == time && settled == 0) {
					r = cc1;
					g = cc2;
					for (int i = 0; i < memberships.length; i++) {
						for (int j = 0; j < memberships[0].length; j++) {
							double maxnum;
							if (memberships[i][j][0] > memberships[i][j][1]
									&& memberships[i][j][0] > memberships[i][j][2])
								maxnum = memberships[i][j][0];
							else if (memberships[i][j][1] > memberships[i][j][0]
									&& memberships[i][j][1] > memberships[i][j][2])
								maxnum = memberships[i][j][1];
							else
								maxnum = memberships[i][j][2];
							if (maxnum == u1[i][j])
								classified[i][j] = 20;
							else if (maxnum == u2[i][j])
								classified[i][j] = 130;
							else
								classified[i][j] = 240;
						}
					}
				}
			}
		}
		// 阈值处理
		for (int i = 0; i < width; i++) {
			// Example: with r = 12 and g = 40, class 20 lies between them and becomes 255, while
			// 130 and 240 exceed g and become 0.
			for (int j = 0; j < height; j++) {
				// classified holds 20, 130 or 240 and is compared with the centres. A value equal to r
				// or g keeps its class value, which fillRunVectors treats as neither 0 nor 255.
				if (classified[i][j] < r)
					classified[i][j] = 255;
				else if (classified[i][j] > r && classified[i][j] < g)
					classified[i][j] = 255;
				else if (classified[i][j] > g)
					classified[i][j] = 0;
			}
		}
		// Offset 1 joins runs on adjacent rows that touch, including diagonal contact.
		int[][] imr1 = Sblty.fillRunVectors(classified,1);// 形态处理
		// 连续形态处理前的准备，黑白交换
		for (int i = 0; i < imr1.length; i++) {
			for (int k = 0; k < imr1[0].length; k++) {
				if (imr1[i][k] == 255) {
					imr1[i][k] = 0;
				} else
					imr1[i][k] = 255;
			}
		}
		// After the inversion the kept regions are 0, so this pass keeps large parts of their
		// complement.
		int[][] imr2 = Sblty.fillRunVectors(imr1,1);

		int out[] = tranint(imr2);
		BufferedImage bufferedImage = new BufferedImage(im.length,
				im[0].length, BufferedImage.TYPE_INT_RGB);
		bufferedImage.setRGB(0, 0, im.length, im[0].length, out, 0, im.length);
		ImageIO.write(bufferedImage, "png", new File(strPath));
	}

	// 降维,将二维数组转成一维数组
	public static int[] tranint(int[][] im) {
		// Pixel (x, y) goes to index width * y + x, and the low byte fills all three color
		// channels.
		int newIm[] = new int[im[0].length * im.length];
		for (int i = 0; i < im[0].length; i++) {
			for (int j = 0; j < im.length; j++) {
				int idx = im.length * i + j;
				int color = 0;
				color = im[j][i];
				newIm[idx] = ((color & 0xff) | ((color << 8) & 0xff00) | ((color << 16) & 0xff0000));
			}
		}
		return newIm;
	}

	/**
	 * Returns the red channel as double[width][height], or null when the file is missing,
	 * unreadable or grabPixels returns false.
	 */
	public static double[][] loadImage(String path) {
		File img = new File(path);
		if (!img.exists())
			// 判断文件路径是否存在
			return null;
		BufferedImage image = null;
		try {
			// 读取图像数据
			image = ImageIO.read(img);
		} catch (Exception e) {
			System.out.println("读取图片失败,源图片路径：" + path + "；原因：未知");
			return null;
		}
		if (image == null)
			return null;
		int[] pixels;
		// 获取图像的宽、高
		int width = image.getWidth();
		int height = image.getHeight();
		pixels = new int[width * height];
		PixelGrabber pg = new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);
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
				// 颜色原始值
				color = pixels[idx];
				// red值
				int red = ((color & 0xff0000) >> 16);
				readImage[j][i] = red;// 灰度值,这里是写反了，切记
			}
		}
		return readImage;
	}
}
