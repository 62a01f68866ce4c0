package com.cyvolin.selfieplus.data;

import com.cyvolin.selfieplus.decorate.ShareStatusReporter;
import com.lemon.faceu.common.core.IModule;
import com.lemon.faceu.common.core.ModuleLoader;
import com.lemon.faceu.plugin.camera.Plugin;
import com.lemon.share.ExternalShareModule;

import java.util.ArrayList;
import java.util.List;

public class ModuleRegistry {
	private static List<IModule> modules = new ArrayList<>();

	/**
	 * Names the modules LaunchInitManager loads: loading "camera" adds the camera Plugin here, for
	 * init to start; "externalshare" hands the share events to the target apps, with
	 * ShareStatusReporter hearing the outcome; "scanner" scans the folders StorageUtils registers.
	 */
	public static void registerModules() {
		ModuleLoader.register("camera", new IModule() {
			@Override
			public void init() {
				modules.add(new Plugin());
			}
		});
		ModuleLoader.register("externalshare", new ExternalShareModule(new ShareStatusReporter()));
		ModuleLoader.register("scanner", new MediaScanModule());
	}

	/**
	 * Calls init on each module in list order; an empty list does nothing.
	 */
	public static void init() {
		for (IModule module : modules) {
			module.init();
		}
	}
}
