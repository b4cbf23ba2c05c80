/*
 * Awake state. Moving to deep sleep adds 0.8 and to light sleep adds 0.6, while staying awake adds
 * nothing. Each call returns a new object and leaves this one unchanged.
 */
package com.ralneza.bodysensor.data.sleep;

public class StateAwake extends State {
	@Override
	public State nextDeepSleep() {
		State state = new StateDeep();
		state.mScore = mScore + 0.8f;
		return state;
	}

	@Override
	public State nextLightSleep() {
		State state = new StateLight();
		state.mScore = mScore + 0.6f;
		return state;
	}

	@Override
	public State nextAwake() {
		State state = new StateAwake();
		state.mScore = mScore + 0;
		return state;
	}
}
