package net.sylelin.lab.soda.kitkat.model;

/**
 * A named region of a slide's layout.
 */
public class RegionModel {

	private final String mRegionId;

	public RegionModel(String regionId) {
		mRegionId = regionId;
	}

	public String getRegionId() {
		return mRegionId;
	}
}
