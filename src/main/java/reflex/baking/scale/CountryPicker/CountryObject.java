/*
 * Pairs a region's display name with two drawable ids, a normal flag and a selected flag;
 * CountryAdapter shows one or the other depending on whether the row is selected.
 */
package reflex.baking.scale.CountryPicker;

public class CountryObject {
	private String regionName;
	private int regionImageid, regionImageSelectedid;
	
	public CountryObject(String name, int imageId, int imageSelectedId){
		this.regionName = name;
		this.regionImageid = imageId;
		this.regionImageSelectedid = imageSelectedId;
	}
	 
	public String getRegionName()  {
		return this.regionName;
	}
	 
	public int getRegionImageid() {
		return this.regionImageid;
	}
	
	public int getRegionImageSelectedid() {
		return this.regionImageSelectedid;
	}
}
