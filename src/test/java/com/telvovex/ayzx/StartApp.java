package com.telvovex.ayzx;

import com.telvovex.ayzx.entity.DeviceOrder;

import org.junit.Test;

/**
 * The start: runs the app on the shipped data and prints the device manager's list
 * (mvn -q test -Dtest=StartApp). Not a test, so mvn test leaves it out.
 */
public class StartApp extends AppRun {

	@Test
	public void start() {
		for (int i = 0; i < list.getCount(); i++) {
			DeviceOrder order = (DeviceOrder) list.getItemAtPosition(i);
			System.out.println(order.Description + " [" + order.OrderCode + ", " + order.TypeID + "] = " + order.OrderValue);
			if (order.OrderCode.equals("XN0001")) {
				for (DeviceOrder mode : fragment.mCustomDatas) {
					System.out.println("    " + mode.Description + " [" + mode.OrderCode + "] = " + mode.OrderValue);
				}
			}
		}
	}
}
