/*
 * Plain holder for four strings, TextContent, Canshu1, Canshu2 and url, filled through the
 * four-argument constructor or the setters and read through the getters.
 */
package com.dalnolor.dishes.vo;

public class CaiPu {
	private String TextContent ;
	private String Canshu1;
	private String Canshu2;
	private String url;
	
	
	public CaiPu(String textContent, String canshu1, String canshu2, String url) {
		super();
		TextContent = textContent;
		Canshu1 = canshu1;
		Canshu2 = canshu2;
		this.url = url;
	}

	/**
	 * Leaves all four fields null until the setters are called.
	 */
	public CaiPu() {
	}

	public String getTextContent() {
		return TextContent;
	}

	public void setTextContent(String textContent) {
		TextContent = textContent;
	}

	public String getCanshu1() {
		return Canshu1;
	}

	public void setCanshu1(String canshu1) {
		this.Canshu1 = canshu1;
	}

	public String getCanshu2() {
		return Canshu2;
	}

	public void setCanshu2(String canshu2) {
		this.Canshu2 = canshu2;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
