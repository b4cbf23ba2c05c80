/*
 * Light-sleep state. Moving to deep sleep adds 0.9, waking adds 0.6 and staying light adds 0.5,
 * each returned as a new state holding the summed score.
 */
package com.ralneza.bodysensor.data.sleep;

public class StateLight extends State {
	@Override
	public State nextAwake() {
		State state = new StateAwake();
		state.mScore = mScore + 0.6f;
		return state;
	}

	@Override
	public State nextDeepSleep() {
		State state = new StateDeep();
		state.mScore = mScore + 0.9f;
		return state;
	}

	@Override
	public State nextLightSleep() {
		State state = new StateLight();
		state.mScore = mScore + 0.5f;
		return state;
	}
}
