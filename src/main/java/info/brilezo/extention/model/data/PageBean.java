/*
 * Works out how many pages a row count fills for a given page size. The constructor and initData
 * run the same calculation, so one instance can be reset for a new query.
 */
package info.brilezo.extention.model.data;

public class PageBean {
	private int curPage;
	private int pageCount;
	private int allCount;
	private int pageSize;

	/**
	 * Rounds up. For example, 25 rows at 10 per page leave 5 over, so pageCount is 25/10+1 = 3. 20
	 * rows divide evenly into 2 pages, 5 rows give 1 and 0 rows give 0. A pageSize of 0 makes the
	 * modulo throw ArithmeticException. curPage is left at 0.
	 */
	public PageBean(int rows, int pageSize) {
		setPageSize(pageSize);
		setRowsCount(rows);
		if (allCount % this.pageSize == 0) {
			pageCount = allCount / this.pageSize;
		} else {
			if (rows < this.pageSize) {
				pageCount = 1;
			} else {
				pageCount = allCount / this.pageSize + 1;
			}
		}
	}

	/**
	 * Runs the same steps as the constructor but leaves curPage untouched, so reset curPage
	 * separately.
	 */
	public void initData(int count, int pageSize) {
		setPageSize(pageSize);
		setRowsCount(count);
		if (allCount % this.pageSize == 0) {
			pageCount = allCount / this.pageSize;
		} else {
			if (count < this.pageSize) {
				pageCount = 1;
			} else {
				pageCount = allCount / this.pageSize + 1;
			}
		}
	}

	/**
	 * 当前页
	 */
	public int getCurPage() {
		return curPage;
	}

	/**
	 * 设置当前页
	 */
	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}

	/**
	 * 总页数
	 */
	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	/**
	 * allCount is exposed under the name rowsCount.
	 */
	public int getRowsCount() {
		return allCount;
	}

	public void setRowsCount(int rowsCount) {
		this.allCount = rowsCount;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

}
