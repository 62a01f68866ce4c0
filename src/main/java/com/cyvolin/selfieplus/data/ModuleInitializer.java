/*
 * Offers init and stop calls whose bodies are empty and change no state.
 */
package com.cyvolin.selfieplus.data;

public class ModuleInitializer {
	public void init() {
	}

	public void stop() {
	}
}
