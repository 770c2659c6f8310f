/*
 * Filters connected regions in a 0/255 grid. Runs of 255 along each array row are labelled, and
 * runs on adjacent rows within offSet columns are joined. Label equivalences are then merged by a
 * breadth-first walk, and only components of more than 1300 pixels are returned as 255, with
 * everything else 0.
 */
package wellaren.sar_fcm;

import java.io.IOException;
import java.util.Vector;

public class Sblty {
	/**
	 * Two provisional labels that met on overlapping runs; st belongs to the current run and en to
	 * the run on the previous row.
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

	// @param A :待处理的数组
	// @param offSet ：偏移量
	public static int[][] fillRunVectors(int[][] A, int offSet)
			throws IOException {
		// Parallel vectors indexed by run number, holding the start column, end column, row and
		// label.
		Vector<Integer> stRun = new Vector<Integer>();
		Vector<Integer> enRun = new Vector<Integer>();
		Vector<Integer> rowRun = new Vector<Integer>();
		Vector<Integer> runLabels = new Vector<Integer>();
		Vector<DataType> equivalances = new Vector<DataType>();
		int numRuns = 0;
		// A run opens on a 0-to-255 step or at column 0, and closes on a 255-to-0 step or at the
		// row end.
		for (int i = 0; i < A.length; i++) {
			if (A[i][0] == 255) {
				numRuns++;
				stRun.addElement(0);
				rowRun.addElement(i);
			}
			for (int j = 1; j < A[0].length; j++) {
				if (A[i][j - 1] == 0 && A[i][j] == 255) {
					numRuns++;
					stRun.addElement(j);
					rowRun.addElement(i);
				}
				else if (A[i][j - 1] == 255 && A[i][j] == 0) {
					enRun.addElement(j - 1);
				}
			}
			if (A[i][A[0].length - 1] != 0) {
				enRun.addElement(A[0].length - 1);
			}
		}
		for (int k = 0; k < numRuns; k++) {
			runLabels.add(0);
		}

		// 赋予标记值
		int idxLabel = 1;
		int curRowIdx = 0;
		int firstRunOnCur = 0;
		int firstRunOnPre = 0;
		int lastRunOnRre = -1;
		// 查找和标记布列
		for (int i = 0; i < numRuns; i++) {
			// On a new row, the previous row's runs become the candidates firstRunOnPre..i-1.
			if (rowRun.get(i) != curRowIdx) {
				curRowIdx = rowRun.get(i);
				firstRunOnPre = firstRunOnCur;
				lastRunOnRre = i - 1;
				firstRunOnCur = i;
			}
			for (int j = firstRunOnPre; j <= lastRunOnRre; j++) {
				// With offSet 1, runs touching at a corner join: run 11-15 on row 4 meets run 3-10
				// on row 3 because 11 <= 10 + 1 and 15 >= 2.
				if ((stRun.get(i) <= enRun.get(j) + offSet)
						&& (enRun.get(i) >= stRun.get(j) - offSet)
						&& (rowRun.get(i) == (rowRun.get(j) + 1))) {
					// 如果当前行里没有被打标签，那么就复制标签
					if (runLabels.get(i) == 0) {
						runLabels.setElementAt((runLabels.get(j)), i);
					} else {
						if (runLabels.get(i) != runLabels.get(j)) {
							DataType temper = new DataType(
									runLabels.get(i).intValue(),
									runLabels.get(j).intValue());
							equivalances.addElement(temper);
						}
					}
				}
			}
			// 这是打标记的过程
			if (runLabels.get(i) == 0) {
				runLabels.setElementAt(idxLabel++, i);
			}
		}
		// 获得最大标签值
		int maxLabel = 0;
		for (int i = 0; i < runLabels.size(); i++) {
			if (maxLabel < runLabels.get(i)) {
				maxLabel = runLabels.get(i);
			}
		}

		// 等价表，正反两个方向对称构建
		int[][] eqTab = new int[maxLabel][maxLabel];
		// 用于存放等价表
		for (int k = 0; k < equivalances.size(); k++) {
			// Label L maps to index L - 1, and both directions are set so the table is symmetric.
			eqTab[(equivalances.get(k).getSt() - 1)][(equivalances.get(k)
					.getEn() - 1)] = 1;
			eqTab[(equivalances.get(k).getEn() - 1)][(equivalances.get(k)
					.getSt() - 1)] = 1;
		}
		// 用于处理重复的标点标记，用于存放等价标签
		Vector<Integer> labelFlag = new Vector<Integer>();
		for (int k = 0; k < maxLabel; k++) {
			labelFlag.add(0);
		}
		// 用于处理和次序化
		Vector<Integer> equaList = new Vector<Integer>();
		Vector<Integer> tempList = new Vector<Integer>();
		for (int i = 1; i <= maxLabel; i++) {
			// 广度遍历等价表，为每组等价标签赋予同一新标签
			if (labelFlag.get(i - 1) == 0) {
				// The new value is the number of labels already grouped plus 1, so values are
				// distinct per group but may skip numbers.
				labelFlag.setElementAt(equaList.size() + 1, i - 1);
				tempList.add(i);
				for (int j = 0; j < tempList.size(); j++) {
					int midLength = tempList.get(j) - 1;
					for (int k = 0; k != eqTab[0].length; k++) {
						if ((eqTab[midLength][k] == 1)
								&& (labelFlag.get(k) == 0)) {
							tempList.add(k + 1);
							labelFlag.setElementAt(equaList.size() + 1, k);
						}
					}
				}
				equaList.addAll(tempList);
				tempList.clear();
			}
		}
		// 将布列标签对应为处理后的标签
		for (int i = 0; i < runLabels.size(); i++) {
			runLabels.setElementAt(labelFlag.get(runLabels.get(i) - 1), i);
		}

		// 获得最大标签值
		int max = 0;
		for (int i = 0; i < runLabels.size(); i++) {
			if (max < runLabels.get(i)) {
				max = runLabels.get(i);
			}
		}
		// 标签从1开始，数组长度加1
		int b[] = new int[max + 1];
		// 统计每个标签的像素数
		for (int i = 0; i < runLabels.size(); i++) {
			// Adds the run length: a run from 4 to 9 adds 6.
			b[runLabels.get(i)] += enRun.get(i) - stRun.get(i) + 1;
		}

		// 确定需要保存的是那些label值
		Vector<Integer> add = new Vector<Integer>();
		float sq = A.length * A[0].length;// 待处理图片所有像素
		int[][] finalimg = new int[A.length][A[0].length];// 待返回的矩阵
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
		// Cells outside kept runs keep the array default of 0.
		for (int i = 0; i < runLabels.size(); i++) {
			// 确定布列所在行
			int row = rowRun.get(i);
			for (int k = 0; k < test.length; k++) {
				if (runLabels.get(i) == test[k]) {
					// runLabels.get(i)对应的布列设置为白色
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
