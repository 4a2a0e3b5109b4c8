package app.ids;

/**
 * Raw view resource ids.
 */
public abstract class ResourceIds {
	
	public static final int 
	
	firstId = 0x7f09016d,
	
	secondId = 0x7f0902c4,
	
	thirdId = 0x7f09032e;
}
