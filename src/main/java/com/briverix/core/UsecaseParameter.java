/*
 * Holds one use-case parameter's name, type and value as raw strings.
 */
package com.briverix.core;

public class UsecaseParameter{
	public String name;
	public String type;
	public String value;		
}
