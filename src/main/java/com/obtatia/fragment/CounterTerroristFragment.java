/*
 * Shows the counter-terrorist sound board, wiring three buttons so each plays the sound keyed by
 * its own view id on click and on long click.
 */
package com.obtatia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obtatia.R;

public class CounterTerroristFragment extends FunFragment {

	public static CounterTerroristFragment newInstance() {
		return new CounterTerroristFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate first, since buildButton searches the view this call stores.
		View view = inflate(R.layout.fragment_ct, inflater, container);

		buildButton(R.id.ct_1_1, R.string.ct_c4_disarmstart);

		buildButton(R.id.ct_1_2, R.string.ct_bombdef);

		buildButton(R.id.ct_2_1, R.string.ct_win);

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
