package com.brideno.core;

/**
 * A VHX comment as the VHX API returns it.
 */
public class Comment {
	public String name;
	public String updated_at;
	public String content;
	public String medium;
}
