/*
 * Holds fixed channel values, two version strings and the package and class name of the DGD
 * charging class, returned by plain instance getters.
 */
package brasaria.android.channels.Info;

public class Brasaria_Channels_Info {
	public final static String CHANNELS_VER = "10221.003";
	public final static String Other_VER = "1.0";
	
	private final static String PackageName = "brasaria.android.channels.dgd";
	private final static String ClassName = "Brasaria_DGD_Charging";

	
	public  String getPackageName(){
		return PackageName;
	}
	
	public  String getClassName(){
		return ClassName;
	}
	
	public  String getChannelsVer(){
		return CHANNELS_VER;
	}
}
