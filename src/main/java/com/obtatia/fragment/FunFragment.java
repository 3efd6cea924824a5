package com.obtatia.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.obtatia.FunSoundPool;
import com.obtatia.MainActivity;
import com.obtatia.MediaPlayerPool;

public class FunFragment extends Fragment {

	private View view;

	/**
	 * Call only after inflate; otherwise view is null or stale. The button id is the sound key in
	 * both pools.
	 */
	void buildButton(int id, int text) {
		Button btn = view.findViewById(id);
		FunSoundPool funSoundPool = getFunSoundPool();
		MediaPlayerPool mediaPlayerPool = getMediaPlayerPool();

		// Short click: use the sound pool if it holds the sound, otherwise fall back to the media player pool
		btn.setOnClickListener(v -> {
			int viewId = v.getId();
			if (funSoundPool.isPresent(viewId)) {
				funSoundPool.playSound(viewId);
			} else {
				mediaPlayerPool.playSound(viewId);
			}
		});

		// Long click: loop the sound pool's sound; the media player pool's sounds play once
		btn.setOnLongClickListener(v -> {
			int viewId = v.getId();
			if (funSoundPool.isPresent(viewId)) {
				funSoundPool.playSound(viewId, -1);
			} else {
				mediaPlayerPool.playSound(viewId);
			}
			// Returning true consumes the long press, so the click listener does not also fire.
			return true;
		});

		btn.setText(text);
	}

	View inflate(int layoutId, LayoutInflater inflater, ViewGroup container) {
		// attachToRoot is false because the fragment manager adds the returned view itself.
		view = inflater.inflate(layoutId, container, false);
		return view;
	}

	private FunSoundPool getFunSoundPool() {
		// Throws unless attached; the host must be MainActivity.
		return ((MainActivity) requireActivity()).getFunSoundPool();
	}

	private MediaPlayerPool getMediaPlayerPool() {
		return ((MainActivity) requireActivity()).getMediaPlayerPool();
	}

}
