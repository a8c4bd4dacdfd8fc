/*
 * Loads JSON data resources by name into objects of a requested class and caches them by name. A
 * cached entry is returned without reloading, so clazz only matters the first time a name is
 * loaded.
 */
package info.brilezo.javafx.config;

import com.alibaba.fastjson.JSONObject;

import info.brilezo.javafx.manager.BrilezoResourcesManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;

public class BrilezoJsonConfig {
    private static HashMap<String,Object> jsonConfigMap = new HashMap<>();
    
    @SuppressWarnings("unchecked")
    public static <E> E getJsonConfig(String name,Class<E> clazz){
        if(jsonConfigMap.containsKey(name)){
            return (E)jsonConfigMap.get(name);
        }else{
            return getNewJsonConfig(name, clazz);
        }
    }
    
    /**
     * Always rereads the resource and replaces any cached entry. On an IOException it returns null
     * and leaves the cache unchanged.
     */
    public static <E> E getNewJsonConfig(String name,Class<E> clazz){
        InputStream is = BrilezoResourcesManager.getInstance().getDataJsonInputStream(name);
	InputStreamReader isr;
	BufferedReader br;
	String line;
	E json;
        try {
            isr = new InputStreamReader(is, Charset.forName("utf-8"));
            br = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            while((line = br.readLine()) != null){  
                // Lines are joined without separators; the line breaks between JSON tokens carry
                // no meaning.
                sb.append(line); 
            }  
            br.close();
            isr.close();
            is.close();
            json = JSONObject.parseObject(sb.toString(),clazz);
            jsonConfigMap.put(name, json);
            return json;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }        
    }
}
