/*
 * Pairs a numeric status code with its reason text in public, mutable fields.
 */
package com.garvitor.util;

public class RegState {

	public int code ;
	public String  Reason;
	
	/**
	 * Stores both values exactly as passed, with no checks, so a null reason is kept.
	 */
	public RegState(int code , String Reason){
		this.code = code;
		this.Reason = Reason;
	}

}
