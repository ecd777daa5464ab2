/*
 * One device order; the fragment sets NewValue only when flipping a TypeID 100 switch.
 */
package com.telvovex.ayzx.entity;

public class DeviceOrder {

	public String Description;
	public String OrderCode;
	public String OrderValue;
	public String NewValue;
	public String HelpText;
	public int TypeID;
}
