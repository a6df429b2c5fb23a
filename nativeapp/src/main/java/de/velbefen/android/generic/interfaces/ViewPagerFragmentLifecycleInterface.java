package de.velbefen.android.generic.interfaces;

public interface ViewPagerFragmentLifecycleInterface  {

	/*
	 * ViewPager knows if the first position is removed or when the first
	 * position is added, so we can easy find our real position
	 */
	public void setViewPagerPosition(int i);
	public int getViewPagerPosition();
	public void setOpenedFromExternalIntent(boolean openedFromExternalIntent);
	
	
	/**
	 * Both receive the pager's current position, which may differ from this fragment's stored
	 * position.
	 */
	public void onFragmentStart(int currentViewPagerPosition);
	public void onFragmentStop(int currentViewPagerPosition);

}
