/*
 * Entry state whose score starts at the float default of 0. Example: Start, then Light, then Deep
 * gives 0.66 + 0.9 = 1.56.
 */
package com.ralneza.bodysensor.data.sleep;

public class StateStart extends State {
	@Override
	public State nextAwake() {
		State state = new StateAwake();
		state.mScore = mScore + 0.33f;
		return state;
	}

	@Override
	public State nextDeepSleep() {
		State state = new StateDeep();
		state.mScore = mScore + 1.0f;
		return state;
	}

	@Override
	public State nextLightSleep() {
		State state = new StateLight();
		state.mScore = mScore + 0.66f;
		return state;
	}
}
