package com.eldalia.wallpaperspro;

/**
 * One auto change set: its photos are changed every time (in minutes, hours or days by typeTimer),
 * in random or list order, on the home screen, lock screen or both (typeChange 0, 1, 2). A path
 * row of the set uses only the path.
 */
public class AutoChangeItem {
	private int mId;
	private String mTitle;
	private int mTime;
	private int mTypeTimer;
	private boolean mRandomOrder;
	private int mTypeChange;
	private int mCount;
	private String mPath;
	private boolean mPlayStatus;

	public void setId(int id) {
		mId = id;
	}

	public int getId() {
		return mId;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTime(int time) {
		mTime = time;
	}

	public int getTime() {
		return mTime;
	}

	public void setTypeTimer(int type) {
		mTypeTimer = type;
	}

	public int getTypeTimer() {
		return mTypeTimer;
	}

	public void setRandomOrder(boolean random) {
		mRandomOrder = random;
	}

	public boolean getRandomOrder() {
		return mRandomOrder;
	}

	public void setTypeChange(int type) {
		mTypeChange = type;
	}

	public int getTypeChange() {
		return mTypeChange;
	}

	public void setCount(int count) {
		mCount = count;
	}

	public int getCount() {
		return mCount;
	}

	public void setPath(String path) {
		mPath = path;
	}

	public String getPath() {
		return mPath;
	}

	public void setPlayStatus(boolean play) {
		mPlayStatus = play;
	}

	public boolean getPlayStatus() {
		return mPlayStatus;
	}
}
