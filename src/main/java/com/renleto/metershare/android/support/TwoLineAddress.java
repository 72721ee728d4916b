/*
 * One autocomplete suggestion: two display lines plus Places id and reference; toString yields the
 * first line, which is the text a pick inserts.
 */
package com.renleto.metershare.android.support;

public class TwoLineAddress {
	public String firstLine;
	public String secondLine;
	public String id;
	public String ref;

	public TwoLineAddress(String firstLine, String secondLine,String id,String ref) {
		super();
		this.firstLine=firstLine;
		this.secondLine = secondLine;
		this.id=id;
		this.ref=ref;
	}
	@Override
	public String toString(){
		return firstLine;
	}
}
