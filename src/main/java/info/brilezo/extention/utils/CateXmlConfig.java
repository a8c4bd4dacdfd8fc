/*
 * Static shortcuts to the "user_config" and "launcher" XML configs, plus the main printer IP,
 * which is returned as empty when the config holds the local_printer marker.
 */
package info.brilezo.extention.utils;

import info.brilezo.javafx.config.BrilezoXmlConfig;

public class CateXmlConfig {
	
	public static String getMainIpExceptLocalPrinter(){
		String returnValue = CateXmlConfig.getUserConfig().getString("main_printer_device_ip", "");
		if(returnValue.equals("local_printer")){
			return "";
		}
		return returnValue;
	}
	
	public static BrilezoXmlConfig getUserConfig(){
		return BrilezoXmlConfig.getXmlConfig("user_config");
	}
	
	public static BrilezoXmlConfig getLauncher(){
		return BrilezoXmlConfig.getXmlConfig("launcher");
	}
}
