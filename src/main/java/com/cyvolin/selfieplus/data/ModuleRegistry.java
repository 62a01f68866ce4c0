package com.cyvolin.selfieplus.data;

import com.lemon.faceu.common.core.IModule;

import java.util.ArrayList;
import java.util.List;

public class ModuleRegistry {
	private static List<IModule> modules = new ArrayList<>();

	/**
	 * Calls init on each module in list order; an empty list does nothing.
	 */
	public static void init() {
		for (IModule module : modules) {
			module.init();
		}
	}
}
