package com.telvovex.ayzx.entity;

/**
 * A success flag with a message text, named like the keys of a JSON reply.
 */
public class OrderResult {

	public boolean IsSuccess;
	public String Msg;
}
