/*
 * Shows the terrorist sound board: inflates its layout and wires nine buttons, each labelled from
 * a string resource and playing the sound keyed by its own view id.
 */
package com.obtatia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtatia.R;

public class TerroristFragment extends FunFragment {

	public static TerroristFragment newInstance() {
		return new TerroristFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Must precede every buildButton call, which looks buttons up in the view stored here.
		View view = inflate(R.layout.fragment_t, inflater, container);

		buildButton(R.id.t_1_1, R.string.t_c4_planted);

		buildButton(R.id.t_1_2, R.string.t_c4_planting_full);

		buildButton(R.id.t_2_1, R.string.t_c4_initiate);

		buildButton(R.id.t_2_2, R.string.t_beep_slow);

		buildButton(R.id.t_3_1, R.string.t_beep_medium);

		buildButton(R.id.t_3_2, R.string.t_beep_fast);

		buildButton(R.id.t_4_1, R.string.t_c4_explode1);

		buildButton(R.id.t_4_2, R.string.t_c4_explode_full);

		buildButton(R.id.t_5_1, R.string.t_win);

		// Same view buildButton searched, so the shown buttons are the wired ones.
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
