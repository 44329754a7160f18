/*
 * Parses a JSON string shaped as an object of string-to-string objects and copies the "result" and
 * "message" entries of its "data" object into fields that Lombok exposes through getters. Any
 * failure is caught and passed to LOG.error, so the fields stay null.
 */
package com.galbedor.shoes.tools.network.valueobbj;

import com.google.gson.reflect.TypeToken;
import com.galbedor.shoes.tools.trace.LOG;
import com.galbedor.shoes.tools.utils.UtilsGson;
import com.galbedor.shoes.tools.utils.UtilsString;

import java.lang.reflect.Type;
import java.security.InvalidParameterException;
import java.util.Map;

@lombok.Getter
public class AbstractNetworkData
{
	private String result = null;
	private String message = null;
	
	public AbstractNetworkData(String json)
	{
		try
		{
			if (UtilsString.isEmpty(json) == true )
			{
				// Thrown only to reach the catch below, so the constructor never throws for empty
				// input; it logs and leaves both fields null.
				throw new InvalidParameterException("There are NO json" + json);
			}
				
			// The anonymous TypeToken keeps the nested generic type, so Gson builds the inner
			// objects as String maps rather than untyped values.
			Type type =new TypeToken<Map<String,Map<String,String>>>(){}.getType();
			Map<String,Map<String,String>> mapJSON = UtilsGson.newGson().fromJson(json, type);
			if (mapJSON != null ) 
			{
				Map<String, String> mapData = mapJSON.get("data");
				if (mapData != null )
				{
					result 		 = mapData.get("result");
					message 	 = mapData.get("message");
				}
			}
		} catch (Exception ex )
		{
			LOG.error(ex);
		}
	}
}
