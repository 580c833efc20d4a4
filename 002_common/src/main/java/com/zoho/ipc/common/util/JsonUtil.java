/*
 * Converts objects and lists to and from JSON with one shared Gson instance. It is configured like
 * lsp4j's message handler, so values serialize as they do in JSON-RPC messages.
 */
package com.zoho.ipc.common.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;

public class JsonUtil 
{
	private static final Gson GSON;
	static 
	{
		// The empty method map is enough here because only plain object conversion is needed, not
		// RPC method lookup.
		GSON = new MessageJsonHandler(Collections.emptyMap())
			    .getDefaultGsonBuilder().create();
	}
	
    public static String toJsonString(Object obj) 
    {
        if (obj == null) 
        {
            // Returns null rather than the JSON text "null".
            return null;
        }
        return GSON.toJson(obj);
    }
    
    public static <T> T fromJsonString(String json, Class<T> clazz) 
    {
        // Both null and empty input yield null instead of a parse error.
        if (json == null || json.isEmpty()) 
        {
            return null;
        }
        return GSON.fromJson(json, clazz);
    }
    
    public static <T> T fromJsonString(JsonElement json, Class<T> clazz) 
    {
    	if (json == null) 
    	{
    		return null;
    	}
        return GSON.fromJson(json, clazz);
    }
    
    public static <T> String toJsonList(List<T> list, Class<T> clazz) 
    {
        if (list == null) 
        {
            return null;
        }
        
        // Builds, for example, List<Foo> from Foo.class, because type erasure would otherwise lose
        // the element type.
        Type typeOfList = TypeToken.getParameterized(List.class, clazz).getType();
        return GSON.toJson(list, typeOfList);
    }
    
    public static <T> List<T> fromJsonList(String json, Class<T> clazz) 
    {
        if (json == null || json.isEmpty()) 
        {
            return null;
        }
        
        Type typeOfList = TypeToken.getParameterized(List.class, clazz).getType();
        
        // Without the parameterized type, Gson would fill the list with maps instead of instances
        // of clazz; "[]" yields an empty list, not null.
        return GSON.fromJson(json, typeOfList);
    }
}
