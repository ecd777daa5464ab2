package com.telvovex.ayzx.entity;

/**
 * Pairs an order with a type id; addHomeList deduplicates icons by the order's OrderCode.
 */
public class HomeIcon {

	private int typeID;
	private DeviceOrder order;

	public void setTypeID(int typeID) {
		this.typeID = typeID;
	}

	public DeviceOrder getOrder() {
		return order;
	}

	public void setOrder(DeviceOrder order) {
		this.order = order;
	}
}
