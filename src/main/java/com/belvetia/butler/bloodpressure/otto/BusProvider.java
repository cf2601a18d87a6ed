/*
 * Creates one Otto Bus at class load, so every caller posts to and subscribes on the same bus.
 */
package com.belvetia.butler.bloodpressure.otto;

import com.squareup.otto.Bus;

/**
 * 全局唯一的 Otto 事件总线（只在主线程使用）
 */
public class BusProvider {
	private static final Bus BUS = new Bus();

	private BusProvider() {
	}

	public static Bus getInstance() {
		return BUS;
	}
}
