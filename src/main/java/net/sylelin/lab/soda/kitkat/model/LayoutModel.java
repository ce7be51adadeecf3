package net.sylelin.lab.soda.kitkat.model;

/**
 * The regions of a slide's layout.
 */
public class LayoutModel {

	private final RegionModel[] mRegions;

	public LayoutModel(RegionModel... regions) {
		mRegions = regions;
	}

	/** The region with this id, or null. */
	public RegionModel findRegionById(String regionId) {
		for (RegionModel region : mRegions) {
			if (region.getRegionId().equals(regionId)) {
				return region;
			}
		}
		return null;
	}
}
