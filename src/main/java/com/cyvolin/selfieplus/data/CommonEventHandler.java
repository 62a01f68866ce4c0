/*
 * Receives events, casts each to CommonEvent and returns false without acting on it.
 */
package com.cyvolin.selfieplus.data;

import com.lemon.faceu.common.events.CommonEvent;
import com.lemon.faceu.sdk.event.Event;
import com.lemon.faceu.sdk.event.EventListener;

public class CommonEventHandler extends EventListener {
	@Override
	public boolean onEvent(Event e) {
		// Any Event that isn't a CommonEvent makes this cast throw ClassCastException.
		CommonEvent event = (CommonEvent) e;

		return false;

	}
}
