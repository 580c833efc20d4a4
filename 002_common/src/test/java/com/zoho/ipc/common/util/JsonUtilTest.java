/*
 * Round-trips a record and a list of records through JsonUtil and checks that null or empty text
 * parses to null, not an exception.
 */
package com.zoho.ipc.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import org.junit.jupiter.api.Test;

class JsonUtilTest 
{
	record Item(String name, int count) 
	{
	}

	@Test
	void objectsAndListsRoundTrip() 
	{
		Item item = new Item("a", 2);
		// Record equality compares fields, so the round trip must keep both name and count.
		assertEquals(item, JsonUtil.fromJsonString(JsonUtil.toJsonString(item), Item.class));
		List<Item> items = List.of(item, new Item("b", 3));
		assertEquals(items, JsonUtil.fromJsonList(JsonUtil.toJsonList(items, Item.class), Item.class));
	}

	@Test
	void nullOrEmptyTextGivesNull() 
	{
		// The cast picks the String overload of fromJsonString for the null argument.
		assertNull(JsonUtil.fromJsonString((String) null, Item.class));
		assertNull(JsonUtil.fromJsonString("", Item.class));
		assertNull(JsonUtil.fromJsonList(null, Item.class));
		assertNull(JsonUtil.fromJsonList("", Item.class));
	}
}
