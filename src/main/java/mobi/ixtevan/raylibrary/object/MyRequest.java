/*
 * Holds three display strings, title, date range and status, which are set once by the constructor
 * and read through getters; the fields are package-private, so classes in this package can also
 * read them directly.
 */
package mobi.ixtevan.raylibrary.object;

import mobi.ixtevan.raylibrary.base.RayBaseObject;

public class MyRequest extends RayBaseObject {

	String title;
	String rangeDate;
	String status;

	public MyRequest(String title, String rangeDate, String status) {
		this.title = title;
		this.rangeDate = rangeDate;
		this.status = status;
	}

	public String getTitle() {
		return title;
	}

	public String getRangeDate() {
		return rangeDate;
	}

	public String getStatus() {
		return status;
	}

}
