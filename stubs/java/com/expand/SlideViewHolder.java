// Stand-in for the com.expand slide-row library: holder of one list row.
package com.expand;

public class SlideViewHolder {
	public SlideView mSlideView;
	public Object mNVRInfo;
}
