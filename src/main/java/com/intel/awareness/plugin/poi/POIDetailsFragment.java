package com.intel.awareness.plugin.poi;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.intel.awareness.plugin.poi.utils.POI;

/**
 * Shows the selected POI's name, radius and mask for editing. The radius is one of range_level_1
 * to range_level_4, and the mask (condition mode only) has bit 1 for entering and bit 2 for
 * leaving the area. OK and Cancel are handed to the hosting activity.
 */
public class POIDetailsFragment extends Fragment {

	public interface OnHeadlineSelectedListener {
		void onOKClick();

		void onCancelClick();

		void updateRangeArea(float radius);
	}

	private static final int MASK_ENTERING = 1;
	private static final int MASK_LEAVING = 2;
	private static final int[] RANGE_BUTTONS = { R.id.rb_range_1,
			R.id.rb_range_2, R.id.rb_range_3, R.id.rb_range_4 };

	private OnHeadlineSelectedListener mListener;
	private EditText mName;
	private CheckBox mEntering;
	private CheckBox mLeaving;
	private float mRadius;
	private int mMask;
	private boolean mIsPOISceneMode;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mListener = (OnHeadlineSelectedListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.poi_details_fragment, container,
				false);
		POI poi = getArguments().getParcelable(
				PoiPluginConfigureActivity.POI_SELECTED);
		mIsPOISceneMode = getArguments().getBoolean(
				PoiSelectorActivity.POISCENEMODE);
		mRadius = poi.getRadius();
		mMask = poi.getMask();

		mName = (EditText) view.findViewById(R.id.et_poi_name);
		mName.setText(poi.getName());

		RadioGroup ranges = (RadioGroup) view.findViewById(R.id.rg_poi_range);
		for (int id : RANGE_BUTTONS) {
			if (toMeters((RadioButton) view.findViewById(id)) == mRadius) {
				ranges.check(id);
			}
		}
		ranges.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				mRadius = toMeters((RadioButton) group.findViewById(checkedId));
				mListener.updateRangeArea(mRadius);
			}
		});

		// Scene POIs carry no mask, so its controls are only shown for a condition.
		mEntering = (CheckBox) view.findViewById(R.id.cb_entering);
		mLeaving = (CheckBox) view.findViewById(R.id.cb_leaving);
		mEntering.setChecked((mMask & MASK_ENTERING) != 0);
		mLeaving.setChecked((mMask & MASK_LEAVING) != 0);
		if (mIsPOISceneMode) {
			view.findViewById(R.id.ll_poi_mask).setVisibility(View.GONE);
		}

		view.findViewById(R.id.btn_ok).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mListener.onOKClick();
					}
				});
		view.findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mListener.onCancelClick();
					}
				});
		return view;
	}

	// A range label is the metres followed by one unit character, as in initializeRanges.
	private float toMeters(RadioButton button) {
		String s = button.getText().toString();
		return Float.valueOf(s.substring(0, s.length() - 1));
	}

	public String getPOIName() {
		return mName.getText().toString();
	}

	public float getPOIRadius() {
		return mRadius;
	}

	public int getPOIMask() {
		if (mIsPOISceneMode) {
			return mMask;
		}
		return (mEntering.isChecked() ? MASK_ENTERING : 0)
				| (mLeaving.isChecked() ? MASK_LEAVING : 0);
	}
}
