/*
 * Program entry point whose main method has an empty body, so running it does nothing.
 */
package com.zoho.ipc.common;

public class Main 
{
	public static void main(String[] args) 
	{
	}
}
