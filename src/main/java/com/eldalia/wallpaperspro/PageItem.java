/*
 * Holds a text label and a selected flag for one page entry.
 */
package com.eldalia.wallpaperspro;

public class PageItem {
	private String mText;
	private boolean mSelected;
	
	public void setText(String text){
		mText = text;
	}
	
	public void setSelected(boolean selected){
		mSelected = selected;
	}
	
	public String getText(){
		return mText;
	}
	
	public boolean getSelected(){
		return mSelected;
	}
}
